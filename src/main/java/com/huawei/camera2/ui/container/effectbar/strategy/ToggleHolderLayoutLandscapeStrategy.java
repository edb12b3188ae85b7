/*
 * Positions the toggles inside the effect bar's toggle holder on landscape products, with one
 * arrangement while the mode switcher is shown and another while it is hidden. It registers on the
 * event bus from the effect bar's context to track orientation, and it serves as the holder's
 * layout processor so the holder delegates child placement to layoutToggle. onFinishInflate must
 * run before onModeSwitcherShown, or before an orientation event that arrives while the switcher
 * is shown, because both paths use the holder view. Showing the switcher clears the indicator-bar
 * alignment, hiding it reapplies the alignment, and both cases then relay every toggle.
 */
package com.huawei.camera2.ui.container.effectbar.strategy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.effectbar.EffectBarToggleHolder;
import com.huawei.camera2.ui.container.effectbar.IToggleLayoutProcessor;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

/**
 * Toggle holder layout strategy for landscape products.
 */
public class ToggleHolderLayoutLandscapeStrategy implements IToggleLayoutProcessor, IToggleHolderLayoutStrategy {
    private static final String TAG = ToggleHolderLayoutLandscapeStrategy.class.getSimpleName();
    private boolean mIsModeSwitcherShown;
    private EffectBarToggleHolder mHolderToggleButton;
    private EffectBarLayoutController mEffectBarLayoutController;
    private View mEffectBar;
    /**
     * Orientation in degrees, used until the first valid orientation event arrives.
     */
    private int mOrientation = 270;

    /**
     * The effect bar's context must implement BusController for the registration below.
     */
    public ToggleHolderLayoutLandscapeStrategy(View effectBar, EffectBarLayoutController effectBarLayoutController) {
        mEffectBarLayoutController = effectBarLayoutController;
        this.mEffectBar = effectBar;
        ((BusController) mEffectBar.getContext()).getBus().register(this);
    }

    /**
     * The landscape layout ignores preview movement, mode changes and persistent view visibility,
     * so these three callbacks do nothing.
     */
    @Override
    public void setNeedMovePreview(boolean needMovePreview) {

    }

    @Override
    public void onCurrentModeChanged() {

    }

    @Override
    public void onPersistentViewShown(boolean isShown) {

    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // An orientation of -1 is ignored and the previous value is kept.
        if (event == null || (event.getOrientationChanged() == -1)) {
            return;
        }
        mOrientation = event.getOrientationChanged();
        // Only the switcher-shown arrangement depends on orientation, so toggles are not relaid
        // while the switcher is hidden.
        if (mIsModeSwitcherShown) {
            relayoutToggles();
        }
    }

    @Override
    public void onFinishInflate() {
        mHolderToggleButton = mEffectBar.findViewById(R.id.effect_bar_holder_toggle_button);
        // From here on the holder calls layoutToggle to place its children.
        mHolderToggleButton.setToggleLayoutProcessor(this);
    }

    @Override
    public void onModeSwitcherShown(boolean isShown) {
        mIsModeSwitcherShown = isShown;
        if (isShown) {
            mEffectBarLayoutController.restoreAlign();
            View effectBarInner = mEffectBar.findViewById(R.id.effect_bar_inner_except_toggle);
            ((ViewGroup.MarginLayoutParams) effectBarInner.getLayoutParams()).rightMargin = 0;
        } else {
            // The bar gets rightMargin = offset (for example -160), and the inner content gets
            // +160. This cancels the shift for everything except the toggle holder.
            int offset = mEffectBarLayoutController.alignToIndicatorBar();
            View effectBarInner = mEffectBar.findViewById(R.id.effect_bar_inner_except_toggle);
            ((ViewGroup.MarginLayoutParams) effectBarInner.getLayoutParams()).rightMargin = -offset;
        }
        // Runs in both branches because the arrangement in layoutToggle depends on the flag that
        // was just set.
        relayoutToggles();
    }

    /**
     * Relayout every toggle in the holder
     */
    private void relayoutToggles() {
        int count = mHolderToggleButton.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mHolderToggleButton.getChildAt(i);
            // The child position is passed as the index, which layoutToggle uses to choose the
            // slot.
            layoutToggle(view, i);
        }
    }

    @Override
    public void layoutToggle(View toggle, int index) {
        if (mIsModeSwitcherShown) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // A normalised degree that is a multiple of 180 anchors the row to the bottom; any
            // other degree anchors it to the top.
            if (CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(mOrientation) % 180 == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Toggles form a right-anchored row that steps leftwards: index 0 at 0, index 1 at M,
            // and index 2 at 2M, where M is SECOND_ITEM_MARGIN_LEFT_VALUE. An index of 3 or more
            // only logs and gets no margin, so it lands on top of index 0.
            if (index == 0) {
                lp.rightMargin = 0;
            } else if (index == 1) {
                lp.rightMargin = EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE;
            } else if (index == 2) {
                lp.rightMargin = EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE * 2;
            } else {
                Log.w(TAG, "layoutToggle " + index + " failed, reach max child count");
            }
            toggle.setLayoutParams(lp);

        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With the switcher hidden the layout is vertical: index 0 at the top, index 1 at the
            // bottom, and index 2 centred if it is a ScrollBarToggle or otherwise at the bottom,
            // raised by M.
            if (index == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (index == 1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (index == 2) {
                if (toggle instanceof ScrollBarToggle) {
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.setMargins(0, 0, 0, EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE);
                }
            } else {
                // An index of 3 or more still receives params, but with no position rule.
                Log.w(TAG, "layoutToggle " + index + " failed, reach max child count");
            }

            toggle.setLayoutParams(lp);

        }
    }

}
