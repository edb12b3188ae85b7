/*
 * Combines several lifecycle owners into one lifecycle whose state is the highest state among the
 * owners still tracked. Each added owner gets the shared observer, so any of its events recomputes
 * the state, and a destroyed owner is dropped from the set.
 */
package com.renrirel.extensions.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class AggregatedLifecycleOwner : LifecycleOwner {

    private val registry = LifecycleRegistry(this)
    private val lifecycles = mutableSetOf<LifecycleOwner>()

    override fun getLifecycle(): Lifecycle = registry

    fun addLifecycle(owner: LifecycleOwner) {
        // Once the aggregate reaches DESTROYED it stays there; adding another owner afterwards
        // throws.
        check(registry.currentState != Lifecycle.State.DESTROYED) { "Lifecycle can't revive by contract" }
        lifecycles += owner
        owner.lifecycle.addObserver(observer)
        updateState()
    }

    private fun updateState() {
        // The fold keeps the higher state: owners at CREATED and RESUMED give RESUMED, and an
        // empty set gives DESTROYED.
        lifecycles.map { it.lifecycle.currentState }
            .fold(Lifecycle.State.DESTROYED) { current, state ->
                if (current.isAtLeast(state)) {
                    return@fold current
                }
                state
            }
            .also(registry::setCurrentState)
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
            // The owner is removed before recomputing so that it no longer counts.
            lifecycles.remove(owner)
            updateState()
        }
    }

}
