/*
 * Carries the five text fields of one action, read from snake_case JSON keys by parse; it is
 * Serializable, like the Message2 request that holds it.
 */
package com.renreren.sdk.v2.data

import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class ActionData(
        val termUrl: String?,
        val paReq: String?,
        val xid: String?,
        val acsUrl: String?,
        val landingUrl: String?
) : Serializable {

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is ActionData -> false
        termUrl != other.termUrl -> false
        paReq != other.paReq -> false
        xid != other.xid -> false
        acsUrl != other.acsUrl -> false
        landingUrl != other.landingUrl -> false
        else -> true
    }


    /**
     * Kotlin's hashCode on a null String gives 0, so null fields hash the way equals compares
     * them, and equal objects get equal hashes.
     */
    override fun hashCode(): Int = ((((termUrl.hashCode() * 31 + paReq.hashCode()) * 31 + xid.hashCode()) * 31 + acsUrl.hashCode()) * 31 + landingUrl.hashCode())


    override fun toString(): String {
        return "ActionData(termUrl=$termUrl, paReq=$paReq, xid=$xid, acsUrl=$acsUrl, landingUrl=$landingUrl)"
    }

    companion object {

        /** Parse json to [ActionData] */
        @JvmStatic
        @Throws(JSONException::class)
        fun parse(json: String?): ActionData? {
            // Null or empty input returns null; malformed JSON throws JSONException; each missing
            // key leaves its field null.
            if (json.isNullOrEmpty()) {
                return null
            }

            val jActionData = JSONObject(json)

            val termUrl = jActionData.optString("term_url", null)
            val paReq = jActionData.optString("pa_req", null)
            val xid = jActionData.optString("xid", null)
            val acsUrl = jActionData.optString("acs_url", null)
            val landingUrl = jActionData.optString("landing_url", null)

            return ActionData(termUrl, paReq, xid, acsUrl, landingUrl)
        }
    }
}
