/*
 * Wraps a Moshi JsonAdapter as a Serializer, turning an IOException while reading into a null
 * result; writing passes straight to the adapter.
 */
package com.renrirel.extensions.serialization

import com.squareup.moshi.JsonAdapter
import java.io.IOException

class MoshiSerializer<T : Any>(private val adapter: JsonAdapter<T>) : Serializer<T> {
    override fun toJson(value: T): String {
        return adapter.toJson(value)
    }

    override fun fromJson(json: String): T? {
        return try {
            adapter.fromJson(json)
        } catch (ex: IOException) {
            return null
        }
    }
}
