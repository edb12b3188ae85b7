/*
 * Connects the side capture button to the curved-edge touch hardware. onShow and onHide queue
 * registration of a side-event listener on a background handler, and a newer call drops whichever
 * request is still pending. enableCyroTix works out the touch rectangle on the UI thread through
 * SideCaptureButtonUtil.getTouchLocation, disables the previous area and enables the new one
 * through a reflective call. The listener re-applies the last area when an event carries the
 * restart bit, and disables it if events arrive while unregistered.
 */
package com.huawei.emuicust;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.huawei.android.hardware.input.HwExtEventListener;
import com.huawei.android.hardware.input.HwSideTouchManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Control side range touch event.
 */
public class SideRangeTouchController {
    /**
     * TSA event.
     */
    private static final int TSA_EVENT_RESTART = 2097152;

    private static final String TAG = "DefaultSideRangeTouchController";

    private Context context;

    /**
     * Written only by register and unRegister on the handler thread. The listener reads it to
     * decide between re-enabling and disabling.
     */
    private boolean isRegistered = false;

    /**
     * Runs register and unRegister in order, off the UI thread.
     */
    private Handler handler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * The area most recently passed to enable. It stays null until the first enableCyroTix, and
     * disableOldCyroTix passes it even then.
     */
    private Rect touchLocation;

    private HwExtEventListener hwExtEventListener = new HwExtEventListener() {
        @Override
        public void onHwSideEvent(int eventCode) {
            // Events that still arrive after unregistering turn the stored area off instead of
            // acting on them.
            if (!isRegistered) {
                Log.debug(TAG, "isRegistered = false");
                disableOldCyroTix();
                return;
            }
            Log.verbose(TAG, "onHwSideEvent" + eventCode + "hex:" + Integer.toHexString(eventCode));
            // 2097152 is bit 21, and any code with that bit set re-applies the stored area
            // directly on the calling thread.
            if ((eventCode & TSA_EVENT_RESTART) != 0) {
                setCyroTixEnable(touchLocation, true);
            }
        }

        @Override
        public void onHwTpEvent(int eventClass, int eventCode, String bundleMsg) {
            Log.info(TAG, "Hwtp eventClass " + eventClass + ",eventCode " + eventCode + ",extraInfo " + bundleMsg);
        }
    };

    public SideRangeTouchController(Context context) {
        this.context = context;
    }

    /**
     * Enable side touch.
     */
    public void enableCyroTix(boolean isExpanded, View view, boolean force) {
        // The new rectangle is built from the view's current screen position, so the work runs on
        // the UI thread.
        AppUtil.runOnUiThread(() -> {
            Rect thisTouchLocation = SideCaptureButtonUtil.getTouchLocation(isExpanded, view, context);
            // A null or different stored rectangle forces a switch, and `force` re-applies even an
            // unchanged one.
            boolean shouldSwitch = !thisTouchLocation.equals(touchLocation) || force;
            if (shouldSwitch) {
                disableOldCyroTix();
                Log.debug(TAG, "Switch from old " + touchLocation
                        + " to " + thisTouchLocation);
                touchLocation = thisTouchLocation;
                setCyroTixEnable(thisTouchLocation, true);
            } else {
                Log.debug(TAG, "Already enable touch location = " + touchLocation);
            }
        });
    }

    /**
     * Disable old side touch area.
     */
    public void disableOldCyroTix() {
        AppUtil.runOnUiThread(() -> {
            Log.debug(TAG, "Disable old side touch location " + touchLocation);
            setCyroTixEnable(touchLocation, false);
        });

    }

    /**
     * Register listen to hardware touch events.
     */
    public void onShow() {
        // Dropping pending work means a quick show then hide runs only the unregister, if the
        // register had not started yet.
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> register());
    }

    /**
     * Unregister listen to hardware touch events.
     */
    public void onHide() {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> unRegister());
    }

    /**
     * Register listener to hardware touch events.
     */
    private void register() {
        // Makes repeated onShow calls harmless.
        if (isRegistered) {
            Log.debug(TAG, "has registered");
            return;
        }
        try {
            Log.debug(TAG, "register listener");
            HwSideTouchManagerEx.getInstance().registerListener(context, this.hwExtEventListener);
            isRegistered = true;
        } catch (NoExtAPIException e) {
            // A failed registration leaves the flag false, so the next onShow tries again.
            isRegistered = false;
            Log.debug(TAG, "no extension api");
        } catch (Exception ex) {
            isRegistered = false;
            Log.debug(TAG, "Register listener exception = " + CameraUtil.getExceptionMessage(ex));
        }
    }

    /**
     * Looks up the static HwSideTouchManagerEx.enableCyroTix(Context, Rect, boolean) by reflection
     * and invokes it with no receiver.
     */
    private void setCyroTixEnable(Rect rect, boolean isEnabled) {
        if (context == null) {
            Log.debug(TAG, "context is null");
            return;
        }
        try {
            Class<?> ownClass = Class.forName("com.huawei.android.hardware.input.HwSideTouchManagerEx");
            Method method = ownClass.getMethod("enableCyroTix",
                    new Class[] {Context.class, Rect.class, boolean.class});
            method.invoke(null, new Object[] {context, rect, isEnabled});
        } catch (ClassNotFoundException e) {
            Log.debug(TAG, "Class not found");
        } catch (NoSuchMethodException e) {
            Log.debug(TAG, "Method not found");
        } catch (IllegalAccessException e) {
            Log.debug(TAG, "Illegal access" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.debug(TAG, "Invocation target " + e.getLocalizedMessage());
        }
        Log.info(TAG, "setCyroTixEnable");
    }

    /**
     * Unregister side touch event.
     */
    private void unRegister() {
        try {
            Log.debug(TAG, "unregister listener");
            HwSideTouchManagerEx.getInstance().unregisterListener(context, this.hwExtEventListener);
        } catch (NoExtAPIException e) {
            Log.debug(TAG, "no extension api");
        } catch (Exception ex) {
            Log.debug(TAG, "Unregister listener exception = " + CameraUtil.getExceptionMessage(ex));
        }
        // Cleared even when unregistering throws, so a later register always tries again.
        isRegistered = false;
    }
}
