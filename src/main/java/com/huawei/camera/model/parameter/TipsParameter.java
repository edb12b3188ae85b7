/*
 * Forwards hint, bottom-tip and toast requests to the UiManager of the CameraActivity. The
 * constructor casts the context's activity to CameraActivity and caches its UiManager, so both
 * must be available when the object is built. Every method except showOnScreenHint(String) goes
 * through runOnUiThread, which runs at once on the UI thread and posts from any other thread.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.ui.UiManager;

/**The class to show hints and tips for camera.
 *
 */
public class TipsParameter extends AbstractParameter {

    /**
     * Both fields are cached once, so a UiManager the activity returns later is not picked up
     * here.
     */
    CameraActivity mActivity;

    UiManager mUiManager;

    public TipsParameter(CameraContext cameraContext) {
        super(cameraContext);
        mActivity = (CameraActivity) cameraContext.getActivity();
        mUiManager = mActivity.getUiManager();
    }
    
    public void showOnScreenHint(final int resId) {
        // show on UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showOnScreenHint(resId);
            }
        });
    }

    /**
     * Unlike the other methods, this calls UiManager on the caller's own thread.
     */
    public void showOnScreenHint(String msg) {
        mUiManager.showOnScreenHint(msg);
    }
    public void hideOnScreenHint(final int resId) {
        // hide on UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.hideOnScreenHint(resId);
            }
        });
    }
    
    public void showBottomTextTip(final int resId) {
        // show on UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showBottomTextTip(resId);
            }
        });
    }
    
    public void hideBottomTextTip(final int resId) {
        // hide on UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.hideBottomTextTip(resId);
            }
        });
    }
   
    /**
     * The String hide is posted to the UI thread, while the String show is not.
     */
    public void hideOnScreenHint(final String msg) {
        // hide on UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.hideOnScreenHint(msg);
            }
        });
    }
    
    /** show the toast on common UI.
     * 
     * @param resourceId the toast to display
     */
    public void showOnScreenToast(final int resourceId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showOnScreenToast(resourceId);
            }
        });
    }
    
    /**
     * The duration goes to UiManager unchanged; this class does not check it.
     */
    public void showOnScreenToast(final int resourceId, final int duration) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showOnScreenToast(resourceId, duration);
            }
        });
    }
    
    /**
     * Any once-only behavior comes from UiManager; this method only posts the call.
     */
    public void showOnScreenToastOnceInShowingState(final int resourceId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showOnScreenToastOnceInShowingState(resourceId);
            }
        });
    }
    
    public void showOnScreenToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showOnScreenToast(msg);
            }
        });
    }
}
