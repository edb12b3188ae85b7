/*
 * Packs one of several deferred calls into a Runnable, chosen by the integer kind, with target and
 * argument cast to that branch's types only when run() executes. Kinds 0 through 6 are matched
 * explicitly, and any other value goes to the zoom bar branch. Two branches do more than forward:
 * kind 0 logs and rethrows a strict-mode violation, and kind 3 toggles a surface view and then
 * releases a waiting thread.
 */
package app.tasks

import android.os.ConditionVariable
import android.util.Log
import android.view.SurfaceView
import androidx.fragment.app.strictmode.Violation
import com.huawei.camera2.api.plugin.core.CaptureData
import com.huawei.camera2.api.uiservice.UiType
import com.huawei.camera2.event.GlobalChangeEvent
import com.huawei.camera2.function.storage.VideoStorageFunction
import com.huawei.camera2.impl.cameraservice.surface.PreviewRestartHandler
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView
import com.huawei.camera2.ui.page.MainViewPage
import com.huawei.camera2.ui.page.blur.SizeChangeAnimManager
import preview.SurfaceViewHelper
import app.ui.container.ZoomBarArea

class CallbackRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val name = this.target as String
                val violation = this.argument as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + name, violation)
                // Rethrowing after logging makes the violation escape run(), so whatever thread
                // executes this Runnable receives the exception.
                throw violation
            }
            1 -> {
                val cData = this.argument as CaptureData
                VideoStorageFunction.writeDebugInfo(this.target as VideoStorageFunction, cData)
            }
            2 -> {
                val sizes = (this.argument as IntArray)
                PreviewRestartHandler.applyRealCaptureSize(this.target as PreviewRestartHandler, sizes)
            }
            3 -> {
                val surfaceView = this.target as SurfaceView
                val conditionVariable = this.argument as ConditionVariable
                @Suppress("UNUSED_VARIABLE")
                val state = SurfaceViewHelper.STATE
                // The begin and end calls bracket only the visibility toggle, so the logged span
                // covers the hide and reshow.
                val log = com.huawei.camera2.utils.Log.begin("e", "disconnectSurfaceView")
                // 8 is View.GONE and 0 is View.VISIBLE, so the surface is hidden and immediately
                // shown again.
                surfaceView.visibility = 8
                surfaceView.visibility = 0
                log.end()
                // Opening the condition last means a thread blocked on it resumes only after the
                // toggle has finished.
                conditionVariable.open()
            }
            4 -> {
                val tipLog = this.argument as com.huawei.camera2.utils.Log
                BaliSecondDisplayCaptureTipView.runShowCaptureTipView(this.target as BaliSecondDisplayCaptureTipView, tipLog)
            }
            5 -> {
                val event = this.argument as GlobalChangeEvent.PreviewLayoutSizeChanged
                MainViewPage.applyPreviewLayoutSize(this.target as MainViewPage, event)
            }
            6 -> {
                val tableType = this.argument as UiType
                SizeChangeAnimManager.invokeAddUiTypeCallback(this.target as SizeChangeAnimManager, tableType)
            }
            else -> {
                // Any kind above 6, or a negative kind, lands here and expects a
                // FullScreenNarrowEvent.
                val event2 = this.argument as GlobalChangeEvent.FullScreenNarrowEvent
                ZoomBarArea.updateLayoutWidth(this.target as ZoomBarArea, event2)
            }
        }
    }
}
