package com.renrirel.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Mirrors [source] as a MutableLiveData: values come only from the source, and a value set here is
 * handed to [setter], whose effect then reaches this LiveData through the source.
 */
internal class ToMutableLiveData<T>(
    source: LiveData<T>,
    private val setter: (T) -> Unit
) : MediatorLiveData<T>() {

    init {
        // Values are stored only on this path, because the overridden setValue never stores.
        addSource(source) { applySourceValue(it) }
    }

    private fun applySourceValue(value: T) {
        super.setValue(value)
    }

    override fun setValue(value: T) {
        // If setter leaves the source unchanged, this LiveData keeps its previous value.
        setter(value)
    }
}
