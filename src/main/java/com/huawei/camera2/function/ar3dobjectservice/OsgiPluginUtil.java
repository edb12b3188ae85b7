/*
 * Wraps one OSGi-registered command service that the AR 3D object mode drives by name. The
 * constructor asks the app's framework for an IARCommand registered with Mode=AR3DObject, keeps
 * the match in cmd and closes the tracker. Each method then packs its parameters into an Object[]
 * in declaration order and calls cmd.doCmd with a fixed command string, so callers never touch the
 * service directly. When no framework or service is found, cmd stays null and every method does
 * nothing, returning null or false where it has a result.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.plugin.IARCommand;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

public class OsgiPluginUtil {
	  private static final String TAG = OsgiPluginUtil.class.getSimpleName();
	    private Framework sFramework = AppUtil.getFramework();
	    /**
	     * Null when the lookup failed; each method checks it before calling the service.
	     */
	    private IARCommand cmd = null;

	    public OsgiPluginUtil() {
	        try {
	            if (sFramework == null) {
	                Log.d(TAG, "sFramework is null");
	                return;
	            }
	            BundleContext context = sFramework.getBundleContext();

	            final ServiceTracker<IARCommand, IARCommand> arServiceTracker =
	                    new ServiceTracker<IARCommand, IARCommand>(context, context.createFilter("(&(" + "objectClass=" + IARCommand.class.getName() + ")" + "(Mode=AR3DObject)" + ")"), null);
	            arServiceTracker.open();
	            // getService returns one matching service, or null if none is registered at this
	            // moment; it does not wait for one to appear.
	            cmd = arServiceTracker.getService();
	            if (cmd == null) {
	                Log.d(TAG, "cmd is null");
	                arServiceTracker.close();
	                return;
	            }else{
	            // The reference in cmd is kept after the tracker closes, so later registration
	            // changes are not seen.
	            arServiceTracker.close();
			}
	        } catch (InvalidSyntaxException e1) {
	            Log.e(TAG, "Get ARGesture service fail " + e1.getMessage());
	        }
	    }

	    public void setHuaweiProject() {
	        Object[] args = {};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("setHuaweiProject", args);
	    }

	    public void newARController(PluginContext context) {
	        Object[] args = {context};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("newARController", args);
	    }

	    public void createDuMixSource(String dufilter, int dufilterSize, String arPath, SurfaceTexture surfaceTexture, int width, int height) {
	        // Primitives are autoboxed, and the array order is the argument order the command
	        // receives.
	        Object[] args = {dufilter, dufilterSize, arPath, surfaceTexture, width, height};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("createDuMixSource", args);
	    }

	    public void setFrontCamera(int cameraID) {
	        Object[] args = {cameraID};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("setFrontCamera", args);
	    }

	    public void createDuMixTarget(SurfaceTexture surfaceTexture, SurfaceTexture.OnFrameAvailableListener frameListener, int width, int height, boolean mute) {
	        Object[] args = {surfaceTexture, frameListener, width, height, mute};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("createDuMixTarget", args);
	    }

	    public void initProcessFilter(int orientation, int textureID, int textureType) {
	        Log.d(TAG, "initProcessFilter cmd");
	        Object[] args = {orientation, textureID, textureType};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("initProcessFilter", args);
	    }

	    public void clearFilter() {
	        Log.d(TAG, "clearFilter");
	        Object[] args = {};
	        if (null == cmd) {
	            return ;
	        }
	        cmd.doCmd("clearFilter", args);
	    }

	    public void takePicture(MaterialDataService.MaterailDataCallback callback) {
	        Log.d(TAG, "takePicture");
	        Object[] args = {callback};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("takePicture", args);
	    }

	    public Bitmap getPreviewBitmap() {
	        Log.d(TAG, "getPreviewBitmap");
	        Object[] args = {};
	        // Casts whatever the command returns, so a result that is not a Bitmap throws
	        // ClassCastException.
	        return (null == cmd) ? null : (Bitmap) cmd.doCmd("getPreviewBitmap", args);
	    }

	    public File getFile() {
	        Log.d(TAG, "getFile");
	        Object[] args = {};
	        File file;
	        if (null == cmd) {
	            return null;
	        } else {
	            // Converts the plugin's java.io.File into the app's File type by path; a null
	            // result gives null.
	            java.io.File file2 = (java.io.File)cmd.doCmd("getFile", args);
	            if (file2 != null) {
	                file = new File(file2.getPath());
	                return file;
	            }
	        }
	        return null;
	    }

	    public void stopRecording() {
	        Log.d(TAG, "stopRecording");
	        Object[] args = {};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("stopRecording", args);
	    }

	    public void startRecording(String recordPath, int event, MaterialDataService.MaterailDataCallback recorderCallback) {
	        Log.d(TAG, "startRecording");
	        Object[] args = {recordPath, event, recorderCallback};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("startRecording", args);
	    }

	    public boolean onTouchEvent(MotionEvent event) {
	        Log.d(TAG, "onTouchEvent");
	        Object[] args = {event};
	        if (null == cmd) {
	            return false;
	        }
	        // Unboxes the result, so the command must return a Boolean; a null result would throw
	        // NullPointerException.
	        return (boolean)cmd.doCmd("onTouchEvent",args);
	    }

	    public void draw(float[] data) {
	        Log.d(TAG, "draw");
	        // The array reference itself goes into args, so the command sees the caller's array,
	        // not a copy.
	        Object[] args = {data};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("draw", args);
	    }

	    public void onCameraPreviewFrame(byte[] data, int width, int height) {
	        Log.d(TAG, "onCameraPreviewFrame");
	        // The raw frame bytes and the preview size are passed with every frame.
	        Object[] args = {data, width, height};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("onCameraPreviewFrame", args);
	    }

	    public void openVolume() {
	        Log.d(TAG, "openVolume");
	        Object[] args = {};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("openVolume", args);
	    }

	    public void closeVolume() {
	        Log.d(TAG, "closeVolume");
	        Object[] args = {};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("closeVolume", args);
	    }

	    public void changeCase() {
	        Log.d(TAG, "changeCase");
	        Object[] args = {};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("changeCase", args);
	    }

	    public void setOrientation(int orientation) {
	        Object[] args = {orientation};
	        if (null == cmd) {
	            return;
	        }
	        cmd.doCmd("setOrientation", args);
	    }
}
