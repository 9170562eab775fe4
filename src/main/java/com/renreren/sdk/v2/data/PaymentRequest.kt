/*
 * Payment request sent as a Message2 of type 8194 and code 4096; payInRenreRen rebuilds it with
 * code 4097 or 4098 when findRenreRenApp returns status 2 or 3.
 */
package com.renreren.sdk.v2.data

import com.renreren.sdk.v2.common.data.Order

class PaymentRequest(
        var token: String? = null,
        var userId: String? = null,
        var attempts: Int = 2,
        var details: Order? = null,
        var item: String? = null,
        var language: String = "en",
        override val code: Int = 4096
) : Message2() {

    override val type: Int
        get() {
            return 8194
        }


}
