/*
 * A menu page inflated once from a layout. show and resume make it visible. hide and pause go
 * through hideMenuAnimation, which sets it GONE and, if notify is true, posts a
 * UiDisplayEventParameter update after 100 ms. hideNoAnimation sends that update at once. A back
 * press while visible asks UiManager to hide the menu.
 */
package com.huawei.camera.ui.page;

import android.view.View;
import android.widget.ScrollView;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.Log;

/**
 * Menu page of camera.
 */
public class ProMenuPage implements Page {
    private static final String TAG = "CAMERA3_" + ProMenuPage.class.getSimpleName();
    private View mLayout;
    private UiManager mUiManager;

    /**
     * Constructor.
     * @param uiManager UiManager reference
     * @param layoutId Layout resource id
     * @param viewInflater ViewInflater reference
     */
    public ProMenuPage(UiManager uiManager, int layoutId, ViewInflater viewInflater) {
        mUiManager = uiManager;
        mLayout = viewInflater.inflate(layoutId);
    }

    @Override
    public void hide() {
        hideMenuAnimation(true, true);
    }

    /**
     * To hide more menu without animation.
     * @param notify if true will trigger UiDisplayEventParameter.
     */
    public void hideNoAnimation(boolean notify) {
        // No guards, unlike hideMenuAnimation: the view is set GONE even if already hidden, and
        // the notification, when asked for, is sent every time.
        mLayout.setVisibility(View.GONE);
        if (notify) {
            notifyMenuHide();
        }
    }

    /**
     * Each missing piece, the context or the parameter, ends the call silently. Otherwise the
     * value is set and committed with refresh true.
     */
    private void notifyMenuHide() {
        CameraContext cameraContext = mUiManager.getCameraContext();
        if (cameraContext != null) {
            Parameter param = cameraContext.getCurrentParameter(UiDisplayEventParameter.class);
            if (param != null) {
                param.set(2);
                cameraContext.setParameter(param, true);
            }
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "MenuPage: show begin");
        if (hasAnimation()) {
            // ignore the show request when hiding or showing
            return;
        }
        mLayout.setVisibility(View.VISIBLE);
        showMenuAnimation();
        Log.d(TAG, "MenuPage: show end");
    }

    @Override
    public void resume() {
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public boolean onBackPressed() {
        // Reports back as handled while visible; the actual hide is left to UiManager.hideMenu.
        boolean handled = (mLayout.getVisibility() == View.VISIBLE);
        if (handled && !hasAnimation()) {
            mUiManager.hideMenu();
        }
        return handled;
    }

    private void showMenuAnimation() {
    }

    /**
     * Hide menu animation.
     * @param notify if notify mode page
     * @param fadeOutBackground if the background fades out
     */
    public void hideMenuAnimation(final boolean notify, boolean fadeOutBackground) {
        // Returns early if already GONE, so repeated hides send at most one notification.
        if (mLayout.getVisibility() == View.GONE || hasAnimation()) {
            // ignore click when hiding.
            return;
        }
        mLayout.setVisibility(View.GONE);
        if (notify) {
            // The posted runnable checks the UiManager, context and capture mode again 100 ms
            // later, and returns quietly if any is missing.
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mUiManager == null) {
                        return;
                    }
                    CameraContext context = mUiManager.getCameraContext();
                    if (context == null) {
                        return;
                    }
                    CaptureModeParameter mode = context.getParameter(
                            CaptureModeParameter.class);
                    // No notification while the capture mode has a fake mode set, or when no mode
                    // parameter exists.
                    if (mode == null || mode.getFakeMode() != null) {
                        return;
                    }
                    notifyMenuHide();
                }
            }, 100);
        }
    }

    private boolean hasAnimation() {
        return false;
    }

    /**
     * reset menu position when the menu is resumed.
     */
    public void resetScrollPosition() {
        // Scrolls the more_options view to its top if the layout has one.
        ScrollView scrollView = (ScrollView) mLayout
                .findViewById(R.id.more_options);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
}
