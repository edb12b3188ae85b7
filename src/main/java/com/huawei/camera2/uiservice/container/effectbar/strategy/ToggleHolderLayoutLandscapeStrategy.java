/*
 * Lays out up to three toggles inside the effect bar's toggle holder for landscape products. Two
 * states drive the placement: whether the mode switcher is shown, passed in through
 * onModeSwitcherShown, and the device orientation, received as bus events. The holder calls back
 * into layoutToggle for each child, and relayoutToggles repeats that for every current child
 * whenever either state changes. onFinishInflate must run before onModeSwitcherShown, because
 * relayout reads the holder it looks up. The constructor registers with the bus, so the effect
 * bar's context must implement BusController.
 */
package com.huawei.camera2.uiservice.container.effectbar.strategy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.container.effectbar.EffectBarToggleHolder;
import com.huawei.camera2.ui.container.effectbar.IToggleLayoutProcessor;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

public class ToggleHolderLayoutLandscapeStrategy
				implements IToggleLayoutProcessor, IToggleHolderLayoutStrategy {
    private static final String TAG = ToggleHolderLayoutLandscapeStrategy.class.getSimpleName();
    private EffectBarToggleHolder mHolderToggleButton;
    private EffectBarLayoutController mEffectBarLayoutController;
    private View mEffectBar;
    private boolean mIsModeSwitcherShown;
    /**
     * Used until the first orientation event arrives.
     */
    private int mOrientation = 270;


    /**
     * Constructor.
     * @param effectBar
     * @param effectBarLayoutController
     */
    public ToggleHolderLayoutLandscapeStrategy(View effectBar, EffectBarLayoutController effectBarLayoutController) {
        mEffectBarLayoutController = effectBarLayoutController;
        mEffectBar = effectBar;
        ((BusController) (mEffectBar.getContext())).getBus().register(this);
    }

    /**
     * Preview movement, mode changes and persistent view visibility do not affect this layout.
     */
    @Override
    public void setNeedMovePreview(boolean isNeedMovePreview) {

    }

    @Override
    public void onCurrentModeChanged() {

    }

    @Override
    public void onPersistentViewShown(boolean isShown) {

    }


    /**
     * Get notified when orientation state change.
     * @param orientationChanged OrientationChanged event.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        // An orientation value of -1 is ignored, so the last known orientation stays in effect.
        if (orientationChanged == null || orientationChanged.getOrientationChanged() == -1) {
            return;
        }
        mOrientation = orientationChanged.getOrientationChanged();
        // Orientation only changes placement while the switcher is shown, so no relayout is needed
        // otherwise.
        if (mIsModeSwitcherShown) {
            relayoutToggles();
        }
    }

    @Override
    public void onFinishInflate() {
        mHolderToggleButton = (EffectBarToggleHolder) mEffectBar.findViewById(R.id.holderToggleButton);
        // Registers this object so the holder asks it to position each toggle.
        mHolderToggleButton.setToggleLayoutProcessor(this);
    }

    @Override
    public void onModeSwitcherShown(boolean isShown) {
        mIsModeSwitcherShown = isShown;
        if (isShown) {
            // With the switcher shown, the effect bar's right margin and the inner view's right
            // margin both go back to zero.
            mEffectBarLayoutController.restoreAlign();
            View viewEffectBarInner = mEffectBar.findViewById(R.id.effectBarInner);
            if (viewEffectBarInner != null) {
                ((ViewGroup.MarginLayoutParams) viewEffectBarInner.getLayoutParams()).rightMargin = 0;
            }
        } else {
            // The inner view gets the opposite of the bar's margin. Example: a bar right margin of
            // 300 gives an inner right margin of -300.
            int offset = mEffectBarLayoutController.alignToIndicatorBar();
            View viewEffectBarInner = mEffectBar.findViewById(R.id.effectBarInner);
            if (viewEffectBarInner != null) {
                ((ViewGroup.MarginLayoutParams) viewEffectBarInner.getLayoutParams()).rightMargin = -offset;
            }
        }
        // Runs in both branches, so each toggle's layout params match the new switcher state.
        relayoutToggles();
    }

    private void relayoutToggles() {
        int count = mHolderToggleButton.getChildCount();
        for (int i = 0; i < count; ++i) {
            View toggle = mHolderToggleButton.getChildAt(i);
            layoutToggle(toggle, i);
        }
    }

    /** Bottom offset value. */
    public final int BOTTOM_OFFSET_VALUE = AppUtil.dpToPixel(8);

    @Override
    public void layoutToggle(View toggle, int index) {
        // With the switcher shown, every toggle is pinned to the right edge, to the top or bottom
        // depending on orientation, and indexes 1 and 2 are pushed further left by a right margin.
        if (mIsModeSwitcherShown) {
            RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A degree of 0 or 180 pins the toggle to the bottom; 90 or 270 pins it to the top.
            if (CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(mOrientation) % 180 == 0) {
                lpParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                lpParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lpParent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (index == 0) {
                lpParent.rightMargin = 0;
            } else if (index == 1) {
                lpParent.rightMargin = BOTTOM_OFFSET_VALUE + EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE;
            } else if (index == 2) {
                lpParent.rightMargin = EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE * 2;
            } else {
                Log.w(TAG, "layoutToggle " + index + " failed, reach max child count");
            }
            toggle.setLayoutParams(lpParent);
        } else {
            // With the switcher hidden, index 0 goes to the top and index 1 to the bottom. Index 2
            // is centred when it is a ScrollBarToggle; otherwise it sits at the bottom, raised by
            // a bottom margin.
            RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (index == 0) {
                lpParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (index == 1) {
                lpParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (index == 2) {
                if (toggle instanceof ScrollBarToggle) {
                    lpParent.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    lpParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpParent.setMargins(0, 0, 0, EffectBarToggleHolder.SECOND_ITEM_MARGIN_LEFT_VALUE);
                }
            } else {
                Log.w(TAG, "layoutToggle " + index + " failed, reach max child count");
            }
            toggle.setLayoutParams(lpParent);
        }
    }

}
