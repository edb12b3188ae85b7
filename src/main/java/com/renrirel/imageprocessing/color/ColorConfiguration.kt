package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Matrix3

/**
 * Represents the combination of color matrices and illuminant temperature.
 *
 * @property temperature The illuminant temperature in Kelvin.
 * @property colorMatrix The color matrix.
 * @property calibrationMatrix The calibration matrix.
 * @property forwardMatrix The forward matrix.
 */
data class ColorConfiguration(
    internal val temperature: Double,
    internal val colorMatrix: Matrix3,
    internal val calibrationMatrix: Matrix3,
    internal val forwardMatrix: Matrix3
) {
    /**
     * Allows construction from a standard illuminant by using its nominal temperature in Kelvin.
     */
    constructor(
        illuminant: Illuminant,
        colorMatrix: Matrix3,
        calibrationMatrix: Matrix3,
        forwardMatrix: Matrix3
    ) : this(illuminant.temperature.toDouble(), colorMatrix, calibrationMatrix, forwardMatrix)
}
