/*
 * Gives an empty body for each MaxAdListener callback it declares; the class is open so subclasses
 * override only the events they need.
 */
package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

/* 空实现的广告事件监听器 */
open class EmptyAdListener : MaxAdListener{
    override fun onAdLoaded(ad: MaxAd) { }
    override fun onAdDisplayed(ad: MaxAd) {}
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdClicked(ad: MaxAd) {}
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
}
