package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Vector3
import com.renrirel.imageprocessing.math.invert
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Calculates the correlated color temperature and tint of the sensor's white point given the [neutralPoint].
 *
 * @param colorConfiguration1 One of the camera's color configurations.
 * @param colorConfiguration2 Optional second color configuration of the camera.
 * @param neutralPoint The camera neutral point representing the sensor's white point.
 * @return The correlated color temperature (CCT) and tint based on the [neutralPoint].
 */
internal fun calculateColorTemperature(
    colorConfiguration1: ColorConfiguration,
    colorConfiguration2: ColorConfiguration?,
    neutralPoint: Vector3,
): CCT {
    val (configuration1, configuration2) = orderConfigurations(
        colorConfiguration1.normalize(),
        colorConfiguration2?.normalize()
    )

    // The loop starts from the D50 white point in xy (0.3457, 0.3585), despite the variable names;
    // these two hold x and y until the return converts them.
    var colorTemperature = 0.3457
    var tint = 0.3585
    // Caps the iteration at 30 steps, so a neutral that never converges still returns the last
    // estimate instead of looping forever.
    var remainingSteps = 30
    var rDsq = 1.0

    // Move the xy estimate halfway towards the xy of the camera neutral until it converges
    while (rDsq > 1.0E-7 && remainingSteps-- > 0) {
        // The matrices are re-interpolated each step at the CCT of the current xy estimate,
        // because the camera-to-XYZ mapping depends on the temperature being solved for.
        val interpolatedConfiguration = interpolateConfigurations(configuration1, configuration2, calculateColorTemperature(colorTemperature, tint))
        val rgbToXyzMatrix = requireNotNull(interpolatedConfiguration.getXyzToCamera().invert()) {
            "Cannot invert XYZ to Camera RGB matrix, input matrices are invalid."
        }
        val rgbToXyz = rgbToXyzMatrix * neutralPoint
        val x = rgbToXyz.x / (rgbToXyz.x + rgbToXyz.y + rgbToXyz.z)
        val y = rgbToXyz.y / (rgbToXyz.x + rgbToXyz.y + rgbToXyz.z)
        val closestLocusX = colorTemperature
        val closestLocusY = tint
        // Squared xy distance between the new neutral xy and the previous estimate; the loop stops
        // once this falls to 1e-7 or below.
        rDsq = (x - closestLocusX).pow(2) + (y - closestLocusY).pow(2)
        // Moving only halfway damps the update, so the estimate oscillates less when the
        // interpolated matrix shifts between steps.
        colorTemperature = (x + closestLocusX) / 2.0
        tint = (y + closestLocusY) / 2.0
    }
    return CCT(
        temperature = calculateColorTemperature(colorTemperature, tint).roundToInt(),
        tint = calculateTint(colorTemperature, tint)
    )
}

/**
 * Cubic approximation of the color temperature from the xy chromaticity.
 */
private fun calculateColorTemperature(x: Double, y: Double): Double {
    // The epicentre (0.3320, 0.1858) gives n; for D65 xy (0.3127, 0.3290) n is about -0.135, and
    // the cubic yields about 6500 K.
    val n = (x - 0.3320) / (y - 0.1858)
    return -449.0 * n.pow(3) + 3525.0 * n.pow(2) - 6823.3 * n + 5520.33
}

private fun calculateTint(x: Double, y: Double): Int {
    val denominator = -2.0 * x + 12.0 * y + 3.0
    // du and dv are offsets of the CIE 1960 uv point from (0.292, 0.24), the pivot the angle
    // approximation is centred on.
    val du = 4.0 * x / denominator - 0.292
    val dv = 6.0 * y / denominator - 0.24

    val t = (du.pow(2) + dv.pow(2)).pow(0.5)
    val dttTwo = acos(du / t)
    val dUVApproximation = -0.00616793 * dttTwo.pow(6) + 0.0893944 * dttTwo.pow(5) - 0.5179722 * dttTwo.pow(4) +
            1.5317403 * dttTwo.pow(3) - 2.4243787 * dttTwo.pow(2) + 1.925865 * dttTwo - 0.471106
    // The distance from the locus is clamped to ±0.05, so the returned tint is always within ±150
    // with a tintScale of 3000.
    val dUV = (t - dUVApproximation).coerceIn(dUVRange)
    return (dUV * tintScale).roundToInt()
}
