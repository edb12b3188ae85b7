package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableExtras (
    initialExtras: CreationExtras
) : CreationExtras() {

    constructor() : this(CreationExtras.Empty)

    /**
     * Starts with the entries of initialExtras. The no-arg constructor starts from Empty.
     */
    init {
        b().putAll(initialExtras.b())
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: CreationExtras.Key<T>): T? {
        return b()[key] as T?
    }
}
