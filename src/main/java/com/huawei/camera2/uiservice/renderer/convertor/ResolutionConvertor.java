/*
 * Turns camera resolution values into text for the resolution settings UI: titles for each photo,
 * video or AR size, a view id for each photo size, and a stacked block of hint text views for the
 * video resolution menu. The static part reads camera characteristics and the supported video
 * resolution strings from the UI service. It picks localized hint strings by checking which 4K,
 * 2880x1440 and 60 fps entries exist, and inflates them into a vertical LinearLayout. The instance
 * part keeps state: getAllShownValues records the feature id and a size-to-view-type map, which
 * getTitles and getViewId then read, so it must run first for each feature. The normal video size
 * list is cached across calls.
 */
package com.huawei.camera2.uiservice.renderer.convertor;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.beauty.BeautyCapabilityManager;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionSupport;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.ResolutionType;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * because the video and photo resolution ui components have been reused
 * by 'SlowMotionResolution', 'MelteZoResolution' and 'TwinsResolution' share the same photo and video component
 * but these three features only need all the video resolution titles
 * so if you add a new feature to share the photo component or video component, please modify this class
 */
public class ResolutionConvertor {
    /**
     * Tag for the error and debug log lines written by this class.
     */
    private static final String TAG = ResolutionConvertor.class.getSimpleName();

    /** resolution list */
    public static final List<FeatureId> RESOLUTION_FEATURES;

    private static final String RESOLUTION_12_MP = "12";
    /**
     * Photo ratio pattern for left-to-right layouts; the arguments 4 and 3 print 4:3.
     */
    private static final String PHOTO_RESOLUTION_DESCRIPTION = "%d:%d";
    /**
     * Same ratio with the arguments swapped by position, so 4 and 3 print 3:4 for right-to-left
     * layouts.
     */
    private static final String PHOTO_RESOLUTION_DESCRIPTION_RTL = "%2$d:%1$d";
    /**
     * Ratio pattern whose first part has one decimal, e.g. 18.5 and 9 give 18.5:9; the RTL pattern
     * below puts the integer part first.
     */
    private static final String PHOTO_RESOLUTION_DECIMAL_DESCRIPTION = "%.1f:%d";
    private static final String PHOTO_RESOLUTION_DECIMAL_DESCRIPTION_RTL = "%d:%.1f";
    private static final String RESOLUTION_FPS_60_SUFFIX = "_60";
    /**
     * Suffix appended to a size string to mark its recommended variant; isContainVideoResolution
     * accepts either form.
     */
    private static final String RESOLUTION_RECOMMEND_SUFFIX = "_recommend";
    /**
     * Divisor turning a pixel count into megapixels, e.g. 4000x3000 = 12,000,000 pixels becomes
     * 12.0.
     */
    private static final float MILLIONS = 1000000f;

    /**
     * Stride through the wide camera configuration array, which is read as width, height, fps
     * triples.
     */
    private static final int  INDEX_3 = 3;
    private static final int MARGIN_RIGHT = 30;
    /**
     * Offset of the height inside each triple.
     */
    private static final int INDEX = 1;
    /**
     * Used twice: the description block needs at least two parts, and each video title factory
     * must return exactly two maps.
     */
    private static final int COUNT = 2;
    /**
     * A triple with this fps gets a plain WxH string; any other fps is appended as a suffix.
     */
    private static final int FPS_30 = 30;
    /**
     * Child count meaning the notes layout is empty and must be dropped.
     */
    private static final int CHILDCOUNT = 0;
    /**
     * Format argument passed to the beauty and body shaping tip strings.
     */
    private static final int RESOLUTION_FOR_720P = 720;
    /**
     * This and the two values below are the numbers handed to LocalizeUtil.getLocalString for the
     * filter, effect, beauty and wide angle hints.
     */
    private static final int RESOULUTION_FPS_60 = 60;

    private static final int RESOULUTION_2K = 2;

    private static final int RESOULUTION_4K = 4;

    private static final int ULTRA_RESOLUTION = 48;

    private final Context context;
    private final UiServiceImpl uiService;
    private Map<String, String> videoSizeMap;
    private Map<String, String> videoFullSizeMap;
    /**
     * Set by getAllShownValues and read by getTitles and getViewId; while still null, getTitles
     * takes the photo branch and getViewId returns -1.
     */
    private FeatureId featureId;
    /**
     * Size string to view type map from SizeUtil.getResolutionViewIdType, rebuilt on every
     * getAllShownValues call; getViewId turns its ordinal into a view id.
     */
    private Map<String, SizeUtil.ResolutionViewType> resolutionViewIds = null;
    /**
     * Normal video resolution list shared by all four video features, filled lazily in
     * getAllShownValues.
     */
    private List<String> normalVideoSupportResolutions = null;

    static {
        // Arrays.asList gives a fixed-size view; the wrapper below also blocks element
        // replacement.
        List<FeatureId> list = Arrays.asList(
                FeatureId.VIDEO_RESOLUTION
                , FeatureId.SLOW_MOTION_RESOLUTION
                , FeatureId.TWINS_VIDEO_RESOLUTION
                , FeatureId.AI_TRACKING_RESOLUTION
        );
        RESOLUTION_FEATURES = Collections.unmodifiableList(list);
    }

    /**
     * <br>constructor
     *
     * @param context the context
     * @param uiService the uiService
     */
    public ResolutionConvertor(Context context, UiServiceImpl uiService) {
        // The context supplies resource strings and is checked for CameraActivity in the 12 MP
        // recommendation rule.
        this.context = context;
        this.uiService = uiService;
    }

    /**
     * Builds the empty vertical container, full parent width and content height, that
     * getNotesDescLayout fills.
     */
    private static LinearLayout getNewLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(
            new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Produces the wide angle hint. It returns null when the device reports no wide angle camera
     * id, no characteristics for it, or no vendor video configuration array. Otherwise it converts
     * the array into size strings and lets getWideAngelDesType compare them with the main camera's
     * video resolutions.
     */
    private static View getViewWideAngel(Context context, FunctionEnvironmentInterface functionEnvironment) {
        String backWideCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        if (backWideCameraId == null) {
            return null;
        }
        SilentCameraCharacteristics wideCameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(backWideCameraId);
        if (wideCameraCharacteristics == null) {
            return null;
        }
        int[] supportedSizesAndFps = wideCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_WIDE_CONFIGURATIONS);
        if (supportedSizesAndFps == null) {
            return null;
        }
        List<String> wideAngelSizes = getWideAngelSupports(supportedSizesAndFps);
        return getWideAngelDesType(context, functionEnvironment, wideAngelSizes);
    }

    /**
     * Reads the flat array as width, height, fps triples. Example: {3840, 2160, 30, 1920, 1080,
     * 60} gives "3840x2160" and "1920x1080_60", the same form as the main camera's supported value
     * strings.
     */
    private static List<String> getWideAngelSupports(int[] supportedSizes) {
        List<String> finalWideAngelSizes = new ArrayList<>();
        for (int i = 0;i < supportedSizes.length;i += INDEX_3) {
            // A trailing incomplete triple is skipped: with length 7, the step at i = 6 would need
            // index 8, so it adds nothing and no index goes out of bounds.
            if (supportedSizes.length > i + 2) {
                if (supportedSizes[i + 2] == FPS_30) {
                    finalWideAngelSizes.add(supportedSizes[i] + "x" + supportedSizes[i + INDEX]);
                } else {
                    finalWideAngelSizes.add(supportedSizes[i] + "x"
                            + supportedSizes[i + INDEX] + "_" + supportedSizes[i + 2]);
                }
            }
        }
        return finalWideAngelSizes;
    }

    /**
     * <br>get video resolution description layout by mode and camera characteristics.
     *
     * @param context the context
     * @param functionEnvironment the camera characteristics
     * @return the new video resolution description layout.
     */
    public static View getVideoResolutionDescriptionLayout(@NonNull Context context, @NonNull FunctionEnvironmentInterface functionEnvironment) {
        // These characteristics feed both the notes part and the filter check.
        SilentCameraCharacteristics cameraCharacteristics = functionEnvironment.getCharacteristics();
        // note hdr is in same description view with resolution. This view contains 2 parts.
        LinearLayout descLayout = new LinearLayout(context);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // On the rear camera in video or pro video mode with dynamic fps, beauty and effect hints
        // replace the general notes layout.
        if (isAutoFpsSupported(functionEnvironment)) {
            View beautyViewNew = getBeautyDesType(context, functionEnvironment);
            if (beautyViewNew != null) {
                descLayout.addView(beautyViewNew);
            }
            View effectView = getEffectDesType(context, functionEnvironment);
            if (effectView != null) {
                descLayout.addView(effectView);
            }
        } else {
            // The notes layout is added as one nested child even when it holds several text views,
            // so it counts as a single part for the minimum below.
            View notesDescLayout = getNotesDescLayout(context, cameraCharacteristics, functionEnvironment);
            if (notesDescLayout != null) {
                descLayout.addView(notesDescLayout);
            }
        }
        if (isCameraFilterSupported(cameraCharacteristics)) {
            // On this algorithm architecture a filter-capable camera gets no description at all,
            // even if other parts were already built.
            if (Util.isAlgoArch1()) {
                return null;
            }
            View filterView = getFilterDesType(context, functionEnvironment);
            if (filterView != null) {
                descLayout.addView(filterView);
            }
        }
        // if the description layout has fewer than two parts, will return null.
        if (descLayout.getChildCount() < COUNT) {
            // For example, without auto fps the notes layout is one child, so a block is shown
            // only when the filter hint exists too.
            return null;
        }
        // Tags the block so it can be found by tag in the view hierarchy.
        descLayout.setTag("resolution_description");
        return descLayout;
    }

    /**
     * Picks one filter hint from the main camera's video resolution list. With a 1080p 60 fps
     * entry, 4K wins over 2880x1440 and the plain 60 fps text is the fallback. Without one, the
     * order is 4K, then 2880x1440, else null. Example: ["3840x2160_recommend", "1920x1080_60"]
     * gives the 4K 60 fps text with 4 and 60 as arguments.
     */
    private static View getFilterDesType(Context context, FunctionEnvironmentInterface functionEnvironment) {
        if (Objects.isNull(functionEnvironment)) {
            return null;
        }
        // The cast expects the UI service to be a UiServiceImpl; a null list means no hint.
        List<String> values = ((UiServiceImpl) functionEnvironment.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
        if (values == null) {
            return null;
        }
        // Every path of this branch returns, so the checks after it run only when no 1080p 60 fps
        // entry exists.
        if (isContain60FpsResolution(values)) {
            if (isContainVideoResolution(values, "3840x2160")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_filter_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_4K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else if (isContainVideoResolution(values, "2880x1440")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_filter_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_2K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_filter_60fps), LocalizeUtil.getLocalString(RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            }
        }
        if (isContainVideoResolution(values, "3840x2160")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_filter_4k), LocalizeUtil.getLocalString(RESOULUTION_4K))
                    , R.layout.resolution_description_text);
        }
        if (isContainVideoResolution(values, "2880x1440")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_filter_4k), LocalizeUtil.getLocalString(RESOULUTION_2K))
                    , R.layout.resolution_description_text);
        } else {
            return null;
        }
    }

    /**
     * Same decision tree as getFilterDesType but with the effect strings; it is used only in the
     * auto fps branch.
     */
    private static View getEffectDesType(Context context, FunctionEnvironmentInterface functionEnvironment) {
        if (Objects.isNull(functionEnvironment)) {
            return null;
        }
        List<String> values = ((UiServiceImpl) functionEnvironment.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
        if (values == null) {
            return null;
        }
        if (isContain60FpsResolution(values)) {
            if (isContainVideoResolution(values, "3840x2160")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_effect_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_4K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else if (isContainVideoResolution(values, "2880x1440")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_effect_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_2K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_effect_60fps), LocalizeUtil.getLocalString(RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            }
        }
        if (isContainVideoResolution(values, "3840x2160")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_effect_4k), LocalizeUtil.getLocalString(RESOULUTION_4K))
                    , R.layout.resolution_description_text);
        }
        if (isContainVideoResolution(values, "2880x1440")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_effect_4k), LocalizeUtil.getLocalString(RESOULUTION_2K))
                    , R.layout.resolution_description_text);
        }
            return null;
    }

    /**
     * Same decision tree with the beauty strings; shared by the auto fps branch and the front
     * camera beauty case.
     */
    private static View getBeautyDesType(Context context, FunctionEnvironmentInterface functionEnvironment) {
        if (Objects.isNull(functionEnvironment)) {
            return null;
        }
        List<String> values = ((UiServiceImpl) functionEnvironment.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
        if (values == null) {
            return null;
        }
        if (isContain60FpsResolution(values)) {
            if (isContainVideoResolution(values,"3840x2160")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_beauty_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_4K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else if (isContainVideoResolution(values, "2880x1440")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_beauty_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_2K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_beauty_60fps), LocalizeUtil.getLocalString(RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            }
        }
        if (isContainVideoResolution(values, "3840x2160")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_beauty_4k), LocalizeUtil.getLocalString(RESOULUTION_4K))
                    , R.layout.resolution_description_text);
        }
        if (isContainVideoResolution(values, "2880x1440")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_beauty_4k), LocalizeUtil.getLocalString(RESOULUTION_2K))
                    , R.layout.resolution_description_text);
        } else {
            return null;
        }
    }

    /**
     * Builds a hint only for resolutions the main camera records at but the wide angle camera does
     * not. The 60 fps branch needs a 1080p 60 fps entry that is in the main list and absent from
     * the wide list. Inside it, 4K or 2880x1440 counts only when also absent from the wide list.
     * Example: main ["3840x2160", "1920x1080_60"] and wide ["3840x2160", "1920x1080"] enter the
     * branch; 4K is shared and 2880x1440 is missing, so the plain 60 fps wide text is returned.
     */
    private static View getWideAngelDesType(Context context
            , FunctionEnvironmentInterface functionEnvironment
            , List<String> wideAngelSupportList) {
        // Unlike the other hint builders, this one checks the service type before casting.
        if (Objects.isNull(functionEnvironment) || !(functionEnvironment.getUiService() instanceof UiServiceImpl)) {
            return null;
        }
        List<String> values = ((UiServiceImpl) functionEnvironment.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
        if (values == null || wideAngelSupportList == null) {
            return null;
        }
        // Exact strings are compared here, so only a plain 1080p 60 fps entry opens this branch,
        // not its recommended variant.
        if (((values.contains("1920x1088_60") && !wideAngelSupportList.contains("1920x1088_60"))
                || (values.contains("1920x1080_60") && !wideAngelSupportList.contains("1920x1080_60")))) {
            if (isContainVideoResolution(values, "3840x2160")
                    && !isContainVideoResolution(wideAngelSupportList, "3840x2160")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_wideangel_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_4K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else if (isContainVideoResolution(values, "2880x1440")
                    && !isContainVideoResolution(wideAngelSupportList, "2880x1440")) {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_wideangel_4k_60fps), LocalizeUtil.getLocalString(RESOULUTION_2K, RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            } else {
                return getTextView(context
                        , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_wideangel_60fps), LocalizeUtil.getLocalString(RESOULUTION_FPS_60))
                        , R.layout.resolution_description_text);
            }
        }
        // This check uses exact contains, so a main list holding only "3840x2160_recommend" does
        // not match here, though it does inside the 60 fps branch.
        if (values.contains("3840x2160") && !wideAngelSupportList.contains("3840x2160")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_wideangel_4k), LocalizeUtil.getLocalString(RESOULUTION_4K))
                    , R.layout.resolution_description_text);
        }
        if (isContainVideoResolution(values, "2880x1440")
                && !isContainVideoResolution(wideAngelSupportList, "2880x1440")) {
            return getTextView(context
                    , LocalizeUtil.getLocalizeString(context.getString(R.string.resolution_wideangel_4k), LocalizeUtil.getLocalString(RESOULUTION_2K))
                    , R.layout.resolution_description_text);
        } else {
            return null;
        }
    }

    /**
     * Inflates the layout and sets the text, converted to the local reading direction. It binds
     * HwResourceModel for the two resolution description layouts; any other layout id gets no
     * model binding.
     */
    private static View getTextView(Context context, String text, int resId) {
        // The cast requires the inflated layout's root to be a TextView.
        TextView textView = (TextView) View.inflate(context, resId, null);
        textView.setText(LocalizeUtil.getStringInLocalDirection(text));
        if (resId == R.layout.resolution_description_text) {
            UiModelManager.getInstance(context).bindModel(textView, HwResourceModel.class);
        } else if (resId == R.layout.resolution_description_title) {
            UiModelManager.getInstance(context).bindModel(textView, HwResourceModel.class);
        } else {
            Log.pass();
        }
        return textView;
    }

    /**
     * Check whether supports auto frame rate property.
     *
     * @param functionEnvironmentInterface the FunctionEnvironmentInterface
     * @return true if supports auto frame rate.
     */
    public static boolean isAutoFpsSupported(FunctionEnvironmentInterface functionEnvironmentInterface) {
        // A null environment counts as unsupported and does not throw.
        if (Objects.isNull(functionEnvironmentInterface)) {
            return false;
        }
        if (!CameraUtil.isVideoDynamicFpsSupported(functionEnvironmentInterface.getCharacteristics())) {
            return false;
        }
        // Only the rear camera in one of the two named video modes qualifies; any other mode name
        // gives false.
        return !functionEnvironmentInterface.isFrontCamera()
                && (
                    "com.huawei.camera2.mode.provideo.ProVideoMode".equals(functionEnvironmentInterface.getModeName())
                     || "com.huawei.camera2.mode.video.VideoMode".equals(functionEnvironmentInterface.getModeName()));
    }

    /**
     * Reads the back camera characteristics, whichever camera is active.
     */
    private static boolean isBeautyBodyShapingSupported() {
        return CameraUtil.isCameraPortraitBodyShapingSupported(CameraUtil.getBackCameraCharacteristics());
    }

    /**
     * Check whether supports filter.
     *
     * @param cameraCharacteristics camera characteristics
     * @return true if supports
     */
    private static boolean isCameraFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        byte[] colorEffectModes = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        // An absent or empty array means no color effect modes, so no filter hint is built.
        return colorEffectModes != null && colorEffectModes.length >= 1;
    }

    /**
     * Only the 1080p 60 fps entries are checked, in both the 1088 and 1080 heights; their
     * recommended variants do not match.
     */
    private static boolean isContain60FpsResolution(List<String> values) {
        return values.contains("1920x1088_60") || values.contains("1920x1080_60");
    }

    /**
    * Check whether the values contain the resolution or its recommended variant.
    *
    * @param values all available values
    * @param resolution the preview size
    * @return true if supports
    */
    public static boolean isContainVideoResolution(List<String> values, String resolution) {
        // Example: ["3840x2160_recommend"] with "3840x2160" returns true.
        return values.contains(resolution) || values.contains(resolution + RESOLUTION_RECOMMEND_SUFFIX);
    }

    /**
     * Check whether supports high resolution beauty.
     *
     * @param cameraCharacteristics camera characteristics
     * @return true if supports high resolution.
     */
    private static boolean isHighResolutionSupported(SilentCameraCharacteristics cameraCharacteristics) {
        return cameraCharacteristics.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_HIGHT_RESOLUTION_BEAUTY_SUPPORTED);
    }

    /**
     * Check whether the device supports ai movie and it is enabled.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return true, if device supports
     */
    private static boolean isMovieSupported(SilentCameraCharacteristics cameraCharacteristics) {
        // Both the camera capability and the custom configuration switch must hold.
        return CameraUtil.isCameraVideoMovieSupported(cameraCharacteristics) && CustomConfigurationUtil.isAiMovieEnabled();
    }

    /**
     * Ultra here requires, in order: the Miami product check, a non-null environment on a rear
     * camera, photo or pro photo mode, a UiServiceImpl, and a photo resolution list containing the
     * 48M constant's size string. Any failing step returns false.
     */
    private static boolean isUltraSupported(FunctionEnvironmentInterface functionEnvironment) {
        if (!CustomConfigurationUtil.isMiamiProduct()) {
            return false;
        }
        if (Objects.isNull(functionEnvironment) || functionEnvironment.isFrontCamera()) {
            return false;
        }
        if (!("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(functionEnvironment.getModeName())
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(functionEnvironment.getModeName())) ) {
            return false;
        }
        UiServiceInterface uiService = functionEnvironment.getUiService();
        if (!(uiService instanceof UiServiceImpl)) {
            return false;
        }
        List<String> values = ((UiServiceImpl) uiService).getSupportedValues(FeatureId.PHOTO_RESOLUTION);
        if (values == null) {
            return false;
        }
        return values.contains(SizeUtil.convertSizeToString(ConstantValue.CAMERA_RESOLUTION_48M));
    }

    /**
     * Builds the notes part for cameras without auto fps. Front cameras get only a beauty hint.
     * Rear cameras get an HDR hint, then a beauty hint, then the wide angle hint, in that order.
     * Returns null when nothing was added, so the caller adds no empty child.
     */
    private static View getNotesDescLayout(Context context, SilentCameraCharacteristics cameraCharacteristics
            , FunctionEnvironmentInterface functionEnvironment) {
        LinearLayout descLayout = getNewLinearLayout(context);
        boolean isVideoHdrSupported = CameraUtil.isCameraVideoHdrSupported(cameraCharacteristics);
        boolean isWeltaNixSupported = CameraUtil.isCameraWeltaNixSupported(cameraCharacteristics);
        boolean isAlgoSupported = CustomConfigurationUtil.isNortaRelSupported();
        String beautyBodyShapingTip = getWeltaNixTip(context);
        String hdrAiCinemaTip = getHdrCinemaTip(context);
        // Formatted with 720 in the display locale; used only in the rear branch.
        String beautyTip = String.format(Locale.getDefault(Locale.Category.DISPLAY)
                , context.getString(R.string.video_resolution_desc_beauty), RESOLUTION_FOR_720P);
        boolean isBeautyStableSupported = BeautyCapabilityManager.isBeautyStableSupported(cameraCharacteristics);
        boolean isHighResolutionSupported = isHighResolutionSupported(cameraCharacteristics);
        // Either capability suppresses the plain 720 beauty tip.
        boolean hasBeautyTip = isBeautyStableSupported || isHighResolutionSupported;
        if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
            handleFrontWeltaNixDescription(context, functionEnvironment, descLayout
                    , isWeltaNixSupported && isAlgoSupported, hasBeautyTip);
        } else {
            // With ai movie also enabled, the cinema variant of the HDR text replaces the plain
            // one.
            if (isMovieSupported(cameraCharacteristics) && isVideoHdrSupported) {
                descLayout.addView(getTextView(context, hdrAiCinemaTip, R.layout.resolution_description_text));
            } else if (isVideoHdrSupported) {
                descLayout.addView(getTextView(context, getHdrTip(context), R.layout.resolution_description_text));
            } else {
                // If video HDR is not supported, do not show any information
                Log.pass();
            }

            // The body shaping text wins when the back camera supports it and high resolution
            // beauty is off; otherwise the plain tip shows only when neither stable nor high
            // resolution beauty is supported.
            if (isWeltaNixSupported && isAlgoSupported) {
                if (isBeautyBodyShapingSupported() && !isHighResolutionSupported) {
                    descLayout.addView(getTextView(context, beautyBodyShapingTip, R.layout.resolution_description_text));
                } else if (!isBeautyStableSupported && !isHighResolutionSupported) {
                    descLayout.addView(getTextView(context, beautyTip, R.layout.resolution_description_text));
                } else {
                    Log.debug(TAG, "do not add beautyTip");
                }
            }
            View viewWideAngel = getViewWideAngel(context, functionEnvironment);
            if (viewWideAngel == null) {
                // Gives the same result as the shared exit below; the wide angle view is optional.
                return descLayout.getChildCount() == CHILDCOUNT ? null : descLayout;
            }
            descLayout.addView(viewWideAngel);
        }
        return descLayout.getChildCount() == CHILDCOUNT ? null : descLayout;
    }

    /**
     * Front camera beauty hint: nothing unless both WeltaNix and the algorithm flag hold. Then the
     * resolution-based beauty hint is used when stable or high resolution beauty applies, and the
     * 720 text otherwise.
     */
    private static void handleFrontWeltaNixDescription(Context context
            , FunctionEnvironmentInterface functionEnvironment, LinearLayout descLayout, boolean isWeltaNixSupported
            , boolean hasBeautyTip) {
        String beautyTip = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getString(R.string.video_resolution_desc_beauty), RESOLUTION_FOR_720P);
        // Show beauty description
        if (isWeltaNixSupported) {
            if (hasBeautyTip) {
            // high resolution or stable beauty tip
            View beautyViewNew = getBeautyDesType(context, functionEnvironment);
            if (beautyViewNew != null) {
                descLayout.addView(beautyViewNew);
            }
            } else {
                descLayout.addView(getTextView(context, beautyTip, R.layout.resolution_description_text));
            }
        }
    }

    private static String getWeltaNixTip(Context context) {
        return  String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getString(R.string.video_resolution_desc_beauty_bodyShaping), RESOLUTION_FOR_720P);
    }

    /**
     * This and getHdrTip pass the integers 4 and 60 as format arguments to their string resources.
     */
    private static String getHdrCinemaTip(Context context) {
        return String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getString(R.string.video_resolution_desc_hdr_cinema), 4, 60);
    }

    private static String getHdrTip(Context context) {
        return String.format(Locale.getDefault(Locale.Category.DISPLAY),
                context.getString(R.string.video_resolution_desc_hdr), 4, 60);
    }

    /**
     * A photo size is marked recommended when its attributes contain "recommend", or on the Miami
     * product when needAddRecommendationForMiami accepts it; the Miami check runs first.
     */
    private boolean needAddRecommendation(Size size, List<String> resolutionDimensionList) {
        if (CustomConfigurationUtil.isMiamiProduct() && needAddRecommendationForMiami(size)) {
            return true;
        }
        return resolutionDimensionList.contains("recommend");
    }

    /**
     * Accepts a size whose megapixel label is "12", but only when the context is not a
     * CameraActivity or ultra is supported there; a CameraActivity without ultra gets false.
     */
    private boolean needAddRecommendationForMiami(Size size) {
        if (!(context instanceof CameraActivity) || isUltraSupported(((CameraActivity) context).getFunctionEnvironment())) {
            // Example: 4000x3000 gives 12.0 megapixels, which SizeUtil.getResolutionShowingSize
            // turns into a label compared with "12".
            return SizeUtil.getResolutionShowingSize(size.getWidth() * size.getHeight() / MILLIONS, false)
                    .equals(RESOLUTION_12_MP);
        }
        return false;
    }

    /**
     * Get all shown values for some features.
     *
     * @param originalValues a dimension list of size
     * @param id the featureId
     * @return a dimension list that will be used in the initial view
     */
    public List<String>  getAllShownValues(FeatureId id, List<String> originalValues) {
        // Both fields must be set here before getTitles and getViewId are used for this feature.
        featureId = id;
        resolutionViewIds = SizeUtil.getResolutionViewIdType(originalValues);
        if (RESOLUTION_FEATURES.contains(featureId)) {
            // Reloaded when nothing is cached, or on the Teton product while the cached list lacks
            // 2560x1080; otherwise the earlier list is returned even if originalValues changed.
            if (normalVideoSupportResolutions == null || (ProductTypeUtil.isTetonProduct() && !normalVideoSupportResolutions.contains("2560x1080"))) {
                VideoResolutionSupport videoResolutionSupport = new VideoResolutionSupport();
                videoResolutionSupport.setContext(context);
                normalVideoSupportResolutions = videoResolutionSupport.getNormalVideoSupportResolution(false);
            }
            // The cached list itself is returned, not a copy.
            return normalVideoSupportResolutions;
        }

        if (featureId == FeatureId.PHOTO_RESOLUTION) {
            // For photo resolution, a non-null list from getHiddenModeNames replaces the passed
            // values; null falls through to originalValues.
            List<String> photojson = uiService.getHiddenModeNames();
            if (photojson != null) {
                return photojson;
            }
        }

        return originalValues;
    }

    /**
     * Get resolution titles by size, feature type, and title format.
     *
     * @param resDef the resDef
     * @return the titles
     */
    public String[] getTitles(ResDef resDef) {
        // Null input and any value whose string ends in "_60" get no titles, so 60 fps entries
        // produce no titles of their own.
        if (resDef == null || resDef.toString().endsWith("_60")) {
            return null;
        }

        Size size = resDef.getSize();
        if (size == null) {
            return null;
        }
        // The branch is chosen by the featureId saved in getAllShownValues.
        if (RESOLUTION_FEATURES.contains(featureId)) {
            return getVideoResolutionTitles(resDef);
        } else if (featureId == FeatureId.AR_RESOLUTION) {
            return getArTitles(size);
        } else {
            return getPhotoTitles(resDef, size);
        }
    }

    private String[] getArTitles(Size size) {
        // The shorter side is used as the p-number: 1920x1080 gives 1080, shown with the ratio
        // from SizeUtil.getResolutionType.
        int shortSectionResolution = size.getWidth() < size.getHeight() ? size.getWidth() : size.getHeight();
        ResolutionType resolutionType = SizeUtil.getResolutionType(size);
        // Sizes with no known ratio type get no titles.
        if (resolutionType == null) {
            return null;
        }
        String title = LocalizeUtil.getLocalizeString(
                context, R.string.resolution_1080p_proportion_description,
                resolutionType.getWidth(), resolutionType.getHeight(), shortSectionResolution);
        // Both slots carry the same title.
        return new String[]{title, title};
    }

    /**
     * Returns {normal title, second title}; the second is the recommended title when a
     * recommendation applies, and otherwise the same text.
     */
    private String[] getPhotoTitles(ResDef resDef, Size size) {
        List<String> resolutionDimensionList = resDef.getAttributes();
        final String decimalDescription;
        final String normalDescription;
        final String decimalDescriptionRtl;
        final String normalDescriptionRtl;
        // Despite the variable names, right-to-left layouts get the swapped patterns and
        // left-to-right layouts get the plain ones.
        if (AppUtil.isLayoutDirectionRtl()) {
            normalDescriptionRtl = PHOTO_RESOLUTION_DESCRIPTION_RTL;
            decimalDescriptionRtl = PHOTO_RESOLUTION_DECIMAL_DESCRIPTION_RTL;
        } else {
            normalDescriptionRtl = PHOTO_RESOLUTION_DESCRIPTION;
            decimalDescriptionRtl = PHOTO_RESOLUTION_DECIMAL_DESCRIPTION;
        }
        // With "up_to_integer" only the "recommend" attribute decides; the Miami 12 MP rule
        // applies only in the else branch.
        if (resolutionDimensionList.contains("up_to_integer")) {
            if (resolutionDimensionList.contains("recommend")) {
                // The recommended text is passed in the normal pattern's position, so SizeUtil
                // builds the second title from it.
                String recommenRatio = context.getResources().getString(R.string.photo_resolution_description_recommended);
                decimalDescription = SizeUtil.getCaptureResolutionTitle(context, size, recommenRatio, decimalDescriptionRtl);
                normalDescription = SizeUtil.getCaptureResolutionTitle(context, size, normalDescriptionRtl, decimalDescriptionRtl);
            } else {
                normalDescription = SizeUtil.getCaptureResolutionTitle(context, size, normalDescriptionRtl, decimalDescriptionRtl);
                decimalDescription = normalDescription;
            }
        } else {
            if (needAddRecommendation(size, resolutionDimensionList)) {
                String recommenRatio = context.getResources().getString(R.string.photo_resolution_description_recommended);
                decimalDescription = SizeUtil.getCaptureResolutionTitle(context, size, recommenRatio, decimalDescriptionRtl);
                normalDescription = SizeUtil.getCaptureResolutionTitle(context, size, normalDescriptionRtl, decimalDescriptionRtl);
            } else {
                normalDescription = SizeUtil.getCaptureResolutionTitle(context, size, normalDescriptionRtl, decimalDescriptionRtl);
                decimalDescription = normalDescription;
            }
        }

        return new String[]{normalDescription, decimalDescription};
    }

    /**
     * Returns {title from the first map, title from the second map} for the size part of the
     * value.
     */
    private String[] getVideoResolutionTitles(ResDef resDef) {
        String valueStr = resDef.toString();
        // Any value carrying "recommend" asks the title factories for their extended 60 fps maps.
        boolean extend60Fps = valueStr.contains("recommend");
        // The maps are rebuilt on every call.
        Map<String, String>[] videoSizeMaps = VideoResolutionTitleCollection.createVideoSizeToTitleMaps(context, extend60Fps);
        Map<String, String>[] videoFullSizeMaps = VideoResolutionTitleCollection.createFullVideoSizeToTitleMaps(context, extend60Fps);
        // Each factory must return exactly two maps; any other count yields no titles.
        if (videoSizeMaps.length != COUNT) {
            return null;
        }
        if (videoFullSizeMaps.length != COUNT) {
            return null;
        }
        ResDef videoResDef = ResDef.from(valueStr);
        if (videoResDef == null) {
            return null;
        }
        // The string from toString(false) is the lookup key for both map sets.
        String sizeStr = videoResDef.toString(false);
        String fullTitle = videoFullSizeMaps[0].get(sizeStr);
        String fullTitle60 = videoFullSizeMaps[1].get(sizeStr);
        boolean isFullTitleValid = fullTitle != null && fullTitle.length() > 0;
        boolean isFullTitle60Valid = fullTitle60 != null && fullTitle60.length() > 0;
        // Full-screen titles are used only when the size displays as full screen and both full
        // titles are non-empty. Otherwise the default maps apply, and their lookups can return
        // null for an unknown size.
        if (FullscreenSizeUtil.isShownAsFullScreen(context, resDef.getSize()) && isFullTitleValid && isFullTitle60Valid) {
            return new String[]{fullTitle, fullTitle60};
        }
        // Use default
        return new String[]{videoSizeMaps[0].get(sizeStr), videoSizeMaps[1].get(sizeStr)};
    }

    /**
     * Get view id by size.
     *
     * @param resolution resolution
     * @return view id
     */
    public int getViewId(String resolution) {
        // Only photo resolution sizes present in the map from getAllShownValues get an id;
        // everything else returns -1.
        if (featureId == FeatureId.PHOTO_RESOLUTION && resolutionViewIds != null && resolutionViewIds.get(resolution) != null) {
            // The enum ordinal picks the id, so reordering the view type constants changes which
            // id each size gets.
            int ordinal = resolutionViewIds.get(resolution).ordinal();
            switch (ordinal) {
                case 0:
                    return R.id.feature_resolution_common;
                case 1:
                    return R.id.feature_resolution_high;
                case 2:
                    return R.id.feature_resolution_square;
                case 3:
                    return R.id.feature_resolution_fullscreen;
                default:
                    return -1;
            }
        }
        return -1;
    }
}
