/*
 * Runs one BLE link to a single address as a state machine kept in `state`, and reports each
 * change to the listener as a public connection state. connect() builds a new
 * BluetoothLeConnection and moves to Connecting. That connection's callbacks post ConnectedHandler
 * or DisconnectedHandler to the main thread, and these move the state to Connected after service
 * discovery, or tear the link down. disconnect() closes the link, enters DisconnectedTimeout and
 * later settles on Disconnected. Lookups, reads, writes, MTU and subscriptions use only the
 * Connected connection, and reads and writes wait a bounded time for their callback.
 */
package com.renrirel.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.api.RenrirelConnectionState
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.properties.Delegates
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

private const val LOG_TAG = "RenrirelBleConnection"
private const val defaultMtu = 23
/**
 * The longest time, in milliseconds, that one characteristic read or write waits for its callback
 * before it gives up.
 */
private const val bleCommunicationTimeout = 500L
private const val defaultDisconnectionTimeout = 1000L

/**
 * A read or write can get its callback after the timeout has cancelled the wait, or can get a
 * second callback, and this check makes such a callback do nothing.
 */
internal inline fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) resumeWith(Result.success(value))
}

class RenrirelBleConnectionImpl(
    private val context: Context,
    private val bleAdapter: BluetoothAdapter,
    private val address: String,
    stateListener: (RenrirelBleConnection, RenrirelConnectionState) -> Unit,
) : RenrirelBleConnection() {

    private val mainThreadHandler = Handler(context.mainLooper)

    /**
     * Posts work to the main looper, so every handler started by a connection callback changes
     * `state` on the main thread, one after another.
     */
    private val mainThreadExecutor = Executor { mainThreadHandler.post(it) }

    /**
     * The listener runs on every assignment, even when the same object is assigned again. For
     * example, entering DisconnectedTimeout reports Disconnecting to the listener.
     */
    internal var state: State by Delegates.observable(State.Initial) { _, _, newValue ->
        stateListener(this, newValue.publicState)
    }

    /**
     * This can be called from any thread. The state change happens later, when the posted handler
     * runs.
     */
    internal fun onDisconnected(connection: BluetoothLeConnection) {
        mainThreadExecutor.execute(DisconnectedHandler(connection))
    }

    internal fun onConnected(connection: BluetoothLeConnection) {
        mainThreadExecutor.execute(ConnectedHandler(connection))
    }

    /**
     * A failed read or write is handled the same way as a lost link, so it tears down that
     * connection if it is still the current one.
     */
    internal fun onError(connection: BluetoothLeConnection) {
        onDisconnected(connection)
    }

    /**
     * From Initial the link connects without auto reconnect, and from Disconnected it connects
     * with auto reconnect. Any other state is only logged, and that includes the
     * DisconnectedTimeout period after a disconnect.
     */
    override fun connect() {
        when (val currentState = state) {
            is State.Initial -> {
                doConnect(autoReconnect = false)
            }
            is State.Disconnected -> {
                doConnect(autoReconnect = true)
            }
            else -> {
                Log.w(LOG_TAG, "Skip connect, current state is $currentState")
            }
        }
    }

    /**
     * Only a Connecting or Connected link can be disconnected. reconnectionTimeout is how long the
     * state stays in DisconnectedTimeout, where connect() is ignored, before it becomes
     * Disconnected.
     */
    override fun disconnect(reconnectionTimeout: Long) {
        when (val currentState = state) {
            is State.Connecting -> {
                doDisconnect(currentState.connection, reconnectionTimeout)
            }
            is State.Connected -> {
                doDisconnect(currentState.connection, reconnectionTimeout)
            }
            else -> {
                Log.w(LOG_TAG, "Skip disconnect, current state is $currentState")
            }
        }
    }

    /**
     * Each connect makes a new connection object. The handlers compare the connection that sent
     * the callback with this one, so callbacks from older objects are ignored.
     */
    private fun doConnect(autoReconnect: Boolean) {
        val connection = createConnection()
        connection.connect(autoReconnect)
        state = State.Connecting(connection)
    }

    /**
     * The link is closed first, and then the state waits in DisconnectedTimeout. For example,
     * disconnect(2000) reports Disconnecting at once and Disconnected 2000 ms later. The delayed
     * step changes nothing if the state has moved on by then.
     */
    private fun doDisconnect(connection: BluetoothLeConnection, timeout: Long = 1000L) {
        connection.disconnect()
        connection.close()
        state = State.DisconnectedTimeout
        mainThreadHandler.postDelayed({
            if (state == State.DisconnectedTimeout) {
                state = State.Disconnected
            }
        }, timeout)
    }


    /**
     * Returns null unless the state is Connected.
     */
    internal override fun getCharacteristic(uuid: UUID): BluetoothGattCharacteristic? {
        val connection = (state as? State.Connected)?.connection
        return connection?.getCharacteristic(uuid)
    }

    /**
     * Returns a copy of the value that was read. It returns null when the state is not Connected,
     * when the read reports an error, when the value is null, or when no callback arrives within
     * 500 ms.
     */
    internal override suspend fun readCharacteristic(
        characteristic: BluetoothGattCharacteristic
    ): ByteArray? {
        return withTimeoutOrNull(bleCommunicationTimeout) {
            suspendCancellableCoroutine { continuation ->
                val connection = (state as? State.Connected)?.connection
                if (connection != null) {
                    connection.readCharacteristic(
                        characteristic,
                        object : BluetoothLeConnection.ReadCallback {
                            override fun onCharacteristicRead(
                                characteristic: BluetoothGattCharacteristic,
                            ) {
                                // The returned array is detached from the characteristic's own
                                // value, so later reads that update that value do not change it.
                                continuation.resumeIfActive(characteristic.value?.copyOf())
                            }

                            override fun onError(
                                characteristic: BluetoothGattCharacteristic,
                            ) {
                                continuation.resumeIfActive(null)
                                // Besides failing this read, the error also tears down the
                                // connection through the disconnect path.
                                onError(connection)
                            }
                        },
                    )
                } else {
                    // Without a Connected connection the read fails at once and does not wait for
                    // the timeout.
                    continuation.resumeIfActive(null)
                }
            }
        }
    }

    /**
     * Returns true only when the write callback confirms the write. An error, no Connected
     * connection, or a timeout makes it return false.
     */
    internal override suspend fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray,
    ): Boolean {
        return withTimeoutOrNull(bleCommunicationTimeout) {
            suspendCancellableCoroutine { continuation ->
                val connection = (state as? State.Connected)?.connection
                if (connection != null) {
                    connection.writeCharacteristic(
                        characteristic,
                        data,
                        object : BluetoothLeConnection.WriteCallback {
                            override fun onCharacteristicWrite(
                                characteristic: BluetoothGattCharacteristic,
                            ) {
                                continuation.resumeIfActive(true)
                            }

                            override fun onError(
                                characteristic: BluetoothGattCharacteristic,
                            ) {
                                continuation.resumeIfActive(false)
                                onError(connection)
                            }
                        },
                    )
                } else {
                    continuation.resumeIfActive(false)
                }
            }
        } ?: false
    }

    /**
     * Outside Connected this falls back to 23, the default BLE ATT MTU.
     */
    internal override val mtu: Int
        get() = (state as? State.Connected)?.connection?.getMTU() ?: 23

    /**
     * Does nothing, and reports nothing, unless the state is Connected.
     */
    internal override fun subscribeToCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        callback: BluetoothLeConnection.NotificationCallback,
    ) {
        val connection = (state as? State.Connected)?.connection
        connection?.subscribeToCharacteristic(characteristic, callback)
    }

    /**
     * Connection errors and disconnects are both routed to the disconnect path. Connected is
     * reached only after onServicesDiscovered, so characteristics can be looked up as soon as the
     * state reads Connected.
     */
    private fun createConnection(): BluetoothLeConnection {
        val connection = BluetoothLeConnection(bleAdapter, context, address)
        connection.setConnectionCallback(object : BluetoothLeConnection.ConnectionCallback {
            override fun onConnectionError(e: BluetoothLeConnection.ConnectionError) {
                onDisconnected(connection)
            }

            // A link that is up but has not finished discovering services does not change the
            // state.
            override fun onConnected() {}

            override fun onDisconnected() {
                onDisconnected(connection)
            }

            override fun onServicesDiscovered() {
                onConnected(connection)
            }
        })
        return connection
    }

    /**
     * Applies Connected only while the state is Connecting with this same connection instance.
     * This keeps a late callback from a closed connection from promoting a newer one.
     */
    private inner class ConnectedHandler(
        private val connection: BluetoothLeConnection,
    ) : Runnable {
        override fun run() {
            when (val currentState = state) {
                is State.Connecting -> {
                    applyConnected(currentConnection = currentState.connection)
                }
                else -> {
                    Log.w(LOG_TAG, "skipping onConnected() called with current state $currentState")
                }
            }
        }

        private fun applyConnected(currentConnection: BluetoothLeConnection) {
            if (currentConnection === connection) {
                state = State.Connected(connection)
            } else {
                Log.w(LOG_TAG, "skipping onConnected() called with another connection instance")
            }
        }
    }

    /**
     * Tears down only when the current Connecting or Connected state holds this same connection. A
     * second report for the same link, such as an error followed by onDisconnected, finds
     * DisconnectedTimeout and is only logged.
     */
    private inner class DisconnectedHandler(
        private val connection: BluetoothLeConnection,
    ) : Runnable {
        override fun run() {
            when (val currentState = state) {
                is State.Connecting -> {
                    applyDisconnect(currentState.connection)
                }
                is State.Connected -> {
                    applyDisconnect(currentState.connection)
                }
                else -> {
                    Log.w(LOG_TAG, "skipping onDisconnected() called with current state $currentState")
                }
            }
        }

        private fun applyDisconnect(currentConnection: BluetoothLeConnection) {
            if (currentConnection === connection) {
                // Uses the default 1000 ms DisconnectedTimeout, because the link ended on its own
                // and no caller supplied a timeout.
                doDisconnect(connection)
            } else {
                Log.w(LOG_TAG, "skipping onDisconnected() called on another connection instance")
            }
        }
    }
}
