/*
 * Keeps the overlay views of the current camera mode inside the preview container and lets other
 * code attach its own views on top. When the mode changes, the mode's preview-area UI elements are
 * turned into views, and only the difference against addedViews is applied; Conflictable views are
 * also registered in or dropped from a ConflictManager. Views given through addExternalView are
 * tracked in externalViews as well and survive mode changes until removed explicitly. List changes
 * are posted to the main thread, and hidePreviewOverlay/showPreviewOverlay toggle every added
 * view's alpha together with touch dispatch.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.IContainerAdapter;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewArea extends FrameLayout implements IPluginManager.CurrentModeChangedListener, IContainerAdapter {
    private static final String TAG = PreviewArea.class.getSimpleName();
    /**
     * When true, dispatchTouchEvent refuses every touch, so neither this container nor its
     * children react while the overlay is hidden.
     */
    private boolean mDisableTouchEvent;
    private ConflictManager previewIndicatorManager = new ConflictManager();
    /**
     * Every view this container attached itself, from both modes and external callers; the add and
     * remove differences are computed against it.
     */
    private List<View> addedViews = new ArrayList<>();
    /**
     * Views that came through addExternalView; they are excluded when a mode change removes old
     * views.
     */
    private List<View> externalViews = new ArrayList<>();

    public PreviewArea(Context context) {
        super(context);
    }

    public PreviewArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreviewArea(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View previewView() {
        return findViewWithTag("PreviewView");
    }

    @Override
    public void onCurrentModeChanged(final ModePluginWrap currentMode) {
        if (currentMode == null) {
            return;
        }
        // The context is cast to Activity, so this container needs an Activity context; the work
        // runs on the UI thread because it adds and removes child views.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "PreviewArea onCurrentModeChanged");
                List<UiElement> uiElementsInPreviewArea = currentMode.getUiElements(Location.PREVIEW_AREA);
                if (!(PreviewArea.this.previewIndicatorManager == null)) {
                    // A mode with no preview-area elements removes the mode views while keeping
                    // external ones.
                    if (CollectionUtil.isEmptyCollection(uiElementsInPreviewArea)) {
                        PreviewArea.this.removeOldViews(null);
                    } else {
                        PreviewArea.this.refreshViews(uiElementsInPreviewArea);
                    }
                }
                PreviewArea.this.invalidate();
                Log.end(TAG, "PreviewArea onCurrentModeChanged");
            }
        });
    }

    @Override
    public void addExternalView(final View view) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Goes through addNewViews so an external view is detached from any former parent
                // and registered with the conflict manager if it is Conflictable.
                PreviewArea.this.addNewViews(Arrays.asList(new View[]{view}));
                PreviewArea.this.externalViews.add(view);
            }
        });
    }

    @Override
    public void removeExternalView(final View view) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PreviewArea.this.removeViews(Arrays.asList(new View[]{view}));
                PreviewArea.this.externalViews.remove(view);
            }
        });
    }

    @Override
    public void removeAllExternalViews() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // removeViews also drops these views from addedViews before the list is cleared.
                PreviewArea.this.removeViews(PreviewArea.this.externalViews);
                PreviewArea.this.externalViews.clear();
            }
        });
    }

    private void refreshViews(List<UiElement> uiElementsInPreviewArea) {
        List<View> uiViews = UiControllerUtil.getViewsFromUiElements(uiElementsInPreviewArea);
        // Removal runs before adding, and both steps compare against addedViews, so a view already
        // attached is not added a second time.
        removeOldViews(uiViews);
        addNewViews(uiViews);
    }

    private void removeOldViews(List<View> uiViews) {
        // External views are kept until removed explicitly
        List<View> neededRemove = CollectionUtil.subtraction(this.addedViews, uiViews);
        neededRemove.removeAll(this.externalViews);
        removeViews(neededRemove);
    }

    private void removeViews(List<View> neededRemove) {
        for (View view : neededRemove) {
            if (view instanceof Conflictable) {
                this.previewIndicatorManager.remove((Conflictable) view);
            }
            // Alpha is reset to opaque so a view removed while the overlay was hidden does not
            // stay invisible wherever it is attached next.
            view.setAlpha(1.0f);
            removeView(view);
        }
        this.addedViews.removeAll(neededRemove);
    }

    private void addNewViews(List<View> uiViews) {
        List<View> neededAdd = CollectionUtil.subtraction(uiViews, this.addedViews);
        for (View view : neededAdd) {
            // FrameLayout.addView rejects a child that still has a parent, so the view is detached
            // from any previous one first.
            UIUtil.removeParentView(view);
            if (view instanceof Conflictable) {
                this.previewIndicatorManager.addChildConflictable((Conflictable) view);
            }
            addView(view);
        }
        this.addedViews.addAll(neededAdd);
    }

    public void showPreviewOverlay() {
        for (View view : this.addedViews) {
            view.setAlpha(1.0f);
        }
        this.mDisableTouchEvent = false;
    }

    public void hidePreviewOverlay() {
        for (View view : this.addedViews) {
            // Only alpha changes; the views stay attached and keep their layout.
            view.setAlpha(0.0f);
        }
        this.mDisableTouchEvent = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.mDisableTouchEvent) {
            // Returning false reports the touch as not consumed, so the parent can hand it to
            // other views.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
