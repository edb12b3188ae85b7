package com.renrirel.extensions.livedata

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * Two-way mapped view of [source]: values of the source reach this LiveData through [tToR], and
 * values set here are written back to the source through [rToT].
 */
internal class MutableMapLiveData<T, R>(
    private val source: MutableLiveData<T>,
    private val rToT: (R) -> T,
    val tToR: (T) -> R
) : MediatorLiveData<R>() {

    init {
        // As with any MediatorLiveData source, values of source arrive only while this LiveData
        // has active observers.
        addSource(source, MutableMapObserver(this))
    }

    /**
     * Stores the value and writes its mapped form back to the source; a source that already holds
     * that value is left alone, so a value coming from the source does not bounce back to it.
     */
    override fun setValue(value: R) {
        // super.setValue stores the value here. Calling setValue instead would recurse into this
        // override.
        super.setValue(value)
        val mapped = rToT(value)
        // The comparison uses equals, so an equal but distinct value is not written back.
        if (source.value != mapped) {
            source.value = mapped
        }
    }
}
