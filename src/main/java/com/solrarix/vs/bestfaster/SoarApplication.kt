/*
 * Sets up process-wide state when the app starts, in a fixed order: the static application
 * reference and MMKV storage first, then the AppLog, Firebase and Adjust SDKs in every process.
 * Keys in the multi-process MMKV store decide two things: whether to query the install referrer
 * (only while "sp_organic_value" is unset) and whether a remote-config fetch is due (only when
 * more than 15 minutes have passed since the stored time). The process then looks up its own name.
 * Any process other than the main one sets a WebView data directory suffix and stops. Only the
 * main process records the first launch time, starts AppLovin, registers lifecycle callbacks and
 * launches the remote-config job.
 */
package com.solrarix.vs.bestfaster

import android.app.ActivityManager
import android.os.Build
import android.webkit.WebView
import app.core.AppLifecycleCallbacks
import app.core.DataObserver
import app.core.InstallReferrerHandler
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.remote.config.InitRemoteConfigJob
import app.remote.config.LaunchTimeHelper
import app.remote.config.events.EventReporter
import app.tracking.AdjustDeeplinkListener
import app.tracking.AdjustSdkHelper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.android.installreferrer.api.InstallReferrerClient
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.picker.Picker
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV
import android.app.Application
import app.util.DataUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

class SoarApplication : Application() {


    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because later steps pass currentApp and getInstance reads it.
        currentApp = this
        // Must run before either defaultMMKV call below.
        MMKV.initialize(this)

        val ga = EventReporter.getInstance()

        val dataObserver = DataObserver()
        // A failure in AppLog setup only prints a stack trace, so the rest of startup still runs.
        try {
            val initConfig = InitConfig("YOUR_APPLOG_APP_ID", "GP").apply {
                setUriConfig(1)
                setVersionMinor("1.0.05")
                setPicker(Picker(currentApp, this))
                setAbEnable(true)
                setAutoTrackEnabled(true)
                setH5CollectEnable(false)
                AppLog.setEncryptAndCompress(true)
                setAutoStart(true)
            }

            AppLog.addDataObserver(dataObserver)
            AppLog.init(currentApp, initConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // FirebaseApp must be initialized before the analytics instance is requested on the next
        // line.
        FirebaseApp.initializeApp(currentApp)

        ga.firebaseAnalytics = FirebaseAnalytics.getInstance(currentApp)


        val appToken = "YOUR_ADJUST_APP_TOKEN"
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(currentApp, appToken, environment)
        config.needsCost = true
        config.setLogLevel(LogLevel.SUPRESS)
        config.setOnAttributionChangedListener(AdjustSdkHelper::logAttributionChange)
        config.setOnEventTrackingSucceededListener(AdjustSdkHelper::logEventSuccess)
        config.setOnEventTrackingFailedListener(AdjustSdkHelper::logEventFailure)
        config.setOnDeeplinkResponseListener(AdjustDeeplinkListener())

        Adjust.onCreate(config)

        // Registered on every process, not only the main one.
        currentApp.registerActivityLifecycleCallbacks(AdjustSdkHelper.lifecycleCallbacks)
        DataUtil.logTag(installReferrerTag)

        val mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
        // A missing key reads as the literal string "null", so the check below treats an absent
        // value as not yet known.
        val organic = mmkv.getString("sp_organic_value", "null")

        if (organic == "null") {
            DataUtil.logTag(installReferrerTag)
            val referrerClient = InstallReferrerClient.newBuilder(this).build()
            // The connection is asynchronous; its result reaches InstallReferrerHandler, not this
            // method.
            referrerClient.startConnection(InstallReferrerHandler(referrerClient, this))
        }

        // Create the shared remote config fetcher once
        synchronized(RemoteConfigFetcher::class.java) {
            // The instance is created only if none exists. The lock on the class object keeps
            // concurrent callers from creating two.
            if (RemoteConfigFetcher.instance == null) {
                synchronized(RemoteConfigFetcher::class.java) {
                    if (RemoteConfigFetcher.instance == null) {
                        RemoteConfigFetcher.instance = RemoteConfigFetcher()
                    }
                }
            }
        }

        // When remoteConfig is null, no fetch is attempted.
        RemoteConfigFetcher.remoteConfig?.let {
            synchronized(it, {
                val now = System.currentTimeMillis()
                val mmkv =
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                // A default of 0 makes elapse equal to now on first run, so the fetch always
                // happens then.
                val last = mmkv.getLong("nv_firebase_refresh", 0)
                val elapse = now - last
                // 900,000 ms. For example, last = 10:00 and now = 10:20 gives elapse 1,200,000 >
                // 900,000, so it fetches.
                val interval = 1000 * 60 * 15

                if (elapse > interval) {
                    try {
                        RemoteConfigFetcher.remoteConfig!!.fetchAndActivate()
                            .addOnCompleteListener(RemoteConfigFetcher::onFetchComplete)

                        // The time is stored when the fetch is scheduled, not when it completes.
                        // If fetchAndActivate throws, nothing is stored and the next start
                        // retries.
                        mmkv.putLong("nv_firebase_refresh", System.currentTimeMillis())
                    } catch (e: Exception) {
                    }
                }
            })
        }


        // Only the main process initializes the libraries below
        var processName = ""
        try {
            val pid = android.os.Process.myPid()
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // If the lookup throws or finds no match, processName stays empty, differs from
            // packageName, and the process is treated as non-main.
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    processName = process.processName
                }
            }
        } catch (ignored: Exception) {
        }
        if (packageName != processName) {
            // Give each other process its own WebView data directory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) WebView.setDataDirectorySuffix(
                processName
            )
            return
        }

        // Uses the mmkv from the referrer check; a null or empty value means this is the first
        // launch.
        val launchTime = mmkv.getString("sp_first_launched_time", "")
        if (launchTime == null || launchTime.isEmpty()) {
            val timeInMillis = System.currentTimeMillis()
            val timeString = LaunchTimeHelper.format.format(Date(timeInMillis))

            mmkv.putString("sp_first_launched_time", timeString)

            val timeNow = System.currentTimeMillis()
            mmkv.putLong("sp_first_launched_ts", timeNow)
        }

        // Set before initializeSdk so it applies to that initialization.
        AppLovinSdk.getInstance(this).mediationProvider = "max"

        AppLovinSdk.initializeSdk(
            this
        ) { configuration: AppLovinSdkConfiguration? -> onSdkInitialized(configuration) }
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks())

        // Runs in GlobalScope, so it is not tied to any lifecycle and onCreate does not wait for
        // it.
        GlobalScope.launch(Dispatchers.IO) { InitRemoteConfigJob.invokeSuspend() }

    }

    val installReferrerTag = "install_referrer_tag"

    companion object {

        /**
         * Calling getInstance before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var currentApp: SoarApplication

        @JvmStatic
        fun getInstance(): SoarApplication {
            return currentApp
        }

        var isDebug: Boolean = false

        var enabled: Boolean = true
        var sessionStartTime: Long = -1

        /**
         * Invoked from the AppLovin initialization callback; its body is empty.
         */
        @JvmStatic
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        }

    }
}
