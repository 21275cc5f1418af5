/*
 * Shared helpers for the app's Robolectric tests. They declare a Play Store install, run due
 * main-looper tasks, wait for work done on other threads, and open the main screen of an install
 * of a chosen age.
 */
package com.solrarix.vs.bestfaster

import android.os.Looper
import com.solrarix.vs.bestfaster.ui.MActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Declares the Play Store as installer, so MActivity passes its installer check. */
fun declarePlayStoreInstall() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
}

/**
 * Runs only the tasks already due on the main looper; it does not move the looper clock forward.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (work on other threads posts back to it), 10 s at most. */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        idle()
        // The sleep gives other threads time to post; the loop fails with timed out once the 10 s
        // deadline has passed.
        Thread.sleep(20)
    }
    // A last idle runs whatever the final post queued after the condition became true.
    idle()
}

/** Opens the main screen of a Play Store install made [age] ms ago. */
fun openMain(age: Long = 0): MActivity {
    declarePlayStoreInstall()
    val app = RuntimeEnvironment.getApplication()
    // firstInstallTime is set age ms back, so the default 0 is a fresh install; for example,
    // 172800000 makes it two days old.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis() - age
    return Robolectric.buildActivity(MActivity::class.java).setup().get().also { idle() }
}
