// Stand-in for the AppLovin SDK (not served): a plain ad service whose ads are blank and pay nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
