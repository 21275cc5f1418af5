/*
 * Downloads a subscription's text over HTTP and hands it to MActivity.importBatchConfig under the
 * subscription's id.
 */
package com.solrarix.vs.bestfaster.ui

import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Fetches a subscription's servers over HTTP on the caller's (IO) dispatcher and imports them, on
 * the main thread, under the subscription's id, replacing its old servers.
 */
suspend fun UpdateSubscriptionCoroutine(url: String, activity: MActivity, sub: Pair<String, SubscriptionItem>) {
    val text = try {
        // readText blocks whatever dispatcher the caller runs on. A URL or network error prints
        // its trace and returns, leaving the stored servers untouched.
        URL(url).readText()
    } catch (e: Exception) {
        e.printStackTrace()
        return
    }
    // The import is handed to the activity, so it is switched to the main thread.
    withContext(Dispatchers.Main) {
        activity.importBatchConfig(text, sub.first)
    }
}
