/*
 * Reports a WebView's page lifecycle to a WebViewCallback: page start clears the error flag and
 * shows loading, any received error sets the flag, and page finish hides loading, notifies the
 * callback, then shows or hides the error view from the flag.
 */
package com.renreren.sdk.v2.activity.view

import android.graphics.Bitmap
import android.os.Message
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CallbackWebViewClient(private val callback: WebViewCallback) : WebViewClient() {
    private var receivedError = false

    override fun onPageFinished(view: WebView?, url: String?) {
        callback.setLoading(false)
        callback.onPageLoaded(view, url)
        callback.setErrorVisible(receivedError)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        receivedError = false
        callback.setLoading(true)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        receivedError = true
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        // Re-sends the form data without asking the user.
        resend?.sendToTarget()
    }
}
