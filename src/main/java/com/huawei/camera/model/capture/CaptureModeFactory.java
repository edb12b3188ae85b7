/*
 * Builds capture modes by reflection from a class name and keeps one instance per name, so
 * repeated requests return the same object, initialized again. get first remaps the front panorama
 * name to its beauty variant when that is supported. It then finds or caches the public
 * constructor that takes a CameraContext, and newCaptureMode reuses or creates the instance.
 * release empties both caches.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaBeautyMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class CaptureModeFactory {
    private static final String TAG = "CAMERA3_" + CaptureModeFactory.class.getSimpleName();

    /**
     * Constructors keyed by the class name after any remapping; an entry is added only when the
     * lookup succeeds.
     */
    private Map<String, Constructor> mCtorCache = new HashMap<String, Constructor>();
    /**
     * One mode instance per class name; release clears it, so the next get builds a new instance.
     */
    private Map<String, CaptureMode> mCaptureModes = new HashMap<String, CaptureMode>();
    private final CameraContext mCameraContext;

    public CaptureModeFactory(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    public CaptureMode get(String clazz) {
        // Front panorama switches to its beauty variant when beauty is supported
        if(FrontPanoramaMode.class.getName().equalsIgnoreCase(clazz) &&
                FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            // The match ignores case, so any casing of the front panorama class name is remapped,
            // and the beauty class name then becomes the key in both caches.
            clazz = FrontPanoramaBeautyMode.class.getName();
        }

        Constructor ctor = mCtorCache.get(clazz);
        if (ctor == null) {
            try {
                // The mode class must declare a public constructor taking exactly a CameraContext,
                // since getConstructor only finds public constructors.
                ctor = Class.forName(clazz).getConstructor(CameraContext.class);
                mCtorCache.put(clazz, ctor);
            } catch (ClassNotFoundException e) {
                // An unknown class name is rethrown as an unchecked exception rather than logged.
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "FATAL: Create capture mode " + clazz
                        + " catch NoSuchMethodException: " + e.getMessage());
            }
        }
        return newCaptureMode(clazz, ctor);
    }

    private CaptureMode newCaptureMode(String clazz, Constructor ctor) {
        try {
            CaptureMode mode = null;
            // A cached mode skips the constructor but still gets initialize, so every get call
            // initializes the mode it returns.
            if(mCaptureModes.containsKey(clazz)) {
                mode = mCaptureModes.get(clazz);
                mode.initialize();
            } else {
                mode = (CaptureMode) ctor.newInstance(mCameraContext);
                mCaptureModes.put(clazz, mode);
                mode.initialize();
            }
            return mode;
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the mode's own constructor arrive wrapped in
            // InvocationTargetException; each reflective failure is logged and ends in the null
            // return below.
            Log.e(TAG, "FATAL: Create capture mode " + clazz
                    + " catch InvocationTargetException: ", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "FATAL: Create capture mode " + clazz
                    + " catch InstantiationException: ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "FATAL: Create capture mode " + clazz
                    + " catch IllegalAccessException: ", e);
        }
        return null;
    }

    public void release() {
        mCtorCache.clear();
        mCaptureModes.clear();
    }
}
