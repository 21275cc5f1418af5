/*
 * Holds the main screen's server-list state and turns service broadcasts into LiveData. serverList
 * keeps every stored guid. updateCache rebuilds serversCache from it by applying the subscription
 * and keyword filters. The UI learns of changes through updateListAction, where -1 means redraw
 * everything and any other value is the position of one row. onCleared cancels tcpingScope and
 * unregisters messageReceiver, and it tolerates a receiver that was never registered.
 */
package com.solrarix.vs.bestfaster.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.remote.config.LaunchTimeHelper
import app.vpn.client.core.util.ServerStore
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.dto.ServersCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import java.util.Date

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /** All guids in their stored order. */
    var serverList: MutableList<String> = ServerStore.serverKeys()
    /**
     * Empty means no subscription filter. Otherwise only servers whose subscriptionId equals this
     * value are kept.
     */
    var subscriptionId: String = ""
    /**
     * Empty means no filter. Otherwise it is a case-insensitive substring of the remarks: "us"
     * keeps a server named "US-1".
     */
    var keywordFilter: String = ""
    /** The servers shown: serverList narrowed by subscriptionId and keywordFilter. */
    val serversCache: MutableList<ServersCache> = mutableListOf()
    val isRunning by lazy { MutableLiveData<Boolean>() }
    /** A position that changed, or -1 for the whole list. */
    val updateListAction by lazy { MutableLiveData<Int>() }
    val testResult by lazy { MutableLiveData<String>() }
    var currentGuid: String? = null
    /**
     * Lasts as long as the view model. Cancelling it in onCleared stops every coroutine launched
     * in it.
     */
    val tcpingScope = CoroutineScope(Dispatchers.IO)

    fun reloadServerList() {
        serverList = ServerStore.serverKeys()
        // The cache is rebuilt before -1 is posted, because observers read serversCache when they
        // redraw.
        updateCache()
        updateListAction.value = -1
    }

    private fun updateCache() {
        // The filtered rows are collected in a separate list and then swapped in with one
        // clear-and-add. Guids with no stored server are skipped.
        val list = mutableListOf<ServersCache>()
        for (guid in serverList) {
            val config = ServerStore.findServer(guid) ?: continue
            if (subscriptionId.isNotEmpty() && subscriptionId != config.subscriptionId) continue
            if (keywordFilter.isNotEmpty() && !config.remarks.contains(keywordFilter, ignoreCase = true)) continue
            list.add(ServersCache(guid, config))
        }
        serversCache.clear()
        serversCache.addAll(list)
    }

    /** Stores a full core JSON config as one custom server; throws when it is not a JSON object. */
    fun appendCustomConfigServer(server: String) {
        val json = JsonParser.parseString(server)
        // parseString already throws on broken JSON. A valid value that is not an object, such as
        // an array, is rejected here with the same exception type, so callers only need to catch
        // one kind.
        if (!json.isJsonObject) throw JsonSyntaxException(IllegalArgumentException("not a JSON object"))
        val remarksElement = json.asJsonObject.get("remarks")
        // A remarks field that is missing, not a primitive, or blank falls back to the current
        // time as formatted by LaunchTimeHelper.
        val remarks = if (remarksElement != null && remarksElement.isJsonPrimitive && remarksElement.asString.isNotBlank()) {
            remarksElement.asString
        } else {
            LaunchTimeHelper.format.format(Date())
        }
        // The new server is tagged with the subscription currently selected as the filter.
        val config = ServerConfig(configType = EConfigType.CUSTOM, subscriptionId = subscriptionId, remarks = remarks)
        val guid = ServerStore.saveServer(config)
        // The raw JSON is stored under the guid that saveServer returned, so saveServer must run
        // first.
        ServerStore.saveRawConfig(guid, server)
    }

    /**
     * Returns the position in the filtered list, or -1 when the guid is filtered out or unknown.
     * In the delay branch, -1 then posts a full redraw.
     */
    fun getPosition(guid: String): Int = serversCache.indexOfFirst { it.guid == guid }

    /** Answers from the services: running, started, failed, stopped, latency text and test results. */
    val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // A missing key reads as 0 and a null intent gives null. Neither matches a branch, so
            // both are ignored.
            when (intent?.getIntExtra("key", 0)) {
                11, 31 -> isRunning.value = true
                32, 41 -> isRunning.value = false
                61 -> testResult.value = intent.getSerializableExtra("content") as? String
                71 -> {
                    // Expects a Pair of a guid and a number. Any other shape returns early, and a
                    // second value that is missing or not a number is stored as a delay of -1.
                    val content = intent.getSerializableExtra("content") as? Pair<*, *> ?: return
                    val guid = content.first as? String ?: return
                    val delay = (content.second as? Number)?.toLong() ?: -1L
                    // The delay is saved first, and only then is the row's position posted.
                    ServerStore.saveTestDelay(guid, delay)
                    updateListAction.value = getPosition(guid)
                }
            }
        }
    }

    override fun onCleared() {
        tcpingScope.cancel()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That case is swallowed so clearing always completes.
            getApplication<Application>().unregisterReceiver(messageReceiver)
        } catch (e: IllegalArgumentException) {
        }
        super.onCleared()
    }
}
