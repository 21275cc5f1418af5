/*
 * Tests the latency measurements started from the main screen: the ping icon for the selected
 * server, the real-ping-all and ping-all menus, and cancelling a running measurement. Each test
 * stores one server on a listening loopback socket and one on a port whose socket was already
 * closed, so one server answers and the other refuses. The screen asks for SoarTestService, and
 * runStarted runs the started service. waitFor turns the main looper until a delay is stored, and
 * row reads the result shown in the list.
 */
package com.solrarix.vs.bestfaster.service

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remote.config.SocketRegistry
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.openMain
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.waitFor
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SoarTestServiceTest {
    /**
     * A backlog of 50 on an ephemeral port; the socket stays open for the whole test and is closed
     * in tearDown.
     */
    private val open = ServerSocket(0, 50, loopback)
    /**
     * Bound and closed at once, keeping only the port number, so connects to that port are
     * refused.
     */
    private val closed = ServerSocket(0, 1, loopback).use { it.localPort }
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = open.close()

    private fun delay(guid: String) = ServerStore.affiliation(guid)?.testDelayMillis

    private fun MActivity.row(position: Int): String {
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        // Scrolling and then 100 ms of looper time let the RecyclerView bind the row; !! fails if
        // the row is still unbound.
        rv.scrollToPosition(position)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val holder = rv.findViewHolderForAdapterPosition(position)!!
        return holder.itemView.findViewById<TextView>(R.id.tv_test_result).text.toString()
    }

    @Test
    fun pingIconMeasuresSelectedServerAndRowShowsIt() {
        val (reachable, unreachable) = servers(open.localPort, closed)
        val main = openMain()
        main.findViewById<View>(R.id.iv_ping).performClick()
        waitFor { app.peekNextStartedService() != null }
        runStarted(SoarTestService::class.java)
        waitFor { delay(reachable) != null }
        // Expects a positive delay for the open port, shown in row 0 as, for example, 12ms. The
        // unreachable server gets no delay, because the icon measures only the selected server.
        assertTrue(delay(reachable)!! > 0)
        assertEquals("${delay(reachable)}ms", main.row(0))
        assertNull(delay(unreachable))
    }

    @Test
    fun realPingAllMeasuresEveryServer() {
        val guids = servers(open.localPort, closed)
        // A stale 999 is stored first; the menu is expected to clear it before measuring.
        ServerStore.saveTestDelay(guids[0], 999)
        val main = openMain()
        main.onOptionsItemSelected(RoboMenuItem(R.id.real_ping_all))
        // The menu's first service start carries key 72. Taking it off the queue here means the
        // loop below runs the next two starts.
        assertEquals(72, app.nextStartedService.getIntExtra("key", 0))
        assertNull(delay(guids[0]))
        repeat(2) {
            waitFor { app.peekNextStartedService() != null }
            runStarted(SoarTestService::class.java)
        }
        waitFor { guids.all { delay(it) != null } }
        assertTrue(delay(guids[0])!! > 0)
        // -1 marks a failed measurement and is shown as -1ms.
        assertEquals(-1L, delay(guids[1]))
        assertEquals("-1ms", main.row(1))
    }

    @Test
    fun tcpingAllKeepsBestOfTwoConnects() {
        val accepted = AtomicInteger()
        // The background acceptor counts connects; runCatching ends the loop when tearDown closes
        // the socket and accept throws.
        thread { runCatching { while (true) { open.accept().close(); accepted.incrementAndGet() } } }
        val guids = servers(open.localPort, closed)
        val main = openMain()
        main.onOptionsItemSelected(RoboMenuItem(R.id.ping_all))
        waitFor { guids.all { delay(it) != null } }
        assertTrue(delay(guids[0])!! >= 0)
        assertEquals(-1L, delay(guids[1]))
        // Two accepted connects match the two attempts made on the open server.
        waitFor { accepted.get() == 2 }
        assertEquals("-1ms", main.row(1))
        // Expects every socket opened for measuring to be released; the set is read under the
        // SocketRegistry lock.
        assertEquals(0, synchronized(SocketRegistry) { SocketRegistry.openSockets.size })
    }

    @Test
    fun cancelDropsTheRunningMeasurement() {
        // A backlog of 1 that is never accepted, so the two sockets below fill its queue.
        val full = ServerSocket(0, 1, loopback)
        // a full accept queue: the next connect hangs until its 3 s timeout
        val queued = List(2) { Socket(loopback, full.localPort) }
        val guid = servers(full.localPort)[0]
        val main = openMain()
        main.findViewById<View>(R.id.iv_ping).performClick()
        waitFor { app.peekNextStartedService() != null }
        val service = runStarted(SoarTestService::class.java)
        // The menu asks for the service again; delivering that intent as start id 2 to the running
        // service is expected to drop the hanging measurement.
        main.onOptionsItemSelected(RoboMenuItem(R.id.real_ping_all))
        service.withIntent(app.nextStartedService).startCommand(0, 2)
        // 3.5 s outlasts the 3 s connect timeout, so a measurement that had not been dropped would
        // have stored its result by now.
        Thread.sleep(3500)
        ShadowLooper.idleMainLooper()
        assertNull(delay(guid))
        queued.forEach { it.close() }
        full.close()
    }
}
