/*
 * Pushes each value from the observed source into the mapper, converted by its tToR.
 */
package com.renrirel.extensions.livedata

import androidx.lifecycle.Observer

internal class MutableMapObserver<T, R>(
        private val mapper: MutableMapLiveData<T, R>) : Observer<T> {
    override fun onChanged(o: T) {
        mapper.setValue(mapper.tToR(o))
    }
}
