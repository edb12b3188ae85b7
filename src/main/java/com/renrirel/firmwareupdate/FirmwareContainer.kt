/*
 * Pairs one parsed section header with its payload bytes.
 */
package com.renrirel.firmwareupdate

class FirmwareContainer(
    val header: FirmwareHeader,
    val data: ByteArray
)
