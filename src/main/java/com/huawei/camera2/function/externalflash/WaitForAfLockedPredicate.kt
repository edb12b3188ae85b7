/*
 * Accepts capture results whose autofocus state is locked, whether or not focus succeeded, and
 * logs each state checked under the manager's tag; results without an AF state are rejected.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.CaptureResult
import android.util.Log

internal class WaitForAfLockedPredicate(private val manager: TtlManager) : (CaptureResult) -> Boolean {
    override fun invoke(metadata: CaptureResult): Boolean {
        val AF_locked = listOf(
                CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED,
                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
        )
        Log.d(manager.TAG ,"af state = ${metadata[CaptureResult.CONTROL_AF_STATE]}")
        return metadata[CaptureResult.CONTROL_AF_STATE] in AF_locked
    }
}
