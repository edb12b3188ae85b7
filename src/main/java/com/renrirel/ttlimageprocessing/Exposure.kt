package com.renrirel.ttlimageprocessing

/**
 * A camera exposure: sensor sensitivity and shutter speed.
 *
 * @property iso sensor sensitivity.
 * @property shutterSpeed shutter speed in nanoseconds.
 */
data class Exposure(val iso: Int, val shutterSpeed: Double) {
    /**
     * Light gathered by this exposure, proportional to iso times shutter speed: an exposure with
     * twice the value is one EV brighter.
     */
    val exposureValue: Double
        get() = iso * shutterSpeed
}
