package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Matrix3
import com.renrirel.imageprocessing.math.Vector3
import com.renrirel.imageprocessing.math.interpolate
import com.renrirel.imageprocessing.math.invert
import com.renrirel.imageprocessing.math.scale
import kotlin.math.max

/**
 * Scale between the uv distance from the locus (dUV) and the integer tint; shared by the forward
 * and reverse conversions so they round-trip.
 */
const val tintScale = 3000.0

val dUVRange = -0.05..0.05

/**
 * D50 white point.
 */
val d50WhitePoint = Vector3(0.9642, 1.0, 0.8249)

/**
 * Normalizes the [ColorConfiguration] so the color matrix maps the D50 white point to a largest component of 1.0
 * and the forward matrix maps camera white to the D50 white point.
 *
 * @return A new [ColorConfiguration] with normalized matrices.
 */
fun ColorConfiguration.normalize(): ColorConfiguration {
    return ColorConfiguration(
        temperature = temperature,
        colorMatrix = normalizeColorMatrix(colorMatrix),
        calibrationMatrix = calibrationMatrix,
        forwardMatrix = normalizeForwardMatrix(forwardMatrix)
    )
}

private fun normalizeColorMatrix(matrix: Matrix3): Matrix3 {
    val whitePoint = matrix * d50WhitePoint
    val scaleFactor = max(whitePoint.x, max(whitePoint.y, whitePoint.z))
    // Scaling is skipped inside 0.99..1.01 to leave nearly-normalised matrices unchanged, and for
    // non-positive maxima, which would flip or blow up the matrix.
    return if (scaleFactor > 0.0 && (scaleFactor < 0.99 || scaleFactor > 1.01)) matrix.scale(1.0 / scaleFactor) else matrix
}

private fun normalizeForwardMatrix(matrix: Matrix3): Matrix3 {
    // Inverse of the diagonal of row sums; fails if any row of the forward matrix sums to zero.
    val withWhite = requireNotNull((matrix * Vector3(1.0, 1.0, 1.0)).asDiagonalMatrix().invert(), { "Invalid matrices" })
    // Each row is first rescaled to sum to 1, then multiplied by D50, so camera (1,1,1) maps
    // exactly to the D50 white point.
    return d50WhitePoint.asDiagonalMatrix() * (withWhite * matrix)
}

/**
 * Orders 2 configurations as [lowerIlluminantConfig, higherIlluminantConfig] based on their illuminant temperatures.
 */
internal fun orderConfigurations(
    colorConfiguration1: ColorConfiguration,
    colorConfiguration2: ColorConfiguration?
): Pair<ColorConfiguration, ColorConfiguration?> {
    // Written as a negated <= so that a NaN temperature leaves the original order unchanged.
    if (colorConfiguration2 != null && !(colorConfiguration1.temperature <= colorConfiguration2.temperature)) {
        return colorConfiguration2 to colorConfiguration1
    }
    // With a single configuration the pair's second element stays null, and interpolation always
    // returns the first.
    return colorConfiguration1 to colorConfiguration2
}

/**
 * Interpolates two configurations based on the inverse of their corresponding color temperatures.
 *
 * The interpolation factor is based on the inverse of [cct] and the temperatures of the configurations,
 * following the formula: ((1/cct-1/temperature2)/(1/temperature1-1/temperature2)), clamped to [0, 1].
 * This is suitable for computing interpolation weights in mired-space.
 *
 * Matrices are linearly interpolated.
 *
 * @param configuration1 The first configuration at the lower color temperature.
 * @param configuration2 The second configuration at the higher color temperature, or null to use [configuration1] only.
 * @param cct The correlated color temperature at which to obtain the interpolated matrix.
 * @return The interpolated [ColorConfiguration] at the specified [cct].
 */
internal fun interpolateConfigurations(
    configuration1: ColorConfiguration,
    configuration2: ColorConfiguration?,
    cct: Double
): ColorConfiguration {
    return configuration2?.let {
        ColorConfiguration(
            cct,
            interpolate(configuration1.temperature, configuration1.colorMatrix, configuration2.temperature, configuration2.colorMatrix, cct),
            interpolate(configuration1.temperature, configuration1.calibrationMatrix, configuration2.temperature, configuration2.calibrationMatrix, cct),
            interpolate(configuration1.temperature, configuration1.forwardMatrix, configuration2.temperature, configuration2.forwardMatrix, cct),
        )
    } ?: configuration1
}

private fun interpolate(
    lowerCct: Double,
    lowerCctMatrix: Matrix3,
    upperCct: Double,
    upperCctMatrix: Matrix3,
    cct: Double
): Matrix3 {
    val inverseUpperCct = 1 / upperCct
    val inverseLowerCct = 1 / lowerCct
    val inverseCct = 1 / cct
    // Weights are linear in mired. With temperatures 2856 and 6504, a cct of 4000 gives a factor
    // of about 0.52 toward the lower matrix; values outside the range clamp to the nearest end.
    val factor = ((inverseCct - inverseUpperCct) / (inverseLowerCct - inverseUpperCct)).coerceIn(0.0, 1.0)
    return interpolate(lowerCctMatrix, upperCctMatrix, factor)
}
