/*
 * Shifts a 4:3 preview, and an optional blur view, upward when a reported rect reaches above the
 * preview's bottom edge. The shift is capped by a dimension resource. setPreviewView must run
 * before moveBasedOn, because it supplies the preview and looks up the two head background views
 * through the preview's Activity. Both head backgrounds are shown only when no shift applies. As a
 * Moveable it never moves other elements and reports no shown rect, so it only reacts to the rects
 * it is given.
 */
package com.huawei.camera2.ui.page;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Moves the 4:3 preview up when other rects overlap its bottom.</p>
 */
public class PreviewMoveController implements Moveable {
    private static final String TAG = PreviewMoveController.class.getSimpleName();
    /**
     * Read once when the class loads; this is the upper bound of the upward shift.
     */
    private static final int MAX_MOVE_DISTANCE = AppUtil.getDimensionPixelSize(R.dimen.option_image_scroll_bar_height);
    private View mPreview;
    private View mHeadBackground;
    private View mHeadBlackBackground;
    private View mBlurView;
    private Refresher mRrefresher;

    public void setPreviewView(View preview) {
        this.mPreview = preview;
        // The preview's context must be an Activity, or this cast throws ClassCastException.
        this.mHeadBackground = ((Activity) preview.getContext()).findViewById(R.id.head_background);
        this.mHeadBlackBackground = ((Activity) preview.getContext()).findViewById(R.id.head_black_background);
    }

    public void setBlurView(View blurView) {
        this.mBlurView = blurView;
    }

    public void refresh() {
        // Delegates to the refresher given through setRefresher, so that must be called first.
        this.mRrefresher.refresh();
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.mRrefresher = refresher;
    }

    @Override
    public int getMovePriority() {
        return 2;
    }

    @Override
    public void moveBasedOn(List<Rect> rectList) {
        int offset = 0;
        ViewGroup.MarginLayoutParams previewLp = (ViewGroup.MarginLayoutParams) mPreview.getLayoutParams();
        // Example: a width of 1080 and a height of 1440 gives 1.333, which matches. Any other
        // ratio, or a topMargin of 0, leaves the offset at 0.
        if (MathUtil.floatEqual(1.0f * previewLp.height / previewLp.width, 4.0f / 3.0f) && (previewLp.topMargin > 0)) {
            int previewBottom4To3 = UIUtil.get4To3PreviewBottom((Activity) mPreview.getContext());
            for (Rect rect : rectList) {
                // The first rect in list order that reaches above the 4:3 bottom decides the
                // offset, and later rects are ignored. Example: bottom 1600 and rect.top 1450 give
                // 150, which is then clamped to [0, MAX_MOVE_DISTANCE].
                if (rect.top < previewBottom4To3) {
                    offset = previewBottom4To3 - rect.top;
                    offset = MathUtil.clamp(offset, 0, MAX_MOVE_DISTANCE);
                    Log.d(TAG, "moveBasedOn offset " + offset);
                    break;
                }
            }
        }
        // Applied even when the offset is 0, which returns the preview to its resting position
        // after an earlier shift.
        mPreview.setTranslationY(-offset);
        if (mBlurView != null) {
            mBlurView.setTranslationY(-offset);
        }
        //head view default is show, when offset = 0 not move, make headBackground and headBlackBackground show
        if (mHeadBackground instanceof VisibleConflictable) {
            ((VisibleConflictable) mHeadBackground).setVisible(offset == 0 , 6);
        }
        if (mHeadBlackBackground != null) {
            mHeadBlackBackground.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean shouldMoveOthers() {
        return false;
    }

    @Override
    public Rect getShownRect() {
        return null;
    }
}
