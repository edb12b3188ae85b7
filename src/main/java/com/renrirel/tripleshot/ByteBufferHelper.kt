/*
 * Allocates heap byte buffers that write multi-byte values little-endian.
 */
package com.renrirel.tripleshot

import java.nio.ByteBuffer
import java.nio.ByteOrder

object ByteBufferHelper {
    fun allocateWith(size: Int): ByteBuffer =
            ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
}
