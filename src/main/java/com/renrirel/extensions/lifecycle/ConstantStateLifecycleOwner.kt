/*
 * Lifecycle owner fixed at the state given to the constructor; nothing in it ever moves that
 * state.
 */
package com.renrirel.extensions.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ConstantStateLifecycleOwner(state: Lifecycle.State) : LifecycleOwner {

    private val registry = LifecycleRegistry(this).apply { currentState = state }

    override fun getLifecycle(): Lifecycle = registry

}
