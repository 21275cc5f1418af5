/*
 * Re-checks the proxy config and treats LastConfig in MMKV as the change detector. It reloads the
 * version config and fetches the proxy JSON. currentConfig and ServerStore are rewritten only when
 * the fetch is non-empty and differs from the cached copy. isRefreshing is reset on every exit:
 * the unchanged early return, the normal end and any caught exception.
 */
package app.remote.config

import com.google.gson.Gson
import com.solrarix.vs.bestfaster.dto.RemoteConfig
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.vpn.client.core.util.ServerStore
import com.tencent.mmkv.MMKV
import app.util.DataUtil

/**
 * Re-fetches the proxy config and applies it only when it differs from the cached one.
 * Clears the refreshing flag when done.
 */
object RefreshRemoteConfigJob {

    @JvmStatic
    fun invokeSuspend() {
        try {
            RemoteDataManager.loadVersionConfig()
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
            // Only the two branches below set this, and both write LastConfig first. So a fetched
            // JSON that then fails to parse is already cached, and the next run finds it
            // unchanged.
            var shouldUpdate = false
            val kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            val lastConfigJson = kv.getString("LastConfig", "") ?: ""

            if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isEmpty()) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastConfig", newConfigJson)
                shouldUpdate = true
            } else if (!newConfigJson.isNullOrEmpty() && lastConfigJson.isNotEmpty() && lastConfigJson != newConfigJson) {
                val defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                defaultMMKV.putString("LastConfig", newConfigJson)
                shouldUpdate = true
            }

            if (!shouldUpdate) {
                DataUtil.logTag("Martin_VPN")
                RemoteDataManager.isRefreshing = false
                return
            }

            // Here newConfigJson is known to be non-empty, so the default is picked only for
            // whitespace-only JSON such as " ".
            val usedJson = if (newConfigJson.isNullOrBlank()) RemoteDataManager.DEFAULT_PROXY_CONFIG else newConfigJson
            val config: RemoteConfig? = Gson().fromJson(usedJson, RemoteConfig::class.java)
            // Gson returns null for a blank document, which skips publishing; currentConfig keeps
            // its previous value.
            if (config != null) {
                RemoteDataManager.currentConfig = config
                config.vpsconfig
                    .forEachIndexed { _, itemBean -> ServerStore.saveVpsConfig(itemBean.guid, itemBean.config) }
            }
        } catch (e: Exception) {
            DataUtil.logTag("Martin_VPN")
        }
        // Also reached after a caught exception, so the flag is cleared even when the fetch or
        // parse fails.
        RemoteDataManager.isRefreshing = false
    }
}
