package com.renrirel.firmwareupdate.pint

/**
 * Part of the existing installation state.
 *
 * @param size existing fw segments data size.
 * @param crc crc of the existing fw segments.
 */
data class ExistingInstallationState(val size: Int, val crc: Long)
