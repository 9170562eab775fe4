/*
 * Sends payment init and exec requests as form POSTs and publishes each phase through one shared
 * LiveData. initPayment stores the merchant app id, sign and language, posts a loading state, and
 * enqueues the init call. executePayment reuses those stored values, so it must come after
 * initPayment. The callbacks run on OkHttp's background thread, so they use postValue, and
 * observers may see only the latest of states posted in quick succession.
 */
package com.renreren.sdk.v2.payment

import android.arch.lifecycle.MutableLiveData
import com.renreren.sdk.v2.common.data.Order
import com.renreren.sdk.v2.util.SdkConfig
import com.renreren.sdk.v2.data.PaymentResponse
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object PaymentRepository {
    var merchantAppId: Int = 0
    /**
     * Both lateinit fields are set only in initPayment; calling executePayment first reads them
     * uninitialized and throws UninitializedPropertyAccessException.
     */
    lateinit var sign: String
    lateinit var languageOption: String
    /**
     * One stream is shared by both calls, so each new request overwrites the previous state.
     */
    val result = MutableLiveData<HttpClientState>()
    private val client =
        OkHttpClient().newBuilder().cache(null).build()

    class InitCallback : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
            result.postValue(HttpClientState(HttpClientState.STATE_ERROR, null))
        }

        override fun onResponse(call: Call?, response: Response?) {
            // A non-success HTTP status still posts STATE_INITIALIZED, not STATE_ERROR, with a
            // null response; only transport failures reach onFailure and STATE_ERROR.
            if (response != null && response.isSuccessful) {
                // A body that fails to parse is swallowed and reported as a null response under
                // the same state, so observers must check for null even on success.
                val data = try { PaymentResponse.parse(response.body()?.string()) } catch (e: Exception) { null }
                result.postValue(HttpClientState(HttpClientState.STATE_INITIALIZED, data))
            } else {
                // Closing frees the connection, because the body is never read on this path.
                response?.close()
                result.postValue(HttpClientState(HttpClientState.STATE_INITIALIZED, null))
            }
        }

    }

    class ExecCallback : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
            result.postValue(HttpClientState(HttpClientState.STATE_ERROR, null))
        }

        override fun onResponse(call: Call?, response: Response?) {
            if (response != null && response.isSuccessful) {
                val data = try { PaymentResponse.parse(response.body()?.string()) } catch (e: Exception) { null }

                result.postValue(HttpClientState(HttpClientState.STATE_DONE, data))
            } else {
                response?.close()
                result.postValue(HttpClientState(HttpClientState.STATE_DONE, null))
            }
        }
    }

    fun initPayment(
        order: Order,
        language: String
    ) {
        merchantAppId = order.appId
        sign = "cccccccccccccccccccccccccccccccc"
        languageOption = language
        //init payment
        val request = FormBody.Builder()
            .add("app_id", order.appId.toString())
            .add("order_id", order.orderId)
            .add("currency", order.currency)
            .add("payable_amount", order.payableAmount.toString())
            .add("expiry_time", order.expiryTime.toString())
            .add("item_name", order.itemName)
            .add("item_image", order.itemImage)
            .add("extra_data", order.extraData)
            .add("user_ref", order.userRef)
            .add("order_sign_type", order.orderSignType.toString())
            .add("order_sign", order.orderSign)
            .add("payment_token", SdkConfig.linkingToken)
            .add("language", languageOption)
            .add("sign_type", 12.toString())
            .add("sign", sign)
            .build()
        val init = Request.Builder()
            .url("https://api.wallet.example/pay/payment_init")
            .post(request)
            .build()
        // Loading is posted before enqueueing, so it is set before any result the callback posts.
        result.postValue(HttpClientState(HttpClientState.STATE_LOADING, null))
        client.newCall(init)
            .enqueue(InitCallback())
    }

    /**
     * Sends only the stored app id, language and sign along with the given reference; extraData
     * defaults to empty.
     */
    fun executePayment(
        apRef: String, extraData: String = ""
    ) {
        //exec payment
        val request = FormBody.Builder()
            .add("app_id", merchantAppId.toString())
            .add("ap_ref", apRef)
            .add("language", languageOption)
            .add("extra_data", extraData)
            .add("payment_token", SdkConfig.linkingToken)
            .add("sign_type", 12.toString())
            .add("sign", sign)
            .build()
        val init = Request.Builder()
            .url("https://api.wallet.example/pay/payment_exec")
            .post(request)
            .build()
        result.postValue(HttpClientState(HttpClientState.STATE_LOADING, null))
        client.newCall(init)
            .enqueue(ExecCallback())
    }
}
