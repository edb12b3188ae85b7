/*
 * Exception that carries the camera's CaptureFailure for a capture that failed.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.CaptureFailure

class CaptureFailedException(val reason: CaptureFailure) : Exception()
