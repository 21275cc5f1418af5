// Stand-in for the Adjust SDK (not served): plain attribution that never delivers an attribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
}
