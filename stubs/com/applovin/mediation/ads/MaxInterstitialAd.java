// Stand-in for the AppLovin SDK (not served): a plain ad service whose ads are blank and pay nothing.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.lang.ref.WeakReference;

/** Loads a blank ad on the main looper; showing it reports display, revenue 0 and hide at once. */
public class MaxInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WeakReference<Activity> activityRef;
    private final MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * Loading never fails here, so onAdLoadFailed is never called, unlike AppLovin, whose loads
     * can fail, for example with no fill.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        ready = false;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
