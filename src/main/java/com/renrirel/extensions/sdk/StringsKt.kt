@file:JvmName("StringsKt")

package com.renrirel.extensions.sdk

/**
 * Size of the text in bytes when encoded as UTF-8, e.g. "a\u00e9" is 3 bytes; byte limits of text
 * sent to the device are measured with it.
 */
val CharSequence.lengthBytes: Int
    get() = toString().toByteArray(Charsets.UTF_8).size
