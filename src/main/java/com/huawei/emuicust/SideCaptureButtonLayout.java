package com.huawei.emuicust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.Log;

/**
 * Layout at the screen's side that holds the side capture button and its guide image.
 */
public class SideCaptureButtonLayout extends RelativeLayout {
    private static final String TAG = "SideCaptureButtonLayout";

    private SideCaptureButton captureButton;
    private ImageView guideImage;

    /**
     * Creates the layout from code.
     *
     * @param context context
     */
    public SideCaptureButtonLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates the layout from a layout file.
     *
     * @param context context
     * @param attributeSet attributes
     */
    public SideCaptureButtonLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Takes the button and the guide image among the children, adding those that are missing.
     */
    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Checked before ImageView so the button is never taken as the guide image, even if it
            // is an ImageView. If there are several buttons, the last one found is kept.
            if (child instanceof SideCaptureButton) {
                captureButton = (SideCaptureButton) child;
            } else if (child instanceof ImageView && guideImage == null) {
                guideImage = (ImageView) child;
            }
        }
        // Missing children are created invisible and added, so init always passes a non-null
        // button and guide image.
        if (guideImage == null) {
            guideImage = new ImageView(getContext());
            guideImage.setVisibility(View.INVISIBLE);
            addView(guideImage);
        }
        if (captureButton == null) {
            captureButton = new SideCaptureButton(getContext(), null);
            captureButton.setVisibility(View.INVISIBLE);
            addView(captureButton);
        }
    }

    /**
     * Initializes the side capture button.
     *
     * @param manager plugin manager
     * @param cameraController camera controller
     * @param bus bus
     * @param platformService platform service
     */
    public void init(PluginManagerInterface manager, CameraController cameraController, Bus bus,
            PlatformService platformService) {
        Log.debug(TAG, "init");
        // Runs on every init, but the fields keep earlier values, so a second init adds no new
        // children.
        findChildren();
        captureButton.init(bus, manager, platformService, cameraController, guideImage);
    }

    /**
     * Sets whether the side capture function is on.
     *
     * @param functionOn whether the function is on
     */
    public void setFunctionOn(boolean functionOn) {
        // Before init the button is null and the call does nothing; the value is not kept for
        // later.
        if (captureButton != null) {
            captureButton.setFunctionOn(functionOn);
        }
    }

    /**
     * Takes the function value and refreshes the button for it.
     *
     * @param functionOn whether the function is on
     */
    public void setFunctionValueToView(boolean functionOn) {
        setFunctionOn(functionOn);
        if (captureButton != null) {
            captureButton.refreshOnMainThread();
        }
    }

    /**
     * Hides the layout while the immersion mode is shown.
     */
    public void enterImmersionMode() {
        // GONE rather than INVISIBLE, so the layout takes no room while hidden.
        setVisibility(View.GONE);
    }

    /**
     * Shows the layout again when the immersion mode ends; the button keeps its own visibility.
     */
    public void exitImmersionMode() {
        setVisibility(View.VISIBLE);
    }
}
