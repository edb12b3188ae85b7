/*
 * Shows a privacy screen that can appear over the lock screen with an animated image, but only
 * when the product check, the super-privacy setting and display mode 3 all hold; otherwise it
 * closes at once. While it is shown, a FlipController registered in onCreate and unregistered in
 * onDestroy listens for fold changes. Touch events go to a SlideGestureDetector, whose onSlide
 * callback closes the activity on a mostly horizontal slide.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.shortcut.SuperPrivacyUtil;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

public class BalPrivacyActivity extends Activity implements SlideGestureDetector.OnSlideGestureListener {
    private ImageView animationImage;
    private FlipController flipController;
    private SlideGestureDetector gestureDetector;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three conditions must hold. A false product check skips the other two calls because
        // of short-circuit evaluation.
        boolean isFullDisplayMode = ProductTypeUtil.isBaliProduct() && SuperPrivacyUtil.isSuperPrivacyOn(this) && FoldScreenManager.getDisplayMode() == 3;
        if (!isFullDisplayMode) {
            finish();
            SecurityUtil.safeFinishActivity(this);
            return;
        }
        // When super privacy is enabled, ActivityUtil.finishActivity runs before this screen
        // builds its UI, and the same check later swaps the title text.
        if (SuperPrivacyUtil.isSuperPrivacyEnabled()) {
            ActivityUtil.finishActivity();
        }
        // Records the current display mode with AppUtil before the fold listeners are registered.
        AppUtil.setDisplayMode(FoldScreenManager.getDisplayMode());
        this.flipController = new FlipController(this);
        this.flipController.registerFoldListeners();
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        getWindow().addFlags(2621440);
        this.gestureDetector = new SlideGestureDetector(this, this, 2);
        setContentView(34013454);
        this.animationImage = (ImageView) findViewById(34603226);
        // When the animation view is missing from the layout, the static image, the animation
        // start and the title change are all skipped.
        if (this.animationImage != null) {
            ImageView staticImage = (ImageView) findViewById(34603225);
            if (staticImage != null) {
                staticImage.setImageResource(2131231789);
            }
            Drawable drawable = this.animationImage.getDrawable();
            // Only an AnimationDrawable is started; any other drawable is left as it is.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            if (SuperPrivacyUtil.isSuperPrivacyEnabled()) {
                TextView title = (TextView) findViewById(34603227);
                title.setText(2131887982);
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        FlipController flipController2 = this.flipController;
        // flipController is still null when onCreate returned early, so this check avoids
        // unregistering listeners that were never registered.
        if (flipController2 != null) {
            flipController2.unregisterFoldListeners();
        }
    }

    @Override
    public final boolean onSlide(float dX, float dY) {
        Log.debug("BalPrivacyActivity", "onSlide");
        // A slide closes the screen when its horizontal distance is at least its vertical one. For
        // example, dX=-120, dY=40 closes it, while dX=10, dY=90 does not, and a tie also closes
        // it. The method returns false in every case.
        if (Math.abs(dX) >= Math.abs(dY)) {
            SecurityUtil.safeFinishActivity(this);
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // gestureDetector is null if onCreate returned early; the event still reaches the default
        // handling either way.
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
