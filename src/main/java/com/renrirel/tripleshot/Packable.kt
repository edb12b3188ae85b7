/*
 * Contract for objects that serialize themselves into a byte array, such as FlashShot.
 */
package com.renrirel.tripleshot

interface Packable {
    fun pack(): ByteArray
}
