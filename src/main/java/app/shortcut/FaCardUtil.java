/*
 * Tracks modes requested through a card entry that can't be opened as asked, and shows a toast for
 * them later. checkFaCardMode records pending flags and the mode, and showPendingToasts shows the
 * matching toasts and clears the flags, so it must run after the check for the toasts to appear.
 * overrideFlag is a separate switch that callers read and write.
 */
package app.shortcut;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * facard util
 */
public final class FaCardUtil
{
    private static boolean overrideFlag;

    private static boolean storyModePending;

    private static String currentMode;

    private static boolean unsupportedModePending;

    /**
     * @return the flag
     */
    public static boolean isOverrideFlag()
    {
        return overrideFlag;
    }

    /**
     * @param mode current mode
     * @return is pending
     */
    public static boolean checkFaCardMode(@NonNull String mode)
    {
        // In the back-for-front capture state, a mode in FlipController's special list is marked
        // as the story-mode case.
        if (AppUtil.isBackForFrontCaptureState() && FlipController.getSpecialModeNames().contains(mode))
        {
            storyModePending = true;
        }
        else
        {
            Log.debug("FaCardUtil", "called from FaCard mode: " + mode);
            boolean temp = "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(mode)
                    || "com.huawei.camera2.mode.sticker.StickerMode".equals(mode);
            if (temp)
            {
                List<String> persistModes = CustomModeRankUtil.getPersistMoreModes();
                // Document recognition and sticker modes count as unsupported only when the
                // persisted more-modes list is non-empty and doesn't contain the mode.
                if (persistModes.size() == 0 || persistModes.contains(mode))
                {
                    temp = false;
                }
            }
            if (temp)
            {
                unsupportedModePending = true;
                currentMode = mode;
            }
        }
        // Flags stay set from earlier calls until showPendingToasts clears them, so true can come
        // from a previous mode.
        return storyModePending || unsupportedModePending;
    }

    /**
     * Set override flag
     *
     * @param flag flag
     */
    public static void setOverrideFlag(boolean flag)
    {
        overrideFlag = flag;
    }

    /**
     * Show the pending toasts and clear the pending flags.
     *
     * @param tipService tip service
     */
    public static void showPendingToasts(TipsPlatformService tipService)
    {
        // A null service skips the toasts, but the flags are still cleared, so those pending
        // toasts are dropped.
        if (tipService != null)
        {
            if (storyModePending)
            {
                String storyText = AppUtil.getContext().getResources().getString(R.string.story_mode_not_support);
                tipService.showToast(storyText, "story_mode_not_support", 3000);
            }
            if (unsupportedModePending)
            {
                String moreText;
                // currentMode holds the last unsupported mode; only document recognition gets the
                // switch text, and any other mode gets the sticker text.
                if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(currentMode))
                {
                    moreText = AppUtil.getContext().getResources().getString(R.string.mode_cannot_switch);
                }
                else
                {
                    moreText = AppUtil.getContext().getResources().getString(R.string.sticker_add_failed);
                }
                tipService.showToast(moreText, 3000);
            }
        }
        storyModePending = false;
        unsupportedModePending = false;
    }
}
