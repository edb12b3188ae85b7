package com.huawei.util;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Feature: decide whether a mode requested from FA card needs a switch to photo mode and show the tips.
 */
public class FaCardUtil {
    private static final String TAG = "FaCardUtil";

    /**
     * These flags stay set until showTips resets them, so they carry from the check to the toast.
     */
    private static boolean isShowBackOnlyModesTips;

    private static boolean isShowRemovedModesTips;

    /**
     * Whether the flip tip should be shown.
     */
    private static boolean isShowFlipTip;

    /**
     * Feature: 除后置模式外还有一些模式会移除，移除时Toast给出提示语, 再切换到默认模式
     */
    private static String removeModeName;

    /**
     * check need show tips scene
     *
     * @param modeName current switch to mode
     */
    private static void checkNeedShowTips(@NonNull String modeName) {
        // A back-only mode while capturing from the back for the front wins; the removed-mode
        // check is skipped.
        if (AppUtil.isBackForFrontCaptureState() && FlipController.getBackOnlyModes().contains(modeName)) {
            isShowBackOnlyModesTips = true;
            return;
        }

        if (checkRemovedModes(modeName)) {
            isShowRemovedModesTips = true;
            removeModeName = modeName;
        }
    }

    /**
     * Feature: 文档模式或贴纸模式不在用户配置的更多模式中时返回true
     *
     * @param modeName current switch to mode
     * @return boolean
     */
    private static boolean checkRemovedModes(@NonNull String modeName) {
        Log.debug(TAG, "called from FaCard mode: " + modeName);
        if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName)
                || "com.huawei.camera2.mode.sticker.StickerMode".equals(modeName)) {
            final List<String> moreRenderModes = CustomModeRankUtil.getPersistMoreModes();
            // An empty persisted list counts as no user configuration, so the mode is not treated
            // as removed.
            return moreRenderModes.size() != 0 && !moreRenderModes.contains(modeName);
        }
        return false;
    }

    /**
     * the tips status of flip
     *
     * @return isShowFlipTip
     */
    public static boolean getShowFlipTipStatus() {
        return isShowFlipTip;
    }

    /**
     * get Toast message
     *
     * @return message
     */
    private static String getToastMessage() {
        int stringId;
        // Any removed mode other than document recognition shows the sticker message.
        if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(removeModeName)) {
            stringId = R.string.documents_mode_unavailable_toast;
        } else {
            stringId = R.string.stickers_mode_unavailable_toast;
        }
        return AppUtil.getContext().getResources().getString(stringId);
    }

    /**
     * Based on the current switch mode to judge whether the need to show warning
     *
     * @param curModeName curModeName
     * @return if showToast
     */
    public static boolean isNeedSwitchToPhotoMode(@NonNull String curModeName) {
        checkNeedShowTips(curModeName);
        // Flags set earlier and not yet cleared by showTips still count here, even for a different
        // mode.
        return isShowBackOnlyModesTips || isShowRemovedModesTips;
    }

    /**
     * set the tips status of flip
     *
     * @param showStatus showStatus
     */
    public static void setShowFlipTipStatus(boolean showStatus) {
        isShowFlipTip = showStatus;
    }

    /**
     * Show the pending tips as toasts and reset them.
     *
     * @param tipsPlatformService tipsPlatformService
     */
    public static void showTips(TipsPlatformService tipsPlatformService) {
        if (tipsPlatformService != null) {
            if (isShowBackOnlyModesTips) {
                tipsPlatformService.showToast(AppUtil.getContext().getResources().getString(
                        R.string.back_only_mode_no_access_toast), 3000);
            }
            if (isShowRemovedModesTips) {
                tipsPlatformService.showToast(getToastMessage(), 3000);
            }
        }
        // Reset even when the service is null, so pending tips are dropped rather than kept for
        // later.
        isShowBackOnlyModesTips = false;
        isShowRemovedModesTips = false;
    }
}
