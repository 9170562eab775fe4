package com.renreren.sdk.v2.common.data

import org.json.JSONObject

/**
 * Builds the "air_sdk_extra_data" extra handed to the wallet with a payment: a JSON string
 * carrying the SDK version.
 */
class ExtraDataBuilder(private val sdkVersion: Int) {

    fun build(): String {
        val json = JSONObject()
        json.put("sdk_version", sdkVersion)
        return json.toString()
    }
}
