/*
 * Lets callers register base-type and subtype label mappings, then obtain a Serializer for a
 * class.
 */
package com.renrirel.extensions.serialization

import kotlin.reflect.KClass

interface SerializerBuilder {
    fun <R : Any> addAdapter(
        cls: KClass<R>,
        label: String,
        vararg subClasses: Pair<out KClass<out R>, String>
    )

    fun <T : Any> build(cls: KClass<T>): Serializer<T>
}
