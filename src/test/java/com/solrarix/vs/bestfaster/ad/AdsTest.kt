/*
 * Tests ad behaviour through MaxAdManager, the native ad holder of each screen, and
 * AdImpressionTracker with AdRevenueManager, counting the analytics events they log. Before every
 * test, resetAds clears the manager's static interstitial and loading flag by reflection, because
 * static fields keep their values from one test to the next. Private listeners are pulled out with
 * the field helper and called directly to simulate failed or finished loads. The main looper is
 * advanced in fixed steps to reach retry and refresh delays.
 */
package com.solrarix.vs.bestfaster.ad

import android.app.Activity
import android.view.ViewGroup
import ads.max.AdImpressionTracker
import ads.max.AdRevenueManager
import ads.max.EmptyAdListener
import app.remote.config.TestRemote
import app.tracking.setOrganic
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.tencent.mmkv.MMKV
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.declarePlayStoreInstall
import com.solrarix.vs.bestfaster.field
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.ui.node.NodeListActivity
import com.solrarix.vs.bestfaster.ui.soar.SplashActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Drops MaxAdManager's shared interstitial, which outlives a test. */
fun resetAds() = listOf("interstitialAd" to null, "loading" to false).forEach { (name, value) ->
    MaxAdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val events get() = FirebaseAnalytics.getInstance(app).loggedEvents
    /**
     * An impression counts only when it has a pid and the given type; w_ad_imp events without a
     * pid are ignored.
     */
    private fun shown(type: String) = events.count { it.name == "w_ad_imp" && it.params.getString("pid") != null && it.params.getString("type") == type }
    /**
     * An anonymous MaxError with no overrides, passed wherever a load has to fail.
     */
    private val failure = object : MaxError {}

    @Before
    fun setUp() {
        resetAds()
        declarePlayStoreInstall()
    }

    /** Interstitials shown when the screen comes back from the background. */
    private fun shownOnReturn(screen: Class<out Activity>): Int {
        val before = shown("interstitial")
        // pause and stop send the screen to the background, start brings it back, and the last
        // pause and stop leave it in the background again; only that one return is expected to
        // show an interstitial.
        buildActivity(screen).setup().pause().stop().start().pause().stop()
        return shown("interstitial") - before
    }

    @Test
    fun interstitialShowsWhenAScreenReturnsButNotOnSplashNorForOrganic() {
        // Expects one interstitial when MActivity returns, none for the splash, and none once the
        // user is marked organic.
        assertEquals(1, shownOnReturn(MActivity::class.java))
        assertEquals(0, shownOnReturn(SplashActivity::class.java))
        setOrganic(true)
        assertEquals(0, shownOnReturn(MActivity::class.java))
    }

    @Test
    fun failedInterstitialLoadIsRetriedAfter5s() {
        buildActivity(MActivity::class.java).setup()
        // state is forced to 1 before the failure; the retry is expected to move it to 2 only
        // after 5 s.
        MaxAdManager.state = 1
        (MaxAdManager::class.java.field("adListener") as EmptyAdListener).onAdLoadFailed("unit", failure)
        // 4900 ms leave state at 1, and the next 100 ms reach 5000 ms and start the retry.
        idleMainLooper(4900, MILLISECONDS)
        assertEquals(1, MaxAdManager.state)
        idleMainLooper(100, MILLISECONDS)
        assertEquals(2, MaxAdManager.state)
    }

    @Test
    fun nativeAdAttachesRefreshesRetriesAndStopsWithItsScreen() {
        val nodes = buildActivity(NodeListActivity::class.java).setup()
        // The node screen attaches exactly one ad view to its container once set up; it is
        // destroyed before the main screen is opened.
        assertEquals(1, nodes.get().findViewById<ViewGroup>(R.id.ad_container).childCount)
        nodes.pause().stop().destroy()
        val main = buildActivity(MActivity::class.java).setup()
        assertEquals(1, main.get().findViewById<ViewGroup>(R.id.ad_container).childCount)
        // The loader and its listener are private, so both are read through the field helper.
        val loader = main.get().maxNative!!.let { it.javaClass.field("adLoader", it)!! }
        val listener = loader.javaClass.field("nativeAdListener", loader) as MaxNativeAdListener
        val loads = shown("native")
        // Across this 5 s wait, the failure and the following 10 s, exactly two more native
        // impressions are expected, giving loads + 2.
        idleMainLooper(5000, MILLISECONDS)
        listener.onNativeAdLoadFailed("unit", failure)
        idleMainLooper(10000, MILLISECONDS)
        assertEquals(loads + 2, shown("native"))
        // A failure just before the screen is destroyed is expected to leave nothing scheduled:
        // after another 10 s the count is still loads + 2.
        listener.onNativeAdLoadFailed("unit", failure)
        main.pause().stop().destroy()
        idleMainLooper(10000, MILLISECONDS)
        assertEquals(loads + 2, shown("native"))
    }

    @Test
    fun aReplacedNativeAdIsDestroyed() {
        val main = buildActivity(MActivity::class.java).setup().get()
        val pools = main.maxNative!!
        val container = main.findViewById<ViewGroup>(R.id.ad_container)
        val view = container.getChildAt(0) as MaxNativeAdView
        val destroyed = mutableListOf<MaxAd?>()
        // The loader field is swapped for a subclass whose destroy records its argument, so
        // destroyed ads can be seen.
        val loader = pools.javaClass.getDeclaredField("adLoader").apply { isAccessible = true }
        // The listener is taken from the original loader before the swap, since the new loader has
        // its own.
        val listener = loader.get(pools)!!.let { it.javaClass.field("nativeAdListener", it) as MaxNativeAdListener }
        loader.set(pools, object : MaxNativeAdLoader("unit", main) { override fun destroy(ad: MaxAd?) { destroyed += ad } })
        val first = MaxAd("unit", MaxAdFormat.NATIVE)
        // The container is emptied so that attachAd below adds the latest loaded view.
        container.removeAllViews()
        // Two loads arrive before attaching; the second replaces the first, which is expected to
        // be the last ad passed to destroy.
        listener.onNativeAdLoaded(view, first)
        listener.onNativeAdLoaded(view, MaxAd("unit", MaxAdFormat.NATIVE))
        pools.attachAd(container)
        assertEquals(first, destroyed.lastOrNull())
    }

    @Test
    fun paidImpressionsAddUpToAThresholdReportedOnceWithinTheWindow() {
        // AdRevenueManager caches the threshold, so the cache is cleared before and after the
        // test; this forces a read of the remote value set here.
        val threshold = AdRevenueManager::class.java.getDeclaredField("cachedThreshold").apply { isAccessible = true }
        threshold.set(AdRevenueManager, null)
        // Report ltv_x once accumulated revenue reaches 0.05, within a window of 24 hours from
        // install, as the 25 h jump below tests.
        TestRemote.activate(mapOf("ltv_thresholds" to """{"report_key":"ltv_x","per":24,"revenue":0.05}"""))
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.firstInstallTime = System.currentTimeMillis()
        val ad = object : MaxAd("unit", MaxAdFormat.INTERSTITIAL) { override fun getRevenue() = 0.03 }
        val before = events.size
        // Trace: 0.03, then 0.06 crosses 0.05 and gives the one ltv_x event of value 0.06, and a
        // third 0.03 follows. After the negative impression the stored total is expected to be 0.
        repeat(3) { AdImpressionTracker.trackAdImpression(app, ad) }
        AdImpressionTracker.trackAdImpression(app, object : MaxAd("unit", MaxAdFormat.INTERSTITIAL) { override fun getRevenue() = -0.05 })
        assertEquals(0f, MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getFloat("TaiChi3_Total_REVENUE", -1f))
        // A null ad and an impression 25 h after install, outside the 24 h window, are expected to
        // add no further ltv_x event.
        AdImpressionTracker.trackAdImpression(app, null)
        info.firstInstallTime -= 25 * 3600 * 1000L
        AdImpressionTracker.trackAdImpression(app, ad)
        TestRemote.clear()
        threshold.set(AdRevenueManager, null)
        val logged = events.drop(before)
        // The value is rounded after multiplying by 100, so 0.06 compares as 6 without float
        // error.
        assertEquals(listOf(6L), logged.filter { it.name == "ltv_x" }.map { Math.round(it.params.getDouble("value") * 100) })
        assertEquals(3, logged.count { it.name == "Ad_Impression_Revenue" })
        val shown = logged.filter { it.name == "w_ad_imp" && it.params.getString("pid") != null }.map { it.params }
        // Five impressions carry a pid: the three, the negative one and the one after the window;
        // the null ad adds none.
        assertEquals(5, shown.size)
        // m_ecpm is revenue per thousand: 0.03 × 1000 = 30.0.
        assertEquals(listOf("interstitial", "applovin_max", "applovin_max", "unit", "30.0"),
            listOf("type", "sdk_name", "m_sdk_name", "m_pid", "m_ecpm").map { shown[0].getString(it) })
    }
}
