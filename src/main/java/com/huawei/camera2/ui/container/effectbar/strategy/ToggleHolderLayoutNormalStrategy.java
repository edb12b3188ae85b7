/*
 * Relocates the toggle holder within the effect bar on non-landscape layouts. When the mode
 * switcher hides, the holder is re-inserted just after the persistent view and pulled up to the
 * indicator bar with a negative-offset top margin. When the switcher shows, the holder is
 * re-inserted just before the transient view and its margins are reset. On 18:9 screens where the
 * preview moves, an extra difference of two dimensions shifts both the holder and the persistent
 * view. setNeedMovePreview and onPersistentViewShown only store flags, which are read at the next
 * mode change or switcher toggle; onFinishInflate must run first to find the three child views.
 */
package com.huawei.camera2.ui.container.effectbar.strategy;

import android.view.View;
import android.view.ViewGroup;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

public class ToggleHolderLayoutNormalStrategy implements IToggleHolderLayoutStrategy {
    /**
     * Evaluated once at class load.
     */
    private static final boolean IS_SCREEN_RATIO_18_9 = AppUtil.isResolutionRatioSupportRatio18_9();
    private static final String TAG = ToggleHolderLayoutNormalStrategy.class.getSimpleName();
    // whether the preview is moved, which affects the toggle holder and persistent view margins
    private boolean mNeedMovePreview = true;
    /**
     * Defaults assume the switcher is visible, so no alignment is applied before the first
     * callback.
     */
    private boolean isModeSwitcherShown = true;
    private boolean mIsPersistentViewShown = false;
    private View mHolderToggleButton;
    private View mHolderTransientView;
    private View mHolderPersistentView;
    private ViewGroup mEffectBar;
    private EffectBarLayoutController mEffectBarLayoutController;
    private static int sToggleHolderHeight = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height);

    public ToggleHolderLayoutNormalStrategy(ViewGroup effectBar, EffectBarLayoutController effectBarLayoutController) {
        mEffectBarLayoutController = effectBarLayoutController;
        this.mEffectBar = effectBar;
    }

    @Override
    public void onFinishInflate() {
        this.mHolderToggleButton = mEffectBar.findViewById(R.id.effect_bar_holder_toggle_button);
        this.mHolderTransientView = mEffectBar.findViewById(R.id.effect_bar_holder_transient_view);
        this.mHolderPersistentView = mEffectBar.findViewById(R.id.effect_bar_holder_persistent_view);
    }

    @Override
    public void setNeedMovePreview(boolean needMovePreview) {
        this.mNeedMovePreview = needMovePreview;
    }

    @Override
    public void onCurrentModeChanged() {
        // The holder is only pulled to the indicator bar while the switcher is hidden, so only
        // then is the alignment recomputed on a mode change.
        if (!isModeSwitcherShown) {
            if (!CustomConfigurationUtil.isLandScapeProduct()) {
                moveToggleToIndicatorBar();
            }
        }
        updatePersistentViewTopMargin();
    }

    @Override
    public void onPersistentViewShown(boolean isShown) {
        mIsPersistentViewShown = isShown;
    }

    @Override
    public void onModeSwitcherShown(boolean isShown) {
        isModeSwitcherShown = isShown;
        int index = -1;
        // Removing the holder first means the sibling search below indexes children without it.
        mEffectBar.removeView(this.mHolderToggleButton);
        if (isShown) {
            restorePersistentViewTopMargin();
            restoreTogglePosition();

            int count = mEffectBar.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mEffectBar.getChildAt(i);
                // Inserting at the transient view's index places the holder directly before that
                // view.
                if (view == mHolderTransientView) {
                    index = i;
                    break;
                }
            }
        } else {
            moveToggleToIndicatorBar();

            int count = mEffectBar.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mEffectBar.getChildAt(i);
                if (view == mHolderPersistentView) {
                    // i + 1 places the holder directly after the persistent view.
                    index = i + 1;
                    break;
                }
            }
        }
        // Detaches the holder from any parent it still has, since addView requires a view with no
        // parent.
        UIUtil.removeParentView(this.mHolderToggleButton);
        // If the target sibling is missing the index stays -1 and the holder is appended at the
        // end.
        if (index >= 0) {
            Log.d(TAG, "move mHolderToggleButton to " + index + ",childCount=" + mEffectBar.getChildCount());
            mEffectBar.addView(this.mHolderToggleButton, index);
        } else {
            Log.w(TAG, "move mHolderToggleButton failed. index=" + index + ",childCount=" + mEffectBar.getChildCount());
            mEffectBar.addView(this.mHolderToggleButton);
        }
    }

    /**
     * Update the persistent view top margin on 18:9 screens. When the mode switcher is hidden,
     * the persistent view is hidden and the preview needs to move, the top margin is set to
     * {@code R.dimen.option_image_scroll_bar_height} minus {@code R.dimen.activity_tab_bar_height},
     * otherwise it is reset to 0.
     */
    private void updatePersistentViewTopMargin() {
        if (!IS_SCREEN_RATIO_18_9) {
            return;
        }
        ViewGroup.LayoutParams viewGroupLayoutParams = mHolderPersistentView.getLayoutParams();
        // Example: with option bar height 200 and tab bar height 150, the top margin becomes 50.
        // It is 0 whenever the switcher is shown, the persistent view is shown, or the preview
        // does not move.
        if (isModeSwitcherShown || mIsPersistentViewShown || !mNeedMovePreview) {
            ((ViewGroup.MarginLayoutParams) viewGroupLayoutParams).topMargin = 0;
        } else {
            int tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.activity_tab_bar_height);
            int optionImageViewHeight = AppUtil.getDimensionPixelSize(R.dimen.option_image_scroll_bar_height);
            ((ViewGroup.MarginLayoutParams) viewGroupLayoutParams).topMargin = optionImageViewHeight - tabBarHeight;
        }
    }

    /**
     * Restore the effect bar alignment and the holder toggle margins to their defaults.
     */
    private void restoreTogglePosition() {
        // Reverses moveToggleToIndicatorBar, which sets the bottom margin to 0 and the top margin
        // to a computed value.
        mEffectBarLayoutController.restoreAlign();
        ((ViewGroup.MarginLayoutParams) this.mHolderToggleButton.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) this.mHolderToggleButton.getLayoutParams()).bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_margin_bottom);
    }

    private void restorePersistentViewTopMargin() {
        if (!IS_SCREEN_RATIO_18_9) {
            return;
        }
        ViewGroup.LayoutParams viewGroupLayoutParams = mHolderPersistentView.getLayoutParams();
        // Landscape products reset the left margin instead of the top margin.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            ((ViewGroup.MarginLayoutParams) viewGroupLayoutParams).leftMargin = 0;
        } else {
            ((ViewGroup.MarginLayoutParams) viewGroupLayoutParams).topMargin = 0;
        }
    }

    private void moveToggleToIndicatorBar() {
        int offset = mEffectBarLayoutController.alignToIndicatorBar();
        // Example: an offset of -160 and a holder height of 120 give a top margin of 160 - 120 =
        // 40. On an 18:9 screen with a moving preview and a dimension difference of 50, it becomes
        // -10.
        int mHolderToggleButtonActiveTopMargin = -offset - sToggleHolderHeight;
        if (IS_SCREEN_RATIO_18_9 && mNeedMovePreview) {
            int tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.activity_tab_bar_height);
            int optionImageViewHeight = AppUtil.getDimensionPixelSize(R.dimen.option_image_scroll_bar_height);
            mHolderToggleButtonActiveTopMargin = -offset - sToggleHolderHeight - (optionImageViewHeight - tabBarHeight);
        }
        ((ViewGroup.MarginLayoutParams) this.mHolderToggleButton.getLayoutParams()).topMargin = mHolderToggleButtonActiveTopMargin;
        ((ViewGroup.MarginLayoutParams) this.mHolderToggleButton.getLayoutParams()).bottomMargin = 0;
    }

}
