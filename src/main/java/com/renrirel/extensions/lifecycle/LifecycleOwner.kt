/*
 * Exposes an owner's lifecycle state as a flow, emitting the current state on each lifecycle
 * event.
 */
package com.renrirel.extensions.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

inline fun LifecycleOwner.stateAsFlow(): Flow<Lifecycle.State> {
    return channelFlow {
        val observer = LifecycleEventObserver { _, _ ->
            trySend(lifecycle.currentState).isSuccess
        }
        // Registration replays past events, so collection starts with the present state; the
        // observer is removed when collection ends.
        lifecycle.addObserver(observer)
        awaitClose { lifecycle.removeObserver(observer) }
    }
}
