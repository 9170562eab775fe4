/*
 * Drives one payment screen. The request arrives as a serialized intent extra, its details start a
 * payment in PaymentRepository, and each state the repository emits is routed by status to show
 * the blank view or to handle a payment or action response. Responses may chain further
 * executePayment calls or open Otp3dsActivity, whose result resumes the payment with the saved
 * apRef. The screen ends through finish or finishWithStatus.
 */
package com.renreren.sdk.v2.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.renreren.sdk.v2.payInRenreRen
import com.renreren.sdk.v2.R
import com.renreren.sdk.v2.activity.view.RenreRenActionBar
import com.renreren.sdk.v2.data.PaymentExtraData
import com.renreren.sdk.v2.data.PaymentRequest
import com.renreren.sdk.v2.data.PaymentResponse
import com.renreren.sdk.v2.payment.HttpClientState
import com.renreren.sdk.v2.payment.PaymentRepository

internal class PaymentActivity : BaseActivity(), RenreRenActionBar.ActionBarListener {

    private lateinit var actionBar: RenreRenActionBar
    private lateinit var btnPay: Button
    private lateinit var blankView: View
    /**
     * Holds the apRef of the response that opened Otp3dsActivity, so onActivityResult can resume
     * that same payment.
     */
    private var pendingContent: String = ""

    /**
     * Read from the intent on first use. Later handlers overwrite its token field in place.
     */
    private val requestData: PaymentRequest by lazy { intent.getSerializableExtra("key_request_data") as PaymentRequest }

    override fun getLayoutRes() = R.layout.activity_payment

    override fun getStatusBarColor() = R.color.status_bar_blue

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initViews() {
        actionBar = findViewById(R.id.actionBar)
        actionBar.setListener(this)

        btnPay = findViewById(R.id.btnUseRenreRen)
        btnPay.setOnClickListener {
            // Hands the request to payInRenreRen and closes this screen without setting a result.
            payInRenreRen(this@PaymentActivity, requestData)
            finish()
        }

        blankView = findViewById(R.id.blankView)
    }

    override fun onActionBarClick() {
        finish()
    }

    override fun onCreate(state: Bundle?) {
        // super.onCreate already ran initViews, so blankView exists before any repository event is
        // handled.
        super.onCreate(state)
        (requestData.details ?: run { finish(); return }).let {
            // Reached only when details is non-null. Otherwise the elvis branch finishes and
            // returns, so no payment starts and nothing is observed.
            PaymentRepository.initPayment(it, requestData.language)
            PaymentRepository.result.observe(this) { handlePaymentEvent(it) }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code is handled here. Any other code goes to the superclass.
        if (requestCode == 4369) {
            // A non-OK result from the challenge screen ends the payment with status 99.
            if (resultCode == Activity.RESULT_OK) {
                val paRes = data?.getStringExtra("PaRes")
                val md = data?.getStringExtra("MD")
                val shortCode = data?.getStringExtra("OTP")
                // Resumes the saved payment with the PaRes, MD and OTP extras serialized by
                // PaymentExtraData. Each of them is null if the result intent lacks it.
                PaymentRepository.executePayment(pendingContent, PaymentExtraData(paRes, md, shortCode).toJson())
            } else
                finishWithStatus(99)
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Null events and unknown statuses are ignored. A transport error ends with status 99.
     */
    private fun handlePaymentEvent(payment: HttpClientState?) {
        if (payment == null) {
            return
        }

        // Status 1 only shows the blank view. Statuses 2 and 3 pass the response to the payment
        // handler or the action handler.
        when (payment.status) {
            1 -> {
                showBlankView()
            }

            2 -> {
                handlePaymentResult(payment.response)
            }

            3 -> {
                handleActionResult(payment.response)
            }

            4 -> {
                finishWithStatus(99)
            }
        }
    }

    private fun handlePaymentResult(apiResponse: PaymentResponse?) {
        if (apiResponse == null) {
            // A missing response finishes without setResult, so the caller gets the default
            // cancelled result.
            finish()
            return
        }

        // With no action, code 0 continues with executePayment on apRef, and any other code ends
        // the screen with that code. For example, code 5 finishes with order_staus 5.
        if (apiResponse.action == null) {
            if (apiResponse.code == 0) {
                PaymentRepository.executePayment(apiResponse.apRef!!)
            } else {
                finishWithStatus(apiResponse.code)
            }
        } else {
            // Types 1 and 2 both save apRef and open Otp3dsActivity, differing only in the boolean
            // flag. Type 3 hides the blank view and stores landingUrl as the token. Other types
            // are ignored.
            when (apiResponse.action.actionType) {
                0 -> {
                    showBlankView()
                    PaymentRepository.executePayment(apiResponse.apRef!!)
                }

                1 -> {
                    showBlankView()
                    pendingContent = apiResponse.apRef!!
                    Otp3dsActivity.start(this, false, apiResponse.action.data)
                }

                2 -> {
                    showBlankView()
                    pendingContent = apiResponse.apRef!!
                    Otp3dsActivity.start(this, true, apiResponse.action.data)
                }

                3 -> {
                    hideBlankView()
                    requestData.token = apiResponse.action.data?.landingUrl
                }

                else -> {
                }
            }
        }
    }

    private fun handleActionResult(apiResponse: PaymentResponse?) {
        if (apiResponse == null) {
            finish()
            return
        }

        if (apiResponse.action == null) {
            finishWithStatus(apiResponse.code)
        } else {
            // Here type 1 leaves the screen as it is, and type 2 finishes with no result set. Type
            // 0 and any unlisted type end with the response code.
            when (apiResponse.action.actionType) {
                0 -> {
                    finishWithStatus(apiResponse.code)
                }
                3 -> {
                    requestData.token = apiResponse.action.data?.landingUrl
                    blankView.visibility = View.GONE
                }
                1 -> {
                    // do nothing
                }
                2 -> {
                    finish()
                }
                else -> {
                    finishWithStatus(apiResponse.code)
                }
            }
        }
    }

    private fun finishWithStatus(code: Int) {
        val intent = Intent().also {
            // The result code is RESULT_OK here. The outcome is carried only by the order_staus
            // extra.
            it.putExtra("order_staus", code)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showBlankView() {
        blankView.visibility = View.VISIBLE
    }

    override fun hideBlankView() {
        blankView.visibility = View.GONE
    }
}
