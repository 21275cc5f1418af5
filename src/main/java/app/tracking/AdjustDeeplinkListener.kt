package app.tracking

import android.net.Uri

import com.adjust.sdk.OnDeeplinkResponseListener

/**
 * Adjust deep link listener that keeps Adjust from opening received deep links itself.
 */
class AdjustDeeplinkListener : OnDeeplinkResponseListener {

    /**
     * Returning false tells Adjust not to launch the received deep link.
     */
    override fun launchReceivedDeeplink(uri: Uri?): Boolean {
        // Every uri, including null, gives false, so Adjust never opens a link itself.
        return false
    }
}
