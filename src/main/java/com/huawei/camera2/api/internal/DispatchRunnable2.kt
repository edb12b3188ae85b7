/*
 * Packs a target object and an integer selector into one Runnable type, so many different deferred
 * actions can be posted without a class for each. When run, the selector picks a static entry
 * point on the target's class and passes it the target, cast to that class. Holder and selector
 * are fixed at construction, so a caller must pair each selector with a holder of the matching
 * type. A mismatch only shows up when run executes, as a ClassCastException.
 */
package com.huawei.camera2.api.internal

import app.activity.BubbleController
import app.activity.ThumbnailController2
import app.camera.CameraServiceInternal
import com.huawei.camera2.function.effect.FilterEffectFunction
import com.huawei.camera2.function.pro.ProExposureTip
import com.huawei.camera2.modebase.NightCountDownTimer
import com.huawei.camera2.shared.story.StoryController
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar
import com.huawei.camera2.ui.element.RecordTimerTextView
import com.huawei.camera2.ui.element.RotateImageView
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableSuperSlow
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable
import com.huawei.camera2.ui.menu.list.RadioListMenu
import com.huawei.camera2.ui.render.zoom.ZoomStateManager
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout
import com.huawei.camera2.uiservice.container.effectbar.EffectBarToggleHolder
import app.ui.container.CameraContainer
import app.ui.container.TreasureBoxArea
import app.syvetor.EyeLocationAnnouncer
import mute.RingerModeMonitor
import app.cyrotix.MateBallView
import norrato.NorraToSceneExtension
import camera.tips.TofStatusFunction
import app.ixdezo.RecordVideoMode

/**
 * Runnable that dispatches to one of several posted actions, selected by [method].
 */
class DispatchRunnable2(@JvmField val holder: Any, @JvmField val method: Int) : Runnable {
    /**
     * Does no work beyond the cast and the call, so the chosen action runs on whatever thread runs
     * this Runnable.
     */
    override fun run() {
        // Selectors 0 to 25, except 4, have their own branch; for example method 12 with a
        // StoryController holder calls StoryController.removeTopButtonLayout with that holder.
        when (method) {
            // The holder for selector 0 must be a RangeConfigurationImpl; every branch below
            // follows the same pattern, with its cast naming the type its selector requires.
            0 -> RangeConfigurationImpl.notifyChangeListeners(holder as RangeConfigurationImpl)
            1 -> VideoFlow.runDeferred(holder as VideoFlow)
            2 -> FilterEffectFunction.refreshFilter(holder as FilterEffectFunction)
            3 -> EyeLocationAnnouncer.announceVoiceString(holder as EyeLocationAnnouncer)
            5 -> RingerModeMonitor.stopListening(holder as RingerModeMonitor)
            6 -> ProExposureTip.hideTipView(holder as ProExposureTip)
            7 -> NorraToSceneExtension.refreshMoveManager(holder as NorraToSceneExtension)
            8 -> TofStatusFunction.showSensorBlockedTip(holder as TofStatusFunction)
            9 -> RecordVideoMode.showSavingIndicator(holder as RecordVideoMode)
            10 -> CameraServiceInternal.boostWorkThread(holder as CameraServiceInternal)
            11 -> NightCountDownTimer.runPostCancel(holder as NightCountDownTimer)
            12 -> StoryController.removeTopButtonLayout(holder as StoryController)
            13 -> IndicatorBar.runDeferredMainAction(holder as IndicatorBar)
            14 -> RecordTimerTextView.runNewStartCheck(holder as RecordTimerTextView)
            15 -> RotateImageView.runDeferredUpdate(holder as RotateImageView)
            16 -> VideoDrawableSuperSlow.runStop(holder as VideoDrawableSuperSlow)
            17 -> CountRingDrawable.invalidateOnStateChange(holder as CountRingDrawable)
            18 -> RadioListMenu.applyAdapter(holder as RadioListMenu)
            19 -> ZoomStateManager.runAutoSwitchToInit(holder as ZoomStateManager)
            20 -> CameraContainer.refreshContainer(holder as CameraContainer)
            21 -> TreasureBoxArea.refreshTreasureBox(holder as TreasureBoxArea)
            22 -> EffectBarLayout.refreshLayout(holder as EffectBarLayout)
            23 -> EffectBarToggleHolder.requestRefresh(holder as EffectBarToggleHolder)
            24 -> BubbleController.hideAndShowNext(holder as BubbleController)
            25 -> ThumbnailController2.prepareGalleryAnimator(holder as ThumbnailController2)
            else -> {
                // Every selector without its own branch lands here, which covers 4, negative
                // values and anything above 25, so its holder must be a MateBallView or this cast
                // throws ClassCastException.
                val ballView = holder as MateBallView
                ballView.invalidate()
            }
        }
    }
}
