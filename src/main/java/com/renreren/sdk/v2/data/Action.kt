/*
 * Holds one action from a payment response and builds it from JSON, handing the nested data field
 * to ActionData.parse; equality and hashing cover all three fields.
 */
package com.renreren.sdk.v2.data

import org.json.JSONException
import org.json.JSONObject

class Action(
        val actionType: Int,
        val message: String?,
        val data: ActionData?
) {

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is Action -> false
        actionType != other.actionType -> false
        message != other.message -> false
        data != other.data -> false
        else -> true
    }

    override fun hashCode(): Int = (actionType.hashCode() * 31 + (message?.hashCode() ?: 0)) * 31 + (data?.hashCode() ?: 0)


    override fun toString() = "Action(actionType=$actionType, message=$message, data=$data)"

    companion object {

        /** Parse json to [Action] */
        @JvmStatic
        @Throws(JSONException::class)
        fun parse(json: String?): Action? {
            if (json.isNullOrEmpty()) {
                return null
            }

            // Null or empty text returns null before parsing; malformed text here or in the nested
            // data throws JSONException out of parse.
            val jA = JSONObject(json)

            // A missing action_type gives -1; a missing message or data gives null.
            val actionType = jA.optInt("action_type", -1)
            val message = jA.optString("message", null)
            val d = jA.optString("data", null)

            // Parsing action data
            val data = ActionData.parse(d)
            return Action(actionType, message, data)
        }
    }
}
