/*
 * Reports page start and finish to Tracker before the default handling. Links starting with http,
 * which includes https, load in the same WebView, and every other URL scheme is swallowed.
 */
package app.asset

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.applog.tracker.Tracker

class TrackingWebViewClient: WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return if (url.startsWith("http")) {
            view.loadUrl(url)
            super.shouldOverrideUrlLoading(view, url)
        } else {
            // Returning true marks a non-http URL as handled, so nothing loads.
            true
        }
    }
    override fun onPageFinished(view: WebView?, url: String?) {
        Tracker.onPageFinished(this, view, url)
        super.onPageFinished(view, url)
    }
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Tracker.onPageStarted(this, view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }
}
