/*
 * Represents each decoded incoming message as a subtype of one sealed class, so receiving code can
 * branch on the concrete type and read typed payload fields. Every subtype is an immutable data
 * class that carries two shared values, incomingMsgCounter and ackable, plus its own payload
 * properties. Every subtype gives ackable a constructor default. Almost all subtypes whose names
 * end in Request, along with Ack, Nack, InvalidMessage, Acknowledge and a few others, default it
 * to false, while most value-carrying messages default it to true. The classes only hold data and
 * do no range or consistency checks, so whatever values the creator passes are stored as given.
 */
package com.renrirel.bluetooth

/**
 * Sealed, with every subtype nested here, so an exhaustive when expression over IncomingMessage
 * must name each subtype or use an else branch. Adding a subtype therefore forces a new branch in
 * every such when that has no else.
 */
sealed class IncomingMessage {
    /**
     * Counter value stored with each message as a plain Int with no range check. Only
     * AllSettingsV2Start gives it a default, so every other subtype needs it passed explicitly.
     * Because it is a constructor property of each data class, two messages with the same payload
     * but different counters are not equal.
     */
    abstract val incomingMsgCounter: Int

    /**
     * Holds no payload beyond the shared counter, and ackable defaults to false, as it does for
     * Ack and Nack below.
     */
    data class InvalidMessage(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    /**
     * counter is a payload value separate from incomingMsgCounter: incomingMsgCounter belongs to
     * this message itself, while counter is an extra Int carried inside it. Nack below has the
     * same shape.
     */
    data class Ack(override val incomingMsgCounter: Int, val counter: Int, override val ackable: Boolean = false) : IncomingMessage()
    data class Nack(override val incomingMsgCounter: Int, val counter: Int, override val ackable: Boolean = false) : IncomingMessage()
    /**
     * Ping has no payload but defaults ackable to true, unlike the Ack, Nack and InvalidMessage
     * types around it.
     */
    data class Ping(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Carries the version as a plain Int. The matching ProtocolVersionRequest below carries none
     * and defaults ackable to false.
     */
    data class ProtocolVersion(override val incomingMsgCounter: Int, val version: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class ProtocolVersionRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()
    /**
     * min and max are Shorts, so each lies in -32768..32767. Nothing checks that min does not
     * exceed max, so for example min 500 with max 100 is stored as given.
     */
    data class LedFlashEnergyRange(override val incomingMsgCounter: Int, val min: Short, val max: Short, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Same range shape as LedFlashEnergyRange, but min and max are full Ints.
     */
    data class LedFlashColorRange(override val incomingMsgCounter: Int, val min: Int, val max: Int, override val ackable: Boolean = true) : IncomingMessage()
    data class LedFlashEnable(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()
    /**
     * Declared after several subtypes, which Kotlin allows because member order in a class body
     * does not matter. Each subtype overrides it with a defaulted constructor parameter, so
     * callers may omit it, and it takes part in equals, hashCode and copy. For example,
     * copy(ackable = false) yields a message that is no longer equal to the original.
     */
    abstract val ackable: Boolean

    /**
     * A separate type from Ack: it carries no counter payload field and defaults ackable to false.
     */
    data class Acknowledge(override val incomingMsgCounter: Int,
                           override val ackable: Boolean = false) : IncomingMessage()

    /**
     * power and color are Shorts, while length is a full Int. All three are stored without range
     * checks.
     */
    data class LedFlashSettings(override val incomingMsgCounter: Int,
                                val power: Short,
                                val color: Short,
                                val length: Int,
                                override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Carries a single Int duration, and ackable defaults to true.
     */
    data class LedFlashDuration(override val incomingMsgCounter: Int,
                                val duration: Int,
                                override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Carries temperature (Int) and intensity (Short), but unlike most Request types it does carry
     * payload. ackable still defaults to false.
     */
    data class LedFlashTintOffsetRequest(override val incomingMsgCounter: Int,
                                         val temperature: Int,
                                         val intensity: Short,
                                         override val ackable: Boolean = false) : IncomingMessage()

    /**
     * Repeats the temperature and intensity fields of LedFlashTintOffsetRequest, using the same
     * types, and adds the tintOffset Short.
     */
    data class LedFlashTintOffset(override val incomingMsgCounter: Int,
                                  val tintOffset: Short,
                                  val temperature: Int,
                                  val intensity: Short,
                                  override val ackable: Boolean = true) : IncomingMessage()

    // Air Group
    data class AirSyncEnable(override val incomingMsgCounter: Int,
                             val enabled: Boolean,
                             override val ackable: Boolean = true) : IncomingMessage()

    /**
     * group is a plain Int. AirGroupRange further down carries a low and high bound as separate
     * Ints, but nothing here ties the two together.
     */
    data class AirGroup(override val incomingMsgCounter: Int,
                        val group: Int,
                        override val ackable: Boolean = true) : IncomingMessage()

    /**
     * channel is a plain Int. AirChannelRange below has the matching low and high bounds, which
     * are not checked against this value.
     */
    data class AirChannel(override val incomingMsgCounter: Int,
                          val channel: Int,
                          override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Boolean toggle, which defaults to ackable true like the other Air value messages.
     */
    data class AirHssEnable(override val incomingMsgCounter: Int,
                            val enabled: Boolean,
                            override val ackable: Boolean = true) : IncomingMessage()

    /**
     * pulseLength is an Int. AirHssLengthRange below carries min and max Ints of the same type,
     * with no check that pulseLength lies between them.
     */
    data class AirHssPulseLength(
        override val incomingMsgCounter: Int,
        val pulseLength: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AirHssLengthRange(
        override val incomingMsgCounter: Int,
        val min: Int,
        val max: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Holds only the two shared values and no payload properties.
     */
    data class AirHssFstopOffsets(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * lowChannel and highChannel are stored in the given order, so a reversed pair is kept
     * reversed.
     */
    data class AirChannelRange(
        override val incomingMsgCounter: Int,
        val lowChannel: Int,
        val highChannel: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Same shape as AirChannelRange, with group bounds instead of channel bounds.
     */
    data class AirGroupRange(
        override val incomingMsgCounter: Int,
        val lowGroup: Int,
        val highGroup: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The energy is a signed Byte, so values lie in -128..127. A raw byte of 0xC8 read through
     * toByte() would show up here as -56.
     */
    data class MxEnergy(
        override val incomingMsgCounter: Int,
        val mxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Both bounds are signed Bytes, as in MxEnergy, and are not checked against each other.
     */
    data class MxEnergyRange(
        override val incomingMsgCounter: Int,
        val minEnergy: Byte,
        val maxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Its single signed Byte payload is exposed under the property name mxEnergy, the same name
     * MxEnergy uses.
     */
    data class PxEnergy(
        override val incomingMsgCounter: Int,
        val mxEnergy: Byte,
        override val ackable: Boolean = true
    ) : IncomingMessage()


    // ///////////////////////////
    // Setting messages
    // ///////////////////////////
    data class FocusLightMode(

        override val incomingMsgCounter: Int,

        val mode: Mode,
        override val ackable: Boolean = true,
    ) : IncomingMessage() {

        // Sealed with two subtypes, Manual and Fx, so an exhaustive when over Mode needs exactly
        // those two branches.
        sealed class Mode {
            /**
             * An ordinary class rather than a data class, so Manual instances compare by
             * reference. A FocusLightMode holding a Manual therefore equals another only when both
             * share the same Manual instance.
             */
            class Manual(
                val auto: Boolean,
                val brightness: Byte,
                val color: Int,
                val count: Int,
            ) : Mode() {

                /**
                 * Takes bits 16..23 of color. For color 0x123456, this gives (0x123456 and
                 * 0xff0000) = 0x120000, which shifted right by 16 is 0x12. Bits 24..31 of color
                 * are ignored by all three channels. toByte makes channel values above 0x7F
                 * negative, so 0xFF reads as -1.
                 */
                val blue: Byte = ((color and 0xff0000) shr 0x10).toByte()
                /**
                 * Takes bits 8..15, so for 0x123456 the result is 0x34.
                 */
                val green: Byte = ((color and 0xff00) shr 0x8).toByte()
                /**
                 * Takes the low 8 bits directly, so for 0x123456 the result is 0x56. The channels
                 * are therefore packed blue-high, red-low.
                 */
                val red: Byte = (color and 0xff).toByte()
            }

            /**
             * Also an ordinary class compared by reference. It holds three signed Bytes and does
             * not check that patternMinSpeed is at most patternMaxSpeed.
             */
            class Fx(
                val speed: Byte,
                val patternMinSpeed: Byte,
                val patternMaxSpeed: Byte,
            ) : Mode()
        }
    }

    /**
     * Byte bounds in the given order, matching PxEnergy's Byte payload, with no ordering check.
     */
    data class PxEnergyRange(

        override val incomingMsgCounter: Int,

        val min: Byte,

        val max: Byte,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    /**
     * The following Boolean setting messages, from FreezeEnable through IrSlaveEnable, each carry
     * one flag and default ackable to true. Their Request counterparts further down carry no flag
     * and default to false.
     */
    data class FreezeEnable(

        override val incomingMsgCounter: Int,

        val freezeOn: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class HeadOn(

        override val incomingMsgCounter: Int,

        val headOn: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class DimDuringRecharge(

        override val incomingMsgCounter: Int,

        val dim: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class SoundEnableReady(

        override val incomingMsgCounter: Int,

        val enable: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    data class IrSlaveEnable(

        override val incomingMsgCounter: Int,

        val enable: Boolean,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    /**
     * Carries no payload and defaults ackable to false, the usual pattern for Request types.
     */
    data class AllSettingsRequest(

        override val incomingMsgCounter: Int,

        override val ackable: Boolean = false,

    ) : IncomingMessage()

    /**
     * Holds only the two shared values, with no settings properties, and defaults ackable to true.
     */
    data class AllSettings(

        override val incomingMsgCounter: Int,

        override val ackable: Boolean = true,

    ) : IncomingMessage()

    /**
     * The only subtype whose counter has a default, so AllSettingsV2Start() builds a message with
     * counter -1 and ackable false.
     */
    data class AllSettingsV2Start(

        override val incomingMsgCounter: Int = -1,

        override val ackable: Boolean = false,

    ) : IncomingMessage()

    /**
     * Holds only the shared values. PostFlashInfoRequest below differs from it only in defaulting
     * ackable to false.
     */
    data class PostFlashInfo(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class PostFlashInfoRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * AllSettingsV2, AllSettingsV2PartEnd and AllSettingsV2End carry no payload properties and
     * default ackable to true, unlike AllSettingsV2Start.
     */
    data class AllSettingsV2(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AllSettingsV2PartEnd(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class AllSettingsV2End(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The video light messages from here down, and their Capture twins, each carry Int or Boolean
     * values with ackable defaulting to true. The Capture variants repeat the same fields with the
     * same types.
     */
    data class VideoLightEnable(
        override val incomingMsgCounter: Int,
        val enable: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * mode is a raw Int and is not mapped to any enum here, so any Int value is accepted.
     */
    data class VideoLightPowerMode(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class VideoLightIntensity(
        override val incomingMsgCounter: Int,
        val intensity: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The intensity bounds are Ints stored in the given order, and VideoLightIntensity is not
     * checked against them.
     */
    data class VideoLightIntensityRange(
        override val incomingMsgCounter: Int,
        val minIntensity: Int,
        val maxIntensity: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()


    data class VideoLightColorTemperature(
        override val incomingMsgCounter: Int,
        val temperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    /**
     * minTemperature and maxTemperature are unchecked Ints, so a pair with min above max is stored
     * unchanged.
     */
    data class VideoLightColorRange(
        override val incomingMsgCounter: Int,
        val minTemperature: Int,
        val maxTemperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Same shape as VideoLightEnable: one Boolean with ackable true.
     */
    data class VideoLightEnableCapture(
        override val incomingMsgCounter: Int,
        val enable: Boolean,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightPowerModeCapture(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightIntensityCapture(
        override val incomingMsgCounter: Int,
        val intensity: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Mirrors VideoLightIntensityRange field for field.
     */
    data class VideoLightIntensityRangeCapture(
        override val incomingMsgCounter: Int,
        val minIntensity: Int,
        val maxIntensity: Int,
        override val ackable: Boolean = true) : IncomingMessage()

    data class VideoLightColorTemperatureCapture(
        override val incomingMsgCounter: Int,
        val temperature: Int,
        override val ackable: Boolean = true) : IncomingMessage()


    /** Video light color range capture */
    data class VideoLightColorRangeCapture(
        override val incomingMsgCounter: Int,
        val minTemperature: Int,
        val maxTemperature: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Control sounds enabled */
    data class ControlSoundsEnable(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Display brightness */
    data class DisplayBrightness(
        override val incomingMsgCounter: Int,
        val brightness: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Auto standby timeout */
    data class AutoStandbyTimeout(
        override val incomingMsgCounter: Int,
        val timeout: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Auto off timeout */
    data class AutoOffTimeout(
        override val incomingMsgCounter: Int,
        val timeout: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** Exposure warning sounds enabled */
    data class ExposureWarningSoundsEnable(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** TTL auto enabled */
    data class TtlAutoEnabled(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /** TTL exposure warning enabled */
    data class TtlExposureWarningEnabled(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Carries no payload and defaults ackable to false, although its name does not end in Request.
     */
    data class TestSync(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * No payload, and ackable defaults to true.
     */
    data class PowerOff(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The only timestamp held as a 64-bit Long. UserButtonDown, UserButtonUp and UserButton
     * further down hold theirs as 32-bit Int, so the two kinds cannot be assigned to each other
     * without conversion.
     */
    data class Timestamp(

        override val incomingMsgCounter: Int,
        val timestamp: Long,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * No payload, and ackable defaults to true.
     */
    data class ArmFirmwareUpdate(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * duration is an unchecked Int. FanRestoreNormal below carries no payload at all.
     */
    data class FanForceFullSpeed(
        override val incomingMsgCounter: Int,
        val duration: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class FanRestoreNormal(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * fanSpeed is stored as a raw Int.
     */
    data class FanSpeed(
        override val incomingMsgCounter: Int,
        val fanSpeed: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * This message and the following ChargerShortDetected and OverheatDetected carry no payload:
     * the type alone identifies the event, and each defaults ackable to true.
     */
    data class CapacitorOvervoltageDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class ChargerShortDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class OverheatDetected(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Unlike the detection messages above, this carries an active flag, so the same type can
     * report both the start and the end of the condition.
     */
    data class Underheat(override val incomingMsgCounter: Int, val active: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * No payload, and ackable defaults to false, unlike the neighbouring Ble messages.
     */
    data class BleClientDisconnect(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class BleFirmwareUpgradeComplete(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * name is a non-null String stored as given, so an empty name is possible and is kept as-is.
     */
    data class BleDeviceName(override val incomingMsgCounter: Int, val name: String, override val ackable: Boolean = true) : IncomingMessage()

    data class BleModuleUpgradeImminent(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * UserButtonDown and UserButtonUp carry only an Int timestamp. UserButton below adds btnType
     * and btnAction as signed Bytes.
     */
    data class UserButtonDown(override val incomingMsgCounter: Int, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()

    data class UserButtonUp(override val incomingMsgCounter: Int, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()

    data class UserButton(override val incomingMsgCounter: Int, val btnType: Byte, val btnAction: Byte, val timestamp: Int, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Holds only the shared values, with no reading property. TemperatureRequest below defaults
     * ackable to false.
     */
    data class Temperature(override val incomingMsgCounter: Int, override val ackable: Boolean = true) : IncomingMessage()

    data class TemperatureRequest(
            override val incomingMsgCounter: Int,
            override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * voltage is a raw Int with no unit conversion here.
     */
    data class BatteryVoltage(
            override val incomingMsgCounter: Int,
            val voltage: Int,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    data class BatteryVoltageRequest(
            override val incomingMsgCounter: Int,
            override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * indicatorBars is a signed Byte, so it ranges over -128..127 with no clamping.
     */
    data class BatteryIndicator(
            override val incomingMsgCounter: Int,
            val indicatorBars: Byte,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * One Boolean flag, and ackable defaults to true.
     */
    data class BatteryChargerConnected(
            override val incomingMsgCounter: Int,
            val connected: Boolean,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * gitHash and buildNumber are both Ints. A hash value with its top bit set therefore shows as
     * a negative number.
     */
    data class FirmwareVersionGit(
            override val incomingMsgCounter: Int,
            val gitHash: Int,
            val buildNumber: Int,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The revision is kept as a String, unlike the numeric version fields in FirmwareVersionGit.
     */
    data class FirmwareVersionA6(
            override val incomingMsgCounter: Int,
            val revision: String,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * The serial number is a non-null String stored unchanged.
     */
    data class SerialNumber(
            override val incomingMsgCounter: Int,
            val serialNumber: String,
            override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * hardwareId is an Int, while HardwareRevision below holds its revision as a String.
     */
    data class HardwareId(
        override val incomingMsgCounter: Int,
        val hardwareId: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * No payload property. The matching DeviceElectronicSignatureRequest defaults ackable to
     * false.
     */
    data class DeviceElectronicSignature(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * No payload, and ackable defaults to true.
     */
    data class OverheatCancel(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * One Boolean flag, and ackable defaults to true.
     */
    data class CaptureMode(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    data class HardwareRevision(
        override val incomingMsgCounter: Int,
        val revision: String,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * One Boolean flag. The matching Request type further down carries none.
     */
    data class LedShowKelvinMetadataAllowed(
        override val incomingMsgCounter: Int,
        val enabled: Boolean,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * mode is a raw Int.
     */
    data class BleMxMode(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * offset is a signed Int, so negative offsets can be represented.
     */
    data class HssRuntimeRecalibration(
        override val incomingMsgCounter: Int,
        val offset: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()


    /**
     * The explicit constructor keyword has no effect. This is the same primary constructor form
     * the other subtypes use.
     */
    data class CameraWirelessModeRequired constructor(
        override val incomingMsgCounter: Int,
        val required: Boolean,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    /**
     * mode is a raw Int, as in BleMxMode.
     */
    data class RemoteMode constructor(
        override val incomingMsgCounter: Int,
        val mode: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    /**
     * number is a plain Int.
     */
    data class TripleShotVersion constructor(
        override val incomingMsgCounter: Int,
        val number: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    /**
     * Carries no payload, and ackable defaults to false.
     */
    data class LogEntriesUnreadRequest constructor(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) :
        IncomingMessage()


    /**
     * first and last are Ints stored without checking that first is at most last. LogEntriesRead
     * below has the same shape.
     */
    data class LogEntriesUnread constructor(
        override val incomingMsgCounter: Int,
        val first: Int,
        val last: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    /**
     * Unlike most Request types, this carries a payload (index). ackable still defaults to false.
     */
    data class LogEntryRequest constructor(
        override val incomingMsgCounter: Int,
        val index: Int,
        override val ackable: Boolean = false
    ) :
        IncomingMessage()


    /**
     * Holds only the shared values, with no entry content property.
     */
    data class LogEntry constructor(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()


    data class LogEntriesRead constructor(
        override val incomingMsgCounter: Int,
        val first: Int,
        val last: Int,
        override val ackable: Boolean = true
    ) :
        IncomingMessage()

    /**
     * Despite its Request suffix, ackable defaults to true here. It also carries type, version and
     * size as Ints, with no check that size is non-negative.
     */
    data class BlobRequest(
        override val incomingMsgCounter: Int,
        val type: Int,
        val version: Int,
        val size: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * No payload property, and ackable defaults to true.
     */
    data class BlobData(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = true
    ) : IncomingMessage()

    /**
     * Each Request type from here through SoundEnableReadyRequest carries only the shared values
     * and defaults ackable to false.
     */
    data class LedFlashEnergyRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class LedFlashColorRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirSyncEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirGroupRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirChannelRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssPulseLengthRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AirHssLengthRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Same request pattern, written on one line: counter only, and ackable false.
     */
    data class AirChannelRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class AirGroupRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class MxEnergyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class MxEnergyRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class PxEnergyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class PxEnergyRangeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    /**
     * Counterpart of FreezeEnable, with no flag and ackable false.
     */
    data class FreezeEnableRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class HeadOnRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class DimDuringRechargeRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()

    data class SoundEnableReadyRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false)
        : IncomingMessage()


    /**
     * Incoming IR slave enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class IrSlaveEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light power mode request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightPowerModeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light intensity request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightIntensityRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light intensity range request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightIntensityRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light color temperature request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightColorTemperatureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light color range request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightColorRangeRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light capture enable request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightEnableCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    /**
     * Incoming video light capture power mode request message.
     * @property incomingMsgCounter Counter of the incoming message
     * @property ackable Whether the message can be acknowledged
     */
    data class VideoLightPowerModeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()


    /**
     * The Capture request types here mirror the non-capture video light requests above: counter
     * only, and ackable false.
     */
    data class VideoLightIntensityCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
        ): IncomingMessage()

    data class VideoLightIntensityRangeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class VideoLightColorTemperatureCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class VideoLightColorRangeCaptureRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    /**
     * ControlSoundsEnableRequest through ExposureWarningSoundsEnableRequest follow the same
     * pattern: no payload, and ackable false.
     */
    data class ControlSoundsEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    data class DisplayBrightnessRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AutoStandbyTimeoutRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class AutoOffTimeoutRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ) : IncomingMessage()

    data class ExposureWarningSoundsEnableRequest(
        override val incomingMsgCounter: Int,
        override val ackable: Boolean = false
    ): IncomingMessage()

    /**
     * The device information requests from here through LedShowKelvinMetadataAllowedRequest carry
     * no payload and default ackable to false. Their responses appear above with String or Int
     * values.
     */
    data class FirmwareVersionGitRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class FirmwareVersionA6Request(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class SerialNumberRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class HardwareIdRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class DeviceElectronicSignatureRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class BatteryIndicatorRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class HardwareRevisionRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class LedShowKelvinMetadataAllowedRequest(override val incomingMsgCounter: Int, override val ackable: Boolean = false) : IncomingMessage()

    /**
     * bias is a signed Byte and group an Int. ackable defaults to true.
     */
    data class AirPxBias(override val incomingMsgCounter: Int, val bias: Byte, val group: Int, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Carries the amount and group it asks about, but still defaults ackable to false.
     * CanAdjustAirMxEnergy below keeps the amount and replaces group with a canAdjust flag.
     */
    data class CanAdjustAirMxEnergyRequest(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) :
        IncomingMessage()

    /**
     * Keeps amount as a signed Byte, so a reply can be matched to its request by amount. canAdjust
     * holds the answer.
     */
    data class CanAdjustAirMxEnergy(override val incomingMsgCounter: Int, val amount: Byte, val canAdjust: Boolean, override val ackable: Boolean = true) :
        IncomingMessage()

    /**
     * Carries a payload yet defaults ackable to false. AdjustAirMxEnergyIfAble below has the same
     * fields and default and differs from this type only by name.
     */
    data class AdjustAirMxEnergy(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) : IncomingMessage()

    data class AdjustAirMxEnergyIfAble(override val incomingMsgCounter: Int, val amount: Byte, val group: Int, override val ackable: Boolean = false) :
        IncomingMessage()

    /**
     * Holds only a success flag, and ackable defaults to true.
     */
    data class AdjustAirMxEnergyResponse(override val incomingMsgCounter: Int, val success: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * headsOnBitmap is a 32-bit Int that holds a bitmap. A set top bit makes the Int negative, so
     * bits should be tested with and-masks rather than comparisons.
     */
    data class AirHeadOn(override val incomingMsgCounter: Int, val headsOnBitmap: Int, override val ackable: Boolean = true) :
        IncomingMessage()

    /**
     * Same 32-bit bitmap shape as AirHeadOn, and the same caution about the top bit making the
     * value negative applies.
     */
    data class AirModelLightOn(override val incomingMsgCounter: Int, val modelLightsOnBitmap: Int, override val ackable: Boolean = true) :
        IncomingMessage()

    /**
     * The Set messages from here through SetAudibleBeep each carry one Boolean and default ackable
     * to true.
     */
    data class SetFlashReadyLed(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    data class SetUsbPower(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    data class SetDualFuncBtn(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    data class SetAudibleBeep(override val incomingMsgCounter: Int, val enable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * mode is a raw Int. SetMittSleepMode below has the same shape.
     */
    data class SetMittDeviceMode(override val incomingMsgCounter: Int, val mode: Int, override val ackable: Boolean = true) : IncomingMessage()

    data class SetMittSleepMode(override val incomingMsgCounter: Int, val mode: Int, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * amount is a signed Byte, so it lies in -128..127. AirTtlEvComp below uses the same type.
     */
    data class SetTtlProposedPwr(override val incomingMsgCounter: Int, val amount: Byte, override val ackable: Boolean = true) : IncomingMessage()

    data class AirTtlEvComp(override val incomingMsgCounter: Int, val amount: Byte, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * syncMode is a raw Int with no mapping here.
     */
    data class SyncMode(override val incomingMsgCounter: Int, val syncMode: Int, override val ackable: Boolean = true) : IncomingMessage()

    data class RmiRfPower(override val incomingMsgCounter: Int, val rmiRfPower: Byte, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * min and max are signed Bytes in the given order, with no check against RmiRfPower.
     */
    data class RmiRfPowerRange(override val incomingMsgCounter: Int, val min: Byte, val max: Byte, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * This and the next two capability messages each carry a single Boolean and default ackable to
     * true.
     */
    data class CanEnableXSync(override val incomingMsgCounter: Int, val canEnable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    data class CanControlCurtain(override val incomingMsgCounter: Int, val canControl: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    data class CanEnableAutoFp(override val incomingMsgCounter: Int, val canEnable: Boolean, override val ackable: Boolean = true) : IncomingMessage()

    /**
     * Carries the unrecognised id as a Short, so ids above 0x7FFF appear negative. ackable
     * defaults to true.
     */
    data class Unknown(override val incomingMsgCounter: Int, val id: Short, override val ackable: Boolean = true) : IncomingMessage()
}
