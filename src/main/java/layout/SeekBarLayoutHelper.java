/*
 * Repositions the seek-bar controls inside a layout for a UiType. ALT_FOLD anchors the tab seek
 * bar, ruler bar, auto button and title to the top, and every other type anchors them to the
 * bottom. updateSeekBarLayout finds each child by id, skips any that is absent, and delegates the
 * ruler bar and auto button to updateRulerSeekAutoBarByType, which also reorders them in their
 * shared parent. Sizes are computed once at class initialisation and reused on every call.
 */
package layout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * layout helper class.
 */
public final class SeekBarLayoutHelper {
    private static final String TAG = "a";

    private static final int ICON_SIZE = AppUtil.dpToPixel(32);
    private static final int SMALL_PADDING = AppUtil.dpToPixel(10);
    private static final int MEDIUM_PADDING = AppUtil.dpToPixel(18);
    private static final int LARGE_PADDING = AppUtil.dpToPixel(24);
    private static final int TINY_MARGIN = AppUtil.dpToPixel(6);
    private static final int RTL_PADDING_START =
        AppUtil.getDimensionPixelSize(2131167252);
    private static final int RTL_PADDING_END =
        AppUtil.getDimensionPixelSize(2131167253);
    private static final int RULER_BOTTOM_PADDING =
        AppUtil.getDimensionPixelSize(2131167251);
    /**
     * update ruler seek bar and auto bar.
     *
     * @param rulerSeekBar ruler seek bar view.
     * @param btnAuto button auto view.
     * @param uiType ui type.
     */
    public static void updateRulerSeekAutoBarByType(View rulerSeekBar, View btnAuto, UiType uiType) {
        // Without an auto button, only the ruler bar's padding changes: ICON_SIZE on both sides,
        // with SMALL_PADDING on top for ALT_FOLD and at the bottom otherwise.
        if (btnAuto == null) {
            if (uiType == UiType.ALT_FOLD) {
                rulerSeekBar.setPadding(ICON_SIZE, SMALL_PADDING, ICON_SIZE, 0);
            } else {
                rulerSeekBar.setPadding(ICON_SIZE, 0, ICON_SIZE, SMALL_PADDING);
            }
            rulerSeekBar.requestLayout();
            return;
        }
        // Gravity and start/end margins are set on the button below, so its params must be
        // LinearLayout params. Anything else returns before any view is touched.
        ViewGroup.LayoutParams rawBtnLp = btnAuto.getLayoutParams();
        LinearLayout.LayoutParams btnLp
            = rawBtnLp instanceof LinearLayout.LayoutParams
            ? (LinearLayout.LayoutParams) rawBtnLp
            : null;
        if (btnLp == null) {
            Log.debug(TAG, "get layoutParams of btnAuto is null when updateRulerSeekAutoBarByType.");
            return;
        }
        // The parent must be a ViewGroup because both children are removed and re-added.
        ViewParent rawParent = rulerSeekBar.getParent();
        ViewGroup parent
            = rawParent instanceof View && rawParent instanceof ViewGroup
            ? (ViewGroup) rawParent
            : null;
        if (parent == null) {
            Log.debug(TAG, "get Parent of rulerSeekBar is null when updateRulerSeekAutoBarByType.");
            return;
        }
        // Clearing and re-adding sets the order: ruler then button for ALT_FOLD, button then ruler
        // otherwise. Any other child of this parent is dropped.
        parent.removeAllViews();
        if (uiType == UiType.ALT_FOLD) {
            parent.addView(rulerSeekBar);
            parent.addView(btnAuto);
            rulerSeekBar.setPadding(ICON_SIZE, SMALL_PADDING, MEDIUM_PADDING, 0);

            // The button sits at the top with no start margin and LARGE_PADDING at the end. Its
            // bottom margin is zeroed to undo the other branch.
            btnLp.gravity = Gravity.TOP;
            btnLp.setMarginStart(0);
            btnLp.setMarginEnd(LARGE_PADDING);
            btnLp.topMargin = SMALL_PADDING;
            btnLp.bottomMargin = 0;
        } else {
            parent.addView(btnAuto);
            parent.addView(rulerSeekBar);
            btnLp.gravity = Gravity.BOTTOM;
            btnLp.setMarginStart(AppUtil.getDimensionPixelSize(2131165403));
            btnLp.bottomMargin = AppUtil.getDimensionPixelSize(2131165402);

            // setPadding takes absolute left and right, so the two dimensions swap with layout
            // direction. This keeps RTL_PADDING_END on the start side in both directions.
            if (AppUtil.isLayoutDirectionRtl()) {
                rulerSeekBar.setPadding(RTL_PADDING_START, 0, RTL_PADDING_END, RULER_BOTTOM_PADDING);
            } else {
                rulerSeekBar.setPadding(RTL_PADDING_END, 0, RTL_PADDING_START, RULER_BOTTOM_PADDING);
            }
        }
        parent.requestLayout();
        rulerSeekBar.requestLayout();
        // The button's params were changed in place. Setting them back applies the change.
        btnAuto.setLayoutParams(btnLp);
    }

    /**
     * update seek bar layout.
     *
     * @param seekBarLayout seekbar layout view.
     * @param uiType ui type.
     */
    public static void updateSeekBarLayout(View seekBarLayout, UiType uiType) {
        if (seekBarLayout == null) {
            Log.debug(TAG, "seekBarLayout is null when updateSeekBarLayout.");
            return;
        }
        // Any of these ids may be missing from the layout, and each view is handled only when
        // found.
        View rulerOrTabSeekBar = seekBarLayout.findViewById(R.id.tab_seekBarWrapper);
        View rulerSeekBar = seekBarLayout.findViewById(R.id.ruler_seekBarWrapper);
        View seekTitle = seekBarLayout.findViewById(R.id.ticked_seekBar_title);
        View seekBarAuto = seekBarLayout.findViewById(R.id.btn_seek_bar_auto);
        // The tab seek bar stays horizontally centred and uses the same margin dimension, as a top
        // margin for ALT_FOLD or a bottom margin otherwise.
        if (rulerOrTabSeekBar != null) {
            ViewGroup.LayoutParams rawTabSeekBarLp = rulerOrTabSeekBar.getLayoutParams();
            FrameLayout.LayoutParams tabSeekBarLp
                = rawTabSeekBarLp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) rawTabSeekBarLp
                : null;
            if (tabSeekBarLp != null) {
                if (uiType == UiType.ALT_FOLD) {
                    tabSeekBarLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    tabSeekBarLp.setMargins(0, AppUtil.getDimensionPixelSize(2131167199), 0, 0);
                } else {
                    tabSeekBarLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    tabSeekBarLp.setMargins(0, 0, 0, AppUtil.getDimensionPixelSize(2131167199));
                }
                rulerOrTabSeekBar.setLayoutParams(tabSeekBarLp);
            }
        }

        if (rulerSeekBar != null) {
            // seekBarAuto may be null here, which updateRulerSeekAutoBarByType handles by changing
            // padding only.
            updateRulerSeekAutoBarByType(rulerSeekBar, seekBarAuto, uiType);
        }

        if (seekTitle != null) {
            ViewGroup.LayoutParams rawSeekBarTitleLp = seekTitle.getLayoutParams();
            FrameLayout.LayoutParams seekBarTitleVerticalLp
                = rawSeekBarTitleLp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) rawSeekBarTitleLp
                : null;
            // This return is the last step of the method, so it only skips the title update.
            if (seekBarTitleVerticalLp == null) {
                Log.debug(TAG, "seekBarTitleVerticalLp is null when updateTvTitleVertical.");
                return;
            }
            // The title keeps a TINY_MARGIN on each side. The vertical margin is SMALL_PADDING on
            // top for ALT_FOLD, or MEDIUM_PADDING at the bottom otherwise.
            if (uiType == UiType.ALT_FOLD) {
                seekBarTitleVerticalLp.gravity = Gravity.END | Gravity.TOP;
                seekBarTitleVerticalLp.setMargins(TINY_MARGIN, SMALL_PADDING, TINY_MARGIN, 0);
            } else {
                seekBarTitleVerticalLp.gravity = Gravity.END | Gravity.BOTTOM;
                seekBarTitleVerticalLp.setMargins(TINY_MARGIN, 0, TINY_MARGIN, MEDIUM_PADDING);
            }
            seekTitle.setLayoutParams(seekBarTitleVerticalLp);
        }
    }
}
