/*
 * Turns car commands (voice, steering wheel, smile and gesture triggers) into camera actions and
 * returns an integer result code. Each command method first asks the shared CommandCooldown
 * whether it may run. It then uses ChangeModeData to compare the persisted mode and lens with the
 * target, checks the blocking conditions in CarIntelligentUtil, and hands the work to
 * ShutterActions. When a mode or lens change is needed, the switch is started asynchronously and
 * the capture is queued on CarIntelligentFunction to fire afterwards. Most commands restart the
 * cooldown window when they return 0, while registerListeners and unregisterListeners call that
 * helper's init and destroy.
 */
package app.callback

import android.app.Activity
import app.mode2.ModeEnvironment
import app.thumbnail.ThumbnailLogUtil
import com.huawei.camera.controller.carintelligent.CarSmileSwitcher
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.ui.page.CapturePreviewUtil
import com.huawei.camera2.utils.Log

/**
 * CarIntelligentController 类处理车载智能指令：拍照、录像和切换镜头。
 */
class CarIntelligentController(
    private val activity: Activity,
    env: ModeEnvironment,
    private val smileSwitcher: CarSmileSwitcher
) {

    /**
     * Holds the same object as env, typed as FunctionEnvironmentInterface, which is what
     * CarIntelligentUtil and ShutterActions take.
     */
    private val functionEnv: FunctionEnvironmentInterface = env

    /**
     * 增加命令冷却, 防止快速发送大量命令
     */
    private val commandCooldown = CommandCooldown()

    /**
     * 车载快门动作
     */
    private val shutterActions = ShutterActions()

    /**
     * 车载功能， 用于延迟切换模式时控制等待和触发后续任务
     */
    private val modeSwitchListener = CarIntelligentFunction(
        activity, env, commandCooldown, shutterActions
    )

    companion object {
        private val LOG_TAG: String = "CAR_INTELLIGENT_" + CarIntelligentController::class.simpleName

        // Acts only while the environment reports a page switch; otherwise the settings menu is
        // left alone.
        private fun hideSettingMenuIfSwitching(functionEnv: FunctionEnvironmentInterface) {
            if (functionEnv.isPageSwitching) {
                functionEnv.uiService.hideSettingMenu()
            }
        }
    }

    fun registerListeners() {
        modeSwitchListener.init()
    }

    fun unregisterListeners() {
        modeSwitchListener.destroy()
    }

    /**
     * 转向盘键按下
     */
    fun pressShutterButton() {
        // A press during cooldown is dropped silently, and a successful press never calls
        // updateLastCommandTime, so it does not start a cooldown window of its own.
        if (commandCooldown.isCoolingDown()) {
            return
        }

        if (CarIntelligentUtil.isShutterBlocked(functionEnv)) {
            Log.info(LOG_TAG, "pressShutterButton has shutter barriers.")
            return
        }

        // No mode or lens check is made here; the shutter is pressed in whatever mode is current,
        // tagged steering_wheel.
        shutterActions.pressShutterButton(functionEnv, "steering_wheel")
    }

    /**
     * 开始录像
     */
    fun startRecording(position: Int): Int {
        // The preview frame is grabbed for blurring before the cooldown check, so this also
        // happens for commands that are then dropped.
        CapturePreviewUtil.obtainCurrentFrameForBlur(activity)

        // 1. 判断指令是否在冷却
        if (commandCooldown.isCoolingDown()) {
            // A command inside the cooldown window is ignored but still returns 0, the same code
            // as a command that ran.
            return 0
        }

        // 2. 根据录像汽车参数判断是否需要切换
        val changeModeData = ChangeModeData.ChangeModeFactory.create(
            activity, position, "com.huawei.camera2.mode.video.VideoMode", true
        ) ?: return 1

        // 3. 判断是否需要切换模式或镜头
        hideSettingMenuIfSwitching(functionEnv)
        // Trace: persisted PhotoMode with the back lens and position 0 gives target VideoMode with
        // the back lens kept, so the switch branch runs; already in VideoMode with the back lens
        // and position 2 takes the immediate branch.
        val errorCode = if (changeModeData.isModeOrLensChanged) {  // 3.1 需要切换
            Log.info(LOG_TAG, "startRecording with change camera and mode.")
            if (CarIntelligentUtil.isSwitchBlocked(functionEnv)) {  // 3.1.1 闸门阻断
                Log.info(LOG_TAG, "startRecording has change mode barriers.")
                1
            } else {  // 3.1.2 切换并延迟触发录像
                // Both calls return at once, so the 0 below only means the switch was started and
                // the recording queued, not that recording began.
                shutterActions.switchModeAsync(activity, changeModeData, functionEnv)
                modeSwitchListener.scheduleStartRecording(functionEnv, "voice", changeModeData.targetLens)
                0
            }
        } else {  // 3.2 不需要切换
            Log.info(LOG_TAG, "startRecording immediately.")
            if (CarIntelligentUtil.isShutterBlocked(functionEnv)) {  // 3.2.1 闸门阻断
                Log.info(LOG_TAG, "startRecording has shutter barriers.")
                1
            } else {  // 3.2.2 直接触发录像
                // Starting while already recording returns 6 instead of pressing the shutter,
                // because stopRecordWithType uses the same shutter press and a second press would
                // act on the running recording.
                if (CarIntelligentUtil.isRecording(functionEnv)) {
                    Log.warn(LOG_TAG, "startRecording already in recording.")
                    6
                } else {
                    hideSettingMenuIfSwitching(functionEnv)
                    shutterActions.startRecordWithType(functionEnv, "voice")
                    0
                }
            }
        }

        // Only a 0 result restarts the cooldown; results 1 and 6 leave the window untouched, so a
        // retry can run at once.
        if (errorCode == 0) {
            // 如果开始录像指令执行成功，则更新冷却时间
            commandCooldown.updateLastCommandTime()
        }

        return errorCode
    }

    /**
     * 停止录像
     */
    fun stopRecording(position: Int): Int {
        CapturePreviewUtil.obtainCurrentFrameForBlur(activity)

        // 1. 判断指令是否在冷却
        if (commandCooldown.isCoolingDown()) {
            return 0
        }

        // 2. 根据录像汽车参数判断是否需要切换, 停止录像无需切换
        val changeModeData = ChangeModeData.ChangeModeFactory.create(
            activity, position, "com.huawei.camera2.mode.video.VideoMode", true
        )
        // Stopping never switches anything: an unknown position (null) or any target that differs
        // from the persisted mode or lens is refused with 1. For example, with a persisted
        // VideoMode and back lens, position 1 targets the front lens and is refused.
        if (changeModeData == null || changeModeData.isModeOrLensChanged) {
            Log.warn(LOG_TAG, "stopRecording can't change mode.")
            return 1
        }

        // 3. 判断是否正在录像
        if (!CarIntelligentUtil.isRecording(functionEnv)) {
            Log.warn(LOG_TAG, "stopRecording not in recording.")
            return 6
        }

        // 4. 直接触发停止录像
        Log.info(LOG_TAG, "stopRecording immediately.")
        // Stopping goes through the same shutter press used for starting, always tagged voice, and
        // then restarts the cooldown.
        shutterActions.stopRecordWithType(functionEnv)
        commandCooldown.updateLastCommandTime()
        return 0
    }

    /**
     * 切换摄像头
     */
    fun switchCamera(position: Int): Int {
        // 1. 判断指令是否在冷却
        if (commandCooldown.isCoolingDown()) {
            return 0
        }

        // 2. 根据汽车参数判断是否需要切换, 切换镜头保持当前模式
        val changeModeData = ChangeModeData.ChangeModeFactory.create(
            activity, position, null, false
        ) ?: return 1

        // 3.判断切换闸门是否阻拦
        if (CarIntelligentUtil.isSwitchBlocked(functionEnv)) {
            // The blocking check runs before deciding whether a switch is needed, so a blocked
            // state returns 1 even when the lens would not change.
            Log.warn(LOG_TAG, "switchCamera has change mode barriers.")
            return 1
        }

        // 4.判断是否需要切换
        if (!changeModeData.isLensChanged) {
            // create was called with keepCurrentCamera false, so position 0 always flips the lens.
            // Only positions 1 to 4 that name the lens already in use reach this line; for
            // example, position 2 with the back lens persisted returns 6.
            Log.warn(LOG_TAG, "switchCamera do not need to switch.")
            return 6
        }

        // 5.判断是否处于录像状态
        if (CarIntelligentUtil.isRecording(functionEnv)) {
            // During recording a lens switch gets its own code, 12000006, distinct from the 1 and
            // 6 used elsewhere.
            Log.warn(LOG_TAG, "switchCamera in recording, can't switch.")
            return 12000006
        }

        // 6.开始切换
        hideSettingMenuIfSwitching(functionEnv)
        // Nothing is queued after this switch, so only the lens changes and the current mode is
        // kept.
        shutterActions.switchModeAsync(activity, changeModeData, functionEnv)
        commandCooldown.updateLastCommandTime()
        return 0
    }

    /**
     * 拍照
     */
    fun takePhoto(type: String?, position: Int): Int {
        CapturePreviewUtil.obtainCurrentFrameForBlur(activity)

        // 1. 判断指令是否在冷却
        if (commandCooldown.isCoolingDown()) {
            return 0
        }

        // 2. 根据汽车参数判断是否需要切换
        val changeModeData = ChangeModeData.ChangeModeFactory.create(
            activity, position, "com.huawei.camera2.mode.photo.PhotoMode", true
        ) ?: return 1

        // 3.拍照流程，分为录像拍照，切换拍照，普通快速拍照
        hideSettingMenuIfSwitching(functionEnv)
        // Three exclusive paths in priority order: recording first (a snapshot without stopping),
        // then a needed mode or lens switch, then an immediate capture in place.
        val errorCode = if (CarIntelligentUtil.isRecording(functionEnv)) {  // 3.1 录像拍照
            // Gesture and smile triggers are refused with 1 both while recording and when a switch
            // would be needed; other types, such as voice, can take a snapshot or cause a switch.
            if (type == "v-gesture" || type == "smile") {
                Log.info(
                    LOG_TAG, ThumbnailLogUtil.concat3(
                        "takePhoto failed, ", type, " cannot trigger in video recording."
                    )
                )
                1
            } else {
                Log.info(LOG_TAG, "takePhoto in video recording.")
                // A snapshot cannot change lens. Because create kept the current camera for
                // position 0, only positions 1 to 4 that name the other lens are refused here.
                if (changeModeData.isLensChanged) {
                    Log.info(LOG_TAG, "takePhoto can't switch camera in recording.")
                    1
                } else {
                    shutterActions.takePhotoInRecording(functionEnv, type)
                    0
                }
            }
        } else if (changeModeData.isModeOrLensChanged) {  // 3.2 切换拍照
            if (type == "v-gesture" || type == "smile") {
                Log.info(
                    LOG_TAG, ThumbnailLogUtil.concat3(
                        "takePhoto failed, ", type, " cannot trigger mode switching."
                    )
                )
                1
            } else {
                Log.info(LOG_TAG, "takePhoto with change camera and mode.")
                if (CarIntelligentUtil.isSwitchBlocked(functionEnv)) {
                    Log.info(LOG_TAG, "takePhoto has change mode barriers.")
                    1
                } else {
                    // 1.切换模式，然后延迟触发拍照
                    shutterActions.switchModeAsync(activity, changeModeData, functionEnv)
                    // The photo is queued with the target lens and taken after the switch ends;
                    // the cooldown still starts now, when this branch returns 0.
                    modeSwitchListener.scheduleTakePhoto(functionEnv, type, changeModeData.targetLens)
                    0
                }
            }
        } else {  // 3.3 普通快速拍照
            // Mode and lens already match here, so currentLens is also the target; ShutterActions
            // uses it to choose the front-lens countdown.
            val currentLens = changeModeData.currentLens
            Log.info(LOG_TAG, "takePhoto immediately.")
            // A smile trigger only shoots while the smile switcher is on; other types skip this
            // check.
            if (type == "smile" && !smileSwitcher.isSmileOn) {
                Log.info(LOG_TAG, "takePhoto but smile switcher off.")
                1
            } else if (CarIntelligentUtil.isShutterBlocked(functionEnv)) {
                Log.info(LOG_TAG, "takePhoto has shutter barriers.")
                1
            } else {
                hideSettingMenuIfSwitching(functionEnv)
                shutterActions.takePhoto(functionEnv, currentLens, type)
                0
            }
        }

        if (errorCode == 0) {
            // 如果拍照指令执行成功，则更新冷却时间
            commandCooldown.updateLastCommandTime()
        }

        return errorCode
    }
}
