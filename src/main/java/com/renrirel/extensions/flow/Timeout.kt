package com.renrirel.extensions.flow

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

/**
 * Returns the first value of the flow, or [default] when none arrives within [timeout].
 */
@OptIn(ExperimentalTime::class)
suspend fun <T> Flow<T>.firstOrDefault(timeout: Duration, default: T): T =
    withTimeoutOrNull(timeout) {
        // A null first value also yields default, since it cannot be told apart from a timeout. A
        // flow that completes empty throws NoSuchElementException here instead.
        first()
    } ?: default

/**
 * Returns the first value of the flow, failing with a timeout exception when none arrives within [timeout].
 */
@OptIn(ExperimentalTime::class)
suspend fun <T> Flow<T>.firstOrTimeout(timeout: Duration): T =
    withTimeout(timeout) {
        // A flow that completes empty fails at once with NoSuchElementException, not after the
        // timeout.
        first()
    }

/**
 * Emits only the first value of the flow; if the flow ends without one, the collection
 * fails once [timeout] has passed.
 */
@OptIn(ExperimentalTime::class, ExperimentalCoroutinesApi::class)
fun <T> Flow<T>.takeFirstOrTimeout(timeout: Duration): Flow<T> =
    take(1)
        .map { it }
        .onEmpty {
            // never resumed, so only the timeout ends this wait
            withTimeout(timeout) {
                // This runs only when upstream completes with no value; a flow that never emits or
                // completes is not bounded by the timeout.
                suspendCancellableCoroutine<T> { }
            }
        }
