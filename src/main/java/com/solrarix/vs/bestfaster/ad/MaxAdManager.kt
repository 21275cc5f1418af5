/*
 * Keeps one shared interstitial ad for the app and keeps it loaded as the visible activity
 * changes. All state lives in the companion: the cached ad, a loading flag and a weak reference to
 * the current activity, which the observer's onStart updates for each started activity. getAd
 * creates or rebuilds the ad against that activity, loadAd requests content only when the ad is
 * not ready and no request is pending, and showAd shows a ready ad or otherwise starts a load. The
 * ad listener clears the loading flag when a load succeeds or fails and loads again after the ad
 * is hidden. On a failed load it may launch faildReload on the main thread.
 */
package com.solrarix.vs.bestfaster.ad

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.ui.BaseActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.util.DataUtil
import ads.max.AdRevenueListener
import ads.max.EmptyAdListener
import ads.max.faildReload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class MaxAdManager : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "Jordan_AD"

        private const val adUnit = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID"

        /**
         * The single cached interstitial, shared by every caller; getAd replaces it when it is
         * null or when its activity has gone.
         */
        private var interstitialAd: MaxInterstitialAd? = null
        /**
         * Set by loadAd before it asks for content and cleared in onAdLoaded and onAdLoadFailed,
         * so a second loadAd during a pending request returns early.
         */
        private var loading = false

        private val mainScope = lazy { CoroutineScope(Dispatchers.Main) }
        private val scope = lazy { CoroutineScope(Dispatchers.IO) }
        private val nativeScope = lazy { CoroutineScope(Dispatchers.IO + CoroutineName("native")) }

        /**
         * Weak, so the held Activity can still be collected; currentActivity then returns null and
         * getAd builds no ad.
         */
        lateinit var activityRef: WeakReference<Activity>

        /** The observer that each BaseActivity adds to its lifecycle. */
        val helper = MaxAdManager()

        var isShowing = false

        init {
            // Gives activityRef a value when the companion is first used, so it is never read
            // uninitialised before onStart replaces it.
            activityRef = WeakReference(null)
        }

        var state = 1

        private val adListener: EmptyAdListener = object : EmptyAdListener() {
            override fun onAdDisplayed(ad: MaxAd) {
                DataUtil.logTag(TAG)
            }

            override fun onAdHidden(ad: MaxAd) {
                DataUtil.logTag(TAG)
                // Loading again after the ad closes prepares a fresh ad for the next showAd call.
                loadAd()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                DataUtil.logTag(TAG)
                loading = false
                // When shouldReload is true the failure handling ends here and no reload is
                // launched.
                if (shouldReload()) {
                    return
                }
                val currentAct = currentActivity()
                DataUtil.logTag(TAG)
                // faildReload is only launched while the tracked activity is a BaseActivity, and
                // it runs on the main dispatcher.
                if (currentAct is BaseActivity) {
                    DataUtil.logTag(TAG)
                    mainScope.value.launch { faildReload() }
                }
            }

            override fun onAdLoaded(ad: MaxAd) {
                DataUtil.logTag(TAG)
                loading = false
            }
        }

        private val revenueListener: AdRevenueListener = object : AdRevenueListener() {
            override fun onAdRevenuePaid(ad: MaxAd?) {
                super.onAdRevenuePaid(ad)
                DataUtil.logTag(TAG)
            }
        }

        // True once the app flag is set and at least 45 seconds have passed since the stored start time
        fun shouldReload(): Boolean {
            // Example: with the flag set and sessionStartTime 50 000 ms before now, 50 000 >= 45
            // 000 gives true; at 30 000 ms it gives false, as it does whenever the flag is unset.
            if (SoarApplication.enabled && System.currentTimeMillis() - SoarApplication.sessionStartTime >= 45 * 1000L) {
                DataUtil.logTag(TAG)
                return true
            }
            return false
        }

        fun currentActivity(): Activity? {
            return activityRef.get()
        }

        fun getAd(): MaxInterstitialAd? {
            // Three cases: with nothing cached, an ad is built against the current activity; a
            // cached ad whose activity is non-null is reused; otherwise the old ad is destroyed
            // and rebuilt. Each new ad starts loading at once, and with no current activity the
            // result is null.
            val ad = if (interstitialAd == null) {
                val activity = currentActivity()
                if (activity != null) {
                    val newAd = MaxInterstitialAd(adUnit, activity)
                    DataUtil.logTag(TAG)
                    newAd.setListener(adListener)
                    newAd.setRevenueListener(revenueListener)
                    newAd.loadAd()
                    newAd
                } else {
                    null
                }
            } else if (interstitialAd!!.activity != null) {
                DataUtil.logTag(TAG)
                interstitialAd
            } else {
                // The cached ad lost its activity: destroy it and build a new one
                DataUtil.logTag(TAG)
                interstitialAd!!.destroy()
                val activity = currentActivity()
                if (activity != null) {
                    val newAd = MaxInterstitialAd(adUnit, activity)
                    newAd.setListener(adListener)
                    newAd.setRevenueListener(revenueListener)
                    newAd.loadAd()
                    newAd
                } else {
                    null
                }
            }
            // Stored even when null, so a collected activity leaves the cache empty until getAd
            // runs again.
            interstitialAd = ad
            return ad
        }

        fun loadAd() {
            val interstitialAd = getAd()
            // Only an ad that exists and is not yet ready is asked to load.
            if (interstitialAd != null && !interstitialAd.isReady) {
                if (loading) {
                    DataUtil.logTag(TAG)
                    return
                }
                loading = true
                DataUtil.logTag(TAG)
                interstitialAd.loadAd()
            }
        }

        fun loadAds(activity: Activity) {
            // The reference is set first, so getAd builds against this activity when nothing is
            // cached.
            activityRef = WeakReference(activity)
            loadAd()
        }

        fun showAd(activity: BaseActivity) {
            // The activity parameter is not read; getAd works from activityRef.
            val interstitialAd = getAd()
            if (interstitialAd != null && interstitialAd.isReady) {
                DataUtil.logTag(TAG)
                interstitialAd.showAd()
            } else {
                DataUtil.logTag(TAG)
                loadAd()
            }
        }
    }

    fun preload() {
        // Goes through the companion, so every instance works on the same shared ad.
        loadAd()
    }

    override fun onStart(owner: LifecycleOwner) {
        // An owner that is not an Activity stores an empty reference, and currentActivity then
        // returns null.
        activityRef = WeakReference(owner as? Activity)
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
