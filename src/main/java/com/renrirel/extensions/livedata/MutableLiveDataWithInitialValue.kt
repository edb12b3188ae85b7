/*
 * Mediator fed from initial through InitialValueObserver. valueSet records whether setValue has
 * run on it.
 */
package com.renrirel.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class MutableLiveDataWithInitialValue<T>(initial: LiveData<T>) : MediatorLiveData<T>() {

    init {
        addSource(initial, InitialValueObserver(this))
    }

    internal var valueSet = false

    override fun setValue(value: T) {
        valueSet = true
        super.setValue(value)
    }
}
