package com.renrirel.imageprocessing.color

/**
 * Represents types of standard light source illuminants.
 *
 * @property value The illuminant type value.
 * @property temperature The illuminant color temperature.
 */
enum class Illuminant(val value: Int, val temperature: Int) {

    DAYLIGHT(1, 6504),
    FLUORESCENT(2,2940 ),
    TUNGSTEN(3, 2856),
    FLASH(4, 5503),
    FINE_WEATHER(9, 5003),
    CLOUDY_WEATHER(10, 6504),
    SHADE(11, 7504),
    DAYLIGHT_FLUORESCENT(12, 6430),
    DAY_WHITE_FLUORESCENT(13, 4874),
    COOL_WHITE_FLUORESCENT(14, 4230),
    WHITE_FLUORESCENT(15, 3450),
    STANDARD_A(17, 2856),
    STANDARD_B(18, 4874),
    /**
     * Several entries share a temperature, so the reverse lookup must go by value, not
     * temperature.
     */
    STANDARD_C(19, 6774),
    D55(20, 5503),
    D65(21, 6504),
    D75(22, 7504),
    D50(23, 5003),
    ISO_STUDIO_TUNGSTEN(24, 2856);

    companion object {
        /**
         * Throws NoSuchElementException for a value with no entry, such as 5 or 16.
         */
        fun valueOf(illuminant: Int) = Illuminant.values().first { it.value == illuminant }
    }
}
