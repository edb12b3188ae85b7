/*
 * Holds the mode and lens the camera is persisted in, together with the mode and lens a car
 * command wants, and derives whether a switch is needed. The factory reads the entry type from the
 * activity and reads the persisted mode and camera id for that entry type. It then maps a car
 * position to a target lens. Callers compare the two pairs through isModeOrLensChanged and
 * isLensChanged, and ShutterActions later uses entryType and the targets to apply the change.
 */
package app.callback

import android.app.Activity
import com.huawei.camera2.utils.ActivityUtil
import com.huawei.camera2.utils.PreferencesUtil
import com.huawei.camera2.utils.constant.ConstantValue

/**
 * Equality, hash and string form are written by hand over the same five fields, so equal objects
 * always share a hash code.
 */
class ChangeModeData(
    private val currentMode: String,
    val currentLens: String,
    val targetMode: String,
    val entryType: Int,
    val targetLens: String
) {

    /**
     * 判断是否切模式或切镜头
     */
    val isModeOrLensChanged: Boolean
        get() {
            return currentMode != targetMode || currentLens != targetLens
        }

    /**
     * 判断是否切镜头
     */
    val isLensChanged: Boolean
        get() {
            return currentLens != targetLens
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChangeModeData) {
            return false
        }
        if (entryType != other.entryType) {
            return false
        }
        if (currentMode != other.currentMode) {
            return false
        }
        if (currentLens != other.currentLens) {
            return false
        }
        if (targetMode != other.targetMode) {
            return false
        }
        if (targetLens != other.targetLens) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = entryType.hashCode()
        result = 31 * result + currentMode.hashCode()
        result = 31 * result + currentLens.hashCode()
        result = 31 * result + targetMode.hashCode()
        result = 31 * result + targetLens.hashCode()
        return result
    }

    override fun toString(): String {
        return "CarChangeModeData(entryType=$entryType, currentMode=$currentMode, currentLens=$currentLens, targetMode=$targetMode, targetLens=$targetLens)"
    }

    object ChangeModeFactory {

        /**
         * 从车载坐标位置 [position] 创建切模式数据。
         *
         * @param activity 当前Activity, 用于获取相机入口类型
         * @param position 车载坐标位置
         * @param modeName 目标模式名称，null表示当前模式
         * @param keepCurrentCamera 是否保持当前摄像头
         * @return 对应的`CarChangeModeData`对象，或 `null`（不合法数据）。
         */
        fun create(
            activity: Activity,
            position: Int,
            modeName: String?,
            keepCurrentCamera: Boolean
        ): ChangeModeData? {
            // The current values come from persisted preferences for this entry type, not from
            // live camera state, and fall back to PhotoMode and the back camera when nothing is
            // stored.
            val entryType = ActivityUtil.getCameraEntryType(activity)
            val currentMode = PreferencesUtil.readPersistMode(entryType, "com.huawei.camera2.mode.photo.PhotoMode")
            val currentLens = PreferencesUtil.readPersistCameraId(entryType, ConstantValue.CAMERA_BACK_NAME)
            // A null modeName keeps the current mode, so only the lens can differ, which
            // switchCamera relies on.
            val targetMode = modeName ?: currentMode
            // Position 0 keeps the persisted lens when keepCurrentCamera is true; otherwise back
            // becomes front and any other value becomes back. Positions 1 and 3 pick the front
            // camera and 2 and 4 the back camera. Any other position yields null, and the factory
            // returns null.
            val targetLens = when (position) {
                0 -> PreferencesUtil.readPersistCameraId(entryType, ConstantValue.CAMERA_BACK_NAME).let {
                    if (keepCurrentCamera) it else if (it == ConstantValue.CAMERA_BACK_NAME) ConstantValue.CAMERA_FRONT_NAME else ConstantValue.CAMERA_BACK_NAME
                }
                1 -> ConstantValue.CAMERA_FRONT_NAME
                2 -> ConstantValue.CAMERA_BACK_NAME
                3 -> ConstantValue.CAMERA_FRONT_NAME
                4 -> ConstantValue.CAMERA_BACK_NAME
                else -> null
            }
            if (targetLens == null) {
                return null
            }
            return ChangeModeData(currentMode, currentLens, targetMode, entryType, targetLens)
        }
    }
}
