package com.renrirel.ttlimageprocessing

/**
 * Describes basic camera characteristics.
 *
 * @property minCameraExposure camera exposure with lowest EV value.
 * @property maxCameraExposure camera exposure with highest EV value.
 * */
data class CameraCharacteristics (
val minCameraExposure: Exposure,
val maxCameraExposure: Exposure
)
