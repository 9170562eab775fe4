/*
 * Obtains either a one-time password typed by the user or a 3-D Secure PaRes/MD pair from a
 * WebView, and returns it to PaymentActivity as RESULT_OK extras. start launches it with request
 * code 4369, and onCreate shows either the OTP form or the WebView depending on the request. In
 * the WebView branch a hidden form carrying PaReq, MD and TermUrl posts itself to the ACS URL on
 * load. After every page load, onPageLoaded runs a script that passes the page's PaRes and MD
 * fields to the bridge registered as HTMLOUT, and onSecureResult returns them. Cancelling or going
 * back finishes without setting a result.
 */
package com.renreren.sdk.v2.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import com.renreren.sdk.v2.R
import com.renreren.sdk.v2.activity.view.RenreRenActionBar
import com.renreren.sdk.v2.activity.view.CallbackWebViewClient
import com.renreren.sdk.v2.activity.view.ChromeClient
import com.renreren.sdk.v2.activity.view.JsBridge
import com.renreren.sdk.v2.activity.view.WebViewCallback
import com.renreren.sdk.v2.data.ActionData
import com.renreren.sdk.v2.data.ActionRequest

/**
 * Intent(Activity.RESULT_OK)
 * Extras(
 *        3DS(PaRes,MD)
 *  |     Direct-OTP(OTP)
 *  )
 */
class Otp3dsActivity : BaseActivity(), RenreRenActionBar.ActionBarListener, WebViewCallback {

    private lateinit var webViewContainer: View

    private lateinit var progressBar: ProgressBar

    private lateinit var actionBar: RenreRenActionBar

    private lateinit var webView: WebView

    // otp no 3ds
    private lateinit var otpContainer: View
    private lateinit var btnCancel: View
    private lateinit var btnSubmit: View
    private lateinit var edtOtp: EditText

    override fun getLayoutRes(): Int {
        return R.layout.activity_otp_3ds
    }

    /**
     * The cast is non-null, so a missing or wrongly typed extra throws on first access.
     */
    private val requestDataLazy: Lazy<ActionRequest> =
        lazy {
            intent.getSerializableExtra("key_request_data") as ActionRequest
        }

    private fun getRequestData(): ActionRequest {
        return requestDataLazy.value
    }

    override fun getStatusBarColor(): Int {
        return R.color.bg_color_white
    }

    /**
     * The bar shows while loading and disappears once progress reaches 100.
     */
    override fun onProgressChanged(value: Int) {
        progressBar.progress = value
        progressBar.visibility = if (value == 100) View.GONE else View.VISIBLE

    }

    override fun setLoading(isLoading: Boolean) {
    }

    override fun showBlankView() {
    }

    override fun hideBlankView() {
    }

    override fun setErrorVisible(visible: Boolean) {

    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initViews() {
        webViewContainer = findViewById(R.id.webViewContainer)
        progressBar = findViewById(R.id.progressBar)
        actionBar = findViewById(R.id.actionBar)
        actionBar.setListener(this)
        webView = findViewById(R.id.webView)
        webView.webViewClient = CallbackWebViewClient(this)
        webView.webChromeClient = ChromeClient(this)
        // The name HTMLOUT must match the window.HTMLOUT call in the script run by onPageLoaded.
        webView.addJavascriptInterface(JsBridge(this), "HTMLOUT")
        val settings = webView.settings
        settings.setSupportMultipleWindows(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Appends " BeePay/6" to the default user agent, for example "...Mobile Safari/537.36
        // BeePay/6".
        val ua = settings.userAgentString + " BeePay/6"
        settings.userAgentString = ua

        otpContainer = findViewById(R.id.otpContainer)
        btnCancel = findViewById(R.id.btnCancel)
        // Cancel finishes without setResult, so the caller sees RESULT_CANCELED.
        btnCancel.setOnClickListener { onBackPressed() }
        btnSubmit = findViewById(R.id.btnSubmit)
        btnSubmit.setOnClickListener { submitOtp() }
        edtOtp = findViewById(R.id.edtOtp)
        edtOtp.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only while the field holds at least one character.
                btnSubmit.isEnabled = !(s == null || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onActionBarClick() {
        onBackPressed()
    }

    override fun getView(): View {
        return webViewContainer
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getRequestData().enabled) {
            // Only need input otp
            otpContainer.visibility = View.VISIBLE
            webViewContainer.visibility = View.GONE

        } else {
            otpContainer.visibility = View.GONE
            webViewContainer.visibility = View.VISIBLE
            // 需要3ds,跳转到3ds登录页面
            val actionData = getRequestData().actionData
            val array = ArrayMap<String, String>()
            array["PaReq"] = actionData.paReq
            // The form's MD field is filled from the action data's xid.
            array["MD"] = actionData.xid
            array["TermUrl"] = actionData.termUrl
            val page = buildAutoSubmitForm(actionData.acsUrl, array)
            // With a null base URL the page loads as about:blank, and its onload handler posts the
            // form to the ACS URL.
            webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null)
        }
    }

    /**
     * Values and the action URL are HTML-encoded, so a value of a&b is written as a&amp;b. Field
     * names are inserted as given.
     */
    private fun buildAutoSubmitForm(url: String?, params: ArrayMap<String, String>): String {
        // The onload handler submits the form named PAEnrollForm as soon as the page loads, so the
        // user never sees the form.
        val formBuilder = StringBuilder()
            .append("<html><body onload=\"document.PAEnrollForm.submit();\"><form style=\"display:none\" id=\"PAEnrollForm\" name=\"PAEnrollForm\" action=\"${TextUtils.htmlEncode(url)}\" method=\"post\"/>")
        for (entry in params.entries) {
            val name = entry.key
            val value = entry.value
            formBuilder.append(buildHiddenInput(name, value))
        }
        formBuilder.append("</form></body></html>")
        return formBuilder.toString()
    }

    private fun buildHiddenInput(name: String, value: String): String {
        // The field name fills both id and name, and only the value is encoded, so a value of a"b
        // is written as a&quot;b.
        return String.format(
            "<input type=\"hidden\" id=\"%1\$s\" name=\"%2\$s\" value=\"%3\$s\"/>",
            name, name, TextUtils.htmlEncode(value)
        )
    }

    companion object {
        @JvmStatic
        internal fun start(activity: PaymentActivity, isOtp: Boolean, actionData: ActionData?) {
            // A null actionData launches nothing, so the caller gets no result for request code
            // 4369.
            if (actionData != null) {
                val intent = Intent(activity, Otp3dsActivity::class.java)
                intent.putExtra("key_request_data", ActionRequest(isOtp, actionData))
                activity.startActivityForResult(intent, 4369)
            }
        }
    }

    /**
     * The caller reads the pair from the PaRes and MD extras.
     */
    override fun onSecureResult(paRes: String, md: String) {
        val result = Intent()
        result.putExtra("PaRes", paRes)
        result.putExtra("MD", md)
        setResult(Activity.RESULT_OK, result)
        finish()
    }


    /**
     * Runs on every page, including the ACS pages; where a PaRes or MD field is missing, the
     * indexing yields undefined, the script throws, and the bridge is never called.
     */
    override fun onPageLoaded(webView: WebView?, url: String?) {
        // Hands the PaRes and MD fields of the loaded page to the JS bridge
        webView?.loadUrl("javascript:window.HTMLOUT.getData(document.getElementsByName('PaRes')[0].value,document.getElementsByName('MD')[0].value);")
    }


    private fun submitOtp() {
        // The OTP is returned exactly as typed, with no trimming or format check.
        val otp = edtOtp.text.toString()
        val intent = Intent()
        intent.putExtra("OTP", otp)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
