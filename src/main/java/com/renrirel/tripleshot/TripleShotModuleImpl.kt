package com.renrirel.tripleshot

/**
 * Largest signed byte value, 127.
 */
const val Int8Max: Int = Byte.MAX_VALUE.toInt()
