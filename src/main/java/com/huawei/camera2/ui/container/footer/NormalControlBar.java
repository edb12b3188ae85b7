/*
 * Bottom bar shown outside recording that hands all camera-switch work to a single
 * ControlBarSwitcher, which getCameraSwitchController exposes to FooterBar. The switcher receives
 * this view in onFinishInflate and its services in init. Mode changes reach it on the UI thread,
 * and pause and resume are forwarded to it as well. The touch overrides only call the superclass.
 */
package com.huawei.camera2.ui.container.footer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * this class is normal control bar.
 */
public class NormalControlBar extends LinearLayout implements PluginManagerInterface.CurrentModeChangedListener {

    private static final String TAG = "NormalControlBar";
    /**
     * Assigned once at declaration and never replaced in this class, so it is non-null for the
     * bar's whole life.
     */
    private ControlBarSwitcher mSwitcher = new ControlBarSwitcher();

    public NormalControlBar(Context context) {
        super(context);
    }

    public NormalControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NormalControlBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * get camera switch controller
     *
     * @return the instance of CameraSwitchControllerInterface
     */
    public CameraSwitchControllerInterface getCameraSwitchController() {
        return mSwitcher;
    }

    /**
     * init controller
     *
     * @param pluginManager    manager
     * @param platformService  platform
     * @param cameraService    controller
     */
    public void init(PluginManagerInterface pluginManager, PlatformService platformService, CameraController cameraService) {
        // FooterBar.initStartupLayout calls this after finding the inflated bar by id. The
        // switcher uses this view's context.
        mSwitcher.init(this.getContext(), pluginManager, cameraService, platformService);
    }

    /**
     * FooterBar.onSwitchFacingKeyEvent combines this result with the bar's visibility to decide
     * whether the normal bar handles a key switch.
     */
    public boolean isSwitchCameraButtonAvailable() {
        if (null == mSwitcher) {
            return false;
        }
        return mSwitcher.isSwitchCameraButtonAvailable();
    }

    @Override
    public void onCurrentModeChanged(@NonNull final ModePluginWrap newModePluginWrap) {
        Context context = getContext();
        // The mode is forwarded only when the context is an Activity. Otherwise the switcher keeps
        // its previous mode.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    Log beginLogger = Log.begin(TAG, "NormalControlBar onCurrentModeChanged");
                    mSwitcher.onCurrentModeChanged(newModePluginWrap);
                    beginLogger.end();
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hands the bar to the switcher once its child views exist. This precedes init, which
        // FooterBar calls only after locating the inflated bar.
        mSwitcher.onFinishInflate(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * on pause
     */
    public void onPause() {
        if (null != mSwitcher) {
            mSwitcher.onPause();
        }
    }

    /**
     * on resume
     */
    public void onResume() {
        if (null != mSwitcher) {
            mSwitcher.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
