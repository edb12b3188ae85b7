/*
 * Turns the payload of one received message into an IncomingMessage value, given that message's
 * counter and numeric id. The public decode method switches on the id and passes the caller's
 * ByteBuffer to one private decoder. That decoder calls the pup reader extensions in a fixed order
 * and hands the results, after the counter, to the matching IncomingMessage constructor. The
 * buffer is the only state the decoders share, and the class keeps none of its own. A companion
 * lookup separately maps a subset of ids to IncomingMessage classes.
 */
package com.renrirel.bluetooth

import com.renrirel.pup.readBoolean
import com.renrirel.pup.readPupString
import com.renrirel.pup.readS16
import com.renrirel.pup.readS32
import com.renrirel.pup.readS8
import com.renrirel.pup.readU16
import com.renrirel.pup.readU8
import java.nio.ByteBuffer

/**
 * Has no fields or constructor parameters, so any instance behaves like any other. Every private
 * decoder takes the buffer and the counter and returns an IncomingMessage, which lets decode call
 * them all the same way.
 */
class PUPDecoder {


    /**
     * Builds the result for id 0 from the counter alone. The buffer parameter only keeps the
     * shared decoder signature, and no reader is called on it.
     */
    private fun decodeInvalidMessage(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.InvalidMessage(incomingMsgCounter)

    /**
     * Used for id 1, where one readU8 call supplies the second field. Nack at id 2 has the same
     * one-field layout, so the two differ only in the class produced.
     */
    private fun decodeAck(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.Ack(
            incomingMsgCounter,
            input.readU8(),
        )

    private fun decodeNack(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.Nack(
            incomingMsgCounter,
            input.readU8(),
        )

    /**
     * Ping is id 111, though decode lists it beside ids 1 and 2. It carries only the counter, so
     * the buffer is not touched.
     */
    private fun decodePing(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.Ping(
            incomingMsgCounter,
        )

    /**
     * The two values for id 5 come from readS16. The color range at id 6 uses readU16 for the same
     * two-value layout, so energy and color bounds are not read alike.
     */
    private fun decodeLedFlashEnergyRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.LedFlashEnergyRange(
            incomingMsgCounter,
            input.readS16(),
            input.readS16()
        )

    /**
     * As in every two-value decoder here, the first reader call fills the first constructor slot
     * after the counter. Kotlin evaluates arguments left to right, so the call order is the
     * payload order.
     */
    private fun decodeLedFlashColorRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.LedFlashColorRange(
            incomingMsgCounter,
            input.readU16(),
            input.readU16()
        )

    /**
     * Id 9 reads one readBoolean. The same single-boolean layout recurs for ids 12, 22 to 26, 31,
     * 38 and 42 to 44, among others.
     */
    private fun decodeAirSyncEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirSyncEnable(
            incomingMsgCounter,
            input.readBoolean()
        )

    /**
     * The group (id 10) and the channel (id 11) each read one readU8, the same reader their range
     * messages at ids 17 and 16 use twice.
     */
    private fun decodeAirGroup(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirGroup(
            incomingMsgCounter,
            input.readU8()
        )

    private fun decodeAirChannel(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirChannel(
            incomingMsgCounter,
            input.readU8()
        )

    private fun decodeAirHssEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirHssEnable(
            incomingMsgCounter,
            input.readBoolean()
        )

    /**
     * Id 13 is read with readS32, unlike the other Air settings around it. Its range at id 14 uses
     * readU16 for both values, so the single value and its range are decoded with different
     * readers.
     */
    private fun decodeAirHssPulseLength(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirHssPulseLength(
            incomingMsgCounter,
            input.readS32()
        )

    private fun decodeAirHssLengthRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirHssLengthRange(
            incomingMsgCounter,
            input.readU16(),
            input.readU16()
        )

    /**
     * Channel range (id 16) and group range (id 17) share a layout of two readU8 calls. This
     * matches the single channel and group values at ids 11 and 10.
     */
    private fun decodeAirChannelRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirChannelRange(
            incomingMsgCounter,
            input.readU8(),
            input.readU8()
        )

    private fun decodeAirGroupRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirGroupRange(
            incomingMsgCounter,
            input.readU8(),
            input.readU8()
        )

    /**
     * The Mx and Px energies (ids 18 to 21) all use readS8. Each single value makes one call and
     * each range makes two, in constructor order.
     */
    private fun decodeMxEnergy(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.MxEnergy(
            incomingMsgCounter,
            input.readS8(),
        )

    private fun decodeMxEnergyRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.MxEnergyRange(
            incomingMsgCounter,
            input.readS8(),
            input.readS8(),
        )

    private fun decodePxEnergy(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.PxEnergy(
            incomingMsgCounter,
            input.readS8(),
        )

    private fun decodePxEnergyRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.PxEnergyRange(
            incomingMsgCounter,
            input.readS8(),
            input.readS8(),
        )

    /**
     * Ids 22 to 26 (freeze, head on, dim, sound ready, IR slave) each read a single readBoolean.
     * Id 27 through 30 have no branch in decode and so come back as Unknown.
     */
    private fun decodeFreezeEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.FreezeEnable(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeHeadOn(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.HeadOn(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeDimDuringRecharge(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.DimDuringRecharge(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeSoundEnableReady(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.SoundEnableReady(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeIrSlaveEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.IrSlaveEnable(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeVideoLightEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightEnable(
            incomingMsgCounter,
            input.readBoolean(),
        )

    /**
     * Power mode reads readU8, while intensity and color temperature read readU16. Id 34 has no
     * branch between intensity (33) and intensity range (35), so it decodes as Unknown.
     */
    private fun decodeVideoLightPowerMode(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightPowerMode(
            incomingMsgCounter,
            input.readU8(),
        )

    /**
     * Intensity reads one readU16. Its range at id 35 reads two readU16 values in constructor
     * order.
     */
    private fun decodeVideoLightIntensity(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightIntensity(
            incomingMsgCounter,
            input.readU16(),
        )

    private fun decodeVideoLightIntensityRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightIntensityRange(
            incomingMsgCounter,
            input.readU16(),
            input.readU16(),
        )

    /**
     * Color temperature (id 36) and color range (id 37) mirror the intensity pair: one readU16 for
     * the single value and two for the range.
     */
    private fun decodeVideoLightColorTemperature(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightColorTemperature(
            incomingMsgCounter,
            input.readU16(),
        )

    private fun decodeVideoLightColorRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightColorRange(
            incomingMsgCounter,
            input.readU16(),
            input.readU16(),
        )

    /**
     * The Capture decoders mirror ids 31 to 37 at ids 731 to 737. Each id is 700 higher and reads
     * the same fields; for example, 733 makes one readU16 call just as 33 does, and 735 makes two
     * just as 35 does. Id 734, like 34, has no branch.
     */
    private fun decodeVideoLightEnableCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightEnableCapture(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeVideoLightPowerModeCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightPowerModeCapture(
            incomingMsgCounter,
            input.readU8(),
        )

    private fun decodeVideoLightIntensityCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightIntensityCapture(
            incomingMsgCounter,
            input.readU16(),
        )

    private fun decodeVideoLightIntensityRangeCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightIntensityRangeCapture(
            incomingMsgCounter,
            input.readU16(),
            input.readU16(),
        )

    private fun decodeVideoLightColorTemperatureCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightColorTemperatureCapture(
            incomingMsgCounter,
            input.readU16(),
        )

    private fun decodeVideoLightColorRangeCapture(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.VideoLightColorRangeCapture(
            incomingMsgCounter,
            input.readU16(),
            input.readU16(),
        )

    /**
     * Ids 38 and 42 to 44 read a single readBoolean. Ids 39 to 41, between them, read a single
     * readU8 instead.
     */
    private fun decodeControlSoundsEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.ControlSoundsEnable(
            incomingMsgCounter,
            input.readBoolean(),
        )

    /**
     * Display brightness and both timeouts (ids 39, 40 and 41) each take one readU8 value after
     * the counter.
     */
    private fun decodeDisplayBrightness(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.DisplayBrightness(
            incomingMsgCounter,
            input.readU8(),
        )

    private fun decodeAutoStandbyTimeout(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AutoStandbyTimeout(
            incomingMsgCounter,
            input.readU8(),
        )

    private fun decodeAutoOffTimeout(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AutoOffTimeout(
            incomingMsgCounter,
            input.readU8(),
        )

    private fun decodeExposureWarningSoundsEnable(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.ExposureWarningSoundsEnable(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeTtlAutoEnabled(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.TtlAutoEnabled(
            incomingMsgCounter,
            input.readBoolean(),
        )

    private fun decodeTtlExposureWarningEnabled(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.TtlExposureWarningEnabled(
            incomingMsgCounter,
            input.readBoolean(),
        )

    /**
     * This decoder and the ones after it for ids 51, 52, 53, 57 and 63 call no reader. The
     * resulting message holds only the counter.
     */
    private fun decodePowerOff(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.PowerOff(
            incomingMsgCounter,
        )

    private fun decodeCapacitorOvervoltageDetected(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CapacitorOvervoltageDetected(
            incomingMsgCounter,
        )

    private fun decodeChargerShortDetected(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.ChargerShortDetected(
            incomingMsgCounter,
        )

    private fun decodeOverheatDetected(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.OverheatDetected(
            incomingMsgCounter,
        )

    private fun decodeBleClientDisconnect(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BleClientDisconnect(
            incomingMsgCounter,
        )

    private fun decodeBleFirmwareUpgradeComplete(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BleFirmwareUpgradeComplete(
            incomingMsgCounter,
        )

    /**
     * Id 64 reads one value with readPupString. Only ids 64, 72, 73 and 118 use this reader in
     * decode; every other decoder reads fixed-type fields or nothing.
     */
    private fun decodeBleDeviceName(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BleDeviceName(
            incomingMsgCounter,
            input.readPupString()
        )

    /**
     * Id 123 carries only the counter, like the other no-payload notices above.
     */
    private fun decodeBleModuleUpgradeImminent(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BleModuleUpgradeImminent(
            incomingMsgCounter,
        )

    /**
     * Kotlin evaluates the arguments left to right, so the two readS8 calls always run before the
     * readS32 call. Reordering these lines changes which payload field lands in which property of
     * the id 151 message.
     */
    private fun decodeUserButton(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.UserButton(
            incomingMsgCounter,
            input.readS8(),
            input.readS8(),
            input.readS32()
        )

    /**
     * Battery level (id 70) reads readS8. The charger flag at id 112 reads readBoolean, although
     * decode lists the two next to each other.
     */
    private fun decodeBatteryIndicator(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BatteryIndicator(
            incomingMsgCounter,
            input.readS8(),
        )

    private fun decodeBatteryChargerConnected(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BatteryChargerConnected(
            incomingMsgCounter,
            input.readBoolean(),
        )

    /**
     * Id 71 reads readS32 first and readU8 second. Together with ids 72 to 75 it forms a
     * contiguous block in which ids 72, 73 and 118 carry strings, 74 carries a readU8 value and 75
     * carries nothing.
     */
    private fun decodeFirmwareVersionGit(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.FirmwareVersionGit(
            incomingMsgCounter,
            input.readS32(),
            input.readU8()
        )

    private fun decodeFirmwareVersionA6(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.FirmwareVersionA6(
            incomingMsgCounter,
            input.readPupString()
        )

    private fun decodeSerialNumber(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.SerialNumber(
            incomingMsgCounter,
            input.readPupString()
        )

    /**
     * Id 74 takes one readU8 value. Hardware revision at id 118, by contrast, is read as a string.
     */
    private fun decodeHardwareId(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.HardwareId(
            incomingMsgCounter,
            input.readU8()
        )

    /**
     * Id 75 calls no reader, so the message holds only the counter, the same as OverheatCancel at
     * id 116 just below.
     */
    private fun decodeDeviceElectronicSignature(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.DeviceElectronicSignature(
            incomingMsgCounter,
        )

    private fun decodeOverheatCancel(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.OverheatCancel(
            incomingMsgCounter,
        )

    /**
     * Capture mode (id 117) and the Kelvin metadata flag (id 120) each read a single readBoolean.
     */
    private fun decodeCaptureMode(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CaptureMode(
            incomingMsgCounter,
            input.readBoolean()
        )

    private fun decodeHardwareRevision(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.HardwareRevision(
            incomingMsgCounter,
            input.readPupString()
        )

    private fun decodeLedShowKelvinMetadataAllowed(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.LedShowKelvinMetadataAllowed(
            incomingMsgCounter,
            input.readBoolean()
        )

    /**
     * Ids 122, 144 and 146 each read one readU8 value. Id 130, between them, reads a readS32.
     */
    private fun decodeBleMxMode(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BleMxMode(
            incomingMsgCounter,
            input.readU8()
        )

    private fun decodeHssRuntimeRecalibration(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.HssRuntimeRecalibration(
            incomingMsgCounter,
            input.readS32()
        )

    private fun decodeCameraWirelessModeRequired(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CameraWirelessModeRequired(
            incomingMsgCounter,
            input.readBoolean()
        )

    private fun decodeRemoteMode(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.RemoteMode(
            incomingMsgCounter,
            input.readU8()
        )

    private fun decodeTripleShotVersion(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.TripleShotVersion(
            incomingMsgCounter,
            input.readU8()
        )

    /**
     * Id 126 reads two readS32 values in constructor order. The companion lookup also maps 126 to
     * this class, so both paths agree on it.
     */
    private fun decodeLogEntriesUnread(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.LogEntriesUnread(
            incomingMsgCounter,
            input.readS32(),
            input.readS32()
        )

    /**
     * Id 128 calls no reader, so only the counter reaches LogEntry. The companion lookup maps id
     * 128 to this same class.
     */
    private fun decodeLogEntry(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.LogEntry(incomingMsgCounter)

    /**
     * Reads readU8, then two readS32 values, for id 141. Along with the user button decoder, this
     * makes three reader calls, the most made by any decoder here.
     */
    private fun decodeBlobRequest(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.BlobRequest(
            incomingMsgCounter,
            input.readU8(),
            input.readS32(),
            input.readS32()
        )

    /**
     * Ids 131, 132, 134 and 135 share a layout of readS8 followed by readU8. Id 133 replaces the
     * second read with readBoolean, and id 136 reads a single readBoolean.
     */
    private fun decodeAirPxBias(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirPxBias(
            incomingMsgCounter,
            input.readS8(),
            input.readU8()
        )

    private fun decodeCanAdjustAirMxEnergyRequest(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CanAdjustAirMxEnergyRequest(
            incomingMsgCounter,
            input.readS8(),
            input.readU8()
        )

    private fun decodeCanAdjustAirMxEnergy(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CanAdjustAirMxEnergy(
            incomingMsgCounter,
            input.readS8(),
            input.readBoolean()
        )

    private fun decodeAdjustAirMxEnergy(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AdjustAirMxEnergy(
            incomingMsgCounter,
            input.readS8(),
            input.readU8()
        )

    private fun decodeAdjustAirMxEnergyIfAble(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AdjustAirMxEnergyIfAble(
            incomingMsgCounter,
            input.readS8(),
            input.readU8()
        )

    private fun decodeAdjustAirMxEnergyResponse(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AdjustAirMxEnergyResponse(
            incomingMsgCounter,
            input.readBoolean()
        )

    /**
     * Ids 137 and 138 each read one readU16, whereas HeadOn at id 23 reads a readBoolean.
     */
    private fun decodeAirHeadOn(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirHeadOn(
            incomingMsgCounter,
            input.readU16()
        )

    private fun decodeAirModelLightOn(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirModelLightOn(
            incomingMsgCounter,
            input.readU16()
        )

    /**
     * The EV compensation at id 139 uses readS8, and the sync mode at id 140 uses readU8.
     */
    private fun decodeAirTtlEvComp(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.AirTtlEvComp(
            incomingMsgCounter,
            input.readS8()
        )

    private fun decodeSyncMode(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.SyncMode(
            incomingMsgCounter,
            input.readU8()
        )

    /**
     * RF power and its range (ids 147 and 148) use readS8, the same reader as the Mx and Px
     * energies. The range reads its two values in constructor order.
     */
    private fun decodeRmiRfPower(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.RmiRfPower(
            incomingMsgCounter,
            input.readS8()
        )

    private fun decodeRmiRfPowerRange(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.RmiRfPowerRange(
            incomingMsgCounter,
            input.readS8(),
            input.readS8()
        )

    /**
     * Ids 149 and 150 each read one readBoolean and close the 1xx block before the user button at
     * 151.
     */
    private fun decodeCanEnableXSync(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CanEnableXSync(
            incomingMsgCounter,
            input.readBoolean()
        )

    private fun decodeCanControlCurtain(input: ByteBuffer, incomingMsgCounter: Int): IncomingMessage =
        IncomingMessage.CanControlCurtain(
            incomingMsgCounter,
            input.readBoolean()
        )

    /**
     * Selects the decoder by the value of id.toInt(), so the order of the branches does not affect
     * matching, and no id has two branches. For example, 733 goes to the intensity capture
     * decoder, while 34 reaches else and yields Unknown with the raw id. A negative Short stays
     * negative after toInt and also ends in else. decode neither rewinds the buffer nor checks how
     * many bytes remain before passing it on.
     */
    fun decode(input: ByteBuffer, counter: Int, id: Short): IncomingMessage = when(id.toInt()) {
        // Id 0 produces InvalidMessage rather than Unknown, so callers can tell an explicit zero
        // id apart from an id with no branch.
        0 -> decodeInvalidMessage(input, counter)
        1 -> decodeAck(input, counter)
        2 -> decodeNack(input, counter)
        111 -> decodePing(input, counter)
        5 -> decodeLedFlashEnergyRange(input, counter)
        6 -> decodeLedFlashColorRange(input, counter)
        9 -> decodeAirSyncEnable(input, counter)
        10 -> decodeAirGroup(input, counter)
        11 -> decodeAirChannel(input, counter)
        12 -> decodeAirHssEnable(input, counter)
        13 -> decodeAirHssPulseLength(input, counter)
        14 -> decodeAirHssLengthRange(input, counter)
        16 -> decodeAirChannelRange(input, counter)
        17 -> decodeAirGroupRange(input, counter)
        18 -> decodeMxEnergy(input, counter)
        19 -> decodeMxEnergyRange(input, counter)
        20 -> decodePxEnergy(input, counter)
        21 -> decodePxEnergyRange(input, counter)
        22 -> decodeFreezeEnable(input, counter)
        23 -> decodeHeadOn(input, counter)
        24 -> decodeDimDuringRecharge(input, counter)
        25 -> decodeSoundEnableReady(input, counter)
        26 -> decodeIrSlaveEnable(input, counter)
        31 -> decodeVideoLightEnable(input, counter)
        32 -> decodeVideoLightPowerMode(input, counter)
        33 -> decodeVideoLightIntensity(input, counter)
        35 -> decodeVideoLightIntensityRange(input, counter)
        36 -> decodeVideoLightColorTemperature(input, counter)
        37 -> decodeVideoLightColorRange(input, counter)
        // The 731 to 737 branches sit between 37 and 38 in the listing. Since when matches by
        // value, their position does not matter.
        731 -> decodeVideoLightEnableCapture(input, counter)
        732 -> decodeVideoLightPowerModeCapture(input, counter)
        733 -> decodeVideoLightIntensityCapture(input, counter)
        735 -> decodeVideoLightIntensityRangeCapture(input, counter)
        736 -> decodeVideoLightColorTemperatureCapture(input, counter)
        737 -> decodeVideoLightColorRangeCapture(input, counter)
        38 -> decodeControlSoundsEnable(input, counter)
        39 -> decodeDisplayBrightness(input, counter)
        40 -> decodeAutoStandbyTimeout(input, counter)
        41 -> decodeAutoOffTimeout(input, counter)
        42 -> decodeExposureWarningSoundsEnable(input, counter)
        43 -> decodeTtlAutoEnabled(input, counter)
        44 -> decodeTtlExposureWarningEnabled(input, counter)
        46 -> decodePowerOff(input, counter)
        51 -> decodeCapacitorOvervoltageDetected(input, counter)
        52 -> decodeChargerShortDetected(input, counter)
        53 -> decodeOverheatDetected(input, counter)
        57 -> decodeBleClientDisconnect(input, counter)
        63 -> decodeBleFirmwareUpgradeComplete(input, counter)
        64 -> decodeBleDeviceName(input, counter)
        123 -> decodeBleModuleUpgradeImminent(input, counter)
        // Id 151 is listed among the 60s and 70s, which again has no effect on which branch
        // matches.
        151 -> decodeUserButton(input, counter)
        70 -> decodeBatteryIndicator(input, counter)
        112 -> decodeBatteryChargerConnected(input, counter)
        71 -> decodeFirmwareVersionGit(input, counter)
        72 -> decodeFirmwareVersionA6(input, counter)
        73 -> decodeSerialNumber(input, counter)
        74 -> decodeHardwareId(input, counter)
        75 -> decodeDeviceElectronicSignature(input, counter)
        116 -> decodeOverheatCancel(input, counter)
        117 -> decodeCaptureMode(input, counter)
        118 -> decodeHardwareRevision(input, counter)
        120 -> decodeLedShowKelvinMetadataAllowed(input, counter)
        122 -> decodeBleMxMode(input, counter)
        130 -> decodeHssRuntimeRecalibration(input, counter)
        143 -> decodeCameraWirelessModeRequired(input, counter)
        144 -> decodeRemoteMode(input, counter)
        146 -> decodeTripleShotVersion(input, counter)
        126 -> decodeLogEntriesUnread(input, counter)
        128 -> decodeLogEntry(input, counter)
        141 -> decodeBlobRequest(input, counter)
        131 -> decodeAirPxBias(input, counter)
        132 -> decodeCanAdjustAirMxEnergyRequest(input, counter)
        133 -> decodeCanAdjustAirMxEnergy(input, counter)
        134 -> decodeAdjustAirMxEnergy(input, counter)
        135 -> decodeAdjustAirMxEnergyIfAble(input, counter)
        136 -> decodeAdjustAirMxEnergyResponse(input, counter)
        137 -> decodeAirHeadOn(input, counter)
        138 -> decodeAirModelLightOn(input, counter)
        139 -> decodeAirTtlEvComp(input, counter)
        140 -> decodeSyncMode(input, counter)
        147 -> decodeRmiRfPower(input, counter)
        148 -> decodeRmiRfPowerRange(input, counter)
        149 -> decodeCanEnableXSync(input, counter)
        150 -> decodeCanControlCurtain(input, counter)
        else -> IncomingMessage.Unknown(
            counter,
            id
        )
    }

    /**
     * Holds only the reply-type lookup, which callers can use without creating a decoder.
     */
    companion object {

        /**
         * Returns a Class object typed as Any?, or null for any id it does not list, so callers
         * must compare or cast the result. Of its ten ids, 126, 128, 133 and 136 are also decoded
         * by decode into these same classes. The other six (3, 124, 30, 115, 67 and 153) have no
         * decode branch; for example, 67 maps to Temperature here, while decode with id 67 returns
         * Unknown.
         */
        fun getReplyMsgTypeByIncomingMsgId(id: Short): Any? = when(id.toInt()) {
            3 -> IncomingMessage.ProtocolVersion::class.java
            124 -> IncomingMessage.AllSettingsV2End::class.java
            30 -> IncomingMessage.PostFlashInfo::class.java
            115 -> IncomingMessage.BatteryVoltageRequest::class.java
            67 -> IncomingMessage.Temperature::class.java
            153 -> IncomingMessage.LedFlashTintOffset::class.java
            126 -> IncomingMessage.LogEntriesUnread::class.java
            128 -> IncomingMessage.LogEntry::class.java
            133 -> IncomingMessage.CanAdjustAirMxEnergy::class.java
            136 -> IncomingMessage.AdjustAirMxEnergyResponse::class.java
            else -> null
        }

    }

}
