// Stand-in for the AppLovin SDK (not served): a plain ad service whose ads are blank and pay nothing.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /** A blank ad earns nothing. */
    public double getRevenue() {
        return 0.0;
    }

    public String getNetworkName() {
        return "AppLovin";
    }
}
