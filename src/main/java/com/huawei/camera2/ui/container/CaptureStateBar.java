/*
 * Hosts the views of the current mode's UI elements placed at the capture state bar location, and
 * updates them whenever the mode changes. The update runs on the UI thread, and only when the
 * context is an Activity. addedViews records which children this bar added. A refresh removes the
 * views given by subtraction(addedViews, new list) and adds those given by subtraction(new list,
 * addedViews).
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CaptureStateBar extends RelativeLayout implements PluginManagerInterface.CurrentModeChangedListener {
    private static final String TAG = CaptureStateBar.class.getSimpleName();
    /**
     * Kept in step with the children this bar adds and removes, so each refresh can compare
     * against it.
     */
    private List<View> addedViews = new ArrayList<>(10);

    public CaptureStateBar(Context context) {
        super(context);
    }

    public CaptureStateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureStateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CaptureStateBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void addNewViews(List<View> subViews) {
        List<View> newViewList = CollectionUtil.subtraction(subViews, this.addedViews);
        for (View view : newViewList) {
            addView(view);
        }
        // Recorded so that later refreshes compare against what is already attached.
        this.addedViews.addAll(newViewList);
    }

    private void refreshViews(List<UiElement> items) {
        List<View> subViews = UiControllerUtil.getViewsFromUiElements(items);
        removeOldViews(subViews);
        addNewViews(subViews);
    }

    private void removeOldViews(List<View> subViews) {
        List<View> toRemovedViewList = CollectionUtil.subtraction(this.addedViews, subViews);
        for (View view : toRemovedViewList) {
            removeView(view);
        }
        this.addedViews.removeAll(toRemovedViewList);
    }

    public void onCurrentModeChanged(@NonNull final ModePluginWrap currentMode) {
        // With a non-Activity context, the mode change is ignored and the bar keeps its current
        // views.
        if (getContext() instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                public void run() {
                    Log log = Log.begin(CaptureStateBar.TAG, "CaptureStateBar onCurrentModeChanged");
                    ArrayList<UiElement> captureStateUiElements = currentMode.getUiElements(Location.CAPTURE_STATE_BAR);
                    if (CollectionUtil.isEmptyCollection(captureStateUiElements)) {
                        // When there are no elements for this location, the removal pass runs with
                        // null as the new list and nothing is added.
                        CaptureStateBar.this.removeOldViews(null);
                    } else {
                        CaptureStateBar.this.refreshViews(captureStateUiElements);
                    }
                    // Requests a redraw after the children change.
                    CaptureStateBar.this.invalidate();
                    log.end();
                }
            });
        }
    }
}
