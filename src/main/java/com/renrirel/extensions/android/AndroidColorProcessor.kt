/*
 * Implements ColorProcessor by delegating to Android's Color and ColorUtils.
 */
package com.renrirel.extensions.android

import android.graphics.Color
import androidx.core.graphics.ColorUtils

class AndroidColorProcessor : ColorProcessor {

    override fun parseColor(colorString: String) = Color.parseColor(colorString)

    /**
     * A ratio of 0 yields color1 and 1 yields color2.
     */
    override fun blendARGB(color1: Int, color2: Int, ratio: Float) =
        ColorUtils.blendARGB(color1, color2, ratio)

}
