/*
 * Filters function items for a mode plugin. getAvailableFunctions keeps the functions whose
 * feature id the plugin supports and that report themselves available; it writes session info into
 * the environment first, so it changes that object as a side effect. getExtraFunctions takes the
 * functions outside a given list and keeps those in the general feature set or in the video or
 * capture set. isUnderWaterMode classifies a mode by its configured name and is also used to
 * exclude underwater modes from extras.
 */
package app.camera.plugins;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import mode.burst.BurstPhotoMode;

import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModeFunctionUtil {
    public static final int NONE = 0;

    public static List<FunctionInterface> getAvailableFunctions(ModeEnvironment mode,
        List<FunctionInterface> functionList, ModePluginWrap plugin) {
        if (plugin == null || mode == null || functionList == null) {
            // This is the shared immutable empty list, so callers cannot add to the result on this
            // path.
            return Collections.emptyList();
        }
        Log.debug("o", "functions = {}", functionList);
        // Session info is set from the plugin before the supported features are queried with this
        // same environment object.
        mode.setSessionInfo(plugin);
        ArrayList<FunctionInterface> available = new ArrayList<>(10);
        List<FeatureId> supportedFeatureIds = plugin.getSupportedFeatures(mode);
        for (FunctionInterface item : functionList) {
            // An item needs both a feature id in the plugin's supported list and a true
            // isAvailable check; input order is kept.
            if (supportedFeatureIds.contains(item.getFeatureId()) && item.isAvailable(mode)) {
                available.add(item);
            }
        }
        Log.debug("o", "available functions = {}", available);
        return available;
    }

    /**
     * 获取扩展功能项
     * @param map 模式对象
     * @param list list
     * @param modePlugin 功能list
     * @param mode 模式环境对象
     * @return 扩展功能list
     */
    public static ArrayList getExtraFunctions(ModePluginWrap map, List list, List modePlugin, ModeEnvironment mode) {
        // Capacity 10 is only an initial size hint; every early return hands back this empty list.
        ArrayList<FunctionInterface> extraFunctions = new ArrayList<>(10);
        if (map == null) {
            return extraFunctions;
        }

        // Underwater and burst-photo modes get no extra functions at all.
        if (isUnderWaterMode(map)) {
            return extraFunctions;
        }

        if (map.getModePlugin() instanceof BurstPhotoMode) {
            return extraFunctions;
        }

        // Only VIDEO_CAPTURE counts as video; every other mode type uses the capture feature set.
        boolean isVideoMode = map.getModeConfiguration2()
            .getModeType() == ModeType.VIDEO_CAPTURE;
        // Candidates are the items of modePlugin that CollectionUtil.subtraction leaves after
        // removing those in list.
        List<FunctionInterface> extraFunctionLists = CollectionUtil.subtraction(modePlugin, list);
        List<FeatureId> videoFeatures = isVideoMode ? FeatureUiConfig.getVideoFeatures() : FeatureUiConfig.getCaptureModeFeatures();
        for (FunctionInterface item : extraFunctionLists) {
            if (!item.isDeviceSupport(mode)) {
                continue;
            }
            FeatureId featureId = item.getFeatureId();
            // Video resolution and frame rate are skipped even when they appear in one of the
            // feature sets.
            boolean isVideoResolutionOrVideoFps = (featureId == FeatureId.VIDEO_RESOLUTION
                || featureId == FeatureId.VIDEO_FPS);
            if (isVideoResolutionOrVideoFps) {
                continue;
            }
            // The two checks are independent, so a feature id present in both the general set and
            // the mode's set is added twice.
            if (FeatureUiConfig.getGeneralFeatures().contains(featureId)) {
                extraFunctions.add(item);
            }
            if (videoFeatures.contains(featureId)) {
                extraFunctions.add(item);
            }
        }
        return extraFunctions;
    }

    /**
     * 判断当前模式型是否为水下模式
     * @param crossPlugin 模式对象
     * @return true 为水下模式；false 不是水下模式
     */
    public static boolean isUnderWaterMode(@NonNull ModePluginWrap crossPlugin) {
        String modeName = crossPlugin.getModeConfiguration2().getName();
        boolean bVal;
        // Only the three underwater names return true; the three VelsaLia names have their own
        // branch but also give false, as does any other name, including null.
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(modeName)
            || "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode".equals(modeName)
            || "com.huawei.camera2.mode.underwater.UnderWaterBurstMode".equals(modeName)) {
            bVal = true;
        } else if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(modeName)
            || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(modeName)
            || "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(modeName)) {
            bVal = false;
        } else {
            bVal = false;
        }
        return bVal;
    }

}
