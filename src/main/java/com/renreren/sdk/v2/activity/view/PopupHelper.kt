/*
 * Wraps a content view in a PopupWindow, full screen by default, and shows it centred in the
 * anchor's window. Showing is posted to the anchor's queue and is skipped unless the anchor then
 * has a window token. The soft keyboard is hidden once the popup is shown.
 */
package com.renreren.sdk.v2.activity.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import com.renreren.sdk.v2.R

internal class PopupHelper constructor(
        val contentView: View,
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        val height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        val isCancellable: Boolean = false
) {
    /**
     * The window that shows the content view, made from the constructor's size and cancellable flag.
     */
    var popup: PopupWindow = PopupWindow(contentView, width, height, isCancellable)
    private var animStyle: Int = R.style.popup_anim

    private fun hideKeyboard() {
        val imManager = contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imManager.hideSoftInputFromWindow(contentView.windowToken, 0)
    }

    fun showAtAnchor(anchor: View?, animate: Boolean = true) {
        anchor?.apply {
            // A null anchor or context does nothing, and no error is raised.
            if (context != null)
                post {
                    if (windowToken != null) {
                        if (animate) {
                            // The style is set only when animate is true. A call with false keeps
                            // whatever style the popup already has.
                            popup.animationStyle = animStyle
                        }
                        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
                        hideKeyboard()
                    }
                }
        }
    }
}
