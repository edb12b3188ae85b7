package com.renrirel.extensions.flow

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

private const val maxInitialDelay = 5L

/**
 * Emits `false` first and `true` once this flow has produced its first value.
 */
fun <T> Flow<T>.hasValue(): Flow<Boolean> = take(1)
        .map { true }
        .onStart { emit(false) }
        .debounce(maxInitialDelay)
        .distinctUntilChanged()

/**
 * Emits [defaultValue] while this flow has not yet produced a value, merged with the values of this flow.
 */
fun <T> Flow<T>.withDefault(defaultValue: T): Flow<T> = channelFlow {
    // This flow is collected once: the default is emitted only if it stays silent past the
    // delay, and the first value waits until a default already under way has been sent.
    val defaultJob = launch {
        delay(maxInitialDelay)
        send(defaultValue)
    }
    collect {
        defaultJob.cancelAndJoin()
        send(it)
    }
}
