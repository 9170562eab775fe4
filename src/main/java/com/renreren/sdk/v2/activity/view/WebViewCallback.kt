/*
 * Declares the hooks through which a WebView client drives the host's loading state, error view
 * and page events.
 */
package com.renreren.sdk.v2.activity.view

import android.view.View
import android.webkit.WebView

interface WebViewCallback {
    fun setLoading(loading: Boolean)
    fun onSecureResult(paRes: String, md: String)
    fun onProgressChanged(progress: Int)
    fun setErrorVisible(visible: Boolean)
    fun onPageLoaded(view: WebView?, url: String?)
    fun getView(): View
}
