/*
 * Holds six tip views, one per TipConfiguration type, created in the constructor. init binds each
 * to the tip manager, adds it to the child LinearLayout with id tip_framelayout, and registers it
 * with the ConflictManager. This binding happens only when the platform's TipsPlatformService is a
 * TipsPlatformServiceImpl. Visibility requests that carry a mask are passed to a
 * VisibleConflictableImpl that wraps this layout.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.platform.TipsPlatformServiceImpl;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.element.TipViewImpl;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.element.VisibleConflictableImpl;

/**
 * Tip LinearLayout.
 *
 */
public class TipLayout extends OrientationLinearLayout implements VisibleConflictable {
    /** Tip image view. */
    protected TipViewImpl tipImageView;
    /** Tip image view. */
    protected TipViewImpl tip2ImageView;
    /** Tip hint view. */
    protected TipViewImpl tipViewHint;
    /** Tip toast view. */
    protected TipViewImpl tipViewToast;
    /** Tip toast view with image view. */
    protected TipViewImpl tipViewToastWithImage;
    /** Tip text view. */
    protected TipViewImpl tipTextView;

    /** Layout used to contain the tips. */
    private LinearLayout contentLayout;
    /**
     * Created in a field initializer, which runs after the super constructor, wrapping this
     * layout.
     */
    private VisibleConflictableImpl visibleConflictImpl = new VisibleConflictableImpl(this);
    /** context. */
    protected Context context;
    /**
     * Create the tip layout.
     *
     * @param context the current context
     * @param attrs   the attribute set
     */
    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The tip views exist from construction but are attached to nothing until init runs.
        initBusTipViewImpl();
    }

    private void initBusTipViewImpl() {
        tipViewHint = new TipViewImpl(context, TipConfiguration.Type.TIP_HINT);
        tipViewToast = new TipViewImpl(context, TipConfiguration.Type.TIP_TOAST);
        tipTextView = new TipViewImpl(context, TipConfiguration.Type.TIP_TEXT_VIEW);
        tipViewToastWithImage = new TipViewImpl(context, TipConfiguration.Type.TIP_TOAST_WITH_VIEW);
        tipImageView = new TipViewImpl(context, TipConfiguration.Type.TIP_IMAGEVIEW);
        tip2ImageView = new TipViewImpl(context, TipConfiguration.Type.TIP_2_IMAGEVIEW);
    }

    /**
     * Initialize the tip layout.
     */
    public void init(@NonNull ConflictManager conflictManager, @NonNull PlatformService platformService) {
        // Looked up among this layout's inflated children, so init must run after they exist;
        // addView below is called on the result without a null check.
        contentLayout = initContentLayout();
        TipsPlatformService service = platformService.getService(TipsPlatformService.class);
        // Any other service implementation leaves contentLayout set, but no tip views are bound or
        // added.
        if (!(service instanceof TipsPlatformServiceImpl)) {
            return;
        }
        TipService tipsPlatformService = ((TipsPlatformServiceImpl) service).getTipManager();
        // Child order in contentLayout follows these blocks: image, second image, hint, text,
        // toast, toast with image, which differs from creation order. Because each view is added
        // here, a second call to init would add children that already have a parent, which Android
        // rejects with IllegalStateException.
        if (tipImageView != null) {
            tipsPlatformService.bindTipView(tipImageView);
            contentLayout.addView(tipImageView);
            conflictManager.addChildConflictable(tipImageView);
        }
        if (tip2ImageView != null) {
            tipsPlatformService.bindTipView(tip2ImageView);
            contentLayout.addView(tip2ImageView);
            conflictManager.addChildConflictable(tip2ImageView);
        }
        if (tipViewHint != null) {
            tipsPlatformService.bindTipView(tipViewHint);
            contentLayout.addView(tipViewHint);
            conflictManager.addChildConflictable(tipViewHint);
        }
        if (tipTextView != null) {
            tipsPlatformService.bindTipView(tipTextView);
            contentLayout.addView(tipTextView);
            conflictManager.addChildConflictable(tipTextView);
        }
        if (tipViewToast != null) {
            tipsPlatformService.bindTipView(tipViewToast);
            contentLayout.addView(tipViewToast);
            conflictManager.addChildConflictable(tipViewToast);
        }
        if (tipViewToastWithImage != null) {
            tipsPlatformService.bindTipView(tipViewToastWithImage);
            contentLayout.addView(tipViewToastWithImage);
            conflictManager.addChildConflictable(tipViewToastWithImage);
        }
    }

    /**
     * init content layout.
     *
     * @return the contentLayout
     */
    public LinearLayout initContentLayout() {
        /* Get the LinearLayout used to contain the tips */
        return (LinearLayout) findViewById(R.id.tip_framelayout);
    }

    @Override
    public void setVisibility(int visibility) {
        // Plain visibility changes skip the conflict handling used by setVisible.
        super.setVisibility(visibility);
    }

    @Override
    public boolean setVisible(boolean visible, int mask) {
        // Visibility with a mask is decided by the wrapped VisibleConflictableImpl, and its result
        // is returned unchanged.
        return visibleConflictImpl.setVisible(visible, mask);
    }
}
