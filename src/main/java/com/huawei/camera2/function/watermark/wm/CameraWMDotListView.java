/*
 * Places the watermark dot list horizontally centered at a top margin taken from screen and
 * preview geometry, and re-aims it when the device rotates. setLayoutParams() stores that margin
 * in mDotListViewPortraitMarginTop. setLayoutParams(int), reached through onOrientationChanged,
 * maps the device degree to a view rotation kept in orientation. After 200 ms it applies
 * translation and rotation through one of the two adjust methods, and both of them read the stored
 * margin. setLayoutParams() must therefore run before a rotation, or the translations are computed
 * from a margin of 0.
 */
package com.huawei.camera2.function.watermark.wm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.watermark.ui.watermarklib.WMDotListView;

/**
 * The DotListView of waterMark
 */
public class CameraWMDotListView extends WMDotListView {
    private static final String TAG = CameraWMDotListView.class.getSimpleName();
    /**
     * The view rotation in degrees, only ever 0, 90 or 270. It is written by setLayoutParams(int)
     * and read later by the delayed adjust methods.
     */
    private int orientation = 0;
    private int mDotListViewPortraitMarginTop;
    private int mDotListViewLandscapeMarginTop;

    /**
     * Constructor
     * @param context <code>Context</code>
     */
    public CameraWMDotListView(Context context) {
        super(context);
        // transparent background
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setLayoutParams() {
        // Starts from a dimension resource; every branch except the one that can never run
        // replaces this value with a product-specific one.
        mDotListViewPortraitMarginTop = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(
                2131361864));
        int hlistviewheight = getContext().getResources().getDimensionPixelSize(
                2131362074);
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            // On landscape products the margin is the screen width minus the strip height, so the
            // strip ends exactly at the screen-width distance from the top.
            mDotListViewPortraitMarginTop = AppUtil.getScreenWidth() - hlistviewheight;
        } else if (CustomConfigurationUtil.isLandScapeProduct()) {
            int screenheight = AppUtil.getScreenHeight();
            if (screenheight < (mDotListViewPortraitMarginTop + hlistviewheight)) {
                mDotListViewPortraitMarginTop = screenheight - hlistviewheight;
            }
            mDotListViewLandscapeMarginTop = (mDotListViewPortraitMarginTop) / 2;
        } else if (AppUtil.isPortraitTabProduct()) {
            // On portrait tablets the strip sits just above the bottom of the 4:3 preview, minus
            // one resource-sized trim of the preview height and a gap. For example, a screen width
            // of 1200 gives a preview 1600 px tall before the trim.
            int previewTop = UIUtil.get4To3PreviewMarginTop((Activity)getContext());
            // height of the 4:3 preview
            int previewScreenHeight = (int) (1.3333334F * AppUtil.getScreenWidth());
            previewScreenHeight -= AppUtil.getDimensionPixelSize(2131361929);
            mDotListViewPortraitMarginTop =
                previewTop + previewScreenHeight - hlistviewheight
                - getContext().getResources().getDimensionPixelSize(2131362166);
        } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            // Full-display foldables anchor to the screen bottom instead, subtracting the strip
            // height and two more dimension resources.
            mDotListViewPortraitMarginTop = AppUtil.getScreenHeight() - hlistviewheight
                - getContext().getResources().getDimensionPixelSize(2131362152)
                - getContext().getResources().getDimensionPixelSize(2131362166);
        } else {
            // Worked example: preview top 200 and width 1080 give a preview 1440 px tall. With a
            // strip height of 40 and a gap of 20, the margin is 200 + 1440 - 40 - 20 = 1580.
            int previewTop = UIUtil.get4To3PreviewMarginTop((Activity)getContext());
            int previewScreenHeight = (int) (1.3333334F * AppUtil.getScreenWidth());
            mDotListViewPortraitMarginTop =
                previewTop + previewScreenHeight - hlistviewheight
                - getContext().getResources().getDimensionPixelSize(2131362166);
        }
        // Width and height both come from dimension resources; the height uses the same resource
        // that was read into hlistviewheight.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
            getContext().getResources().getDimensionPixelSize(2131362156),
            this.getContext().getResources().getDimensionPixelSize(2131362074));
        rl.topMargin = mDotListViewPortraitMarginTop;
        rl.bottomMargin = this.getContext().getResources().getDimensionPixelSize(
                2131362075);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(rl);
    }

    @Override
    public void onOrientationChanged(int targetDegree) {
        setLayoutParams(targetDegree);
    }

    /**
     * @param targetDegree The degree of target
     */
    public void setLayoutParams(int targetDegree) {
        // Maps the device degree to the opposite view rotation: 90 becomes 270 and 270 becomes 90,
        // while 0, 180 and any other value become 0. Taking abs of the remainder turns -90 into
        // 90, so -90 also yields 270.
        int tempTargetDegree = Math.abs(targetDegree % 360);
        if (tempTargetDegree == 90) {
            orientation = 270;
        } else if (tempTargetDegree == 270) {
            orientation = 90;
        } else {
            orientation = 0;
        }
        // The adjustment runs 200 ms later on the UI thread and reads orientation at that time. If
        // a second call lands within the delay, both posted runnables use the latest value.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    adjustDotListPositionForLandProduct();
                } else {
                    adjustDotListPosition();
                }
                // Landscape products add 270 to the rotation: 0 becomes 270, 90 becomes 0, and 270
                // becomes 540 % 360 = 180.
                int rotation = (CustomConfigurationUtil.isLandScapeProduct() ? (orientation + 270) % 360 : orientation);
                setRotation(rotation);
                requestLayout();
            }
        }, 200);
    }

    private void adjustDotListPosition() {
        // When this view has not been measured yet (height 0), the method falls back to the root
        // view's measured height.
        int h = this.getMeasuredHeight();
        Log.d(TAG, "adjustDotListPosition, h:" + h + ";this:" + this);
        if (h == 0) {
            h = getRootView().getMeasuredHeight();
        }
        Log.d(TAG, "adjustDotListPosition, mTargetDegree: " + orientation);
        int halfMarginTop;
        if (AppUtil.isPortraitTabProduct()) {
            int portraitModePreviewTop = UIUtil.get4To3PreviewMarginTop((Activity) getContext());
            int previewScreenHeight = AppUtil.getScreenWidth() * 4 / 3;
            previewScreenHeight -= AppUtil.getDimensionPixelSize(2131361929);
            portraitModePreviewTop += previewScreenHeight / 2;
            portraitModePreviewTop -= AppUtil.getScreenWidth() / 2;
            // The half-screen-width terms cancel, leaving the strip center (margin + h/2) minus
            // the preview's vertical center. For example, 1580 + 20 - (200 + 1440/2) = 680.
            halfMarginTop = mDotListViewPortraitMarginTop + h / 2
            - (portraitModePreviewTop + AppUtil.getScreenWidth() / 2);
        } else {
            // Other products compute the same distance, but measure it against a dimension
            // resource plus half the screen width.
            halfMarginTop = mDotListViewPortraitMarginTop + h / 2
                - (getContext().getResources().getDimensionPixelSize(2131362076)
                + AppUtil.getScreenWidth() / 2);
        }
        // At 90 and 270 the strip moves up by halfMarginTop and sideways to within a resource
        // inset of the left (90) or right (270) edge. For example, width 1080, inset 30 and h 40
        // give an X shift of 540 - 30 - 20 = 490.
        if (this.orientation == 90) {
            this.setTranslationX(-(AppUtil.getScreenWidth() / 2
                    - getContext().getResources().getDimensionPixelSize(
                    2131362155) - h / 2));
            this.setTranslationY(-halfMarginTop);
        } else if (this.orientation == 270) {
            this.setTranslationX(AppUtil.getScreenWidth() / 2
                    - getContext().getResources().getDimensionPixelSize(
                    2131362155) - h / 2);
            this.setTranslationY(-halfMarginTop);
        } else {
            // At 0 degrees all translation is cleared, which returns the strip to its layout
            // position.
            this.setTranslationX(0);
            this.setTranslationY(0);
        }
        this.requestLayout();
    }

    private void adjustDotListPositionForLandProduct() {
        int h = this.getMeasuredHeight();
        Log.d(TAG, "adjustDotListPositionLand, h:" + h + ";this:" + this);
        if (h == 0) {
            h = getRootView().getMeasuredHeight();
        }
        // On landscape products the vertical reference center is built from the screen height, and
        // the 90 and 0 cases add further dimension offsets.
        if (this.orientation == 90) {
            this.setTranslationX(0);
            int translationDegree = -(mDotListViewPortraitMarginTop + h / 2
                    - (getContext().getResources().getDimensionPixelSize(2131362076)
                    + AppUtil.getScreenHeight() / 2));
            this.setTranslationY(translationDegree + getContext().getResources().getDimensionPixelSize(
                            2131362078));
        } else if (this.orientation == 270) {
            this.setTranslationX(AppUtil.getScreenWidth() / 2
                    - getContext().getResources().getDimensionPixelSize(
                    2131362155) - h / 2);
            this.setTranslationY(-(mDotListViewPortraitMarginTop + h / 2
                    - (getContext().getResources().getDimensionPixelSize(2131362076)
                    + AppUtil.getScreenHeight() / 2)));
        } else {
            this.setTranslationX((int) (mDotListViewPortraitMarginTop / 2.0 - getContext().getResources()
                            .getDimensionPixelSize(2131362079)));
            this.setTranslationY(
                    (AppUtil.getScreenWidth()) / 2 - mDotListViewPortraitMarginTop - getContext().getResources()
                            .getDimensionPixelSize(2131362080));
        }
        this.requestLayout();
    }
}
