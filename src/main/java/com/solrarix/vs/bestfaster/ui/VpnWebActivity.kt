/*
 * Shows one web page in a WebView under a title bar with a back button. Callers launch it through
 * start, which stores the title and url as extras. onCreate reads those extras back, configures
 * the WebView settings, attaches the tracking clients and loads the page. Pressing back records
 * the click with Tracker and closes the screen.
 */
package com.solrarix.vs.bestfaster.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import app.ui.binding.WebLayoutBinding
import app.asset.TrackingWebChromeClient
import app.asset.TrackingWebViewClient
import com.bytedance.applog.tracker.Tracker

class VpnWebActivity : BaseActivity() {

    private lateinit var binding: WebLayoutBinding

    /**
     * Read from the title extra in onCreate and shown in the title bar; stays null if the extra is
     * absent.
     */
    private var title: String? = null

    /**
     * Read from the url extra in onCreate and passed to loadUrl once the WebView settings are in
     * place.
     */
    private var url: String? = null

    private lateinit var webSettings: WebSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If there is no intent, or an extra is absent, the field keeps its null value.
        intent?.let {
            title = it.getStringExtra("title")
            url = it.getStringExtra("url")
        }

        binding.webView.webViewClient = TrackingWebViewClient()
        webSettings = binding.webView.settings
        // android 支持本地缓存，离线加载
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        // 支持自动适配，最大限度铺满屏幕
        webSettings.loadWithOverviewMode = true
        // 不支持缩放
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = true
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // With this mode, a page loaded over HTTPS cannot load subresources over plain HTTP.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding.webView.webChromeClient = TrackingWebChromeClient()
        binding.titleText.text = title
        binding.webView.loadUrl(url!!)
        // The method reference fits View.OnClickListener because it takes the clicked View as its
        // only parameter.
        binding.backButton.setOnClickListener(::onCloseClick)
    }

    private fun onCloseClick(view: View) {
        Tracker.onClick(view)
        finish()
    }

    companion object {
        /**
         * Both extras are put even when null, so onCreate reads null back for either one.
         */
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, VpnWebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
