/*
 * An axis-aligned pixel rectangle given by its top-left corner, width and height.
 */
package com.renrirel.imageprocessing

data class Rect(val left: Int, val top: Int, val width: Int, val height: Int)
