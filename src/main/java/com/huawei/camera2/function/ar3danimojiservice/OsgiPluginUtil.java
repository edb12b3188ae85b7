/*
 * Wraps a command service found through the OSGi framework and forwards AR 3D Animoji calls to it
 * by name. The lookup matches services registered as IARCommand with the property
 * Mode=AR3DAnimoji. Each forwarding method packs its arguments into an Object array and calls
 * doCmd with a fixed command string. The constructor looks the service up once, and checkInit can
 * retry that lookup off the UI thread. The service reference is the one piece of state every
 * method reads, and while it is null every call does nothing or returns null or false.
 */
package com.huawei.camera2.function.ar3danimojiservice;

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

public class OsgiPluginUtil {
    private static final String TAG = OsgiPluginUtil.class.getSimpleName();
    /**
     * Retry count for checkInit, read from a property with a default of 40. Each retry sleeps 100
     * ms, so the default waits at most about 4 seconds in total.
     */
    private static final int INIT_FAIL_SLEEP_COUNT = PropertiesUtil.getInt("debug_init_fail_sleep_count", 40);

    /**
     * Read once when the object is built. If it is null, every initCMD call only logs and leaves
     * cmd null.
     */
    private Framework sFramework = AppUtil.getFramework();
    /**
     * Target of every forwarding call. Null means no matching service was tracked at the last
     * lookup.
     */
    private IARCommand cmd = null;

    public OsgiPluginUtil() {
        initCMD();
    }

    /**
     * Builds the LDAP filter (&(objectClass=<IARCommand name>)(Mode=AR3DAnimoji)), opens a
     * tracker, takes whichever matching service it currently holds, then closes it. The tracker is
     * closed right away, so later registrations are not followed. Each call overwrites cmd, so a
     * failed retry also stores null.
     */
    private void initCMD() {
        try {
            if (sFramework == null) {
                Log.d(TAG, "sFramework is null");
            } else {
                BundleContext context = sFramework.getBundleContext();
                if (context == null) {
                    Log.d(TAG, "bundleContext is null");
                } else {
                    ServiceTracker tracker = new ServiceTracker(context, context.createFilter("(&(objectClass="
                            + IARCommand.class.getName() + ")(Mode=AR3DAnimoji))"), null);
                    tracker.open();
                    cmd = (IARCommand) tracker.getService();
                    if (cmd == null) {
                        Log.d(TAG, "cmd is null");
                    }
                    tracker.close();
                }
            }
        } catch (InvalidSyntaxException e) {
            Log.e(TAG, "Get 3dAnimoji service fail " + e.getMessage());
        }
    }

    public void initCameraEnvironment(CameraEnvironment cameraEnvironment) {
        Log.d(TAG, "initCameraEnvironment cmd");
        // Arguments travel as a positional array under the command name, so the element order here
        // is what the receiving side gets.
        Object[] params = {cameraEnvironment};
        if (cmd != null) {
            cmd.doCmd("initCameraEnvironment", params);
        }
    }

    public void initProcessFilter(Context context, SurfaceTexture surfaceTexture, int[] textureId, Size previewSize) {
        Log.d(TAG, "initProcessFilter cmd");
        Object[] params = {context, surfaceTexture, textureId, previewSize};
        if (cmd != null) {
            cmd.doCmd("initProcessFilter", params);
        }
    }

    public void clearFilter() {
        Log.d(TAG, "clearFilter");
        Object[] params = {};
        if (cmd != null) {
            cmd.doCmd("clearFilter", params);
        }
    }

    public void setEffectType(String value) {
        Log.d(TAG, "setEffectType");
        Object[] params = {value};
        if (cmd != null) {
            cmd.doCmd("setEffectType", params);
        }
    }

    public void startRecording(String path, String title, ArRecorderService.RecorderListener listener,
                               EGLDisplay eGLDisplay, EGLSurface eGLSurface, EGLContext eGLContext) {
        Log.d(TAG, "startRecording");
        // Argument order is the file path, title and listener, then the EGL display, surface and
        // context.
        Object[] params = {path, title, listener, eGLDisplay, eGLSurface, eGLContext};
        if (cmd != null) {
            cmd.doCmd("startRecording", params);
        }
    }

    public void stopRecording(ArRecorderService.RecorderListener listener) {
        Log.d(TAG, "stopRecording");
        Object[] params = {listener};
        if (cmd != null) {
            cmd.doCmd("stopRecording", params);
        }
    }

    /**
     * From here on, the log line is written only when a service is present, unlike the methods
     * above.
     */
    public void initHwARClient(Context context) {
        if (cmd != null) {
            Log.d(TAG, "initHwARClient");
            Object[] params = {context};
            cmd.doCmd("initHwARClient", params);
        }
    }

    public void deInitHwARClient() {
        if (cmd != null) {
            Log.d(TAG, "deInitHwARClient");
            Object[] params = {};
            cmd.doCmd("deInitHwARClient", params);
        }
    }

    public void setCameraTextureName(int textureName) {
        if (cmd != null) {
            Log.d(TAG, "setCameraTextureName");
            Object[] params = {textureName};
            cmd.doCmd("setCameraTextureName", params);
        }
    }

    public Surface getPreviewSurface() {
        if (cmd != null) {
            Log.d(TAG, "getPreviewSurface");
            Object[] params = {};
            // A null result and a missing service both yield null. A non-null result is cast
            // directly, so any other type would throw ClassCastException.
            Object result = cmd.doCmd("getPreviewSurface", params);
            if (result != null) {
                return (Surface) result;
            }
        }
        return null;
    }

    public Surface getVGASurface() {
        if (cmd != null) {
            Log.d(TAG, "getVGASurface");
            Object[] params = {};
            Object result = cmd.doCmd("getVGASurface", params);
            if (result != null) {
                return (Surface) result;
            }
        }
        return null;
    }

    public Surface getMetaDataSurface() {
        if (cmd != null) {
            Log.d(TAG, "getMetaDataSurface");
            Object[] params = {};
            Object result = cmd.doCmd("getMetaDataSurface", params);
            if (result != null) {
                return (Surface) result;
            }
        }
        return null;
    }

    public Surface getDepthSurface() {
        if (cmd != null) {
            Log.d(TAG, "getDepthSurface");
            Object[] params = {};
            Object result = cmd.doCmd("getDepthSurface", params);
            if (result != null) {
                return (Surface) result;
            }
        }
        return null;
    }

    /**
     * Runs for every rendered frame, so it writes no log. The ints are boxed into the array.
     */
    public void onDrawFrame(int width, int height, int orientation) {
        Object[] params = {width, height, orientation};
        if (cmd != null) {
            cmd.doCmd("onDrawFrame", params);
        }
    }

    public void setOnFaceCountChangedListener(IOnFaceCountListener listener) {
        Object[] params = {listener};
        if (cmd != null) {
            cmd.doCmd("setOnFaceCountChangedListener", params);
        }
    }

    public void startGifRecording(String path, String title, ArRecorderService.RecorderListener listener) {
        Log.d(TAG, "startGifRecording");
        Object[] params = {path, title, listener};
        if (cmd != null) {
            cmd.doCmd("startGifRecording", params);
        }
    }

    public void stopGifRecording(ArRecorderService.RecorderListener listener, ThumbnailService thumbnailService,
                                 StorageService storageService) {
        Log.d(TAG, "stopGifRecording");
        Object[] params = {listener, thumbnailService, storageService};
        if (cmd != null) {
            cmd.doCmd("stopGifRecording", params);
        }
    }

    public boolean getAbilityGenrateGif() {
        Log.d(TAG, "getAbilityGenrateGif");
        Object[] params = {};
        if (cmd != null) {
            Object result = cmd.doCmd("getAbilityGenrateGif", params);
            if (result != null) {
                // Unboxes the result, so a non-Boolean result throws. A null result or a missing
                // service gives false.
                return (boolean) result;
            }
        }
        return false;
    }

    public void genrateGIF(Button button, EditText editText) {
        Object[] params = {button, editText};
        if (cmd != null) {
            cmd.doCmd("genrateGIF", params);
        }
    }

    public void releaseGIFRenderSrfTex() {
        Log.d(TAG, "releaseGIFRenderSrfTex");
        Object[] params = {};
        if (cmd != null) {
            cmd.doCmd("releaseGIFRenderSrfTex", params);
        }
    }

    public boolean onFaceDefect() {
        Object[] params = {};
        if (cmd != null) {
            Object result = cmd.doCmd("onFaceDefect", params);
            if (result != null) {
                return (boolean) result;
            }
        }
        return false;
    }

    public void setFrameFps(int fps) {
        Object[] params = {fps};
        if (cmd != null) {
            cmd.doCmd("setFrameFps", params);
        }
    }

    /**
     * Retries only when cmd is still null and the caller is off the UI thread, so the sleeps never
     * block the UI. Each round sleeps 100 ms, then repeats initCMD. For example, if the service
     * registers 250 ms after the first attempt, the third round (i = 2) finds it and returns. The
     * method returns this so callers can chain it after the constructor.
     */
    public OsgiPluginUtil checkInit(Activity activity) {
        if (cmd == null && !ActivityUtil.isInUiThread(activity)) {
            try {
                for (int i = 0; i < INIT_FAIL_SLEEP_COUNT; i++) {
                    Log.d(TAG, "osgiPluginUtil init Fail, sleep. 100");
                    Thread.sleep(100);
                    initCMD();
                    if (cmd != null) {
                        Log.d(TAG, "osgiPluginUtil init Ok. " + i);
                        return this;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the retries early and falls through to the final log and
                // return.
                Log.d(TAG, "osgiPluginUtil initFail, sleep but InterruptedException");
            }
        }
        // Reached when every retry failed, when the call came from the UI thread, or when cmd was
        // already set on entry.
        Log.d(TAG, "osgiPluginUtil init over. cmd == null");
        return this;
    }
}
