/*
 * Turns a list of UI elements into render results keyed by feature id, choosing the feature from
 * each element's rank. Four ranks are recognized: 43, 42, 26 and 27. Each builds a RenderResult
 * carrying the element's view, and for 26 and 27 its child view as well. Elements of any other
 * rank are skipped, and a null list yields an empty map rather than null.
 */
package com.huawei.camera2.uiservice;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiWrapper {
    private static final String TAG = "UiWrapper";
    /**
     * Private so the class is used only through its static method.
     */
    private UiWrapper() {
    }

    /**
     * Converts the ui elements with a known rank into render results.
     *
     * @param uiElements this is all uiElement list
     * @return the render results keyed by feature id, empty if uiElements is null
     * */
    public static Map<FeatureId, RenderResult> convertToRendererResult(List<UiElement> uiElements) {
        // Capacity 30 only sizes the table; the map can hold at most four entries, one per
        // recognized feature id.
        Map<FeatureId, RenderResult> renderResults = new HashMap<>(30);
        if (uiElements == null) {
            Log.error(TAG, "uiElements is null");
            return renderResults;
        }
        // When two elements share a rank, the later one replaces the earlier under the same key;
        // two elements of rank 43 leave only the second one's view. A null entry in the list
        // throws NullPointerException at getRank.
        for (UiElement uiElement : uiElements) {
            // rank 43: volume MF bar, 42: horizontal zoom bar, 26: make-up menu, 27: artist menu
            if (uiElement.getRank() == 43) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(uiElement.getView());
                renderResult.setFeatureId(FeatureId.VOLUME_MF_BAR);
                renderResults.put(FeatureId.VOLUME_MF_BAR, renderResult);
            } else if (uiElement.getRank() == 42) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(uiElement.getView());
                renderResult.setFeatureId(FeatureId.HORIZONTAL_ZOOM_BAR);
                renderResults.put(FeatureId.HORIZONTAL_ZOOM_BAR, renderResult);
            } else if (uiElement.getRank() == 26) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(uiElement.getView());
                renderResult.setChildView(uiElement.getChildView());
                renderResult.setFeatureId(FeatureId.MAKE_UP_MENU);
                renderResults.put(FeatureId.MAKE_UP_MENU, renderResult);
            } else if (uiElement.getRank() == 27) {
                RenderResult renderResult = new RenderResult();
                renderResult.setView(uiElement.getView());
                renderResult.setChildView(uiElement.getChildView());
                renderResult.setFeatureId(FeatureId.ARTIST_MENU);
                renderResults.put(FeatureId.ARTIST_MENU, renderResult);
            } else {
                // Unrecognized ranks, for example 10, add nothing to the map.
                Log.pass();
            }
        }
        return renderResults;
    }
}
