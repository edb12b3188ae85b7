package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Matrix3
import com.renrirel.imageprocessing.math.Vector3

/**
 * Represents the color processing camera settings necessary for proper color balance and correction.
 *
 * @property gains Camera RGB gains.
 * @property transformation Camera RGB to sRGB transformation matrix.
 */
data class CameraSettings(
    val gains: Vector3,
    val transformation: Matrix3,
)
