/*
 * Collects polymorphic adapter factories on one Moshi builder, then builds a Serializer for a
 * requested class, so addAdapter calls must come before the build that should use them.
 */
package com.renrirel.extensions.serialization

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import kotlin.reflect.KClass

class MoshiSerializerBuilder : SerializerBuilder {
    private val moshi = Moshi.Builder()
    override fun <R : Any> addAdapter(
        cls: KClass<R>,
        label: String,
        vararg subClasses: Pair<out KClass<out R>, String>
    ) {
        // label names the JSON field whose value selects the subtype.
        var adapterFactory = PolymorphicJsonAdapterFactory.of(cls.java, label)
        for ((subCls, subLabel) in subClasses) {
            adapterFactory = adapterFactory.withSubtype(subCls.java, subLabel)
        }
        moshi.add(adapterFactory)
    }

    override fun <T : Any> build(cls: KClass<T>): Serializer<T> {
        val adapter = moshi.build().adapter<T>(cls.java)
        return MoshiSerializer(adapter)
    }
}
