package com.renrirel.extensions.serialization

/**
 * Converts values of T to and from JSON text.
 */
interface Serializer<T> {
    /**
     * Returns a JSON string representing this [value].
     */
    fun toJson(value: T): String

    /**
     * Returns the value read from [json], or null if it could not be read.
     */
    fun fromJson(json: String): T?
}
