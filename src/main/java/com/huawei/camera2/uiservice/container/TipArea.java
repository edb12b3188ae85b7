/*
 * Routes rendered tip views into the screen's TipScreenArea, which is found inside the root view
 * and looked up again while it is still null. Each updateElements call detaches every view from
 * the previous result list and then attaches every view in the new one. addExternalView and
 * removeExternalView are the single path both updates and outside callers use.
 */
package com.huawei.camera2.uiservice.container;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.IContainerAdapter;
import com.huawei.camera2.ui.container.TipScreenArea;
import com.huawei.camera2.uiservice.IContainer;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.utils.UIUtil;

import java.util.Collections;
import java.util.List;

public class TipArea implements IContainerAdapter, IContainer {
    private TipScreenArea layout;
    /**
     * Starts empty so the first update has nothing to remove.
     */
    private List<RenderResult> lastResults = Collections.emptyList();
    private final ViewGroup rootView;

    public TipArea(ViewGroup rootView) {
        this.rootView = rootView;
        layout = (TipScreenArea) rootView.findViewById(R.id.tip_screen_area);
    }

    @Override
    public void updateElements(@Nullable List<RenderResult> results) {
        // A null list is treated as empty, so every previously added tip view is removed.
        if (results == null) {
            results = Collections.emptyList();
        }
        // There is no diffing here: all old views are removed and all new ones added, even if a
        // view appears in both lists.
        for (RenderResult item : lastResults) {
            removeExternalView(item.getView());
        }
        for (RenderResult item : results) {
            addExternalView(item.getView());
        }
        lastResults = results;
    }

    @Override
    public View getView() {
        // Tips are placed into the TipScreenArea inside rootView, so this container exposes no
        // view of its own.
        return null;
    }

    @Override
    public void reArrangeLayout() {
        if (layout == null) {
            layout = (TipScreenArea) rootView.findViewById(R.id.tip_screen_area);
        }
        layout.reArrangeLayout();
    }

    @Override
    public void addExternalView(View view) {
        if (layout == null) {
            layout = (TipScreenArea) rootView.findViewById(R.id.tip_screen_area);
        }
        if (layout != null) {
            // An Android view can have only one parent, so it is detached from any earlier
            // container before being added here.
            UIUtil.removeParentView(view);
            layout.addView(view);
        }
    }

    @Override
    public void removeExternalView(View view) {
        if (layout == null) {
            layout = (TipScreenArea) rootView.findViewById(R.id.tip_screen_area);
        }
        if (layout != null) {
            layout.removeView(view);
        }
    }

    @Override
    public void removeAllExternalViews() {

    }
}
