/*
 * Forwards AR cosplay commands to a plugin service found through the app's OSGi framework. The
 * constructor looks up an IARCommand service registered with Mode=Cosplay once and keeps it in
 * cmd. Each public method packs its parameters into an Object[] in a fixed order and calls
 * cmd.doCmd under a command name equal to the method's own name. If the framework, filter or
 * service is missing, cmd stays null and every method does nothing, returning null, false or 0
 * where a result is expected. Arguments reach the plugin only by position.
 */
package com.huawei.camera2.function.arcosplayservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.plugin.IARCommand;
import com.huawei.camera2.plugin.IOnFaceCountListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

public class OsgiCosplayPluginUtil {

    private static final String TAG = OsgiCosplayPluginUtil.class.getSimpleName();
    /**
     * Framework taken from AppUtil when the instance is created; when it is null the constructor
     * returns early and cmd stays unset.
     */
    private Framework sFramework = AppUtil.getFramework();
    /**
     * Plugin command target; null after a failed lookup, which turns every method into a no-op.
     */
    private IARCommand cmd = null;

    public OsgiCosplayPluginUtil() {
        try {
            if (sFramework == null) {
                Log.d(TAG, "sFramework is null");
                return;
            }
            BundleContext bundleContext = sFramework.getBundleContext();
            // Matches by class name and the Mode property, e.g.
            // (&(objectClass=com.huawei.camera2.plugin.IARCommand)(Mode=Cosplay)); a malformed
            // filter throws InvalidSyntaxException, caught below.
            Filter filter = bundleContext.createFilter
                    ("(&(objectClass=" + IARCommand.class.getName() + ")" + "(Mode=Cosplay))");
            ServiceTracker scene = new ServiceTracker<>(bundleContext, filter, null);
            // The tracker is opened only to fetch one service and is closed right after; cmd keeps
            // that reference, so services registered later are not seen by this instance.
            scene.open();
            // getService returns one of the tracked matches, or null when none is registered.
            cmd = (IARCommand) scene.getService();
            if (cmd == null) {
                Log.d(TAG, "cmd is null");
            }
            scene.close();
        } catch (InvalidSyntaxException e) {
            Log.e(TAG, "Get Cosplay service fail " + e.getMessage());
        }
    }

    /**
     * Plugin result is cast to String; null when there is no command target.
     */
    public String getTips() {
        Log.d(TAG, "getTips cmd");
        Object[] args = new Object[]{};
        if (cmd != null) {
            return (String) cmd.doCmd("getTips", args);
        }
        return null;
    }

    /**
     * Context, preview size and material-data callback are passed in that order.
     */
    public void initPreviewProcess(Context context, Size mPreviewSize, MaterialDataService.MaterailDataCallback cb) {
        Log.d(TAG, "initPreviewProcess cmd");
        Object[] args = new Object[]{context, mPreviewSize, cb};
        if (cmd != null) {
            cmd.doCmd("initPreviewProcess", args);
        }
    }

    public SurfaceTexture getInputSurfaceTexture() {
        Object[] args = new Object[]{};
        if (cmd != null) {
            return (SurfaceTexture) cmd.doCmd("getInputSurfaceTexture", args);
        }
        return null;
    }

    /**
     * EGL context first, then preview size.
     */
    public void initCaptureProcess(EGLContext EGLContext, Size mPreviewSize) {
        Log.d(TAG, "initCaptureProcess cmd");
        Object[] args = new Object[]{EGLContext, mPreviewSize};
        if (cmd != null) {
            cmd.doCmd("initCaptureProcess", args);
        }
    }

    public void update() {
        Log.d(TAG, "update cmd");
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("update", args);
        }
    }

    /**
     * All five values are forwarded in declaration order, with the beauty level autoboxed to
     * Integer.
     */
    public void drawFrame(EGLDisplay mEGLDisplay, EGLContext mEGLContext, EGLSurface mEGLSurface,
                          Handler handler, int beautylevel) {
        Log.d(TAG, "drawFrame cmd");
        Object[] args = new Object[]{mEGLDisplay, mEGLContext, mEGLSurface, handler, beautylevel};
        if (cmd != null) {
            cmd.doCmd("drawFrame", args);
        }
    }

    /**
     * Registers the listener with the plugin; no reference is kept here.
     */
    public void setOnFaceCountChangedListener(IOnFaceCountListener listener) {
        Object[] args = new Object[]{listener};
        if (cmd != null) {
            cmd.doCmd("setOnFaceCountChangedListener", args);
        }
    }


    public void preCapture() {
        Log.d(TAG, "preCapture cmd");
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("preCapture", args);
        }
    }

    public void preCaptureCancel() {
        Log.d(TAG, "preCaptureCancel cmd");
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("preCaptureCancel", args);
        }
    }

    /**
     * Forwards the output array and condition variable together with the inputs; this method
     * neither waits on the variable nor reads the array.
     */
    public void processBitmap(Bitmap[] processedBitmap,
                              ConditionVariable waitPhotoProcessedDone,
                              CameraService cameraService,
                              CaptureData captureData, Bitmap originBmp) {
        Log.d(TAG, "processBitmap cmd");
        Object[] args = new Object[]{processedBitmap, waitPhotoProcessedDone, cameraService,
                captureData, originBmp};
        if (cmd != null) {
            cmd.doCmd("processBitmap", args);
        }
    }

    /**
     * Material path, bitmap (possibly null), autoboxed mute flag and handler, in that order.
     */
    public void setVideoFilter(String materialPath, Bitmap esBitmap, boolean isMute, Handler handler) {
        Log.d(TAG, "setVideoFilter cmd");
        Object[] args = new Object[]{materialPath, esBitmap, isMute, handler};
        if (cmd != null) {
            cmd.doCmd("setVideoFilter", args);
        }
    }

    public void clearFilter() {
        Log.d(TAG, "clearFilter cmd");
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("clearFilter", args);
        }
    }

    public void clearCaptureFilter() {
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("clearCaptureFilter", args);
        }
    }

    public void releaseGIFRenderSrfTex() {
        Log.d(TAG, "releaseGIFRenderSrfTex");
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("releaseGIFRenderSrfTex", args);
        }
    }

    /**
     * Recording setup takes path, title and orientation; startRecording sends the EGL context and
     * listener as a separate command.
     */
    public void initStartRecording(String savePath, String title, int orientatioin) {
        Log.d(TAG, "initStartRecording");
        Object[] args = new Object[]{savePath, title, orientatioin};
        if (cmd != null) {
            cmd.doCmd("initStartRecording", args);
        }
    }

    public void startRecording(EGLContext mEGLContext, int orientatioin, ArRecorderService.RecorderListener
            recorderListener) {
        Log.d(TAG, "startRecording");
        Object[] args = new Object[]{mEGLContext, orientatioin, recorderListener};
        if (cmd != null) {
            cmd.doCmd("startRecording", args);
        }
    }

    public void initStopRecording() {
        Log.d(TAG, "initStopRecording");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("initStopRecording", objects);
        }
    }

    public void stopRecording(EGLContext mEGLContext, ArRecorderService.RecorderListener recorderListener) {
        Log.d(TAG, "stopRecording");
        Object[] args = new Object[]{mEGLContext, recorderListener};
        if (cmd != null) {
            cmd.doCmd("stopRecording", args);
        }
    }

    /**
     * Same argument layout as initStartRecording, sent under the GIF command name.
     */
    public void initStartGifRecording(String savePath, String title, int orientatioin) {
        Log.d(TAG, "initStartGifRecording");
        Object[] args = new Object[]{savePath, title, orientatioin};
        if (cmd != null) {
            cmd.doCmd("initStartGifRecording", args);
        }
    }

    public void startGifRecording(EGLContext mEGLContext, int orientatioin, ArRecorderService.RecorderListener
            recorderListener) {
        Log.d(TAG, "startGifRecording");
        Object[] args = new Object[]{mEGLContext, orientatioin, recorderListener};
        if (cmd != null) {
            cmd.doCmd("startGifRecording", args);
        }
    }

    public void stopGifRecording(EGLContext EGLContext, ArRecorderService.RecorderListener recorderListener) {
        Log.d(TAG, "stopGifRecording");
        Object[] args = new Object[]{EGLContext, recorderListener};
        if (cmd != null) {
            cmd.doCmd("stopGifRecording", args);
        }
    }

    /**
     * Result is unboxed to boolean; false when there is no command target.
     */
    public boolean getAbilityGenrateGif() {
        Log.d(TAG, "getAbilityGenrateGif");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            return (boolean) cmd.doCmd("getAbilityGenrateGif", objects);
        }
        return false;
    }

    /**
     * Raw List returned by the plugin, unchecked; null when there is no command target.
     */
    public List getBitmaps() {
        Log.d(TAG, "getBitmaps");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            return (List) cmd.doCmd("getBitmaps", objects);
        }
        return null;
    }

    /**
     * Result is unboxed to long; 0 when there is no command target.
     */
    public long getTimestamp() {
        Log.d(TAG, "getTimestamp");
        Object[] objects = new Object[]{};
        if (cmd != null) {
            return (long) cmd.doCmd("getTimestamp", objects);
        }
        return 0;
    }

    public void clearVideoMemoryManager(){
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("clearVideoMemoryManager", args);
        }
    };

    /**
     * The volume and first-frame commands carry empty argument arrays.
     */
    public void openVolume() {
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("openVolume", args);
        }
    }

    public void closeVolume() {
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("closeVolume", args);
        }
    }

    public void setFirstFrameUpdated() {
        Object[] args = new Object[]{};
        if (cmd != null) {
            cmd.doCmd("setFirstFrameUpdated", args);
        }
    }
}
