// Stand-in for the ByteDance AppLog SDK (not served): plain analytics that sends nothing.
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Tracker {
    public static void onClick(View view) {
    }

    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
    }

    public static void onPageFinished(WebViewClient client, WebView view, String url) {
    }
}
