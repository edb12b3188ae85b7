/*
 * Declares a scanning abstraction: subclasses start and stop BLE scans and report each found
 * device, or one of the listed Error failures, through a Callback.
 */
package com.renrirel.api

import android.bluetooth.BluetoothDevice

abstract class BluetoothLeManager {
    enum class Error {
        BLE_NOT_SUPPORTED,
        NO_PERMISSION,
        BLE_DISABLED,
        START_SCAN_FAILED,
        ON_SCAN_FAILED,
        BLE_ENABLE_FAILED
    }

    interface Callback {
        fun onError(error: Error)

        fun onScanResult(
            device: BluetoothDevice,
            connectable: Boolean,
            flags: Int,
            hwid: Int,
            clientName: String
        )

        companion object {
            const val FLAG_OTA_MODE = 1
        }
    }

    abstract fun startScan()
    abstract fun stopScan()
}
