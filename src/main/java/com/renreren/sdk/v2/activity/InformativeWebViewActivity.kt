/*
 * Shows one web page whose address comes in the "key_url" intent extra, opened through start.
 * initViews wires up the action bar, the progress bar and the WebView, turns JavaScript on and
 * then loads the address. If the address is missing or empty, the activity finishes without
 * touching the WebView. The chrome client reports loading progress to onProgressChanged, and most
 * of the other WebViewCallback hooks do nothing here.
 */
package com.renreren.sdk.v2.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.renreren.sdk.v2.R
import com.renreren.sdk.v2.activity.view.RenreRenActionBar
import com.renreren.sdk.v2.activity.view.CallbackWebViewClient
import com.renreren.sdk.v2.activity.view.ChromeClient
import com.renreren.sdk.v2.activity.view.WebViewCallback

class InformativeWebViewActivity : BaseActivity(), RenreRenActionBar.ActionBarListener,
    WebViewCallback {

  /**
   * Read lazily on first access, once the intent is available. It is null when the extra is
   * absent, which initViews treats the same as an empty string.
   */
  private val url: String? by lazy { intent.getStringExtra("key_url") }

  /**
   * View references.
   */
  lateinit var actionBar: RenreRenActionBar
  lateinit var progressBar: ProgressBar
  /**
   * Left unassigned on the early-finish path of initViews, so reading it there, for example
   * through getView, throws UninitializedPropertyAccessException.
   */
  lateinit var webView: WebView

  /**
   * Members and overrides.
   */
  val webViewClient = CallbackWebViewClient(this)

  val webChromeClient = ChromeClient(this)

  override fun getStatusBarColor(): Int {
    return R.color.status_bar_blue
  }

  override fun getLayoutRes(): Int {
    return R.layout.activity_informative_web_view
  }

  override fun showBlankView() {

  }

  override fun hideBlankView() {

  }

  override fun setLoading(isLoading: Boolean) {
  }

  override fun setErrorVisible(isVisible: Boolean) {
  }

  override fun onProgressChanged(progress: Int) {
    progressBar.progress = progress
    // For example, progress 40 shows the bar at 40, and progress 100 hides it.
    progressBar.visibility = if (progress == 100) View.GONE else View.VISIBLE
  }

  override fun getView(): View {
    return webView
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun initViews() {
    actionBar = findViewById(R.id.actionBar)
    actionBar.setListener(this)

    progressBar = findViewById(R.id.progressBar)

    if (TextUtils.isEmpty(url)) {
      finish()
    } else {
      webView = findViewById(R.id.webView)
      webView.webViewClient = webViewClient
      webView.webChromeClient = webChromeClient
      val settings = webView.settings
      settings.javaScriptEnabled = true
      // The !! cannot fail, because the isEmpty check above already rules out null.
      webView.loadUrl(url!!)
    }
  }

  override fun onActionBarClick() {
    finish()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    finish()
  }

  override fun onPageLoaded(view: WebView?, url: String?) {

  }

  override fun onSecureResult(paRes: String, md: String) {

  }

  companion object {

    @JvmStatic
    fun start(activity: BaseActivity, url: String) {
      val intent = Intent(activity, InformativeWebViewActivity::class.java)
      intent.putExtra("key_url", url)
      activity.startActivity(intent)
    }

  }

}
