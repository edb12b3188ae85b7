/*
 * Starts a little-endian packet with a counter byte and a two-byte id, leaving length bytes for
 * the body.
 */
package com.renrirel.pup

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun preparePacketBuffer(id: Short, counter: Int, length: Int) =
    ByteBuffer.allocate(length + 3).apply {
        order(ByteOrder.LITTLE_ENDIAN)
        put(counter.toByte())
        putShort(id)
    }
