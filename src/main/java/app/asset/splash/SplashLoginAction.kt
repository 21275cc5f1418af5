/*
 * Runs the splash activity's splashRunnable at most once per activity, guarded by its flag_login
 * field.
 */
package app.asset.splash

import com.solrarix.vs.bestfaster.ui.soar.SplashActivity
import app.util.DataUtil

class SplashLoginAction(private val activity: SplashActivity) : () -> Unit {
    override fun invoke() {
        if (activity.flag_login) {
            return
        }
        // The flag is set before the runnable, so calls made while it runs return early.
        activity.flag_login = true
        DataUtil.logTag("SplashBook")
        activity.splashRunnable.run()
    }
}
