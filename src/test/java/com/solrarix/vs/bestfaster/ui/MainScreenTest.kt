/*
 * Robolectric tests of the main activity's country gate and of the drawer links to the policy
 * pages and the contact mail chooser. dialogFor sets the locale qualifiers and the
 * TelephonyManager SIM and network country, then builds a fresh main activity. It reports a dialog
 * only if a new one appeared, by comparing identity with the latest dialog from before. A Play
 * Store install is declared before every test.
 */
package com.solrarix.vs.bestfaster.ui

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.asset.EasyDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.declarePlayStoreInstall
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = declarePlayStoreInstall()

    /** The dialog the main screen shows for these SIM and network countries and locale, if any. */
    private fun dialogFor(sim: String, network: String, qualifiers: String = "en-rUS"): Dialog? {
        // Qualifiers set the locale, which the gate falls back to when both countries are empty.
        RuntimeEnvironment.setQualifiers(qualifiers)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setSimCountryIso(sim)
            setNetworkCountryIso(network)
        }
        val before = ShadowDialog.getLatestDialog()
        buildActivity(MActivity::class.java).setup()
        // The identity check ignores a dialog left over from an earlier call.
        return ShadowDialog.getLatestDialog()?.takeIf { it !== before }
    }

    @Test
    fun unsupportedCountryFromSimThenNetworkThenLocaleGetsADialogThatStays() {
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        // Counting from this size keeps only events logged in this test.
        val before = events.size
        val dialog = dialogFor("cn", "")!!
        assertTrue(dialog is EasyDialog && dialog.isShowing && !shadowOf(dialog).isCancelable)
        // Confirming leaves the dialog up, so the gate cannot be passed.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(1, events.drop(before).count { it.name == "china_user" })
        // A non-empty supported SIM country wins over network country cn.
        assertNull(dialogFor("us", "cn"))
        // With no SIM country, the network country decides.
        assertTrue(dialogFor("", "ir") is EasyDialog)
        // With both empty, the locale region decides.
        assertTrue(dialogFor("", "", "en-rCN") is EasyDialog)
        // A zh-rTW locale shows the dialog even with a supported SIM country.
        assertTrue(dialogFor("us", "", "zh-rTW") is EasyDialog)
        var dismissed = 0
        val builder = EasyDialog.Builder().apply { layoutRes = R.layout.dialog_unsupport_country; dismissAction = { _, _ -> dismissed++ } }
        // dismissAction runs on dismiss only; show() leaves the count at 0.
        EasyDialog(buildActivity(MActivity::class.java).setup().get(), builder = builder).apply { show(); idleMainLooper(); assertEquals(0, dismissed); dismiss() }
        idleMainLooper()
        assertEquals(1, dismissed)
    }

    @Test
    fun drawerLinksOpenThePolicyPagesAndAMailChooser() {
        val main = buildActivity(MActivity::class.java).setup().get()
        // Clicks the view and returns the Intent the click started.
        fun open(id: Int): Intent = main.findViewById<View>(id).performClick().let { shadowOf(main).nextStartedActivity }
        val web = buildActivity(VpnWebActivity::class.java, open(R.id.privcy)).setup().get()
        assertEquals("Privacy Policy", web.findViewById<TextView>(R.id.title).text)
        assertEquals("https://www.site.example/privacy", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The web screen never allows mixed HTTP content on its HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.webview).settings.mixedContentMode)
        web.findViewById<View>(R.id.back).performClick()
        assertTrue(web.isFinishing)
        assertEquals("https://www.site.example/terms", open(R.id.term).getStringExtra("url"))
        // The contact Intent is a chooser wrapping the mail Intent in EXTRA_INTENT.
        fun mail() = open(R.id.contact_us).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(MActivity.EMAIL), mail().getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // No package is pinned until that mail package is installed, after which the mail Intent
        // targets it.
        assertNull(mail().`package`)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gm" })
        assertEquals("com.google.android.gm", mail().`package`)
    }
}
