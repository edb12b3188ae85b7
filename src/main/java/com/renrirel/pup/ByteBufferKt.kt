/*
 * ByteBuffer read and write helpers. Strings are a one-byte unsigned length followed by UTF-8
 * bytes, and the unsigned readers mask signed reads, so byte 0xFF reads as 255.
 */
package com.renrirel.pup

import java.nio.ByteBuffer
import java.nio.charset.Charset

fun ByteBuffer.isAtEnd() = remaining() == 0
fun ByteBuffer.isAtPos(pos: Int) = position() == pos

fun ByteBuffer.readPupString(): String {
    val length = readU8()
    val bytes = ByteArray(length)
    get(bytes)
    return String(bytes, Charset.forName("UTF-8"))
}

val String.byteLength
    get() = this.toByteArray(Charset.forName("UTF-8")).size

fun ByteBuffer.putString(s: String) {
    val strBytes = s.toByteArray(Charset.forName("UTF-8"))
    // The length prefix is one byte, so the limit is 255 encoded bytes, not 255 characters.
    if (strBytes.size > 255) {
        throw IllegalArgumentException("String too long")
    }
    put(strBytes.size.toByte())
    put(strBytes)
}

fun ByteBuffer.readU8(): Int = get().toInt() and 0xFF
fun ByteBuffer.readS8(): Byte = get()

fun ByteBuffer.readU16(): Int = short.toInt() and 0xFFFF
fun ByteBuffer.readS16(): Short = short

fun ByteBuffer.readS32(): Int = int

fun ByteBuffer.readBoolean(): Boolean = readU8() != 0
