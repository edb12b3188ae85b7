/*
 * Maps display brightness levels to integer codes, which getBrightnessValue decodes back.
 */
package com.renrirel.pup.types

enum class DisplayBrightnessValue(override val value: Int) : IntValue {
    Auto(0),
    High(1),
    Medium(2),
    Low(3)
}
