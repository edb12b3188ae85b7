package com.renrirel.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

/**
 * Read a characteristic from the remote device without requiring explicit type.
 * If the read operation is successful the function will return data, otherwise
 * it will throw IllegalStateException.
 *
 * @param characteristic The characteristic that reads data from the remote device.
 *
 * @suspend Function that needs a coroutine context.
 */
suspend fun com.renrirel.api.RenrirelBleConnection.readThrowOnError(characteristic: BluetoothGattCharacteristic?): ByteArray {
    // A null characteristic skips the read entirely and falls through to the same error as a
    // failed read.
    val data = characteristic?.let { readCharacteristic(characteristic) }

    // error() throws IllegalStateException, so callers never receive a null or partial result.
    return data ?: error("Failed to read characteristic $characteristic")
}

/**
 * Write (change) value of characteristic on the remote device.
 * If the write operation is successful the function will return Unit, otherwise
 * it will throw IllegalStateException
 *
 * @param characteristic The characteristic to write data to on the remote device.
 * @param data The value to write to the characteristic.
 *
 * @suspend Function that needs a coroutine context.
 */
suspend fun com.renrirel.api.RenrirelBleConnection.writeThrowOnError(characteristic: BluetoothGattCharacteristic?, data: ByteArray) {
    // A null characteristic leaves success null, which the check below treats the same as a failed
    // write.
    val success = characteristic?.let { writeCharacteristic(characteristic, data) }

    // Only an explicit true counts as success; both false and null throw IllegalStateException.
    if (success != true) error("Failed to write characteristic $characteristic")
}
