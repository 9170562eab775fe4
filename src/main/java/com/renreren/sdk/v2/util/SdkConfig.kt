/*
 * Holds process-wide SDK settings and keeps SDK values in a private SharedPreferences file.
 * configure must run with a context first, because the preference-backed members reach the file
 * through a weakly held context. Error messages instead fall back to an empty string once that
 * context is gone.
 */
package com.renreren.sdk.v2.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.renreren.sdk.v2.R
import java.lang.ref.WeakReference
import java.util.UUID

internal object SdkConfig{

    var contextRef: WeakReference<Context> = WeakReference(null)

    var appId = ""

    var appSecretKey = ""

    var baseUrl = ""

    /**
     * Null arguments keep the current values, so settings can be updated one at a time.
     */
    fun configure(context: Context? = null, appId: String? = null, appSecretKey: String? = null, baseUrl: String? = null){
        context?.let { contextRef= WeakReference(it) }
        appId?.let { SdkConfig.appId =it }
        appSecretKey?.let { SdkConfig.appSecretKey =it }
        baseUrl?.let { SdkConfig.baseUrl =it }
    }

    private val preferences: SharedPreferences
        get() {
            // Throws a NullPointerException if no context was configured or it has been garbage
            // collected.
            return contextRef.get()!!.getSharedPreferences("com.renreren.sdk.v2.sp.name", Context.MODE_PRIVATE)
        }

    val linkingToken: String
        get() = preferences.getString("sp_key_linking_token", "")

    // Generated once and persisted for later calls
    val deviceSecret: String
        @SuppressLint("ApplySharedPref")
        get() {
            val secret = preferences.getString("sp_key_device_secret", null)
                ?: UUID.randomUUID().toString().apply {
                    // commit writes synchronously, so the new secret is stored before it is
                    // returned.
                    preferences.edit().putString("sp_key_device_secret", this).commit()
                }
            return secret
        }

    @SuppressLint("ApplySharedPref")
    fun saveLinkingToken(linkingToken: String){
        preferences.edit().putString("sp_key_linking_token",linkingToken).commit()
    }

    fun getErrorMessage(errorCode: Int): String {
        // Codes 2 to 7 have their own messages; any other, 0 included, gets the unknown-error
        // string, e.g. 5 gives the user-rejected text.
        val errorMessageId = when(errorCode){
            2-> R.string.airpaysdk_error_not_installed
            3-> R.string.airpaysdk_error_version_too_low
            4-> R.string.airpaysdk_error_sdk_version_too_low
            5-> R.string.airpaysdk_error_user_rejected
            6-> R.string.airpaysdk_error_signature_invalid
            7-> R.string.airpaysdk_error_linking_failed
            else-> R.string.airpaysdk_error_unknown
        }
        return getStringResource(errorMessageId)
    }

    private fun getStringResource(resourceId: Int): String{
        return contextRef.get()?.resources?.getString(resourceId) ?: ""
    }

}
