/*
 * Base fragment for the plugin pages that moves a main view and a "back" layout between
 * full-screen and half-fold placement. recoverFullScreenPosition clears rotation and translation,
 * sizes the main view to fill its parent, and hides the back layout. translateHalfFoldPostion puts
 * both pivots at the top-left corner and sizes the main view through updateMainViewLayoutParam. It
 * then rotates both views by 90 degrees for portrait or shifts them down for landscape. Both
 * methods hide the main view while changing it and show it again at the end. invisableLayout and
 * resizeToHalfFold only log here; the activities call them on subclasses.
 */
package com.huawei.pluginmarket.ui.activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.shortcut.AltProductUtil;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.math.BigDecimal;

public class HalfFoldFragment extends Fragment {
    private static final String TAG = "d";
    /**
     * Held for subclasses; the positioning methods here take the back layout as a parameter
     * instead.
     */
    protected LinearLayout halffoldBack;

    public void invisableLayout() {
        Log.debug(TAG, "invisableLayout");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The activities call this with the half-fold flag and the orientation they just requested;
     * the base only logs.
     */
    public void resizeToHalfFold(boolean isHalfFold,int orientation) {
        Log.debug(TAG, "resizeToLandHalfFold");
    }

    /**
     * Both views must be non-null; nothing here checks them.
     */
    protected void recoverFullScreenPosition(View mainView, LinearLayout halffoldBack) {
        mainView.setVisibility(View.GONE);
        mainView.setRotation(0);
        // Only views with margin layout params are resized to MATCH_PARENT with no bottom margin;
        // other views keep their size but still lose rotation and translation.
        if (mainView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainView.getLayoutParams();
            int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = mWidth;
            layoutParams.height = mHeight;
            layoutParams.bottomMargin = 0;
            mainView.setLayoutParams(layoutParams);
        }
        mainView.setTranslationX(0);
        mainView.setTranslationY(0);
        halffoldBack.setRotation(0);
        halffoldBack.setTranslationX(0);
        halffoldBack.setTranslationY(0);

        mainView.requestLayout();
        halffoldBack.requestLayout();
        mainView.setVisibility(View.VISIBLE);
        halffoldBack.setVisibility(View.GONE);
    }

    protected void translateHalfFoldPostion(View mainView, LinearLayout halffoldBack, View bg, int rotation) {
        // Sum of two dimension resources. The second one on its own also sets the back layout's
        // offset below.
        final int marginLRight = AppUtil.getDimensionPixelSize(2131166690) + AppUtil.getDimensionPixelSize(2131166691);

        mainView.setVisibility(View.GONE);
        mainView.setPivotX(0f);
        mainView.setPivotY(0f);
        halffoldBack.setPivotX(0f);
        halffoldBack.setPivotY(0f);

        float halfScreenHeight = AppUtil.getDeviceScreenSize(getContext()).getHeight() / 2;
        // Runs before rotation and translation, so the height is already set when the view is
        // moved.
        updateMainViewLayoutParam(mainView, marginLRight, halfScreenHeight, rotation);

        // Portrait orientations rotate the views; landscape ones shift them down.
        if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            mainView.setRotation(90);
            // Portrait shift is half the screen height minus the margin; for example, 1100 - 60
            // moves the rotated main view 1040 px along X.
            BigDecimal mainMoveValue = new BigDecimal(String.valueOf(halfScreenHeight)).subtract(new BigDecimal(String.valueOf(marginLRight)));
            mainView.setTranslationX(mainMoveValue.floatValue());
            halffoldBack.setRotation(90);
            halffoldBack.setTranslationX(halfScreenHeight - AppUtil.getDimensionPixelSize(2131166691));
        } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            // In landscape the status bar height is removed first. For example, 1100 - 80 = 1020,
            // so the main view moves down 1020 + 60 = 1080 px. Orientations other than the four
            // listed get no rotation or translation.
            float realScreenHeight = halfScreenHeight - AppUtil.getStatusBarHeight();
            mainView.setRotation(0);
            BigDecimal mainMoveValue = new BigDecimal(String.valueOf(realScreenHeight)).add(new BigDecimal(marginLRight));
            mainView.setTranslationY(mainMoveValue.floatValue());
            halffoldBack.setTranslationY(realScreenHeight + AppUtil.getDimensionPixelSize(2131166691));
        }
        mainView.requestLayout();
        halffoldBack.requestLayout();
        mainView.setVisibility(View.VISIBLE);
        halffoldBack.setVisibility(View.VISIBLE);
    }

    protected void updateMainViewLayoutParam(View layout, int offsetX, float screenHeight, int rotation) {
        // Outside the Alta folded state this returns at once and the size stays as it was.
        if(!AltProductUtil.isAltaFolded()){
            return;
        }
        if (layout == null) {
            Log.error(TAG, "layout is invalid.");
            return;
        }
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            int mBottomMargin = 0;
            // A bottom margin equal to the navigation bar height is reserved only when navigation
            // status is 0 and the rotation is not plain PORTRAIT.
            if (AppUtil.getNavigationStatus() == 0 && !(rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                mBottomMargin = AppUtil.getNavigationBarHeight(getContext());
            }
            // For example, screenHeight 1100, offsetX 60 and margin 0 give a height of 1040; the
            // float height is truncated before the subtraction.
            layoutParams.height = (int) screenHeight - offsetX - mBottomMargin;
            layoutParams.bottomMargin = mBottomMargin;
            layout.setLayoutParams(layoutParams);
            layout.invalidate();
        }
    }
}
