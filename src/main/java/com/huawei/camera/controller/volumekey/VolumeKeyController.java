package com.huawei.camera.controller.volumekey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PreviewTouchEventProcessor;
import com.huawei.camera.controller.ShutterButtonKeyEventAdapter;
import com.huawei.camera.controller.ZoomController;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusEventListenerAdapter;
import com.huawei.camera.model.parameter.menu.VolumeKeyParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

/**
 * This class is used for controlling the event of pressing volume key. When press
 * the volume key, it might be used for several purpose such as: 1. Zoom in/out 2.
 * Shot photo 3.focus (up/down)
 *
 */
public class VolumeKeyController {
    private ZoomController mZoomController;
    private ManualFocusController mManualFocusController;
    private VolumeKeyParameter mVolumeKeyParameter;
    private CameraActivity mActivity;
    private CameraContext mCameraContext;
    private ShutterButton mShutterButton;
    private ShutterButtonKeyEventAdapter mShutterButtonKeyEventAdapter;
    /**
     * True from autofocus start until it ends or stops; zoom and focus key presses are ignored
     * meanwhile.
     */
    private boolean mIsFocusing = false;

    /**
     * create volume key controller.
     * @param context : used to create zoom control and manual focus controller.
     */
    public VolumeKeyController(Context context) {
        mActivity = (CameraActivity) context;
        mCameraContext = ((CameraActivity) context).getCameraContext();
        if (mCameraContext != null) {
            mVolumeKeyParameter = mCameraContext
            .getParameter(VolumeKeyParameter.class);
        }
        mZoomController = new ZoomController((Activity)context);
        mManualFocusController = new ManualFocusController((Activity)context);
    }

    /**
     * This function is triggered by pressing the key.
     *
     * @param isVolumeKeyUp The flag indicate volume key is plus or minus.
     *            isVolumeKeyUp is true means this key is the plus.
     * @param keyCode keyCode
     * @param event keyEvent
     * @return true if process successfully, false not exist volume key for
     *         different purpose...
     */
    public boolean onKeyDown(boolean isVolumeKeyUp, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Without the volume key parameter, the key is not handled and false is returned so the
        // system can use it.
        if (mVolumeKeyParameter != null) {
            // fold all group buttons
            mActivity.getUiManager().foldAllGroupButton();
            if ("zoom"
            .equalsIgnoreCase(mVolumeKeyParameter.get())) {
                if (mZoomController != null) {
                    // A zoom key press during autofocus is consumed but has no effect.
                    if (mIsFocusing) {
                        return true;
                    }
                    CameraReporter
                            .storeTempZoomMode("volumeKey");
                    mZoomController.zoom(isVolumeKeyUp);
                }
            } else if ("shutter"
            .equalsIgnoreCase(mVolumeKeyParameter.get())) {
                if (mShutterButtonKeyEventAdapter != null) {
                    CameraReporter.storeTempTriggerMode("volumeKey");
                    mShutterButtonKeyEventAdapter.onKeyDown(keyCode, event);
                }
            } else if ("focus"
            .equalsIgnoreCase(mVolumeKeyParameter.get())) {
                if (mManualFocusController != null) {
                    // During autofocus a focus key press is consumed with no change; it returns
                    // early, skipping the shared ret = true.
                    ret = mIsFocusing ? true
                    : mManualFocusController.onKeyDown(isVolumeKeyUp);
                }
                return ret;
            }

            // The key counts as handled for zoom, for shutter, and for any other setting value,
            // even when no action was taken.
            ret = true;
        }

        return ret;
    }

    /**
     * This function is triggered by releasing the key.
     *
     * @param keyCode keyCode
     * @param event keyEvent
     * @return true if process successfully, false not exist volume key for
     *         different purpose.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (mVolumeKeyParameter != null) {
            if ("zoom"
            .equalsIgnoreCase(mVolumeKeyParameter.get())) {
                if (mZoomController != null) {
                    mZoomController.zoomEnd();
                }
            } else if ("shutter"
            .equalsIgnoreCase(mVolumeKeyParameter.get())) {
                if (mShutterButtonKeyEventAdapter != null) {
                    mShutterButtonKeyEventAdapter.onKeyUp(keyCode, event);
                }
            } else {
                // Any value other than zoom or shutter ends manual focus on key up, including
                // values onKeyDown ignores.
                if (mManualFocusController != null) {
                    mManualFocusController.onManualFocusEnd();
                }
            }
            ret = true;
        }

        return ret;
    }


    /**
     * call this method when  the first frame is arrival.
     */
    public void onFirstPreviewStarted(PreviewTouchEventProcessor previewTouchEventProcessor) {
        if (mZoomController != null) {
            mZoomController.onFirstPreviewStarted(previewTouchEventProcessor);
        }
    }


    /**
     * initialize both the zoom and the manual focus controllers.
     */
    public void initialize() {
        // Both child controllers must be initialized before keys arrive; their onKeyDown calls use
        // parameters set up there.
        mZoomController.initialize();
        mManualFocusController.initialize();
        mShutterButton = (ShutterButton) mCameraContext.getActivity().findViewById(
							R.id.shutter_button);
        // The adapter is made only once, so repeated initialize calls keep the first shutter
        // button it was given.
        if (mShutterButtonKeyEventAdapter == null) {
            mShutterButtonKeyEventAdapter = new ShutterButtonKeyEventAdapter(mShutterButton);
        }
        // Cleared so a focus that was in progress before release does not block keys.
        mIsFocusing = false;
        ((CameraListener) mCameraContext).addAutoFocusEventListener(mAutoFocusEventListener);
    }

    /**
     * This separate listener only tracks autofocus state for key gating; ManualFocusController has
     * its own listener for mode changes.
     */
    private AutoFocusEventListener mAutoFocusEventListener = new AutoFocusEventListenerAdapter() {
        @Override
        public void onAutoFocusStart(Point position) {
            mIsFocusing = true;
        }

        @Override
        public void onAutoFocus(boolean focused) {
            mIsFocusing = false;
        }

        @Override
        public void onAutoFocusStop() {
            mIsFocusing = false;
        }
    };
    /**
     * release both the zoom and the manual focus controllers.
     */
    public void release() {

        if (mZoomController != null) {
            mZoomController.release();
        }
        if (mManualFocusController != null) {
            mManualFocusController.release();
        }
        mIsFocusing = false;
        ((CameraListener) mCameraContext).removeAutoFocusEventListener(mAutoFocusEventListener);
    }
}
