/*
 * Receives mode switch callbacks and uses them to release capture tasks that
 * CarIntelligentFunction queued before a switch. At the start of a switch it records the target
 * mode on that controller. At the end it refreshes the lens, and the mode if still unset, from
 * persisted preferences. For photo or video mode it then posts the matching pending task to the
 * main handler with a 1000 ms delay.
 */
package app.callback

import com.huawei.camera2.api.platform.service.ModeSwitchService
import com.huawei.camera2.utils.ActivityUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil
import com.huawei.camera2.utils.constant.ConstantValue

/**
 * 车载模式下模式切换的监听者
 */
class ModeSwitchListener(private val controller: CarIntelligentFunction) : ModeSwitchService.ModeSwitchCallback() {

    /**
     * 开始切换模式的时候, 根据目标模式设置当前模式
     *
     * @param lastMode 上一个模式
     * @param lastLens 上一个镜头
     * @param targetMode 目标模式
     * @param targetLens 目标镜头
     */
    override fun onSwitchModeBegin(lastMode: String, lastLens: String?, targetMode: String, targetLens: String?) {
        Log.info(CarIntelligentFunction.TAG, "onSwitchModeBegin, target is $targetMode")
        // onSwitchModeEnd reads the persisted mode only when this value is still null, so the mode
        // set here takes precedence.
        controller.currentMode = targetMode
    }

    /**
     * 完成切换模式的时候, 执行后续操作
     */
    override fun onSwitchModeEnd() {
        // 1. 根据实际模式和镜头设置当前模式和镜头
        val entryType = ActivityUtil.getCameraEntryType(controller.activity)
        if (controller.currentMode == null) {
            controller.currentMode = PreferencesUtil.readPersistMode(entryType, "com.huawei.camera2.mode.photo.PhotoMode")
        }
        // Unlike the mode, the lens is re-read from preferences every time a switch ends.
        controller.currentLens = PreferencesUtil.readPersistCameraId(entryType, ConstantValue.CAMERA_BACK_NAME)
        Log.info(
            CarIntelligentFunction.TAG,
            "onSwitchModeEnd, current mode is ${controller.currentMode}, current lens is ${controller.currentLens}."
        )

        // 2. 等待 1000 ms 后执行相应模式的任务
        when (controller.currentMode) {
            "com.huawei.camera2.mode.photo.PhotoMode" -> controller.pendingTakePhotoTask?.let {
                controller.mainHandler.postDelayed(it, 1000)
                // The task is cleared right after posting, so each queued task is posted at most
                // once even if more switches end before it fires; in other modes pending tasks
                // stay in place.
                controller.clearPendingTakePhotoTask()
            }

            "com.huawei.camera2.mode.video.VideoMode" -> controller.pendingRecordTask?.let {
                controller.mainHandler.postDelayed(it, 1000)
                controller.clearPendingRecordTask()
            }

            else -> Log.pass()
        }
    }
}
