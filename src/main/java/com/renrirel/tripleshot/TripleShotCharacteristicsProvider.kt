/*
 * Looks up the A, B, C and PDC5 GATT characteristics on a connection and sets each to
 * write-without-response. A, B and C are resolved at construction, so a missing one throws
 * UnsupportedOperationException there, while PDC5 is resolved lazily on first access.
 */
package com.renrirel.tripleshot

import android.bluetooth.BluetoothGattCharacteristic
import com.renrirel.api.RenrirelBleConnection
import java.util.UUID

class TripleShotCharacteristicsProvider(
    private val connection: RenrirelBleConnection
) {
    val charA = getCharacteristic(A_UUID)
    val charB = getCharacteristic(B_UUID)
    val charC = getCharacteristic(C_UUID)
    val charPdc5 by lazy { getCharacteristic(PDC5_UUD) }

    private fun getCharacteristic(uuid: String): BluetoothGattCharacteristic {
        val characteristic = connection.getCharacteristic(UUID.fromString(uuid))
                ?: throw UnsupportedOperationException("$uuid Not Found")
        // Writes through these characteristics get no ATT write response.
        characteristic.writeType =
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        return characteristic
    }

    companion object {
        const val A_UUID = "7a76e9d9-29d9-4204-918a-db5a4377bdfd"
        const val B_UUID = "16c1673a-d44f-46db-904a-c3a3e702cabb"
        const val C_UUID = "8c402dfd-bed4-4198-8c53-e18ecd06eb4c"
        const val PDC5_UUD = "0c86e7da-3b48-4914-9065-e7251c67ebf0"
    }
}
