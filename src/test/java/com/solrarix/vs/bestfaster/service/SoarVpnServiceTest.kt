/*
 * Tests connecting and disconnecting SoarVpnService from the main screen. A loopback TCP socket
 * serves as the server address, and a local HTTP server that answers 204 is the connectivity check
 * URL. RxJava's computation scheduler is replaced by a TestScheduler, so its timers move only when
 * a test calls advanceTimeBy; tearDown stops the core loop and the timer and restores the
 * schedulers. The text on the button is the observed state: Tap to Connect, Connnecting..., then
 * Connected. The servers and runStarted helpers are shared with the measurement tests.
 */
package com.solrarix.vs.bestfaster.service

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.pm.IPackageManager
import android.view.View
import android.widget.TextView
import app.remote.config.RemoteDataManager
import app.service.SoarServiceManager
import app.service.VpnNetworkCallback
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean
import com.solrarix.vs.bestfaster.openMain
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.waitFor
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

val loopback: InetAddress = InetAddress.getLoopbackAddress()

/** Waits for the app's start job to store its default servers, removes them, stores one per port and selects the first. */
fun servers(vararg ports: Int): List<String> {
    // The app's start job stores the remote default servers; waiting until every guid from
    // currentConfig is present makes the removal below run after that job.
    waitFor { RemoteDataManager.currentConfig?.vpsconfig?.all { it.guid in ServerStore.serverKeys() } == true }
    ServerStore.serverKeys().forEach { ServerStore.removeServer(it) }
    val guids = ports.map { port ->
        val vnext = OutSettingsBean.VnextBean("127.0.0.1", port, listOf(OutSettingsBean.VnextBean.UsersBean("id")))
        ServerStore.saveServer(ServerConfig(remarks = "s$port", outboundBean = OutboundBean(protocol = "vmess", settings = OutSettingsBean(vnext = listOf(vnext)))))
    }
    // The first guid is selected; with no ports, guids[0] throws.
    ServerStore.serverMmkv()?.encode("SELECTED_SERVER", guids[0])
    return guids
}

/** Runs the service that the app last asked to start. */
fun <T : Service> runStarted(cls: Class<T>): ServiceController<T> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    // nextStartedService has already taken the intent off the queue; the class-name check fails
    // fast when the app started a different service.
    assertEquals(cls.name, intent.component!!.className)
    // The arguments are flags 0 and start id 1 for onStartCommand.
    return Robolectric.buildService(cls, intent).create().startCommand(0, 1)
}

@RunWith(RobolectricTestRunner::class)
class SoarVpnServiceTest {
    private val tcp = ServerSocket(0, 50, loopback)
    private val http = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
        // Every path answers 204 with no body (length -1) and closes the exchange.
        createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        start()
    }
    private val rx = TestScheduler()
    private val setting = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
    private lateinit var service: SoarVpnService

    @Before
    fun setUp() {
        // Set before any service runs, so timers scheduled on the computation scheduler use the
        // TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler { rx }
        setting.encode("net_check_url", "http://127.0.0.1:${http.address.port}/")
        // Proxy only mode skips VPN consent; the VPN test switches to VPN mode.
        setting.encode("pref_mode", "Proxy only")
    }

    @After
    fun tearDown() {
        // Stops the core and the timer that a connected test leaves running, so that they do not
        // carry over into the next test.
        SoarServiceManager.v2rayPoint.stopLoop()
        SoarServiceManager.stopTimer()
        RxJavaPlugins.reset()
        tcp.close()
        http.stop(0)
    }

    private fun MActivity.state() = findViewById<TextView>(R.id.vpn_btn_txt).text.toString()

    private fun connect(main: MActivity) {
        main.findViewById<View>(R.id.vpn_btn).performClick()
        // The text changes on the click itself, before the service runs.
        assertEquals("Connnecting...", main.state())
        service = runStarted(SoarVpnService::class.java).get()
        waitFor { main.state() == "Connected" }
    }

    @Test
    fun connectShowsOnNotificationTimerAndLatencyThenStopActionDisconnects() {
        // Two servers on the same port; the first is selected, and its remarks are expected as the
        // notification title.
        servers(tcp.localPort, tcp.localPort)
        val main = openMain()
        connect(main)
        val shadow = shadowOf(service)
        val notification = shadow.lastForegroundNotification
        assertEquals("s${tcp.localPort}", notification.extras.getString("android.title"))
        // Waits for a latency readout of at least 1 ms.
        waitFor { main.findViewById<TextView>(R.id.vpn_test_ms).text.matches(Regex("[1-9]\\d*ms")) }
        // Advancing the scheduler by 5 s is expected to update the connection timer in
        // notification 1 to 00:00:0x.
        rx.advanceTimeBy(5, TimeUnit.SECONDS)
        val nm = service.getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(nm).getNotification(1).extras.getString("android.text")!!.matches(Regex("00:00:0\\d")))
        // Sending the first action of the foreground notification is expected to disconnect and
        // stop the service.
        notification.actions[0].actionIntent.send()
        waitFor { main.state() == "Tap to Connect" }
        assertTrue(shadow.isForegroundStopped)
        assertTrue(shadow.isStoppedBySelf)
    }

    @Test
    fun buttonDisconnectsAndReopenedScreenSeesRunningService() {
        servers(tcp.localPort)
        connect(openMain())
        // A second main screen, opened while connected, is expected to find the running state
        // without any click.
        val again = openMain()
        waitFor { again.state() == "Connected" }
        again.findViewById<View>(R.id.vpn_btn).performClick()
        waitFor { again.state() == "Tap to Connect" }
        // service is still the instance started by connect.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun restartStopsWaitsThenStarts() {
        servers(tcp.localPort)
        val main = openMain()
        connect(main)
        main.onOptionsItemSelected(RoboMenuItem(R.id.service_restart))
        waitFor { main.state() == "Tap to Connect" }
        // Restart stops first and queues no new start until 500 ms of scheduler time have passed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
        rx.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        ShadowLooper.idleMainLooper()
        // After those 500 ms the screen shows Connnecting... again, and a new start is queued for
        // runStarted.
        assertEquals("Connnecting...", main.state())
        runStarted(SoarVpnService::class.java)
        waitFor { main.state() == "Connected" }
    }

    @Test
    fun vpnModeAsksConsentBuildsTunAndFollowsNetwork() {
        setting.encode("pref_mode", "VPN")
        // The host has no package service, which VpnService.Builder asks about this app
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java, ReflectionHelpers.createNullProxy(IPackageManager::class.java))
        servers(tcp.localPort)
        val main = openMain()
        main.findViewById<View>(R.id.vpn_btn).performClick()
        // In VPN mode the click asks for consent through startActivityForResult and starts no
        // service yet.
        val consent = shadowOf(main).nextStartedActivityForResult
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
        // Returning RESULT_OK to the screen grants consent, after which the service start is
        // queued.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null)
        service = runStarted(SoarVpnService::class.java).get()
        val cm = shadowOf(service.getSystemService(android.net.ConnectivityManager::class.java))
        // Expects the service to register a VpnNetworkCallback with the connectivity manager.
        assertTrue(cm.networkCallbacks.any { it is VpnNetworkCallback })
        waitFor { main.state() == "Connected" }
    }

    @Test
    fun noSelectedServerDoesNothing() {
        servers(tcp.localPort)
        // The selection is removed while the server stays stored; the click is expected to change
        // nothing and to start no service.
        ServerStore.serverMmkv()?.removeValueForKey("SELECTED_SERVER")
        val main = openMain()
        main.findViewById<View>(R.id.vpn_btn).performClick()
        assertEquals("Tap to Connect", main.state())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
    }

    @Test
    fun expiredInstallSaysTooManyConnectionsAndTurnsOffAfter5s() {
        servers(tcp.localPort)
        // 2 × 24 × 3600 × 1000 = 172800000 ms, an install two days old.
        val main = openMain(age = 2 * 24 * 3600 * 1000L)
        main.findViewById<View>(R.id.vpn_btn).performClick()
        assertEquals("Connnecting...", main.state())
        // The screen shows Connnecting... for 5 s and then goes back to Tap to Connect with the
        // toast, never starting the service.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("Tap to Connect", main.state())
        assertEquals("Too many connections, please try again later", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
    }

    @Test
    fun offlineStopsCoreAndShowsOff() {
        // The check URL points at a port whose socket is already closed, so the connectivity check
        // fails.
        setting.encode("net_check_url", "http://127.0.0.1:${ServerSocket(0, 1, loopback).use { it.localPort }}/")
        servers(tcp.localPort)
        val main = openMain()
        main.findViewById<View>(R.id.vpn_btn).performClick()
        service = runStarted(SoarVpnService::class.java).get()
        waitFor { shadowOf(service).isStoppedBySelf }
        waitFor { main.state() == "Tap to Connect" }
        // Expects the core to be stopped and no foreground notification to remain.
        assertTrue(!SoarServiceManager.v2rayPoint.isRunning)
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
