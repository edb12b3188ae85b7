/*
 * Fills in the car variant of the user guide screen. It makes the detail text scrollable, gives
 * both buttons the btn_bg background and reuses the default GPS page handling, while vlog and mode
 * pages do nothing. updateLayout sizes the text column, the bar guide and outer circle heights,
 * and a square guide image from the screen height.
 */
package com.huawei.camera2.ui.element.userguide;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.Log;

/**
 * This class is responsible for implements the details of car user guide UI.
 */
public class CarUserGuideUiUpdater extends UserGuideUiUpdater {
    private static final String TAG = CarUserGuideUiUpdater.class.getSimpleName();

    @Override
    protected void initProps() {
        Log.debug(TAG, "init");
        guideDetailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        leftButton.setBackgroundResource(R.drawable.btn_bg);
        rightButton.setBackgroundResource(R.drawable.btn_bg);
    }

    @Override
    public void updateGpsPageDetails() {
        updateDefaultGpsPageDetails();
    }

    @Override
    public void updateVlogPageDetails(boolean blnVersionRejected) {
        // not support
    }

    @Override
    public void updateModePageDetails() {
        // not support
    }

    @Override
    public void updateLayout() {
        updateTextLayout();
        updateBarGuide();
        updateImageViewInCar();

    }

    @Override
    public boolean loadModePageAnimDrawable(@NonNull String logoName) {
        // Always returns false; no mode drawable is loaded here.
        return false;
    }

    @Override
    public void loadModePageStaticDrawable() {
        // not support
    }

    @Override
    public void loadVlogModeDrawable() {
        // not support
    }

    @Override
    public void loadGpsPageDrawable() {
        updateDefaultGpsPageDrawable();
    }

    @Override
    public void updateGpsPageLayout(boolean gpsEnabled) {
        updateDefaultGpsPageLayout(gpsEnabled);
    }

    private void updateTextLayout() {
        View textView = parentLayout.findViewById(R.id.user_guide_right_view);
        textView.getLayoutParams().width = CameraColumnsUtils.getSuggestColumnWidth(parentLayout.getContext(),
                0);
    }

    private void updateBarGuide() {
        ImageView barGuide = parentLayout.findViewById(R.id.bar_guide);
        // Heights come from dimension resources, while widths stay as the layout sets them.
        barGuide.getLayoutParams().height = AppUtil.getDimensionPixelSize(R.dimen.user_guide_circle_size);
        View circleOutsideView = parentLayout.findViewById(R.id.circle_outside_view);
        circleOutsideView.getLayoutParams().height = AppUtil
                .getDimensionPixelSize(R.dimen.user_guide_circle_outside_view_size);
    }

    private void updateImageViewInCar() {
        int screenHeight = parentLayout.getContext().getResources().getDisplayMetrics().heightPixels;
        int statusHeight = AppUtil.getStatusBarHeight();
        // The status bar height is subtracted only when the result is non-negative; otherwise the
        // full screen height is kept.
        if (screenHeight - statusHeight >= 0) {
            screenHeight -= statusHeight;
        }
        View imageLayout = parentLayout.findViewById(R.id.eighty_percent_layout);
        // The image is a square half the usable height. A 2000 px screen with a 100 px status bar
        // gives 1900, so 950 px for both the layout and the image view.
        int imageSize = (int) (screenHeight * 0.5F);
        imageLayout.getLayoutParams().width = imageSize;
        imageLayout.getLayoutParams().height = imageSize;
        guideImageView.getLayoutParams().width = imageSize;
        guideImageView.getLayoutParams().height = imageSize;
    }
}
