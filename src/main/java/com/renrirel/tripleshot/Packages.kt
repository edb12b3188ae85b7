/*
 * Little-endian byte helpers: splitting bytes into 3-bit groups, reading up to eight bytes as an
 * unsigned Long, and writing a value's low bytes into a ByteBuffer, least significant first.
 */
package com.renrirel.tripleshot

import java.nio.ByteBuffer
import java.util.BitSet
import kotlin.math.ceil

fun ByteArray.firstByteOrZero(): Byte = firstOrNull() ?: 0

fun ByteArray.splitIntoIntArrayWithChunksSize3(): IntArray {
    val bitSet = BitSet.valueOf(this)
    val lengthInBits = this.size * 8
    val result = IntArray(ceil(lengthInBits / 3.0).toInt())
    var index = 0

    for (i in 0 until lengthInBits step 3) {
        // An all-zero 3-bit group gives an empty array, which firstByteOrZero reads as 0.
        val subArray = bitSet.get(i, i + 3).toByteArray()
        result[index] = subArray.firstByteOrZero().toInt()
        index++
    }

    return result
}

fun ByteArray.getLongValue(): Long {
    var result: Long = 0
    // More than eight bytes cannot fit a Long, so 0 is returned.
    if (this.size > 8) return 0
    for (i in indices) {
        val nextByte = this[i].toUByte().toLong() and 0xFF
        result = result or (nextByte shl 8 * i)
    }
    return result
}

fun ByteBuffer.putLong(value: Long, size: Int): ByteBuffer = putValue(value, size)
fun ByteBuffer.putIntInSize(value: Int, size: Int): ByteBuffer = putValue(value.toLong(), size)

fun ByteBuffer.putValue(value: Long, size: Int): ByteBuffer {
    for (i in 0 until size)
        put((value shr 8 * i).toByte())
    return this
}
