/*
 * A three-component vector backed by a fixed-size array. It supports component-wise multiplication
 * and conversion to a diagonal Matrix3.
 */
package com.renrirel.imageprocessing.math

class Vector3(private val values: DoubleArray = DoubleArray(3)) {
    init {
        require(values.size == 3)
    }

    val x: Double
        get() = values[0]

    val y: Double
        get() = values[1]

    val z: Double
        get() = values[2]

    operator fun get(i: Int) = values[i]

    /**
     * Component-wise product, not a dot or cross product: (1,2,3)*(4,5,6) = (4,10,18).
     */
    operator fun times(other: Vector3): Vector3 {
        return Vector3(x * other.x, y * other.y, z * other.z)
    }

    fun asDiagonalMatrix() = Matrix3(x, 0.0, 0.0,
                                     0.0, y, 0.0,
                                     0.0, 0.0, z)

    override fun toString() = "Vector3(${values.contentToString()})"
}
