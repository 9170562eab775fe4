/*
 * Pairs a request phase, one of the four STATE constants, with the parsed response, which may be
 * null.
 */
package com.renreren.sdk.v2.payment

import com.renreren.sdk.v2.data.PaymentResponse

data class HttpClientState(val status: Int, val response: PaymentResponse?) {
    companion object {
        const val STATE_LOADING = 1
        const val STATE_INITIALIZED = 2
        const val STATE_DONE = 3
        const val STATE_ERROR = 4
    }
}
