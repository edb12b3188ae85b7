/*
 * Tells a listener whether a target view's center lies inside the preview area. It is set up in a
 * chain with bus and setListener, then start registers it on the bus and on the view's attach
 * events; stop undoes both. The two @Subscribe handlers store the preview's top, bottom and end
 * edges from bus events and call update. update sends onChanged only while the view is attached
 * and the preview is not blurring. Before any event arrives all three edges are 0, so a view
 * centered below the top of the window is reported as outside.
 */
package com.huawei.camera2.utils.processor;

import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.squareup.otto.Subscribe;

public class PositionRelativeToPreviewUpdater {
    private static final String TAG = PositionRelativeToPreviewUpdater.class.getSimpleName();
    private View view;
    private Bus bus;
    private boolean isBlurShowing = false;
    private boolean isAttached = false;
    private int previewLayoutBottom;
    private int previewLayoutTop;
    private int previewLayoutEnd;
    private OnPositionChanged onPositionChanged;

    /**
     * set the position bus
     * 
     * @param bus bus
     * @return this instance
     */
    public PositionRelativeToPreviewUpdater bus(Bus bus) {
        this.bus = bus;
        return this;
    }

    /**
     * set the listener of position changed
     * 
     * @param target target view
     * @param listener listener
     * @return this instance
     */
    public PositionRelativeToPreviewUpdater setListener(View target, OnPositionChanged listener) {
        this.view = target;
        this.onPositionChanged = listener;
        return this;
    }

    /**
     * Registers on the bus and starts listening to the attach state of the target view.
     * 
     * @return true if success
     */
    public boolean start() {
        boolean result = true;
        // start does nothing and returns false unless the bus, target view and listener have all
        // been set. The warning carries only the first four stack frames, to show who called
        // start.
        if (bus == null || view == null || onPositionChanged == null) {
            RuntimeException e = new RuntimeException(getClass().getSimpleName()
                    + " : start failed, missing dependence objects.\n");
            StackTraceElement[] stackTraces = e.getStackTrace();
            e.setStackTrace(new StackTraceElement[] { stackTraces[0], stackTraces[1], stackTraces[2],
                    stackTraces[3] });
            Log.w(TAG, e);
            result = false;
        } else {
            // The current attach state is read here because the attach listener only reports later
            // changes.
            isAttached = view.isAttachedToWindow();
            bus.register(this);
            view.addOnAttachStateChangeListener(updateAttachState);
        }
        return result;
    }

    public boolean stop() {
        boolean result = true;
        if (bus == null || view == null || onPositionChanged == null) {
            result = false;
            Log.e(TAG, "stop failed, missing dependence objects");
        } else {
            bus.unregister(this);
            view.removeOnAttachStateChangeListener(updateAttachState);
        }
        return result;
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        // Only BLURRING and UNBLURED carry bounds worth storing; other blur states leave the
        // stored bounds and blur flag as they were.
        if (event.mBlurStatus == GlobalChangeEvent.BlurStatus.BLURRING
                || event.mBlurStatus == GlobalChangeEvent.BlurStatus.UNBLURED) {
            // For example, a top margin of 200 and a layout height of 1440 give top 200 and bottom
            // 1640.
            previewLayoutBottom = event.previewMarginTop + event.previewLayoutSize.getHeight();
            previewLayoutEnd = event.previewLayoutSize.getWidth();
            previewLayoutTop = event.previewMarginTop;
            isBlurShowing = event.mBlurStatus == GlobalChangeEvent.BlurStatus.BLURRING;
            update();
        }
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        previewLayoutEnd = event.getSize().getWidth();
        previewLayoutBottom = event.getPreviewMarginTop() + event.getSize().getHeight();
        previewLayoutTop = event.getPreviewMarginTop();
        update();
    }

    private void update() {
        // While blurring, updates are skipped, not queued; the next UNBLURED event stores the
        // bounds again and reports.
        if (isBlurShowing || !isAttached) {
            return;
        }
        int viewCenterY = UIUtil.getLocationInWindow(view).centerY();
        int viewCenterX = UIUtil.getLocationInWindow(view).centerX();
        // The range includes both ends, so with top 200 and bottom 1640, center Y values from 200
        // to 1640 count as inside and 1700 counts as outside.
        boolean isViewInsidePreview = viewCenterY <= previewLayoutBottom && viewCenterY >= previewLayoutTop;
        Log.d(TAG, "listener=" + onPositionChanged + " viewCenterY=" + viewCenterY + " isViewInsidePreview="
                + isViewInsidePreview);
        // On landscape products the vertical result is replaced: the view counts as inside when
        // its center X is at or left of the preview's width.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            isViewInsidePreview = viewCenterX <= previewLayoutEnd;
        }
        onPositionChanged.onChanged(isViewInsidePreview);
    }

    public static abstract class OnPositionChanged {
        public abstract void onChanged(boolean isViewInsidePreview);
    }

    private View.OnAttachStateChangeListener updateAttachState = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View view) {
            Log.d(TAG, view + " onViewAttachedToWindow");
            isAttached = true;
            // The update is posted to the view's message queue instead of being run here, so it
            // runs after this attach callback returns, and the view's position in the window is
            // read then.
            PositionRelativeToPreviewUpdater.this.view.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            isAttached = false;
            Log.d(TAG, view + " onViewDetachedFromWindow");
        }

    };
}
