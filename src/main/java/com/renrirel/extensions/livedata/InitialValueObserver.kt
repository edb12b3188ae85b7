package com.renrirel.extensions.livedata

import androidx.lifecycle.Observer

/**
 * Passes values of the initial LiveData to [target] only until a value has been set there, so the
 * initial source fills the value once and never overwrites a later write.
 */
internal class InitialValueObserver<T>(private val target: MutableLiveDataWithInitialValue<T>) : Observer<T> {
    override fun onChanged(value: T) {
        // Once the target holds a set value, later values from the initial source are ignored.
        if (!target.valueSet) {
            target.setValue(value)
        }
    }
}
