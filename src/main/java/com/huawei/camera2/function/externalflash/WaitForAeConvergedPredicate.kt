/*
 * Accepts capture results whose auto-exposure state is converged, locked or flash-required, and
 * rejects a result without an AE state. The shared AE_CONVERGED_PREDICATE instance is what
 * waitForAeConverged passes in.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.CaptureResult

internal class WaitForAeConvergedPredicate : (CaptureResult) -> Boolean {
    override fun invoke(metadata: CaptureResult): Boolean {
        val AE_converged = listOf(
                CaptureResult.CONTROL_AE_STATE_CONVERGED,
                CaptureResult.CONTROL_AE_STATE_LOCKED,
                CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
        )

        if (metadata[CaptureResult.CONTROL_AE_STATE] in AE_converged) {
            return true;
        }
        return false;
    }

    companion object {
        val AE_CONVERGED_PREDICATE = WaitForAeConvergedPredicate()
    }
}
