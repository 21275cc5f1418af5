/*
 * Walks the app's screens in order under Robolectric. It resolves the launcher activity through
 * the package manager, builds each activity from the intent the previous one started, and stops
 * when a screen starts nothing. For each screen, show prints the visible texts that collect
 * gathers depth-first from the decor view, then draws the laid-out window into an ARGB bitmap. The
 * class qualifiers fix the window at 411x891 dp, xxhdpi, for every screenshot.
 */
package com.solrarix.vs.bestfaster

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The README's start: runs the app from its launcher as a device would, prints each screen's
 * texts and writes a screenshot of it under target/screens. Run with JUnitCore (outside surefire):
 * a plain install ends its own process.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when no activity in the package answers the launcher intent, so the run
        // fails at once instead of doing nothing.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        var intent: Intent? = launcher.setClassName(app, info.name)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            show(activity)
            // Three seconds of looper time let delayed work posted by the screen, such as a timed
            // hand-over, run before the started intent is read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            // Reading nextStartedActivity takes the recorded intent off the queue and gives null
            // when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        // A plain install's main screen ends the process 2 s after it closes; wait for that.
        Thread.sleep(4000)
        println("The app ran to its end.")
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("== ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}: ${texts.joinToString(" | ")}")
        // A root of zero size has not been laid out, and a bitmap of width 0 cannot be created, so
        // the screenshot is skipped.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/${activity.javaClass.simpleName}.png")
            file.parentFile!!.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.path}")
        }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // A hidden view is skipped together with its whole subtree, so only what a user could see
        // is listed; buttons count too, being TextViews.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
