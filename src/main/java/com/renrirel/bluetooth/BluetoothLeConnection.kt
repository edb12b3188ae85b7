/*
 * Manages one BluetoothGatt client for a single device address. A single gatt callback drives
 * connect, then MTU exchange, then service discovery, in that order. Reads and writes store their
 * callback in a map keyed by characteristic UUID before calling the platform. The gatt callback
 * removes and answers that entry when the result arrives, while a call the platform refuses up
 * front is answered with onError at once. Notification callbacks stay registered until close,
 * which clears all three maps.
 */
package com.renrirel.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "BluetoothLeConnection"

/**
 * Client Characteristic Configuration descriptor, written to turn notifications on.
 */
private val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/**
 * The largest ATT MTU a client may ask for.
 */
private const val REQUESTED_MTU = 517

/**
 * The ATT MTU in force before any MTU exchange.
 */
private const val DEFAULT_MTU = 23

/**
 * One GATT link to the device at [address]. Connection events go to the [ConnectionCallback] set
 * with [setConnectionCallback]; each read or write reports to the callback given with it, and
 * notifications go to the callback subscribed for their characteristic.
 */
@SuppressLint("MissingPermission")
class BluetoothLeConnection(
    private val bleAdapter: BluetoothAdapter,
    private val context: Context,
    private val address: String,
) {
    /**
     * Receives the value of each notification of a subscribed characteristic.
     */
    interface NotificationCallback {
        fun onCharacteristicChanged(value: ByteArray)
    }

    /**
     * Receives the result of one characteristic read.
     */
    interface ReadCallback {
        fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic)

        fun onError(characteristic: BluetoothGattCharacteristic)
    }

    /**
     * Receives the result of one characteristic write.
     */
    interface WriteCallback {
        fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic)

        fun onError(characteristic: BluetoothGattCharacteristic)
    }

    /**
     * Receives the link events of this connection.
     */
    interface ConnectionCallback {
        fun onConnectionError(e: ConnectionError)

        fun onConnected()

        fun onDisconnected()

        fun onServicesDiscovered()
    }

    /**
     * Why a connection failed.
     */
    enum class ConnectionError {
        DEVICE_NOT_FOUND,
        CONNECT_FAILED,
        GATT_ERROR,
        SERVICE_DISCOVERY_FAILED,
    }

    /**
     * The current client. connect replaces it and close sets it to null.
     */
    private var gatt: BluetoothGatt? = null

    private var connectionCallback: ConnectionCallback? = null

    /**
     * Stays at 23 when the exchange fails or never completes.
     */
    private var mtu = DEFAULT_MTU

    /**
     * Holds one pending read per UUID. A second read of the same UUID before the first finishes
     * replaces the callback, and the first caller is not answered.
     */
    private val readCallbacks = ConcurrentHashMap<UUID, ReadCallback>()

    private val writeCallbacks = ConcurrentHashMap<UUID, WriteCallback>()

    /**
     * Subscribing again for the same UUID replaces the earlier callback.
     */
    private val notificationCallbacks = ConcurrentHashMap<UUID, NotificationCallback>()

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // A failed status that comes with a disconnect falls through to onDisconnected.
            // Connection errors are raised only while the link is not reported down.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.w(TAG, "connection state change failed, status $status")
                connectionCallback?.onConnectionError(ConnectionError.GATT_ERROR)
                return
            }
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    connectionCallback?.onConnected()
                    // If the MTU request is accepted, discovery waits for onMtuChanged. Discovery
                    // starts here only when the request is refused, and an error is reported only
                    // if discovery is refused as well.
                    if (!gatt.requestMtu(REQUESTED_MTU) && !gatt.discoverServices()) {
                        connectionCallback?.onConnectionError(ConnectionError.SERVICE_DISCOVERY_FAILED)
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> connectionCallback?.onDisconnected()
                else -> Log.d(TAG, "connection state $newState")
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed exchange keeps the previous value.
                this@BluetoothLeConnection.mtu = mtu
            }
            // Services are discovered once the MTU exchange is over, whatever its result.
            if (!gatt.discoverServices()) {
                connectionCallback?.onConnectionError(ConnectionError.SERVICE_DISCOVERY_FAILED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionCallback?.onServicesDiscovered()
            } else {
                connectionCallback?.onConnectionError(ConnectionError.SERVICE_DISCOVERY_FAILED)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            // Results for a UUID with no pending callback, such as after close, are dropped.
            // Removing the entry before answering lets the callback start another read of the same
            // characteristic.
            val callback = readCallbacks.remove(characteristic.uuid) ?: return
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onCharacteristicRead(characteristic)
            } else {
                callback.onError(characteristic)
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            // Same pairing as reads: the callback is removed first, so it fires at most once.
            val callback = writeCallbacks.remove(characteristic.uuid) ?: return
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onCharacteristicWrite(characteristic)
            } else {
                callback.onError(characteristic)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // A copy is handed out so the receiver cannot change the characteristic's stored
            // value.
            val value = characteristic.value ?: return
            // A notification for a UUID with no subscriber is dropped.
            notificationCallbacks[characteristic.uuid]?.onCharacteristicChanged(value.copyOf())
        }
    }

    fun setConnectionCallback(callback: ConnectionCallback) {
        connectionCallback = callback
    }

    /**
     * Opens the link; with [autoReconnect] the platform keeps trying while the device is away.
     */
    fun connect(autoReconnect: Boolean) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address. That case is
        // reported as DEVICE_NOT_FOUND.
        val device: BluetoothDevice? = try {
            bleAdapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "invalid address $address")
            null
        }
        if (device == null) {
            connectionCallback?.onConnectionError(ConnectionError.DEVICE_NOT_FOUND)
            return
        }
        // Any earlier client is closed first, so this object never holds two clients at once.
        gatt?.close()
        // TRANSPORT_LE requests an LE link even for devices that also support classic Bluetooth.
        gatt = device.connectGatt(context, autoReconnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
        if (gatt == null) {
            connectionCallback?.onConnectionError(ConnectionError.CONNECT_FAILED)
        }
    }

    fun disconnect() {
        // Only the link is dropped. The client stays open for a later connect, and onDisconnected
        // comes through the state callback.
        gatt?.disconnect()
    }

    /**
     * Releases the link; callbacks still pending get no answer.
     */
    fun close() {
        gatt?.close()
        gatt = null
        readCallbacks.clear()
        writeCallbacks.clear()
        notificationCallbacks.clear()
    }

    /**
     * The negotiated ATT MTU, 23 until an exchange succeeded.
     */
    fun getMTU(): Int = mtu

    /**
     * Null when no discovered service holds a characteristic with this UUID.
     */
    fun getCharacteristic(uuid: UUID): BluetoothGattCharacteristic? =
        gatt?.services?.firstNotNullOfOrNull { it.getCharacteristic(uuid) }

    @Suppress("DEPRECATION")
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic, callback: ReadCallback) {
        // The callback is stored before the request so a fast result finds it. If the request is
        // refused, or there is no client, the entry is removed and onError is called
        // synchronously.
        readCallbacks[characteristic.uuid] = callback
        if (gatt?.readCharacteristic(characteristic) != true) {
            readCallbacks.remove(characteristic.uuid)
            callback.onError(characteristic)
        }
    }

    @Suppress("DEPRECATION")
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray, callback: WriteCallback) {
        writeCallbacks[characteristic.uuid] = callback
        // The deprecated writeCharacteristic takes its payload from the characteristic's value, so
        // data is stored there first.
        characteristic.value = data
        if (gatt?.writeCharacteristic(characteristic) != true) {
            writeCallbacks.remove(characteristic.uuid)
            callback.onError(characteristic)
        }
    }

    /**
     * Turns notifications of [characteristic] on and sends each value to [callback].
     */
    @Suppress("DEPRECATION")
    fun subscribeToCharacteristic(characteristic: BluetoothGattCharacteristic, callback: NotificationCallback) {
        // Without a client, nothing happens and the callback is not stored.
        val currentGatt = gatt ?: return
        notificationCallbacks[characteristic.uuid] = callback
        // This switch only enables local delivery. The peer starts sending once the configuration
        // descriptor below is written.
        currentGatt.setCharacteristicNotification(characteristic, true)
        // A characteristic without the descriptor gets only the local switch, and no descriptor
        // write is sent.
        characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)?.let {
            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            currentGatt.writeDescriptor(it)
        }
    }
}
