/*
 * Shows the splash screen, logs its display, starts an ad preload, and runs a login action under a
 * 3000 ms timeout. splashRunnable leads to navigateNext, which does nothing while flag_login is
 * false or the activity is finishing. Once it is allowed to proceed, it either finishes alone,
 * when the task already holds other activities, or starts MActivity with "splash" and then
 * finishes. The back key is swallowed, so the splash cannot be dismissed by hand.
 */
package com.solrarix.vs.bestfaster.ui.soar

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import com.solrarix.vs.bestfaster.ui.BaseActivity
import com.solrarix.vs.bestfaster.ui.MActivity
import app.ui.binding.SplashLayoutBinding
import app.asset.splash.SplashLoginAction
import app.asset.splash.TimeoutJob
import app.remote.config.events.EventReporter
import app.util.DataUtil
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    lateinit var binding: SplashLayoutBinding

    /**
     * navigateNext stops early until this is true.
     */
    var flag_login = false

    val splashRunnable = Runnable {
        navigateNext()
    }

    private fun navigateNext() {
        if (isFinishing) {
            DataUtil.logTag("Robin_VPN")
            return
        }
        if (!flag_login) return
        // When this activity is not the task root, an activity already sits below it, so finishing
        // reveals that one instead of opening a second main screen.
        val needStartMain = !isTaskRoot
        if (needStartMain) {
            DataUtil.logTag("Robin_VPN")
            finish()
            return
        }
        DataUtil.logTag("Robin_VPN")
        MActivity.start(this, "splash")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataUtil.logTag("Robin_VPN")
        EventReporter.getInstance().logEvent("show_splash")
        binding = SplashLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        MaxAdManager.helper.preload()
        val loginAction = SplashLoginAction(this)
        // Because the job runs in lifecycleScope, it is cancelled if the activity is destroyed
        // before it completes.
        lifecycleScope.launch { TimeoutJob(3000L, loginAction).invokeSuspend() }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DataUtil.logTag("Robin_VPN")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The body is left empty, so back presses on the splash have no effect.
     */
    override fun onBackPressed() {

    }

    override fun finish() {
        super.finish()
    }
}
