/*
 * Adds the same offset to every flash configuration's intensity, then captures lit and unlit
 * images with the given exposure through the manager.
 */
package com.huawei.camera2.function.externalflash

import com.renrirel.flash.FlashIntensityWithRange
import com.renrirel.ttlimageprocessing.Exposure
import com.renrirel.ttlimageprocessing.TtlResult

internal suspend fun TtlManager.captureTtlResult(exposure: Exposure, offset: Double, flashConfigurations: List<FlashIntensityWithRange>): TtlResult {
    return captureLitUnlitImages(exposure, flashConfigurations.map {
        // For example, an intensity of 2.0 with an offset of -0.5 becomes 1.5.
        it.copy(intensity = it.intensity + offset)
    })
}
