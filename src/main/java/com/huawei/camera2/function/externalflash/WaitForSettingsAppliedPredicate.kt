/*
 * Accepts a capture result only when its request equals the given request.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult

internal class WaitForSettingsAppliedPredicate(private val request: CaptureRequest) : (CaptureResult) -> Boolean {
    override fun invoke(metadata: CaptureResult): Boolean = metadata.request == request
}
