/*
 * Scans for Bluetooth LE devices and passes each one that passes isRenrirelDevice to the callback,
 * or reports through onError why no scan runs. startScan checks in order: the LE feature, the
 * adapter, whether the adapter is enabled, and the LE scanner. The first check that fails reports
 * one error and returns. The scanner field is set only after a scan has started. stopScan and
 * onScanFailed both clear it, so stopScan does nothing when no scan is running.
 */
package com.renrirel.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.renrirel.api.BluetoothLeManager
import com.renrirel.extensions.bluetooth.isRenrirelDevice

private const val TAG = "BluetoothLeManager"

/**
 * Scans for the flashes over Bluetooth LE and reports each one found, or why scanning could not
 * run, to [callback].
 */
@SuppressLint("MissingPermission")
class BluetoothLeManagerImpl(
    private val callback: BluetoothLeManager.Callback,
    private val context: Context
) : BluetoothLeManager() {
    private var scanner: BluetoothLeScanner? = null

    /**
     * A single callback object is kept because stopScan must pass the same instance that startScan
     * registered.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            report(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { report(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.w(TAG, "onScanFailed $errorCode")
            // Cleared so that a later stopScan does not try to stop a scan that has already
            // failed.
            scanner = null
            callback.onError(Error.ON_SCAN_FAILED)
        }
    }

    override fun startScan() {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            callback.onError(Error.BLE_NOT_SUPPORTED)
            return
        }
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter == null) {
            callback.onError(Error.BLE_NOT_SUPPORTED)
            return
        }
        if (!adapter.isEnabled) {
            callback.onError(Error.BLE_DISABLED)
            return
        }
        val leScanner = adapter.bluetoothLeScanner
        if (leScanner == null) {
            callback.onError(Error.START_SCAN_FAILED)
            return
        }
        try {
            leScanner.startScan(scanCallback)
            // Set only after startScan returns without throwing, so a SecurityException leaves
            // nothing for stopScan to stop.
            scanner = leScanner
        } catch (e: SecurityException) {
            Log.w(TAG, "startScan without permission", e)
            callback.onError(Error.NO_PERMISSION)
        }
    }

    override fun stopScan() {
        val leScanner = scanner ?: return
        // Cleared before stopping, so repeated calls do nothing even when stopScan throws below.
        scanner = null
        try {
            leScanner.stopScan(scanCallback)
        } catch (e: SecurityException) {
            Log.w(TAG, "stopScan without permission", e)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "stopScan with bluetooth off", e)
        }
    }

    /**
     * Only flashes are reported. The manufacturer data gives the hardware id (its company key)
     * and the flags (its first byte, e.g. [BluetoothLeManager.Callback.FLAG_OTA_MODE]); the
     * advertised name is the client name.
     */
    private fun report(result: ScanResult) {
        val device = result.device ?: return
        if (!device.isRenrirelDevice()) {
            return
        }
        val manufacturerData = result.scanRecord?.manufacturerSpecificData
        // Only the first manufacturer entry is read, and its company key becomes hwid; with no
        // entries, both hwid and flags are 0.
        val hwid = if (manufacturerData != null && manufacturerData.size() > 0) manufacturerData.keyAt(0) else 0
        val flags = if (manufacturerData != null && manufacturerData.size() > 0) {
            // The byte is signed, so the mask is needed: byte -16 becomes 240 rather than -16. An
            // empty value array gives 0.
            manufacturerData.valueAt(0)?.firstOrNull()?.toInt()?.and(0xFF) ?: 0
        } else {
            0
        }
        // The advertised name comes first, then the device's own name, then an empty string.
        val clientName = result.scanRecord?.deviceName ?: device.name ?: ""
        callback.onScanResult(device, result.isConnectable, flags, hwid, clientName)
    }
}
