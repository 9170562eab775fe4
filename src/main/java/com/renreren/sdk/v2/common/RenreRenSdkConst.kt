/*
 * Holds the SDK's shared constants: result and error codes, order status codes, language tags, and
 * the string keys used for linking values.
 */
package com.renreren.sdk.v2.common

object RenreRenSdkConst {
    /**
     * Success is 0 and each error code below is a distinct positive value, so any nonzero result
     * means failure.
     */
    const val RESULT_SUCCESS = 0
    
    const val ERROR_UNKNOWN                  = 1
    const val ERROR_RENREREN_APP_NOT_INSTALLED = 2
    const val ERROR_RENREREN_APP_VERSION_TOO_LOW = 3
    const val ERROR_RENREREN_SDK_VERSION_TOO_LOW = 4
    const val ERROR_USER_REJECTED            = 5
    const val ERROR_RENREREN_SIGNATURE_INVALID = 6
    const val ERROR_RENREREN_LINKING_FAILED    = 7

    /**
     * Order statuses are a separate numbering that reuses the same small integers as the error
     * codes, so a value only means something together with the field it came from; they run 0 to
     * 13, plus 99.
     */
    const val ORDER_STATUS_SUCCESS                       = 0
    const val ORDER_STATUS_INVALID_KEY_ID_SIGN           = 1
    const val ORDER_STATUS_ORDER_NOT_EXIST               = 2
    const val ORDER_STATUS_ORDER_NOT_REFUNDED            = 3
    const val ORDER_STATUS_ORDER_NOT_MEET_REQUIREMENT    = 4
    const val ORDER_STATUS_UNKNOWN                       = 5
    const val ORDER_STATUS_ORDER_ALREADY_REFUNDED        = 6
    const val ORDER_STATUS_ERROR_UPDATING_ORDER          = 7
    const val ORDER_STATUS_UNABLE_TO_CONNECT_TO_MERCHANT = 8
    const val ORDER_STATUS_API_DISABLED_FOR_MERCHANT     = 9
    const val ORDER_STATUS_INVALID_PARAMS                = 10
    const val ORDER_STATUS_INVALID_TOKEN                 = 11
    const val ORDER_STATUS_TOKEN_EXPIRED                 = 12
    const val ORDER_STATUS_NO_APPLICABLE_PAYMENT_METHOD  = 13
    const val ORDER_STATUS_UNKNOWN_ERROR                 = 99

    const val LANGUAGE_VI = "vi"
    const val LANGUAGE_EN = "en"
    const val LANGUAGE_TH = "th"

    /**
     * Every linking key shares one prefix and each is distinct, so values stored under them do not
     * collide.
     */
    const val LINKING_KEY_SDK_VERSION = "com.renreren.KEY.SDK_VERSION"
    const val LINKING_KEY_MERCHANT_PROCESS = "com.renreren.KEY.MERCHANT_PROCESS"
    const val LINKING_KEY_MIN_RENREREN_VERSION = "com.renreren.KEY.REQUIRED_RENREREN_VERSION"
    const val LINKING_KEY_ERROR_CODE = "com.renreren.KEY.ERROR_CODE"
    const val LINKING_KEY_ERROR_DESCRIPTION = "com.renreren.KEY.ERROR_MSG"
    const val LINKING_KEY_TOKEN = "com.renreren.KEY.TOKEN"
    const val LINKING_KEY_MERCHANT_ID = "com.renreren.KEY.MERCHANT_ID"
    const val LINKING_KEY_USER_ID = "com.renreren.KEY.USER_ID"
    const val LINKING_KEY_DEVICE_SECRET = "com.renreren.KEY.DEVICE_SECRET"
}
