/*
 * Base activity that runs a fixed startup order: onCreate sets the subclass layout, colours the
 * status bar, then calls initViews. Subclasses supply the layout, the colour, view setup and
 * blank-view toggling through the abstract hooks.
 */
package com.renreren.sdk.v2.activity

import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

abstract class BaseActivity : AppCompatActivity() {

    @LayoutRes
    abstract fun getLayoutRes(): Int

    @ColorRes
    abstract fun getStatusBarColor(): Int

    abstract fun initViews()

    abstract fun showBlankView()

    abstract fun hideBlankView()

    open fun isLightStatusBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first, because initViews in subclasses looks up views with
        // findViewById.
        setContentView(getLayoutRes())
        applyStatusBar()
        initViews()
    }

    private fun applyStatusBar() {
        // Below API 23 the status bar keeps its theme colour, and the light flag is never applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val statusBarColor = ContextCompat.getColor(this, getStatusBarColor())
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The status bar colour only takes effect with system bar backgrounds drawn and
            // translucency cleared.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            this.statusBarColor = statusBarColor
            if (isLightStatusBar()) {
                // The light flag is ORed in so that existing system UI flags are kept.
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
