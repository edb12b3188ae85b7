package com.renrirel.extensions.livedata

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * MutableLiveData backed by flows: while active it shows the latest value of [valueFlow] and keeps
 * the latest setter of [setterFlow]; a value set here goes to that setter (it is dropped while no
 * setter has arrived yet), and comes back through [valueFlow].
 */
internal class FlowMutableLiveData<T>(
    private val valueFlow: kotlinx.coroutines.flow.Flow<T>,
    private val setterFlow: kotlinx.coroutines.flow.Flow<(T) -> Unit>
) : MutableLiveData<T>() {
    private var scope: CoroutineScope? = null
    private var setter: ((T) -> Unit)? = null

    override fun onActive() {
        super.onActive()
        // Each activation gets a new scope, and cancelling it on inactive stops both collectors.
        // Main.immediate keeps super.setValue on the main thread, which LiveData requires.
        val activeScope = CoroutineScope(Job() + Dispatchers.Main.immediate)
        scope = activeScope
        activeScope.launch {
            // Only the latest setter is kept. Until the first one arrives, setValue has nowhere to
            // send a value and drops it.
            setterFlow.collect { setter = it }
        }
        activeScope.launch {
            // super.setValue stores the value. This class's own setValue only forwards it to the
            // setter.
            valueFlow.collect { super.setValue(it) }
        }
    }

    override fun onInactive() {
        super.onInactive()
        scope?.cancel()
        scope = null
    }

    override fun setValue(value: T) {
        // Nothing is stored here. The value shows only once valueFlow emits it back.
        setter?.invoke(value)
    }
}
