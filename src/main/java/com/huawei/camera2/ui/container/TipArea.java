/*
 * Builds the tip views that show hints, toasts and text messages, and docks them in a content
 * layout. The constructor first stores the context, then creates the views through the overridable
 * initBusTipViewImpl, then looks up the event bus. A later call to init binds each created view to
 * the tip service, adds it to the layout returned by initContentLayout and registers it with the
 * given ConflictManager. Subclasses change which views exist and which layout receives them by
 * overriding those two hooks.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.platform.DefaultTipsPlatformService;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.element.TipViewImpl;

public class TipArea extends OrientationLinearLayout {
    protected Context context;
    protected Bus mBus;
    protected TipViewImpl tipTextView;
    protected TipViewImpl tipViewHint;
    protected TipViewImpl tipViewToast;
    protected TipViewImpl tipViewToastWithImage;
    protected TipViewImpl tipZoomTextView;

    public TipArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initBusTipViewImpl runs, because that hook, here and in subclasses,
        // builds the views from this field.
        this.context = context;
        initBusTipViewImpl();
        initBus();
    }

    protected void initBusTipViewImpl() {
        this.tipViewHint = new TipViewImpl(this.context, TipConfiguration.Type.TIP_HINT);
        this.tipViewToast = new TipViewImpl(this.context, TipConfiguration.Type.TIP_TOAST);
        this.tipTextView = new TipViewImpl(this.context, TipConfiguration.Type.TIP_TEXT_VIEW);
        this.tipZoomTextView = new TipViewImpl(this.context, TipConfiguration.Type.TIP_ZOOM_TEXT_VIEW);
        this.tipViewToastWithImage = new TipViewImpl(this.context, TipConfiguration.Type.TIP_TOAST_WITH_VIEW);
    }

    private void initBus() {
        UiController uiController = ((CameraActivity) getContext()).getUiController();
        // The bus is taken only once and only from a real controller, not the EmptyUIController
        // placeholder, so mBus stays null if the activity has no usable controller yet.
        if (this.mBus == null && uiController != null && uiController != EmptyUIController.getInstance()) {
            this.mBus = uiController.getBus();
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        super.setOrientation(orientation, animation);
    }

    public void init(ConflictManager conflictManager, PlatformService platformService) {
        LinearLayout linearLayout = initContentLayout();
        // The service registered for TipsPlatformService is cast to DefaultTipsPlatformService, so
        // any other implementation makes this throw ClassCastException.
        TipService tipManager = ((DefaultTipsPlatformService) platformService.getService(TipsPlatformService.class)).getTipService();
        // Each view is checked for null because a subclass may create only some of them;
        // TipAreaBottom creates just the toast, so the other four blocks are skipped there.
        if (this.tipViewHint != null) {
            tipManager.bindTipView(this.tipViewHint);
            linearLayout.addView(this.tipViewHint);
            conflictManager.addChildConflictable(this.tipViewHint);
        }
        if (this.tipTextView != null) {
            tipManager.bindTipView(this.tipTextView);
            linearLayout.addView(this.tipTextView);
            conflictManager.addChildConflictable(this.tipTextView);
        }
        if (this.tipViewToast != null) {
            tipManager.bindTipView(this.tipViewToast);
            linearLayout.addView(this.tipViewToast);
            conflictManager.addChildConflictable(this.tipViewToast);
        }
        if (this.tipZoomTextView != null) {
            tipManager.bindTipView(this.tipZoomTextView);
            linearLayout.addView(this.tipZoomTextView);
            conflictManager.addChildConflictable(this.tipZoomTextView);
        }
        if (this.tipViewToastWithImage != null) {
            tipManager.bindTipView(this.tipViewToastWithImage);
            linearLayout.addView(this.tipViewToastWithImage);
            conflictManager.addChildConflictable(this.tipViewToastWithImage);
        }
    }

    /**
     * Lays the tip bar out again after its container changed: the current orientation is applied
     * again without animation and a new layout pass is requested.
     */
    public void reArrangeLayout() {
        setOrientation(getRealOrientation(), false);
        requestLayout();
    }

    public LinearLayout initContentLayout() {
        // Looks the layout up among the inflated children, so init works only once the layout XML
        // has been inflated into this view.
        return (LinearLayout) findViewById(R.id.tip_bar_content);
    }
}
