/*
 * Carries out car camera actions by posting shutter and snapshot events on the environment's bus
 * and by applying mode or lens changes. Changes run on the mode switch thread. A same-lens change
 * sets the mode directly, while a lens change persists the target mode and drives the footer bar's
 * camera switch controller. A photo first stores a countdown value in the shared companion field
 * through CountDownSetter and then presses the shutter; starting and stopping recording are both
 * plain shutter presses.
 */
package app.callback

import android.app.Activity
import app.ui.container.FooterBarContainer
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.api.uiservice.Location
import com.huawei.camera2.event.CameraKeyEvent
import com.huawei.camera2.ui.container.footer.FooterBar
import com.huawei.camera2.ui.page.CapturePreviewUtil
import com.huawei.camera2.uiservice.UiServiceImpl
import com.huawei.camera2.utils.HandlerThreadUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil
import com.huawei.camera2.utils.constant.ConstantValue

class ShutterActions {

    companion object {
        private val LOG_TAG: String = "CAR_INTELLIGENT_" + ShutterActions::class.simpleName

        /**
         * 不需要倒计时的标识符，默认为 -1
         */
        private const val COUNT_DOWN_DEFAULT: Int = -1

        /**
         * 自拍时倒计时数值
         */
        private const val COUNT_DOWN_SELFIE_TIMER: Int = 2

        /**
         * 倒计时
         */
        private var countDownSeconds: Int = COUNT_DOWN_DEFAULT

        /**
         * With an unchanged lens only the mode is set. Otherwise the target mode is persisted
         * first and the lens switch goes through the footer bar; if the UI service is not a
         * UiServiceImpl, or the footer bar or its controller is absent, only the persisted mode
         * changes.
         */
        internal fun applyModeChange(
            activity: Activity,
            changeModeData: ChangeModeData,
            functionEnv: FunctionEnvironmentInterface
        ) {
            if (changeModeData.targetLens == changeModeData.currentLens) {
                Log.info(LOG_TAG, "change mode.")
                functionEnv.setCurrentMode(changeModeData.targetMode)
            } else {
                Log.info(LOG_TAG, "switch camera.")
                PreferencesUtil.writePersistMode(
                    changeModeData.entryType, changeModeData.targetMode, true
                )

                // 通过底栏的镜头切换控制器切换镜头
                val uiService = functionEnv.uiService
                if (uiService is UiServiceImpl) {
                    uiService.uiLayoutManager
                        .getContainer(Location.FOOTER_BAR).let { element ->
                            val footerBar = (element as? FooterBarContainer)?.view as? FooterBar
                            footerBar?.cameraSwitchController?.let { csci ->
                                CapturePreviewUtil.obtainCurrentFrameForBlur(activity)
                                // The preview frame is grabbed for blur immediately before the
                                // lens switch is handed to the controller.
                                csci.switchCamera(4)
                            }
                        }
                }
            }
        }
    }

    /**
     * 通过Mode切换线程来发送消息 切换模式，切换镜头
     */
    fun switchModeAsync(
        activity: Activity,
        changeModeData: ChangeModeData,
        functionEnv: FunctionEnvironmentInterface
    ) {
        // Returns immediately, so callers can only treat the change as started, not finished.
        HandlerThreadUtil.runOnModeSwitchThread(Runnable {
            applyModeChange(activity, changeModeData, functionEnv)
        })
    }

    /**
     * 按下快门
     */
    fun pressShutterButton(functionEnv: FunctionEnvironmentInterface, type: String?) {
        val log = Log.begin(LOG_TAG, "$LOG_TAG pressShutterButton with type $type")
        val carModeName: String? = CarIntelligentUtil.getCarModeName(type)
        // Two events are posted in order, first with 0 and then with 1, both carrying the car mode
        // name derived from type, which may be null.
        functionEnv.bus.post(CameraKeyEvent.ShutterEvent(0, carModeName))
        functionEnv.bus.post(CameraKeyEvent.ShutterEvent(1, carModeName))
        log.end()
    }

    /**
     * 开始录像
     */
    fun startRecordWithType(functionEnv: FunctionEnvironmentInterface, type: String?) {
        val log = Log.begin(LOG_TAG, "$LOG_TAG startRecordWithType with type $type")
        pressShutterButton(functionEnv, type)
        log.end()
    }

    /**
     * 停止录像
     */
    fun stopRecordWithType(functionEnv: FunctionEnvironmentInterface) {
        val log = Log.begin(LOG_TAG, "$LOG_TAG stopRecordWithType with type voice")
        pressShutterButton(functionEnv, "voice")
        log.end()
    }

    /**
     * 拍照
     */
    fun takePhoto(functionEnv: FunctionEnvironmentInterface, currentLens: String, type: String?) {
        // Countdown rule: the front lens gets 2 seconds unless type is smile, while the back lens
        // or a smile shot gets 0. For example, front lens with voice sets 2 and front lens with
        // smile sets 0.
        val log = Log.begin(LOG_TAG, "$LOG_TAG takePhoto with type $type")

        // 1. 是否需要倒计时拍照
        CountDownSetter.setCountDownTimer(
            if (currentLens == ConstantValue.CAMERA_FRONT_NAME && type != "smile") COUNT_DOWN_SELFIE_TIMER
            else 0
        )

        // 2. 按下快门拍照
        pressShutterButton(functionEnv, type)

        log.end()
    }

    /**
     * 录像时拍照
     */
    fun takePhotoInRecording(functionEnv: FunctionEnvironmentInterface, type: String?) {
        val log = Log.begin(LOG_TAG, "$LOG_TAG takePhoto in recording with type $type")
        val carModeName: String? = CarIntelligentUtil.getCarModeName(type);
        // A null car mode name is posted as an empty string.
        functionEnv.bus.post(CameraKeyEvent.SnapshotEvent(carModeName ?: ""))
        log.end()
    }

    /**
     * 倒计时设置
     */
    object CountDownSetter {

        /**
         * 设置倒计时
         */
        fun setCountDownTimer(seconds: Int) {
            // Writes the companion field shared by every ShutterActions instance; the -1 default
            // only holds until the first photo.
            countDownSeconds = seconds
            Log.info(LOG_TAG, "set count down timer to $seconds.")
        }
    }
}
