/*
 * Result of a linking call, carrying a linking token alongside the shared error code and
 * description.
 */
package com.renreren.sdk.v2.common.result

class RenreRenLinkingResult(val linkingToken: String?,errorCode: Int,errorDescription: String?): BaseResult(errorCode,errorDescription){

    override fun equals(other: Any?)= other is RenreRenLinkingResult&&
            errorCode== other.errorCode &&
            linkingToken== other.linkingToken &&
            errorDescription== other.errorDescription

    /**
     * Mixes the same three fields that equals compares, counting nulls as 0.
     */
    override fun hashCode()= 31*(31*errorCode.hashCode()+(linkingToken?.hashCode()?:0))+(errorDescription?.hashCode()?:0)

}
