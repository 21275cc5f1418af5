/*
 * Forwards each paid-revenue callback to AdImpressionTracker, using SoarApplication.currentApp as
 * the context.
 */
package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.solrarix.vs.bestfaster.SoarApplication

/* 广告收益监听器 */
open class AdRevenueListener : MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd?) {
        AdImpressionTracker.trackAdImpression(SoarApplication.currentApp, ad);
    }
}
