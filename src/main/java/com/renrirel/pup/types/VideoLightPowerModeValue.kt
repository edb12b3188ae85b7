/*
 * Maps video light power modes to integer codes, which getPowerMode decodes back.
 */
package com.renrirel.pup.types

enum class VideoLightPowerModeValue(override val value: Int) : IntValue {
    Normal(0),
    Proportional(1)
}
