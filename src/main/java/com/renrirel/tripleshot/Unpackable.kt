/*
 * Contract for objects exposing the raw bytes they hold.
 */
package com.renrirel.tripleshot

interface Unpackable {
    fun getData(): ByteArray
}
