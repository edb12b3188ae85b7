/*
 * Wraps the OSGi IARCommand service registered with Mode=ARGesture, and turns each typed method
 * into a named doCmd call whose arguments are packed into an Object array. The service is looked
 * up once, in the constructor. If the framework is missing, no service matches or the filter
 * syntax fails, cmd stays null and every method either does nothing or returns a fallback: -1,
 * null or false.
 */
package com.huawei.camera2.function.argestureservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.plugin.IARCommand;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

public class OsgiPluginUtil {
    private static final String TAG = OsgiPluginUtil.class.getSimpleName();
    /**
     * Read when each instance is built; if it is null, no lookup is attempted.
     */
    private Framework sFramework = AppUtil.getFramework();
    private IARCommand cmd = null;

    /**
     * Opens a tracker only long enough to fetch the service that currently matches, then closes
     * it. Services registered later are not picked up, but the reference already in cmd is kept.
     */
    public OsgiPluginUtil() {
        ServiceTracker tracker;
        try {
            if (sFramework == null) {
                Log.d(TAG, "sFramework is null");
            } else {
                BundleContext mContext = sFramework.getBundleContext();
                // The filter reads (&(objectClass=<IARCommand class name>)(Mode=ARGesture)), so it
                // matches only services registered under that interface with that Mode property.
                tracker = new ServiceTracker<IARCommand, Object>(mContext,
                        mContext.createFilter("(&(" + Constants.OBJECTCLASS + "="
                                + IARCommand.class.getName() + ")" + "(" + "Mode" + "=" + "ARGesture" + "))"), null);
                tracker.open();
                cmd = (IARCommand) tracker.getService();
                if (cmd == null) {
                    Log.d(TAG, "cmd is null");
                }
                tracker.close();
            }
        } catch (InvalidSyntaxException e) {
            Log.e(TAG, "Get ARGesture service fail " + e.getMessage());
        }
    }

    public void initProcessFilter(Context context, SurfaceTexture surfaceTexture, int[] previewTextureId) {
        Log.d(TAG, "initProcessFilter cmd");
        Object[] objects = new Object[]{context, surfaceTexture, previewTextureId};
        if (cmd != null) {
            cmd.doCmd("initProcessFilter", objects);
        }
    }

    public void update() {
        Log.d(TAG, "update cmd");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("update", objects);
        }
    }

    public void showPreviewWithAlgo(SurfaceTexture surfaceTexture, int previewWidth, int previewHeight, int orientation) {
        Log.d(TAG, "showPreviewWithAlgo cmd");
        Object[] objects = new Object[]{surfaceTexture,previewWidth,previewHeight,orientation};
        if (cmd != null) {
            cmd.doCmd("showPreviewWithAlgo", objects);
        }
    }

    public void setEffectType(String effectType) {
        Log.d(TAG, "setEffectType");
        Object[] objects = new Object[]{effectType};
        if (cmd != null) {
            cmd.doCmd("setEffectType", objects);
        }
    }

    public void clearFilter() {
        Log.d(TAG, "clearFilter");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("clearFilter", objects);
        }
    }

    public int getTakePictureTextureId() {
        Log.d(TAG, "getTakePictureTextureId");
        Object[] objects = new Object[]{};
        // Returns -1 when no service is bound, which the caller treats as no texture. Otherwise
        // the cast unboxes the service's result, so the service must return an Integer.
        return cmd == null ? -1 : (int) cmd.doCmd("getTakePictureTextureId", objects);
    }

    public Bitmap saveTextureToBitmap(int textureId, int previewHeight, int previewWidth) {
        Log.d(TAG, "saveTextureToBitmap");
        // The order is height then width, matching the argument order used by the caller.
        Object[] objects = new Object[]{textureId,previewHeight,previewWidth};
        return cmd == null ? null : (Bitmap) cmd.doCmd("saveTextureToBitmap", objects);
    }

    public boolean getHintTipStatus() {
        Log.d(TAG, "getHintTipStatus");
        Object[] objects = new Object[]{};
        // Returns false when no service is bound, so the caller's hint state never changes from
        // its initial false.
        return cmd == null ? false : (boolean) cmd.doCmd("getHintTipStatus", objects);
    }

    public void startRecording(String filePath, int totalTimeMs, MaterialDataService.MaterailDataCallback cb) {
        Log.d(TAG, "startRecording");
        // The callback goes to the service, and the caller waits for recorder messages to arrive
        // through its onNewMessageArrived.
        Object[] objects = new Object[]{filePath,totalTimeMs,cb};
        if (cmd != null) {
            cmd.doCmd("startRecording", objects);
        }
    }

    public void stopRecording(MaterialDataService.MaterailDataCallback cb) {
        Log.d(TAG, "stopRecording");
        Object[] objects = new Object[]{cb};
        if (cmd != null) {
            cmd.doCmd("stopRecording", objects);
        }
    }
}
