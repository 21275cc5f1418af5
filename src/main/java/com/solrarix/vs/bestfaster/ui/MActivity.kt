/*
 * This is the main screen of a VPN client. Before inflating any view, it checks that the app was
 * installed by the Play Store package, unless remote config turns that check off. It then wires
 * the connect button, ping icon, drawer links and server list to a MainViewModel, whose isRunning
 * and testResult LiveData drive the button states. Server configs arrive from the clipboard,
 * files, QR scans, URLs or subscriptions through ConfigMigrator and ConfigHelper. After each
 * change the list is reloaded through the view model. The selected server id stored under
 * "SELECTED_SERVER" links the connect button, the ping icon and the settings observer.
 */
package com.solrarix.vs.bestfaster.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import app.drag.helper.base.ItemTouchCallback
import app.ui.binding.ConfigFilterBinding
import app.ui.binding.MainBinding
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.vpn.client.core.service.VpnServiceManager
import app.tracking.isOrganic
import app.asset.EasyDialog
import app.asset.EmptyAnimatorListener
import app.asset.copyAssets
import app.asset.killProcess
import app.asset.migrateLegacy
import app.remote.config.RefreshRemoteConfigJob
import app.vpn.client.core.ui.ServerAdapter
import app.vpn.client.core.util.ConfigHelper
import app.remote.config.ConfigMigrator
import app.vpn.client.core.util.ConfigTester
import app.vpn.client.core.util.FetchRemoteConfigCoroutine
import app.remote.config.RemoteDataManager
import app.vpn.client.core.util.ServerDelayItem
import app.vpn.client.core.util.ServerStore
import app.vpn.client.core.util.ServiceMessenger
import app.remote.config.SocketRegistry
import app.remote.config.events.EventReporter
import app.ping.PingAllRealCoroutine
import app.ping.PingAllTcpCoroutine
import com.bytedance.applog.AppLog
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import com.solrarix.vs.bestfaster.ad.MaxFeedListDataPools
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.solrarix.vs.bestfaster.service.SoarTestService
import com.solrarix.vs.bestfaster.ui.node.NodeListActivity
import com.solrarix.vs.bestfaster.viewmodel.MainViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import app.util.DataUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.support.toast.ToastCompat
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements the drawer listener itself: onCreate registers this instance on nav_view, so every
 * drawer tap reaches onNavigationItemSelected.
 */
class MActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built in onCreate from ItemTouchCallback over the same adapter and attached to the recycler
     * view that shows that adapter.
     */
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Inflated in onCreate only after the installer check passes, so when that check finishes the
     * activity early, binding stays uninitialised. Any later access would then throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MainBinding

    /**
     * Created in onCreate with the ad container and loaded at once. onResume re-attaches it to the
     * container on every resume except the first.
     */
    var maxNative: MaxFeedListDataPools? = null
    private val adapter by lazy { ServerAdapter(this) }
    /**
     * The "MAIN" store holds SELECTED_SERVER, which the connect button, the ping icon and
     * startV2Ray read. Multi-process mode lets other processes read and write the same data.
     */
    private val prefs by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    /**
     * The "SETTING" store holds pref_mode, which decides whether VPN consent is requested.
     * onCreate also writes pref_speed_enabled here.
     */
    private val modePrefs by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }
    /**
     * Receives the result of the system VPN consent dialog launched by the connect button. Only
     * RESULT_OK continues to startV2Ray; a refusal leaves the button state as it was. It must be
     * registered while the activity is being constructed, before it is started.
     */
    private val vpnPrepareLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                startV2Ray()
            }
        }


    /**
     * Activity-scoped view model that holds the run state, test results, server cache, filters and
     * ping scopes shared by the handlers below.
     */
    val mainViewModel: MainViewModel by viewModels()

    /**
     * Spins the ping icon. repeatCount 3 means four passes of 800 ms, about 3.2 s in all. The
     * click handler ignores taps while it runs, and onPause cancels it. It is lazy because binding
     * must exist first.
     */
    private val circleAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pingIcon, "rotation", 0f, 360f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            addListener(EmptyAnimatorListener())
            repeatCount = 3
        }
    }


    /**
     * Counterpart of hideCircle; shows the floating button at once.
     */
    fun showCircle() {
        binding.fab.show()
    }

    /**
     * Hides the floating button 300 ms later on the main thread, and only if it is still shown.
     * Failures in the view call are caught inside the timer callback; the outer catch only covers
     * setting up the timer.
     */
    fun hideCircle() {
        try {
            Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                try {
                    binding.fab.apply {
                        if (isShown) hide()
                    }
                } catch (e: Exception) {
                    DataUtil.logTag("com.example.vpnapp")
                }
            }
        } catch (e: Exception) {
            DataUtil.logTag("com.example.vpnapp")
        }
    }

    /**
     * Imports share text into ServerStore in two passes. It first tries the text as given; if that
     * yields no servers, it retries with the text passed through ConfigHelper.decode. A null
     * server that reaches the retry throws NullPointerException, which importClipboard's catch
     * absorbs.
     */
    fun importBatchConfig(server: String?, subid: String = "") {
        // An empty subscription id falls back to the active filter and appends the servers
        val subid1 = if (subid.isEmpty()) mainViewModel.subscriptionId else subid
        // Example: an explicit subid "abc" imports into "abc" without appending, while an empty
        // subid imports into the view model's current filter and appends.
        val append = subid.isEmpty()
        var count = ConfigMigrator.importConfigs(server, subid1, append)
        if (count <= 0) {
            count = ConfigMigrator.importConfigs(
                ConfigHelper.decode(server!!), subid1, append
            )
        }
        // Only a positive count shows success and reloads the list, so a failed import leaves the
        // visible list untouched.
        if (count > 0) {
            DataUtil.showToast(this, R.string.toast_success)
            mainViewModel.reloadServerList()
        } else {
            DataUtil.showToast(this, R.string.toast_failure)
        }
    }

    /**
     * Returns true whenever the import ran without throwing, even if it imported nothing and
     * showed the failure toast.
     */
    fun importClipboard(): Boolean {
        return try {
            importBatchConfig(ConfigHelper.getClipboard(this))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Unlike importClipboard, this treats the whole clipboard as one custom config and passes it
     * to importCustomizeConfig instead of parsing share links.
     */
    fun importConfigCustomClipboard(): Boolean {
        try {
            val config = ConfigHelper.getClipboard(this)
            if (TextUtils.isEmpty(config)) {
                DataUtil.showToast(this, R.string.toast_none_data_clipboard)
                return false
            }
            importCustomizeConfig(config)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Opens a chooser for any openable file; the chosen file is read in filePickerLauncher. It
     * returns true once launching was attempted, even when no file manager exists and only a toast
     * is shown.
     */
    fun importConfigCustomLocal(): Boolean {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            try {
                filePickerLauncher.launch(
                    Intent.createChooser(
                        intent,
                        getString(R.string.title_file_chooser)
                    )
                )
            } catch (ex: ActivityNotFoundException) {
                DataUtil.showToast(this, R.string.toast_require_file_manager)
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns true right after launching the fetch, so callers only learn that the URL passed
     * validation, not whether the download worked. The IO job runs in lifecycleScope and is
     * cancelled if the activity is destroyed.
     */
    fun importConfigCustomUrl(url: String?): Boolean {
        try {
            if (!ConfigHelper.isValidUrl(url)) {
                DataUtil.showToast(this, R.string.toast_invalid_url)
                return false
            }

            lifecycleScope.launch(Dispatchers.IO) {
                FetchConfigFromUrlCoroutine(url, this@MActivity)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Reads a URL from the clipboard and hands it to importConfigCustomUrl, which does its own
     * validation.
     */
    fun importConfigCustomUrlClipboard(): Boolean {
        try {
            val url = ConfigHelper.getClipboard(this)
            if (TextUtils.isEmpty(url)) {
                DataUtil.showToast(this, R.string.toast_none_data_clipboard)
                return false
            }

            return importConfigCustomUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Shows the updating toast before reading the list, then starts one IO coroutine per usable
     * subscription. These run in parallel with no ordering between them. It returns true even when
     * every subscription was skipped.
     */
    fun importConfigViaSub(): Boolean {
        val subscriptions: List<Pair<String, SubscriptionItem>>
        try {
            DataUtil.showToast(this, R.string.title_sub_update)
            subscriptions = ServerStore.subscriptions()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        try {
            for (sub_pair in subscriptions) {
                // A subscription is skipped when its id, remarks or URL is empty, when it is
                // disabled, or when its URL fails isValidUrl.
                if (TextUtils.isEmpty(sub_pair.first) || TextUtils.isEmpty(sub_pair.second.remarks) || TextUtils.isEmpty(sub_pair.second.url))
                    continue
                if (!sub_pair.second.enabled)
                    continue
                val url = sub_pair.second.url
                if (!ConfigHelper.isValidUrl(url))
                    continue

                DataUtil.logTag("com.example.vpnapp")

                // Each launch captures its own sub_pair and URL, so parallel updates do not share
                // loop state.
                lifecycleScope.launch(Dispatchers.IO) {
                    UpdateSubscriptionCoroutine(url, this@MActivity, sub_pair)
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * Appends one full custom config through the view model and reloads the list. When appending
     * throws, the toast shows the malformed message plus the cause's message. If there is no
     * cause, the string concatenation appends the word "null".
     */
    fun importCustomizeConfig(server: String?) {
        try {
            if (server == null || TextUtils.isEmpty(server)) {
                DataUtil.showToast(this, R.string.toast_none_data)
                return
            }
            mainViewModel.appendCustomConfigServer(server)
            mainViewModel.reloadServerList()
            DataUtil.showToast(this, R.string.toast_success)
        } catch (e: Exception) {
            ToastCompat.makeText(
                this, getString(R.string.toast_malformed_josn) + " " + e.cause?.message, Toast.LENGTH_LONG
            ).show()
            e.printStackTrace()
            return
        }
    }

    /**
     * Asks for the camera permission first; forConfig then decides whether the scan result is
     * imported as share text or used as a URL. It returns true at once, before the permission
     * answer arrives.
     */
    fun importQRcode(forConfig: Boolean): Boolean {
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                if (forConfig)
                    scanConfigLauncher.launch(Intent(this, SScannerActivity::class.java))
                else
                    scanUrlLauncher.launch(Intent(this, SScannerActivity::class.java))
            } else
                DataUtil.showToast(this, R.string.toast_permission_denied)
        }
        return true
    }

    /**
     * The scanner returns its text in the "SCAN_RESULT" extra, which is imported as share links
     * into the current filter.
     */
    private val scanConfigLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            importBatchConfig(it.data?.getStringExtra("SCAN_RESULT"))
        }
    }

    /**
     * The scanned text is treated as a subscription or config URL and validated by
     * importConfigCustomUrl.
     */
    private val scanUrlLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            importConfigCustomUrl(it.data?.getStringExtra("SCAN_RESULT"))
        }
    }

    /**
     * Requires both RESULT_OK and a content URI, then asks for READ_EXTERNAL_STORAGE before
     * reading. The whole file is read as one string and `use` closes the stream. A null stream
     * yields null, which importCustomizeConfig reports as no data.
     */
    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val uri = it.data?.data
        if (it.resultCode == RESULT_OK && uri != null) {
            RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    try {
                        contentResolver.openInputStream(uri).use { input ->
                            importCustomizeConfig(input?.bufferedReader()?.readText())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    DataUtil.showToast(this, R.string.toast_permission_denied)
                }
            }
        }
    }

    /**
     * Stops the VPN only if it is running. startV2Ray then runs 500 ms later on the main thread
     * whether or not a stop was issued.
     */
    fun restartV2Ray() {
        if (mainViewModel.isRunning.value == true) {
            ConfigHelper.stopVpn(this)
        }
        Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            startV2Ray()
        }
    }

    /**
     * Also called from the testResult observer, so the label always shows the latest test text.
     */
    fun setTestState(content: String?) {
        binding.tvTestState.text = content
    }

    /**
     * The three looks of the connect button that showState switches between.
     */
    enum class ConnectionState {
        off,
        connecting,
        on
    }

    /**
     * Starts at off, and showState returns early on an unchanged state. The off branch therefore
     * only runs after another state was shown, so the very first look comes from the layout.
     */
    private var currentState = ConnectionState.off

    /**
     * Switches which button view is visible and its caption. A second call with the same state
     * does nothing, so repeated LiveData updates cause no redraw.
     */
    fun showState(state: ConnectionState) {
        if (currentState == state) return

        currentState = state
        when (state) {
            ConnectionState.off -> {
                binding.vpnButton.visibility = View.VISIBLE
                binding.vpnButton.setImageResource(R.drawable.vpn_state_off)

                binding.vpnButtonConnecting.visibility = View.GONE
                binding.vpnButtonText.text = "Tap to Connect"

            }
            ConnectionState.connecting -> {
                binding.vpnButton.visibility = View.INVISIBLE

                binding.vpnButtonConnecting.visibility = View.VISIBLE
                binding.vpnButtonText.text = "Connnecting..."
            }
            ConnectionState.on -> {

                binding.vpnButton.visibility = View.VISIBLE
                binding.vpnButton.setImageResource(R.drawable.vpn_state_on)

                binding.vpnButtonConnecting.visibility = View.GONE
                binding.vpnButtonText.text = "Connected"

                // When the tunnel is really running, it sends message code 6 with empty content
                // through ServiceMessenger. Otherwise it resets the latency label to "0ms".
                if(mainViewModel.isRunning.value == true) {
                    ServiceMessenger.sendMessage(mainViewModel.getApplication<SoarApplication>(), 6, "")
                }
                else
                    binding.vpnTestMs.text = "0ms"
            }

        }
    }

    /**
     * Does nothing without a selected server. Otherwise it logs a vpn_click "open" event and loads
     * ads, then lets the remote config choose between a real start and a timed fake. Example: with
     * whiteVersioncode 100000, 100005 >= 100000 passes; if now minus first install is within
     * installtime, VpnServiceManager starts and the button shows connecting until isRunning turns
     * it on.
     */
    fun startV2Ray() {

        if (prefs?.decodeString("SELECTED_SERVER").isNullOrEmpty()) {
            return
        }
        val curid = prefs.decodeString("SELECTED_SERVER")
        EventReporter.getInstance().logEventWithParams("vpn_click", mapOf(
            "curid" to curid,
            "open_close" to "open"
        ))

        MaxAdManager.loadAds(this@MActivity)

        // Only a whitelisted build still inside the allowed install period connects directly
        val isWhiteVersion: Boolean
        // Compares the fixed value 100005 with the remote whiteVersioncode. A remote value of
        // 100006 or more makes this false, and every tap then takes the delayed-off path below.
        if (100005L >= RemoteDataManager.remoteConfig().version.whiteVersioncode) {
            DataUtil.logTag("App_Version")
            isWhiteVersion = true
        } else {
            DataUtil.logTag("App_Version")
            isWhiteVersion = false
        }

        if (isWhiteVersion) {
            // Both values are compared directly, so installtime is treated as milliseconds since
            // the first install. Example: installed 2 days ago (172800000 ms) with installtime
            // 86400000 means expired.
            val usetime = System.currentTimeMillis() - DataUtil.getFirstInstallTime()
            val installtime: Long = RemoteDataManager.remoteConfig().version.installtime

            val installExpired: Boolean
            if (usetime > installtime) {
                DataUtil.logTag("App_Version")
                installExpired = true
            } else {
                DataUtil.logTag("App_Version")
                installExpired = false
            }

            if (!installExpired) {
                VpnServiceManager.startV2Ray(this)

                showState(ConnectionState.connecting)
                return
            }
        }

        // Shows connecting for 5 s, then off and a message, without starting any service. The
        // delay runs in lifecycleScope, so destroying the activity cancels the off state and the
        // message.
        lifecycleScope.launch {
            showState(ConnectionState.connecting)

            delay(5000)
            showState(ConnectionState.off)
            DataUtil.showMessage(this@MActivity,"Too many connections, please try again later")
        }
    }

    /**
     * Opens the manual editor with the protocol type and the current subscription filter, so a new
     * server lands in the filtered subscription.
     */
    private fun importManually(createConfigType: Int) {
        startActivity(
            Intent().putExtra("createConfigType", createConfigType)
                .putExtra("subscriptionId", mainViewModel.subscriptionId)
                .setClass(this, SServerActivity::class.java)
        )
    }

    /**
     * Reads the CDMA home operator property through reflection on SystemProperties. It maps the
     * first three digits to a country, e.g. "310260" gives 310, which gives "US". A string shorter
     * than three characters, or non-numeric, throws and is swallowed; like any unmapped code, it
     * yields null.
     */
    private fun deviceOperatorCountry(): String? {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val codeObject = clazz.getMethod("get", String::class.java)
                .invoke(clazz, "ro.cdma.home.operator.numeric") as String

            // Mobile country code of the CDMA home operator
            return when (codeObject.substring(0, 3).toInt()) {
                204 -> "NL"
                232 -> "AT"
                247 -> "LV"
                255 -> "UA"
                262 -> "DE"
                283 -> "AM"
                310, 311, 312, 316 -> "US"
                330 -> "PR"
                414 -> "MM"
                434 -> "UZ"
                450 -> "KR"
                455 -> "MO"
                460 -> "CN"
                619 -> "SL"
                634 -> "SD"
                else -> null
            }
        } catch (e: Exception) {
        }
        return null
    }


    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the screen.
     */
    override fun onBackPressed() {
        when {
            binding.drawerLayout.isDrawerOpen(
                GravityCompat.START
            ) -> binding.drawerLayout.closeDrawer(GravityCompat.START)
            else -> super.onBackPressed()
        }
    }


    /**
     * Order matters here: the installer check runs before the layout is inflated, so a failed
     * check finishes the activity with no views. After that come the listeners, the LiveData
     * observers, the receiver registration, the initial server header and three background jobs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInstance runs before remoteConfig is read. If remoteConfig is still null, the `!!`
        // below throws, and the catch keeps the default.
        synchronized(RemoteConfigFetcher::class.java) {
            RemoteConfigFetcher.getInstance()
        }

        // The check stays on when reading fails or the value is empty. Only a non-empty value
        // other than exactly "true", such as "false" or "TRUE", turns it off.
        var isEnableCheckInstallFromGP: Boolean = true
        try {
            val config = RemoteConfigFetcher.remoteConfig!!.getString("enable_gp_install")
            DataUtil.logTag("RemoteConfigManager")
            if (!TextUtils.isEmpty(config)) {
                isEnableCheckInstallFromGP = (config == "true")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if(isEnableCheckInstallFromGP) {
            var installer: String? = ""
            try {
                val thisPackage: String = packageName
                val pm: PackageManager = packageManager
                // API 30 and later use InstallSourceInfo; older releases use
                // getInstallerPackageName. NameNotFoundException leaves installer as "".
                installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val info: InstallSourceInfo = pm.getInstallSourceInfo(thisPackage)
                    info.installingPackageName
                } else {
                    pm.getInstallerPackageName(thisPackage)
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            Log.i("Installer_", "installer:" +installer)
            try {
                val dd = HashMap<String, Any>()
                // A null installer is sent to the AppLog header as the text "null". Any failure in
                // this reporting is ignored.
                if(installer == null) {
                    dd["gp_installer"] = "null"
                }
                else
                    dd.put("gp_installer", installer)

                AppLog.setHeaderInfo(dd)
            }
            catch (e: Exception) {

            }

            // Only the Play Store package name passes. An empty, null or other installer logs
            // not_gp_install, launches killProcess on GlobalScope and finishes; the return skips
            // everything below, including the inflation of binding.
            if (!("com.android.vending" == installer)) {
                EventReporter.getInstance().logEvent("not_gp_install")
                GlobalScope.launch {
                    killProcess()
                }
                finish()
                return
            }
        }

        DataUtil.logTag("App_VPN")

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        EventReporter.getInstance().logEvent("show_main")

        // Only non-organic installs preload ads here; startV2Ray loads them for every user at
        // connect time.
        if(!isOrganic())
            MaxAdManager.loadAds(this)

        // The native ad pool is tied to the ad container and starts loading at once, before any
        // resume.
        maxNative = MaxFeedListDataPools(this, binding.adContainer).apply { loadNativeAd() }

        // When running, it logs a "close" event and stops. Otherwise, in VPN mode,
        // VpnService.prepare returns null if consent already exists, so it starts directly; if
        // not, it launches the consent dialog. Any other mode skips consent entirely.
        binding.vpnButton.setOnClickListener {
            if (mainViewModel.isRunning.value == true) {
                val curid = prefs.decodeString("SELECTED_SERVER")
                EventReporter.getInstance().logEventWithParams("vpn_click", mapOf(
                    "curid" to curid,
                    "open_close" to "close"
                ))
                ConfigHelper.stopVpn(this)
            } else {
                // A missing pref_mode value falls back to "VPN", so consent is requested by
                // default.
                val mode = modePrefs?.decodeString("pref_mode") ?: "VPN"
                if (mode == "VPN") {
                    val intent = VpnService.prepare(this)
                    if (intent == null) {
                        startV2Ray()
                    } else {
                        vpnPrepareLauncher.launch(intent)
                    }
                } else {
                    startV2Ray()
                }
            }
        }

        // An empty listener, so taps on the connecting view do nothing.
        binding.vpnButtonConnecting.setOnClickListener {
        }

        binding.root.findViewById<View>(R.id.server_select).setOnClickListener {
            startActivity(Intent(this, NodeListActivity::class.java))
        }

        // Ignores taps while the spin animation runs. ConfigTester.prepare runs off the main
        // thread; only a valid result starts SoarTestService with key 7 and a Pair of the guid and
        // its config as the serializable content.
        binding.pingIcon.setOnClickListener {
            if (circleAnimator.isRunning) {
                return@setOnClickListener
            }
            circleAnimator.start()
            val guid = prefs.decodeString("SELECTED_SERVER")
            if (guid != null) {
                lifecycleScope.launch(Dispatchers.Default) {
                    val result = ConfigTester.prepare(applicationContext, guid)
                    if (result.valid) {
                        val context = applicationContext
                        val content = Pair(guid, result.config)
                        try {
                            val intent = Intent()
                            // An explicit component sends the intent to SoarTestService inside
                            // this app; any failure to start it is only printed.
                            intent.component = ComponentName(context, SoarTestService::class.java)
                            intent.putExtra("key", 7)
                            intent.putExtra("content", content)
                            context.startService(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        // The privacy and terms entries open VpnWebActivity with a title and page address, then
        // close the drawer.
        binding.includeHead.tvPrivacy.setOnClickListener {
            VpnWebActivity.start(this, "Privacy Policy", "https://www.site.example/privacy")
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }

        binding.includeHead.tvTerm.setOnClickListener {
            VpnWebActivity.start(this, "Terms of Service", "https://www.site.example/terms")
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Builds a message/rfc822 send intent to EMAIL with the app name as subject, pins it to
        // Gmail when that package is found, and shows a chooser. Failures to start are ignored,
        // and the drawer closes either way.
        binding.includeHead.tvContactUs.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL))
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))

            // Prefer Gmail when it is installed
            val gmailPackage = "com.google.android.gm"
            var gmailInstalled = false
            if (!TextUtils.isEmpty(gmailPackage)) {
                try {
                    if (packageManager.getPackageInfo(gmailPackage, PackageManager.GET_PERMISSIONS) != null) {
                        gmailInstalled = true
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }
            if (gmailInstalled) {
                intent.setPackage(gmailPackage)
            }
            try {
                startActivity(Intent.createChooser(intent, "Select email application."))
            } catch (e: Exception) {
            }
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Rows do not change the recycler's own size, so adapter changes need no full relayout of
        // the list.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        binding.recyclerView.adapter = adapter

        touchHelper = ItemTouchHelper(ItemTouchCallback(adapter)).apply {
            attachToRecyclerView(binding.recyclerView)
        }

        // The drawer itself does not take focus in touch mode. Drawer item taps go to this
        // activity's onNavigationItemSelected.
        binding.drawerLayout.setFocusableInTouchMode(false)
        binding.root.findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        binding.menuButton.setOnClickListener {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
        }

        // Written on every creation, so the speed setting is on whatever was stored before.
        modePrefs.encode("pref_speed_enabled", true)
        // Reacts to a new selected server id from RemoteDataManager. Blank ids and the id already
        // in currentGuid are ignored; otherwise the flag and name are updated. A running VPN is
        // stopped, but only when the server is found in ServerStore.
        RemoteDataManager.settingsLiveData.observe(this) {
            if (!it.isBlank() && it != mainViewModel.currentGuid) {
                DataUtil.logTag("App_VPN")
                mainViewModel.currentGuid = it
                val serverinfo = ServerStore.findServer(it)
                if (serverinfo != null) {
                    // Only CA, US, DE and SG have their own flags; every other country, or a
                    // missing one, shows the ic_node_usa image.
                    val imgId = when (serverinfo.country) {
                        "CA"  -> R.drawable.ic_node_ca
                        "US"  -> R.drawable.ic_node_usa
                        "DE"  -> R.drawable.ic_node_ge
                        "SG"  -> R.drawable.ic_node_sp
                        else -> R.drawable.ic_node_usa
                    }
                    binding.countryImage.setImageResource(imgId)
                    binding.vpnName.text = serverinfo.remarks
                    if (mainViewModel.isRunning.value == true) {
                        ConfigHelper.stopVpn(this)
                    }
                }
            }
        }

        // Each test result goes to both the latency label and the test state label.
        mainViewModel.testResult.observe(this) { result ->
            binding.vpnTestMs.text = result.toString()
            setTestState(result)
        }

        // The single place where the run state reaches the adapter and the connect button, so both
        // follow the view model.
        mainViewModel.isRunning.observe(this) { isRunning ->
            adapter.isRunning = isRunning
            if (isRunning) {
                showState(ConnectionState.on)
            } else {
                showState(ConnectionState.off)
            }
        }

        // Starts as not running before the receiver is registered. The button shows off until
        // isRunning is set again later.
        mainViewModel.isRunning.value = false
        // Registered on the Application rather than on this activity, for the action shown.
        mainViewModel.getApplication<SoarApplication>()
            .registerReceiver(mainViewModel.messageReceiver, IntentFilter("com.v2ray.ang.action.activity"))

        // Sends message code 1 with empty content to the service side once per creation.
        ServiceMessenger.sendMessage(mainViewModel.getApplication<SoarApplication>(), 1, "")


        // Fills the header from the stored selection, using ServerStore's own MMKV rather than
        // prefs, without touching a running VPN.
        val guidcur = ServerStore.serverMmkv()?.decodeString("SELECTED_SERVER")
        // Setting currentGuid here makes the settingsLiveData observer skip this same server.
        mainViewModel.currentGuid = guidcur
        DataUtil.logTag("App_VPN")

        if (!guidcur.isNullOrBlank()) {
            val serverinfo = ServerStore.findServer(guidcur)
            if (serverinfo != null) {
                val imgId = when (serverinfo.country) {
                    "CA"  -> R.drawable.ic_node_ca
                    "US"  -> R.drawable.ic_node_usa
                    "DE"  -> R.drawable.ic_node_ge
                    "SG"  -> R.drawable.ic_node_sp
                    else -> R.drawable.ic_node_usa
                }

                binding.countryImage.setImageResource(imgId)
                binding.vpnName.text = serverinfo.remarks
            }
        }

        // Three independent IO jobs: refreshing remote config, copying assets into
        // SUserAssetActivity's asset path, and migrating legacy data. They run in parallel with no
        // ordering and are cancelled with the activity.
        lifecycleScope.launch(Dispatchers.IO) {
            RefreshRemoteConfigJob.invokeSuspend()
        }

        lifecycleScope.launch(Dispatchers.IO) {
            copyAssets(this@MActivity, SUserAssetActivity.assetPath(this@MActivity))
        }

        lifecycleScope.launch(Dispatchers.IO) {
            migrateLegacy(this@MActivity, this)
        }
    }

    /**
     * Inflates the import, test, sort and filter actions handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        DataUtil.logTag("App_VPN")
    }

    /**
     * Passes every key straight to the base class; back handling lives in onBackPressed.
     */
    override fun onKeyDown(
        keyCode: Int, event: KeyEvent
    ): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each drawer item opens a screen or a web address. Settings also receives whether the tunnel
     * is running. Every id, known or not, closes the drawer and returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.user_asset_setting -> startActivity(Intent(this, SUserAssetActivity::class.java))
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java).putExtra(
                "isRunning", mainViewModel.isRunning.value == true
            )

            )
            R.id.promotion -> {
                // The address is decoded at run time and gets a "?t=" parameter with the current
                // milliseconds appended.
                ConfigHelper.openUri(
                    this, ConfigHelper.decode("aHR0cHM6Ly85LjIzNDQ1Ni54eXovYWJjLmh0bWw=") + "?t" +
                            "=" + System.currentTimeMillis()
                )
            }
            R.id.sub_setting -> startActivity(Intent(this, SSubSettingActivity::class.java))
            R.id.feedback -> ConfigHelper.openUri(this, "https://tracker.example/issues")
            R.id.logcat -> startActivity(Intent(this, SLogcatActivity::class.java))
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DataUtil.logTag("App_VPN")
    }

    /**
     * The return values of the import helpers are ignored. Every handled id returns true; unknown
     * ids go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.import_qrcode -> importQRcode(true)
            R.id.import_clipboard -> importClipboard()
            R.id.import_manually_vmess -> importManually(EConfigType.VMESS.value)
            R.id.import_manually_vless -> importManually(EConfigType.VLESS.value)
            R.id.import_manually_ss -> importManually(EConfigType.SHADOWSOCKS.value)
            R.id.import_manually_socks -> importManually(EConfigType.SOCKS.value)
            R.id.import_manually_trojan -> importManually(EConfigType.TROJAN.value)
            R.id.import_config_custom_clipboard -> importConfigCustomClipboard()
            R.id.import_config_custom_local -> importConfigCustomLocal()
            R.id.import_config_custom_url -> importConfigCustomUrlClipboard()
            R.id.import_config_custom_url_scan -> importQRcode(false)
            R.id.sub_update -> importConfigViaSub()
            // Joins the share text of each server, one per line, skipping servers with empty share
            // text. Example: three servers with one unshareable give two lines, each ending in a
            // newline. Success is shown even when nothing was copied, because only an exception
            // sets ret to -1.
            R.id.export_all -> {
                var ret = 0
                val serverList = mainViewModel.serverList
                try {
                    val sb = StringBuilder()
                    serverList.forEach {
                        val conf = ConfigMigrator.shareConfig(it)
                        if (!TextUtils.isEmpty(conf)) {
                            sb.append(conf)
                            sb.append('\n')
                        }
                    }
                    if (sb.isNotEmpty()) {
                        ConfigHelper.setClipboard(this, sb.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ret = -1
                }
                if (ret == 0) {
                    DataUtil.showToast(this, R.string.toast_success)
                } else {
                    DataUtil.showToast(this, R.string.toast_failure)
                }
            }
            // Stops TCP pings still running from an earlier tap and closes their sockets before
            // the results are cleared. The list is then told to update with -1.
            R.id.ping_all -> {
                mainViewModel.tcpingScope.coroutineContext[Job]?.cancelChildren()
                SocketRegistry.closeAllSockets()

                ServerStore.clearTestResults()
                mainViewModel.updateListAction.value = -1
                DataUtil.showToast(mainViewModel.getApplication<SoarApplication>(), R.string.connection_test_testing)

                // One coroutine per cached server. Servers without an outbound, address or port
                // are skipped and keep no result.
                for (serverConfig in mainViewModel.serversCache) {
                    val outbound = serverConfig.config.proxyOutbound

                    if (outbound != null) {
                        val ip = outbound.serverAddress
                        val port = outbound.serverPort
                        if (ip == null || port == null)
                            continue
                        mainViewModel.tcpingScope.launch {
                            // The launch's own coroutine scope is passed in when the ping object
                            // is invoked.
                            PingAllTcpCoroutine(ip, port, serverConfig, mainViewModel)(this)
                        }
                    }
                }
            }
            // Tells SoarTestService key 72 with an empty serializable string, clears old results,
            // then runs PingAllRealCoroutine in viewModelScope, which outlives this activity.
            R.id.real_ping_all -> {
                val context: Context = mainViewModel.getApplication<SoarApplication>()
                try {
                    val intent = Intent()
                    intent.component = ComponentName(context, SoarTestService::class.java)
                    intent.putExtra("key", 72)
                    intent.putExtra("content", "" as Serializable)
                    context.startService(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                ServerStore.clearTestResults()
                mainViewModel.updateListAction.value = -1

                DataUtil.showToast(mainViewModel.getApplication<SoarApplication>(), R.string.connection_test_testing)

                mainViewModel.viewModelScope.launch(Dispatchers.Default) {
                    PingAllRealCoroutine(mainViewModel)()
                }
            }
            R.id.service_restart -> restartV2Ray()
            // All three server stores are cleared only after OK; the dialog has no negative
            // button, so dismissing it keeps everything.
            R.id.del_all_config -> {

                AlertDialog.Builder(this).setMessage(R.string.del_config_comfirm)
                    .setPositiveButton(android.R.string.ok) { dialogInterface, i ->
                        ServerStore.serverMmkv()?.clearAll()
                        ServerStore.serverRawMmkv()?.clearAll()
                        ServerStore.affiliationMmkv()?.clearAll()
                        mainViewModel.reloadServerList()
                    }.show()
            }
            // Iterates affiliation keys rather than the server list, then reloads so the list
            // drops the removed entries.
            R.id.del_invalid_config -> {
                AlertDialog.Builder(this).setMessage(R.string.del_config_comfirm)
                    .setPositiveButton(android.R.string.ok) { dialogInterface, i ->
                        // Removes every server whose last test did not succeed
                        ServerStore.affiliationMmkv()?.allKeys()?.forEach { key ->
                            val info = ServerStore.affiliation(key)
                            // A key with no affiliation info is kept; only a recorded delay of
                            // zero or less removes the server.
                            if (info != null && info.testDelayMillis <= 0L) {
                                ServerStore.removeServer(key)
                            }
                        }
                        mainViewModel.reloadServerList()
                    }.show()
            }
            // Failed or untested servers get 999999 so they sort after every measured delay.
            // Removing and re-adding each guid rebuilds the key list in sorted order. Example:
            // a=300, b=0, c=120 gives c, a, b.
            R.id.sort_by_test_results -> {
                val serverList: MutableList<ServerDelayItem> = mutableListOf()
                val keyserver = ServerStore.serverKeys()

                for (key in keyserver) {
                    val info = ServerStore.affiliation(key)
                    val testDelayMillis: Long = info?.testDelayMillis ?: 0L
                    serverList.add(ServerDelayItem(key, if (testDelayMillis <= 0L) 999999L else testDelayMillis))
                }

                // sortWith is stable, so servers with equal delays, including all untested ones,
                // keep their previous relative order.
                if (serverList.count() > 1) {
                    serverList.sortWith { first, second ->
                        first.testDelayMillis.compareTo(second.testDelayMillis)
                    }
                }
                for (r in serverList) {
                    keyserver.remove(r.guid)
                    keyserver.add(r.guid)
                }

                // The reordered key list is saved as JSON under "ANG_CONFIGS", then reloaded so
                // the display follows it.
                ServerStore.serverMmkv()?.encode("ANG_CONFIGS", Gson().toJson(keyserver))
                mainViewModel.reloadServerList()
            }
            // The spinner shows subscription remarks with "all" appended last. The current filter
            // selects its subscription's position, or the last entry when no filter is set.
            R.id.filter_config -> {
                val subscriptions = ServerStore.subscriptions()
                val subIds = subscriptions.map { it.first }.distinct().toMutableList()
                val subRemarks = subscriptions.map { it.second.remarks }.toMutableList()
                subRemarks.add(getString(R.string.filter_config_all))
                val selectedSub = if (mainViewModel.subscriptionId.isNotEmpty()) {
                    subIds.indexOf(mainViewModel.subscriptionId)
                } else {
                    subRemarks.count() - 1
                }
                val filterBinding = ConfigFilterBinding.inflate(LayoutInflater.from(this))
                filterBinding.subscriptionSpinner.adapter = ArrayAdapter(
                    this@MActivity, android.R.layout.simple_spinner_dropdown_item, subRemarks
                )
                filterBinding.subscriptionSpinner.setSelection(selectedSub)
                filterBinding.keyword.text = ConfigHelper.getEditable(mainViewModel.keywordFilter)
                AlertDialog.Builder(this).apply {
                    setView(filterBinding.root)
                    setTitle(R.string.title_filter_config)
                    setPositiveButton(R.string.tasker_setting_confirm) { _, _ ->
                        val position = filterBinding.subscriptionSpinner.selectedItemPosition
                        // Picking the last entry clears the filter to ""; any other position takes
                        // that subscription's id. Example: with two subscriptions, position 2
                        // means all servers.
                        mainViewModel.subscriptionId =
                            if (subRemarks.count() - 1 == position) "" else subscriptions[position].first
                        mainViewModel.keywordFilter = filterBinding.keyword.text.toString()
                        mainViewModel.reloadServerList()
                    }
                    show()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Stops the ping spin so it does not run while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()


        circleAnimator.cancel()
    }

    /**
     * The first resume after creation skips re-attaching the ad that onCreate already loaded;
     * later resumes re-attach it. The list reloads every time, then the device country is detected
     * and the dialog may be shown.
     */
    override fun onResume() {
        super.onResume()


        DataUtil.logTag("App_VPN")


        if (skipNextAdRefresh) {
            skipNextAdRefresh = false
        } else {
            maxNative?.attachAd(binding.adContainer)
        }

        mainViewModel.reloadServerList()

        // SIM country first, then the network country, then the system locale
        val deviceCountryCode = run {
            // "us" is the result whenever no two-letter code turns up, including when an exception
            // cuts the lookup short.
            var countryCode = "us"
            try {
                val telephony =
                    applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                countryCode = telephony.simCountryIso

                if (countryCode.length == 2) {
                    return@run countryCode.lowercase(Locale.getDefault())
                }
                // CDMA phones use the home operator code from deviceOperatorCountry, where null
                // becomes ""; other phones use the network country. Example: an empty SIM value
                // and network "DE" give "de".
                countryCode = if (telephony.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    deviceOperatorCountry() ?: ""
                } else {
                    telephony.networkCountryIso
                }
                if (countryCode.length == 2) {
                    return@run countryCode.lowercase(Locale.getDefault())
                }
                countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    applicationContext.resources.configuration.locales.get(0).country
                } else {
                    applicationContext.resources.configuration.locale.country
                }
            } catch (e: Exception) {
            }
            // The last value assigned is checked once more here, so an exception after the locale
            // lookup still keeps a valid two-letter code.
            if (countryCode.length == 2) countryCode.lowercase(Locale.getDefault()) else "us"
        }

        Log.i("App_VPN", "deviceCountryCode:$deviceCountryCode")
        // Matches any "zh" language, since it compares only the language part, or a detected
        // country of cn or ir. The dialog cannot be cancelled, its confirm click does nothing, and
        // it is shown on every resume.
        if (resources.configuration.locale.language == Locale.SIMPLIFIED_CHINESE.language
                    || deviceCountryCode == "cn" || deviceCountryCode == "ir") {
            EventReporter.getInstance().logEvent("china_user")

            val builder = EasyDialog.Builder()
            builder.layoutRes = R.layout.dialog_unsupport_country
            builder.matchParentHeight = true
            builder.disableCancel = true
            builder.clickViewIds.add(R.id.tv_sure)
            builder.clickAction = { _, _ ->
            }
            EasyDialog(this, builder = builder).show()
        }
    }

    /**
     * refreshStarted lives in RemoteDataManager, so the remote fetch starts only once per process
     * even when this activity is recreated. The job runs in this activity's lifecycleScope on IO.
     */
    override fun onStart() {
        super.onStart()

        lifecycleScope.let { scope ->
            if(!RemoteDataManager.refreshStarted)
            {
                RemoteDataManager.refreshStarted = true
                DataUtil.logTag("App_VPN")

                scope.launch(Dispatchers.IO) {
                    FetchRemoteConfigCoroutine()
                }
            }
        }
    }

    /**
     * True until the first onResume, which flips it and skips re-attaching the ad.
     */
    private var skipNextAdRefresh = true

    companion object {
        /**
         * Recipient address for the contact entry's send intent.
         */
        const val EMAIL = "support@mail.example"

        /**
         * Opens this screen with a "from" extra. This class never reads that extra.
         */
        fun start(context: Context, from: String?) {
            val intent = Intent(context, MActivity::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
