/*
 * Updates a BLE device's firmware over three characteristics: commands go to one, replies arrive
 * as notifications on another and are awaited through controlListener, and payload chunks go to
 * the third. Callers run initialize, then uploadFirmware with its result, then install with that
 * result. Each step writes a command and awaits a reply whose first byte is a result code. After
 * each segment the device checks a CRC of all bytes sent so far, and an interrupted upload resumes
 * from the byte count the device reports.
 */
package com.renrirel.firmwareupdate.pint

import android.bluetooth.BluetoothGattCharacteristic
import com.renrirel.api.RenrirelBleConnection
import com.renrirel.bluetooth.CharacteristicNotificationSuspendListener
import com.renrirel.bluetooth.writeThrowOnError
import com.renrirel.firmwareupdate.FirmwareContainer
import java.util.UUID
import kotlin.math.min

/**
 * Longest wait for one control reply during initialization and upload.
 */
private const val cmdTimeoutMs = 60_000L
/**
 * Longest wait for each installation status message.
 */
private const val installTimeout = 180_000L

/**
 * segmentSize (32768 bytes by default) is sent in the restart command, and segment boundaries, and
 * so CRC checks, fall on its multiples.
 */
class PintFirmwareUpdater internal constructor(
    private val connection: RenrirelBleConnection,
    private val controlListener: CharacteristicNotificationSuspendListener,
    private val crcCalculator: CrcCalculator,
    private val messageBuilder: FirmwareMessageBuilder = FirmwareMessageBuilder(),
    private val messageParser: FirmwareMessageParser = FirmwareMessageParser(),
    private val segmentSize: Int = 32 * 1024,
) {
    constructor(connection: RenrirelBleConnection) : this(
        connection,
        CharacteristicNotificationSuspendListener(),
        CrcCalculator()
    )

    private val controlWrite = connection.getCharacteristic(UUID.fromString("e5bb8327-628c-4e9d-8149-53fdbbc7926d"))

    private val controlNotify: BluetoothGattCharacteristic? =
        connection.getCharacteristic(UUID.fromString("12098741-7a65-4ce3-b45a-b547ef487a11"))

    private val data = connection.getCharacteristic(UUID.fromString("a28ee0b7-3f08-45a6-95a5-cbf5ee07c7d6"))

    sealed class InitializationResult {
        class ResumeNotAvailable(val firmware: FirmwareContainer) : InitializationResult()

        class ResumeUploading(val firmware: FirmwareContainer, val state: ExistingInstallationState) :
            InitializationResult()

        class ResumeInstallation(val firmware: FirmwareContainer, val state: ExistingInstallationState) :
            InitializationResult()
    }

    class UploadingResult(internal val firmware: FirmwareContainer)

    /**
     * Subscribes once at construction so replies to the first command can be awaited; if the
     * notify characteristic is missing, nothing is subscribed.
     */
    init {
        controlNotify?.let { connection.subscribeToCharacteristic(it, controlListener) }
    }

    suspend fun initialize(firmware: FirmwareContainer): InitializationResult {
        connection.writeThrowOnError(controlWrite, messageBuilder.buildRestartCmd(firmware.data.size, segmentSize, firmware.header.version))

        // Check if resume is possible
        val initializationResult = controlListener.waitForData(cmdTimeoutMs)
        // Codes match ResultCode: 1 ok and 15 new start over, 14 resume means a partial upload,
        // and 16 resumeComplete means the payload is fully uploaded. An empty reply maps to 0xff,
        // which is -1 here and throws.
        return when (initializationResult.resultCode().toInt()) {
            1, 15 -> {
                InitializationResult.ResumeNotAvailable(firmware)
            }
            14 -> {
                InitializationResult.ResumeUploading(firmware, messageParser.parseInstallationState(initializationResult))
            }
            16 -> {
                InitializationResult.ResumeInstallation(firmware, messageParser.parseInstallationState(initializationResult))
            }
            else -> {
                error("Invalid pint firmware result code for initialize command: ${initializationResult.resultCode()}")
            }
        }
    }

    /**
     * Takes the result of initialize; the returned value is what install expects.
     */
    suspend fun uploadFirmware(initializationResult: InitializationResult, onProgress: (PintFirmwareUpdateProgressValue) -> Unit): UploadingResult {
        when (initializationResult) {
            is InitializationResult.ResumeNotAvailable -> {
                doUploadFirmware(initializationResult.firmware, 0, onProgress)
                return UploadingResult(initializationResult.firmware)

            }
            is InitializationResult.ResumeInstallation -> {
                // Nothing is sent; the device's stored CRC must match the local payload before
                // installation may proceed.
                verifyExistingInstallation(initializationResult.firmware.data, initializationResult.state)
                return UploadingResult(initializationResult.firmware)
            }
            is InitializationResult.ResumeUploading -> {
                verifyExistingInstallation(initializationResult.firmware.data, initializationResult.state)
                // Continues from the byte count the device reported, after that prefix passed the
                // CRC check.
                doUploadFirmware(initializationResult.firmware, initializationResult.state.size, onProgress)
                return UploadingResult(initializationResult.firmware)
            }
        }
    }

    /**
     * Throws IllegalStateException if the device reports more bytes than the payload has, or if
     * the CRC over the first size bytes differs from the device's.
     */
    private fun verifyExistingInstallation(firmware: ByteArray, existingInstallation: ExistingInstallationState) {
        check(existingInstallation.size <= firmware.size) { "Wrong installation found" }
        check(crcCalculator.calculate(firmware, 0, existingInstallation.size) == existingInstallation.crc) { "Wrong crc of existing installation" }
    }

    /**
     * Sends one segment per call and recurses until the device answers 9. For example, a
     * 70000-byte payload with 32768-byte segments goes out as 32768, 32768 and 2464 bytes,
     * answered 8, 8, 9.
     */
    private suspend fun doUploadFirmware(container: FirmwareContainer, startOffset: Int, onProgress: (PintFirmwareUpdateProgressValue) -> Unit) {
        val firmware = container.data
        val sendSegmentResult: SendSegmentResult = sendSegment(firmware, startOffset, onProgress)
        val offset = startOffset + sendSegmentResult.sentSize

        // 7: CRC failed, 8: next segment expected, 9: transfer done
        when (sendSegmentResult.code.toInt()) {
            7 -> error("CRC error")
            8 -> {
                // Zero bytes sent means the payload is exhausted yet the device asks for more;
                // this stops endless recursion.
                check(sendSegmentResult.sentSize > 0) { "Invalid response $sendSegmentResult" }

                doUploadFirmware(container, offset, onProgress)
            }
            9 -> {
                return // Its done
            }
            else -> error("Invalid result code ${sendSegmentResult.code}")
        }
    }

    private suspend fun sendSegment(firmware: ByteArray, startOffset: Int, onProgress: (PintFirmwareUpdateProgressValue) -> Unit): SendSegmentResult {
        // Aligns to segment boundaries even when resuming mid-segment: start 40000 gives 40000 %
        // 32768 = 7232, leaving 25536 bytes, capped by what remains of the payload.
        val bytesLeftInSegment = segmentSize - startOffset % segmentSize
        val end = min(bytesLeftInSegment, firmware.size - startOffset)
        var buffer: ByteArray? = null
        var index = 0
        while (index < end) {
            val currentBytesToSucceed = min(connection.mtu, (end - index))
            // Chunks are at most connection.mtu bytes and the whole buffer is written, so it is
            // reallocated only when its length must change, typically for the last shorter chunk.
            if (buffer == null || buffer.size != currentBytesToSucceed) {
                buffer = ByteArray(currentBytesToSucceed) // Limit the amount of allocations
            }
            firmware.copyInto(buffer, 0, startOffset + index, startOffset + index + currentBytesToSucceed)
            connection.writeThrowOnError(data, buffer)
            index += currentBytesToSucceed
            onProgress(PintFirmwareUpdateProgressValue.Determinate(startOffset + index, firmware.size))
        }

        // The CRC covers the payload from byte 0 through this segment's end, not just this
        // segment.
        val crc = crcCalculator.calculate(firmware, 0, startOffset + end)
        val bytesToWrite = messageBuilder.buildCheckCrcCmd(crc)
        connection.writeThrowOnError(controlWrite, bytesToWrite)

        val sendSegmentResult = controlListener.waitForData(cmdTimeoutMs)
        val resultCode = sendSegmentResult.resultCode()

        return SendSegmentResult(resultCode, end)
    }

    suspend fun install(uploadingResult: UploadingResult, onProgress: (PintFirmwareUpdateProgressValue) -> Unit) {
        onProgress(PintFirmwareUpdateProgressValue.Indeterminate)

        connection.writeThrowOnError(controlWrite, messageBuilder.buildInstallCmd())

        var installStatus = controlListener.waitForData(installTimeout)

        var resultCode: Byte = installStatus.resultCode()

        // Read for status until its complete (done)
        while (true) {
            // 17 installStarted and 70 installRebooting carry no number; 19 installProgress
            // carries a count reported against the payload size; 20 installComplete ends the loop.
            // Any other code, including an empty message, throws.
            when (resultCode.toInt()) {
                17 -> {
                    onProgress(PintFirmwareUpdateProgressValue.Indeterminate)
                }
                70 -> {
                    onProgress(PintFirmwareUpdateProgressValue.Indeterminate)
                }
                19 -> {
                    val installProgress = messageParser.parseInstallationProgress(installStatus)
                    onProgress(PintFirmwareUpdateProgressValue.Determinate(installProgress, uploadingResult.firmware.data.size))
                }
                20 -> {
                    return
                }
                else -> {
                    error("Invalid progress code $resultCode")
                }
            }

            installStatus = controlListener.waitForData(installTimeout)

            resultCode = installStatus.resultCode()
        }
    }

    /**
     * code is the first byte of the reply to the CRC check; sentSize is this segment's length,
     * which the caller adds to startOffset.
     */
    private data class SendSegmentResult(val code: Byte, val sentSize: Int)
}
