/*
 * Controls side-edge touch on a curved screen by registering a side event listener with
 * HwSideTouchManagerEx and by switching touch on or off for a rectangle through a reflective
 * enableCyroTix call. registerAsync and unregisterAsync run that registration work on a handler
 * bound to a shared looper. updateTouchLocation computes the anchor rectangle from
 * CurvedScreenLayout and keeps it in touchRect. The listener reuses that rectangle to re-enable
 * touch when a side event has bit 0x200000 set. While the registered flag is false, incoming side
 * events only post a reset to the UI thread.
 */
package app.cyrotix;

import app.curved.CurvedScreenLayout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.RunnableById;

import com.huawei.android.hardware.input.HwExtEventListener;
import com.huawei.android.hardware.input.HwSideTouchManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;

public final class SideRangeTouchController {
    private static final String TAG = "DefaultSideRangeTouchController";

    private Context context;
    /**
     * Set only after registerListener returns normally; cleared on any register failure and on
     * every unregister.
     */
    private boolean registered = false;
    /**
     * Bound to HandlerThreadUtil's looper, so registering and unregistering run there and not on
     * the caller's thread.
     */
    private Handler handler = new Handler(HandlerThreadUtil.getLooper());
    private HwExtEventListener sideEventListener = new HwExtEventListener() {
        @Override
        public final void onHwSideEvent(int event) {
            // Events can still arrive after unregistration; they post RunnableById(this, 24) to
            // the UI thread through runOnUiReset and are otherwise ignored.
            if (!SideRangeTouchController.this.registered) {
                Log.debug(TAG, "isRegistered = false");
                SideRangeTouchController.this.runOnUiReset();
                return;
            }
            Log.verbose(TAG, "onHwSideEvent" + event + "hex:" + Integer.toHexString(event));
            // 2097152 is 0x200000, so only events with that bit set re-enable touch, reusing the
            // rectangle last stored by updateTouchLocation; touchRect is still null if no location
            // has been set yet.
            if ((event & 2097152) != 0) {
                SideRangeTouchController.this.setCyroTixEnabled(SideRangeTouchController.this.touchRect, true);
            }
        }

        @Override
        public final void onHwTpEvent(int eventClass, int eventCode, String extInfo) {
            StringBuilder stringBuilder = new StringBuilder("Hwtp eventClass ");
            stringBuilder.append(eventClass);
            stringBuilder.append(",eventCode ");
            stringBuilder.append(eventCode);
            stringBuilder.append(",extraInfo ");
            stringBuilder.append(extInfo);
            Log.debug(TAG, stringBuilder.toString());
        }
    };
    /**
     * Rectangle last enabled by updateTouchLocation; null until the first update.
     */
    private Rect touchRect;

    public SideRangeTouchController(Context context) {
        this.context = context;
    }

    /**
     * Static so a posted Runnable can call it with the controller as argument; unregisterAsync
     * reaches it through ActionRunnable id 0 on the handler thread.
     */
    public static void unregisterCyroTix(SideRangeTouchController controller) {
        String message = null;
        try {
            Log.debug(TAG, "unregister listener");
            HwSideTouchManagerEx.getInstance().unregisterListener(controller.context, controller.sideEventListener);
        } catch (NoExtAPIException e) {
            message = "no extension api";
        } catch (Exception e) {
            message = "Unregister listener exception = " + CameraUtil.getExceptionMessage(e);
        }
        if (message != null) {
            Log.debug(TAG, message);
        }
        // Marked unregistered even when the unregister call fails, so a later registerCyroTix
        // tries again.
        controller.registered = false;
    }

    /**
     * Turns touch off at the stored rectangle but keeps touchRect, so a later updateTouchLocation
     * with an equal rectangle and forceUpdate false will not turn it back on.
     */
    public static void disableOldTouchLocation(SideRangeTouchController controller) {
        Log.debug(TAG, "Disable old side touch location " + controller.touchRect);
        controller.setCyroTixEnabled(controller.touchRect, false);
    }

    /**
     * Returns right after a successful register; every other path, including an already registered
     * controller, ends by logging the reason.
     */
    public static void registerCyroTix(SideRangeTouchController controller) {
        String message;
        if (controller.registered) {
            message = "has registered";
        } else {
            try {
                Log.debug(TAG, "register listener");
                HwSideTouchManagerEx.getInstance().registerListener(controller.context, controller.sideEventListener);
                controller.registered = true;
                return;
            } catch (NoExtAPIException e) {
                controller.registered = false;
                message = "no extension api";
            } catch (Exception e) {
                controller.registered = false;
                message = "Register listener exception = " + CameraUtil.getExceptionMessage(e);
            }
        }
        Log.debug(TAG, message);
    }

    // Re-enables side touch only when the computed location changed or an update is forced.
    public static void updateTouchLocation(SideRangeTouchController controller, boolean sideFlag, View view, boolean forceUpdate) {
        Rect rect = CurvedScreenLayout.getAnchorRect(sideFlag, view, controller.context);
        // Rect.equals(null) is false, so the first call always enables. A later call with the same
        // view and sideFlag yields an equal Rect and only logs.
        if (rect.equals(controller.touchRect) && !forceUpdate) {
            Log.debug(TAG, "Already enable touch location = " + controller.touchRect);
        } else {
            // A reset is posted to the UI thread before the new rectangle is stored and enabled.
            controller.runOnUiReset();
            Log.debug(TAG, "Switch from old " + controller.touchRect + " to " + rect);
            controller.touchRect = rect;
            controller.setCyroTixEnabled(rect, true);
        }
    }

    private void setCyroTixEnabled(Rect rect, boolean enable) {
        String tag = TAG;
        // Without a context the method returns before the info log, so that log appears only when
        // the reflective call was attempted.
        if (this.context == null) {
            Log.debug(tag, "context is null");
            return;
        }
        try {
            // Looks up the static enableCyroTix(Context, Rect, boolean) by reflection and invokes
            // it with a null receiver; each caught failure below is only logged.
            Class.forName("com.huawei.android.hardware.input.HwSideTouchManagerEx").getMethod("enableCyroTix", new Class[]{Context.class, Rect.class, Boolean.TYPE}).invoke(null, new Object[]{this.context, rect, Boolean.valueOf(enable)});
        } catch (ClassNotFoundException e) {
            Log.debug(TAG, "Class not found");
        } catch (NoSuchMethodException e2) {
            Log.debug(TAG, "Method not found");
        } catch (IllegalAccessException e3) {
            String str2 = TAG;
            StringBuilder stringBuilder = new StringBuilder("Illegal access");
            stringBuilder.append(e3.getLocalizedMessage());
            Log.debug(str2, stringBuilder.toString());
        } catch (InvocationTargetException e4) {
            String str3 = TAG;
            StringBuilder stringBuilder = new StringBuilder("Invocation target ");
            stringBuilder.append(e4.getLocalizedMessage());
            Log.debug(str3, stringBuilder.toString());
        }
        Log.info(TAG, "setCyroTixEnable");
    }

    public final void runOnUiReset() {
        AppUtil.runOnUiThread(new RunnableById(this, 24));
    }

    public final void unregisterAsync() {
        // Clearing pending callbacks first drops a register that is still queued, so only the
        // latest register or unregister request runs.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(new ActionRunnable(this, 0));
    }

    public final void registerAsync() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(new DetailRunnable(this, 0));
    }
}
