/*
 * Base for SDK results; an error code of zero means success.
 */
package com.renreren.sdk.v2.common.result

abstract class BaseResult(val errorCode: Int, val errorDescription:String?){
    val isSuccess
        get() = errorCode == 0
}
