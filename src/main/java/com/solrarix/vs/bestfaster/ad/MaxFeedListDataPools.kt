/*
 * Loads native ads for one container and swaps in a new one on a repeating timer. loadNativeAd
 * builds the loader with revenue and load listeners, then runs refreshTask at once. refreshTask
 * calls refreshAd, which requests an ad unless the activity is gone or a request is pending. A
 * loaded ad is held in cachedAd and cachedAdView and attached at once only when the container is
 * empty. attachAd moves the ad into the container, keeps weak references to it as the shown ad and
 * schedules the next refresh five seconds later; a failed load retries after ten seconds. When the
 * activity is an AppCompatActivity, ON_DESTROY stops the handler and releases the ads and the
 * loader.
 */
package com.solrarix.vs.bestfaster.ad

import android.app.Activity
import android.os.Handler
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.solrarix.vs.bestfaster.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.util.DataUtil
import ads.max.AdImpressionTracker
import java.lang.ref.WeakReference

class MaxFeedListDataPools(private val mActivity: Activity?, private val viewgroup: ViewGroup) : LifecycleObserver {

    companion object {
        private const val TAG = "MaxFeedListDataPools"

        private fun trackRevenue(pools: MaxFeedListDataPools, ad: MaxAd) {
            DataUtil.logTag(TAG)
            // Impressions are tracked only while the activity is present and not finishing.
            val activity = pools.mActivity ?: return
            if (activity.isFinishing) {
                return
            }
            AdImpressionTracker.trackAdImpression(activity, ad)
        }

        private fun refreshAd(pools: MaxFeedListDataPools) {
            try {
                // A null activity or a null adLoader throws here; the exception is caught and
                // printed and no request is made, so loadNativeAd must have created adLoader
                // first.
                val activity = pools.mActivity!!
                if (activity.isDestroyed || activity.isFinishing) {
                    return
                }
                // A pending request blocks new ones; loading is cleared only in the load and
                // failure callbacks.
                if (pools.loading) {
                    DataUtil.logTag(TAG)
                    return
                }
                pools.loading = true
                DataUtil.logTag(TAG)
                val loader = pools.adLoader!!

                // The binder maps layout view ids to the ad's fields; the view passed to loadAd is
                // filled in and handed back as adView in onNativeAdLoaded.
                val binder = MaxNativeAdViewBinder.Builder(R.layout.ad_native_in_max)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.ad_options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build()

                loader.loadAd(MaxNativeAdView(binder, activity))
                pools.lastRequestTime = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val adUnitId = "YOUR_MAX_NATIVE_AD_UNIT_ID"

    private val layoutRes = R.layout.ad_native_in_max

    /**
     * Handler() with no looper binds to the looper of the thread that builds the pool, so
     * refreshTask runs on that thread.
     */
    private val handler = Handler()

    /**
     * cachedAd and cachedAdView hold a loaded ad that is not yet shown; the two weak references
     * below point to the ad last placed in a container.
     */
    private var cachedAd: MaxAd? = null

    private var cachedAdView: MaxNativeAdView? = null

    private var cachedAdRef: WeakReference<MaxAd?>? = null

    private var cachedAdViewRef: WeakReference<MaxNativeAdView?>? = null

    private var loading = false

    private var lastRequestTime = 0L

    private var adLoader: MaxNativeAdLoader? = null

    /**
     * The observer is added only for a non-finishing AppCompatActivity; otherwise onDestory runs
     * only if it is called directly.
     */
    init {
        if (mActivity is AppCompatActivity) {
            if (!mActivity.isFinishing) {
                mActivity.lifecycle.addObserver(this)
            }
        }
    }

    // Shows the freshly loaded ad view, or else the last shown one, then schedules the next refresh
    fun attachAd(adContainer: ViewGroup, adUnitId: String? = null, layoutId: Int = layoutRes) {
        try {
            adContainer.removeAllViews()
            val view = cachedAdView
            val viewRef = cachedAdViewRef
            // Two cases: a newly loaded view is shown and becomes the shown ad; without one, the
            // last shown view is added again if it has not been collected.
            if (view != null) {
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise, so the old container is emptied first.
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                adContainer.addView(view)
                // The ad shown before is replaced, so its native resources are released.
                cachedAdRef?.get()?.takeIf { it !== cachedAd }?.let { adLoader?.destroy(it) }
                cachedAdRef = WeakReference(cachedAd)
                cachedAdViewRef = WeakReference(cachedAdView)
                // Clearing the fresh fields makes the next attachAd use the weak-reference branch
                // until another ad loads.
                if (cachedAd != null && adLoader != null) {
                    cachedAd = null
                    cachedAdView = null
                }
                DataUtil.logTag(TAG)
            } else if (viewRef != null) {
                val nextView = viewRef.get()
                if (nextView != null) {
                    if (nextView.parent != null) {
                        (nextView.parent as ViewGroup).removeAllViews()
                    }
                    adContainer.addView(nextView)
                    DataUtil.logTag(TAG)
                }
            }
            // Removing before posting keeps this path to a single pending refresh, however often
            // attachAd is called.
            handler.removeCallbacks(refreshTask)
            // Example: an ad attached at t = 0 requests the next one at about 5 000 ms. If that ad
            // loads while the container still holds the old view, it is only cached and waits for
            // the next attachAd call.
            handler.postDelayed(refreshTask, 5000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadNativeAd() {
        adLoader = MaxNativeAdLoader(adUnitId, mActivity).apply {
            setRevenueListener {
                trackRevenue(this@MaxFeedListDataPools, it)
            }
            setNativeAdListener(
                object : MaxNativeAdListener() {
                    override fun onNativeAdLoaded(adView: MaxNativeAdView?, nativeAd: MaxAd) {
                        super.onNativeAdLoaded(adView, nativeAd)
                        loading = false
                        DataUtil.logTag(TAG)

                        nativeAd.run {
                            cachedAd = this
                            cachedAdView = adView
                            // With a child already present, the new ad stays in cachedAd and
                            // cachedAdView until attachAd is called.
                            if (viewgroup.childCount > 0) {
                                return
                            }
                            attachAd(viewgroup)
                        }
                    }

                    override fun onNativeAdLoadFailed(adUnitId: String, maxError: MaxError) {
                        super.onNativeAdLoadFailed(adUnitId, maxError)
                        DataUtil.logTag(TAG)
                        // A failure retries after ten seconds without removing refreshes already
                        // pending.
                        handler.postDelayed(refreshTask, 10 * 1000L)
                        loading = false
                    }

                    override fun onNativeAdClicked(maxAd: MaxAd) {
                        super.onNativeAdClicked(maxAd)
                        DataUtil.logTag(TAG)
                    }
                }
            )
        }
        // The first request runs at once rather than after a delay.
        refreshTask.run()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory() {
        try {
            handler.removeCallbacksAndMessages(null)
            // Releases the unshown cached ad and the last shown ad, then the loader itself; with a
            // null adLoader the per-ad steps are skipped.
            if (cachedAd != null && adLoader != null) {
                adLoader!!.destroy(cachedAd)
            }
            if (cachedAdRef?.get() != null && adLoader != null) {
                adLoader!!.destroy(cachedAdRef?.get())
            }
            adLoader?.destroy()
            DataUtil.logTag(TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same Runnable instance is posted and passed to removeCallbacks, so removal finds earlier
     * posts.
     */
    private val refreshTask = Runnable { refreshAd(this) }
}
