/*
 * Turns provider-change broadcasts into GPS on/off states; each broadcast just triggers a fresh
 * read, ignoring the intent's contents.
 */
@file:JvmName("LocationProviderStateKt")

package com.renrirel.extensions.stateprovider

import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import com.renrirel.extensions.flow.broadcastReceiverFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

private val LocationManager.currentState: LocationProviderState
    get()
        = if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationProviderState.On
        } else {
            LocationProviderState.Off
        }

/**
 * onStart emits the current state before any broadcast arrives; equal consecutive states are
 * emitted again, not filtered.
 */
fun LocationManager.getState(context: Context): Flow<LocationProviderState>
    = context.broadcastReceiverFlow(IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        .map { currentState }
        .onStart { emit(currentState) }
