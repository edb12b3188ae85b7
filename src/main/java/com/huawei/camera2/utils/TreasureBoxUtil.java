/*
 * Helpers for a camera treasure-box panel. They find the TreasureBoxArea container and its
 * TreasureBoxLayout view through the activity's UiServiceImpl and UiLayoutManager, then open,
 * close, reset or reposition that panel. They also format resolution and frame-rate labels, keep
 * guide and hint counters in preferences, and answer mode and orientation checks. Most static
 * methods look the layout up again on every call through getTreasureBoxLayout(context) and return
 * quietly when it is null. The singleton instance only holds a list of animators so they can be
 * cancelled or cleared together.
 */
package com.huawei.camera2.utils;

import app.shortcut.ViewAnimUtil;
import app.ui.container.CameraContainer;
import app.ui.container.TabContainer;
import app.ui.container.TreasureBoxArea;

import app.mode22.UiFunctionUtil;

import logging.ExceptionLogger;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Treasure Box util
 *
 */
public class TreasureBoxUtil {
    /**
     * guide tip display duration
     */
    public static final int BOX_GUIDE_TIP_DURATION = 4000;
    /**
     * prompt 3s after guide tip hide
     */
    public static final long BOX_HINT_AFTER_GUIDE_TIP_DELAY = 3000L;
    private static final String TAG = "TreasureBoxUtil";
    /**
     * Stored ignore counts at or above this value stop isArrowNeedHint from asking for the arrow
     * hint; counts 0 through 4 still allow it.
     */
    private static final int USER_IGNORE_MAX_COUNT = 5;
    /**
     * Written by persistUserIgnoreBoxTimes(false); being negative, it also makes isArrowNeedHint
     * return false, however many ignores came before.
     */
    private static final int USER_OPEN_BOX_FLAG = -1;
    /**
     * Frame height compared in spliteResolution; a height equal to this gets the 4K string, with
     * SIZE_4K_SHOW passed as its argument.
     */
    private static final int SIZE_4K_VALUE = 2160;
    private static final int SIZE_4K_SHOW = 4;
    private static final String VIDEO_SIZE_FLAG = "x";
    /**
     * Suffix that spliteResolution strips from the height part before parsing, so
     * "1920x1080_recommend" still parses as 1080.
     */
    private static final String VIDEO_SIZE_RECOMMEND = "_recommend";
    private static final String STRING_AUTO = "auto";
    /**
     * Format handed to LocalizeUtil in getTitleText, so an fps title is the bare number with no
     * unit.
     */
    private static final String FPS_STRING = "%d";
    private static final String STRING_FPS = "fps";
    private static final String STRING_SPACE = " ";
    private static final String STRING_BRACKET_SPACE = "\\] ";
    /**
     * Lazy match of everything before the first opening parenthesis, which the lookahead keeps
     * out. "12M (4:3)" yields "12M " with its trailing space. Text without a parenthesis yields no
     * match.
     */
    private static final Pattern PHOTO_RES_TITLE_PATTERN = Pattern.compile(".*?(?=\\()");
    /**
     * isSameGroup returns true only when both the current and the target mode are in this list.
     */
    private static final List<String> SAME_GROUP_MODE_NAME_LIST =
        new ArrayList<>(Arrays.asList("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
            "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"));
    /**
     * Features for which isFirstChangedWithSecondDes returns true.
     */
    private static final List<FeatureId> BOX_FIRST_CHANGS_WITH_SECOND = Arrays.asList(
        FeatureId.FLASH_FRONT_SOFT_BOX, FeatureId.FRONT_LCD_BOX, FeatureId.FLASH_BOX,
        FeatureId.COMPOSITION_RAW_RESOLUTION_BOX);
    /*
     * if the modes are in this list, the treasure box
     * should not be shown when switch to the modes.
     */
    private static final List<String> HIDE_TREASURE_BOX_MODES = Arrays.asList(
        "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
        "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode",
        "com.huawei.camera2.mode.story.StoryMode",
        "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion",
        "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
    /**
     * Shared by every caller of applyTranslationZ, whatever context they pass. An open that drops
     * a positive Z to zero sets it, and the matching close clears it after restoring Z.
     */
    private static boolean isTranslationZ = false;
    /**
     * Copy-on-write list, so cancelStartAnimList walks a snapshot, and adds or removes made during
     * that loop do not disturb it.
     */
    private CopyOnWriteArrayList<Animator> listAnimatorSet = new CopyOnWriteArrayList<>();

    /**
     * The JVM initializes this holder, and so creates INSTANCE, once, on the first call to
     * getInstance.
     */
    private static class InnerClass {
        private static final TreasureBoxUtil INSTANCE = new TreasureBoxUtil();
    }

    /**
     * 宝盒工具类单例
     *
     * @return 返回宝盒工具类实例
     */
    public static TreasureBoxUtil getInstance() {
        return InnerClass.INSTANCE;
    }

    /**
     * Computes the first-layer slide offset from the clicked view's on-screen rectangle, rate.
     * Rotated landscape measures against the landscape box rectangle's left edge. Portrait
     * measures from the view's left edge, or from the screen's right edge in right-to-left
     * layouts. It then takes off half the gap between the third-item width and the out-panel
     * button size.
     */
    private static int calculatedItemOffset(Context context, Rect rate) {
        int offset;
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            Rect rect = BaseUiModel.from(context).getLandscapeBoxRect().get();
            if (AppUtil.isLayoutDirectionRtl()) {
                // Right-to-left landscape: the landscape bottom margin, minus the distance from
                // the view's bottom to the box's left edge, minus one button size with margin.
                offset = AppUtil.getDimensionPixelSize(R.dimen.landscape_treasure_margin_bottom)
                        - (AppUtil.getScreenWidth() - rect.left - rate.bottom);
                offset = offset - AppUtil.getDimensionPixelSize(R.dimen.three_items_out_panel_btn_size_with_margin);
            } else {
                // Left-to-right landscape example: screen width 2400, box left 2000 and view
                // bottom 300 give 100, before DEFAULT_MARGIN is taken off.
                offset = AppUtil.getScreenWidth() - rect.left - rate.bottom;
                offset = offset - TreasureBoxLandscapeLayout.DEFAULT_MARGIN;
            }
        } else {
            if (AppUtil.isLayoutDirectionRtl()) {
                // Right-to-left portrait measures from the screen's right edge: width 1080 with
                // view right 900 gives 180.
                offset = AppUtil.getScreenWidth() - rate.right;
            } else {
                offset = rate.left;
            }
            // Example: left 300, a third-item width of 200 and a button size of 120 give 300 -
            // (200 - 120) / 2 = 260. Integer division drops any odd pixel.
            offset = offset - (AppUtil.getDimensionPixelSize(R.dimen.treasure_icon_item_3rd_item_margin_width)
                    - AppUtil.getDimensionPixelSize(R.dimen.three_items_out_panel_btn_size_with_margin)) / 2;
        }
        return offset;
    }

    /**
     * Only PHOTO_RESOLUTION_BOX titles are trimmed; any other feature gets result back unchanged.
     */
    private static String createPhotoResolutionTitle(String result, FeatureId featureId) {
        if (featureId != FeatureId.PHOTO_RESOLUTION_BOX) {
            return result;
        }
        Matcher matcher = PHOTO_RES_TITLE_PATTERN.matcher(result);
        // When no parenthesis is found, the whole text is the title.
        String title = matcher.find() ? matcher.group(0) : result;
        return  title;
    }

    /**
     * 根据miniMainView找到backArrow
     *
     * @param mainView viewGroup
     * @return back arrow view, or null if not found
     */
    public static View getBackArrow(ViewGroup mainView) {
        // Scans direct children only and returns the first one carrying either back-arrow id;
        // deeper descendants are not searched.
        if (mainView == null) {
            Log.warn(TAG, "viewGroup is null");
            return null;
        }
        for (int i = 0; i < mainView.getChildCount(); i++) {
            if ((mainView.getChildAt(i).getId() == R.id.defaultback
                    || mainView.getChildAt(i).getId() == R.id.back_panel)) {
                return mainView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 配置对应featureId的layoutManager
     *
     * @param featureId 获取featureId
     * @param view      点击的view
     * @param context   上下文
     */
    public static void getClickedBoxBtnX(FeatureId featureId, View view, Context context) {
        // Tablets skip the whole positioning step.
        if (AppUtil.isTabletProduct()) {
            Log.debug(TAG, "getClickedBoxBtnX pad no need to get.");
            return;
        }

        // Features that are not treasure-box features need no slide position.
        if (!FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            Log.debug(TAG, "getClickedBoxBtnX no need to get.");
            return;
        }

        if (view == null || context == null) {
            Log.warn(TAG, "getClickedBoxBtnX view or context is null.");
            return;
        }

        // The notifyFeatureChanged(null) reset below runs before the support check. An unsupported
        // feature therefore leaves the first layer reset with nothing reopened.
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.warn(TAG, "getClickedBoxBtnX treasureBoxLayout is null.");
            return;
        }

        // reset the first layer of the current function
        treasureBoxLayout.notifyFeatureChanged(null);

        // To determine whether the feature needs to be reset
        if (treasureBoxLayout.isFeatureSupported(featureId)) {
            Rect rate = new Rect();
            // Visible rectangle of the clicked button in screen coordinates. calculatedItemOffset
            // reads its left, right or bottom edge, depending on orientation and layout direction.
            view.getGlobalVisibleRect(rate);
            // Set the position of the first layer icon to the panel
            treasureBoxLayout.setSlidePosition(calculatedItemOffset(context, rate));
            // Notify the panel to open and notify the current feature
            treasureBoxLayout.notifyFeatureChanged(featureId);
        }
    }

    /**
     * Linear search that returns the first function whose feature id equals featureId, or null.
     * equals is called on each element's id, so those ids must be non-null.
     */
    private static FunctionInterface getFunctionByFeatureId(@NonNull List<FunctionInterface> functionList,
                                                            FeatureId featureId) {
        for (FunctionInterface functionInterface : functionList) {
            if (functionInterface.getFeatureId().equals(featureId)) {
                return functionInterface;
            }
        }
        return null;
    }

    /**
     * Keeps, in input order, the functions whose FeatureUiConfig places them at location;
     * functions without a config are dropped. The capacity of 10 is only a sizing hint.
     */
    private static List<FunctionInterface> getFunctionsByLocation(
                List<FunctionInterface> allFunctions, Location location) {
        int numberMax = 10;
        List<FunctionInterface> functions = new ArrayList<>(numberMax);
        for (FunctionInterface function : allFunctions) {
            FeatureUiConfig featureUiConfig = FeatureUiConfig.getConfig(function.getFeatureId());
            if (featureUiConfig != null && featureUiConfig.getLocation() == location) {
                functions.add(function);
            }
        }
        return functions;
    }

    /**
     * Collects only the VIDEO_RESOLUTION_BOX and VIDEO_FPS_BOX functions; the slow-motion variants
     * are not included.
     */
    private static List<FunctionInterface> getFunctionsForResolutionAndFps(
            @NonNull List<FunctionInterface> allFunctions) {
        int numberMax = 10;
        List<FunctionInterface> functions = new ArrayList<>(numberMax);
        for (FunctionInterface function : allFunctions) {
            if (FeatureId.VIDEO_RESOLUTION_BOX.equals(function.getFeatureId()) ||
                    FeatureId.VIDEO_FPS_BOX.equals(function.getFeatureId())) {
                functions.add(function);
            }
        }
        return functions;
    }

    /**
     * Gets text to display in the third layer of the treasure box.
     *
     * @param result    result
     * @param featureId get the treasure box text for saving items
     * @param uiService uiservice
     * @return titleText (non decimal text)
     */
    @NonNull
    public static String getTitleText(@NonNull String result, @NonNull FeatureId featureId, UiServiceImpl uiService) {
        // Non-box features only get the photo-resolution trim. VIDEO_FPS_BOX and non-auto
        // SLOW_MOTION_FPS_BOX become a bare number. Every other box feature takes the text inside
        // its first pair of square brackets.
        String temp = result;
        if (!FeatureUiConfig.isBoxFeature(featureId)) {
            return createPhotoResolutionTitle(temp, featureId);
        }
        String titleText;
        if (featureId == FeatureId.VIDEO_FPS_BOX) {
            // A stored 30 is shown as 24 when the aperture video UI service is active; any other
            // UI service shows 30.
            if (result.equals("30")) {
                if (UiFunctionUtil.isApertureVideoUiService(uiService)) {
                    temp = LocalizeUtil.getLocalizeString(FPS_STRING, 24);
                } else {
                    temp = LocalizeUtil.getLocalizeString(FPS_STRING,
                            SecurityUtil.parseInt(result));
                }
            } else if (result.equals(STRING_AUTO)) {
                // Automatic frame rate is shortened to the single letter A.
                temp = "A";
            } else {
                // Any other frame-rate value goes through SecurityUtil.parseInt and is formatted
                // as a bare number.
                temp = LocalizeUtil.getLocalizeString(FPS_STRING,
                        SecurityUtil.parseInt(result));
            }
            titleText = temp;
        } else if ((featureId == FeatureId.SLOW_MOTION_FPS_BOX)
            && (!result.equals(STRING_AUTO))) {
            // Slow-motion "auto" skips this branch and falls to the bracket extraction below,
            // which returns it unchanged because it has no brackets.
            titleText = LocalizeUtil.getLocalizeString(FPS_STRING,
                SecurityUtil.parseInt(result));
        } else {
            try {
                // Non-greedy capture of the first bracketed part: "[4K] 3840x2160" gives "4K".
                // Text without brackets is returned whole.
                Matcher matcher = Pattern.compile("\\[(.*?)]").matcher(result);
                if (matcher.find()) {
                    titleText = matcher.group(1);
                } else {
                    titleText = result;
                }
            } catch (UnsupportedOperationException e) {
                // Pattern or matcher failures fall back to the raw result instead of propagating.
                Log.error(TAG, "getTitleText: UnsupportedOperationException" + CameraUtil.getExceptionMessage(e));
                return result;
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "getTitleText: IllegalArgumentException" + CameraUtil.getExceptionMessage(e));
                return result;
            }
        }

        return titleText;
    }

    /**
     * get treasure box area container
     *
     * @param context activity context
     * @return treasure box area, or null
     */
    public static TreasureBoxArea getTreasureBoxArea(@NonNull Context context) {
        // The do-while(false) works as a breakable block. Each failed check stores its message and
        // breaks to one warning log and a null return, while success returns from inside the
        // block.
        String errorMsg;
        TreasureBoxArea treasureBoxArea;
        do {
            if (context == null) {
                errorMsg = "getTreasureBoxArea failed, context is null ";
                break;
            }
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            // A null UI service also fails this instanceof test and takes this branch.
            if (!(uiService instanceof UiServiceImpl)) {
                errorMsg = "getTreasureBoxArea failed, UiService is error";
                break;
            }
            UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(context);
            if (uiServiceImpl == null) {
                errorMsg = "getTreasureBoxArea failed, uiServiceInterface is null";
                break;
            }
            UiLayoutManager uiLayoutManager = uiServiceImpl.getUiLayoutManager();
            // A missing TREASURE_BOX_AREA container, or one of another type, gives null here
            // without any log.
            Container container = uiLayoutManager.getContainer(Location.TREASURE_BOX_AREA);
            treasureBoxArea = (container instanceof TreasureBoxArea ? (TreasureBoxArea) container : null);
            return treasureBoxArea;
        } while (false);

        Log.warn(TAG, errorMsg);
        return null;
    }

    /**
     * get treasure box layout
     *
     * @param context activity context
     * @return treasure box layout, or null
     */
    public static TreasureBoxLayout getTreasureBoxLayout(@NonNull Context context) {
        // Most helpers below start here. A null result means no treasure-box UI can be reached
        // from this context, and callers return without acting.
        TreasureBoxArea treasureBoxArea = getTreasureBoxArea(context);
        if (treasureBoxArea == null) {
            Log.warn(TAG, "getTreasureBoxLayout failed, treasureBoxArea is null");
            return null;
        }
        // Only a view that is a TreasureBoxLayout is returned; any other view gives null.
        View view = treasureBoxArea.getView();
        return (view instanceof TreasureBoxLayout ? (TreasureBoxLayout) view : null);
    }

    /**
     * get BoxState
     *
     * @param context activity context
     * @return BoxState
     */
    public static TreasureBoxSlidePanelHolder.BoxState getTreasureBoxState(Context context) {
        // CLOSED is returned whenever the context or the layout is missing, so callers cannot tell
        // closed from unavailable.
        TreasureBoxSlidePanelHolder.BoxState boxState = TreasureBoxSlidePanelHolder.BoxState.CLOSED;
        if (context == null) {
            Log.warn(TAG, "isBoxPanelOpened failed, context is null ");
            return boxState;
        }
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout != null) {
            return treasureBoxLayout.getSlidePanelHolder().getBoxState();
        } else {
            return boxState;
        }
    }

    /**
     * 获取宝盒内的功能，除去分辨率和帧率
     *
     * @param allFunctions 拿到的宝盒内的所有的功能
     * @return 宝盒功能排除分辨率、帧率后剩下的功能
     */
    public static List<FunctionInterface> getTreasureBoxWithOutResAndFps(List<FunctionInterface> allFunctions) {
        // Box-area functions with the video resolution and fps ones taken out; the two lists are
        // passed to CollectionUtil.subtraction.
        List<FunctionInterface> boxFunctions = getFunctionsByLocation(allFunctions, Location.TREASURE_BOX_AREA);
        List<FunctionInterface> resAndFpsFunctions = getFunctionsForResolutionAndFps(allFunctions);
        return CollectionUtil.subtraction(boxFunctions, resAndFpsFunctions);
    }

    /**
     * Split the result, and set the text on the box sub-layer, and
     * the icon title on the third floor
     *
     * @param result      result
     * @param sizeValue   video size value
     * @param featureId   featureId
     * @param uiService uiservice
     * @param context     activity context
     * @return Split text,eg：8M、13M
     */
    public static String getTreasureText(String result, String sizeValue, FeatureId featureId, UiServiceImpl uiService, Context context) {
        // Builds the sub-layer label. Unlike getTitleText, it reads video resolution from
        // sizeValue rather than result, and uses resource strings that can carry units.
        String displayText;
        if (featureId == FeatureId.VIDEO_RESOLUTION_BOX || featureId == FeatureId.SLOW_MOTION_RESOLUTION_BOX) {
            // Both video and slow-motion resolution read sizeValue; "3840x2160", for example,
            // becomes the 4K label in spliteResolution.
            displayText = spliteResolution(sizeValue, context);
        } else if (featureId == FeatureId.VIDEO_FPS_BOX) {
            if (result.equals("30")) {
                // Same 30-to-24 substitution as in getTitleText when the aperture video UI service
                // is active.
                if (UiFunctionUtil.isApertureVideoUiService(uiService)) {
                    displayText = LocalizeUtil.getLocalizeString(context, R.string.box_icon_text_fps,
                            Integer.valueOf(24));
                } else {
                    displayText = LocalizeUtil.getLocalizeString(context, R.string.box_icon_text_fps,
                            Integer.valueOf(30));
                }
            } else if (result.equals("60")) {
                displayText = LocalizeUtil.getLocalizeString(context, R.string.box_icon_text_fps,
                        Integer.valueOf(60));
            } else if (result.equals("auto")) {
                displayText = AppUtil.getString(R.string.box_icon_text_fps_auto);
            } else {
                // Any fps value other than 30, 60 or auto is shown exactly as given, with no
                // formatting.
                displayText = result;
            }
        } else if ((featureId == FeatureId.SLOW_MOTION_FPS_BOX) && (!result.equals(STRING_AUTO))) {
            // Non-auto slow-motion rates are parsed into the fps resource string; slow-motion
            // "auto" falls to the last branch and is shown as is.
            displayText = LocalizeUtil.getLocalizeString(context, R.string.box_icon_text_fps,
                    SecurityUtil.parseInt(result));
        } else {
            if (featureId == FeatureId.PHOTO_RESOLUTION_BOX) {
                Matcher matcher = PHOTO_RES_TITLE_PATTERN.matcher(result);
                // group() here is the same match as group(0) in createPhotoResolutionTitle, so
                // both methods trim photo-resolution text the same way.
                displayText = matcher.find() ? matcher.group() : result;
            } else {
                displayText = result;
            }
        }
        return displayText;
    }

    /**
     * get video resolution function and video fps function pair
     *
     * @param allFunctions 所有的功能id
     * @param environment fei
     * @return videoResAndFpsFunctionPair 视频的resolutionFunction & fpsFunction
     */
    public static Pair<FunctionInterface, List<FunctionInterface>> getVideoResAndFpsFunctionPair(
            List<FunctionInterface> allFunctions, FunctionEnvironmentInterface environment) {
        // A null list, fewer than two functions or a null environment gives null instead of a
        // pair.
        if (allFunctions == null || allFunctions.size() < 2 || environment == null) {
            Log.error(TAG, "get VideoResAndFps pair fail");
            return null;
        }
        List<FunctionInterface> rateFunctionList;
        // The FPS_SIZE_SHOW function becomes the pair's first element; it is null when absent.
        FunctionInterface functionSet = getFunctionByFeatureId(allFunctions, FeatureId.FPS_SIZE_SHOW);
        FunctionInterface resolutionFunction;
        FunctionInterface fpsFunction;
        // Slow-motion and super-slow-motion modes take the slow-motion resolution and fps
        // features; every other mode takes the video ones.
        if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(environment.getModeName())
            || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(environment.getModeName())) {
            resolutionFunction = getFunctionByFeatureId(allFunctions, FeatureId.SLOW_MOTION_RESOLUTION_BOX);
            fpsFunction = getFunctionByFeatureId(allFunctions, FeatureId.SLOW_MOTION_FPS_BOX);
        } else {
            resolutionFunction = getFunctionByFeatureId(allFunctions, FeatureId.VIDEO_RESOLUTION_BOX);
            fpsFunction = getFunctionByFeatureId(allFunctions, FeatureId.VIDEO_FPS_BOX);
        }
        // Fixed-size list of exactly two entries, resolution first and fps second. Either entry is
        // null when its feature is not in allFunctions.
        rateFunctionList = Arrays.asList(resolutionFunction, fpsFunction);
        return  new Pair<>(functionSet, rateFunctionList);
    }

    /**
     * 4K模式下，隐藏美颜界面的hideBeautyEffectBarWith4k
     *
     * @param context 外部的context
     */
    public static void hideBeautyEffectBarWith4k(Context context) {
        Log.debug(TAG, "hide effectBar");
        if (context == null) {
            Log.warn(TAG, "context is null,return");
            return;
        }
        // Resolves the UI service through the camera environment, where the other lookups in this
        // class use ActivityUtil.getUiService.
        UiServiceInterface uiEnvironmentInterface = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        if (!(uiEnvironmentInterface instanceof UiServiceImpl)) {
            return;
        }
        UiLayoutManager uiLayoutManager = ((UiServiceImpl)uiEnvironmentInterface).getUiLayoutManager();
        CameraContainer container = null;
        // Only an EFFECT_BAR container that is a CameraContainer holding an EffectBarLayout gets
        // hidden; any other arrangement leaves the bar as it is.
        if (uiLayoutManager != null && uiLayoutManager.getContainer(Location.EFFECT_BAR)
                instanceof CameraContainer) {
            container = (CameraContainer) uiLayoutManager.getContainer(Location.EFFECT_BAR);
        }
        if (container != null && container.getView() instanceof EffectBarLayout) {
            EffectBarLayout effectBarLayout = (EffectBarLayout) container.getView();
            if (effectBarLayout == null) {
                return;
            }
            effectBarLayout.setEffectBarShown(false);
        }
    }

    /**
     * 从宝盒其它功能的二级菜单切换到宝盒主功能，隐藏二级菜单的方法
     *
     * @param context activity context
     */
    public static void hideOtherFunSecondOptionInBox(Context context) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.error(TAG, "the treasureBoxLayout is null");
            return;
        }
        treasureBoxLayout.resetPanel();
    }

    /**
     * 从宝盒主功能切换到宝盒其它功能的二级菜单，隐藏主功能二级菜单的方法
     *
     * @param context activity context
     * @param featureId featureId
     */
    public static void hideOtherFunctionSecondOptionInBox(
                    @NonNull Context context,
                    @NonNull FeatureId featureId) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.error(TAG, "treasureBoxLayout is null");
            return;
        }
        // The only action taken is openPanelForFeature(featureId) on the layout.
        treasureBoxLayout.openPanelForFeature(featureId);
    }

    /**
     * 隐藏二级菜单
     *
     * @param context 外部的context
     */
    public static void hideSecondOptionInBox(Context context) {
        // Rotated landscape, portrait pad and folded states return early here; these are the same
        // three conditions isTreasureBoxCanOpen rejects.
        if (LandscapeUtil.isMainViewRotate90Acw()
                || ProductTypeUtil.isPortraitPad()
                || ViewAnimUtil.isBaliFolded()) {
            return;
        }
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        // The box is reset only when the layout reports that it should be shown.
        if (treasureBoxLayout != null && treasureBoxLayout.shouldShowTreasureBox()) {
            treasureBoxLayout.resetTreasureBox(true);
        }
    }

    /**
     * 隐藏底栏区域里侧的滑动条
     *
     * @param context 外部的context
     */
    public static void hideSliderBar(Context context) {
        // Returns without logging when no layout can be reached.
        if (context == null || getTreasureBoxLayout(context) == null) {
            return;
        }
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout != null && treasureBoxLayout.getSlidePanelHolder() != null) {
            treasureBoxLayout.getSlidePanelHolder().hideSlider();
        }
    }

    /**
     * 宝盒面板已打开时将其关闭
     *
     * @param context 外部的context
     */
    public static void hideTreasureBox(Context context) {
        // Convenience form that always animates the close.
        hideTreasureBox(context, true);
    }

    /**
     * 宝盒面板已打开时将其关闭
     *
     * @param context 外部的context
     * @param withAnim 是否带动画
     */
    public static void hideTreasureBox(Context context, boolean withAnim) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        // Nothing happens unless the layout reports its panel open. closePanel gets withAnim plus
        // a fixed false second argument.
        if (treasureBoxLayout != null && treasureBoxLayout.isPanelOpen()) {
            treasureBoxLayout.getSlidePanelHolder().closePanel(withAnim, false);
        }
    }

    /**
     * Enable the callback of long press, and display the prompt interface of embodied display content.
     *
     * @param imageView image view
     * @param changeColor whether to change color
     */
    public static void initLargeAtLongPress(ImageView imageView, boolean changeColor) {
        if (imageView == null) {
            Log.warn(TAG, "initLargeAtLongPress imageView is invalid.");
            return;
        }

        // The long-press info carries the view's current drawable and no text.
        SuitableAgingInfo info = new SuitableAgingInfo(imageView.getContext(), imageView,
                imageView.getDrawable(), null, null);
        // setChangeColor is given !changeColor, the inverse of this method's argument.
        SuitableAgingUtil.showLargeAtLongPress(info.setChangeColor(!changeColor));
    }

    /**
     * Enable the callback of long press, and display the prompt interface of embodied display content.
     *
     * @param textView text view
     * @param text     the string info to show eg: OPT 8M 12M
     * @param color    text color
     * @param changeColor whether to change color
     */
    public static void initLargeAtLongPressForText(View textView, String text, int color, boolean changeColor) {
        if (textView == null || text == null) {
            Log.warn(TAG, "initLargeAtLongPressForText textView is invalid.");
            return;
        }
        // Text-only info with no drawable. The color is applied only when changeColor is true.
        SuitableAgingInfo info = new SuitableAgingInfo(textView.getContext(), textView, null, text, null);
        if (changeColor) {
            info.setTextColor(color);
        }
        SuitableAgingUtil.showLargeAtLongPress(info);
    }

    /**
     * Enable the callback of long press, and display the prompt interface of embodied display content.
     *
     * @param textView text view
     */
    public static void initLargeAtLongPressForText(TextView textView) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        // Passes the view's current text as a string; the color 0 goes unused because changeColor
        // is false.
        initLargeAtLongPressForText(textView, textView.getText().toString(), 0, false);
    }

    /**
     * 根据当前featureId的配置来显示第三层默认配置
     *
     * @param context         上下文
     * @param hwRecyclerView  hwRecyclerView控件
     * @param position        要设置默认位置
     * @param recyclerAdapter 滑动面板铺设适配器
     * @param featureId       matedata中配置的Id
     */
    public static void initTreasureBoxLocation(Context context, HwRecyclerView hwRecyclerView, int position,
                                               TreasureBoxAdapter recyclerAdapter, FeatureId featureId) {
        // Null or non-box features need no third-layer scroll.
        if (featureId == null || !FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            Log.debug(TAG, "initTreasureBoxLocation no need to init location.");
            return;
        }

        // All three of context, list and adapter must be present before anything is touched.
        if (context == null || hwRecyclerView == null || recyclerAdapter == null) {
            Log.warn(TAG, "initTreasureBoxLocation hwRecyclerView or adapter is null.");
            return;
        }

        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.warn(TAG, "getClickedBoxBtnX treasureBoxLayout is null.");
            return;
        }

        // position1 is the feature's index in the adapter, while the method's position argument is
        // used as the offset for scrollToPositionWithOffset, not as an index.
        int position1 = recyclerAdapter.indexOfFeature(featureId);
        // reset the first layer of the current function
        treasureBoxLayout.notifyFeatureChanged(null);

        // 设置第三层默认初始位置
        if (position1 < 0) {
            // The first-layer reset above has already happened, even when the feature is missing
            // from the adapter.
            Log.warn(TAG, "initTreasureBoxLocation get position is error");
            return;
        }
        // Only a LinearLayoutManager gets the offset scroll; any other layout manager leaves the
        // list where it is.
        if (hwRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) hwRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position1, position);
        }
    }

    /**
     * to judge if the box hint arrow is need to prompt for user
     *
     * @return true or false
     */
    public static boolean isArrowNeedHint() {
        try {
            // The counter is stored as a string under persist_forever. A missing value reads as
            // "0", so the hint is allowed until something is written.
            String userIgnoreBoxHintTimes = PreferencesUtil.readString("persist_forever",
                    "user_ignore_box_hint_times", "0");
            int ignoreTimes = Integer.parseInt(userIgnoreBoxHintTimes);
            // Worked values: 0 to 4 return true; 5 or more, or the -1 written when the user opens
            // the box, return false.
            if (ignoreTimes >= USER_IGNORE_MAX_COUNT || ignoreTimes < 0) {
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            // A non-numeric stored value turns the hint off instead of throwing.
            ExceptionLogger.logError(e, new StringBuilder("get isArrowNeedHint failed. get ignoreTimes exception:"),
                    TAG);
            return false;
        }
    }

    /**
     * whether is animation scene of effect bar or xmage bar
     *
     * @param view view
     * @return is needed
     */
    public static boolean isBoxEffectAnimScene(View view) {
        // True only for the effect or Xmage scroll bar, and only outside rotated landscape,
        // portrait pad and folded states.
        return isEffectBarOrXmageBar(view) && !LandscapeUtil.isMainViewRotate90Acw()
                && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded();
    }

    /**
     * 判断新手引导是否已经被展示过，不会再重复显示
     *
     * @return 宝盒引导图是否被展示过
     */
    public static boolean isBoxGuideShown() {
        String shown = PreferencesUtil.readString("persist_forever",
                "treasure_box_guide_shown_status", "false");
        // Only the exact string "true" counts; a missing value defaults to "false".
        return shown != null && "true".equals(shown);
    }

    /**
     * whether the box panel is opened
     *
     * @param context activity context
     * @return yes or no
     */
    public static boolean isBoxPanelOpened(@NonNull Context context) {
        if (context == null) {
            Log.warn(TAG, "isBoxPanelOpened failed, context is null ");
            return false;
        }
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        // A missing layout is reported as not opened.
        return (treasureBoxLayout != null ? treasureBoxLayout.isPanelOpen() : false);
    }

    /**
     * get BoxState
     *
     * @param context activity context
     * @return yes or no
     */
    public static boolean isBoxPanelOpenedOrOpening(Context context) {
        if (context == null) {
            Log.warn(TAG, "isBoxPanelOpenedOrOpening failed, context is null ");
            return false;
        }
        TreasureBoxSlidePanelHolder.BoxState boxState = getTreasureBoxState(context);
        Log.debug(TAG, "TreasureBoxSlidePanelHolder state is " + boxState);
        // Both fully opened and still-opening states count. CLOSED, which getTreasureBoxState also
        // returns when no layout is found, gives false.
        return (TreasureBoxSlidePanelHolder.BoxState.OPENED.equals(boxState)
            ||  TreasureBoxSlidePanelHolder.BoxState.OPENING.equals(boxState));
    }

    private static boolean isEffectBarOrXmageBar(View view) {
        return  FilterEffectUtil.isXmageScrollBar(view) || FilterEffectUtil.isEffectScrollBar(view);
    }

    /**
     * 判断宝盒第一层是否随第二层的选项联动变化
     *
     * @param featureId 第二层featureId
     * @return 是否处于联动关系
     */
    public static boolean isFirstChangedWithSecondDes(FeatureId featureId) {
        // Plain membership test; a null featureId is simply not found and gives false.
        if (BOX_FIRST_CHANGS_WITH_SECOND.contains(featureId)) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前构图RAW分辨率是否只支持一个值
     *
     * @param context activity context
     * @return true 只支持一个值
     */
    public static boolean isJustSupportJpg(Context context) {
        boolean justSupportJpg = false;
        if (context == null) {
            return false;
        }

        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (!(uiService instanceof UiServiceImpl)) {
            return justSupportJpg;
        }

        List<String> currentSupportedValues = ((UiServiceImpl)uiService)
                .getSupportedValues(FeatureId.COMPOSITION_RAW_RESOLUTION);
        // Exactly one supported COMPOSITION_RAW_RESOLUTION value gives true. Null, an empty list,
        // or two or more values give false, as do a null context and a UI service of another type.
        if (currentSupportedValues != null && currentSupportedValues.size() == 1) {
            justSupportJpg = true;
        }
        return justSupportJpg;
    }

    /**
     *  是否需要显示指示点
     *
     * @param modeName 模式名称
     * @return 返回ture 则需要显示指示点
     */
    public static boolean isNeedShowIndicatorForMode(String modeName) {
        // Indicator dots are never shown in rotated landscape or on a portrait pad, whatever the
        // mode.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()){
            return false;
        }
        if (modeName == null) {
            Log.warn(TAG, "isNeedShowIndicatorForMode mode is null.");
            return false;
        }
        // Exactly three modes show the indicator, matched by full class-name string.
        return "com.huawei.camera2.mode.supercamera.SuperCameraMode".equals(modeName)
                || "com.huawei.camera2.mode.lightpainting.LightPaintingMode".equals(modeName)
                || "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(modeName);
    }

    /**
     * 判断是否是需要展示第五层宝盒滑动条的模式
     *
     * @param currentModeName 当前模式
     * @param targetModeName 目的模式
     * @return true 需要显示第五层滑动条
     */
    public static boolean isNeedShowSliderInCurrentMode(String currentModeName, String targetModeName) {
        if (targetModeName == null) {
            // A null currentModeName is not in the list, so with no target the slider is shown.
            return !HIDE_TREASURE_BOX_MODES.contains(currentModeName);
        } else {
            // With a target mode, only modes in the hide list hide the slider, with one exception:
            // leaving StoryMode for VelsaLiaMode still shows it. With no target, any mode
            // in the hide list hides it.
            return !(HIDE_TREASURE_BOX_MODES.contains(currentModeName)
                    && (!"com.huawei.camera2.mode.story.StoryMode".equals(currentModeName)
                    || !"com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(targetModeName)));
        }
    }

    /**
     * 判断两个模式是否在一个模式组里面
     *
     * @param currentMode current mode
     * @param targetMode target mode
     * @return is same group
     */
    public static boolean isSameGroup(String currentMode, String targetMode){
        if (currentMode == null || targetMode == null){
            Log.error(TAG, "currentMode:" + currentMode + " targetMode:" + targetMode + " return");
            return false;
        }
        // Both names must be in SAME_GROUP_MODE_NAME_LIST. Two identical listed names count as one
        // group, while an unlisted mode never matches, not even itself.
        return SAME_GROUP_MODE_NAME_LIST.contains(currentMode)
                && SAME_GROUP_MODE_NAME_LIST.contains(targetMode);
    }

    /**
     * judge if tabBaritem is clicked
     *
     * @param context activity context
     * @return true or false
     */
    public static boolean isTabBarItemJustClicked(Context context) {
        if (context == null) {
            Log.warn(TAG, "get tabBar item is just clicked failed, context is null.");
            return  false;
        }
        UiLayoutManager uiLayoutManager = null;
        if (ActivityUtil.getUiService(context) != null
                && ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            uiLayoutManager = ((UiServiceImpl) ActivityUtil.getUiService(context)).getUiLayoutManager();
        } else {
            Log.warn(TAG, "get uiservice failed when get tabBar item is just clicked.");
        }
        // True only when a TAB_BAR container exists, is a TabContainer and reports its tab layout
        // active; any missing piece gives false.
        return (uiLayoutManager != null
                && uiLayoutManager.getContainer(Location.TAB_BAR) instanceof TabContainer)
               && ((TabContainer) uiLayoutManager.getContainer(Location.TAB_BAR)).isTabLayoutActive();
    }

    /**
     * 判断是否是合法的宝盒功能，且需要是非横屏
     *
     * @param featureId featureId
     * @return 满足上述条件返回true
     */
    public static boolean isTreasureBoxAndNotRotate90Acw(FeatureId featureId) {
        // Paired with isTreasureBoxAndRotate90Acw: for a box feature exactly one of the two is
        // true, and for any other feature both are false.
        return FeatureUiConfig.isTreasureBoxFeature(featureId) && !LandscapeUtil.isMainViewRotate90Acw();
    }

    /**
     * 判断是否是合法的宝盒功能，且是横屏
     *
     * @param featureId featureId
     * @return 满足上述条件返回true
     */
    public static boolean isTreasureBoxAndRotate90Acw(FeatureId featureId) {
        return FeatureUiConfig.isTreasureBoxFeature(featureId) && LandscapeUtil.isMainViewRotate90Acw();
    }

    /**
     * 判断当前使用场景对宝盒能否打开
     *
     * @return true 可以操作宝盒，false 当前使用场景不可操作宝盒
     */
    public static boolean isTreasureBoxCanOpen() {
        // The box can be opened only when isMainViewRotate90Acw, isPortraitPad and isBaliFolded
        // are all false.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()
                || ViewAnimUtil.isBaliFolded()) {
            return  false;
        } else {
            return true;
        }
    }

    /**
     * Replays the slider hint unless a hint animation is already running, so a repeated prompt
     * does not restart one in progress.
     */
    private static void runPromptBox(TreasureBoxLayout layout) {
        if (!layout.getSlidePanelHolder().isHintAnimating()) {
            layout.getSlidePanelHolder().replaySliderHint();
        }
    }

    /**
     * Sets the holder's item view back to scale 1 on both axes and alpha 1.
     */
    static void applyResetItemView(TreasureBoxAdapter.ItemViewHolder holder) {
        holder.itemView.setScaleY(1);
        holder.itemView.setScaleX(1);
        holder.itemView.setAlpha(1);
    }

    /**
     * Called on the main thread, where updateTreasureBoxLayoutPositionZ posts it. Only a layout
     * whose params are margin layout params is touched.
     */
    private static void applyTranslationZ(Context context, boolean isOpen) {
        View treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout != null && treasureBoxLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            if (isOpen) {
                // An open clears only a positive elevation and records that it did; a layout
                // already at zero leaves the flag as it was.
                if (treasureBoxLayout.getTranslationZ() > 0.0f) {
                    isTranslationZ = true;
                    treasureBoxLayout.setTranslationZ(0.0f);
                }
            } else {
                if (isTranslationZ) {
                    // A close restores a fixed Z of 100, whatever the value was before, and only
                    // if an earlier open cleared it; a close with no such open changes nothing.
                    treasureBoxLayout.setTranslationZ(100.0f);
                    isTranslationZ = false;
                }
            }
        }
    }

    /**
     * 在SharedPreferences中记录下宝盒引导图展示过
     */
    public static void persistBoxGuideShownStatus() {
        // Flag read by isBoxGuideShown; nothing in this class writes it back to false.
        PreferencesUtil.writeString("persist_forever",
                "treasure_box_guide_shown_status", String.valueOf(true));
    }

    /**
     * persist user ignore box times
     *
     * @param retry retry
     */
    public static void persistUserIgnoreBoxTimes(boolean retry) {
        if (!retry) {
            // retry false stores -1 to record that the user opened the box. A later retry call
            // adds one, turning -1 into 0, after which isArrowNeedHint returns true again.
            PreferencesUtil.writeString("persist_forever",
                    "user_ignore_box_hint_times", String.valueOf(USER_OPEN_BOX_FLAG));
        } else {
            try {
                String userIgnoreBoxHintTimes = PreferencesUtil.readString("persist_forever",
                        "user_ignore_box_hint_times", "0");
                // retry true counts one more ignored hint; a stored 4 becomes 5, and
                // isArrowNeedHint then returns false. A non-numeric value is logged and left as it
                // is.
                int currentIgnoreTimes = Integer.parseInt(userIgnoreBoxHintTimes) + 1;
                PreferencesUtil.writeString("persist_forever",
                        "user_ignore_box_hint_times", String.valueOf(currentIgnoreTimes));
            } catch (NumberFormatException e) {
                ExceptionLogger.logError(e,
                        new StringBuilder("persist user ignore box times failed. get currentIgnoreTimes exception:"),
                        TAG);
            }
        }
    }

    /**
     * prompt box arrow to guide user when no user operates
     *
     * @param context activity contex
     * @param delayMillis the delay time in millisecond
     */
    public static void promptBoxForUser(Context context, long delayMillis) {
        if (context == null) {
            Log.warn(TAG, "prompt box for user failed, context is null.");
            return;
        }
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null
                || treasureBoxLayout.getSlidePanelHolder() == null) {
            Log.warn(TAG, "prompt box for user failed, "
                    + "treasureBoxLayout is null or holderSlidePanel of treasureBoxLayout is null.");
            return;
        }
        // The layout reference is captured now; the animation check and the replay run on the main
        // thread after delayMillis.
        HandlerThreadUtil.runOnMainThread(true,
                () -> runPromptBox(treasureBoxLayout), delayMillis);
    }

    /**
     * 重置宝盒第四层消失的图标的ItemViewHolder信息
     *
     * @param fourthLayer 第四层的宝盒滑动面板信息
     */
    public static void resetFirstItemView(ViewGroup fourthLayer) {
        // Skipped in rotated landscape, folded and portrait-pad states and for a null layer,
        // though the debug message mentions only the null panel.
        if (LandscapeUtil.isMainViewRotate90Acw()
                || ViewAnimUtil.isBaliFolded()
                || ProductTypeUtil.isPortraitPad()
                || fourthLayer == null) {
            Log.debug(TAG, "resetFirstItemView failed, panel is null ");
            return;
        }
        TreasureBoxAdapter treasureBoxRecyclerViewAdapter = null;
        // The adapter is found only when the layer's first child is an HwRecyclerView backed by a
        // TreasureBoxAdapter.
        if (fourthLayer.getChildCount() != 0
                && fourthLayer.getChildAt(0) instanceof HwRecyclerView
                && ((HwRecyclerView) fourthLayer.getChildAt(0)).getAdapter() instanceof TreasureBoxAdapter
                && (((HwRecyclerView) fourthLayer.getChildAt(0)).getAdapter() instanceof TreasureBoxAdapter)) {
            treasureBoxRecyclerViewAdapter = ((TreasureBoxAdapter)(((HwRecyclerView) fourthLayer.getChildAt(0)).getAdapter()));
        }

        if (treasureBoxRecyclerViewAdapter == null) {
            Log.debug(TAG, "resetFirstItemView get treasureBoxRecyclerViewAdapter failed.");
            return;
        }
        TreasureBoxAdapter finalTreasureBoxRecyclerViewAdapter = treasureBoxRecyclerViewAdapter;
        // Each attached holder is cast to ItemViewHolder and set back to scale 1 and alpha 1.
        finalTreasureBoxRecyclerViewAdapter.getAttachedHolders().stream()
                .forEach(holder -> applyResetItemView((TreasureBoxAdapter.ItemViewHolder) holder));
    }

    /**
     * 用于重置宝盒,用于底盘主功能,取消二级菜单时，恢复底盘功能
     *
     * @param context 外部的context
     */
    public static void resetFooterbar(Context context) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.error(TAG, "the treasureBoxLayout is null");
            return;
        }
        // Hands the footer bar reset to the layout's slide panel holder.
        treasureBoxLayout.getSlidePanelHolder().resetFooterBar();
    }

    /**
     * 设置一级宝盒是否可以滑动
     *
     * @param isLocked 是否可以滑动
     * @param context 外部的context
     */
    public static void setFirstMovable(boolean isLocked, Context context) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.error(TAG, "the treasureBoxLayout is null");
            return;
        }
        // Inverted flag: isLocked true disables the layout, and false enables it.
        treasureBoxLayout.setBoxLayoutEnabled(!isLocked);
    }

    /**
     * 设置二级宝盒移动与否时panel等关联的动作
     *
     * @param locked 是否禁掉滑动
     * @param context 外部context
     */
    public static void setSecondMovable(boolean locked, Context context) {
        TreasureBoxArea treasureBoxArea = getTreasureBoxArea(context);
        if (treasureBoxArea == null) {
            return;
        }
        // Acts on the area's landscape layout, not on the view getView returns.
        View view = treasureBoxArea.getLandscapeLayout();
        // Any other view type is ignored. Otherwise locked true passes false to
        // setBoxLayoutExpanded.
        if (!(view instanceof TreasureBoxLandscapeLayout)) {
            return;
        }
        ((TreasureBoxLandscapeLayout)view).setBoxLayoutExpanded(!locked);
    }

    /**
     * 扩展view的可点击范围
     *
     * @param sourceView 需要扩充的view
     * @param expandTouchWidth 扩充可点范围
     */
    public static void setTouchDelegate(View sourceView, int expandTouchWidth) {
        if (sourceView == null) {
            Log.error(TAG, "the view need to expand hot zone is null");
            return;
        }

        View parentView = null;
        // The TouchDelegate is installed on the parent, so a view whose parent is not a View gets
        // no larger touch area.
        if (sourceView.getParent() instanceof View) {
            parentView = (View) sourceView.getParent();
        }

        if (parentView == null) {
            Log.error(TAG, "parent of the view need to expand hot zone is null");
            return;
        }

        final View finalParentView = parentView;
        // Posted to the parent's queue, so the hit rectangle is read when that message runs rather
        // than during this call.
        parentView.post(() -> {
            Rect bounds = new Rect();
            sourceView.getHitRect(bounds);
            // Grows the bottom, left and top edges by expandTouchWidth while the right edge stays
            // put; bounds 100,100,200,200 with 20 become 80,80,200,220 as left, top, right,
            // bottom.
            bounds.bottom += expandTouchWidth;
            bounds.left -= expandTouchWidth;
            bounds.top -= expandTouchWidth;
            TouchDelegate touchDelegate = new TouchDelegate(bounds, sourceView);
            // A view holds one TouchDelegate, so a later call for a sibling under the same parent
            // replaces this one.
            finalParentView.setTouchDelegate(touchDelegate);
        });
    }

    /**
     * Turns a width-x-height size into its height label. "3840x2160" gives height 2160, which
     * matches SIZE_4K_VALUE and gets the 4K string with 4. "1920x1080_recommend" loses its suffix
     * and gets the resolution string with 1080.
     */
    private static String spliteResolution(@NonNull String sizeValue, Context context) {
        // The part after the first "x" is taken as the height.
        String[] split = sizeValue.split(VIDEO_SIZE_FLAG);
        String sizeHeight = split[1];
        if (split[1].contains(VIDEO_SIZE_RECOMMEND)) {
            sizeHeight = sizeHeight.replace(VIDEO_SIZE_RECOMMEND, "");
        }
        try {
            int sizeHeightValue = Integer.parseInt(sizeHeight);
            if (SIZE_4K_VALUE == sizeHeightValue) {
                sizeHeight =
                        LocalizeUtil.getLocalizeString(context, R.string.box_icon_text_4k,
                                Integer.valueOf(SIZE_4K_SHOW));
            } else {
                sizeHeight = LocalizeUtil.getLocalizeString(context,
                        R.string.box_icon_text_resolution, Integer.valueOf(sizeHeightValue));
            }
        } catch (NumberFormatException e) {
            // If the height does not parse, the raw height text, with any suffix already removed,
            // is returned instead of a label.
            ExceptionLogger.logError(e,
                    new StringBuilder("set video size textView failed. get sizeHeightValue exception:"), TAG);
        }
        return sizeHeight;
    }

    /**
     * update box first panel
     * @param context context
     */
    public static void updateBoxFirstPanel(Context context) {
        TreasureBoxLayout treasureBoxLayout = getTreasureBoxLayout(context);
        if (treasureBoxLayout == null) {
            Log.error(TAG, "the treasureBoxLayout is null");
            return;
        }
        // shouldShowTreasureBox is asked both before and after the reset, and updateFirstPanel
        // gets the answer from after it.
        if (treasureBoxLayout.shouldShowTreasureBox()) {
            treasureBoxLayout.resetTreasureBox(true);
        }
        treasureBoxLayout.getSlidePanelHolder().updateFirstPanel(treasureBoxLayout.shouldShowTreasureBox());
    }

    /**
     * 宝盒开启时调整宝盒布局的Z轴高度，关闭时恢复
     *
     * @param context activity context
     * @param isOpen if is opened
     */
    public static void updateTreasureBoxLayoutPositionZ(Context context, boolean isOpen) {
        if (context == null) {
            return;
        }
        // Always posted to the main thread, where applyTranslationZ looks up the layout; isOpen
        // picks clearing or restoring.
        HandlerThreadUtil.runOnMainThread(() -> applyTranslationZ(context, isOpen));
    }

    /**
     * add listAnimatorSet
     *
     * @param animatorSet animator
     */
    public void addListAnimatorSet(Animator animatorSet) {
        // Recreates the list if it is null. Duplicates are allowed, so one animator can be added
        // twice.
        if (listAnimatorSet == null) {
            listAnimatorSet = new CopyOnWriteArrayList<>();
        }
        listAnimatorSet.add(animatorSet);
    }

    /**
     * cancel start anim list
     */
    public void cancelStartAnimList() {
        // A null or empty list is logged as an error and nothing is cancelled.
        if (listAnimatorSet == null || listAnimatorSet.size() == 0) {
            Log.error(TAG, "cancelStartAnimList listAnimatorSet data error.");
            return;
        }
        for (Animator startAnimatorSet : listAnimatorSet) {
            // Only running animators are cancelled; the rest are just dropped by the clear below.
            if (startAnimatorSet != null && startAnimatorSet.isRunning()) {
                startAnimatorSet.cancel();
            }
        }
        // Removes every entry, including the ones that were not running.
        listAnimatorSet.clear();
    }

    /**
     * clear anim list
     */
    public void clearAnimList() {
        if (listAnimatorSet == null || listAnimatorSet.size() == 0) {
            Log.error(TAG, "clearAnimList listAnimatorSet data error.");
            return;
        }
        // Drops the references without cancelling anything, unlike cancelStartAnimList.
        listAnimatorSet.clear();
    }

    /**
     * remove listAnimatorSet
     *
     * @param animatorSet animator
     */
    public void removeSetFromList(Animator animatorSet) {
        if (listAnimatorSet == null) {
            Log.error(TAG, "removeSetFromList listAnimatorSet is null.");
            return;
        }
        // Removes the first matching entry only; an animator not in the list leaves it unchanged.
        listAnimatorSet.remove(animatorSet);
    }
}
