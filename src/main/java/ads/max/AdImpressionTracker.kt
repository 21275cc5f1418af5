/*
 * Builds an ad-impression event from a MaxAd and sends it to two analytics sinks, after passing
 * the ad's revenue to AdRevenueManager. A null context, a null ad or a null ad type makes it
 * return without doing anything. If the line-item lookup fails, the error is printed and the event
 * is still sent without the m_ fields. Any other exception drops the rest of the work silently.
 */
package ads.max

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.remote.config.events.EventReporter
import app.util.DataUtil
import com.applovin.mediation.MaxAd
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 上报广告展示事件及收益
 */

object AdImpressionTracker {
    fun trackAdImpression(context: Context?, ad: MaxAd?) {
        if (context == null) return
        if (ad == null) return
        try {
            // A null ad type ends tracking here, before any revenue is recorded.
            val adType = DataUtil.getAdType(ad) ?: return

            val bundle = Bundle()
            bundle.putString("sdk_name", DataUtil.getSdkName("47"))
            if (!TextUtils.isEmpty(ad.adUnitId)) {
                bundle.putString("pid", ad.adUnitId)
            }
            if (!TextUtils.isEmpty(adType)) {
                bundle.putString("type", DataUtil.getTypeName(adType))
            }

            // This inner try catches Error as well as Exception, so a failed line-item lookup
            // cannot stop revenue recording or event logging.
            try {
                val taurusXAd = DataUtil.generateSecondaryLineItem("NoTaurusXHelper", ad)
                val sdkName = taurusXAd.lineItem.network.networkId.toString()
                bundle.putString("m_sdk_name", DataUtil.getSdkName(sdkName))
                bundle.putString("m_pid", taurusXAd.lineItem.adUnitId)
                bundle.putString("m_ecpm", taurusXAd.lineItem.eCPM.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
            DataUtil.logTag("Martin_AD")

            // Revenue is recorded once per impression, before either event is logged.
            AdRevenueManager.recordRevenue(ad.revenue.toFloat())
            val params: MutableMap<String, String> = java.util.HashMap()
            params["type"] = DataUtil.getTypeName(adType)
            // If the line-item block failed, getString returns null and toString turns it into the
            // text "null", so the key is always present.
            params["m_sdk_name"] = bundle.getString("m_sdk_name").toString()
            EventReporter.getInstance().logEventWithParams("w_ad_imp", params)
            // The same event name goes to Firebase with the full bundle, including pid and the m_
            // fields, while EventReporter receives only type and m_sdk_name.
            FirebaseAnalytics.getInstance(context)
                .logEvent("w_ad_imp", bundle)
        }catch (e:Exception){
        }
    }
}
