/*
 * Turns a BLE connection into a MessageTransport built on two fixed characteristics. Incoming
 * bytes arrive as notifications on the read characteristic and reach the subscriber's handler
 * through NotificationForwarder. Outgoing bytes are written to the write characteristic. Both
 * characteristics are looked up once, when the transport is built. Callers should check
 * isAvailable first, because subscribe and send throw IOException when their characteristic is
 * missing.
 */
package com.renrirel.pup

import android.bluetooth.BluetoothGattCharacteristic
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.bluetooth.BluetoothLeConnection
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class PupTransport(internal val coroutineScope: CoroutineScope, private val connection: RenrirelBleConnection) :
    MessageTransport {
    private val write: BluetoothGattCharacteristic? = connection.getCharacteristic(WRITE_CHARACTERISTIC)
    private val read: BluetoothGattCharacteristic? = connection.getCharacteristic(READ_CHARACTERISTIC)

    /**
     * Both characteristics must exist, so a device that exposes only one of them counts as
     * unavailable.
     */
    override fun isAvailable(): Boolean = write != null && read != null

    override fun subscribe(handler: (ByteArray) -> Unit) {
        connection.subscribeToCharacteristic(
            read ?: throw IOException("Pup read characteristic is null"),
            NotificationForwarder(this, handler) as BluetoothLeConnection.NotificationCallback
        )
    }

    override suspend fun send(data: ByteArray): Boolean {
        // A missing characteristic and a null write result both end in the same error
        return write?.let { connection.writeCharacteristic(it, data) }
            ?: throw IOException("Pup write characteristic is null")
    }

    companion object {
        private val WRITE_CHARACTERISTIC = UUID.fromString("64ecef4f-4408-4565-b017-f254e64462db")
        private val READ_CHARACTERISTIC = UUID.fromString("049e2ea9-516a-420b-99f9-b28619f965aa")
    }
}
