package com.renrirel.extensions.stateprovider

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renrirel.extensions.bluetooth.isRenrirelDevice
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class BluetoothBondedDeviceProvider @Inject constructor(
    private val appLifecycleOwner: LifecycleOwner,
    private val adapter: BluetoothAdapter?,
    bondedDeviceObserverProvider: BluetoothBondedDeviceObserverProvider,
    adapterState: LiveData<BleAdapterState>
) {
    /**
     * Without an adapter the flow completes without emitting, and the two checks below return
     * false.
     */
    val bondedRenrirelDevices: Flow<List<BluetoothDevice>> = if (adapter != null) {
        // Every event re-reads the whole bonded set; only Renrirel devices are kept, and an
        // unchanged list is not emitted again.
        channelFlow<Set<BluetoothDevice>> {
            // Emit the current set at once so collectors need not wait for a state or bond change.
            trySend(adapter.bondedDevices).isSuccess

            val adapterStateObserver = Observer<BleAdapterState> {
                // When any of the Bluetooth states seem to change, also do refresh the list of
                // bonded devices.
                trySend(adapter.bondedDevices).isSuccess
            }
            val bondedDeviceObserver = bondedDeviceObserverProvider.provide {
                // When receiving bluetooth device bond states (pairing), offer the list.
                trySend(adapter.bondedDevices).isSuccess
            }

            // Both observers are tied to the app lifecycle owner and stay registered until the
            // collector cancels and awaitClose runs.
            adapterState.observe(appLifecycleOwner, adapterStateObserver)
            appLifecycleOwner.lifecycle.addObserver(bondedDeviceObserver)

            awaitClose {
                // On cancellation of the flow, make sure to dispose of all subscriptions.
                adapterState.removeObserver(adapterStateObserver)
                appLifecycleOwner.lifecycle.removeObserver(bondedDeviceObserver)
            }
        }
            .map { devices -> devices.filter { it.isRenrirelDevice() } }
            .distinctUntilChanged()
    } else emptyFlow()

    /**
     * Re-queries the adapter on every read; nothing is cached from the flow.
     */
    val hasBondedRenrirelDevices: Boolean
        get() = (adapter?.bondedDevices.orEmpty()).any { it.isRenrirelDevice() }

    /**
     * Matches the address string exactly against each bonded device.
     */
    fun isBondedDevice(address: String): Boolean
        = (adapter?.bondedDevices.orEmpty()).any { it.address == address }
}
