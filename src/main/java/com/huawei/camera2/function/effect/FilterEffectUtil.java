/*
 * Static helpers that answer capability questions from camera characteristics and the function
 * environment, and convert between filter values, indices and option lists for the effect
 * features. Filter strings become byte indices through parseFilterIndex, which reports any bad
 * input as -1. Range checks for 0 to 2 and for 9 and up split those indices into the groups the
 * color controller writes to different keys. Most support checks log and return false when the
 * environment or characteristics are null. The AI movie helpers read one bitmask of supported
 * options from the environment's characteristics.
 */
package com.huawei.camera2.function.effect;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;

import characteristics.CharacteristicsUtil;
import app.ui.layout2.ItemInfo;
import app.ui.CameraCapabilityKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FilterEffectUtil {
    /**
     * Written back to the AI movie and color keys when they are reset, and used by initView to
     * seed a feature's cached value.
     */
    public static final int defaultIndex = 0;
    /**
     * Matched by exact string against the environment's mode name; a mode absent from this list
     * never gets AI movie support.
     */
    private static final List<String> aiMovieModeNames = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            "com.huawei.camera2.mode.velsalia.VelsaLiaMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
            "com.huawei.camera2.mode.video.VlogToolVideo",
            "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode",
            "com.huawei.camera2.mode.video.VlogMivoViaMode"
    );
    private static final String TAG = FilterEffectUtil.class.getSimpleName();
    /**
     * Only membership is checked, so the order does not matter.
     */
    private static final List<Byte> supportedFilterIndexes = Arrays.asList(
            (byte) 3,
            (byte) 5,
            (byte) 6,
            (byte) 4,
            (byte) 8,
            (byte) 7);
    protected FilterEffectUtil() {
    }
    /**
     * Returns "none" for a null context or code and when nothing matches. Otherwise it returns the
     * name of the first entry, in map iteration order, whose localized code string equals
     * filterCode.
     */
    public static String getFilterValue(Context context, String filterCode, boolean isDynamicItem) {
        if(context == null || filterCode == null) {
            return "none";
        }
        Map<?, ?> filterMap;
        if(isDynamicItem) {
            filterMap = CharacteristicsUtil.getEffectMap();
        } else {
            filterMap = EffectOptionRegistry.effectMap;
        }
        for(Map.Entry<?, ?> entry: filterMap.entrySet()) {
            ItemInfo item = (ItemInfo) entry.getValue();
            if(context.getString(item.getCode()).equals(filterCode)) {
                return item.getName();
            }
        }
        return "none";
    }
    /**
     * Any unparseable input, including null, text or a number outside -128..127 such as "200",
     * yields -1, which callers cannot tell apart from a literal "-1".
     */
    public static byte parseFilterIndex(String filterIndex) {
        byte filter = -1;
        try {
            filter = Byte.parseByte(filterIndex) ;
        } catch (NumberFormatException e) {
            Log.error(TAG, "getFilterIndex error: " + e.getMessage());
        }
        return filter;
    }
    /**
     * A null environment gives an empty list, without even "None". Otherwise "None" comes first
     * and the other names follow the bits read below.
     */
    public static ArrayList getAIMovieModeList(FunctionEnvironmentInterface fnEnv) {
        ArrayList aiMovieModeList = new ArrayList(10);
        if (fnEnv == null) {
            Log.error(TAG, "getSupportAIMovieModeLists return false, env == null");
            return aiMovieModeList;
        }
        aiMovieModeList.add("None");

        Integer colorModeSupport = fnEnv.getCharacteristics().get(CameraCapabilityKeys.aiMovieModeSupported);
        if ((colorModeSupport == null) || (colorModeSupport == -1)) {
            // A missing or -1 value falls back to 7, which sets all three back-camera bits and
            // none of the front ones. The back camera then lists every option and the front camera
            // only "None".
            colorModeSupport = 7;
        }
        // The back camera reads bits 2, 1 and 4, the front camera 2048, 1024 and 4096. A
        // back-camera value of 6, for example, gives "None", "AI Color", "Vintage", "Suspense" and
        // "Fresh".
        boolean colorSupported = (!fnEnv.isFrontCamera())
            ? ((colorModeSupport & 2) != 0)
            : ((colorModeSupport & 2048) != 0);
        boolean blurSupported = (!fnEnv.isFrontCamera())
            ? ((colorModeSupport & 1) != 0)
            : ((colorModeSupport & 1024) != 0);
        boolean xmageSupported = (!fnEnv.isFrontCamera())
            ? ((colorModeSupport & 4) != 0)
            : ((colorModeSupport & 4096) != 0);
        if (colorSupported) {
            aiMovieModeList.add("AI Color");
        }
        if (blurSupported) {
            aiMovieModeList.add("Background blur");
        }
        if (xmageSupported) {
            aiMovieModeList.add("Vintage");
            aiMovieModeList.add("Suspense");
            aiMovieModeList.add("Fresh");
        }
        return aiMovieModeList;
    }
    public static String[] getSupportedSolutionList(SilentCameraCharacteristics characteristics) {
        ArrayList<String> systemSupportSolutionList = null;
        if (characteristics == null) {
            Log.debug(TAG, "characteristics = null");
        } else {
            int[] mediaResolution = characteristics.get(CameraCapabilityKeys.hwAvailableVideoStabilizationConfigurations);
            // The array is read as consecutive triples, so its length must be positive and a
            // multiple of 3. Six ints make two entries; seven are rejected as a whole.
            if (mediaResolution == null || mediaResolution.length <= 0 || mediaResolution.length % 3 - 0 != 0) {
                Log.error(TAG, "getVideoStabilizeSupports error");
            } else {
                systemSupportSolutionList = new ArrayList<>(mediaResolution.length);
                int countNumber = mediaResolution.length / 3;
                for (int i = 0; i < countNumber; i++) {
                    String mediaSolution = StringUtil.convertSizeToString(mediaResolution[i * 3], mediaResolution[i * 3 + 1], mediaResolution[i * 3 + 2]);
                    systemSupportSolutionList.add(mediaSolution);
                }
            }
        }
        if (systemSupportSolutionList == null || systemSupportSolutionList.size() < 1) {
            Log.error(TAG, "systemSupportSolutionList error");
        } else {
            // leave out 3840x2160, 1920x1080_60 and 3840x2160_60
            ArrayList<String> viewSupportSolutionList = new ArrayList<>(systemSupportSolutionList.size());
            for (String solution : systemSupportSolutionList) {
                // Three exact strings are dropped; everything else keeps the order of the triples.
                if (!"3840x2160".equals(solution) && !"1920x1080_60".equals(solution) && !"3840x2160_60".equals(solution)) {
                    viewSupportSolutionList.add(solution);
                }
            }
            if (viewSupportSolutionList.size() > 0) {
                return viewSupportSolutionList.toArray(new String[0]);
            }
        }
        // Null covers missing characteristics, a malformed array, and the case where every entry
        // was filtered out.
        return null;
    }
    public static boolean isSupportedFilterIndex(byte filterIndex) {
        // The byte is boxed and compared with equals, so any value from 3 to 8 matches.
        return supportedFilterIndexes.indexOf(filterIndex) >= 0;
    }
    /**
     * Checks run in order and only the first failure is logged. The characteristics argument is
     * only null-checked; the support value comes from the environment's own characteristics. A
     * context that is not an Activity skips the entry check.
     */
    public static boolean isAIMovieSupported(FunctionEnvironmentInterface fnEnv, SilentCameraCharacteristics characteristics) {
        String errorInfo = null;
        if (fnEnv == null) {
            errorInfo = "isAIMovieSupported return false, env == null";
        } else if (characteristics == null) {
            errorInfo = "isAIMovieSupported return false, cameraCharacteristics == null";
        } else if (!aiMovieModeNames.contains(fnEnv.getModeName())) {
            errorInfo = "isAIMovieSupported return false, not video";
        } else {
            Context context = fnEnv.getContext();
            if ((context instanceof Activity) && !ActivityUtil.isEntryMain((Activity) context)) {
                errorInfo = "isAIMovieSupported return false, not entry main";
            } else {
                Integer colorModeSupport = fnEnv.getCharacteristics().get(CameraCapabilityKeys.aiMovieModeSupported);
                // Any non-zero value passes, -1 included, and the answer then rests on
                // CustomConfigurationUtil.isAiMovieEnabled.
                if (colorModeSupport == null || colorModeSupport == 0) {
                    errorInfo = "isAIMovieSupported return false, not support ai video";
                } else {
                    return CustomConfigurationUtil.isAiMovieEnabled();
                }
            }
        }
        if (errorInfo != null) {
            Log.error(TAG, errorInfo);
        }
        return false;
    }
    public static boolean isCameraDMFilterSupported(SilentCameraCharacteristics characteristics) {
        if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
            // not supported on fold products with a second display
            return false;
        }
        if (characteristics == null) {
            Log.error(TAG, "isCameraDMFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        // Supported means a non-null, non-empty array; its contents are not inspected.
        byte[] isSupport = characteristics.get(CameraCapabilityKeys.dmEffectModes);
        return isSupport != null && isSupport.length >= 1;
    }
    public static boolean isCameraFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        byte[] isSupport = cameraCharacteristics.get(CameraCapabilityKeys.availbaleEffectModes);
        return (isSupport != null && isSupport.length >= 1);
    }
    public static boolean isEffectScrollBar(View scrollbar) {
        if (scrollbar instanceof EffectRotateOptionImageScrollBar) {
            return true;
        }
        return false;
    }
    /**
     * One index is accepted per flag combination: 0 when needSmooth, otherwise 3 when needBeauty,
     * otherwise 9. So ("3", false, true) is true, ("3", true, true) is false, and unparseable
     * input is false.
     */
    public static boolean isFilterIndexMatched(String currentFilterIndex, boolean needSmooth, boolean needBeauty) {
        byte index = parseFilterIndex(currentFilterIndex);
        if (index == -1) {
            return false;
        }
        if ((needSmooth && index == 0) || (!needSmooth && needBeauty && index == 3)
                || (!needSmooth && !needBeauty && index == 9)) {
            return true;
        }
        return false;
    }
    public static boolean isLeicaFilter(byte filterIndex) {
        return filterIndex == 0 || filterIndex == 1 || filterIndex == 2;
    }
    public static boolean isFilterBoxShown(FeatureId featureId) {
        // Needs both an orientation condition (rotated main view or portrait pad) and treasure-box
        // registration of the feature.
        return (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) &&
                FeatureUiConfig.isTreasureBoxFeature(featureId);
    }
    public static boolean isNormalColorIndex(byte filterIndex) {
        // As a byte, this accepts 9 to 127; negative values such as -1 are excluded.
        return filterIndex >= 9;
    }
    public static boolean isXmageScrollBar(View scrollbar) {
        if (scrollbar instanceof XmageRotateOptionImageScrollBar) {
            return true;
        }
        return false;
    }
    public static boolean isXmageSupported(FunctionEnvironmentInterface env) {
        if (env == null) {
            Log.error(TAG, "isXmageSupported return false, env == null");
            return false;
        } else {
            // Delegates to EffectOptionRegistry's check, not to isCameraFilterSupported in this
            // class, passing the environment's characteristics unchanged.
            return EffectOptionRegistry.isCameraFilterSupported(env.getCharacteristics());
        }
    }
}
