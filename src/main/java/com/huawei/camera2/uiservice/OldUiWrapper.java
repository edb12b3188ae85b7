/*
 * Bridges the older UiElement-based UI to FeatureId-keyed RenderResults, and holds hard-coded
 * feature lists and conflicts for a single mode class name. All members are static and share no
 * state. Any mode name without an entry gets null from both lookup methods.
 */
package com.huawei.camera2.uiservice;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.uiservice.renderer.RenderResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * util
 */
public class OldUiWrapper {
    /**
     * 将旧UiElement列表按rank转换为以FeatureId为键的RenderResult
     */
    public static Map<FeatureId, RenderResult> convertToRendererResult(List<UiElement> uiElements) {
        // Only ranks 43, 42, 26 and 27 are mapped; every other element is skipped. An empty list
        // gives an empty map. If two elements share a rank, the later one overwrites the earlier
        // entry.
        Map<FeatureId, RenderResult> results = new HashMap<>();
        for (UiElement element : uiElements) {
            if (element.getRank() == 43) {
                RenderResult renderResult = new RenderResult();
                // For example, an element of rank 42 becomes the HORIZONTAL_ZOOM_BAR entry holding
                // that element's view.
                renderResult.setView(element.getView());
                renderResult.setFeatureId(FeatureId.VOLUME_MF_BAR);
                results.put(FeatureId.VOLUME_MF_BAR, renderResult);
            } else if (element.getRank() == 42) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(element.getView());
                renderResult.setFeatureId(FeatureId.HORIZONTAL_ZOOM_BAR);
                results.put(FeatureId.HORIZONTAL_ZOOM_BAR, renderResult);
            } else if (element.getRank() == 26) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(element.getView());
                // The child view is carried over only for the two menu ranks, 26 and 27.
                renderResult.setChildView(element.getChildView());
                renderResult.setFeatureId(FeatureId.MAKE_UP_MENU);
                results.put(FeatureId.MAKE_UP_MENU, renderResult);
            } else if (element.getRank() == 27) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(element.getView());
                renderResult.setChildView(element.getChildView());
                renderResult.setFeatureId(FeatureId.ARTIST_MENU);
                results.put(FeatureId.ARTIST_MENU, renderResult);
            }
        }
        return results;
    }

    /**
     * 获取Mode的独立功能
     *
     * @param modeName mode名称
     * @return 功能列表, 不支持的mode返回null
     */
    public static List<FeatureId> getSupportFeatures(String modeName) {
        // This is an exact match on the fully qualified mode class name. A null modeName returns
        // null rather than throwing, because equals is called on the literal.
        if ("com.huawei.camera2.mode.food.FoodMode".equals(modeName)) {
            // Arrays.asList returns a fixed-size list, so add or remove on the result throws
            // UnsupportedOperationException.
            return Arrays.asList(FeatureId.OIS, FeatureId.FLASH, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW,
                    FeatureId.ZOOM, FeatureId.MASTER_AI, FeatureId.SMART_CAPTURE_ENTRY, FeatureId.EXTERNAL_CONFLICT,
                    FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY, FeatureId.AUTO_WATERMARK, FeatureId.RAPID_CAPTURE,
                    FeatureId.MUTE, FeatureId.ASSISTANT_LINE, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION,
                    FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD, FeatureId.SMILE_CAPTURE, FeatureId.MIRROR,
                    FeatureId.PREFER_STORAGE, FeatureId.VOICE_CAPTURE_MODE, FeatureId.VOICE_CAPTURE_SWITCH,
                    FeatureId.IMAGE_ADJUST);
        } else {
            return null;
        }
    }

    /**
     * 获取Mode指定的冲突逻辑
     *
     * @param modeName mode名称
     * @return 冲突参数, 不支持的mode返回null
     */
    public static Map<FeatureId, ConflictParamInterface> getFeatureConflicts(String modeName) {
        // The map stays null for any mode other than the one matched below, so callers must check
        // for null.
        Map<FeatureId, ConflictParamInterface> map = null;
        if ("com.huawei.camera2.mode.food.FoodMode".equals(modeName)) {
            map = new HashMap<>();
            // RAW and MIRROR are each disabled with their own resource id passed to disable; no
            // other feature gets a conflict here.
            map.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
            map.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return map;
    }
}
