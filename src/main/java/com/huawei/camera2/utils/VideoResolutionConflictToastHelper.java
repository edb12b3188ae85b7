/*
 * Shows a toast when a beauty or filter feature lowers the video resolution or frame rate.
 * preUpdateConflict must run before the feature change to store the current resolution and fps.
 * postUpdateConflict then reads the new values and picks a string resource from a table keyed by
 * ToastKey. getToastString formats that resource only when the setting actually went down, and the
 * result goes to showToastIfNeeded.
 */
package com.huawei.camera2.utils;

import app.resolution.ResolutionConfig;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 美颜、滤镜等功能下，分辨率或帧率被降档时，Toast进行提示。
 */
public class VideoResolutionConflictToastHelper {
    private static final String TAG = VideoResolutionConflictToastHelper.class.getSimpleName();
    private final Context context;
    private final UiServiceInterface uiService;
    private final TipsPlatformService tipService;
    /**
     * Set by preUpdateConflict and null until it runs; postUpdateConflict treats null as not 4K
     * and not auto fps.
     */
    private String originResolution;
    private String originFps;

    public VideoResolutionConflictToastHelper(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        context = functionEnvironment.getContext();
        uiService = functionEnvironment.getUiService();
        tipService = functionEnvironment.getPlatformService().getService(TipsPlatformService.class);
    }

    /**
     * Lookup key for the toast table; equals and hashCode compare by value, so a freshly built key
     * finds the entry that was put with identical flags.
     */
    private static class ToastKey {
        // 降档之前的分辨率是否为4k
        boolean isOld4K;
        // 降档之前的帧率是否为自动
        boolean isOldAuto;
        // 降档后的帧率是否为自动
        boolean isNowAuto;
        // true表示dm
        boolean isDm;

        ToastKey(boolean isOld4K, boolean isOldAuto, boolean isNowAuto, boolean isDm) {
            this.isOld4K = isOld4K;
            this.isOldAuto = isOldAuto;
            this.isNowAuto = isNowAuto;
            this.isDm = isDm;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass() || !(other instanceof ToastKey)) {
                return false;
            }
            ToastKey toastKey = (ToastKey) other;
            return this.isOld4K == toastKey.isOld4K && this.isOldAuto == toastKey.isOldAuto
                    && this.isNowAuto == toastKey.isNowAuto && this.isDm == toastKey.isDm;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.isOld4K, this.isOldAuto, this.isNowAuto, this.isDm);
        }
    }

    /**
     * Falls back to currentFps when the value is null, "0" or not a number; e.g. "60" gives 60,
     * while "abc" is logged and gives currentFps.
     */
    private int getFpsInt(@Nullable String fpsString, int currentFps) {
        if (fpsString == null || "0".equals(fpsString)) {
            return currentFps;
        }
        try {
            return Integer.parseInt(fpsString);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "frames per second (fps) parse error: " + exception.getMessage());
            return currentFps;
        }
    }

    /**
     * Returns null, meaning no toast, when there is no resource id, either height is 0, or neither
     * value went down. Otherwise it formats the resource with two to four arguments, depending on
     * which fps values are auto.
     */
    private String getToastString(Integer resId, int oldResolution, String oldFps, int nowResolution, String nowFps) {
        if (resId == null) {
            return null;
        }
        boolean isNowFpsAuto = "auto".equals(nowFps);
        boolean isOldFpsAuto = "auto".equals(oldFps);
        // Auto fps, or an fps that cannot be parsed, counts as 30 in the comparisons below.
        Integer oldFpsNumber = 30;
        Integer nowFpsNumber = 30;
        if (!isOldFpsAuto) {
            oldFpsNumber = getFpsInt(oldFps, oldFpsNumber);
        }
        if (!isNowFpsAuto) {
            nowFpsNumber = getFpsInt(nowFps, nowFpsNumber);
        }
        if (nowResolution == 0 || oldResolution == 0) {
            return null;
        }
        // An increase in either value suppresses the toast, even if the other value dropped, and
        // so does no change in both values.
        if (oldResolution < nowResolution) {
            return null;
        }
        if (oldFpsNumber < nowFpsNumber) {
            return null;
        }
        if (oldResolution == nowResolution && oldFpsNumber.equals(nowFpsNumber)) {
            return null;
        }
        // An old height of 2160 is passed as 4 (the 4K case); the new height is passed unchanged.
        oldResolution = oldResolution == 2160 ? 4 : oldResolution;
        // 还原弹窗提示语需要拼接的参数值
        Object[] formatAllArgs;
        // Auto fps values are left out of the arguments; e.g. old 2160 at "60" and new 1080 at
        // "30" give {4, 60, 1080, 30}, while both auto gives {4, 1080}.
        if (isOldFpsAuto && isNowFpsAuto) {
            formatAllArgs = new Object[]{oldResolution, nowResolution};
        } else if (!isOldFpsAuto && isNowFpsAuto) {
            formatAllArgs = new Object[]{oldResolution, oldFpsNumber, nowResolution};
        } else if (isOldFpsAuto) {
            formatAllArgs = new Object[]{oldResolution, nowResolution, nowFpsNumber};
        } else {
            formatAllArgs = new Object[]{oldResolution, oldFpsNumber, nowResolution, nowFpsNumber};
        }
        return LocalizeUtil.getLocalizeString(context.getResources().getString(resId), formatAllArgs);
    }

    // 不允许显示徕卡时，替换为对应的不含徕卡的提示语
    private Integer removeLeicaIfNeeded(int res) {
        // When Leica display is allowed, the id is returned unchanged; otherwise the listed ids
        // map to their alternatives and any other id passes through.
        if (CustomConfigurationUtil.isAllowDisplayLeica()) {
            return res;
        }
        switch (res) {
            case 2131886516:
                return 2131886519;
            case 2131886517:
                return 2131886518;
            case 2131886791:
                return 2131886794;
            case 2131886792:
                return 2131886793;
            case 2131886795:
                return 2131886796;
            case 2131886797:
                return 2131886798;
            default:
                return res;
        }
    }

    /**
     * 根据降档前后的分辨率和帧率，选择提示语并弹出Toast。
     */
    public void postUpdateConflict(FeatureId oldMode) {
        // Read after the feature change, so these are the values after the downgrade, compared
        // against those stored by preUpdateConflict.
        String nowResolutionString = this.uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null);
        String nowFpsString = this.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
        boolean isOldFpsAuto = "auto".equals(originFps);
        // 4K is detected by the stored resolution string containing "3840x2160".
        boolean isOld4K = originResolution != null && originResolution.contains("3840x2160");
        boolean isNowFpsAuto = "auto".equals(nowFpsString);
        // The table is rebuilt on every call. For any oldMode other than the three checked, it
        // stays empty and toastKey stays null, so no toast is shown.
        Map<ToastKey, Integer> map = new HashMap<>();
        ToastKey toastKey = null;
        if (oldMode == FeatureId.BEAUTY_LEVEL || oldMode == FeatureId.BEAUTY_PORTRAIT) {
            // This first key is used only to fill the map and is replaced below by the key built
            // from the real flags. No entry has isOld4K false with old auto fps, so that case
            // finds no resource.
            toastKey = new ToastKey(true, true, true, false);
            map.put(toastKey, 2131886514);
            map.put(new ToastKey(true, true, false, false), 2131886549);
            map.put(new ToastKey(true, false, true, false), 2131886513);
            map.put(new ToastKey(true, false, false, false), 2131886548);
            map.put(new ToastKey(false, false, false, false), 2131886551);
            map.put(new ToastKey(false, false, true, false), 2131886550);
            toastKey = new ToastKey(isOld4K, isOldFpsAuto, isNowFpsAuto, false);
        } else if (oldMode == FeatureId.FILTER_EFFECT_TOGGLE) {
            // Only this branch uses the isDm flag, and only its dm entries pass through
            // removeLeicaIfNeeded.
            boolean isDm = CustomConfigurationUtil.isDmSupported();
            toastKey = new ToastKey(true, true, true, true);
            map.put(toastKey, removeLeicaIfNeeded(2131886517));
            map.put(new ToastKey(true, true, true, false), 2131886521);
            map.put(new ToastKey(true, false, true, true), removeLeicaIfNeeded(2131886516));
            map.put(new ToastKey(true, false, true, false), 2131886520);
            map.put(new ToastKey(true, true, false, true), removeLeicaIfNeeded(2131886792));
            map.put(new ToastKey(true, true, false, false), 2131886870);
            map.put(new ToastKey(true, false, false, true), removeLeicaIfNeeded(2131886791));
            map.put(new ToastKey(true, false, false, false), 2131886869);
            map.put(new ToastKey(false, false, false, true), removeLeicaIfNeeded(2131886797));
            map.put(new ToastKey(false, false, true, true), removeLeicaIfNeeded(2131886795));
            map.put(new ToastKey(false, false, false, false), 2131886872);
            map.put(new ToastKey(false, false, true, false), 2131886871);
            toastKey = new ToastKey(isOld4K, isOldFpsAuto, isNowFpsAuto, isDm);
        }
        // Both heights come from the nearest standard height of each resolution string;
        // getToastString treats 0 as unusable and returns null.
        int newResolutionHeight = ResolutionConfig.getNearestStandardHeight(nowResolutionString);
        int originResolutionHeight = ResolutionConfig.getNearestStandardHeight(originResolution);
        String toastString = null;
        try {
            // A missing key yields null, which produces no toast; an IllegalArgumentException
            // while formatting is logged and likewise leaves toastString null.
            Integer toastResId = map.getOrDefault(toastKey, null);
            toastString = getToastString(toastResId, originResolutionHeight, originFps, newResolutionHeight,
                    nowFpsString);
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "getToastString exception, " +e.getMessage());
        }
        showToastIfNeeded(toastString);
    }

    private void showToastIfNeeded(String result) {
        if (result != null) {
            // Shown under the "resolution_toast" tag with a duration value of 3000.
            tipService.showToast(result, "resolution_toast", 3000);
        }
    }

    /**
     * Must be called before the feature change, so the values saved here are the ones from before
     * the downgrade; postUpdateConflict reads them later.
     */
    public void preUpdateConflict() {
        this.originResolution = this.uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null);
        this.originFps = this.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
    }
}
