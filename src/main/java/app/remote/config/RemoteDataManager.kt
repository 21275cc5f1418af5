/*
 * Holds the process-wide remote-config state and the keys used to fetch it. loadVersionConfig and
 * proxyConfigKey both pick an org or nonorg key from isOrganic(). The two config jobs write the
 * parsed proxy config into currentConfig. remoteConfig() reads back the version JSON that
 * loadVersionConfig cached under LastVersionConfig in the default multi-process MMKV. Settings
 * live apart, in a SETTING MMKV instance and a lazily created LiveData.
 */
package app.remote.config

import app.json.JsonParser
import com.google.gson.Gson
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.dto.RemoteConfig
import com.solrarix.vs.bestfaster.dto.VersionConfig
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.tracking.isOrganic
import com.tencent.mmkv.MMKV
import androidx.lifecycle.MutableLiveData
import app.util.DataUtil

object RemoteDataManager {

    /** Bundled fallback proxy config used when no remote config was fetched. */
    const val DEFAULT_PROXY_CONFIG =
        """{"user":{"max_used_time":1000,"max_used_flow":-1,"white_versioncode":100001,"black_versioncode":0,"interval_time":1000},"vpsconfig":[{"guid":"us01_uid","country":"US","config":{"addedTime":1672812509352,"configType":"VMESS","configVersion":3,"country":"US","outboundBean":{"mux":{"concurrency":8,"enabled":false},"protocol":"vmess","settings":{"vnext":[{"address":"203.0.113.1","port":443,"users":[{"alterId":0,"encryption":"","flow":"","id":"VMESS_USER_ID_PLACEHOLDER_1","level":8,"security":"auto"}]}]},"streamSettings":{"network":"tcp","security":"","tcpSettings":{"header":{"type":"none"}}},"tag":"proxy"},"remarks":"us01","subscriptionId":""}},{"guid":"sg01_uid","country":"SG","config":{"addedTime":1672812509352,"configType":"VMESS","configVersion":3,"country":"SG","outboundBean":{"mux":{"concurrency":8,"enabled":false},"protocol":"vmess","settings":{"vnext":[{"address":"203.0.113.2","port":443,"users":[{"alterId":0,"encryption":"","flow":"","id":"VMESS_USER_ID_PLACEHOLDER_2","level":8,"security":"auto"}]}]},"streamSettings":{"network":"tcp","security":"","tcpSettings":{"header":{"type":"none"}}},"tag":"proxy"},"remarks":"Singapore01","subscriptionId":""}},{"guid":"ca01_uid","country":"CA","config":{"addedTime":1672812509352,"configType":"VMESS","configVersion":3,"country":"CA","outboundBean":{"mux":{"concurrency":8,"enabled":false},"protocol":"vmess","settings":{"vnext":[{"address":"203.0.113.3","port":443,"users":[{"alterId":0,"encryption":"","flow":"","id":"VMESS_USER_ID_PLACEHOLDER_3","level":8,"security":"auto"}]}]},"streamSettings":{"network":"tcp","security":"","tcpSettings":{"header":{"type":"none"}}},"tag":"proxy"},"remarks":"Canada01","subscriptionId":""}},{"guid":"de01_uid","country":"DE","config":{"addedTime":1672812509352,"configType":"VMESS","configVersion":3,"country":"DE","outboundBean":{"mux":{"concurrency":8,"enabled":false},"protocol":"vmess","settings":{"vnext":[{"address":"203.0.113.4","port":443,"users":[{"alterId":0,"encryption":"","flow":"","id":"VMESS_USER_ID_PLACEHOLDER_4","level":8,"security":"auto"}]}]},"streamSettings":{"network":"tcp","security":"","tcpSettings":{"header":{"type":"none"}}},"tag":"proxy"},"remarks":"German01","subscriptionId":""}}]}"""

    private val settingsMmkv by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }
    private val settingsLazy by lazy { MutableLiveData<String>() }

    /**
     * Returns the same lazily created instance on every access and exposes it as mutable, so any
     * caller can post new values.
     */
    val settingsLiveData: MutableLiveData<String>
        get() = settingsLazy

    /**
     * Fetches the version config for the current install type, caches it in MMKV and parses it.
     * Returns a default config when nothing usable was fetched or an error occurred.
     */
    fun loadVersionConfig(): VersionConfig {
        try {
            // Create the shared fetcher on first use.
            synchronized(RemoteConfigFetcher::class.java) {
                if (RemoteConfigFetcher.instance == null) {
                    synchronized(RemoteConfigFetcher::class.java) {
                        if (RemoteConfigFetcher.instance == null) {
                            RemoteConfigFetcher.instance = RemoteConfigFetcher()
                        }
                    }
                }
            }
            val remoteConfigFetcher = RemoteConfigFetcher.instance!!
            val prefix = "version_config_03_"
            // Example: an organic install fetches version_config_03_org; any other install fetches
            // version_config_03_nonorg.
            val suffix = if (isOrganic()) "org" else "nonorg"
            val versionKey = "$prefix$suffix"
            DataUtil.logTag("Martin_Version")
            val vcLog = SoarApplication.isDebug
            // The result is nullable; null and empty both count as nothing fetched in the checks
            // below.
            val newConfigJson = remoteConfigFetcher.fetch(versionKey)

            DataUtil.logTag("Martin_VPN")
            val vpLog = SoarApplication.isDebug

            val kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            val lastConfigJson = kv.getString("LastVersionConfig", "") ?: ""
            // LastVersionConfig is compared and written here (remoteConfig() reads it); the parse below
            // uses the fresh fetch alone, not the cached value.
            if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isEmpty()) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastVersionConfig", newConfigJson)
            } else if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isNotEmpty() && lastConfigJson != newConfigJson) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastVersionConfig", newConfigJson)
            }

            // Gson returns null for an empty document, so a null, empty or blank fetch gives
            // config null. It then falls to a default VersionConfig() at the next step.
            val configJson = if (newConfigJson.isNullOrBlank()) "" else newConfigJson
            val config: VersionConfig? =
                Gson().fromJson(configJson, VersionConfig::class.java)
            val currentConfig = config ?: VersionConfig()
            if (config != null) {
                DataUtil.logTag("Martin_VPN")
                val updateLog = SoarApplication.isDebug
            }

            return currentConfig

        } catch (e: Exception) {
            DataUtil.logTag("Martin_VPN")
            val debugError = SoarApplication.isDebug
            DataUtil.logTag("Martin_Version")
            val outerDebug = SoarApplication.isDebug
            return VersionConfig()
        }
    }

    /**
     * Recomputed on every read, so the key follows isOrganic() at fetch time, giving
     * proxy_config_03_org or proxy_config_03_nonorg.
     */
    val proxyConfigKey: String
        get() {
            val base = "proxy_config_03_"
            val suffix = if (isOrganic()) "org" else "nonorg"
            val key = base + suffix
            DataUtil.logTag("Martin_Version")
            return key
        }

    /**
     * Null until a config job parses a proxy config; each successful job replaces it whole rather
     * than merging.
     */
    var currentConfig: RemoteConfig? = null

    /**
     * In the code here it is only cleared, by RefreshRemoteConfigJob on every exit path; setting
     * it to true is up to whoever starts a refresh.
     */
    var isRefreshing = false

    /** Set once per process when MActivity starts the remote fetch. */
    var refreshStarted = false

    /** The stored LastVersionConfig, or the defaults when none is stored or it can't be read. */
    fun remoteConfig(): VersionConfig = try {
        // Reads the cache only, without fetching. It reflects the last JSON loadVersionConfig
        // stored, or the defaults if nothing was ever stored.
        val json = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("LastVersionConfig", "")
        JsonParser.fromJson(json, VersionConfig::class.java) ?: VersionConfig()
    } catch (e: Exception) {
        VersionConfig()
    }

}
