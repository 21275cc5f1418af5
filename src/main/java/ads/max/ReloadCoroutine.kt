/*
 * Waits 5 seconds times MaxAdManager.state, then returns if shouldReload is true. Otherwise it
 * raises state, reloads the ad, and resets state to 1 once it reaches 3.
 */
package ads.max

import app.util.DataUtil
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import kotlinx.coroutines.delay

suspend fun faildReload() {
    DataUtil.logTag("Martin_AD")
    delay(5000 * MaxAdManager.state.toLong())
    if (MaxAdManager.shouldReload()) {
        return
    }
    MaxAdManager.state += 1
    MaxAdManager.loadAd()
    if (MaxAdManager.state >= 3) {
        MaxAdManager.state = 1
    }
}
