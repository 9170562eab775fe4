/*
 * Linking request sent as a Message2 of type 8193; its code is the reason, 4096 unless
 * startLinking set 4097 or 4098.
 */
package com.renreren.sdk.v2.data

class LinkRequest(
        var merchantId: String?,
        var userId: String?,
        var renreRenGateway: String? = null,      // 钱包地址
        var deviceSecret: String? = null,

        val reason: Int = 4096
) : Message2() {

    override val type: Int
        get() {
            return 8193
        }

    override val code: Int
        get() {
            return reason
        }



}
