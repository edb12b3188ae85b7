package com.renrirel.imageprocessing.color

/**
 * A correlated color temperature in kelvin with its tint, the signed distance from the Planckian
 * locus in the scale of [calculateColorTemperature].
 */
data class CCT(
    val temperature: Int,
    val tint: Int,
)
