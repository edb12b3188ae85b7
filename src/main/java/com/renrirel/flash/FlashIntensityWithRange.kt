/*
 * Holds a flash intensity value together with a closed range of Double values.
 */
package com.renrirel.flash

import kotlin.ranges.ClosedRange

data class FlashIntensityWithRange(val intensity: Double, val range: ClosedRange<Double>)
