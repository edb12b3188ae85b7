/*
 * Mirrors a parent lifecycle's state until destroy() is called, which detaches from the parent and
 * forces this owner to DESTROYED on its own. Every parent event copies the parent's current state
 * over.
 */
package com.renrirel.extensions.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class DestroyableProxyLifecycleOwner(
    lifecycleOwner: LifecycleOwner
) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    private val parentLifecycle = lifecycleOwner.lifecycle

    override fun getLifecycle(): Lifecycle = registry

    private fun updateState() {
        // The early return skips events that change nothing, such as a DESTROYED parent event when
        // this owner is already DESTROYED.
        if (registry.currentState == parentLifecycle.currentState) {
            return
        }
        // A proxy that is already DESTROYED must never take another state.
        check(registry.currentState != Lifecycle.State.DESTROYED)
        registry.currentState = parentLifecycle.currentState
    }

    fun destroy() {
        parentLifecycle.removeObserver(observer)
        registry.currentState = Lifecycle.State.DESTROYED
    }

    private val observer: LifecycleObserver = object : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            updateState()
        }

        override fun onResume(owner: LifecycleOwner) {
            updateState()
        }

        override fun onPause(owner: LifecycleOwner) {
            updateState()
        }

        override fun onStart(owner: LifecycleOwner) {
            updateState()
        }

        override fun onStop(owner: LifecycleOwner) {
            updateState()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            updateState()
        }
    }

    /**
     * Placed after the observer property so the observer is initialized before registration;
     * adding it replays the parent's past events, which syncs this owner at once.
     */
    init {
        parentLifecycle.addObserver(observer)
    }

}
