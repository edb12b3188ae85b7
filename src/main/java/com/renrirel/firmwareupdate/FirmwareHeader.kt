/*
 * Holds one firmware section header: base-type byte, unsigned sub-type, version and payload
 * length, plus known base-type codes.
 */
package com.renrirel.firmwareupdate

data class FirmwareHeader(
    val baseType: Byte,
    val subType: Int,
    val version: Long,
    val size: Int,
) {
    companion object {
        const val silabFirmwareType: Byte = 0x01
        const val pintFirmwareType: Byte = 0x02

        const val silabApploaderType: Byte = 0x04
        const val silabApplicationType: Byte = 0x05
    }
}
