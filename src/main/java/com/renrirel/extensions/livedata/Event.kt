package com.renrirel.extensions.livedata

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
data class Event<out T>(private val value: T) {

    /**
     * Kept outside the data class constructor, so equals, hashCode and copy ignore it and a copy
     * starts unhandled.
     */
    private var hasBeenHandled = false

    /**
     * Passes the value to [handleEvent] the first time only; returns whether it was handled by this call.
     */
    fun handleIfNotHandled(handleEvent: (T) -> Unit): Boolean {
        if (!hasBeenHandled) {
            handleEvent(value)
            hasBeenHandled = true
            return true
        }

        return false
    }
}
