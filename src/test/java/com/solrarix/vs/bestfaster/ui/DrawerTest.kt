/*
 * Robolectric tests that tap each navigation-drawer entry on the main screen, capture the Intent
 * it starts, and build the target activity from that Intent. Each test then checks what that
 * screen persists in ServerStore, MMKV or the asset folder, not only its views. Helpers serve
 * canned HTTP bodies from a loopback server and wait on background work with idle() and waitFor.
 * The one server a test starts is kept in a field so the @After hook can stop it.
 */
package com.solrarix.vs.bestfaster.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.remote.config.ConfigMigrator
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.google.android.material.navigation.NavigationView
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.solrarix.vs.bestfaster.idle
import com.solrarix.vs.bestfaster.openMain
import com.solrarix.vs.bestfaster.waitFor
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Set by serve() and stays null in tests that start no server, in which case stop() does
     * nothing.
     */
    private var server: HttpServer? = null

    @After
    fun stop() {
        // A delay of 0 closes the listener at once instead of waiting for exchanges in progress.
        server?.stop(0)
    }

    /** Serves path -> body on 127.0.0.1 (404 for other paths); returns the base URL. */
    private fun serve(vararg pages: Pair<String, String>): String {
        // Port 0 lets the system pick a free port, which is read back from s.address to build the
        // base URL. A backlog of 0 takes the system default.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val body = pages.toMap()[ex.requestURI.path]?.toByteArray()
            // A length of -1 tells HttpServer that no body follows, which is the 404 case. For a
            // 200 the exact byte count is declared, e.g. body "SITE" gives length 4.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            // Closing the exchange ends the response; without it the client keeps waiting for more
            // bytes.
            ex.close()
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    /** Taps the drawer item on the main screen and returns what it started. */
    private fun drawer(id: Int, main: MActivity = openMain()): Intent {
        // Runs the item's handler as if the user had selected it; Robolectric records the activity
        // it starts instead of launching it.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        // Takes the next recorded start, so two drawer() calls on the same main screen return each
        // tap's Intent in turn.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * setup() drives the activity through create, start and resume to visible; idle() then drains
     * queued work so the views show loaded data.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /**
     * The view holder is null for a row that is not laid out; the !! turns that into an immediate
     * test failure.
     */
    private fun row(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)!!.itemView

    /** Remarks of the stored servers under subscription sub, or null for none. */
    private fun servers(sub: String) = ServerStore.serverKeys().mapNotNull { ServerStore.findServer(it) }
        .filter { it.subscriptionId == sub }.map { it.remarks }.sorted().ifEmpty { null }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The settings screen's content root is expected to be the RadioGroup itself. Children 0 and 1
     * are the two mode buttons.
     */
    private fun radios(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RadioGroup

    @Test
    fun settingsStoresModeWhereMainReadsIt() {
        val intent = drawer(R.id.settings)
        // With a default of true, this passes only if the extra is present and false, so an Intent
        // missing isRunning also fails.
        assertFalse(intent.getBooleanExtra("isRunning", true))
        val group = radios(open(SettingsActivity::class.java, intent))
        assertTrue((group.getChildAt(0) as RadioButton).isChecked)
        group.getChildAt(1).performClick()
        // The click is persisted at once under pref_mode in the multi-process SETTING store, with
        // no save step.
        assertEquals("Proxy only", MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeString("pref_mode"))
        // while connected the mode in force shows and cannot change
        val running = radios(open(SettingsActivity::class.java, Intent(intent).putExtra("isRunning", true)))
        // The second button reflects the mode stored by the click above.
        assertTrue((running.getChildAt(1) as RadioButton).isChecked)
        // While connected, the other choice is disabled.
        assertFalse(running.getChildAt(0).isEnabled)
    }

    @Test
    fun subscriptionsAreAddedSwitchedSharedAndDeleted() {
        val screen = open(SSubSettingActivity::class.java, drawer(R.id.sub_setting))
        for (n in listOf("a", "b")) {
            // Each pass opens the add dialog, fills the remarks and URL, and confirms.
            shadowOf(screen).clickMenuItem(R.id.add_config)
            dialog().findViewById<EditText>(R.id.et_remarks)!!.setText(n)
            dialog().findViewById<EditText>(R.id.et_url)!!.setText("http://127.0.0.1/$n")
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            Thread.sleep(2) // distinct addedTime, the list's order
        }
        // New subscriptions start enabled, and are listed in addedTime order, a then b.
        assertEquals(listOf("a" to true, "b" to true), ServerStore.subscriptions().map { it.second.remarks to it.second.enabled })
        val rv = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // The toggle is saved immediately, which is why the assertion runs before idle().
        row(rv, 0).findViewById<View>(R.id.chk_enable).performClick()
        assertFalse(ServerStore.subscriptions()[0].second.enabled)
        idle()
        row(rv, 1).findViewById<View>(R.id.layout_share).performClick()
        // Share copies the subscription URL to the clipboard.
        assertEquals("http://127.0.0.1/b", ConfigHelper.getClipboard(screen))
        // deleting a subscription takes its servers with it
        val bId = ServerStore.subscriptions()[1].first
        // Gives subscription b one stored server, so its removal on delete can be observed.
        ConfigMigrator.importConfigs("trojan://pw@127.0.0.1:443#x", bId, true)
        row(rv, 1).findViewById<View>(R.id.layout_edit).performClick()
        // The edit dialog's neutral button deletes the subscription.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(listOf("a"), ServerStore.subscriptions().map { it.second.remarks })
        assertEquals(null, servers(bId))
        assertEquals(1, rv.adapter!!.itemCount)
    }

    @Test
    fun subUpdateReplacesEachEnabledSubscriptionsServers() {
        // /a returns two links and /b returns one; any other path gets a 404.
        val base = serve("/a" to "trojan://pw@127.0.0.1:1#a1\ntrojan://pw@127.0.0.1:2#a2", "/b" to "trojan://pw@127.0.0.1:3#b1")
        ServerStore.saveSubscription("A", SubscriptionItem("A", "$base/a", addedTime = 1))
        ServerStore.saveSubscription("B", SubscriptionItem("B", "$base/b", addedTime = 2))
        // E has an empty URL and D is disabled; neither should receive servers.
        ServerStore.saveSubscription("E", SubscriptionItem("E", "", addedTime = 3))
        ServerStore.saveSubscription("D", SubscriptionItem("D", "$base/a", enabled = false, addedTime = 4))
        // A starts with one server, "old", that the update must replace.
        ConfigMigrator.importConfigs("trojan://pw@127.0.0.1:9#old", "A", true)
        val main = openMain()
        shadowOf(main).clickMenuItem(R.id.sub_update)
        // A's size is checked as 2, not just non-null, because "old" already makes it non-null
        // before the update runs.
        waitFor { servers("A")?.size == 2 && servers("B") != null }
        assertEquals(listOf("a1", "a2"), servers("A"))
        assertEquals(listOf("b1"), servers("B"))
        assertEquals(null, servers("E"))
        assertEquals(null, servers("D"))
    }

    @Test
    fun logcatShowsTheLogScrolledToItsEnd() {
        // The logcat screen reads the file named by LOGCAT_BUFFER. It gets 100 lines, each ending
        // in a newline.
        File(System.getenv("LOGCAT_BUFFER")).writeText((1..100).joinToString("\n", postfix = "\n") { "I/test: line $it" })
        val screen = Robolectric.buildActivity(SLogcatActivity::class.java, drawer(R.id.logcat)).setup().get()
        val progress = screen.findViewById<View>(R.id.pb_waiting)
        // The progress bar is hidden once loading finishes.
        waitFor { progress.visibility == View.GONE }
        val text = screen.findViewById<TextView>(R.id.tv_logcat)
        assertTrue(text.text.endsWith("I/test: line 100\n"))
        val sv = screen.findViewById<ScrollView>(R.id.sv_logcat)
        assertTrue(sv.scrollY > 0)
        // Scrolled to the end means scrollY equals content height minus viewport height.
        assertEquals(text.height - sv.height, sv.scrollY)
    }

    /**
     * A getter, so the path is resolved again on every use.
     */
    private val assets get() = File(SUserAssetActivity.assetPath(RuntimeEnvironment.getApplication()))

    @Test
    fun copyAssetsFillsTheFolderWithoutOverwriting() {
        // A user copy of geoip.dat exists before start and must survive the asset copy.
        File(assets, "geoip.dat").writeText("mine")
        openMain()
        val site = File(assets, "geosite.dat")
        // The bundled assets are copied in the background when the main screen starts.
        waitFor { site.length() > 0 }
        assertTrue(site.readText().startsWith("placeholder geosite.dat"))
        assertEquals("mine", File(assets, "geoip.dat").readText())
    }

    @Test
    fun userAssetsAreListedRemovedAndDownloaded() {
        val main = openMain()
        waitFor { File(assets, "geosite.dat").length() > 0 && File(assets, "geoip.dat").length() > 0 }
        // 2000 bytes must display as "2.00 kB", that is 1000-byte units with two decimals.
        File(assets, "a.txt").writeBytes(ByteArray(2000))
        val screen = open(SUserAssetActivity::class.java, drawer(R.id.user_asset_setting, main))
        val rv = screen.binding.recyclerView
        fun names() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.asset_name).text.toString() }
        // Files are listed sorted by name.
        assertEquals(listOf("a.txt", "geoip.dat", "geosite.dat"), names())
        assertTrue(row(rv, 0).findViewById<TextView>(R.id.asset_properties).text.startsWith("2.00 kB  "))
        row(rv, 0).findViewById<View>(R.id.layout_remove).performClick()
        idle()
        assertFalse(File(assets, "a.txt").exists())
        assertEquals(listOf("geoip.dat", "geosite.dat"), names())
        // geoip.dat is missing on the server: that download fails and the file stays as it was
        val geoip = File(assets, "geoip.dat").readText()
        // Points the geo-file download base at a server that has only geosite.dat.
        MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).encode("pref_geo_files_url", serve("/geosite.dat" to "SITE"))
        shadowOf(screen).clickMenuItem(R.id.download_file)
        // Each file's download result is reported in its own toast.
        waitFor { ShadowToast.showedToast("Success geosite.dat") && ShadowToast.showedToast("Failure geoip.dat") }
        assertEquals("SITE", File(assets, "geosite.dat").readText())
        assertEquals(geoip, File(assets, "geoip.dat").readText())
    }

    @Test
    fun promotionAndFeedbackOpenTheirLinks() {
        val main = openMain()
        assertEquals(Intent.ACTION_VIEW, drawer(R.id.promotion, main).action)
        val feedback = drawer(R.id.feedback, main)
        assertEquals(Intent.ACTION_VIEW, feedback.action)
        // Feedback opens this exact issue-tracker address.
        assertEquals("https://tracker.example/issues", feedback.dataString)
    }
}
