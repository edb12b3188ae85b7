/*
 * Builds the SDK's concrete objects from an injected Context and a BluetoothAdapter that may be
 * null. Each create method returns a new implementation behind its public type. The pup handler
 * and the triple-shot module both take a RenrirelBleConnection, so createConnection has to succeed
 * before either can be built.
 */
package com.renrirel.api

import android.bluetooth.BluetoothAdapter
import android.content.Context

import com.renrirel.bluetooth.BluetoothLeManagerImpl
import com.renrirel.bluetooth.RenrirelBleConnectionImpl
import com.renrirel.log.Logger
import com.renrirel.pup.PupHandlerImpl
import com.renrirel.tripleshot.TripleShotModuleImpl

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class RenrirelBluetoothSDKFactory @Inject constructor(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter?
) {

    /**
     * Create a connection to a renrirel device with the given [address].
     * Returns null when no bluetooth adapter is available.
     *
     * [stateListener] receives the connection state changes.
     */
    fun createConnection(
        address: String,
        stateListener: (connection: RenrirelBleConnection, state: RenrirelConnectionState) -> Unit
    ): RenrirelBleConnection? = bluetoothAdapter?.let {
        // Inside let the adapter is known to be non-null, and the private val smart-casts, so
        // passing bluetoothAdapter here is the same non-null value as it.
        RenrirelBleConnectionImpl(
            context = context,
            bleAdapter = bluetoothAdapter,
            stateListener = stateListener,
            address = address
        )
    }

    fun createPupHandler(
        connection: RenrirelBleConnection,
        scope: CoroutineScope,
        logger: Logger
    ): PupHandler {
        return PupHandlerImpl(
            connection = connection,
            logger = logger,
            scope = scope
        )
    }

    fun createTripleShotModule(
        scope: CoroutineScope,
        connection: RenrirelBleConnection
    ): TripleShotModule {
        return TripleShotModuleImpl(
            connection = connection,
            scope = scope
        )
    }

    /**
     * Only the Context is passed, so a manager can be created even when bluetoothAdapter is null.
     */
    fun createBluetoothManager(
        callback: BluetoothLeManager.Callback
    ): BluetoothLeManager {
        return BluetoothLeManagerImpl(
            callback = callback,
            context = context
        )
    }
}
