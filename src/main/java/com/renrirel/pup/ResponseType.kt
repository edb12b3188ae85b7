/*
 * Describes what a sent message expects back: a reply of a given message class, an ack, or
 * nothing.
 */
package com.renrirel.pup

import com.renrirel.bluetooth.IncomingMessage
import kotlin.reflect.KClass

sealed class ResponseType {
    class Reply(val clazz: KClass<out IncomingMessage>) : ResponseType()
    object Ack : ResponseType()
    object NoResponse : ResponseType()
}
