/*
 * A null or bad URL, or a failed read, is printed and passes "" on. Either way
 * importCustomizeConfig runs; on success it gets the whole body as UTF-8 text.
 */
package com.solrarix.vs.bestfaster.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Fetches a custom config over HTTP on the caller's (IO) dispatcher, then imports it on the main thread.
 */
suspend fun FetchConfigFromUrlCoroutine(url: String?, activity: MActivity) {
    val text = try {
        URL(url).readText()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    withContext(Dispatchers.Main) {
        activity.importCustomizeConfig(text)
    }
}
