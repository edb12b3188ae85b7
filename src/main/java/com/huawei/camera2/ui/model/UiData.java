/*
 * Holds the layout state the updaters produce: the current UiInfo and five screen rectangles, each
 * in an androidx ObservableField so bound views are notified of changes. Every field is final and
 * starts with an empty Rect, or a UiInfo built from null, so get() returns a non-null value until
 * something else is set. Getters return the field itself, so callers can set values through it
 * directly, skipping the log line the setters write.
 */
package com.huawei.camera2.ui.model;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import com.huawei.camera2.utils.Log;

public class UiData {
    private static final String TAG = UiData.class.getSimpleName();
    private final ObservableField<UiInfo> uiInfo = new ObservableField<>(new UiInfo(null));
    private final ObservableField<Rect> tabBarRect = new ObservableField<>(new Rect());
    private final ObservableField<Rect> fixedPreviewRect = new ObservableField<>(new Rect());
    private final ObservableField<Rect> dynamicPreviewRect = new ObservableField<>(new Rect());
    private final ObservableField<Rect> footerBarRect = new ObservableField<>(new Rect());
    private final ObservableField<Rect> landscapeBoxRect = new ObservableField<>(new Rect());

    public ObservableField<Rect> getDynamicPreviewRect() {
        return dynamicPreviewRect;
    }

    public ObservableField<Rect> getFixedPreviewRect() {
        return fixedPreviewRect;
    }

    public ObservableField<Rect> getFooterBarRect() {
        return footerBarRect;
    }

    public ObservableField<Rect> getLandscapeBoxRect() {
        return landscapeBoxRect;
    }

    public ObservableField<Rect> getTabBarRect() {
        return tabBarRect;
    }

    public ObservableField<UiInfo> getUiInfo() {
        return uiInfo;
    }

    public void setDynamicPreviewRect(@NonNull Rect rect) {
        Log.info(TAG, "new dynamic preview rect=" + rect);
        dynamicPreviewRect.set(rect);
    }

    public void setFixedPreviewRect(@NonNull Rect rect) {
        Log.info(TAG, "new fixed preview rect=" + rect);
        fixedPreviewRect.set(rect);
    }

    public void setFooterBarRect(@NonNull Rect rect) {
        Log.info(TAG, "new footer bar rect=" + rect);
        footerBarRect.set(rect);
    }

    /**
     * Unlike the other setters, this one writes no log line.
     */
    public void setLandscapeBoxRect(@NonNull Rect rect) {
        landscapeBoxRect.set(rect);
    }

    public void setTabBarRect(@NonNull Rect rect) {
        Log.info(TAG, "new tab bar rect=" + rect);
        tabBarRect.set(rect);
    }

    public void setUiInfo(@NonNull UiInfo uiInfo) {
        Log.info(TAG, "new ui info=" + uiInfo);
        this.uiInfo.set(uiInfo);
    }

    /**
     * Reads each field's current value at call time and is used for the updater's summary log.
     */
    @Override
    public String toString() {
        return "UiData{uiInfo=" + uiInfo.get()
                + ", tabBarRect=" + tabBarRect.get()
                + ", fixedPreviewRect=" + fixedPreviewRect.get()
                + ", dynamicPreviewRect=" + dynamicPreviewRect.get()
                + ", footerBarRect=" + footerBarRect.get() + "}";
    }
}
