/*
 * Keeps a list of virtual views, one per quick zoom choice, laid out as equal-width slots across
 * the zoom bar so that touch exploration can act on the choices. updateVirtualView rebuilds the
 * list when the number of choices changes and repositions the slots around the current choice.
 * zoomOnTouchMode applies and announces the zoom of any selected slot, and it does so only while
 * the system reports touch exploration as enabled.
 */
package com.huawei.camera2.ui.render.zoom;

import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityManager;

import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.ui.ZoomUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Zoom Virtual View handler. Responsible for responding to Barrier-free operation
 */
class ZoomVirtualViewHandler {
    private static final String TAG = ZoomVirtualViewHandler.class.getSimpleName();
    private ZoomBar zoomBar;
    private ZoomDataManager zoomDataManager;
    private CopyOnWriteArrayList<VirtualView> virtualChildren;
    private AccessibilityManager accessibilityManager;

    /**
     * Constructor
     *
     * @param zoomBar Zoom Bar
     * @param zoomDataManager Zoom Data Manager
     */
    public ZoomVirtualViewHandler(ZoomBar zoomBar, ZoomDataManager zoomDataManager) {
        this.zoomBar = zoomBar;
        this.zoomDataManager = zoomDataManager;
        // If the service is missing or of another type, accessibilityManager stays null and
        // zoomOnTouchMode does nothing.
        Object service = zoomBar.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (service instanceof AccessibilityManager) {
            accessibilityManager = (AccessibilityManager) service;
        }
    }

    protected void clearVirtualView() {
        if (virtualChildren != null) {
            virtualChildren.clear();
            // Setting the list to null forces the next updateVirtualView call to rebuild it.
            virtualChildren = null;
        }
    }

    protected void updateVirtualView() {
        // The list is rebuilt only when the number of choices changes, so choices that change
        // value while keeping the same count keep their old zoomRatio.
        if (virtualChildren == null || virtualChildren.size() != zoomDataManager.getQuickChoiceSize()) {
            virtualChildren = new CopyOnWriteArrayList<>();
            for (ZoomChoice quickZoomValue : zoomDataManager.getQuickChoices()) {
                virtualChildren.add(new VirtualView(new Rect(), quickZoomValue.getZoomValue()));
            }
        }

        float position = zoomBar.getWidth() * 0.5f;
        // The slots are placed so that the current choice's slot is centred on the bar. For
        // example, with a width of 1000, a distance of 100 and the current choice at index 2, the
        // start is 500 - 200 - 50 = 250.
        float startPosition = position - ZoomInitStateDrawable
                .getEachQuickChoiceDistance() * zoomDataManager.getQuickChoiceIndex(zoomDataManager.getCurrentValue())
                - ZoomInitStateDrawable.getEachQuickChoiceDistance() / 2;
        float distance = ZoomInitStateDrawable.getEachQuickChoiceDistance();
        for (VirtualView virtualChild : virtualChildren) {
            // Java evaluates the arguments left to right, so left is the old start and right is
            // start + distance. Continuing the example, the slots are 250–350, 350–450 and
            // 450–550, each spanning the full bar height, with the float positions truncated to
            // int.
            virtualChild.rect.set((int) startPosition, 0, (int) (startPosition += distance), zoomBar.getHeight());
        }
    }

    protected void zoomOnTouchMode() {
        // Every selected slot triggers its own zoom change and spoken announcement, in list order.
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            if (virtualChildren != null) {
                for (VirtualView virtualView : virtualChildren) {
                    if (virtualView.isSelected) {
                        zoomBar.getZoomChangeListener().onZoomChange(virtualView.zoomRatio, true);
                        ZoomUtils.announceCurrentZoom(zoomBar, virtualView.zoomRatio, zoomDataManager.getMinValue());
                    }
                }
            }
        }
    }

    private static class VirtualView {
        private final Rect rect;
        private final float zoomRatio;

        /**
         * Nothing in this class sets this field to true.
         */
        private boolean isSelected = false;

        VirtualView(Rect rect, float zoomRatio) {
            this.rect = rect;
            this.zoomRatio = zoomRatio;
        }
    }
}
