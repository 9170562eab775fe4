/*
 * Holds one merchant order; initPayment sends each field as its own form field.
 */
package com.renreren.sdk.v2.common.data

import java.io.Serializable

class Order : Serializable {
    var appId = 0
    var orderId: String = ""
    var currency: String = ""
    var payableAmount = 0L
    var expiryTime = 0
    var itemName: String = ""
    var itemImage: String = ""
    var extraData: String = ""
    var userRef: String = ""
    var orderSignType = 0
    var orderSign: String = ""
}
