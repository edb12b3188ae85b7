/*
 * Relays each BLE characteristic notification to a handler as a new coroutine in the transport's
 * scope.
 */
package com.renrirel.pup

import com.renrirel.bluetooth.BluetoothLeConnection
import kotlinx.coroutines.launch

internal class NotificationForwarder(private val transport: PupTransport, private val handler: (ByteArray) -> Unit) :
    BluetoothLeConnection.NotificationCallback {
    override fun onCharacteristicChanged(bytes: ByteArray) {
        // The callback returns without waiting for the handler, and the scope's dispatcher decides
        // the order in which handlers run.
        transport.coroutineScope.launch { handler(bytes) }
    }
}
