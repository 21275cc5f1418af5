/*
 * Tests the application start, the splash hand-over, the main-screen analytics and the installer
 * check. It reads SDK state and private fields through the field helper. Each test notes the size
 * of the logged-event list before acting and checks only the events added after that point. The
 * installer test installs ExitGuard as the JVM security manager, so that an exit from a coroutine
 * worker is recorded instead of ending the test run, and then removes it once a status is seen.
 */
package com.solrarix.vs.bestfaster

import android.view.View
import app.asset.splash.SplashLoginAction
import app.vpn.client.core.util.ServerStore
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener
import com.applovin.sdk.AppLovinSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import com.solrarix.vs.bestfaster.ad.resetAds
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.ui.soar.SplashActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowVpnService
import java.security.Permission
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Reads a field that a class keeps to itself. */
fun Class<*>.field(name: String, of: Any? = null): Any? = getDeclaredField(name).apply { isAccessible = true }.get(of)

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    // A getter, so each use reads the application of the running test; the cast fails if the
    // manifest names another application class.
    private val app get() = RuntimeEnvironment.getApplication() as SoarApplication
    private val events get() = FirebaseAnalytics.getInstance(app).loggedEvents

    @Test
    fun startWritesTheFirstLaunchOnceAndWiresTheSdks() {
        // Robolectric has already run onCreate before the test body, so the first-launch values
        // are expected to be set here.
        val kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
        val first = kv.getString("sp_first_launched_time", "") to kv.getLong("sp_first_launched_ts", 0)
        assertTrue(first.first!!.isNotEmpty() && first.second > 0)
        // A second onCreate stands for a later launch; the next assertion expects both stored
        // first-launch values to be left unchanged.
        app.onCreate()
        assertEquals(first, kv.getString("sp_first_launched_time", "") to kv.getLong("sp_first_launched_ts", 0))
        assertEquals("max", AppLovinSdk.getInstance(app).mediationProvider)
        // get with no receiver works only on a static field, so Adjust's config is read as static
        // state; its attribution listener is then fired by hand with an empty attribution.
        val adjust = Adjust::class.java.field("config")!!
        (adjust.javaClass.field("onAttributionChangedListener", adjust) as OnAttributionChangedListener)
            .onAttributionChanged(AdjustAttribution())
        // Expects that attribution callback to set the openudid user property.
        assertNotNull(FirebaseAnalytics.getInstance(app).userProperties["openudid"])
    }

    @Test
    fun splashPreloadsAndHandsOverOnceAfter3s() {
        // Clears any interstitial left by an earlier test, so the readiness check below sees a
        // load started by this splash.
        resetAds()
        val before = events.size
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(events.drop(before).any { it.name == "show_splash" })
        // Expects the splash to have started an interstitial load that is already ready when setup
        // returns.
        assertTrue(MaxAdManager.getAd()!!.isReady)
        // Back is pressed early to show that it does not cut the wait short.
        splash.onBackPressed()
        // 2900 ms then 100 ms bracket the hand-over: at 2.9 s nothing is started and the splash is
        // still open; at 3.0 s MActivity starts with from=splash and the splash finishes.
        idleMainLooper(2900, MILLISECONDS)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleMainLooper(100, MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MActivity::class.java.name to "splash", next.component!!.className to next.getStringExtra("from"))
        assertTrue(splash.isFinishing)
        // Running the login action again after the hand-over is expected to start nothing, so the
        // hand-over happens only once.
        SplashLoginAction(splash)()
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun mainScreenEventsArriveWithTheirParameters() {
        // The declared installer keeps MActivity open; g1 becomes the selected server, and a null
        // prepare result means VPN consent is already given, so the click reaches the connect
        // path.
        declarePlayStoreInstall()
        ServerStore.serverMmkv()!!.encode("SELECTED_SERVER", "g1")
        ShadowVpnService.setPrepareResult(null)
        val before = events.size
        buildActivity(MActivity::class.java).setup().get().findViewById<View>(R.id.vpn_btn).performClick()
        val logged = events.drop(before)
        assertTrue(logged.any { it.name == "show_main" })
        // last picks the click logged by this performClick; curid is expected to carry the
        // selected key g1, and open_close to say open.
        val click = logged.last { it.name == "vpn_click" }.params
        assertEquals("g1" to "open", click.getString("curid") to click.getString("open_close"))
    }

    /** Vetoes exits from coroutine workers, where the installer check ends the process. */
    private class ExitGuard : SecurityManager() {
        /**
         * Volatile because checkExit writes it on a worker thread while the test thread polls it.
         */
        @Volatile var status: Int? = null
        /**
         * Both permission checks do nothing, so installing this manager denies the test nothing
         * else.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        override fun checkExit(status: Int) {
            // Returning normally lets the exit go ahead, so exits from any thread not named
            // DefaultDispatcher are not vetoed.
            if (!Thread.currentThread().name.startsWith("DefaultDispatcher")) return
            // The status is stored before the throw, so the test can assert it even though the
            // exit is denied.
            this.status = status
            throw SecurityException("exit vetoed by the test")
        }
    }

    @Test
    fun otherInstallerClosesTheMainScreenAndEndsTheProcessAfter2s() {
        val guard = ExitGuard()
        System.setSecurityManager(guard)
        val before = events.size
        // Wall-clock start, because the exit comes from a worker thread and not from the main
        // looper, which this test never advances.
        val opened = System.currentTimeMillis()
        // No installer is declared here, so create alone is expected to finish the screen and log
        // not_gp_install.
        assertTrue(buildActivity(MActivity::class.java).create().get().isFinishing)
        assertTrue(events.drop(before).any { it.name == "not_gp_install" })
        // Polls every 50 ms for up to 10 s; a status that is still null then fails the next
        // assertion.
        while (guard.status == null && System.currentTimeMillis() - opened < 10_000) Thread.sleep(50)
        assertEquals(0, guard.status)
        System.setSecurityManager(null)
        // At least 2000 ms between opening and exit shows that the process end is delayed and not
        // immediate.
        assertTrue(System.currentTimeMillis() - opened >= 2000)
    }
}
