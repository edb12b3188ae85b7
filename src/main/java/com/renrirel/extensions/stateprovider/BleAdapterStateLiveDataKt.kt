/*
 * Maps the adapter's numeric state to BleAdapterState and exposes it as a Flow that follows
 * state-change broadcasts.
 */
@file:JvmName("BleAdapterStateLiveDataKt")

package com.renrirel.extensions.stateprovider

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import com.renrirel.extensions.flow.broadcastReceiverFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * A null adapter makes this?.state null, and that or any unlisted value falls to Unsupported.
 */
internal fun BluetoothAdapter?.getCurrentState(): BleAdapterState =
    when (this?.state) {
        BluetoothAdapter.STATE_OFF -> BleAdapterState.Off
        BluetoothAdapter.STATE_ON -> BleAdapterState.On
        BluetoothAdapter.STATE_TURNING_OFF -> BleAdapterState.TurningOff
        BluetoothAdapter.STATE_TURNING_ON -> BleAdapterState.TurningOn
        else -> BleAdapterState.Unsupported
    }

/**
 * onStart emits the current state before any broadcast arrives. Each broadcast is then ignored
 * except as a trigger, and the adapter's state is read again.
 */
fun BluetoothAdapter?.getState(context: Context): Flow<BleAdapterState> =
    context.broadcastReceiverFlow(IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        .map { getCurrentState() }
        .onStart { emit(getCurrentState()) }
