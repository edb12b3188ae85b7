/*
 * Copies a width-by-height window at x, y out of a row-major grid that is origWidth bytes wide.
 */
package com.renrirel.extensions.data

fun ByteArray.crop(x: Int, y: Int, origWidth: Int, width: Int, height: Int): ByteArray {
    val croppedArray = ByteArray(height * width)
    var croppedPosition = 0
    forEachIndexed { position, b ->
        val column = position % origWidth
        // With origWidth 4, position 9 is column 1, row 2.
        if ((column in x until x + width) && (position / origWidth) in y until y + height) {
            croppedArray[croppedPosition] = b
            croppedPosition++
        }
    }

    return croppedArray
}
