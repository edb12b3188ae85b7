/*
 * Turns a car voice or steering-wheel launch intent into a deferred take-photo or start-recording
 * task that fires only if the camera is in the matching mode and lens when it runs. init registers
 * a mode-switch listener, reads mode and lens from the intent via CarIntelligentUtil and stores a
 * Runnable in pendingTakePhotoTask or pendingRecordTask. When run, the task checks currentMode,
 * currentLens and the shutter barriers, then calls the ShutterActions executor. destroy
 * unregisters the listener and drops both pending tasks, so init and destroy are meant to be
 * called as a pair.
 */
package app.callback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.mode2.ModeEnvironment
import com.huawei.camera2.api.platform.service.ModeSwitchService
import com.huawei.camera2.api.platform.service.VideoRecordExecutor
import com.huawei.camera2.api.platform.service.VideoRecordService
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.utils.ActivityUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil
import com.huawei.camera2.utils.constant.ConstantValue
import com.huawei.secure.android.common.intent.SafeIntent

class CarIntelligentFunction(
    internal val activity: Activity,
    env: ModeEnvironment,
    private val callback: CommandCooldown,
    private val executor: ShutterActions
) {
    /**
     * The constructor takes a ModeEnvironment but the class keeps it as
     * FunctionEnvironmentInterface, so ModeEnvironment must implement that interface.
     */
    private val env: FunctionEnvironmentInterface = env
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    internal val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The same listener instance is added in init and removed in destroy, so removal matches the
     * registration.
     */
    private val modeSwitchCallback: ModeSwitchListener = ModeSwitchListener(this)
    /**
     * At most one pending task of each kind exists; a second schedule call replaces the first, and
     * destroy or the clear methods set it back to null.
     */
    internal var pendingTakePhotoTask: Runnable? = null
    internal var pendingRecordTask: Runnable? = null
    /**
     * The tasks compare against currentMode and currentLens when they run; while either is null,
     * every task logs a warning and does nothing.
     */
    internal var currentMode: String? = null
    internal var currentLens: String? = null

    fun init() {
        Log.info(TAG, "init.")
        // The listener is registered before the intent is checked, so it stays registered even
        // when the launch is not from the car.
        env.platformService.getService(ModeSwitchService::class.java)?.let { modeSwitchService ->
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback)
        }
        val safeIntent = SafeIntent(activity.intent)
        // Voice is checked first, so an intent that matches both sources is handled as voice.
        val enterMode = when {
            CarIntelligentUtil.isCalledFromCarIntelligent(safeIntent) -> "voice"
            CarIntelligentUtil.isCalledFromCarSteeringWheel(safeIntent) -> "steering_wheel"
            else -> return
        }
        // The entry type only picks which persisted camera id is used when the intent gives no
        // usable position.
        val cameraEntryType: Int = ActivityUtil.getCameraEntryType(activity)
        val mode: String
        val position: String
        when (enterMode) {
            "voice" -> {
                mode = CarIntelligentUtil.getModeFromIntentAction(safeIntent)
                position = CarIntelligentUtil.getCameraIdFromIntentPosition(safeIntent, cameraEntryType)
            }

            "steering_wheel" -> {
                mode = CarIntelligentUtil.getModeFromUri(safeIntent.data)
                position = CarIntelligentUtil.getCameraIdFromUri(safeIntent.data, cameraEntryType)
            }

            else -> return
        }
        // An unknown action yields an empty mode string and falls to the else branch, so nothing
        // is scheduled.
        when (mode) {
            "com.huawei.camera2.mode.photo.PhotoMode" -> {
                Log.info(TAG, "set the take photo task when app start by car intelligent.")
                // Only voice launches tell the cooldown callback to ignore its next command;
                // steering-wheel launches leave it unchanged.
                if (enterMode == "voice") {
                    callback.ignoreNextCommand()
                }
                // Example: a voice intent with action_type "takePhoto" and position 2 stores a
                // photo task for CAMERA_BACK_NAME.
                scheduleTakePhoto(env, enterMode, position)
            }

            "com.huawei.camera2.mode.video.VideoMode" -> {
                Log.info(
                    TAG,
                    "set the start recording task when app start by car intelligent."
                )
                if (enterMode == "voice") {
                    callback.ignoreNextCommand()
                }
                scheduleStartRecording(env, enterMode, position)
            }

            else -> Log.pass()
        }
    }

    fun destroy() {
        Log.info(TAG, "destroy.")
        env.platformService.getService(ModeSwitchService::class.java)?.let { modeSwitchService ->
            modeSwitchService.removeModeSwitchCallback(this.modeSwitchCallback)
        }
        // Both tasks are dropped, so anything that later reads these fields finds no task to run.
        this.pendingTakePhotoTask = null
        this.pendingRecordTask = null
    }

    // Pending take-photo task, executed after the mode switch has finished.
    private class MivoViaDispatchRunnable(
        private val carIntelligent: CarIntelligentFunction,
        private val targetLens: String,
        private val functionEnvironment: FunctionEnvironmentInterface,
        private val enterMode: String?
    ) : Runnable {

        override fun run() {
            CarIntelligentFunction.runTakePhotoTask(
                this.carIntelligent,
                this.targetLens,
                this.functionEnvironment,
                this.enterMode
            )
        }
    }

    // Pending start-recording task, executed after the mode switch has finished.
    private class MivoViaActionRunnable(
        private val carIntelligent: CarIntelligentFunction,
        private val targetLens: String,
        private val functionEnvironment: FunctionEnvironmentInterface,
        private val enterMode: String?
    ) : Runnable {

        override fun run() {
            CarIntelligentFunction.runStartRecordTask(
                this.carIntelligent,
                this.targetLens,
                this.functionEnvironment,
                this.enterMode
            )
        }
    }

    /**
     * Only stores the task; nothing is posted or run here.
     */
    fun scheduleTakePhoto(env: FunctionEnvironmentInterface, enterMode: String?, targetLens: String) {
        pendingTakePhotoTask = MivoViaDispatchRunnable(this, targetLens, env, enterMode)
    }

    fun scheduleStartRecording(env: FunctionEnvironmentInterface, enterMode: String?, targetLens: String) {
        pendingRecordTask = MivoViaActionRunnable(this, targetLens, env, enterMode)
    }

    /**
     * Drops the pending take-photo task once it has been posted.
     */
    fun clearPendingTakePhotoTask() {
        pendingTakePhotoTask = null
    }

    /**
     * Drops the pending start-recording task once it has been posted.
     */
    fun clearPendingRecordTask() {
        pendingRecordTask = null
    }

    companion object {
        /**
         * Resolves to "CAR_INTELLIGENT_CarIntelligentFunction".
         */
        internal val TAG = "CAR_INTELLIGENT_" + CarIntelligentFunction::class.simpleName

        private fun runStartRecordTask(
            feature: CarIntelligentFunction,
            cameraId: String,
            env: FunctionEnvironmentInterface,
            enterMode: String?
        ) {
            // Mode and lens must both match the values captured at schedule time; for example, a
            // task scheduled for the front lens does nothing while currentLens is the back camera.
            if ("com.huawei.camera2.mode.video.VideoMode" != feature.currentMode || cameraId != feature.currentLens) {
                Log.warn(
                    TAG,
                    "start record task failed, mode " + feature.currentMode + " or lens " + feature.currentLens + " error."
                )
                return
            }
            if (CarIntelligentUtil.isShutterBlocked(env)) {
                Log.warn(TAG, "start record task failed, has shutter barriers.")
                return
            }
            val videoRecordService: VideoRecordExecutor? =
                env.platformService.getService(VideoRecordService::class.java)
            // A missing record service also ends the task here, with the same log message as an
            // ongoing recording.
            if (videoRecordService == null || videoRecordService.isInRecording) {
                Log.warn(TAG, "start record task failed, already in recording.")
                return
            }
            // Recording starts only after all three checks pass.
            feature.executor.startRecordWithType(env, enterMode)
        }

        private fun runTakePhotoTask(
            feature: CarIntelligentFunction,
            cameraId: String,
            env: FunctionEnvironmentInterface,
            enterMode: String?
        ) {
            // cameraId only gates the task; the id handed to takePhoto is read again below.
            if ("com.huawei.camera2.mode.photo.PhotoMode" != feature.currentMode ||
                cameraId != feature.currentLens
            ) {
                Log.warn(
                    TAG,
                    "take photo task failed, mode " + feature.currentMode + " or lens " + feature.currentLens + " error."
                )
            } else if (CarIntelligentUtil.isShutterBlocked(env)) {
                Log.warn(TAG, "take photo task failed, has shutter barriers.")
            } else {
                // The camera id passed on is the persisted one for the current entry type, falling
                // back to CAMERA_BACK_NAME.
                feature.executor.takePhoto(
                    env, PreferencesUtil.readPersistCameraId(
                        ActivityUtil.getCameraEntryType(feature.activity),
                        ConstantValue.CAMERA_BACK_NAME
                    ), enterMode
                )
            }
        }
    }
}
