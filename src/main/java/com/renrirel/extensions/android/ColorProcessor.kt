/*
 * Declares parsing a color string to an Int and blending two colors by ratio.
 */
package com.renrirel.extensions.android

interface ColorProcessor {

    fun parseColor(colorString: String): Int

    fun blendARGB(color1: Int, color2: Int, ratio: Float): Int

}
