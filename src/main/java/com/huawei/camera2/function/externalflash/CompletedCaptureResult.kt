/*
 * Pairs a capture's final metadata with the images received for it.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.TotalCaptureResult

data class CompletedCaptureResult(
    val metadata: TotalCaptureResult,
    val images: List<ImageData>
)
