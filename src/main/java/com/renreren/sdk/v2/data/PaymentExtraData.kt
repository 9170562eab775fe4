/*
 * Builds the JSON body for a payment step from paRes, merchantData and otp, nests them under a
 * topup object and leaves out null fields; equality and hashing cover all three values.
 */
package com.renreren.sdk.v2.data

import org.json.JSONObject

/** Class to save paRes, md and otp */
internal class PaymentExtraData(val paRes: String?, val merchantData: String?, val otp: String?) {

    /** Convert [PaymentExtraData] into json string */
    fun toJson(): String {
        val jInner = JSONObject()

        paRes?.let { jInner.put("pa_res", it) }
        // merchantData is written under the device_fingerprint_id key; with all three values null,
        // toJson gives {"topup":{}}.
        merchantData?.let { jInner.put("device_fingerprint_id", it) }
        otp?.let { jInner.put("otp", it) }

        val jOut = JSONObject()
        jOut.put("topup", jInner)

        return jOut.toString()
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is PaymentExtraData -> false
        paRes != other.paRes -> false
        merchantData != other.merchantData -> false
        otp != other.otp -> false
        else -> true
    }


    override fun hashCode(): Int = ((paRes.hashCode() * 31 + merchantData.hashCode()) * 31 + otp.hashCode())


    override fun toString() = "PaymentExtraData(paRes=$paRes, md=$merchantData, otp=$otp)"
}
