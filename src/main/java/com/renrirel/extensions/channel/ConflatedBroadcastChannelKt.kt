/*
 * Returns the map value for key, or computes one and sends a copy of the map with it added; a null
 * stored value counts as missing.
 */
package com.renrirel.extensions.channel

import kotlinx.coroutines.channels.ConflatedBroadcastChannel

inline fun <K, V> ConflatedBroadcastChannel<Map<K, V>>.getOrPut(key: K, valueProvider: () -> V): V {
    return valueOrNull?.get(key)
            ?: valueProvider().also { trySend((valueOrNull ?: emptyMap()) + (key to it)).isSuccess }
}
