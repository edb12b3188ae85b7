/*
 * Helpers for Matrix3: the array size and identity layout, a vararg constructor, scaling,
 * inversion through cofactors and the determinant, and element-wise blending of two matrices into
 * a new one.
 */
package com.renrirel.imageprocessing.math

import kotlin.math.abs

internal const val size = 9

internal val identityArray: DoubleArray
    get() = DoubleArray(size) { i ->
        if (i % 4 == 0) {
            1.0
        } else {
            0.0
        }
    }

fun Matrix3(vararg values: Double) = Matrix3(values)


fun Matrix3.scale(factor: Double): Matrix3 {
    val result = DoubleArray(size)
    for (i in 0..2) {
        for (j in 0..2) {
            result[3 * i + j] = factor * get(i, j)
        }
    }
    return Matrix3(result)
}

/*
    Returns the inverse of this matrix, or null if it is (nearly) singular.
 */
fun Matrix3.invert(): Matrix3? {
    val m00 = get(0, 0)
    val m01 = get(0, 1)
    val m02 = get(0, 2)

    val m10 = get(1, 0)
    val m11 = get(1, 1)
    val m12 = get(1, 2)

    val m20 = get(2, 0)
    val m21 = get(2, 1)
    val m22 = get(2, 2)

    // The cofactors are stored transposed (the adjugate), so dividing each by det gives the
    // inverse.
    val c00 = m11 * m22 - m21 * m12
    val c01 = m21 * m02 - m01 * m22
    val c02 = m01 * m12 - m11 * m02
    val c10 = m20 * m12 - m10 * m22
    val c11 = m22 * m00 - m20 * m02
    val c12 = m10 * m02 - m12 * m00
    val c20 = m10 * m21 - m20 * m11
    val c21 = m20 * m01 - m21 * m00
    val c22 = m11 * m00 - m10 * m01

    val det = m00 * c00 + m01 * c10 + m02 * c20

    // Determinants below 1e-9 in magnitude return null instead of very large entries.
    if (abs(det) < 1e-9) {
        return null
    }

    return Matrix3(c00 / det, c01 / det, c02 / det,
                   c10 / det, c11 / det, c12 / det,
                   c20 / det, c21 / det, c22 / det)
}

/**
 * t weights a: 1.0 gives m1, 0.0 gives m2, and 0.25 gives 0.25*m1 + 0.75*m2.
 */
private fun lerp(a: Double, b: Double, t: Double) = t*a + (1.0 - t)*b

fun interpolate(m1: Matrix3, m2: Matrix3, factor: Double): Matrix3 {
    val result = DoubleArray(size)
    for (i in 0..2) {
        for (j in 0..2) {
            result[3 * i + j] = lerp(m1[i, j], m2[i, j], factor)
        }
    }
    return Matrix3(result)
}
