/*
 * Base activity for the camera: it builds a CameraManager, decides from the launch intent whether
 * the window runs as a secure camera over the lock screen, and ties its lifecycle to screen-off
 * and remote-control broadcasts. onCreate creates the manager and settles secure mode before
 * registering receivers, so the per-instance and the static screen-off receivers see the final
 * mSecureCamera value. onResume and onPause pair the remote-control receiver, the start/stop
 * broadcasts and a MediaStore provider client, and onDestroy unregisters the per-instance
 * screen-off receiver. A static flag, raised by an application-wide receiver on screen off and
 * cleared when a secure camera pauses, tells callers whether this is the first start since the
 * screen came on.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.opengl.GLRootView;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.NavigationBarTranslucentUtil;
import com.huawei.camera.util.Util;

/**
 * Base class for activities in Camera.
 */
public abstract class ActivityBase extends Activity {
    /**
     * Shared by all instances: true when the process starts, set true again by ScreenOffReceiver
     * on each screen off, and cleared by resetFirstStartAfterScreenOn.
     */
    private static boolean sFirstStartAfterScreenOn = true;
    /**
     * Held statically so that registerSecureCameraReceiver registers at most one
     * application-context receiver per process; it stays null until the first secure-camera
     * onCreate.
     */
    private static BroadcastReceiver sScreenOffReceiver = null;
    protected boolean mSecureCamera;
    protected CameraManager mCameraManager;
    private ContentProviderClient mContentProviderClient;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps firing while the activity
     * is paused.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // persist zoom value
            ZoomParameter parameter = mCameraManager
                    .getCurrentParameter(ZoomParameter.class);
            // getCurrentParameter can return null, and only in that case is persisting the zoom
            // value skipped.
            if (parameter != null) {
                parameter.persistValue();
            }

            // finish in screen off if current window use secure camera
            if (mSecureCamera) {
                // finish() does not end this method, so the GL view below is still disabled for
                // secure instances too.
                ActivityBase.this.finish();
            }

            // The GL root view is looked up by id and may be absent from the current layout, hence
            // the null check.
            GLRootView glRootView = (GLRootView) findViewById(R.id.gl_root_view);
            if (glRootView != null) {
                glRootView.disable(false);
            }
        }
    };

    /**
     * Registered only for remote-control launches, between onResume and onPause; a disconnect
     * broadcast ends the activity.
     */
    private BroadcastReceiver mRemoteControlDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ActivityBase",
                    "receive the remote control disconnected message");
            ActivityBase.this.finish();
        }
    };

    /**
     * While true, onPause skips the remote-control stop broadcast; subclasses set it through
     * setStartGallery.
     */
    private boolean mStartGallery = false;

    @Override
    public void onCreate(Bundle icicle) {
        // The manager is created before the receivers are registered, because the screen-off
        // receiver reads mCameraManager in onReceive.
        mCameraManager = new CameraManager(this);
        Log.i("ActivityBase", "onCreate : mCameraManager = " + mCameraManager);

        // Must run before registerSecureCameraReceiver, which reads mSecureCamera, and before the
        // window is shown, so that the lock-screen flag takes effect.
        checkIfSecureCamera();

        NavigationBarTranslucentUtil.setTranslucentNavigation(this, true);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, filter);
        registerSecureCameraReceiver();
        super.onCreate(icicle);
        // The start time is recorded only when Util.isStartingFromRapid reports false.
        if (!Util.isStartingFromRapid()) {
            Util.recordStartTime();
        }
    }

    /**
     * When using secure camera, registers a single application-wide receiver
     * that marks the next start as the first one after the screen comes on.
     */
    private synchronized void registerSecureCameraReceiver() {
        // Non-secure launches never register the receiver, and the null check limits registration
        // to the first secure launch in the process.
        if (mSecureCamera && sScreenOffReceiver == null) {
            sScreenOffReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // It is registered on the application context, so it outlives this activity and keeps
            // re-arming the flag after the activity finishes.
            getApplicationContext().registerReceiver(sScreenOffReceiver,
                    filter);
        }
    }

    private void checkIfSecureCamera() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Either of the two MediaStore secure actions turns secure mode on; any other action falls
        // back to the "secure_camera" boolean extra, which defaults to false.
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            mSecureCamera = true;
        } else {
            mSecureCamera = intent
                    .getBooleanExtra("secure_camera", false);
        }

        if (mSecureCamera) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // The flags are combined with OR, so the existing window flags are kept and
            // FLAG_SHOW_WHEN_LOCKED is added to let the window appear over the keyguard.
            winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(winParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This matches the unregister call in onPause, which runs under the same isRemoteControl
        // test.
        if (isRemoteControl()) {
            registerReceiver(mRemoteControlDisconnectedReceiver,
                    new IntentFilter("com.huawei.remotecontrol.disconnected"));
        }

        // The start broadcast goes out on every resume, whatever the launch action.
        Intent intent = new Intent();
        intent.setAction("com.huawei.remotecontrol.start");
        Log.i("ActivityBase", "send remote start message");
        sendBroadcast(intent);

        // A MediaStore provider client is acquired once per resume and released in onPause, so it
        // is held only while the activity is in the foreground.
        if (mContentProviderClient == null) {
            mContentProviderClient = getContentResolver()
                    .acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }
    
    protected void setStartGallery(boolean startGallery) {
        mStartGallery = startGallery;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isRemoteControl()) {
            unregisterReceiver(mRemoteControlDisconnectedReceiver);
        }
        // The stop broadcast is suppressed while mStartGallery is true.
        if (!mStartGallery) {
            Intent intent = new Intent();
            intent.setAction("com.huawei.remotecontrol.stop");
            Log.i("ActivityBase", "send remote stop message");
            sendBroadcast(intent);
        }
        // Only a secure camera clears the static flag, so after its first pause
        // isFirstStartAfterScreenOn reports false until the next screen off.
        if (mSecureCamera && isFirstStartAfterScreenOn()) {
            resetFirstStartAfterScreenOn();
        }

        if (mContentProviderClient != null) {
            mContentProviderClient.release();
            mContentProviderClient = null;
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false declines every search request.
        return false;
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate.
        unregisterReceiver(mScreenOffReceiver);
        super.onDestroy();
    }

    /**
     * Whether current window uses secure camera.
     * 
     * @return True if current window uses secure camera
     */
    public boolean isSecureCamera() {
        return mSecureCamera;
    }

    /**
     * Whether camera is the first start after screen on.
     * 
     * @return True while camera is the first start after screen on
     */
    public static boolean isFirstStartAfterScreenOn() {
        return sFirstStartAfterScreenOn;
    }

    /**
     * Reset the flag when the activity is starting after screen on.
     */
    public static void resetFirstStartAfterScreenOn() {
        sFirstStartAfterScreenOn = false;
    }

    /**
     * Receiver of screen off event when using secure camera.
     */
    private static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each screen off re-arms the flag for every instance in the process.
            sFirstStartAfterScreenOn = true;
        }

    }

    /**
     * Whether the activity was started for remote-control capture.
     * 
     * @return True if the intent action is the remote-control capture action
     */
    public boolean isRemoteControl() {
        // equals is called on the literal, so a null intent action yields false.
        return "android.media.action.IMAGE_CAPTURE_REMOTE_CONTROL".equals(getIntent()
                .getAction());
    }

}
