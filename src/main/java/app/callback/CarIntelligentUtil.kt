/*
 * Reads a car launch intent and the camera's user-action barriers into plain values used by
 * CarIntelligentFunction. Intent extras or URI query parameters give a mode class name and a front
 * or back camera name, with a persisted camera id as the fallback. The barrier checks report
 * whether switching or shutter actions are blocked, and a missing UserActionService counts as
 * blocked. isRecording is the one check where a missing service gives false.
 */
package app.callback

import android.net.Uri
import com.huawei.camera2.api.platform.service.UserActionBarrier
import com.huawei.camera2.api.platform.service.UserActionExecutor
import com.huawei.camera2.api.platform.service.UserActionService
import com.huawei.camera2.api.platform.service.VideoRecordExecutor
import com.huawei.camera2.api.platform.service.VideoRecordService
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.utils.ActivityUrlUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil
import com.huawei.camera2.utils.SecurityUtil
import com.huawei.camera2.utils.constant.ConstantValue
import com.huawei.secure.android.common.intent.SafeIntent

object CarIntelligentUtil {
    @JvmStatic
    fun getCameraIdFromIntentPosition(safeIntent: SafeIntent, cameraEntryType: Int): String {
        // A missing "position" extra reads as 0 and takes the persisted fallback. Positions 1 and
        // 3 map to front and 2 and 4 to back, so position 4 gives CAMERA_BACK_NAME, while 7 gives
        // the persisted id for the entry type, or CAMERA_FRONT_NAME if none is stored.
        return when (safeIntent.getIntExtra("position", 0)) {
            1 -> ConstantValue.CAMERA_FRONT_NAME
            2 -> ConstantValue.CAMERA_BACK_NAME
            3 -> ConstantValue.CAMERA_FRONT_NAME
            4 -> ConstantValue.CAMERA_BACK_NAME
            else -> PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_FRONT_NAME)
        }
    }

    @JvmStatic
    fun getCameraIdFromUri(uri: Uri?, cameraEntryType: Int): String {
        if (uri == null) {
            return PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_FRONT_NAME)
        }
        val positionStr = SecurityUtil.getSafeUriParameter(uri, "position")
        // A missing or non-numeric parameter, such as "abc", gives a null toIntOrNull and returns
        // the persisted fallback early.
        val position = positionStr?.toIntOrNull() ?: return PreferencesUtil.readPersistCameraId(
            cameraEntryType, ConstantValue.CAMERA_FRONT_NAME
        )
        // Uses the same position-to-camera table as getCameraIdFromIntentPosition.
        return when (position) {
            1 -> ConstantValue.CAMERA_FRONT_NAME
            2 -> ConstantValue.CAMERA_BACK_NAME
            3 -> ConstantValue.CAMERA_FRONT_NAME
            4 -> ConstantValue.CAMERA_BACK_NAME
            else -> PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_FRONT_NAME)
        }
    }

    @JvmStatic
    fun getModeFromIntentAction(safeIntent: SafeIntent): String {
        // Returns an empty string for a missing or unknown action_type, and callers treat that as
        // "no action".
        return when (safeIntent.getStringExtra("action_type")) {
            "takePhoto" -> "com.huawei.camera2.mode.photo.PhotoMode"
            "startRecording" -> "com.huawei.camera2.mode.video.VideoMode"
            else -> ""
        }
    }

    @JvmStatic
    fun getModeFromUri(uri: Uri?): String {
        if (uri == null) {
            // A launch with no data URI carries no action.
            return ""
        }
        return when (SecurityUtil.getSafeUriParameter(uri, "action_type")) {
            "takePhoto" -> "com.huawei.camera2.mode.photo.PhotoMode"
            "startRecording" -> "com.huawei.camera2.mode.video.VideoMode"
            else -> ""
        }
    }

    /**
     * Maps the four known entry sources to their car mode names; any other value, including null,
     * gives null.
     */
    fun getCarModeName(enterMode: String?): String? {
        return when (enterMode) {
            "v-gesture" -> "vGestureCar"
            "smile" -> "smileCar"
            "voice" -> "voiceCar"
            "steering_wheel" -> "steeringWheelCar"
            else -> null
        }
    }

    fun isSwitchBlocked(env: FunctionEnvironmentInterface): Boolean {
        val userActionService: UserActionExecutor? =
            env.platformService.getService(UserActionService::class.java)
        // A missing service counts as blocked. Any one of five barriers blocks switching,
        // including ALL_EXCEPT_SHUTTER, which isShutterBlocked does not check.
        return userActionService == null ||
            userActionService.hasBarrier(UserActionBarrier.Type.ALL) ||
            userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER) ||
            userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE) ||
            userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA) ||
            userActionService.hasBarrier(UserActionBarrier.Type.CLICK_CIRCLE_VIEW_SWITCH_CAMERA)
    }

    fun isShutterBlocked(env: FunctionEnvironmentInterface): Boolean {
        val userActionService: UserActionExecutor? =
            env.platformService.getService(UserActionService::class.java)
        // A missing service also counts as blocked here; ALL is the only barrier type shared with
        // isSwitchBlocked.
        return userActionService == null ||
            userActionService.hasBarrier(UserActionBarrier.Type.ALL) ||
            userActionService.hasBarrier(UserActionBarrier.Type.VOICE_CAPTURE) ||
            userActionService.hasBarrier(UserActionBarrier.Type.SHUTTER) ||
            userActionService.hasBarrier(UserActionBarrier.Type.KEY_EVENT) ||
            userActionService.hasBarrier(UserActionBarrier.Type.KEY_EVENT_SHUTTER)
    }

    @JvmStatic
    fun isCalledFromCarIntelligent(safeIntent: SafeIntent): Boolean {
        val startFrom = safeIntent.getStringExtra("start_from")
        Log.info(
            "CAR_INTELLIGENT_UTIL",
            "CAR_INTELLIGENT_UTIL isCalledFromCarIntelligent,action=" + safeIntent.action + ";start_from=" + startFrom
        )
        // Both the action and start_from must match; a missing start_from is null and fails the
        // equality check.
        return "com.huawei.camera.action.CAR_INTELLIGENT" == safeIntent.action &&
            startFrom == "DTE"
    }

    @JvmStatic
    fun isCalledFromCarSteeringWheel(safeIntent: SafeIntent): Boolean {
        val data = safeIntent.data
        if (data == null) {
            Log.error("CAR_INTELLIGENT_UTIL", "isCalledFromCarSteeringWheel,data is empty.")
            return false
        }
        Log.info(
            "CAR_INTELLIGENT_UTIL",
            "isCalledFromCarSteeringWheel,matchActivityUri=" + ActivityUrlUtil.matchActivityUri(data)
        )
        // matchActivityUri is called twice, once for the log and once here; only a result of 4
        // counts as a steering-wheel launch.
        return ActivityUrlUtil.matchActivityUri(data) == 4
    }

    fun isRecording(env: FunctionEnvironmentInterface): Boolean {
        val videoRecordService: VideoRecordExecutor? =
            env.platformService.getService(VideoRecordService::class.java)
        // Unlike the barrier checks, a missing service returns false here, meaning "not
        // recording".
        return videoRecordService != null && videoRecordService.isInRecording
    }
}
