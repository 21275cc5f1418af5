/*
 * Works out from the Play install referrer whether the install is organic, once the client
 * connection has been set up. It reads the referrer string on an OK response. If the string
 * contains utm_medium=organic, it reports organic_kv and sets the organic flag to true; otherwise
 * it reports non_organic_kv and sets the flag to false. Both events carry the raw referrer.
 */
package app.core

import android.util.Log
import app.tracking.setOrganic
import app.remote.config.events.EventReporter
import app.util.DataUtil
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.solrarix.vs.bestfaster.SoarApplication

/**
 * 谷歌市场用户来源
 */
class InstallReferrerHandler constructor(private val client: InstallReferrerClient, private val application: SoarApplication) : InstallReferrerStateListener {
    /**
     * Only OK is handled. Other response codes just end the connection and leave the organic flag
     * unchanged.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    // Reading the referrer can throw; the exception is printed, and the connection
                    // is still ended below.
                    val response = client.installReferrer
                    val referrer = response.installReferrer
                    // Logs the full referrer at error level under the application's tag.
                    Log.e(application.installReferrerTag, "referrer:$referrer")
                    // An empty referrer sends no event and leaves the organic flag as it was.
                    if (referrer.isNotEmpty()) {
                        // This is a plain substring match on the raw string, so
                        // "utm_source=x&utm_medium=organic" counts as organic.
                        val pos = referrer.indexOf("utm_medium=organic")
                        if (pos >= 0) {
                            DataUtil.logTag(application.installReferrerTag)
                            val data: MutableMap<String, String> = HashMap()
                            data["organic"] = "organic"
                            data["referrer"] = referrer
                            EventReporter.getInstance().logEventWithParams("organic_kv", data)
                            setOrganic(true)
                        } else {
                            DataUtil.logTag(application.installReferrerTag)
                            val data: MutableMap<String, String> = HashMap()
                            data["organic"] = "non_organic"
                            data["referrer"] = referrer
                            EventReporter.getInstance().logEventWithParams("non_organic_kv", data)
                            setOrganic(false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                client.endConnection() // 关闭
            }
            else -> client.endConnection()
        }
    }

    /**
     * A disconnection is ignored, and no reconnect is attempted here.
     */
    override fun onInstallReferrerServiceDisconnected() {}

}
