package com.renrirel.firmwareupdate.pint

/**
 * Progress of firmware update process.
 */
sealed class PintFirmwareUpdateProgressValue {
    /**
     * Progress value is indeterminate (i.e. not yet known).
     */
    object Indeterminate : PintFirmwareUpdateProgressValue()

    /**
     * Progress value is determinate.
     *
     * @property value the current progress value out of [of].
     * @property of the total number of progress units in this progress process.
     */
    data class Determinate(val value: Int, val of: Int) : PintFirmwareUpdateProgressValue()
}
