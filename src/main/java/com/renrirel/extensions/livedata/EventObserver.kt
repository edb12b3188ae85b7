package com.renrirel.extensions.livedata

import androidx.lifecycle.Observer

/**
 * An [Observer] as a class instead of function that reacts to non handled events.
 */
class EventObserver<T>(
        private val handleEvent: (T) -> Unit
) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        // A null event is ignored, and an event already handled elsewhere is not passed on again.
        event?.handleIfNotHandled(handleEvent = handleEvent)
    }
}
