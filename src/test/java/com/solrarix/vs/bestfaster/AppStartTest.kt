/*
 * Checks the normal start path. With the Play Store declared as installer, the splash screen hands
 * over to MActivity within 3 s of looper time, and the main screen built from that intent shows a
 * visible connect button.
 */
package com.solrarix.vs.bestfaster

import android.view.View
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.ui.soar.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun splashHandsOverToMainScreenWithConnectButton() {
        // Without a declared installer, MActivity closes itself on create, as LaunchTest shows,
        // and the button check would fail.
        declarePlayStoreInstall()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MActivity::class.java, next).setup().get()
        val button = main.findViewById<View>(R.id.vpn_btn)
        assertNotNull(button)
        assertEquals(View.VISIBLE, button.visibility)
    }
}
