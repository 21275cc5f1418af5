/*
 * Adds up ad revenue in multi-process MMKV and reports it to Firebase Analytics during a window
 * measured from first launch. On its first call, recordRevenue loads a threshold from remote
 * config and keeps it in memory for the life of the object. Once the window of per hours has
 * passed, each call returns without logging or adding anything. Within the window, each
 * non-negative amount is logged as Ad_Impression_Revenue. When the running total reaches the
 * threshold revenue, the total is logged under report_key and reset to zero.
 */
package ads.max

import android.os.Bundle
import app.json.JsonParser
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import app.util.DataUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.annotations.SerializedName
import com.solrarix.vs.bestfaster.SoarApplication
import com.tencent.mmkv.MMKV

object AdRevenueManager {
    /**
     * Parsed from the "ltv_thresholds" remote config JSON: per is the window length in hours, and
     * revenue is the running total that triggers a report.
     */
    private data class LtvThreshold(
        @SerializedName("report_key") val report_key: String,
        @SerializedName("per") val per: Int,
        @SerializedName("revenue") val revenue: Float
    )

    private var cachedThreshold: LtvThreshold? = null
    /**
     * Set from SoarApplication.currentApp the first time the object is accessed, so the
     * application must exist by then.
     */
    private val analytics = FirebaseAnalytics.getInstance(SoarApplication.currentApp)

    /**
     * Uses DataUtil's install time when it is positive. Otherwise it uses a timestamp stored in
     * MMKV, writing the current time on the first call that finds none, so the window then starts
     * at the first revenue record.
     */
    private fun getFirstLaunchTime(): Long {
        var timestamp = DataUtil.getFirstInstallTime()
        if (timestamp <= 0) {
            val mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            timestamp = mmkv.getLong("sp_first_launched_ts", 0L)
            if (timestamp == 0L) {
                timestamp = System.currentTimeMillis()
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("sp_first_launched_ts", timestamp)
            }
        }
        return timestamp
    }

    /**
     * A parse failure or a null result falls back to the defaults: key Total_Ads_Revenue_001, 168
     * hours and 0.01 revenue.
     */
    private fun loadThreshold(): LtvThreshold {
        try {
            val thresholdJson = RemoteConfigFetcher.getInstance()
                .fetch("ltv_thresholds")
            cachedThreshold = JsonParser.fromJson(thresholdJson, LtvThreshold::class.java)


            if (cachedThreshold == null) {
                cachedThreshold = LtvThreshold(
                    "Total_Ads_Revenue_001",
                    168,
                    0.01f
                )
            }

        } catch (e: Exception) {
            cachedThreshold = LtvThreshold(
                "Total_Ads_Revenue_001",
                168,
                0.01f
            )
        }

        return cachedThreshold!!
    }

    fun recordRevenue(monetary: Float) {
        try {

            if (cachedThreshold == null) {
                cachedThreshold = loadThreshold()
            }

            DataUtil.logTag("TaichiRepository")

            val installTime = getFirstLaunchTime()

            val durationTimeMills = System.currentTimeMillis() - installTime
            // Computed as an Int: with the default of 168 this is 1000*60*60*168 = 604,800,000 ms,
            // which is seven days.
            val durationTimeMillsWithThreshold = 1000 * 60 * 60 * cachedThreshold!!.per
            if (durationTimeMills >= durationTimeMillsWithThreshold) {
                return
            }

            val mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            val sum = mmkv.getFloat("TaiChi3_Total_REVENUE", 0f)


            // A negative amount skips this per-impression event but is still added to the sum
            // below.
            if (monetary >= 0) {
                val adImpressionRevenue = Bundle()
                adImpressionRevenue.putDouble("value", monetary.toDouble())
                adImpressionRevenue.putString("currency", "USD")
                analytics.logEvent("Ad_Impression_Revenue", adImpressionRevenue)
            }

            val newSum = sum + monetary

            // Example: a stored 0.006 plus 0.005 gives 0.011, which meets 0.01, so 0.011 is
            // reported and the stored total becomes 0; any excess over the threshold is not
            // carried forward.
            if (newSum >= cachedThreshold!!.revenue) {


                val thresholdRevenue = Bundle()
                thresholdRevenue.putDouble("value", newSum.toDouble())
                thresholdRevenue.putString("currency", "USD")
                analytics.logEvent(
                    cachedThreshold!!.report_key,
                    thresholdRevenue
                )

                mmkv.putFloat("TaiChi3_Total_REVENUE", 0f).commit()

                DataUtil.logTag("TaichiRepository")

            } else {
                // A negative total is stored as zero rather than carried forward.
                if (newSum < 0) {
                    mmkv.putFloat("TaiChi3_Total_REVENUE", 0f).commit()
                } else {
                    mmkv.putFloat("TaiChi3_Total_REVENUE", newSum).commit()
                }

                DataUtil.logTag("TaichiRepository")
            }
        } catch (e: Exception) {
        }
    }
}
