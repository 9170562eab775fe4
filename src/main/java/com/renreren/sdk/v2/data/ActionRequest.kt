/*
 * Wraps an ActionData with an enabled flag as a Message2 of type 8192, with a code that defaults
 * to 4096.
 */
package com.renreren.sdk.v2.data

/** Request carrying an [ActionData]. */
class ActionRequest(
    val enabled: Boolean,
    val actionData: ActionData,
    override val code: Int = 4096
) : Message2() {

    override val type: Int
        get() {
            return 8192
        }
}
