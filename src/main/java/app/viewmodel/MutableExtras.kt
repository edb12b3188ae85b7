/*
 * Copies another CreationExtras' entries into its own map at construction, reaching the library's
 * internal map through the suppressed visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableExtras (
    initialExtras: CreationExtras
) : CreationExtras() {

    constructor() : this(CreationExtras.Empty)

    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: CreationExtras.Key<T>): T? {
        return map[key] as T?
    }
}
