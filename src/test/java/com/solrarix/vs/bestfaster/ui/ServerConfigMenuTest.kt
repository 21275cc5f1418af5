/*
 * Robolectric tests of the main screen's server menu: imports from the clipboard, a local file and
 * a URL, export, the delete actions, sorting and filtering. They also cover the URL-scheme entry
 * activity and the one-time migration of a legacy config. Top-level helpers are shared by the
 * package's tests. freshStore waits for the startup remote-config job and then empties the server
 * store, so each test starts with no servers. store imports links, remarks reads names in store
 * order, and rows lays out the list and reads the names shown, so tests can compare stored order
 * with displayed order.
 */
package com.solrarix.vs.bestfaster.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.remote.config.ConfigMigrator
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.solrarix.vs.bestfaster.idle
import com.solrarix.vs.bestfaster.openMain
import com.solrarix.vs.bestfaster.waitFor
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.io.File
import java.net.InetSocketAddress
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Top level, so other test files in this package use the same getter.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * The name is used both in the credential and as the remark after '#', so each server can be
 * identified by its remark.
 */
fun vless(name: String) = "vless://uuid-$name@127.0.0.1:1443?encryption=none&security=tls&sni=a.test&type=ws&path=%2Fws#$name"
fun trojan(name: String) = "trojan://pass-$name@127.0.0.1:2443#$name"

/** Waits until a start's remote-config job has stored its servers and none, this test's or an earlier one's, still runs; then empties the store. */
fun freshStore() {
    // Waits at most 10 seconds, after which the store is cleared regardless.
    val until = System.currentTimeMillis() + 10000
    // Detects the job by scanning every live thread's stack for a frame of class
    // InitRemoteConfigJob.
    fun jobRunning() = Thread.getAllStackTraces().values.any { t -> t.any { it.className == "app.remote.config.InitRemoteConfigJob" } }
    // Waits until the startup job has stored de01_uid and no job frame remains, so a late write
    // cannot refill the cleared store.
    while (("de01_uid" !in ServerStore.serverKeys() || jobRunning()) && System.currentTimeMillis() < until) Thread.sleep(20)
    ServerStore.serverMmkv()!!.clearAll()
}

/** Imports the links and returns their guids, in order. */
fun store(vararg links: String): List<String> {
    // The links are joined with newlines into one import under an empty subscription id.
    ConfigMigrator.importConfigs(links.joinToString("\n"), "", true)
    // Returns every key in the store. After freshStore, these are just the imported guids, in
    // order.
    return ServerStore.serverKeys()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun rows(main: Activity): List<String> {
    val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
    // A forced measure and a 1000x5000 layout create view holders for the rows, so
    // findViewHolderForAdapterPosition finds them.
    rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
    // The adapter's last item is not a server row, so itemCount - 1 rows are read; e.g. two
    // servers give a count of 3 and rows 0 and 1.
    return (0 until rv.adapter!!.itemCount - 1).map {
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString()
    }
}

fun remarks() = ServerStore.serverKeys().map { ServerStore.findServer(it)!!.remarks }

@RunWith(RobolectricTestRunner::class)
class ServerConfigMenuTest {
    /**
     * A minimal custom config with one outbound; its remarks value becomes the server name.
     */
    private val json = """{"remarks":"mine","outbounds":[{"protocol":"freedom"}]}"""

    @Before
    fun setUp() = freshStore()

    private fun click(main: MActivity, id: Int) = shadowOf(main).clickMenuItem(id)

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dialog's work finish before assertions read the store.
        idle()
    }

    @Test
    fun importClipboardTakesLinksOrTheirBase64AndRejectsGarbage() {
        val main = openMain()
        ConfigHelper.setClipboard(app, vless("a") + "\n" + trojan("b"))
        click(main, R.id.import_clipboard)
        assertEquals("Success", toast())
        // The whole text is Base64-encoded, and the ss link's method:password part is itself
        // Base64, so the decoder must unwrap both layers.
        ConfigHelper.setClipboard(app, ConfigHelper.encode("ss://" + ConfigHelper.encode("aes-256-gcm:pw") + "@127.0.0.1:8388#c\nsocks://127.0.0.1:1080#d"))
        click(main, R.id.import_clipboard)
        assertEquals(listOf("a", "b", "c", "d"), remarks())
        assertEquals(listOf("a", "b", "c", "d"), rows(main))
        // Text with no links and empty text both fail and add nothing; the count stays at 4.
        for (bad in listOf("no links here", "")) {
            ShadowToast.reset()
            ConfigHelper.setClipboard(app, bad)
            click(main, R.id.import_clipboard)
            assertEquals("Failure", toast())
        }
        assertEquals(4, ServerStore.serverKeys().size)
    }

    @Test
    fun customConfigFromClipboardIsOneServerAndMalformedJsonIsRefused() {
        val main = openMain()
        ConfigHelper.setClipboard(app, json)
        click(main, R.id.import_config_custom_clipboard)
        // single() also asserts that exactly one server was stored.
        val guid = ServerStore.serverKeys().single()
        assertEquals(EConfigType.CUSTOM, ServerStore.findServer(guid)!!.configType)
        assertEquals(json, ServerStore.findCustomConfig(guid))
        assertEquals(listOf("mine"), rows(main))
        ConfigHelper.setClipboard(app, "{\"remarks\": ")
        click(main, R.id.import_config_custom_clipboard)
        // Truncated JSON is refused with a message, and the stored count stays at 1.
        assertTrue(toast()!!.startsWith("Malformed config"))
        assertEquals(1, ServerStore.serverKeys().size)
    }

    @Test
    fun customConfigFromLocalFile() {
        val main = openMain()
        click(main, R.id.import_config_custom_local)
        // The import starts a chooser for a result instead of reading a file directly.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = File.createTempFile("cfg", ".json").apply { writeText(json) }
        // The read permission is granted before the result arrives, so the file can be opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The chosen file comes back as a file Uri in the result's data.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        assertEquals(listOf("mine"), remarks())
    }

    @Test
    fun customConfigFromUrlInClipboardAndInvalidUrl() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Serves the config only at /c, with its exact length and a closed body stream.
        server.createContext("/c") { ex -> json.toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } } }
        server.start()
        try {
            val main = openMain()
            ConfigHelper.setClipboard(app, "ftp://127.0.0.1/c")
            click(main, R.id.import_config_custom_url)
            // The ftp scheme is rejected before any request is made.
            assertEquals("Invalid URL", toast())
            ConfigHelper.setClipboard(app, "http://127.0.0.1:${server.address.port}/c")
            click(main, R.id.import_config_custom_url)
            // The download runs in the background, so the test polls until a server is stored.
            waitFor { ServerStore.serverKeys().isNotEmpty() }
            assertEquals(json, ServerStore.findCustomConfig(ServerStore.serverKeys().single()))
            assertEquals(listOf("mine"), rows(main))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun exportAllCopiesEveryShareLink() {
        val guids = store(vless("a"), trojan("b"))
        val main = openMain()
        click(main, R.id.export_all)
        // Expects each server's share link followed by a newline, in store order.
        assertEquals(guids.joinToString("") { ConfigMigrator.shareConfig(it) + "\n" }, ConfigHelper.getClipboard(app))
        ServerStore.serverMmkv()!!.clearAll()
        // Re-importing the copied text gives back the same servers, which shows the export
        // round-trips.
        store(*ConfigHelper.getClipboard(app).lines().filter { it.isNotEmpty() }.toTypedArray())
        assertEquals(listOf("a", "b"), remarks())
    }

    @Test
    fun deleteAllRemovesEveryServer() {
        val guids = store(vless("a"), trojan("b"))
        val main = openMain()
        click(main, R.id.del_all_config)
        confirm()
        assertEquals(listOf<String>(), ServerStore.serverKeys())
        assertNull(ServerStore.findServer(guids[0]))
        assertEquals(listOf<String>(), rows(main))
    }

    @Test
    fun deleteInvalidRemovesOnlyFailedOnes() {
        val g = store(vless("failed"), vless("fast"), vless("untested"))
        // A delay of -1 marks a failed test and 80 a measured one; the third server has no result
        // saved.
        ServerStore.saveTestDelay(g[0], -1)
        ServerStore.saveTestDelay(g[1], 80)
        val main = openMain()
        click(main, R.id.del_invalid_config)
        confirm()
        // Only the failed server is removed; untested ones stay.
        assertEquals(listOf("fast", "untested"), rows(main))
    }

    @Test
    fun sortByTestResultsPutsUntestedAndFailedLastAndPersists() {
        val g = store(vless("slow"), vless("untested"), vless("fast"), vless("failed"))
        ServerStore.saveTestDelay(g[0], 300)
        ServerStore.saveTestDelay(g[2], 50)
        ServerStore.saveTestDelay(g[3], -1)
        val main = openMain()
        click(main, R.id.sort_by_test_results)
        // Measured delays come first in ascending order, then untested, then failed. The same
        // order is stored and shown.
        assertEquals(listOf("fast", "slow", "untested", "failed"), remarks())
        assertEquals(listOf("fast", "slow", "untested", "failed"), rows(main))
    }

    @Test
    fun filterBySubscriptionAndKeyword() {
        // The positional arguments are remarks, url, enabled and addedTime.
        ServerStore.saveSubscription("s1", SubscriptionItem("Alpha", "http://127.0.0.1/1", true, 1))
        ServerStore.saveSubscription("s2", SubscriptionItem("Beta", "http://127.0.0.1/2", true, 2))
        ConfigMigrator.importConfigs(vless("Tokyo-1") + "\n" + vless("Osaka"), "s1", true)
        ConfigMigrator.importConfigs(vless("tokyo-2"), "s2", true)
        val main = openMain()
        fun filter(position: Int, keyword: String) {
            click(main, R.id.filter_config)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<Spinner>(R.id.sp_subscriptionId).setSelection(position)
            dialog.findViewById<TextView>(R.id.et_keyword).text = keyword
            confirm()
        }
        // Spinner position 0 is Alpha; the keyword "TOKYO" matches Tokyo-1 regardless of case.
        filter(0, "TOKYO")
        assertEquals(listOf("Tokyo-1"), rows(main))
        // Position 2 covers both subscriptions, so both Tokyo servers match.
        filter(2, "tokyo")
        assertEquals(listOf("Tokyo-1", "tokyo-2"), rows(main))
        // An empty keyword keeps every server of Beta, at position 1.
        filter(1, "")
        assertEquals(listOf("tokyo-2"), rows(main))
    }

    @Test
    fun urlSchemeViewAndShareImportAndOpenMain() {
        // The link is URL-encoded into the url parameter of the soar import URI.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("soar://import?url=" + Uri.encode(vless("v"))))
        val a = Robolectric.buildActivity(UrlSchemeActivity::class.java, view).setup().get()
        // After the import, the activity opens the main screen and finishes.
        assertEquals(MActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // Shared plain text may hold several links, one per line.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, trojan("s1") + "\n" + trojan("s2"))
        Robolectric.buildActivity(UrlSchemeActivity::class.java, send).setup()
        assertEquals("Success", toast())
        assertEquals(listOf("v", "s1", "s2"), remarks())
    }

    @Test
    fun urlSchemeViewWithoutUrlFailsAndOpensMain() {
        // A VIEW with no url parameter reports Failure but still opens the main screen.
        val a = Robolectric.buildActivity(UrlSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("soar://import"))).setup().get()
        assertEquals("Failure", toast())
        assertEquals(MActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun legacyConfigMigratesOnceAndBadOneStays() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The legacy config is stored as JSON in the default shared preferences, together with old
        // settings that must be carried over.
        prefs.edit().putString("ang_config", """{"index":1,"vmess":[
            {"guid":"g1","address":"127.0.0.1","port":1001,"id":"u1","remarks":"old1","configType":1,"subid":"s9"},
            {"guid":"g2","address":"127.0.0.1","port":1002,"id":"pw","security":"aes-128-gcm","remarks":"old2","configType":3}],
            "subItem":[{"id":"s9","remarks":"Old sub","url":"http://127.0.0.1/s"}]}""")
            .putString("pref_mode", "Proxy only").putBoolean("pref_sniffing", true).commit()
        // The migration runs when the main screen starts and reports its result in a toast.
        openMain()
        waitFor { toast() == "Migration succeeded" }
        assertEquals(listOf("old1", "old2"), remarks())
        assertEquals("s9", ServerStore.findServer("g1")!!.subscriptionId)
        assertEquals("aes-128-gcm", ServerStore.findServer("g2")!!.proxyOutbound!!.settings!!.servers!![0].method)
        // The legacy index 1 selects the second entry, g2.
        assertEquals("g2", ServerStore.serverMmkv()!!.decodeString("SELECTED_SERVER"))
        assertEquals(listOf("s9" to "Old sub"), ServerStore.subscriptions().map { it.first to it.second.remarks })
        val setting = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
        assertEquals("Proxy only", setting.decodeString("pref_mode"))
        assertTrue(setting.getBoolean("pref_sniffing", false))
        // The legacy key is removed after success, so the migration runs only once.
        assertNull(prefs.getString("ang_config", null))

        prefs.edit().putString("ang_config", "{broken").commit()
        openMain()
        waitFor { toast() == "Migration failed" }
        // A config that fails to parse is left in place.
        assertEquals("{broken", prefs.getString("ang_config", null))
    }
}
