/*
 * Converts a legacy JSON configuration stored under the "ang_config" preference into the current
 * format, then reports the result on the main thread. Parsing and migration run in the caller's
 * context. The result is null when there is nothing to migrate, true on success and false on any
 * exception. Only a non-null result shows a message.
 */
package app.asset

import androidx.preference.PreferenceManager
import app.remote.config.ConfigMigrator
import app.util.DataUtil
import com.google.gson.Gson
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.AngConfig
import com.solrarix.vs.bestfaster.ui.MActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 功能 迁移旧版本配置
 */
suspend fun migrateLegacy(mActivity: MActivity, scope: CoroutineScope) {
    val migrated = try {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mActivity)
        val oldConfig = preferences.getString("ang_config", "")
        if (oldConfig.isNullOrBlank()) {
            null
        } else {
            val angConfig = Gson().fromJson(oldConfig, AngConfig::class.java)
            for (index in 0 until angConfig.vmess.size) {
                ConfigMigrator.migrateVmess(angConfig.vmess[index])
            }
            ConfigMigrator.migratePreferences(preferences)

            ConfigMigrator.migrateConfigPreferences(angConfig, preferences)

            ConfigMigrator.migrateConfig(angConfig)

            // The old key is removed only after every migration step has succeeded, so a failed
            // attempt leaves it in place for a later call.
            preferences.edit().remove("ang_config").apply()
            true
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    migrated?.let {
        scope.launch(Dispatchers.Main) {
            if (it) {
                val hint = mActivity.getString(R.string.migration_success)
                DataUtil.showMessage(mActivity, hint)
                // After a successful migration, the server list is reloaded so that the migrated
                // entries appear.
                mActivity.mainViewModel.reloadServerList()
            } else {
                val hint = mActivity.getString(R.string.migration_fail)
                DataUtil.showMessage(mActivity, hint)
            }
        }
    }
}
