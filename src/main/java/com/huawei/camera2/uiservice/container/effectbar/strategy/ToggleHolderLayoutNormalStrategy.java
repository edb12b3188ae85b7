/*
 * Moves the toggle holder inside the effect bar between two positions as the mode switcher shows
 * or hides. When the switcher is shown, the holder is inserted just before the transient view and
 * given its default margins. When it is hidden, the holder is inserted after the persistent view
 * and raised by a negative top margin that follows the indicator bar alignment. Switcher
 * visibility, persistent view visibility and the preview move flag are kept as fields, and the
 * mode change and margin helpers read them. onFinishInflate must run before the other callbacks,
 * since they use the views it looks up.
 */
package com.huawei.camera2.uiservice.container.effectbar.strategy;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

public class ToggleHolderLayoutNormalStrategy implements IToggleHolderLayoutStrategy {
    private static final String TAG = ToggleHolderLayoutNormalStrategy.class.getSimpleName();
    private static int sToggleHolderHeight = AppUtil.getDimensionPixelSize(R.dimen.effectbar_toggle_holder_height);
    private ViewGroup mEffectBar;
    private EffectBarLayoutController mEffectBarLayoutController;
    private static final boolean IS_SCREEN_RATIO_18_9 = AppUtil.isResolutionRatioSupportRatio18_9();
    private View mHolderToggleButton;
    private View mHolderTransientView;
    private View mHolderPersistentView;
    private boolean mNeedMovePreview = false;
    /**
     * Starts as true, so a mode change before any switcher event leaves the holder where it is.
     */
    private boolean isModeSwitcherShown = true;
    private boolean mIsPersistentViewShown = false;

    /**
     * Constructor.
     * @param effectBar
     * @param effectBarLayoutController
     */
    public ToggleHolderLayoutNormalStrategy(ViewGroup effectBar, EffectBarLayoutController effectBarLayoutController) {
        mEffectBarLayoutController = effectBarLayoutController;
        mEffectBar = effectBar;
    }

    @Override
    public void onFinishInflate() {
        mHolderToggleButton = mEffectBar.findViewById(R.id.holderToggleButton);
        mHolderTransientView = mEffectBar.findViewById(R.id.holderTransientView);
        mHolderPersistentView = mEffectBar.findViewById(R.id.holderPersistentView);
    }

    @Override
    public void setNeedMovePreview(boolean isNeedMovePreview) {
        // Moving the preview is disabled, so the flag always stays off.
        mNeedMovePreview = false;
    }

    /**
     * After a mode change, the holder is re-aligned only when the switcher is hidden on a
     * non-landscape product, because the indicator bar may have moved. The persistent view's
     * margin is refreshed every time.
     */
    @Override
    public void onCurrentModeChanged() {
        if (!isModeSwitcherShown && !CustomConfigurationUtil.isLandScapeProduct()) {
            moveToggleToIndicatorBar();
        }
        updatePersistentViewTopMargin();
    }

    @Override
    public void onPersistentViewShown(boolean isShown) {
        // Only recorded here; it is read on the next updatePersistentViewTopMargin call.
        mIsPersistentViewShown = isShown;
    }

    @Override
    public void onModeSwitcherShown(boolean isShown) {
        isModeSwitcherShown = isShown;
        int index = -1;
        // The holder is removed first so the child indexes found below do not count it.
        mEffectBar.removeView(mHolderToggleButton);
        // Example: with children [transient, persistent], showing the switcher finds index 0 and
        // gives [holder, transient, persistent], while hiding it finds 1 + 1 = 2 and appends the
        // holder after the persistent view.
        if (isShown) {
            restorePersistentViewTopMargin();
            restoreTogglePosition();
            int count = mEffectBar.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = mEffectBar.getChildAt(i);
                if (view == mHolderTransientView) {
                    index = i;
                    break;
                }
            }
        } else {
            // Unlike onCurrentModeChanged, this branch aligns to the indicator bar on landscape
            // products as well.
            moveToggleToIndicatorBar();
            int count = mEffectBar.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = mEffectBar.getChildAt(i);
                if (view == mHolderPersistentView) {
                    index = i + 1;
                    break;
                }
            }
        }

        UIUtil.removeParentView(mHolderToggleButton);
        // If the anchor view is not a child, index stays -1 and the holder is appended at the end.
        if (index >= 0) {
            Log.d(TAG, "move mHolderToggleButton to " + index + ",childCount=" + mEffectBar.getChildCount());
            mEffectBar.addView(mHolderToggleButton, index);
        } else {
            Log.w(TAG, "move mHolderToggleButton failed. index=" + index + ",childCount=" + mEffectBar
                    .getChildCount());
            mEffectBar.addView(mHolderToggleButton);
        }
    }


    /**
     * Does anything only on 18:9 screens. When the switcher is hidden, the persistent view is not
     * shown and the preview move flag is set, it pushes the persistent view down by the option
     * background height minus the tab bar height; otherwise it sets the margin to zero.
     */
    private void updatePersistentViewTopMargin() {

        if (IS_SCREEN_RATIO_18_9) {
            ViewGroup.LayoutParams marginLayoutParams = mHolderPersistentView.getLayoutParams();

            if (!isModeSwitcherShown && !mIsPersistentViewShown && mNeedMovePreview) {
                int tabHeight = AppUtil.getDimensionPixelSize(R.dimen.mode_entry_list_tab_bar_height);
                int optionBackgroundHeight = AppUtil.getDimensionPixelSize(R.dimen.over_default_preview_beauty_condition);
                ((ViewGroup.MarginLayoutParams) marginLayoutParams)
                        .topMargin = optionBackgroundHeight - tabHeight;
            } else {
                ((ViewGroup.MarginLayoutParams) marginLayoutParams).topMargin = 0;
            }
        }
    }

    /**
     * Resets the effect bar's alignment margin first, then gives the holder a zero top margin and
     * the bottom margin from the dimension resource.
     */
    private void restoreTogglePosition() {
        mEffectBarLayoutController.restoreAlign();
        ((ViewGroup.MarginLayoutParams) mHolderToggleButton.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) mHolderToggleButton.getLayoutParams())
                .bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.effectbar_toggle_holder_bottom_margin);
    }

    /**
     * Only on 18:9 screens; landscape products clear the left margin and others clear the top
     * margin.
     */
    private void restorePersistentViewTopMargin() {

        if (IS_SCREEN_RATIO_18_9) {
            ViewGroup.LayoutParams marginLayoutParams = mHolderPersistentView.getLayoutParams();
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                ((ViewGroup.MarginLayoutParams) marginLayoutParams).leftMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) marginLayoutParams).topMargin = 0;
            }
        }
    }

    /**
     * The holder's top margin becomes the negated bar offset minus the holder height. Example: an
     * offset of 1740 with a height of 120 gives -1860, less the option background minus tab bar
     * height when both the 18:9 and move flags hold.
     */
    private void moveToggleToIndicatorBar() {
        int offset = mEffectBarLayoutController.alignToIndicatorBar();
        int mHolderToggleButtonActiveTopMargin = -offset - sToggleHolderHeight;
        if (IS_SCREEN_RATIO_18_9 && mNeedMovePreview) {
            int tabHeight = AppUtil.getDimensionPixelSize(R.dimen.mode_entry_list_tab_bar_height);
            int optionBackgroundHeight = AppUtil.getDimensionPixelSize(R.dimen.over_default_preview_beauty_condition);
            mHolderToggleButtonActiveTopMargin = -offset - sToggleHolderHeight - (optionBackgroundHeight - tabHeight);
        }
        ((ViewGroup.MarginLayoutParams) mHolderToggleButton.getLayoutParams()).topMargin
                = mHolderToggleButtonActiveTopMargin;
        ((ViewGroup.MarginLayoutParams) mHolderToggleButton.getLayoutParams()).bottomMargin = 0;
        // Applies the changed margins to both the holder and the effect bar, which
        // alignToIndicatorBar just changed.
        mHolderToggleButton.requestLayout();
    }
}
