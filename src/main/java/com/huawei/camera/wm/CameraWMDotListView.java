/*
 * Dot indicator row for the watermark list, positioned below the list by a top margin that changes
 * with device orientation. setLayoutParams() computes and stores the portrait and landscape
 * margins and installs the first RelativeLayout parameters. Later, onOrientationChanged reuses
 * those stored margins and edits the installed parameters in place, so setLayoutParams() must run
 * first.
 */
package com.huawei.camera.wm;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;
import com.huawei.watermark.ui.watermarklib.WMDotListView;

public class CameraWMDotListView extends WMDotListView {

    private int mDotListViewPortraitMarginTop;
    private int mDotListViewLandscapeMarginTop;

    public CameraWMDotListView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setLayoutParams() {
        mDotListViewPortraitMarginTop = getContext().getResources().
                getDimensionPixelSize(R.dimen.dotlistview_margin_top);
        int hlistviewheight = getContext().getResources().
                getDimensionPixelSize(R.dimen.horizontal_listview_height);
        int screenheight = AppUtil.getScreenHeight();
        // The margin is clamped so the row's bottom edge does not go past the screen; for example,
        // margin 1500, list height 200 and screen 1600 give a margin of 1400.
        if (screenheight < (mDotListViewPortraitMarginTop + hlistviewheight)) {
            mDotListViewPortraitMarginTop = screenheight - hlistviewheight;
        }
        // Landscape uses half the portrait margin; the clamped 1400 becomes 700.
        mDotListViewLandscapeMarginTop = mDotListViewPortraitMarginTop / 2;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (getContext().getResources().getDimensionPixelSize(R.dimen.dotlistview_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.horizontal_listview_height));
        rl.topMargin = mDotListViewPortraitMarginTop;
        rl.bottomMargin = getContext().getResources().
                getDimensionPixelSize(R.dimen.dotlistview_margin_bottom_portrait);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(rl);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        setLayoutParams(orientation);
    }

    public void setLayoutParams(int orientation) {
        // The cast assumes the parameters installed by setLayoutParams(); before that call they
        // may be null or of another type.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) getLayoutParams();
        // Orientations 0 and 180 count as portrait, and any other value, such as 90 or 270, counts
        // as landscape.
        rl.topMargin = (orientation == 0 || orientation == 180) ? mDotListViewPortraitMarginTop
                : mDotListViewLandscapeMarginTop;
        // The dimension is already in pixels, so it is used as is, matching setLayoutParams().
        rl.bottomMargin = (orientation == 0 || orientation == 180) ? getContext().getResources()
                .getDimensionPixelSize(R.dimen.dotlistview_margin_bottom_portrait) : getContext().getResources()
                .getDimensionPixelSize(R.dimen.dotlistview_margin_bottom_landscape);
        setLayoutParams(rl);
    }
}
