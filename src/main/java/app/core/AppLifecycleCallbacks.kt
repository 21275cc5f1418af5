/*
 * Counts started activities to tell when the app moves between foreground and background, updating
 * SoarApplication's session time and enabled flag at each change. On a return to the foreground
 * through a BaseActivity other than SplashActivity, it reloads an ad and shows it unless the user
 * is organic.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.tracking.isOrganic
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import com.solrarix.vs.bestfaster.ui.BaseActivity
import com.solrarix.vs.bestfaster.ui.soar.SplashActivity

class AppLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; zero means no
     * activity is started.
     */
    private var activityCount = 0
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        if (activityCount == 0) { //前台
            activityCount++

            // from background to frontground
            SoarApplication.sessionStartTime = System.currentTimeMillis()
            SoarApplication.enabled = false
            // SplashActivity skips ad handling, although the session fields above have already
            // been updated.
            if (activity is SplashActivity) {
                return
            }

            if (activity is BaseActivity) {
                // The showing flag is cleared before loadAd and showAd run.
                MaxAdManager.isShowing = false
                MaxAdManager.loadAd()
                if (isOrganic()) {
                    return
                }

                MaxAdManager.showAd(activity)
            }
        } else {
            activityCount++
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        // A count of zero after this decrement marks the move to the background.
        activityCount--
        if (activityCount == 0) { //后台
            SoarApplication.sessionStartTime = System.currentTimeMillis()
            SoarApplication.enabled = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
