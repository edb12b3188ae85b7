/*
 * Builds bond observers with the injected Context, so callers supply only the callback.
 */
package com.renrirel.extensions.stateprovider

import android.bluetooth.BluetoothDevice
import android.content.Context
import javax.inject.Inject

class BluetoothBondedDeviceObserverProvider @Inject constructor(
    private val context: Context,
) {
    fun provide(action: (BluetoothDevice) -> Unit) =
        BluetoothBondedDeviceObserver(context, action)
}
