/*
 * Called from page JavaScript, it forwards getData to the callback only when both pares and md are
 * non-null.
 */
package com.renreren.sdk.v2.activity.view

import android.webkit.JavascriptInterface

internal class JsBridge constructor(val callback: WebViewCallback) {

    @Suppress("unused")
    @JavascriptInterface
    fun getData(pares: String?, md: String?) {
        if (pares != null && md != null) {
            callback.onSecureResult(pares, md)
        }
    }
}
