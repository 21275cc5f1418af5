/*
 * Handles Adjust callbacks. An attribution change copies the Adjust device id and the OpenUDID
 * into Firebase Analytics user properties. The event success and failure callbacks only write a
 * log tag, and all three callbacks ignore null arguments. lifecycleCallbacks forwards activity
 * pause and resume to Adjust and does nothing for the other lifecycle events; it only takes effect
 * once registered with the Application.
 */
package app.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.google.firebase.analytics.FirebaseAnalytics
import com.satori.sdk.io.event.openudid.OpenUDIDClient
import com.solrarix.vs.bestfaster.SoarApplication

import app.util.DataUtil

object AdjustSdkHelper {
    fun logAttributionChange(attribution: AdjustAttribution?) {
        attribution ?: return
        val tag: String = "AdjustSdkHelperTAG"
        // runCatching swallows any exception from Adjust, Firebase or OpenUDID, so a failure here
        // skips the remaining property writes without reaching the caller.
        runCatching {
            val adid: String? = Adjust.getAdid()
            DataUtil.logTag(tag)
            // The adid property is written only for a non-null, non-empty id. The OpenUDID below
            // is passed on as it is, even when null.
            if (!((adid == null) || (adid.length == 0))) {
                FirebaseAnalytics.getInstance(SoarApplication.getInstance()).setUserProperty("appsflyer_device_id", adid)
            }
            val instance: FirebaseAnalytics = FirebaseAnalytics.getInstance(SoarApplication.getInstance())
            val key: String = "openudid"
            val openUdid: String? = OpenUDIDClient.getOpenUDID(SoarApplication.getInstance())

            instance.setUserProperty(key, openUdid)
        }
        DataUtil.logTag(tag)
    }

    fun logEventSuccess(success: AdjustEventSuccess?) {
        success ?: return
        DataUtil.logTag("AdjustSdkHelperTAG")
    }

    fun logEventFailure(failure: AdjustEventFailure?) {
        failure ?: return
        DataUtil.logTag("AdjustSdkHelperTAG")
    }

    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }
}
