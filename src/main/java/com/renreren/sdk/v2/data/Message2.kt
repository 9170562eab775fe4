/*
 * Serializable base for requests, each giving a fixed type and a code.
 */
package com.renreren.sdk.v2.data

import java.io.Serializable

abstract class Message2 : Serializable {

    abstract val type: Int

    abstract val code: Int
}
