/*
 * Wraps a plugin service that implements IARCommand and is registered in the OSGi framework with
 * the property Mode=Animoji, and exposes each plugin operation as a typed method. The constructor
 * looks the service up once through a short-lived ServiceTracker and keeps it in cmd. Each
 * forwarding method packs its arguments into an Object array in a fixed positional order and
 * passes it to doCmd with a command-name string, so the array order is the whole contract with the
 * service. When no service was found, void calls do nothing and value-returning calls give false,
 * null or 0; checkInit lets a background caller retry the lookup before use.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Size;
import android.view.Surface;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.plugin.IARCommand;
import com.huawei.camera2.plugin.IOnFaceCountListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Forwards calls to the Animoji IARCommand service found through OSGi.
 */

public class OsgiAnimojiPluginUtil {
    private static final String TAG = OsgiAnimojiPluginUtil.class.getSimpleName();

    /**
     * Number of retries checkInit makes, read from the debug_init_fail_sleep_count property with a
     * default of 40; at 100 ms per try the default waits up to about 4 seconds.
     */
    private static final int INIT_FAIL_SLEEP_COUNT = PropertiesUtil.getInt("debug_init_fail_sleep_count", 40);

    /**
     * OSGi framework taken from AppUtil at construction; when it is null no lookup can succeed,
     * including the retries in checkInit.
     */
    private Framework sFramework;

    /**
     * Service handle; it stays null until a lookup finds a matching service, and every forwarding
     * method checks it before calling doCmd.
     */
    private IARCommand cmd;

    /**
     * OsgiAnimojiPluginUtil constructor
     */
    public OsgiAnimojiPluginUtil() {
        cmd = null;
        sFramework = AppUtil.getFramework();
        // The lookup runs once here; a failed lookup leaves cmd null instead of throwing, so
        // construction always completes.
        initAnimojiCMD();
    }

    /**
     * Each call overwrites cmd with whatever the tracker returns, including null. The tracker is
     * opened only long enough to fetch the current service and is then closed, so later
     * registration or removal of the service is not followed and a new lookup needs another call,
     * as checkInit does.
     */
    private void initAnimojiCMD() {
        try {
            if (sFramework == null) {
                Log.d(TAG, "sFramework is null");
                return;
            }
            BundleContext bundleContext = sFramework.getBundleContext();
            if (bundleContext == null) {
                Log.d(TAG, "bundleContext is null");
                return;
            }
            // The LDAP filter requires objectClass to equal the interface's fully qualified name
            // and Mode to equal Animoji; with a null customizer the tracker hands back the service
            // objects obtained from the bundle context.
            ServiceTracker serviceTracker = new ServiceTracker(
                    bundleContext, bundleContext.createFilter("(&(objectClass=" + IARCommand.class.getName() + ")(Mode=Animoji))"), null);
            serviceTracker.open();
            // getService returns null when no matching service is registered; the cast relies on
            // the registered object implementing IARCommand.
            this.cmd = (IARCommand) serviceTracker.getService();
            if (this.cmd == null) {
                Log.d(TAG, "cmd is null");
            }
            serviceTracker.close();
        } catch (InvalidSyntaxException e) {
            Log.e(TAG, "Get Cosplay service fail " + e.getMessage());
        }
    }

    /**
     * @param context context
     * @param mPreviewSize mPreviewSize
     * @param materailDataCallbackForffect materailDataCallbackForffect
     * @param mFrameUpdateCallback mFrameUpdateCallback
     */
    public void createFilterProcess(Context context, Size mPreviewSize,
                                    MaterialDataService.MaterailDataCallback materailDataCallbackForffect,
                                    SurfaceTexture.OnFrameAvailableListener mFrameUpdateCallback) {
        Log.d(TAG, "createFilterProcess cmd");
        // Index 0 is the context, 1 the preview size, 2 the material data callback and 3 the frame
        // listener; reordering the parameters here changes what the service receives at each
        // index.
        Object[] objects = new Object[4];
        objects[0] = context;
        objects[1] = mPreviewSize;
        objects[2] = materailDataCallbackForffect;
        objects[3] = mFrameUpdateCallback;
        if (cmd != null) {
            cmd.doCmd("createFilterProcess", objects);
        }
    }

    /**
     * @param cameraEnvironment cameraEnvironment
     */
    public void initCameraEnvironment(CameraEnvironment cameraEnvironment) {
        Log.d(TAG, "initCameraEnvironment cmd");
        Object[] objects = new Object[1];
        objects[0] = cameraEnvironment;
        if (cmd != null) {
            cmd.doCmd("initCameraEnvironment", objects);
        }
    }

    /**
     * initFilterProcess
     */
    public void initFilterProcess() {
        Log.d(TAG, "initFilterProcess cmd");
        // Commands without arguments still pass an empty array, not null.
        Object[] objects = new Object[0];
        if (cmd != null) {
            cmd.doCmd("initFilterProcess", objects);
        }
    }

    /**
     * @param onFaceCountListener onFaceCountListener
     */
    public void setOnFaceCountChangedListener(IOnFaceCountListener onFaceCountListener) {
        Object[] objects = new Object[1];
        objects[0] = onFaceCountListener;
        if (cmd != null) {
            cmd.doCmd("setOnFaceCountChangedListener", objects);
        }
    }

    /**
     * clearFilter
     */
    public void clearFilter() {
        Log.d(TAG, "clearFilter cmd");
        Object[] objects = new Object[0];
        if (cmd != null) {
            cmd.doCmd("clearFilter", objects);
        }
    }

    /**
     * releaseGIFRenderSrfTex
     */
    public void releaseGIFRenderSrfTex() {
        Log.d(TAG, "releaseGIFRenderSrfTex");
        Object[] objects = new Object[0];
        if (cmd != null) {
            cmd.doCmd("releaseGIFRenderSrfTex", objects);
        }
    }

    /**
     * @param imageString imageString
     * @param gifLocalPath gifLocalPath
     * @param recorderListener recorderListener
     * @param eglDisplay eglDisplay
     * @param eglSurface eglSurface
     * @param eglContext eglContext
     */
    public void startRecording(String imageString, String gifLocalPath, ArRecorderService.RecorderListener recorderListener,
                               EGLDisplay eglDisplay, EGLSurface eglSurface, EGLContext eglContext) {
        Log.d(TAG, "startRecording");
        // Indexes 0 to 2 hold the image string, GIF path and listener, and 3 to 5 the EGL display,
        // surface and context, in that order.
        Object[] objects = new Object[6];
        objects[0] = imageString;
        objects[1] = gifLocalPath;
        objects[2] = recorderListener;
        objects[3] = eglDisplay;
        objects[4] = eglSurface;
        objects[5] = eglContext;
        if (cmd != null) {
            cmd.doCmd("startRecording", objects);
        }
    }

    /**
     * @param recorderListener recorderListener
     */
    public void stopRecording(ArRecorderService.RecorderListener recorderListener) {
        Log.i(TAG, "stopRecording");
        Object[] objects = new Object[1];
        objects[0] = recorderListener;
        if (cmd != null) {
            cmd.doCmd("stopRecording", objects);
        }
    }

    /**
     * @param arRecorderListener arRecorderListener
     * @param thumbnailService thumbnailService
     * @param storageService storageService
     */
    public void stopGifRecording(ArRecorderService.RecorderListener arRecorderListener,
                                 ThumbnailService thumbnailService, StorageService storageService) {
        Log.d(TAG, "stopGifRecording");
        Object[] objects = new Object[3];
        objects[0] = arRecorderListener;
        objects[1] = thumbnailService;
        objects[2] = storageService;
        if (cmd != null) {
            cmd.doCmd("stopGifRecording", objects);
        }
    }

    /**
     * @param saveBtn saveBtn
     * @param mPreviewParentView mPreviewParentView
     */
    public void genrateGIF(Button saveBtn, EditText mPreviewParentView) {
        Object[] objects = new Object[2];
        objects[0] = saveBtn;
        objects[1] = mPreviewParentView;
        if (cmd != null) {
            cmd.doCmd("genrateGIF", objects);
        }
    }

    /**
     * @param imageString imageString
     * @param gifLocalPath gifLocalPath
     * @param recorderListener recorderListener
     */
    public void startGifRecording(String imageString, String gifLocalPath, ArRecorderService.RecorderListener recorderListener) {
        Log.d(TAG, "startGifRecording");
        Object[] objects = new Object[3];
        objects[0] = imageString;
        objects[1] = gifLocalPath;
        objects[2] = recorderListener;
        if (cmd != null) {
            cmd.doCmd("startGifRecording", objects);
        }
    }

    /**
     * @return boolean
     */
    public boolean getAbilityGenrateGif() {
        Log.d(TAG, "getAbilityGenrateGif");
        Object[] objects = new Object[0];
        if (cmd != null) {
            // The result is cast and unboxed, so for this command the service has to return a
            // Boolean; without a service the answer is false.
            return (boolean) cmd.doCmd("getAbilityGenrateGif", objects);
        } else {
            return false;
        }
    }

    /**
     * @return Surface
     */
    public Surface getFilteredSurface() {
        Log.d(TAG, "getFilteredSurface");
        Object[] objects = new Object[0];
        if (cmd != null) {
            // Null comes back both when no service is bound and when the service itself returns
            // null, so callers cannot tell the two apart.
            return (Surface) cmd.doCmd("getFilteredSurface", objects);
        } else {
            return null;
        }
    }

    /**
     * @param effectType effectType
     */
    public void setEffectType(String effectType) {
        Object[] objects = new Object[1];
        objects[0] = effectType;
        if (cmd != null) {
            cmd.doCmd("setEffectType", objects);
        }
    }

    /**
     * @param yuvBuffers yuvBuffers
     * @param currentCameraId currentCameraId
     * @return int
     */
    public int onCameraPreviewFrame(byte[] yuvBuffers, int currentCameraId) {
        Object[] objects = new Object[2];
        objects[0] = yuvBuffers;
        // The int camera id is autoboxed to an Integer when stored in the Object array.
        objects[1] = currentCameraId;
        if (cmd != null) {
            // The service's return is unboxed as an int; 0 is returned when no service is bound.
            return (int) cmd.doCmd("onCameraPreviewFrame", objects);
        } else {
            return 0;
        }
    }

    /**
     * @param eglDisplay eglDisplay
     * @param eglSurface eglSurface
     */
    public void runFrameAvailable(EGLDisplay eglDisplay, EGLSurface eglSurface) {
        Object[] objects = new Object[2];
        objects[0] = eglDisplay;
        objects[1] = eglSurface;
        if (cmd != null) {
            cmd.doCmd("runFrameAvailable", objects);
        }
    }

    /**
     * @param orientation orientation
     */
    public void orientationChanged(int orientation) {
        Object[] objects = new Object[1];
        objects[0] = orientation;
        if (cmd != null) {
            cmd.doCmd("orientationChanged", objects);
        }
    }

    /**
     * first frame updated
     */
    public void setFirstFrameUpdated() {
        Object[] objects = new Object[0];
        if (cmd != null) {
            cmd.doCmd("setFirstFrameUpdated", objects);
        }
    }

    /**
     * if cmd is null and not on the UI thread, retries the service lookup, sleeping 100 ms between tries
     * @param activity activity
     * @return OsgiAnimojiPluginUtil
     */
    public OsgiAnimojiPluginUtil checkInit(Activity activity) {
        // Retrying only off the UI thread keeps Thread.sleep from blocking it; on the UI thread,
        // or when cmd is already set, the method returns at once. Example: with the default count
        // of 40, a service that appears 250 ms after the first try starts is found on the third
        // try (i = 2, about 300 ms). Returning this lets callers chain the check onto
        // construction.
        if (cmd == null) {
            if (!ActivityUtil.isInUiThread(activity)) {
                try {
                    for (int i = 0; i < INIT_FAIL_SLEEP_COUNT; i++) {
                        Log.d(TAG, "OsgiAnimojiPluginUtil init Fail, sleep. 100");
                        Thread.sleep(100);
                        initAnimojiCMD();
                        if (cmd != null) {
                            Log.d(TAG, "OsgiAnimojiPluginUtil init Ok. " + i);
                            return this;
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "OsgiAnimojiPluginUtil initFail, sleep but InterruptedException");
                }
            }
        }
        Log.d(TAG, "OsgiAnimojiPluginUtil init over. cmd == null");
        return this;
    }

    /**
     * set the FullFollowHead state of track
     * @param isFullFollowHead isFullFollowHead
     */
    public void setFullFollowHeadOnReal(boolean isFullFollowHead) {
        Log.d(TAG, "setFullFollowHeadOnReal");
        Object[] objects = new Object[1];
        objects[0] = isFullFollowHead;
        if (cmd != null) {
            cmd.doCmd("setFullFollowHeadOnReal", objects);
        }
    }
}
