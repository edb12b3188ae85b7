/*
 * Turns SharedPreferences into cold flows. Each collection emits the current value, registers a
 * change listener that re-emits, and unregisters it when the collector cancels. Typed variants
 * read raw strings and parse them with a Serializer on the given dispatcher.
 */
package com.renrirel.extensions.flow

import android.content.SharedPreferences
import com.renrirel.extensions.serialization.Serializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

fun SharedPreferences.getBooleanOrFalse(key: String): Boolean {
    return getBoolean(key, false)
}

fun SharedPreferences.getStringOrEmpty(key: String): String {
    return getString(key, "").orEmpty()
}

fun <T> SharedPreferences.preferenceAsFlow(key: String, get: (SharedPreferences, String) -> T): Flow<T> {
    val preferences = this

    return channelFlow {
        // The listener hears every key's changes, so it filters to this key; the trySend result is
        // ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key) trySend(get(preferences, key)).isSuccess
        }

        // Sends the current value at once, so collectors need not wait for a change.
        trySend(get(preferences, key)).isSuccess

        registerOnSharedPreferenceChangeListener(listener)

        // Suspends until the collector cancels, then removes the listener.
        awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

fun <T> SharedPreferences.preferenceAsFlow(
    key: String,
    cpuDispatcher: CoroutineDispatcher,
    defaultValue: T,
    serializer: Serializer<T>
): Flow<T> {
    // A missing key yields "" from the getter; when fromJson returns null, defaultValue is emitted
    // instead.
    return preferenceAsFlow(key, PreferenceAsFlowGetter)
        .map { serializer.fromJson(it) ?: defaultValue }
        .flowOn(cpuDispatcher)
}

fun SharedPreferences.valuesAsFlow(): Flow<List<Any?>> {
    val preferences = this

    return channelFlow {
        val emit: () -> Unit = {
            val values = preferences.all.values.toList()
            trySend(values).isSuccess
        }

        // Any change to any key re-reads and emits the full value list.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> emit() }

        emit()
        registerOnSharedPreferenceChangeListener(listener)

        awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

fun <T> SharedPreferences.asFlowOf(
    cpuDispatcher: CoroutineDispatcher,
    serializer: Serializer<T>
): Flow<List<T>> {
    // Non-string values are dropped; a string fromJson cannot parse throws IllegalStateException
    // and fails the flow.
    return valuesAsFlow()
        .map { it.mapNotNull { value -> (value as? String) } }
        .map { it.map { value -> serializer.fromJson(value) ?: error("Failed to parse $value") } }
        .flowOn(cpuDispatcher)
}
