package app.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import ads.model.Network
import ads.model.SecondaryLineItem
import com.applovin.mediation.MaxAd
import com.solrarix.vs.bestfaster.SoarApplication

/**
 * Small helpers shared by the app: log markers, toasts, the install time and the ad naming rules.
 */
object DataUtil {
    private val adTypes = mapOf("BANNER" to "1", "INTER" to "2", "NATIVE" to "3", "REWARDED" to "4")
    private val typeNames = mapOf("1" to "banner", "2" to "interstitial", "3" to "native", "4" to "rewarded")
    private val sdkNames = mapOf("47" to "applovin_max", "1" to "admob", "2" to "facebook", "3" to "unity")

    /** Logs that the caller ran, under the given tag. */
    fun logTag(tag: String) {
        Log.d(tag, Thread.currentThread().stackTrace.getOrNull(3)?.methodName ?: "")
    }

    fun showToast(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** The time the package was first installed, or 0 when the package manager can't tell. */
    fun getFirstInstallTime(): Long = try {
        val app = SoarApplication.getInstance()
        app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
    } catch (e: Exception) {
        0L
    }

    /** The type id of an ad's format, or null for a format that isn't tracked. */
    fun getAdType(ad: MaxAd): String? = adTypes[ad.format?.label]

    fun getTypeName(typeId: String): String = typeNames[typeId] ?: "unknown"

    fun getSdkName(networkId: String): String = sdkNames[networkId] ?: "sdk_$networkId"

    /** The line item that served the ad, with its network, ad unit and eCPM (revenue per thousand). */
    fun generateSecondaryLineItem(helperName: String, ad: MaxAd): SecondaryLineItem {
        val info = SecondaryLineItem.LineItemInfo()
        info.network = Network(sdkNames.entries.firstOrNull { it.value == ad.networkName?.lowercase() }?.key?.toInt() ?: 47)
        info.adUnitId = ad.adUnitId
        info.eCPM = ad.revenue * 1000
        Log.d(helperName, info.adUnitId ?: "")
        return SecondaryLineItem(info)
    }
}
