package com.solrarix.vs.bestfaster.ad

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.ui.BaseActivity
import d.d0.a
import d.r.e_2
import d.r.q
import e.k.b.f.h.a.o03
import ads.max.AdRevenueListener
import ads.max.EmptyAdListener
import h.a.p0
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Keeps one interstitial for the whole app in the companion, so every caller shares its load state
 * and cached ad.
 */
class MaxAdManager : e_2 {

    companion object {
        private const val TAG = "Jordan_AD"

        private const val adUnit = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID"

        private var interstitialAd: MaxInterstitialAd? = null
        /**
         * Set while a request from loadAd is in flight and cleared on both load success and
         * failure, so repeated loadAd calls do not stack requests.
         */
        private var loading = false

        private val mainScope = lazy { CoroutineScope(p0.a) }
        private val scope = lazy { CoroutineScope(p0.b_4) }
        private val nativeScope = lazy { CoroutineScope(p0.b_4 + CoroutineName("native")) }

        lateinit var activityRef: WeakReference<Activity>

        init {
            // Gives activityRef a value when the companion is first used, so it is never read
            // uninitialised before b replaces it.
            activityRef = WeakReference(a.n0())
        }

        private var state = 1

        private val adListener: EmptyAdListener = object : EmptyAdListener() {
            override fun onAdDisplayed(ad: MaxAd?) {
                o03.M(TAG)
            }

            override fun onAdHidden(ad: MaxAd?) {
                o03.M(TAG)
                // Starts the next load as soon as an ad is closed, so a later showAd can find one
                // ready.
                loadAd()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                o03.M(TAG)
                loading = false
                // No retry once shouldReload is true; otherwise a retry is launched on the main
                // scope only while the current activity is a BaseActivity.
                if (shouldReload()) {
                    return
                }
                val currentAct = currentActivity()
                o03.M(TAG)
                if (currentAct is BaseActivity) {
                    o03.M(TAG)
                    mainScope.value.launch { loadAd() }
                }
            }

            override fun onAdLoaded(ad: MaxAd?) {
                o03.M(TAG)
                loading = false
            }
        }

        private val revenueListener: AdRevenueListener = object : AdRevenueListener() {
            override fun onAdRevenuePaid(ad: MaxAd?) {
                super.onAdRevenuePaid(ad)
                o03.M(TAG)
            }
        }

        // True once the app flag is set and at least 45 seconds have passed since the stored start time
        fun shouldReload(): Boolean {
            if (SoarApplication.enabled && System.currentTimeMillis() - SoarApplication.sessionStartTime >= 45 * 1000L) {
                o03.M(TAG)
                return true
            }
            return false
        }

        fun currentActivity(): Activity? {
            // Falls back to a.n0() once the weak reference has been cleared.
            return activityRef.get() ?: a.n0()
        }

        fun getAd(): MaxInterstitialAd? {
            // A newly built ad has its listeners attached and a load started; a cached ad is
            // reused while its activity is non-null.
            val ad = if (interstitialAd == null) {
                val activity = currentActivity()
                if (activity != null) {
                    val newAd = MaxInterstitialAd(adUnit, activity)
                    o03.M(TAG)
                    newAd.setListener(adListener)
                    newAd.setRevenueListener(revenueListener)
                    newAd.loadAd()
                    newAd
                } else {
                    null
                }
            } else if (interstitialAd!!.activity != null) {
                o03.M(TAG)
                interstitialAd
            } else {
                // The cached ad lost its activity: destroy it and build a new one
                o03.M(TAG)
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
            // The cache is overwritten even with null, so the next call tries to build a new ad.
            interstitialAd = ad
            return ad
        }

        fun loadAd() {
            val interstitialAd = getAd()
            // Does nothing once an ad is ready, or when no ad could be built.
            if (interstitialAd != null && !interstitialAd.isReady) {
                if (loading) {
                    o03.M(TAG)
                    return
                }
                loading = true
                o03.M(TAG)
                with(interstitialAd) {
                    this.loadAd()
                }
            }
        }

        fun showAd(activity: BaseActivity) {
            val interstitialAd = getAd()
            // When no ad is ready nothing is shown; a load is requested instead, so a later call
            // can show it.
            if (interstitialAd != null && interstitialAd.isReady) {
                o03.M(TAG)
                with(interstitialAd) {
                    this.showAd()
                }
            } else {
                o03.M(TAG)
                loadAd()
            }
        }
    }

    override fun b(owner: q) {
        // Owners that are not an Activity fall back to a.n0().
        activityRef = WeakReference(owner as? Activity ?: a.n0())
    }

    override fun f(owner: q) {
    }
}
