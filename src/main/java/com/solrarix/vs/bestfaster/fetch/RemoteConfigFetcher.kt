/*
 * Hands out one shared fetcher, created on the first getInstance call. The FirebaseRemoteConfig is
 * created lazily on first access, which needs Firebase already initialized.
 */
package com.solrarix.vs.bestfaster.fetch

import app.util.DataUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Reads remote values from Firebase Remote Config; one instance is shared through the companion.
 */
class RemoteConfigFetcher {

    /**
     * Null only when the remote config instance is null.
     */
    fun fetch(key: String): String? = remoteConfig?.getString(key)

    companion object {
        @JvmField
        var instance: RemoteConfigFetcher? = null

        val remoteConfig: FirebaseRemoteConfig? by lazy { FirebaseRemoteConfig.getInstance() }

        @JvmStatic
        fun getInstance(): RemoteConfigFetcher {
            if (instance == null) instance = RemoteConfigFetcher()
            return instance!!
        }

        @JvmStatic
        fun onFetchComplete(task: Task<Boolean>) {
            DataUtil.logTag("RemoteConfigManager")
        }
    }
}
