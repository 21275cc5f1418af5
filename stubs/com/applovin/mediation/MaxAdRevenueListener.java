// Stand-in for the AppLovin SDK (not served): a plain ad service whose ads are blank and pay nothing.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
