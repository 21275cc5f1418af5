/*
 * Probes connectivity by requesting a configurable URL. isNetOnline returns true as soon as one
 * request yields any HTTP response code. It returns false once two attempts throw, and it pauses
 * one second after each failure. Because this is a suspend function, that pause does not block the
 * thread, but the request itself does.
 */
package app.tracking

import android.util.Log

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.delay

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

object NetChecker{
    /** The URL probed for connectivity: the setting "net_check_url", by default Google's home page. */
    fun checkUrl(): String = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
        .decodeString("net_check_url") ?: "https://www.google.com"

    suspend fun isNetOnline ():Boolean {
        val maxAttempts: Int = 2
        var online: Boolean = true
        var failures: Int = 0
        while (failures < maxAttempts) {
            try {
                val connection: URLConnection = URL(checkUrl()).openConnection()
                // Reading responseCode sends the request, and disconnect runs in finally even if
                // that read throws. A non-HTTP URL fails the cast and counts as a failure.
                val responseCode: Int = (connection as HttpURLConnection).run { try { responseCode } finally { disconnect() } }
                Log.e("Alex_NET", "isNetOnline counts: $failures=state: $responseCode")
                if (responseCode == 200) {
                    online = true
                }
            } catch (e: Exception) {
                failures++
                Log.e("Alex_NET", "isNetOnline URL不可用，连接第 $failures 次")
                online = false
                delay(1000)
                continue
            }
            break
        }
        return online
    }
}
