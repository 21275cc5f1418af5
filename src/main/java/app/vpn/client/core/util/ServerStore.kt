/*
 * Every store is opened in multi-process mode, by id, on each call, so the app and its service
 * processes read and write the same data. Configs and the guid list are kept apart. Saving writes
 * the config, then appends a new guid to the list; removal clears the selection, the list entry
 * and all three per-guid stores. Reads that find nothing or unreadable JSON give null or an empty
 * list rather than throwing, and removing a subscription cascades to its servers.
 */
package app.vpn.client.core.util

import com.google.gson.Gson
import com.solrarix.vs.bestfaster.dto.ServerAffiliationInfo
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * Servers and their side data in MMKV. "MAIN" holds SELECTED_SERVER, ANG_CONFIGS (the JSON list of
 * guids in their shown order) and each server's config under its guid, so clearing it deletes them all;
 * the other stores are keyed by guid, subscriptions by their id.
 */
object ServerStore {
    private const val ID_MAIN = "MAIN"
    private const val ID_SERVER_RAW = "SERVER_RAW"
    private const val ID_SERVER_AFF = "SERVER_AFF"
    private const val ID_SUB = "SUB"
    private const val KEY_SELECTED_SERVER = "SELECTED_SERVER"
    private const val KEY_ANG_CONFIGS = "ANG_CONFIGS"

    private val gson = Gson()

    /**
     * A null store turns each ?. call on it into a no-op write or an empty read.
     */
    fun serverMmkv(): MMKV? = MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE)

    fun serverRawMmkv(): MMKV? = MMKV.mmkvWithID(ID_SERVER_RAW, MMKV.MULTI_PROCESS_MODE)

    fun affiliationMmkv(): MMKV? = MMKV.mmkvWithID(ID_SERVER_AFF, MMKV.MULTI_PROCESS_MODE)

    private fun subscriptionMmkv(): MMKV? = MMKV.mmkvWithID(ID_SUB, MMKV.MULTI_PROCESS_MODE)

    fun serverKeys(): MutableList<String> {
        val json = serverMmkv()?.decodeString(KEY_ANG_CONFIGS)
        // A blank or unreadable list reads as no servers, even while configs still sit under their
        // guids.
        if (json.isNullOrBlank()) return mutableListOf()
        return try {
            gson.fromJson(json, Array<String>::class.java)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Changes made to a list from serverKeys persist only through this call.
     */
    fun saveServerKeys(keys: List<String>) {
        serverMmkv()?.encode(KEY_ANG_CONFIGS, gson.toJson(keys))
    }

    /** The JSON stored under guid in kv as a T, or null when blank, missing or unreadable. */
    private inline fun <reified T> decodeJson(kv: MMKV?, guid: String): T? {
        if (guid.isBlank()) return null
        val json = kv?.decodeString(guid)
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun findServer(guid: String): ServerConfig? = decodeJson(serverMmkv(), guid)

    /** Stores the config under guid, or under a new guid when blank; a new guid goes to the end of the list. */
    fun saveServer(config: ServerConfig, guid: String = ""): String {
        val key = guid.ifBlank { newId() }
        serverMmkv()?.encode(key, gson.toJson(config))
        val keys = serverKeys()
        // Example: with keys [a, b], saving under a blank guid appends a new id c, giving [a, b,
        // c]. Saving again under a keeps [a, b, c] with a in its place.
        if (!keys.contains(key)) {
            keys.add(key)
            saveServerKeys(keys)
        }
        return key
    }

    /** A new id for a server or a subscription: a random UUID without dashes. */
    fun newId() = UUID.randomUUID().toString().replace("-", "")

    fun saveVpsConfig(guid: String, config: ServerConfig) {
        // The returned guid is dropped, so a blank guid here stores a server whose new id the
        // caller never learns.
        saveServer(config, guid)
    }

    fun removeServer(guid: String) {
        if (guid.isBlank()) return
        // The selection is cleared first, so it never names a removed server.
        if (serverMmkv()?.decodeString(KEY_SELECTED_SERVER) == guid) {
            serverMmkv()?.removeValueForKey(KEY_SELECTED_SERVER)
        }
        val keys = serverKeys()
        if (keys.remove(guid)) saveServerKeys(keys)
        // The guid is removed from every store, even a store that held nothing for it.
        serverMmkv()?.removeValueForKey(guid)
        serverRawMmkv()?.removeValueForKey(guid)
        affiliationMmkv()?.removeValueForKey(guid)
    }

    /** A blank subid removes nothing, so servers outside any subscription stay. */
    fun removeServerViaSubid(subid: String) {
        if (subid.isBlank()) return
        // The loop walks its own copy of the list, so removeServer rewriting the stored list does
        // not disturb it.
        serverKeys().forEach { key ->
            if (findServer(key)?.subscriptionId == subid) removeServer(key)
        }
    }

    fun findCustomConfig(guid: String): String? {
        if (guid.isBlank()) return null
        return serverRawMmkv()?.decodeString(guid)
    }

    fun saveRawConfig(guid: String, json: String) {
        serverRawMmkv()?.encode(guid, json)
    }

    fun affiliation(guid: String): ServerAffiliationInfo? = decodeJson(affiliationMmkv(), guid)

    /** delay is in ms, -1 for a failed test. */
    fun saveTestDelay(guid: String, delay: Long) {
        if (guid.isBlank()) return
        // Other fields of an existing entry are kept; only the delay is replaced.
        val info = affiliation(guid) ?: ServerAffiliationInfo()
        info.testDelayMillis = delay
        affiliationMmkv()?.encode(guid, gson.toJson(info))
    }

    fun clearTestResults() {
        // Every guid's affiliation entry goes, whatever else it holds.
        affiliationMmkv()?.clearAll()
    }

    /** (id, item) pairs, oldest first. */
    fun subscriptions(): List<Pair<String, SubscriptionItem>> {
        val mmkv = subscriptionMmkv() ?: return listOf()
        val list = mutableListOf<Pair<String, SubscriptionItem>>()
        mmkv.allKeys()?.forEach { key ->
            val json = mmkv.decodeString(key)
            if (!json.isNullOrBlank()) {
                try {
                    // An entry that fails to parse is skipped silently.
                    gson.fromJson(json, SubscriptionItem::class.java)?.let { list.add(Pair(key, it)) }
                } catch (e: Exception) {
                }
            }
        }
        // sortedBy is stable, so items with equal addedTime keep their allKeys order.
        return list.sortedBy { it.second.addedTime }
    }

    fun saveSubscription(id: String, item: SubscriptionItem) {
        if (id.isBlank()) return
        subscriptionMmkv()?.encode(id, gson.toJson(item))
    }

    /** Removes the subscription and the servers imported under it. */
    fun removeSubscription(id: String) {
        if (id.isBlank()) return
        subscriptionMmkv()?.removeValueForKey(id)
        // The subscription record goes before its servers, which are matched by their
        // subscriptionId.
        removeServerViaSubid(id)
    }
}
