package com.renreren.sdk.v2.activity.view

import android.content.Context
import android.view.View
import android.webkit.WebView

internal class WebPopupController constructor(private val context: Context) {

    var webView: WebView? = null

    private var popupHelper: PopupHelper? = null

    fun showPopup(anchor: View) {
        // Each call builds a new helper with the web view as content, replacing the previous one.
        popupHelper = PopupHelper(webView!!)
        popupHelper?.showAtAnchor(anchor, true)
    }
}
