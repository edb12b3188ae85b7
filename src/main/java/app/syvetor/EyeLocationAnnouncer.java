/*
 * Turns eye rectangles from the preview into spoken position hints for accessibility users.
 * updateEyeLocation maps the eye centre to a horizontal and a vertical band of the preview and
 * picks one of nine localized phrases. It posts the announcement to the UI thread only when the
 * eye has moved noticeably and the phrase has changed. registerTouchListener seeds screenReadMode,
 * which gates debug logging, and adds a touch-exploration listener that unregisterTouchListener
 * removes again. setView and setOrientation must be called beforehand to get announcements and
 * orientation-matched labels.
 */
package app.syvetor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityManager;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Objects;

/**
 * voice announcer when eye location changed.
 * 当眼睛位置变化时进行语音播报。
 */
public final class EyeLocationAnnouncer {
    private Context context;
    // 记录上次播报时的人眼位置，用于语音播报的时候限制播报频率
    private int lastEyeX = 0;
    /**
     * Both start at 0, so a first eye centre within screenWidth/16 of the top-left corner on both
     * axes is skipped until it moves farther away.
     */
    private int lastEyeY = 0;
    /**
     * The last phrase announced. It is null until the first announcement, so the first computed
     * phrase always passes the change check.
     */
    private String lastVoiceString;
    private boolean screenReadMode;
    private EyeFrameView view;
    /**
     * Expected in degrees; any value other than 90, 180 or 270 uses the default mapping.
     */
    private int orientation;
    private PlatformService platformService;

    // 添加语音播报
    // 如果用户打开了辅助功能中的语音功能，则拍照预览的时候会根据人眼位置，进行语音提醒
    /**
     * Monitoring the switching of the system mode between the screen reading mode
     * (voice broadcasting function) and the normal mode.
     * 所谓读屏模式即开启语音功能，通过监听切换事件以设置是否进行语音播报
     */
    private final TouchExplorationListener touchListener = new TouchExplorationListener(this);

    public EyeLocationAnnouncer(Context context, PlatformService platformService) {
        this.context = context;
        this.platformService = platformService;
    }

    public static void setScreenReadMode(EyeLocationAnnouncer announcer, boolean screenReadMode) {
        announcer.screenReadMode = screenReadMode;
    }

    /**
     * Speaks whatever lastVoiceString holds at call time through the frame view, so it relies on
     * setView having been called first.
     */
    public static void announceVoiceString(EyeLocationAnnouncer announcer) {
        announcer.view.announceForAccessibility(announcer.lastVoiceString);
    }

    /**
     * Reads the current screen-read mode first, so the flag is correct before any state-change
     * callback arrives; if there is no system AccessibilityManager, no listener is added.
     */
    public final void registerTouchListener() {
        screenReadMode = AppUtil.isInScreenReadMode();
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        if (Objects.nonNull(accessibilityManager)) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchListener);
        }
    }

    // 每次人眼位置大幅变化，进行语音播报；
    // Detects changes in the position of the human eye and announces them by voice if necessary
    public final void updateEyeLocation(Rect rect) {
        int screenWidth = AppUtil.getScreenWidth();
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        String resolution = resolutionService.getCurrentResolution();
        // The resolution is expected as "WxH"; if it is null or has no "x", the method does
        // nothing. The preview height is derived as screenWidth * W / H: for "4000x3000" on a
        // 1080-pixel-wide screen, 1080 * 1.333 gives 1440.
        if (resolution != null && resolution.contains("x")) {
            String resolutionX = resolution.substring(0, resolution.indexOf("x"));
            String resolutionY = resolution.substring(resolution.indexOf("x") + 1);
            int screenHeight = (int) (screenWidth * (SecurityUtil.parseDouble(resolutionX) / SecurityUtil.parseDouble(resolutionY)));
            // 当前的人眼位置中心点
            int eyeCenterX = (rect.right + rect.left) / 2;
            int eyeCenterY = (rect.bottom + rect.top) / 2;
            // A zero-width or zero-height rect gives no usable centre, so nothing is logged or
            // announced.
            if (rect.right == rect.left || rect.bottom == rect.top) {
                return;
            }
            StringBuilder debugBuilder = new StringBuilder();
            debugBuilder.append("EyeLocation eye rect : ").append(rect).append(", ");
            debugBuilder.append("screenWidth = ").append(screenWidth).append(", ");
            debugBuilder.append("previewHeight = ").append(screenHeight).append(", ");
            debugBuilder.append("left = ").append(rect.left).append(", ");
            debugBuilder.append("top = ").append(rect.top).append(", ");
            debugBuilder.append("right = ").append(rect.right).append(", ");
            debugBuilder.append("bottom = ").append(rect.bottom).append(", ");
            debugBuilder.append("eyeCenterX = ").append(eyeCenterX).append(", ");
            debugBuilder.append("eyeCenterY = ").append(eyeCenterY).append(", ");
            debugBuilder.append("lastEyeLocationX = ").append(lastEyeX).append(", ");
            debugBuilder.append("lastEyeLocationY = ").append(lastEyeY).append(", ");
            debugBuilder.append("lastEyeLocation = ").append(lastVoiceString);
            if (screenReadMode) {
                Log.info("d", debugBuilder.toString());
            }
            // 若与上一次播报的位置差小于1/16屏幕宽度则不进行播报,避免过于频繁地播报
            if (Math.abs(lastEyeX - eyeCenterX) < screenWidth / 16 &&
                    Math.abs(lastEyeY - eyeCenterY) < screenWidth / 16) {
                return;
            }
            // Each axis is split into bands at one quarter and three quarters of its length. With
            // a 1080x1440 preview, the x bands break at 270 and 810 and the y bands at 360 and
            // 1080.
            int space = screenWidth / 4;
            int threeXSpace = screenWidth * 3 / 4;
            int spaceY = screenHeight / 4;
            int threeYSpace = screenHeight * 3 / 4;
            String eyeLocationX;
            // At 180 the left/right and top/bottom results are swapped relative to the default
            // mapping, and at 90 and 270 the x axis yields top/bottom labels while the y axis
            // yields left/right ones. In every orientation a centre exactly on a band boundary
            // counts as center.
            switch (orientation) {
                case 180:
                    if (eyeCenterX >= space) {
                        if (eyeCenterX > threeXSpace) {
                            eyeLocationX = "left";
                        } else {
                            eyeLocationX = "center";
                        }
                    } else {
                        eyeLocationX = "right";
                    }
                    break;
                case 270:
                    if (eyeCenterX < space) {
                        eyeLocationX = "bottom";
                    } else if (eyeCenterX > threeXSpace) {
                        eyeLocationX = "top";
                    } else {
                        eyeLocationX = "center";
                    }
                    break;
                case 90:
                    if (eyeCenterX >= space) {
                        if (eyeCenterX > threeXSpace) {
                            eyeLocationX = "bottom";
                        } else {
                            eyeLocationX = "center";
                        }
                    } else {
                        eyeLocationX = "top";
                    }
                    break;
                default:
                    if (eyeCenterX < space) {
                        eyeLocationX = "left";
                    } else if (eyeCenterX <= threeXSpace) {
                        eyeLocationX = "center";
                    } else {
                        eyeLocationX = "right";
                    }
                    break;
            }
            // The same band rules apply on y, using the preview-height boundaries. For orientation
            // 90, a centre at y 1200 of 1440 exceeds 1080 and yields "left".
            String eyeLocationY;
            switch (orientation) {
                case 180:
                    if (eyeCenterY >= spaceY) {
                        if (eyeCenterY > threeYSpace) {
                            eyeLocationY = "top";
                        } else {
                            eyeLocationY = "center";
                        }
                    } else {
                        eyeLocationY = "bottom";
                    }
                    break;
                case 270:
                    if (eyeCenterY < spaceY) {
                        eyeLocationY = "left";
                    } else if (eyeCenterY > threeYSpace) {
                        eyeLocationY = "right";
                    } else {
                        eyeLocationY = "center";
                    }
                    break;
                case 90:
                    if (eyeCenterY >= spaceY) {
                        if (eyeCenterY > threeYSpace) {
                            eyeLocationY = "left";
                        } else {
                            eyeLocationY = "center";
                        }
                    } else {
                        eyeLocationY = "right";
                    }
                    break;
                default:
                    if (eyeCenterY < spaceY) {
                        eyeLocationY = "top";
                    } else if (eyeCenterY <= threeYSpace) {
                        eyeLocationY = "center";
                    } else {
                        eyeLocationY = "bottom";
                    }
                    break;
            }
            boolean speaked = false;
            String voiceString;
            // Because orientations 90 and 270 produce swapped label kinds, each phrase test
            // accepts both orders: for example, x "top" with y "left" is treated like
            // "left"/"top". The eight tested pairs plus the final else, which is reached only for
            // center/center, cover every label combination.
            if ((eyeLocationX.equals("left") && eyeLocationY.equals("top")) || (eyeLocationX.equals(
                "top") && eyeLocationY.equals("left"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886209));
            } else if ((eyeLocationX.equals("left") && eyeLocationY.equals("bottom")) || (
                eyeLocationX.equals("bottom") && eyeLocationY.equals("left"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886207));
            } else if ((eyeLocationX.equals("left") && eyeLocationY.equals("center")) || (
                eyeLocationX.equals("center") && eyeLocationY.equals("left"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886208));
            } else if ((eyeLocationX.equals("right") && eyeLocationY.equals("top")) || (
                eyeLocationX.equals("top") && eyeLocationY.equals("right"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886212));
            } else if ((eyeLocationX.equals("right") && eyeLocationY.equals("bottom")) || (
                eyeLocationX.equals("bottom") && eyeLocationY.equals("right"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886210));
            } else if ((eyeLocationX.equals("right") && eyeLocationY.equals("center")) || (
                eyeLocationX.equals("center") && eyeLocationY.equals("right"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886211));
            } else if ((eyeLocationX.equals("center") && eyeLocationY.equals("top")) || (
                eyeLocationX.equals("top") && eyeLocationY.equals("center"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886206));
            } else if ((eyeLocationX.equals("center") && eyeLocationY.equals("bottom")) || (
                eyeLocationX.equals("bottom") && eyeLocationY.equals("center"))) {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886205));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(context.getString(2131886204));
            }
            // 仅当播报字符串发生变化时才播报，避免人眼位置未变化时重复播报
            // Announce only when the voice string has changed, to avoid repeating the same announcement
            if (view != null && !(lastVoiceString != null && lastVoiceString.equals(voiceString))) {
                // 发音播报
                lastVoiceString = voiceString;
                speaked = true;
                if (screenReadMode) {
                    Log.info("d", "voiceString = " + voiceString);
                }
                // The phrase and position are recorded even when context is not an Activity, in
                // which case nothing is posted to the UI thread.
                if (context instanceof Activity) {
                    // Posted through ActivityUtil.runOnUiThread so the view work runs on the UI
                    // thread rather than on the caller's thread.
                    ActivityUtil.runOnUiThread((Activity) context, new com.huawei.camera2.api.internal.DispatchRunnable2(this, 3));
                }
            }
            if (speaked) {
                // 更新当前播报人眼位置
                lastEyeX = eyeCenterX;
                lastEyeY = eyeCenterY;
            }
        }
    }

    /**
     * Removes the same final listener instance that registerTouchListener added.
     */
    public final void unregisterTouchListener() {
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        if (Objects.nonNull(accessibilityManager)) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchListener);
        }
    }

    /**
     * Without a view no announcement is made and lastVoiceString stays unchanged, although
     * positions are still classified.
     */
    public final void setView(EyeFrameView view) {
        this.view = view;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
