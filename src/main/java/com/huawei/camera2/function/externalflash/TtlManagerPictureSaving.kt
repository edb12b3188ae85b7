/*
 * Both functions hand the last image of a completed capture to the listener for saving, with
 * logging around the call; only the sequence variant then clears isSavingPiture.
 */
package com.huawei.camera2.function.externalflash

import android.util.Log

internal suspend fun TtlManager.savePictureOnWideCapture(result: CompletedCaptureResult) {
    Log.d(TAG, "savePicture begin")
    ttListener.savePicture(result.images.last().image)
    Log.d(TAG, "savePicture end")
}

internal suspend fun TtlManager.savePictureAfterSequence(result: CompletedCaptureResult) {
    Log.d(TAG, "savePicture begin")
    ttListener.savePicture(result.images.last().image)
    Log.d(TAG, "savePicture end")
    isSavingPiture = false
}
