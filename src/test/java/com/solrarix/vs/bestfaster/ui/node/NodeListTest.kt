/*
 * Robolectric tests for the node list screen, run against a remote config of two proxies, "a" in
 * CA and "b" in DE, whose ports belong to two local ServerSockets. The class setup writes that
 * config through TestRemote before any test runs; the teardown clears it and closes the sockets.
 * open() reaches the list the way a user does, through the main screen's server row. The tests
 * then check the rows, ServerStore, the logged analytics events, the broadcasts and the started
 * services.
 */
package com.solrarix.vs.bestfaster.ui.node

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remote.config.TestRemote
import app.vpn.client.core.util.ServerStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.declarePlayStoreInstall
import com.solrarix.vs.bestfaster.service.SoarTestService
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.waitFor
import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NodeListTest {
    companion object {
        /**
         * Port 0 lets the system pick free ports, so both proxy entries name sockets that are
         * bound and listening until done() closes them.
         */
        private val servers = List(2) { ServerSocket(0) }

        @BeforeClass @JvmStatic
        fun remote() = TestRemote.write(mapOf("proxy_config_03_nonorg" to TestRemote.proxy(
            Triple("a", "CA", servers[0].localPort), Triple("b", "DE", servers[1].localPort))))

        @AfterClass @JvmStatic
        fun done() { TestRemote.clear(); servers.forEach { it.close() } }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen, and the node list opened from its server row. */
    private fun open(): Pair<MActivity, NodeListActivity> {
        declarePlayStoreInstall()
        // The tests expect exactly the two configured rows, so the main screen is built only once
        // ServerStore lists two keys.
        waitFor { ServerStore.serverKeys().size == 2 }
        val main = Robolectric.buildActivity(MActivity::class.java).setup().get()
        main.findViewById<View>(R.id.server_select).performClick()
        // Robolectric records the activity start instead of launching it, so the recorded intent
        // is used to build the list, along with any extras the main screen put in it.
        val intent = shadowOf(main).nextStartedActivity
        return main to Robolectric.buildActivity(NodeListActivity::class.java, intent).setup().get()
    }

    private fun rows(list: NodeListActivity) =
        list.findViewById<RecyclerView>(R.id.rv).let { rv -> List(rv.childCount) { rv.getChildAt(it) } }

    private fun texts(list: NodeListActivity, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun tappingANodeSelectsItForTheMainScreen() {
        val (main, list) = open()
        assertEquals(listOf("CA", "DE"), texts(list, R.id.tv_country_name))
        val flag = rows(list)[1].findViewById<ImageView>(R.id.iv_country).drawable
        // The DE row must show ic_node_ge, checked by the resource id its drawable was created
        // from.
        assertEquals(R.drawable.ic_node_ge, shadowOf(flag).createdFromResId)
        // The VPN is marked running before the tap, and the end of the test expects a service
        // broadcast whose key is 4.
        main.mainViewModel.isRunning.value = true
        rows(list)[1].performClick()
        assertEquals("b", ServerStore.serverMmkv()!!.decodeString("SELECTED_SERVER"))
        assertEquals("b", FirebaseAnalytics.getInstance(app).loggedEvents.last { it.name == "vpn_select" }.params.getString("curid"))
        // Pending main-looper work runs here so the main screen's name, country then id as in
        // "DE-b", is updated before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("DE-b", main.findViewById<TextView>(R.id.vpn_name).text)
        assertEquals(listOf(false, true), rows(list).map { it.isSelected })
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.iv_status).visibility)
        val stop = shadowOf(app).broadcastIntents.last { it.action == "com.v2ray.ang.action.service" }
        // 0 is the default, so a broadcast without the extra fails the check.
        assertEquals(4, stop.getIntExtra("key", 0))
    }

    @Test
    fun recreatedListKeepsOneFragment() {
        // recreate() destroys and rebuilds the activity; a count of 1 shows the restored fragment
        // was not joined by a second one.
        val list = Robolectric.buildActivity(NodeListActivity::class.java).setup().recreate().get()
        assertEquals(1, list.supportFragmentManager.fragments.count { it is NetNodeListFragment })
    }

    @Test
    fun refreshPingsEveryNodeThroughTheTestServiceAndBackCloses() {
        val (_, list) = open()
        ServerStore.saveTestDelay("a", 5)
        list.findViewById<View>(R.id.iv_ping).performClick()
        assertNull(ServerStore.affiliation("a"))
        val sent = mutableListOf<Intent>()
        // nextStartedService hands out each recorded intent once, so intents are gathered until
        // three exist: one with key 72 and two with key 7, matching the two nodes.
        waitFor { shadowOf(app).nextStartedService?.let { sent.add(it) }; sent.size == 3 }
        assertEquals(listOf(72, 7, 7), sent.map { it.getIntExtra("key", 0) })
        // Robolectric only records started services, so each intent is run through a freshly
        // created SoarTestService by hand.
        sent.forEach { Robolectric.buildService(SoarTestService::class.java, it).create().startCommand(0, 1) }
        // Done once every row's speed reads as digits then "ms", for example "12ms".
        waitFor { texts(list, R.id.tv_speed).all { it.matches(Regex("\\d+ms")) } }
        list.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(list.isFinishing)
    }
}
