package com.renreren.sdk.v2.activity.view

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands the page's load progress to the callback.
 */
class ChromeClient(private val callback: WebViewCallback) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        callback.onProgressChanged(newProgress)
    }
}
