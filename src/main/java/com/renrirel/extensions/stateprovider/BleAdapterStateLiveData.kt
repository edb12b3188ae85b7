/*
 * Publishes the Bluetooth adapter's state as LiveData only while it has active observers.
 * Activation pushes the current state and then listens for adapter state broadcasts, and
 * deactivation stops listening.
 */
package com.renrirel.extensions.stateprovider

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import javax.inject.Inject

@Deprecated("Use extension above")
class BleAdapterStateLiveData @Inject constructor(
    private val context: Context,
    private val adapter: BluetoothAdapter?,
) :
    LiveData<BleAdapterState>() {

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateState()
        }
    }

    override fun onActive() {
        // With a null adapter nothing is registered and no value is ever set, so observers receive
        // nothing.
        adapter != null || return
        // The state is set before registering so observers get a value even if no broadcast
        // arrives.
        updateState()
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    private fun updateState() {
        value = adapter.getCurrentState()
    }

    override fun onInactive() {
        try {
            // Exceptions are swallowed because this also runs when onActive returned early and no
            // receiver was registered.
            context.unregisterReceiver(receiver)
        } catch (exception: Exception) {
            // ignore
        }
    }

    fun turnBleOn() {
        // Does nothing when there is no adapter.
        adapter?.enable()
    }
}
