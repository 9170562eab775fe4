/*
 * Acts as a gateway between a merchant app and an external app in the com.beeasy.toppay package,
 * either opening its card-linking screen or launching it to pay. The request arrives as a Message2
 * extra put there by start or startFromInvoker, and onCreate routes on its type. A payment creates
 * a PaymentSession whose requestId goes out with the launch intent and is kept across recreation
 * through the saved state. The outcome comes back through onNewIntent, which copies the result
 * extras into a RESULT_OK intent and finishes the activity.
 */
package com.renreren.sdk.v2.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.renreren.sdk.v2.R
import com.renreren.sdk.v2.common.data.ExtraDataBuilder
import com.renreren.sdk.v2.common.data.PaymentSession
import com.renreren.sdk.v2.data.LinkRequest
import com.renreren.sdk.v2.data.Message2
import com.renreren.sdk.v2.data.PaymentRequest
import com.renreren.sdk.v2.util.ActivityUtils

/**
 * 用作商家付款和绑卡的入口
 * Entry for renreren to link and pay
 */
class MerchantGatewayActivity : BaseActivity() {


    /**
     * The extra is read on first access and then cached; it is null when absent, and a
     * Serializable of another type makes the cast throw ClassCastException.
     */
    private val requestDataLazy: Lazy<Message2?> =
            lazy {
                intent.getSerializableExtra("key_request_data") as Message2?
            }

    private val requestData get() = requestDataLazy.value

    /**
     * Set only by launchPayment or by restoring saved state, and compared with the returned id in
     * onNewIntent.
     */
    private var session: PaymentSession? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_merchant_linking_gateway
    }

    override fun getStatusBarColor(): Int {
        return R.color.bg_color_white
    }


    override fun showBlankView() {
    }

    override fun hideBlankView() {
    }

    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation only the session id is restored and nothing is launched again, so the
        // activity just waits for the result in onNewIntent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("renreren_request")) {
                session = PaymentSession(savedInstanceState.getInt("renreren_request"))
            }
            return
        }
        // Type 8193 links and 8194 pays; a null request or any other type finishes at once with no
        // result.
        when (requestData?.type) {
            8193 -> launchLinkingGateway()
            8194 -> launchPayment()
            else -> finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        session?.let { outState.putInt("renreren_request", it.requestId) }
    }

    private fun launchLinkingGateway() {
        // The type code and the object's class can disagree, so a mismatch also finishes instead
        // of casting.
        if (requestData !is LinkRequest) {
            finish()
            return
        }
        // requestData has a custom getter, so Kotlin cannot smart-cast it after the check and an
        // explicit cast is needed.
        val request = requestData as LinkRequest
        // The target class name comes from the request itself; if no such activity exists,
        // startActivity throws ActivityNotFoundException.
        val component = ComponentName("com.beeasy.toppay", request.renreRenGateway)
        val intent = Intent()
        intent.component = component
        intent.putExtra("com.renreren.KEY.MERCHANT_ID", request.merchantId)
        intent.putExtra("com.renreren.KEY.USER_ID", request.userId)
        intent.putExtra("com.renreren.KEY.DEVICE_SECRET", request.deviceSecret)
        intent.putExtra("com.renreren.KEY.SDK_VERSION", 6)
        intent.putExtra("com.renreren.KEY.REQUIRED_RENREREN_VERSION", 65535)
        intent.putExtra("com.renreren.KEY.MERCHANT_PROCESS", applicationContext.packageName)
        // The activity does not finish here, so it stays on the stack to receive the reply.
        startActivity(intent)
    }

    private fun launchPayment() {
        if (requestData !is PaymentRequest) {
            finish()
            return
        }
        val request = requestData as PaymentRequest
        session = PaymentSession()
        val builder = ExtraDataBuilder(6)
        // A null launch intent (package absent or without a launcher activity) ends the activity
        // with no result set.
        val intent = applicationContext.packageManager
            .getLaunchIntentForPackage("com.beeasy.toppay") ?: run {
            finish()
            return
        }
        intent.putExtra("landing_url", request.token)
        intent.putExtra("order_source", request.attempts)
        // Echoed back by the external app and matched against session in onNewIntent.
        intent.putExtra("renreren_request", session?.requestId)
        intent.putExtra("air_third_app_package_name", applicationContext.packageName)
        // Sends this activity's class name as the callback target.
        intent.putExtra("renreren_callback_activity", componentName.className)
        intent.putExtra("payment_start_time", System.currentTimeMillis())
        intent.putExtra("air_sdk_extra_data", builder.build())
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * requestData stays the original request, because its lazy value was cached before setIntent
     * replaces the intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null) {
            val token = intent.getStringExtra("com.renreren.KEY.TOKEN")
            // Missing extras fall back to error code 1, status 5 and session id -1.
            val errorCode = intent.getIntExtra("com.renreren.KEY.ERROR_CODE", 1)
            val errorMsg = intent.getStringExtra("com.renreren.KEY.ERROR_MSG")
            val status = intent.getIntExtra("order_staus", 5)
            val orderId = intent.getStringExtra("air_pay_merchant_order_id")
            val returnSession = PaymentSession(intent.getIntExtra("renreren_request", -1))
            val returnIntent = Intent()
            returnIntent.putExtra("com.renreren.KEY.TOKEN", token)
            returnIntent.putExtra("com.renreren.KEY.ERROR_CODE", errorCode)
            returnIntent.putExtra("com.renreren.KEY.ERROR_MSG", errorMsg)
            // Order details are only passed on for the payment this activity started
            if (session != null && session == returnSession) {
                returnIntent.putExtra("order_staus", status)
                returnIntent.putExtra("air_pay_merchant_order_id", orderId)
            }
            // RESULT_OK is always used; failure is carried only in the error code and message
            // extras.
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, request: Message2) {
            val intent = Intent(activity, MerchantGatewayActivity::class.java)
            intent.putExtra("key_request_data", request)
            // With FORWARD_RESULT the result set here goes to whoever started the calling activity
            // for a result, not to the caller itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun <T : Any> startFromInvoker(invoker: T, request: Message2) {
            // Throws NullPointerException when the invoker cannot be turned into an activity.
            val activity = ActivityUtils.toActivity(invoker)!!
            val intent = Intent(activity, MerchantGatewayActivity::class.java)
            intent.putExtra("key_request_data", request)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            ActivityUtils.startActivityForResultCompat(invoker, intent)
        }
    }

}
