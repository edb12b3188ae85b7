package com.renrirel.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Switches [result] over to the LiveData returned by [mapFunction] for each new value.
 * When [mapFunction] returns null, [result] emits [defaultValue] instead.
 */
class SwitchMapObserver<T, R>(
    val result: MediatorLiveData<R>,
    val thisSwitchMap: LiveData<T>,
    val mapFunction: (T) -> LiveData<out R>?,
    val defaultValue: R?
) : Observer<T> {
    private var source: LiveData<out R>? = null

    override fun onChanged(x: T) {
        val newLiveData = mapFunction(x)
        // The same LiveData again keeps the current source, so its observer is not added twice.
        if (source === newLiveData) {
            // Two nulls in a row still emit the default value.
            if (source == null) {
                result.value = defaultValue
            }
            return
        }

        if (source != null) {
            // The old source is removed first so its late values cannot overwrite the new
            // source's.
            result.removeSource(source!!)
        }
        source = newLiveData
        if (source != null) {
            result.addSource(source!!, SwitchMapSourceObserver<T, R>(outer = this))
            return
        }
        // Reached only when mapFunction returned null.
        result.value = defaultValue
    }
}
