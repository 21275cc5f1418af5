/*
 * Tests the server list and the screens that add servers. It covers row contents and selection;
 * share, edit, remove and drag on a row; manual entry in SServerActivity; editing a custom JSON
 * config; and import by QR code through SScannerActivity. Each test starts from freshStore and
 * fills ServerStore directly or through the app's import paths. Screens started by a menu item or
 * a row are built from the intent the main screen recorded, so a test follows the path of a tap
 * without a real back stack.
 */
package com.solrarix.vs.bestfaster.ui

import android.Manifest
import android.app.Activity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.drag.helper.base.ItemTouchCallback
import app.remote.config.ConfigMigrator
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.declarePlayStoreInstall
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.solrarix.vs.bestfaster.idle
import com.solrarix.vs.bestfaster.openMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigScreensTest {
    @Before
    fun setUp() = freshStore()

    /**
     * rows(main) is called before the holder is looked up; !! fails when the position is not
     * bound.
     */
    private fun row(main: Activity, pos: Int) = main.findViewById<RecyclerView>(R.id.recycler_view).also { rows(main) }
        .findViewHolderForAdapterPosition(pos)!!

    private fun text(holder: RecyclerView.ViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun rowsShowServersAndTapSelectsOne() {
        // Server a is imported under subscription s1, so its row is expected to show the
        // subscription name Alpha.
        ServerStore.saveSubscription("s1", SubscriptionItem("Alpha", "http://127.0.0.1/s", true, 1))
        ConfigMigrator.importConfigs(vless("a"), "s1", true)
        val g = store(trojan("b"))
        // The delay is stored under g[0], which the first row shows as 120ms; b has none and shows
        // an empty result.
        ServerStore.saveTestDelay(g[0], 120)
        val main = openMain()
        val first = row(main, 0)
        assertEquals(listOf("a", "vless", "Alpha", "120ms"),
            listOf(R.id.tv_name, R.id.tv_type, R.id.tv_subscription, R.id.tv_test_result).map { text(first, it) })
        assertEquals(listOf("b", "trojan", ""), listOf(R.id.tv_name, R.id.tv_type, R.id.tv_test_result).map { text(row(main, 1), it) })
        // Tapping the info area is expected to select b and show its name on the main screen.
        row(main, 1).itemView.findViewById<ViewGroup>(R.id.info_container).performClick()
        idle()
        assertEquals(g[1], ServerStore.serverMmkv()!!.decodeString("SELECTED_SERVER"))
        assertEquals("b", main.findViewById<TextView>(R.id.vpn_name).text.toString())
    }

    @Test
    fun rowShareEditRemoveAndDrag() {
        val g = store(vless("a"), trojan("b"), vless("c"))
        val main = openMain()
        row(main, 1).itemView.findViewById<ViewGroup>(R.id.layout_share).performClick()
        // Share is expected to put on the clipboard the same text that shareConfig gives for that
        // guid.
        assertEquals(ConfigMigrator.shareConfig(g[1]), ConfigHelper.getClipboard(app))
        row(main, 1).itemView.findViewById<ViewGroup>(R.id.layout_edit).performClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(SServerActivity::class.java.name to g[1], edit.component!!.className to edit.getStringExtra("guid"))
        // Removing row 0 deletes server a from the store and from the list.
        row(main, 0).itemView.findViewById<ViewGroup>(R.id.layout_remove).performClick()
        idle()
        assertNull(ServerStore.findServer(g[0]))
        assertEquals(listOf("b", "c"), rows(main))
        val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
        // The drag callback moves row 0 onto row 1, so c goes ahead of b in the store order and in
        // the list.
        assertTrue(ItemTouchCallback(rv.adapter as ItemTouchCallback.MoveListener).onMove(rv, row(main, 0), row(main, 1)))
        assertEquals(listOf("c", "b"), remarks())
        assertEquals(listOf("c", "b"), rows(main))
    }

    private fun form(main: MActivity, menuId: Int): SServerActivity {
        shadowOf(main).clickMenuItem(menuId)
        return Robolectric.buildActivity(SServerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Values go to remarks, address, port, id and security in that order; zip stops at the shorter
     * list, so fields without a value keep their text.
     */
    private fun fill(a: Activity, vararg values: String) =
        listOf(R.id.et_remarks, R.id.et_address, R.id.et_port, R.id.et_id, R.id.et_security).zip(values)
            .forEach { (id, v) -> a.findViewById<EditText>(id).setText(v) }

    @Test
    fun manualEntryStoresEachKindAndEditsByGuid() {
        declarePlayStoreInstall()
        val ctl = Robolectric.buildActivity(MActivity::class.java).setup()
        val main = ctl.get()
        val bad = form(main, R.id.import_manually_vless)
        // A blank address and then a non-numeric port: both saves are refused, the form stays open
        // and nothing is stored.
        fill(bad, "x", " ", "443")
        shadowOf(bad).clickMenuItem(R.id.save_config)
        fill(bad, "x", "127.0.0.1", "4a")
        shadowOf(bad).clickMenuItem(R.id.save_config)
        assertEquals("Enter an address and a numeric port", toast())
        assertFalse(bad.isFinishing)
        assertEquals(listOf<String>(), ServerStore.serverKeys())

        val vl = form(main, R.id.import_manually_vless)
        fill(vl, "v", "127.0.0.1", "443", "uuid-9", "none")
        shadowOf(vl).clickMenuItem(R.id.save_config)
        assertTrue(vl.isFinishing)
        val ss = form(main, R.id.import_manually_ss)
        fill(ss, "s", "127.0.0.1", "8388", "pw", "aes-128-gcm")
        shadowOf(ss).clickMenuItem(R.id.save_config)
        val g = ServerStore.serverKeys()
        // The ss link carries ConfigHelper.encode of method:password before the @.
        assertEquals("vless://uuid-9@127.0.0.1:443?encryption=none&security=&type=tcp#v", ConfigMigrator.shareConfig(g[0]))
        assertEquals("ss://" + ConfigHelper.encode("aes-128-gcm:pw") + "@127.0.0.1:8388#s", ConfigMigrator.shareConfig(g[1]))

        // The vmess form is opened and then given g[1]; it loads the stored shadowsocks server, so
        // the guid, not the menu, decides what is edited.
        val edit = Robolectric.buildActivity(SServerActivity::class.java,
            shadowOf(main).apply { clickMenuItem(R.id.import_manually_vmess) }.nextStartedActivity.putExtra("guid", g[1])).setup().get()
        assertEquals("8388", edit.findViewById<EditText>(R.id.et_port).text.toString())
        edit.findViewById<EditText>(R.id.et_port).setText("9000")
        shadowOf(edit).clickMenuItem(R.id.save_config)
        // The keys are unchanged, so the save replaced g[1] in place, keeping its SHADOWSOCKS type
        // with the new port 9000.
        assertEquals(g, ServerStore.serverKeys())
        assertEquals(EConfigType.SHADOWSOCKS to 9000, ServerStore.findServer(g[1])!!.run { configType to proxyOutbound!!.serverPort })
        // After a pause and resume, the main list is expected to show v and s.
        ctl.pause().resume()
        assertEquals(listOf("v", "s"), rows(main))
    }

    @Test
    fun customServerEditsItsJson() {
        val main = openMain()
        ConfigHelper.setClipboard(app, """{"remarks":"c"}""")
        // Clipboard text that is a bare JSON object is imported as a custom server.
        shadowOf(main).clickMenuItem(R.id.import_config_custom_clipboard)
        row(main, 0).itemView.findViewById<ViewGroup>(R.id.layout_edit).performClick()
        val edit = Robolectric.buildActivity(SServerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val editor = edit.findViewById<EditText>(R.id.editor)
        assertEquals("""{"remarks":"c"}""", editor.text.toString())
        edit.findViewById<EditText>(R.id.et_remarks).setText("c2")
        // Invalid JSON keeps the form open; valid {} saves the new remarks together with the JSON
        // text as typed.
        editor.setText("{")
        shadowOf(edit).clickMenuItem(R.id.save_config)
        assertFalse(edit.isFinishing)
        editor.setText("{}")
        shadowOf(edit).clickMenuItem(R.id.save_config)
        val guid = ServerStore.serverKeys().single()
        assertEquals("c2" to "{}", ServerStore.findServer(guid)!!.remarks to ServerStore.findCustomConfig(guid))
    }

    private fun scan(main: MActivity, menuId: Int, text: String) {
        // Camera permission is granted first so that the menu opens the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(main).clickMenuItem(menuId)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(SScannerActivity::class.java, request).setup().get()
        // The surface view is the first content child; surfaceCreated is called by hand to start
        // the camera preview.
        val surface = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as SurfaceView
        scanner.surfaceCreated(surface.holder)
        val camera = shadowOf(scanner.camera)
        // An NV21 frame of the default 640x480 preview: luminance first, then chroma
        val frame = ByteArray(640 * 480 * 3 / 2) { 127 }
        camera.invokePreviewCallback(frame)
        // A blank frame holds no code, so the scanner stays open.
        assertFalse(scanner.isFinishing)
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // The 400x400 code goes into the luminance plane at (120, 40), centred since 120+400+120 =
        // 640 and 40+400+40 = 480; 0 is black and -1 is byte 0xFF, white.
        for (y in 0 until 400) for (x in 0 until 400) frame[(y + 40) * 640 + x + 120] = if (qr[x, y]) 0 else -1
        camera.invokePreviewCallback(frame)
        assertTrue(scanner.isFinishing)
        // The scanner's result is handed back to the main screen as the answer to its request.
        shadowOf(main).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
    }

    @Test
    fun qrCodeImportsConfigsOrUrl() {
        val main = openMain()
        // One code holding two share lines imports two servers in order.
        scan(main, R.id.import_qrcode, vless("q1") + "\n" + trojan("q2"))
        assertEquals(listOf("q1", "q2"), rows(main))
        // Text that is not a URL, scanned through the URL item, gives the Invalid URL toast.
        scan(main, R.id.import_config_custom_url_scan, "not a url")
        assertEquals("Invalid URL", toast())
    }
}
