package com.huawei.camera2.uiservice.renderer;

import shared.helper.text.util.LogHelper;

import android.app.AlertDialog;
import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class store the UI information of the {@link UiElementInterface}, include View, Drawable,
 * data set, etc. that display in screen.
 */
public class RenderResult {
    private FeatureId featureId;
    private View view;
    private String currentTitle;
    private View childView;
    private AlertDialog.Builder childDialog;
    private int titleLength = 0;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The exact class check already excludes subclasses, so the instanceof check after it
        // never fails.
        if (object == null || RenderResult.class != object.getClass()) {
            return false;
        }
        if (!(object instanceof RenderResult)) {
            return false;
        }
        RenderResult rhs = (RenderResult) object;
        // Equality and hashCode use only view and childView; feature id, titles and dialog are
        // ignored.
        return Objects.equals(view, rhs.view) && Objects.equals(childView, rhs.childView);
    }

    public AlertDialog.Builder getChildDialog() {
        return childDialog;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getChildView() {
        return (T) childView;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public FeatureId getFeatureId() {
        return featureId;
    }

    public int getTitleArraysLength() {
        return titleLength;
    }

    /**
     * Unchecked generic cast: a wrong target type fails at the caller's assignment, not here.
     */
    public <T extends View> T getView() {
        return (T) view;
    }

    @Override
    public int hashCode() {
        return Objects.hash(view, childView);
    }

    public RenderResult setChildDialog(AlertDialog.Builder childDialog) {
        this.childDialog = childDialog;
        return this;
    }

    public RenderResult setChildView(View childView) {
        this.childView = childView;
        return this;
    }

    public RenderResult setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
        return this;
    }

    public RenderResult setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
        return this;
    }

    public void setTitleArraysLength(int titleLength) {
        this.titleLength = titleLength;
    }

    public RenderResult setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * Converts rendered items to render results: the primary view becomes the view, the secondary
     * view the child view, the dialog builder the child dialog and the label the current title.
     *
     * @param items the rendered items, may be null
     * @return the render results in the same order, empty for null
     */
    public static List<RenderResult> fromItemInfos(List<RendererItemInfo> items) {
        List<RenderResult> results = new ArrayList<>(items == null ? 0 : items.size());
        if (items == null) {
            return results;
        }
        for (RendererItemInfo item : items) {
            if (item == null) {
                continue;
            }
            RenderResult result = new RenderResult().setView(item.getPrimaryView())
                    .setChildView(item.getSecondaryView()).setChildDialog(item.getDialogBuilder())
                    .setCurrentTitle(item.getLabel()).setFeatureId(item.getFeatureId());
            results.add(result);
        }
        return results;
    }

    /**
     * Only the feature id is printed.
     */
    @Override
    public String toString() {
        return LogHelper.newBuilder("")
                .append(featureId)
                .toString();
    }
}
