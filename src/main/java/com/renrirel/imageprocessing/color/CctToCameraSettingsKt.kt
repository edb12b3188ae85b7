package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Matrix3
import com.renrirel.imageprocessing.math.Vector3
import com.renrirel.imageprocessing.math.invert
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Calculates the camera RGB gains and the camera RGB to sRGB transformation for the given [cct].
 */
internal fun calculateCameraSettings(
    colorConfiguration1: ColorConfiguration,
    colorConfiguration2: ColorConfiguration?,
    cct: CCT
): CameraSettings {
    val (configuration1, configuration2) = orderConfigurations(
        colorConfiguration1.normalize(),
        colorConfiguration2?.normalize()
    )

    val cieXyz = calculateXyz(cct)
    // Interpolating at the target temperature ignores the tint, so the tint only shifts the white
    // XYZ, not the matrix weights.
    val colorConfiguration = interpolateConfigurations(configuration1, configuration2, cct.temperature.toDouble())
    val colorMatrix = colorConfiguration.calibrationMatrix * colorConfiguration.colorMatrix

    val productResult = colorMatrix * cieXyz

    // Gains are normalised to green: for camera white (0.5, 1.0, 0.8) the gains are (2.0, 1.0,
    // 1.25).
    val cameraNeutral = Vector3(productResult.y / productResult.x, 1.0, productResult.y / productResult.z)
    // A unit neutral is passed because the white balance is already carried by the gains; this
    // matrix expects balanced camera RGB.
    val cameraToSrgb = calculateCameraToSrgbTransformation(Vector3(1.0, 1.0, 1.0), colorConfiguration)
    return CameraSettings(cameraNeutral, cameraToSrgb)
}

/**
 * Computes the camera RGB to sRGB transformation matrix from the forward and calibration matrices
 * of the configuration.
 *
 * @param cameraNeutral The camera neutral point.
 * @param configuration The color configuration that includes the camera's color, calibration, and forward matrices.
 * @return The resulting camera to sRGB transformation matrix.
 */
private fun calculateCameraToSrgbTransformation(cameraNeutral: Vector3, configuration: ColorConfiguration): Matrix3 {
    val reductionMatrix = requireNotNull(configuration.calibrationMatrix.invert()) {
        "Invalid configuration provided"
    }
    val cameraNeutralReduction = reductionMatrix * cameraNeutral
    val cameraNeutralReductionDiagonal = requireNotNull(cameraNeutralReduction.asDiagonalMatrix().invert()) {
        "Invalid configuration provided"
    }
    // Undoes calibration, scales each channel by the inverse reduced neutral, then applies the
    // forward matrix into D50 XYZ.
    val colorOffset = configuration.forwardMatrix * cameraNeutralReductionDiagonal * reductionMatrix
    return xyzD50ToSRgb * colorOffset
}

/*
 * Calculates the XYZ color (Y = 1) for the given CCT by offsetting the Planckian locus point
 * perpendicular to the locus by the tint.
 */
private fun calculateXyz(cct: CCT): Vector3 {
    val T = cct.temperature.toDouble()
    // Inverse of the tintScale used in calculateTint: a tint of 15 gives a dUV of 0.005.
    val dUV = cct.tint / tintScale

    val uv = uvForPlanckianT(T)
    val u1 = uv[0]
    val v1 = uv[1]
    // A second locus point 0.01 K higher gives the local tangent direction; (-dv, du) normalised
    // is perpendicular to it.
    val uv2 = uvForPlanckianT(T + 1E-2)
    val u2 = uv2[0]
    val v2 = uv2[1]

    val du = u1 - u2
    val dv = v1 - v2

    val u = u1 - dUV * dv / sqrt(du * du + dv * dv)
    val v = v1 + dUV * du / sqrt(du * du + dv * dv)

    // convert (u, v) chromaticity coordinates to (x, y) chromaticity coordinates
    val x = 3 * u / (2 * u - 8 * v + 4)
    // The y in the divisors means XYZ becomes infinite when v is 0; the locus formula keeps v
    // positive over normal temperatures.
    val y = 2 * v / (2 * u - 8 * v + 4)
    val z = 1 - x - y

    // convert chromaticity coordinates to XYZ with Y = 1
    return Vector3(x / y, 1.0, z / y)
}

/**
 * Approximates the (u, v) chromaticity coordinates of the Planckian locus.
 *
 * @param T Color temperature in Kelvin
 * @return An array containing the (u, v) chromaticity coordinates
 */
private fun uvForPlanckianT(T: Double) = doubleArrayOf(
    ((0.860117757 + 1.54118254 * 10.0.pow(-4) * T + 1.28641212 * 10.0.pow(-7) * T.pow(2)) /
            (1 + 8.42420235 * 10.0.pow(-4) * T + 7.08145163 * 10.0.pow(-7) * T.pow(2))),
    ((0.317398726 + 4.22806245 * 10.0.pow(-5) * T + 4.20481691 * 10.0.pow(-8) * T.pow(2)) /
            (1 - 2.89741816 * 10.0.pow(-5) * T + 1.61456053 * 10.0.pow(-7) * T.pow(2)))
)
