/*
 * Overrides title handling only to hand off to WebChromeClient's default, adding no behavior.
 */
package app.asset

import android.webkit.WebChromeClient
import android.webkit.WebView

class TrackingWebChromeClient: WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

}
