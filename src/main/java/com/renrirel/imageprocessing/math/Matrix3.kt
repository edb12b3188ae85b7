/*
 * A 3x3 matrix of doubles kept in row-major order in a nine-element array. Products with other
 * matrices or with column vectors build new instances, and copyFrom is the only operation that
 * overwrites the array in place.
 */
package com.renrirel.imageprocessing.math

class Matrix3(private val values: DoubleArray = identityArray) {
    init {
        require(values.size == size)
    }

    /**
     * Row-major indexing: element (1, 2) is at index 1*3+2 = 5.
     */
    operator fun get(i: Int, j: Int) = values[i * 3 + j]

    operator fun times(matrix: Matrix3): Matrix3 {
        val result = DoubleArray(size)

        for (x in 0..2) {
            for (y in 0..2) {
                for (z in 0..2) {
                    // Sums into a zero-filled array with this matrix as the left factor.
                    result[x * 3 + y] += get(x, z) * matrix[z, y]
                }
            }
        }
        return Matrix3(result)
    }

    operator fun times(vector: Vector3): Vector3 {
        val result = DoubleArray(3)

        for (x in 0..2) {
            for (y in 0..2) {
                result[x] += get(x, y) * vector[y]
            }
        }
        return Vector3(result)
    }

    /*
       NOTE: This mutates the internal state of this matrix by copying in the values of [other].
    */
    fun copyFrom(other: Matrix3) {
        other.values.copyInto(values)
    }

    override fun toString() = "Matrix3(${values.contentToString()})"
}
