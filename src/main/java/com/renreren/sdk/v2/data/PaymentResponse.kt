/*
 * Reads payment response JSON into a code, an optional Action and an optional ap_ref value; the
 * action text is parsed in turn by Action.parse and then by ActionData.parse.
 */
package com.renreren.sdk.v2.data

import org.json.JSONObject

/** Class that represent payment response received from renreren */
class PaymentResponse(
        val code: Int,
        val action: Action?,
        val apRef: String?
) {

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is PaymentResponse -> false
        code != other.code -> false
        action != other.action -> false
        apRef != other.apRef -> false
        else -> true
    }

    override fun hashCode(): Int = (code * 31 + (action?.hashCode() ?: 0)) * 31 + (apRef?.hashCode() ?: 0)


    override fun toString() = "PaymentResponse(code=$code, action=$action, apRef=$apRef)"

    companion object {

        /** Parse json to [PaymentResponse] */
        @JvmStatic
        fun parse(json: String?): PaymentResponse? {
            if (json.isNullOrEmpty()) {
                return null
            }

            val jp = JSONObject(json)

            // A missing code gives 5, and a missing action or ap_ref gives null; null or empty
            // input returns null, while malformed JSON at any level throws JSONException.
            val code = jp.optInt("code", 5)
            val actionStr = jp.optString("action", null)
            val action = Action.parse(actionStr)
            val apRef = jp.optString("ap_ref", null)

            return PaymentResponse(code, action, apRef)
        }
    }
}
