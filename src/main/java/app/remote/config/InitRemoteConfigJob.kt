/*
 * Makes a proxy config available at start-up. It first reloads the version config, then fetches
 * the proxy JSON and caches it as LastConfig in multi-process MMKV when it changed. It then parses
 * it with Gson and publishes the result to RemoteDataManager.currentConfig and ServerStore. Any
 * exception during fetch or parse leaves config null, so nothing is published.
 */
package app.remote.config

import com.google.gson.Gson
import com.solrarix.vs.bestfaster.dto.RemoteConfig
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.vpn.client.core.util.ServerStore
import com.tencent.mmkv.MMKV
import app.util.DataUtil

/**
 * Loads the version config and the proxy config, caches the fetched proxy config in MMKV
 * and registers its VPS entries. Falls back to the bundled default config when nothing was fetched.
 */
object InitRemoteConfigJob {

    @JvmStatic
    fun invokeSuspend() {
        // The returned VersionConfig is not kept; the call is made for its side effect of updating
        // LastVersionConfig.
        RemoteDataManager.loadVersionConfig()
        var config: RemoteConfig?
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
            val newConfigJson = remoteConfigFetcher.fetch(RemoteDataManager.proxyConfigKey)
            DataUtil.logTag("Martin_VPN")
            val kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            val lastConfigJson = kv.getString("LastConfig", "") ?: ""

            // The cache is written only when the fetch is non-empty and either nothing is stored
            // or the stored JSON differs, so an empty fetch never overwrites an earlier config.
            if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isEmpty()) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastConfig", newConfigJson)
            } else if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isNotEmpty() && lastConfigJson != newConfigJson) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastConfig", newConfigJson)
            }

            // Parsing never reads LastConfig; a whitespace-only fetch passes the empty check above
            // and is cached, yet the bundled default is parsed.
            val usedJson = if (newConfigJson.isNullOrBlank()) RemoteDataManager.DEFAULT_PROXY_CONFIG else newConfigJson
            config = Gson().fromJson(usedJson, RemoteConfig::class.java)
        } catch (e: Exception) {
            DataUtil.logTag("Martin_VPN")
            config = null
        }

        if (config != null) {
            RemoteDataManager.currentConfig = config
            // With a null vpsconfig nothing is saved; entries reach ServerStore one by one in list
            // order, keyed by guid.
            config.vpsconfig
                ?.forEachIndexed { _, itemBean -> ServerStore.saveVpsConfig(itemBean.guid, itemBean.config) }
        }
    }
}
