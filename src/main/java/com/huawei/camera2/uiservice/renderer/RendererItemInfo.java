/*
 * Holds the views, feature id, label, dialog builder and index of one rendered menu item. Equality
 * and hashing use only the primary and secondary views. As a result, two items with different
 * labels or feature ids but the same views count as equal, and they collide in hash-based
 * collections.
 */
package com.huawei.camera2.uiservice.renderer;

import android.app.AlertDialog;
import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.Objects;

/**
 * Holds the views, feature id, label, dialog builder and index of a rendered item.
 *
 */
public final class RendererItemInfo {
    private String label;
    private FeatureId featureId;
    private View primaryView;
    private View secondaryView;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Zero until setIndex is called.
     */
    private int index = 0;

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    /**
     * The cast to T is unchecked, so a caller asking for the wrong view type gets a
     * ClassCastException at its own assignment, not here.
     */
    public <T extends View> T getSecondaryView() {
        T t = (T) this.secondaryView;
        return t;
    }

    public String getLabel() {
        return this.label;
    }

    public FeatureId getFeatureId() {
        return this.featureId;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Only the primary and secondary views are compared. This matches hashCode, so equal items
     * always share a hash.
     */
    public boolean equals(Object arg) {
        if (this == arg) {
            return true;
        }
        if (arg == null || RendererItemInfo.class != arg.getClass() || !(arg instanceof RendererItemInfo)) {
            return Boolean.FALSE.booleanValue();
        }
        RendererItemInfo that = (RendererItemInfo) arg;
        if (!Objects.equals(this.primaryView, that.primaryView)
                || !Objects.equals(this.secondaryView, that.secondaryView)) {
            return Boolean.FALSE.booleanValue();
        }
        return Boolean.TRUE.booleanValue();
    }

    public <T extends View> T getPrimaryView() {
        T t = (T) this.primaryView;
        return t;
    }

    /**
     * Sets the dialog builder.
     * @param dialogBuilder the dialog builder to set
     */
    public void setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public void setSecondaryView(View view) {
        this.secondaryView = view;
    }

    /**
     * A view set after the item is placed in a HashSet or used as a map key changes this hash, and
     * the item can no longer be found there.
     */
    public int hashCode() {
        return Objects.hash(this.primaryView, this.secondaryView);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPrimaryView(View view) {
        this.primaryView = view;
    }

    /**
     * Concatenating with the empty string yields the text "null" when no feature id is set, so
     * this never returns null.
     */
    public String toString() {
        return "" + this.featureId;
    }
}
