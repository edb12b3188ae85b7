/*
 * Runs a firmware upload over BLE through four GATT characteristics looked up by UUID.
 * isUpdateNeeded and restartToBeginUpdateNeeded read device state, uploadFirmware writes 0 to
 * control and then streams the container bytes in MTU-sized chunks to the data characteristic, and
 * finalize writes 3 to control.
 */
package com.renrirel.firmwareupdate.silab

import android.bluetooth.BluetoothGattCharacteristic
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.bluetooth.readThrowOnError
import com.renrirel.bluetooth.writeThrowOnError
import com.renrirel.firmwareupdate.FirmwareContainer
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.math.min

class SilabFirmwareUpdater(
    private val connection: RenrirelBleConnection
) {
    private val control =
        connection.getCharacteristic(UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063"))

    private val version = connection.getCharacteristic(
        UUID.fromString("25f05c0a-e917-46e9-b2a5-aa2be1245afe")
    )

    private val data = connection.getCharacteristic(
        UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153")
    )

    private val apploaderVersion = connection.getCharacteristic(
        UUID.fromString("4f4a2368-8cca-451e-bfff-cf0e2ee23e9f")
    )

    /**
     * True only when the version characteristic returns exactly 2 bytes, which makes
     * uploadFirmware throw.
     */
    suspend fun restartToBeginUpdateNeeded(): Boolean {
        val result = connection.readThrowOnError(version)

        return result.size == 2
    }

    suspend fun restartToOta() {
        connection.writeThrowOnError(control, byteArrayOf(0))
    }

    suspend fun isUpdateNeeded(firmware: FirmwareContainer): Boolean {
        // Any header baseType other than 0x04 counts as needing an update without reading the
        // device.
        if (firmware.header.baseType != 0x04.toByte()) return true

        val result = connection.readThrowOnError(apploaderVersion)

        // Reads the first 8 bytes big-endian; a reply shorter than 8 bytes throws
        // BufferUnderflowException.
        val version = ByteBuffer.wrap(result).long

        return version != firmware.header.version
    }

    suspend fun uploadFirmware(container: FirmwareContainer, onProgress: (Int) -> Unit) {
        if (restartToBeginUpdateNeeded()) {
            throw IllegalStateException("Restart required to startUpdateIfNotStarted the update")
        }

        val data = container.data
        connection.writeThrowOnError(control, byteArrayOf(0))

        this.data?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

        var chunkArr: ByteArray? = null

        var offset = 0
        while (offset < data.size) {
            // Payload size after the 3 byte ATT header, rounded down to a multiple of 4
            val maxLength = (connection.mtu - 3) and 3.inv()
            // With MTU 247, (247 - 3) and ~3 gives 244; with MTU 23 it gives 20. The last chunk
            // takes whatever remains.
            val chunk = min(maxLength, data.size - offset)

            // The buffer is reused until the chunk size changes, such as for a shorter final chunk
            // or after an MTU change.
            if (chunkArr == null || chunkArr.size != chunk) {
                chunkArr = ByteArray(chunk)
            }
            data.copyInto(chunkArr, 0, offset, offset + chunk)

            connection.writeThrowOnError(this.data, chunkArr)

            offset += chunk

            // Reports the total bytes sent so far, not a percentage.
            onProgress(offset)
        }
    }

    suspend fun finalize() {
        connection.writeThrowOnError(control, byteArrayOf(3))
    }
}
