/*
 * Forwards each value of the current inner source straight to the switchMap result.
 */
package com.renrirel.extensions.livedata

import androidx.lifecycle.Observer

internal class SwitchMapSourceObserver<T, R> (val outer:SwitchMapObserver<T, R>): Observer<R> {
    override fun onChanged(o: R?) {
        outer.result.value = o
    }
}
