/*
 * Builds the hint views shown under the resolution menu and the item maps that the menu lists. The
 * static createResolutionDescription reads the camera characteristics and the VIDEO_RESOLUTION
 * values shown in the UI service. It picks localized tips about 60 fps, 4K or 2880x1440, HDR,
 * beauty, wide-angle and filter limits, and stacks them in a vertical LinearLayout. The instance
 * method getResolutionItems stores the feature id and view-type maps in fields, matches each value
 * to show against the selectable values, and passes each one to fillItemInfo to add its labels.
 * fillItemInfo reads those fields, so it depends on getResolutionItems having set them first.
 */
package app.resolution;

import app.beauty.ModeRequestHelper;
import app.shortcut.AltProductUtil;
import app.ui.CameraCapabilityKeys;

import mivovia.material.HwCameraAdapterWrap;

import android.content.Context;
import android.util.ArrayMap;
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
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionSupport;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.ResolutionType;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The instance fields carry state from one getResolutionItems call into the fillItemInfo calls it
 * makes. videoSupportResolutions stays cached across calls.
 */
public final class ResolutionDescriptionHelper {
    private static final String LOG_TAG = ResolutionDescriptionHelper.class.getSimpleName();
    /**
     * Feature ids whose items count as video resolutions: they take labels from ResolutionConfig,
     * drop 60 fps entries and show the cached full video list. The list is unmodifiable, so
     * callers cannot change which ids count as video.
     */
    public static final List<FeatureId> videoResolutionFeatureIds = Collections.unmodifiableList(Arrays.asList(FeatureId.VIDEO_RESOLUTION, FeatureId.SLOW_MOTION_RESOLUTION, FeatureId.TWINS_VIDEO_RESOLUTION, FeatureId.AI_TRACKING_RESOLUTION));

    private final Context context;
    private final UiServiceImpl uiService;
    /**
     * Set by getResolutionItems and read by fillItemInfo to choose its labelling branch. It is
     * null until the first call.
     */
    private FeatureId featureId;
    /**
     * Maps each resolution string to its view type. It is rebuilt from the selectable values on
     * each getResolutionItems call and merged with photoResolutionViewTypes before lookups.
     */
    private Map<String, SizeUtil.ResolutionViewType> resolutionViewTypes = null;
    /**
     * View types of the hidden photo values, set only for PHOTO_RESOLUTION. It is merged with
     * putAll into resolutionViewTypes, so its entries win for equal keys.
     */
    private Map<String, SizeUtil.ResolutionViewType> photoResolutionViewTypes = null;
    /**
     * Full list of normal video resolutions, fetched lazily and kept across calls. It is fetched
     * again when null, or on a Teton product when it lacks 2560x1080.
     */
    private List<String> videoSupportResolutions = null;

    public ResolutionDescriptionHelper(Context context, UiServiceImpl uiService) {
        this.context = context;
        this.uiService = uiService;
    }

    /**
     * Builds the general high-frame-rate or cinematic tip from the VIDEO_RESOLUTION values shown
     * in the UI. It returns null without an environment, without a value list, or when none of 60
     * fps full HD, 4K or 2880x1440 is offered. The cast requires the environment's UI service to
     * be a UiServiceImpl.
     */
    private static TextView buildVideoResolutionTip(Context context, FunctionEnvironmentInterface env) {
        if (env == null) {
            return null;
        }
        List<String> shownValues = ((UiServiceImpl) env.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
        if (shownValues == null) {
            return null;
        }
        String tipStr;
        // The 60 fps full HD check comes first, then the larger size decides the string. For
        // example, {"1920x1080_60", "3840x2160"} gives the 4K high-fps string with 4 and 60, while
        // {"2880x1440_recommend"} alone gives the cinematic string with 2.
        if (containsFullHdHighFps(shownValues)) {
            if (containsResolution("3840x2160", shownValues)) {
                tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps), LocalizeUtil.getLocalString(4, 60));
            } else if (containsResolution("2880x1440", shownValues)) {
                tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps), LocalizeUtil.getLocalString(2, 60));
            } else {
                tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_full_hd_high_fps), LocalizeUtil.getLocalString(60));
            }
        } else if (containsResolution("3840x2160", shownValues)) {
            tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_cinematic_video), LocalizeUtil.getLocalString(4));
        } else if (containsResolution("2880x1440", shownValues)) {
            tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_cinematic_video), LocalizeUtil.getLocalString(2));
        } else {
            return null;
        }

        return createTipView(context, tipStr);
    }

    /**
     * Returns a new list without any entry whose text contains "_60", so "1920x1080_60" is dropped
     * and "1920x1080" is kept. A null input yields an empty list rather than null, so callers can
     * iterate without checks, and the input is not changed.
     */
    private static ArrayList removeHighFpsResolutions(List<String> resolutionList) {
        ArrayList<String> resultResolutionList = new ArrayList<>(10);
        if (resolutionList == null) {
            return resultResolutionList;
        }
        for (String resolution : resolutionList) {
            if (!resolution.contains("_60")) {
                resultResolutionList.add(resolution);
            }
        }
        return resultResolutionList;
    }

    /**
     * Inflates the shared tip layout and sets the text wrapped for the current layout direction.
     * It binds HwResourceModel to the view through UiModelManager before returning it.
     */
    private static TextView createTipView(Context context, String text) {
        TextView tipTextView = (TextView) View.inflate(context, R.layout.whitebalance_tip, null);
        tipTextView.setText(LocalizeUtil.getStringInLocalDirection(text));
        UiModelManager.getInstance(context).bindModel(tipTextView, HwResourceModel.class);
        return tipTextView;
    }

    /**
     * Collects every tip that applies into one vertical container. Dynamic-fps video modes get the
     * general tip plus a quality tip. Other modes get a nested container of front-camera beauty
     * tips, or rear-camera HDR, beauty and wide-angle tips. A filter tip follows if the camera
     * reports effect modes. Returns null when nothing was added, or when filters are supported on
     * an algo-arch-1 device; otherwise returns the container tagged resolution_description.
     */
    public static LinearLayout createResolutionDescription(@NonNull Context context, @NonNull FunctionEnvironmentInterface env) {
        SilentCameraCharacteristics cameraCharacteristics = env.getCharacteristics();
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.VERTICAL);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back-camera pro or plain video modes with dynamic fps take this branch, and the
        // front/rear HDR and beauty tips below are skipped.
        if (isDynamicFpsVideoMode(env)) {
            TextView tip = buildVideoResolutionTip(context, env);
            if (tip != null) {
                result.addView(tip);
            }
            // Same decision order as buildVideoResolutionTip but with the quality variants of the
            // strings, so this branch can add two tips: the general one and this one.
            TextView hotTip = null;
            List<String> shownValues = ((UiServiceImpl) env.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
            if (shownValues != null) {
                String tipStr;
                if (containsFullHdHighFps(shownValues)) {
                    if (containsResolution("3840x2160", shownValues)) {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps_quality),
                                LocalizeUtil.getLocalString(4, 60));
                    } else if (containsResolution("2880x1440", shownValues)) {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps_quality),
                                LocalizeUtil.getLocalString(2, 60));
                    } else {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_full_hd_high_fps_quality),
                                LocalizeUtil.getLocalString(60));
                    }
                    hotTip = createTipView(context, tipStr);
                } else if (containsResolution("3840x2160", shownValues)) {
                    tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_cinematic_video_quality), LocalizeUtil.getLocalString(4));
                    hotTip = createTipView(context, tipStr);
                } else if (containsResolution("2880x1440", shownValues)) {
                    tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_cinematic_video_quality), LocalizeUtil.getLocalString(2));
                    hotTip = createTipView(context, tipStr);
                }
            }
            if (hotTip != null) {
                result.addView(hotTip);
            }
        } else {
            // Child container that groups the video hot tips. It is set to null when it ends up
            // empty, so no blank view is added to result.
            LinearLayout videoHotTip = new LinearLayout(context);
            videoHotTip.setOrientation(LinearLayout.VERTICAL);
            videoHotTip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            boolean canBuildVideoHdr = CameraUtil.isCameraVideoHdrSupported(cameraCharacteristics);
            boolean isWeltaNixSupported = CameraUtil.isCameraWeltaNixSupported(cameraCharacteristics);
            boolean isVideoBodyBeautySupport = CustomConfigurationUtil.isNortaRelSupported();
            // These tips are formatted up front with the display locale, even though each one is
            // used only in some of the branches below.
            String nortaRelTip = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getString(R.string.slowmotion_nortarel_optimization_tip), 720);
            String videoHdrTip = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getString(R.string.hot_tip_explain_auto_video), 4, 60);
            String noWeltaNixTip = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getString(R.string.hot_tip_explain_beauty_video_without_high_quality), 720);
            // Both capability flags read false when the characteristics are null. Either flag sets
            // hasBestVideoDesc, which swaps the plain 720 beauty tip for the general resolution
            // tip.
            boolean isBeautyStabilizationSupported = cameraCharacteristics == null ? false :
                    cameraCharacteristics.isCapabilitySupported(CameraCapabilityKeys.hwBeautyStabilizationSupported);
            boolean videoHighResBeautySupported = cameraCharacteristics != null
                    && cameraCharacteristics.isCapabilitySupported(CameraCapabilityKeys.videoHighResBeautySupported);
            boolean hasBestVideoDesc = (isBeautyStabilizationSupported || videoHighResBeautySupported);
            // On the front camera a tip is possible only when both isWeltaNixSupported and
            // isVideoBodyBeautySupport hold.
            if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
                boolean addBeautyTip = isWeltaNixSupported && isVideoBodyBeautySupport;
                TextView hotTip = null;
                String beautyOptimizeTip = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                        context.getString(R.string.hot_tip_explain_beauty_video_without_high_quality), 720);
                if (addBeautyTip) {
                    // With a stabilization or high-res beauty capability, the general resolution
                    // tip is used. It may still be null and is then not added.
                    if (hasBestVideoDesc) {
                        hotTip = buildVideoResolutionTip(context, env);
                        if (hotTip != null) {
                            videoHotTip.addView(hotTip);
                        }
                    } else {
                        hotTip = createTipView(context, beautyOptimizeTip);
                        videoHotTip.addView(hotTip);
                    }
                }

                if (videoHotTip.getChildCount() == 0) {
                    videoHotTip = null;
                }
            } else {
                // Rear HDR tip: AI movie plus HDR support gives the auto-video tip, HDR alone
                // gives the camera-HDR tip, and no HDR adds nothing.
                boolean aiCanBuildVideoHdr = CameraUtil.isCameraVideoMovieSupported(cameraCharacteristics) && CustomConfigurationUtil.isAiMovieEnabled();
                TextView hotTip = null;
                if (aiCanBuildVideoHdr && canBuildVideoHdr) {
                    hotTip = createTipView(context, videoHdrTip);
                    videoHotTip.addView(hotTip);
                } else if (!canBuildVideoHdr) {
                    Log.pass();
                } else {
                    String noVideoHdrTip = String
                            .format(Locale.getDefault(Locale.Category.DISPLAY),
                                    context.getString(R.string.hot_tip_explain_camera_video_hdr), 4,
                                    60);
                    hotTip = createTipView(context, noVideoHdrTip);
                    videoHotTip.addView(hotTip);
                }

                // Rear beauty tips need the same two flags as the front camera. Body-shaping
                // support without high-res beauty gives the nortarel tip first. Otherwise the
                // no-welta-nix tip is added unless stabilization or high-res beauty is supported.
                if (isWeltaNixSupported && isVideoBodyBeautySupport) {
                    if (CameraUtil.isCameraPortraitBodyShapingSupported(CameraUtil.getBackCameraCharacteristics()) && !videoHighResBeautySupported) {
                        hotTip = createTipView(context, nortaRelTip);
                        videoHotTip.addView(hotTip);
                    } else {
                        if (isBeautyStabilizationSupported || videoHighResBeautySupported) {
                            Log.debug("ResolutionConvertor", "do not add beautyTip");
                        } else {
                            hotTip = createTipView(context, noWeltaNixTip);
                            videoHotTip.addView(hotTip);
                        }
                    }

                    // Can add the general resolution tip after a beauty tip, so the container may
                    // hold several tips.
                    if (hasBestVideoDesc) {
                        hotTip = buildVideoResolutionTip(context, env);
                        if (hotTip != null) {
                            videoHotTip.addView(hotTip);
                        }
                    }
                }

                // Wide-angle tip: adds one when the UI offers a video mode that the wide-angle
                // camera's configurations lack. It is skipped when there is no wide-angle id, no
                // characteristics or no configuration array.
                String wideAngleRearCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
                TextView wideAngleTip = null;
                if (wideAngleRearCameraId != null) {
                    SilentCameraCharacteristics wideAngleCameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(wideAngleRearCameraId);
                    if (wideAngleCameraCharacteristics != null) {
                        int[] wideConfigs = wideAngleCameraCharacteristics.get(CameraCapabilityKeys.hwAvailableVideoWideConfigurations);
                        if (wideConfigs != null) {
                            // configurations come as triples of width, height and fps
                            ArrayList<String> wideAngleResolutionList = new ArrayList<>();
                            // Steps three ints at a time and ignores a trailing partial triple.
                            // Example: {1920,1080,60,3840,2160,30} yields "1920x1080_60" and
                            // "3840x2160"; 30 fps gets no suffix, so the strings use the same
                            // format as the UI values.
                            for (int i = 0; i < wideConfigs.length; i += 3) {
                                if (wideConfigs.length > i + 2) {
                                    wideAngleResolutionList.add((wideConfigs[i + 2] == 30) ? (wideConfigs[i] + "x" + wideConfigs[i + 1])
                                            : (wideConfigs[i] + "x" + wideConfigs[i + 1] + "_" + wideConfigs[i + 2]));
                                }
                            }
                            if (env.getUiService() instanceof UiServiceImpl) {
                                List<String> shownValues = ((UiServiceImpl) env.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
                                if (shownValues != null) {
                                    String tipStr = null;
                                    // Priority order: a 60 fps full HD value the wide camera
                                    // lacks, then plain 4K, then 2880x1440. Within the 60 fps
                                    // case, the 4K or 2880 variant is chosen only if the wide
                                    // camera also lacks that size; otherwise the full HD string is
                                    // used.
                                    if ((shownValues.contains("1920x1088_60") && !wideAngleResolutionList.contains("1920x1088_60")) ||
                                        (shownValues.contains("1920x1080_60") && !wideAngleResolutionList.contains("1920x1080_60"))) {
                                        if (containsResolution("3840x2160", shownValues) && !containsResolution("3840x2160", wideAngleResolutionList)) {
                                            tipStr = LocalizeUtil.getLocalizeString(
                                                    context.getString(R.string.hot_tip_explain_super_macro_rate_changed_4k),
                                                    LocalizeUtil.getLocalString(4, 60));
                                        } else if (containsResolution("2880x1440", shownValues) && !containsResolution("2880x1440", wideAngleResolutionList)) {
                                            tipStr = LocalizeUtil.getLocalizeString(
                                                    context.getString(R.string.hot_tip_explain_super_macro_rate_changed_4k),
                                                    LocalizeUtil.getLocalString(2, 60));
                                        } else {
                                            tipStr = LocalizeUtil.getLocalizeString(
                                                    context.getString(R.string.hot_tip_explain_super_macro_rate_changed_full_hd),
                                                    LocalizeUtil.getLocalString(60));
                                        }
                                        wideAngleTip = createTipView(context, tipStr);
                                    } else if (shownValues.contains("3840x2160") && !wideAngleResolutionList.contains("3840x2160")) {
                                        tipStr = LocalizeUtil.getLocalizeString(
                                                context.getString(R.string.hot_tip_explain_super_macro_recording_changed_4k),
                                                LocalizeUtil.getLocalString(4));
                                        wideAngleTip = createTipView(context, tipStr);
                                    } else if (containsResolution("2880x1440", shownValues) &&
                                            !containsResolution("2880x1440", wideAngleResolutionList)) {
                                        tipStr = LocalizeUtil.getLocalizeString(
                                                context.getString(R.string.hot_tip_explain_super_macro_recording_changed_4k),
                                                LocalizeUtil.getLocalString(2));
                                        wideAngleTip = createTipView(context, tipStr);
                                    }
                                }
                            }
                        }
                    }
                }
                if (wideAngleTip != null) {
                    videoHotTip.addView(wideAngleTip);
                }

                // An empty rear container becomes null and is not added.
                if (videoHotTip.getChildCount() == 0) {
                    videoHotTip = null;
                }
            }

            if (videoHotTip != null) {
                result.addView(videoHotTip);
            }
        }

        // Filter support is inferred from a non-empty effect-mode array. Null characteristics
        // count as unsupported and are logged.
        boolean isSupportCameraFilter = false;
        if (cameraCharacteristics == null) {
            Log.error(LOG_TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
        } else {
            byte[] availbaleEffectModes = cameraCharacteristics.get(CameraCapabilityKeys.availbaleEffectModes);
            if (availbaleEffectModes != null && availbaleEffectModes.length >= 1) {
                isSupportCameraFilter = true;
            }
        }
        if (isSupportCameraFilter) {
            // On this architecture the whole description is dropped, including tips added above,
            // and the caller gets null.
            if (Util.isAlgoArch1()) {
                return null;
            }
            TextView videoFilterTip = null;
            // The filter tip follows the same size order as the other tips; nothing is added when
            // no size matches.
            List<String> shownValues = ((UiServiceImpl) env.getUiService()).getSupportedValues(FeatureId.VIDEO_RESOLUTION);
            String tipStr;
            if (shownValues != null) {
                if (containsFullHdHighFps(shownValues)) {
                    if (containsResolution("3840x2160", shownValues)) {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps_filter), LocalizeUtil.getLocalString(4, 60));
                    } else if (containsResolution("2880x1440", shownValues)) {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_4k_high_fps_filter), LocalizeUtil.getLocalString(2, 60));
                    } else {
                        tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_full_hd_high_fps_filter), LocalizeUtil.getLocalString(60));
                    }
                    videoFilterTip = createTipView(context, tipStr);
                } else if (containsResolution("3840x2160", shownValues)) {
                    tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_video_filter), LocalizeUtil.getLocalString(4));
                    videoFilterTip = createTipView(context, tipStr);
                } else if (containsResolution("2880x1440", shownValues)) {
                    tipStr = LocalizeUtil.getLocalizeString(context.getString(R.string.hot_tip_explain_video_filter), LocalizeUtil.getLocalString(2));
                    videoFilterTip = createTipView(context, tipStr);
                }
            }
            if (videoFilterTip != null) {
                result.addView(videoFilterTip);
            }
        }
        // An empty container becomes null so callers can skip showing a description.
        if (result.getChildCount() == 0) {
            return null;
        }
        // The tag lets the view be found later by this string with findViewWithTag.
        result.setTag("resolution_description");
        return result;
    }

    /**
     * Derives two label strings for one resolution, writes title, previous_title, value and an
     * optional viewId into pienceData, and returns true. It returns false, leaving the map
     * untouched, for null, 60 fps or size-less definitions, or when either label is missing. It
     * reads featureId and both view-type maps, so getResolutionItems must run first.
     */
    private boolean fillItemInfo(ResDef resDef, String value, Map<String, Object> pienceData) {
        String[] showdowntText;
        int width = 0;
        int height = 0;
        if (resDef == null || resDef.toString().endsWith("_60") || resDef.getSize() == null) {
            showdowntText = null;
        } else if (videoResolutionFeatureIds.contains(featureId)) {
            String resolution = resDef.toString();
            boolean isVideoRecommend = resolution.contains("recommend");
            Map<String, String>[] videoDesc = ResolutionConfig.getAllResolutionLabels(context, isVideoRecommend);
            Map<String, String>[] validVideoDesc = ResolutionConfig.getResolutionLabels(context, isVideoRecommend);
            // Labels come as a pair of maps, titles then subtitles; any other count yields no
            // item.
            if (validVideoDesc.length != 2) {
                showdowntText = null;
            } else {
                ResDef saveResolution = ResDef.from(resolution);
                if (saveResolution == null) {
                    showdowntText = null;
                } else {
                    String key = saveResolution.toString(false);
                    String title = validVideoDesc[0].get(key);
                    String subTitle = validVideoDesc[1].get(key);
                    boolean isTitleValid = (title != null && title.length() > 0);
                    boolean isSubTitleValid = (subTitle != null && subTitle.length() > 0);
                    boolean checkedShownAsVideoFull = FullscreenSizeUtil
                            .isShownAsFullScreen(context, resDef.getSize());
                    if (isTitleValid && isSubTitleValid && checkedShownAsVideoFull) {
                        showdowntText = new String[] { title, subTitle };
                    } else {
                        showdowntText = new String[] { videoDesc[0].get(key),
                                videoDesc[1].get(key), };
                    }
                }
            }
        } else if (featureId != FeatureId.AR_RESOLUTION) {
            // Photo branch, for every non-AR feature id that is not video. When the item is
            // recommended, the title uses the recommend label as its pattern and the subtitle
            // keeps the ratio pattern; otherwise both strings are the same.
            List<String> attributes = resDef.getAttributes();
            boolean shouldShowRecommend = true;
            // Right-to-left layouts swap argument order; %2$d:%1$d prints the second argument
            // first.
            String reversePattern = AppUtil.isLayoutDirectionRtl() ? "%2$d:%1$d" :"%d:%d";
            String descPattern = AppUtil.isLayoutDirectionRtl() ? "%d:%.1f" : "%.1f:%d";
            String title, subTitle;
            // With up_to_integer, recommendation depends only on the recommend attribute.
            if (attributes.contains("up_to_integer")) {
                if (!attributes.contains("recommend")) {
                    title = subTitle = SizeUtil.getCaptureResolutionTitle(context, resDef.getSize(),
                        reversePattern, descPattern);
                } else {
                    title = SizeUtil.getCaptureResolutionTitle(context,
                        resDef.getSize(), context.getResources().getString(R.string.recommend_label), descPattern);
                    subTitle = SizeUtil.getCaptureResolutionTitle(context,
                        resDef.getSize(), reversePattern, descPattern);
                }
            } else {
                // Outside Miami products only the recommend attribute counts. On Miami products a
                // size that shows as 12 megapixels is also recommended.
                if (!CustomConfigurationUtil.isMiamiProduct()) {
                    shouldShowRecommend = attributes.contains("recommend");
                } else {
                    if (context instanceof CameraActivity) {
                        FunctionEnvironmentInterface functionEnvironment = ((CameraActivity) context)
                                .getFunctionEnvironment();
                        List<String> shownValues = null;
                        boolean containProPhoto48M = false;

                        if (CustomConfigurationUtil.isMiamiProduct() && functionEnvironment != null && !functionEnvironment.isFrontCamera() &&
                            ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(functionEnvironment.getModeName()) ||
                                "com.huawei.camera2.mode.photo.PhotoMode".equals(functionEnvironment.getModeName()))){
                            UiServiceInterface uiService = functionEnvironment.getUiService();
                            if (uiService instanceof UiServiceImpl) {
                                shownValues = ((UiServiceImpl) uiService).getSupportedValues(FeatureId.PHOTO_RESOLUTION);
                                if (shownValues != null) {
                                    containProPhoto48M = shownValues.contains(
                                            SizeUtil.convertSizeToString(ConstantValue.CAMERA_RESOLUTION_48M));
                                }
                            }
                        }
                        // Inside a CameraActivity, the 12M rule applies only when the 48M size is
                        // among the shown photo values on a rear camera in photo or pro photo
                        // mode. Example: 4000x3000 is 12.0 million pixels and counts if
                        // getResolutionShowingSize returns "12" for it.
                        boolean can12Mres = false;
                        if (containProPhoto48M) {
                            width = resDef.getSize().getWidth();
                            height = resDef.getSize().getHeight();
                            can12Mres = SizeUtil.getResolutionShowingSize(height * width / 1000000f, false).equals("12");
                        }
                        shouldShowRecommend = can12Mres || attributes.contains("recommend");
                    } else {
                        // Without a CameraActivity context the 12M rule applies to every size.
                        float can12Mres = resDef.getSize().getHeight() * resDef.getSize().getWidth() / 1000000f;
                        String res12M = SizeUtil.getResolutionShowingSize(can12Mres, false);
                        shouldShowRecommend = res12M.equals("12") || attributes.contains("recommend");
                    }
                }
                if (!shouldShowRecommend) {
                    title = subTitle = SizeUtil.getCaptureResolutionTitle(context, resDef.getSize(),
                        reversePattern, descPattern);
                } else {
                    title = SizeUtil.getCaptureResolutionTitle(context,
                        resDef.getSize(), context.getResources().getString(R.string.recommend_label), descPattern);
                    subTitle = SizeUtil.getCaptureResolutionTitle(context,
                        resDef.getSize(), reversePattern, descPattern);
                }
            }
            // Stored as subtitle then title, so the title sits in slot 1 as in the other branches.
            showdowntText = new String[] {subTitle, title };
        } else {
            // AR branch: the label uses the resolution type's width and height plus the shorter
            // side; for 1920x1080 the shorter side passed is 1080. No resolution type means no
            // item.
            Size showSize = resDef.getSize();
            int resWidth =
                (showSize.getWidth() < showSize.getHeight() ? showSize.getWidth() : showSize.getHeight());
            ResolutionType resolutionType = SizeUtil.getResolutionType(showSize);
            if (resolutionType != null) {
                String title = LocalizeUtil.getLocalizeString(context, R.string.resolution_item_ar_label,
                        resolutionType.getWidth(),
                        resolutionType.getHeight(),
                        resWidth);
                showdowntText = new String[]{title, title};
            } else {
                showdowntText = null;
            }
        }
        // Both strings must be non-null; the video branch can yield nulls from label maps missing
        // the key.
        boolean checkItem = false;
        if ((showdowntText != null) && (showdowntText.length == 2)) {
            String firstText = showdowntText[0];
            String secondText = showdowntText[1];
            checkItem = (firstText != null && secondText != null);
        }
        if (!checkItem) {
            return false;
        }

        // Merges the photo view types so hidden photo values resolve as well.
        if (resolutionViewTypes != null && photoResolutionViewTypes != null) {
            resolutionViewTypes.putAll(photoResolutionViewTypes);
        }
        // Looks up the view type both by the exact value and by the form getSizeStringWithoutFps
        // returns.
        String valueWithoutFps = SizeUtil.getSizeStringWithoutFps(value);
        SizeUtil.ResolutionViewType viewType = resolutionViewTypes.get(value);
        SizeUtil.ResolutionViewType viewType2 = resolutionViewTypes.get(valueWithoutFps);
        int viewId = -1;
        // view ids of the resolution item by its view type
        if ((featureId == FeatureId.PHOTO_RESOLUTION || featureId == FeatureId.PHOTO_RESOLUTION_BOX) && resolutionViewTypes != null) {
            // The first matching type wins, in the order common, high, square, full screen. Only
            // photo feature ids get a view id; others keep -1, which is not stored.
            if (viewType == SizeUtil.ResolutionViewType.COMMON || viewType2 == SizeUtil.ResolutionViewType.COMMON) {
                viewId = 2131362385;
            } else if (viewType == SizeUtil.ResolutionViewType.HIGH || viewType2 == SizeUtil.ResolutionViewType.HIGH) {
                viewId = 2131362387;
            } else if (viewType == SizeUtil.ResolutionViewType.SQUARE || viewType2 == SizeUtil.ResolutionViewType.SQUARE) {
                viewId = 2131362388;
            } else if (viewType == SizeUtil.ResolutionViewType.FULLSCRENN || viewType2 == SizeUtil.ResolutionViewType.FULLSCRENN) {
                viewId = 2131362386;
            }
        }

        if (viewId > 0) {
            pienceData.put("viewId", viewId);
        }
        // Slot 1 is stored as the title and slot 0 as previous_title.
        pienceData.put("title", showdowntText[1]);
        pienceData.put("previous_title", showdowntText[0]);
        pienceData.put("value", value);
        return true;
    }

    /**
     * True only for a back camera in pro video or plain video mode whose characteristics report
     * dynamic fps. A null environment gives false.
     */
    public static boolean isDynamicFpsVideoMode(FunctionEnvironmentInterface env) {
        if (env == null) {
            return false;
        }
        if (!CameraUtil.isVideoDynamicFpsSupported(env.getCharacteristics())) {
            return false;
        }
        boolean isBackProVideoMode = !env.isFrontCamera() &&
                ("com.huawei.camera2.mode.provideo.ProVideoMode".equals(env.getModeName()) ||
                        "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) ;
        return isBackProVideoMode;
    }

    /**
     * Either the 1088 or the 1080 height counts as full HD at 60 fps; the match is exact and the
     * _recommend form is not accepted.
     */
    private static boolean containsFullHdHighFps(List<String> shownValues) {
        return shownValues.contains("1920x1088_60") ||
                shownValues.contains("1920x1080_60");
    }

    /**
     * Also accepts the _recommend suffixed form, so "3840x2160_recommend" counts as 3840x2160.
     */
    public static boolean containsResolution(String resolution, List shownValues) {
        return shownValues.contains(resolution) || shownValues.contains(resolution + "_recommend");
    }

    // compare two resolutions, return if they are the same ratio
    private static boolean isSameRatio(String res1, String res2) {
        Size size1 = SizeUtil.convertSizeStringToSize(res1);
        Size size2 = SizeUtil.convertSizeStringToSize(res2);
        // Fold display products use a 0.04 tolerance, others use RATIO_THRESHOLDS. For example,
        // 4000x3000 and 4032x3024 both have ratio 1.333 and count as the same.
        double threshold =
            ProductTypeUtil.isFoldDispProduct() ? 0.04
                : ConstantValue.RATIO_THRESHOLDS;
        return (Math.abs(SizeUtil.convertSizeToRatio(size1) - SizeUtil.convertSizeToRatio(size2)) < threshold);
    }

    /**
     * Builds the item maps for the resolution menu. resolutionValues are the selectable values;
     * the photo and video paths display a wider list and disable unmatched entries. Returns an
     * empty list for empty input. Each map holds enabled, radio and the keys fillItemInfo adds;
     * photo, video and all other feature ids take separate paths.
     */
    public final ArrayList getResolutionItems(List<String> resolutionValues, String curResolution,
                                              FeatureId featureId) {
        ArrayList<Map<String, Object>> listval = new ArrayList<>(10);
        if (resolutionValues.isEmpty()) {
            return listval;
        }
        // Must be set before any fillItemInfo call, which branches on it.
        this.featureId = featureId;
        resolutionViewTypes = SizeUtil.getResolutionViewIdType(resolutionValues);
        List<String> allShownValues = resolutionValues;
        // Video ids display the cached full video list instead of the passed values.
        if (videoResolutionFeatureIds.contains(featureId)) {
            if ((videoSupportResolutions == null ||
                (ProductTypeUtil.isTetonProduct() && !videoSupportResolutions.contains("2560x1080"))
            )) {
                VideoResolutionSupport videoResolutionSupport = new VideoResolutionSupport();
                videoResolutionSupport.setContext(context);
                videoSupportResolutions = videoResolutionSupport.getNormalVideoSupportResolution(false);
            }

            allShownValues = videoSupportResolutions;
        }
        // For photo, the display list comes from getHiddenModeNames on the UI service, and its
        // view types are kept for merging.
        if (featureId == FeatureId.PHOTO_RESOLUTION) {
            allShownValues = uiService.getHiddenModeNames();
            photoResolutionViewTypes = SizeUtil.getResolutionViewIdType(allShownValues);
        }
        if (featureId == FeatureId.PHOTO_RESOLUTION) {
            ArrayList photoArrayList = new ArrayList(10);
            if (allShownValues != null) {
                boolean hasRealResolution = false;
                double ratio;
                // For each value to show, the first selectable value with the same aspect ratio
                // becomes the real resolution, and the item is enabled and shows that value. With
                // no match, the full value is shown disabled.
                for (String fullValue : allShownValues) {
                    String shownValue = "";
                    HashMap<String, Object> photoMap = new HashMap<>(30);
                    ResDef fullRes = ResDef.from(fullValue);
                    ResDef realRes = null;
                    if (fullRes != null) {
                        ratio = SizeUtil.convertSizeToRatio(fullRes.getSize());
                        ArrayList<Size> necessarySizes = PhotoResolutionValue
                            .getNecessarySizes(CameraUtil.getBackCameraCharacteristics());
                        double threshold =
                            ProductTypeUtil.isFoldDispProduct() ? 0.04
                                : ConstantValue.RATIO_THRESHOLDS;
                        for (String res : resolutionValues) {
                            ResDef resDef = ResDef.from(res);
                            if (resDef == null) {
                                Log.error(LOG_TAG, "the resDef is null");
                            } else {
                                String curCameraModeName =
                                    PreferencesUtil.readPersistMode(48,
                                        "com.huawei.camera2.mode.photo.PhotoMode");
                                // In the two listed photo modes, a size from the back camera's
                                // necessary list that is not itself in the shown list is skipped,
                                // so it cannot stand in for a shown ratio.
                                boolean isProPhotoMode =
                                    ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(curCameraModeName))
                                        || ("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(curCameraModeName));
                                if (isProPhotoMode && necessarySizes.contains(resDef.getSize()) && !allShownValues.contains(resDef.toString(false))) {
                                    continue;
                                }
                                if (Math.abs(SizeUtil.convertSizeToRatio(resDef.getSize()) - ratio) < threshold) {
                                    realRes = resDef;
                                    break;
                                }
                            }
                        }
                    } else {
                        Log.error(LOG_TAG, "needMatchRes is null");
                    }
                    shownValue = realRes == null ? fullValue : realRes.toString();
                    if (realRes != null) {
                        hasRealResolution = true;
                    }

                    photoMap.put("enabled", realRes != null);
                    // Radio marks items whose ratio matches the current resolution, not exact
                    // string equality.
                    photoMap.put("radio", isSameRatio(shownValue, curResolution));
                    if (resolutionViewTypes != null && photoResolutionViewTypes != null) {
                        resolutionViewTypes.putAll(photoResolutionViewTypes);
                    }
                    resolutionViewTypes.putAll(photoResolutionViewTypes);
                    String valueWithoutFps = SizeUtil.getSizeStringWithoutFps(shownValue);
                    SizeUtil.ResolutionViewType viewType = resolutionViewTypes.get(shownValue);
                    SizeUtil.ResolutionViewType viewType2 = resolutionViewTypes.get(valueWithoutFps);
                    int iconId = -1;
                    if ((this.featureId == FeatureId.PHOTO_RESOLUTION || this.featureId == FeatureId.PHOTO_RESOLUTION_BOX) && resolutionViewTypes != null) {
                        if (viewType == SizeUtil.ResolutionViewType.COMMON || viewType2 == SizeUtil.ResolutionViewType.COMMON) {
                            iconId = R.drawable.ic_resolution_common_dark;
                        } else if (viewType == SizeUtil.ResolutionViewType.HIGH || viewType2 == SizeUtil.ResolutionViewType.HIGH) {
                            iconId = R.drawable.ic_resolution_high_dark;
                        } else if (viewType == SizeUtil.ResolutionViewType.SQUARE || viewType2 == SizeUtil.ResolutionViewType.SQUARE) {
                            iconId = R.drawable.ic_resolution_square_dark;
                        } else if (viewType == SizeUtil.ResolutionViewType.FULLSCRENN || viewType2 == SizeUtil.ResolutionViewType.FULLSCRENN) {
                            iconId = R.drawable.ic_resolution_fullscreen_dark;
                        }
                    }
                    if (iconId > 0) {
                        photoMap.put("iconid", iconId);
                    }
                    // Labels come from the matched selectable definition when there is one.
                    ResDef resDef = realRes;
                    if (resDef == null) {
                        resDef = ResDef.from(fullValue);
                    }
                    if (fillItemInfo(resDef, shownValue, photoMap)) {
                        photoArrayList.add(photoMap);
                    }
                }
                // If no shown value matched any selectable one, the selectable values are listed
                // first as enabled items, followed by the disabled photo items.
                if (!hasRealResolution) {
                    ArrayList emptyList = new ArrayList(10);
                    for (String value : resolutionValues) {
                        HashMap<String, Object> emptyMap = new HashMap<>(30);
                        emptyMap.put("enabled", true);
                        emptyMap.put("radio", isSameRatio(value, curResolution));
                        if (!fillItemInfo(ResDef.from(value), value, emptyMap)) {
                            continue;
                        }
                        emptyList.add(emptyMap);
                    }
                    emptyList.addAll(photoArrayList);
                    return emptyList;
                }
            }
            return photoArrayList;
        } else if (videoResolutionFeatureIds.contains(featureId)) {
            // 60 fps entries are removed from both lists before matching, and the loops below skip
            // them again.
            ArrayList resolutionValuesList = removeHighFpsResolutions(resolutionValues);
            List allShownValuesList = removeHighFpsResolutions(allShownValues);

            if (CustUtil.isVlogModeSupported() && ModeUtil.isVelsaLia()) {
                allShownValuesList = CollectionUtil.replace(allShownValuesList, resolutionValuesList,
                        new ModeRequestHelper());
            }
            ArrayList videoArrayList = new ArrayList(10);
            if (allShownValuesList != null) {
                boolean hasRealResolution = false;
                for (String videoValue : (List<String>) allShownValuesList) {
                    String shownValue = "";
                    if (videoValue.contains("_60")) {
                        continue;
                    }
                    // On Teton products outside split screen, 2560x1080 is hidden when the display
                    // mode is 1.
                    if ("2560x1080".equals(videoValue) && !AltProductUtil.isSplitScreenFlag() && ProductTypeUtil.isTetonProduct()) {
                        boolean isFull = (AppUtil.getDisplayMode() == 1);
                        if (isFull) {
                            continue;
                        }
                    }
                    HashMap<String, Object> videoMap = new HashMap<>(30);
                    ResDef fullRes = ResDef.from(videoValue);
                    ResDef realRes = null;
                    // Matches by exact width and height. A selectable 2034x1064 also stands in for
                    // a shown 2336x1080.
                    for (String check : resolutionValues) {
                        ResDef real = ResDef.from(check);
                        if ((real.getSize().getWidth() == fullRes.getSize().getWidth() && real.getSize()
                                .getHeight() == fullRes.getSize().getHeight()) || (real.getSize().getWidth() == 2034 && real.getSize()
                                .getHeight() == 1064 && fullRes.getSize().getWidth() == 2336 && fullRes
                                .getSize()
                                .getHeight() == 1080)) {
                            realRes = real;
                            break;
                        }
                    }

                    boolean isRealResExist = realRes != null;
                    if (isRealResExist) {
                        hasRealResolution = true;
                    }
                    ResDef resDef = realRes;

                    if (resDef == null) {
                        resDef = ResDef.from(videoValue);
                    }
                    // Radio here requires the exact string to equal the current resolution, unlike
                    // the ratio test for photos.
                    shownValue = realRes == null ? videoValue : realRes.toString();
                    videoMap.put("enabled", realRes != null);
                    videoMap.put("radio", shownValue.equals(curResolution));
                    if (fillItemInfo(resDef, shownValue, videoMap)) {
                        videoArrayList.add(videoMap);
                    }
                }
                // With no match at all, the shown list is dropped and only the selectable non-60
                // fps values are listed, all enabled.
                if (!hasRealResolution) {
                    videoArrayList.clear();
                    for (String value : resolutionValues) {
                        if (value.contains("_60")) {
                            continue;
                        }
                        HashMap<String, Object> videoMap = new HashMap<>(30);
                        videoMap.put("enabled", true);
                        videoMap.put("radio", value.equals(curResolution));
                        if (!fillItemInfo(ResDef.from(value), value, videoMap)) {
                            continue;
                        }
                        videoArrayList.add(videoMap);
                    }
                }
            }
            return videoArrayList;
        }
        if (allShownValues == null) {
            Log.error(LOG_TAG, "allShownValues is null, return default result.");
            return listval;
        }
        // Remaining feature ids list each parseable value once. allShownValues is resolutionValues
        // itself here, so enabled is true for each; radio is an exact match with curResolution.
        for (String value : allShownValues) {
            ResDef resDef = ResDef.from(value);
            if (resDef == null) {
                continue;
            }
            ArrayMap<String, Object> resolutionItem = new ArrayMap<>();
            resolutionItem.put("enabled", resolutionValues.contains(value));
            resolutionItem.put("radio", value.equals(curResolution));
            if (!fillItemInfo(resDef, value, resolutionItem)) {
                continue;
            }
            listval.add(resolutionItem);
        }
        return listval;
    }
}
