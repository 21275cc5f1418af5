/*
 * Each created screen replaces activityRef, so the newest one wins. The reference is weak, so the
 * ad manager never keeps a finished activity from being collected.
 */
package com.solrarix.vs.bestfaster.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import java.lang.ref.WeakReference

/**
 * Base of the app's screens: the ad manager's observer follows each one, so it knows the activity in front.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad manager knows the activity in front from its creation on, so the splash can preload.
        MaxAdManager.activityRef = WeakReference(this)
        lifecycle.addObserver(MaxAdManager.helper)
    }
}
