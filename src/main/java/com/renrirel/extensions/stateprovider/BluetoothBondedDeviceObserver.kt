/*
 * Calls the callback with each device that reaches the bonded state while the lifecycle owner is
 * started. onStart registers for bond-state broadcasts and onStop unregisters, so bonds completed
 * while stopped are not reported. Broadcasts for any other bond state are ignored.
 */
package com.renrirel.extensions.stateprovider

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class BluetoothBondedDeviceObserver(
    private val context: Context,
    private val action: (BluetoothDevice) -> Unit,
) : DefaultLifecycleObserver {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val state =
                intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
            if (state == BluetoothDevice.BOND_BONDED) {
                val bluetoothDevice =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // A broadcast without a device extra is dropped without calling the callback.
                bluetoothDevice?.let(action)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        context.registerReceiver(
            receiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        )
    }

    override fun onStop(owner: LifecycleOwner) {
        try {
            // Any exception is ignored, for example when unregistering a receiver that was never
            // registered.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // ignore
        }
    }
}
