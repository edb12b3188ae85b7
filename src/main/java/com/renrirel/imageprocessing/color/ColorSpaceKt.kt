package com.renrirel.imageprocessing.color

import com.renrirel.imageprocessing.math.Matrix3

/**
 * D50 to D65 illuminant conversion.
 */
val d50ToD65 = Matrix3(
    0.9555766, -0.0230393, 0.0631636,
    -0.0282895, 1.0099416, 0.0210077,
    0.0122982, -0.0204830, 1.3299098,
)

/**
 * XYZ D65 to sRGB transformation matrix.
 */
val xyzD65ToSRgb = Matrix3(
    3.2406, -1.5372, -0.4986,
    -0.9689, 1.8758, 0.0415,
    0.0557, -0.2040, 1.0570
)

/**
 * XYZ D50 to sRGB transformation matrix, produced by [xyzD65ToSRgb] * [d50ToD65].
 */
val xyzD50ToSRgb = xyzD65ToSRgb * d50ToD65

/**
 * Matrix for transforming from XYZ to camera RGB.
 */
fun ColorConfiguration.getXyzToCamera(): Matrix3 {
    // Calibration is applied after the color matrix, so XYZ is mapped first and then corrected per
    // camera.
    return calibrationMatrix * colorMatrix
}
