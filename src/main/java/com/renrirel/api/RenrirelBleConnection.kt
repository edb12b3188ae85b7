/*
 * Declares a BLE link to a device. Callers can connect and disconnect publicly. Internal members
 * expose the ATT MTU, suspending characteristic reads and writes, characteristic lookup by UUID,
 * and notification subscriptions.
 */
package com.renrirel.api

import android.bluetooth.BluetoothGattCharacteristic

import com.renrirel.bluetooth.BluetoothLeConnection

import java.util.UUID

/**
 * Default reconnectionTimeout passed when disconnect() is called without an argument.
 */
private const val defaultDisconnectionTimeout = 1000L

abstract class RenrirelBleConnection {
    abstract fun connect()

    /**
     * Disconnect from the device.
     */
    abstract fun disconnect(reconnectionTimeout: Long = defaultDisconnectionTimeout)

    /**
     * The current ATT MTU.
     */
    internal abstract val mtu: Int

    internal abstract suspend fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray
    ): Boolean

    internal abstract suspend fun readCharacteristic(characteristic: BluetoothGattCharacteristic): ByteArray?

    internal abstract fun getCharacteristic(uuid: UUID): BluetoothGattCharacteristic?

    internal abstract fun subscribeToCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        callback: BluetoothLeConnection.NotificationCallback
    )
}
