package com.renreren.sdk.v2.common.data

import java.util.Random

/**
 * One payment handed to the wallet. Its request id goes out as "renreren_request" and two
 * sessions are equal when their ids are.
 */
data class PaymentSession(val requestId: Int = Random().nextInt(Int.MAX_VALUE))
