/*
 * Decides whether eye detection is currently active for the camera preview by combining a device
 * capability flag, an on/off switch, a per-mode whitelist, an externally supplied state value and
 * the latest capture result. Callers feed it through the setters, checkEyeDetectionSupport and
 * updateModeSupport, then poll isEyeActive. Nothing is cached between calls: each call to
 * isEyeActive re-reads the fields, so it reflects the values set most recently.
 */
package app.syvetor;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.ui.VendorKeys;

/**
 * eye detection state
 */
public final class EyeDetectionState {
    private boolean enabled;
    private CaptureResult captureResult;
    /**
     * A value of 1 makes isEyeActive report true without reading the capture result; any other
     * value falls back to the vendor result key.
     */
    private int state;
    private boolean modeSupported = false;
    private boolean eyeDetectionSupported = false;

    /**
     * Checks run in a fixed order: a missing capture result, an unsupported device, or the switch
     * off or mode unsupported each give false, and only after these does state 1 return true.
     * Otherwise the vendor eye result is read. An exception during the lookup counts as no eyes,
     * and a result that CollectionUtil reports as non-empty means active.
     */
    public final boolean isEyeActive() {
        if (captureResult == null) {
            return false;
        }
        // 设备不支持人眼检测
        if (!eyeDetectionSupported) {
            return false;
        }
        // entrance switch state and mode support check
        if (!enabled || !modeSupported) {
            return false;
        } else if (state == 1) {
            return true;
        }
        // 判断人眼检测结果是否存在
        int[] eyeResults;
        try {
            eyeResults = captureResult.get(VendorKeys.EYE_DETECTION_RESULT);
        } catch (Exception ignore) {
            return false;
        }
        if (!CollectionUtil.isEmptyCollection(eyeResults)) {
            return true;
        }
        return false;
    }

    public final void resetModeSupported() {
        modeSupported = false;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setCaptureResult(CaptureResult captureResult) {
        this.captureResult = captureResult;
    }

    public final void checkEyeDetectionSupport(@NonNull SilentCameraCharacteristics characteristics) {
        eyeDetectionSupported = CameraUtil.isSupportEyeDetection(characteristics);
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("isSupportState = "), eyeDetectionSupported, "e");
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void updateModeSupport(String mode) {
        if (StringUtil.isEmptyString(mode)) {
            modeSupported = false;
            return;
        }
        // the modes support eye detection must in this list
        // 需要修改modeSupported的状态的模式，在这个list中添加对应名字即可。
        List<String> modes = new ArrayList<String>(6);
        modes.add("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
        modes.add("com.huawei.camera2.mode.photo.PhotoMode");
        modes.add("com.huawei.camera2.mode.video.VideoMode");
        modes.add("com.huawei.camera2.mode.beauty.BeautyMode");
        // smartbeauty
        modes.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        // super night mode
        modes.add("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode");
        // This is an exact, case-sensitive match on the full mode class name; a null or empty name
        // was already mapped to false above.
        modeSupported = modes.contains(mode);
    }
}
