/*
 * Base for capture session tasks. Subclasses copy the handler, callback wrapper and surfaces from
 * a SessionTaskConfig, and this class reports completion or abort to the state callback.
 * addOutputConfiguration builds a session's output configurations with one entry per surface, and
 * enables surface sharing when asked and either a fold display is reported or the surface belongs
 * to a physical camera. The fold checks read one system property through a reflective reader
 * created once when the class loads. cancel empties the output configuration list before reporting
 * the abort.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.camera.CameraServiceInternal.CaptureSessionCallbackWrapper;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.SystemPropertiesReader;
import surfaceinfo.FeatureSupport;
import vendor.VendorKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * abstract capture session task.
 */
abstract class AbstractSessionTask implements SessionTask {
    private static final String TAG = "AbstractSessionTask";

    /**
     * Created in the static block; a failure there is only logged.
     */
    private static SystemPropertiesReader systemProperties;

    Handler handler;

    CaptureSessionCallbackWrapper configHandler;

    List<SurfaceWrap> surfaces;

    String tag;

    /**
     * Surface types that getPreviewSurface accepts as preview surfaces.
     */
    protected List<String> previewTypes = Arrays.asList("service_host_preview", "normal_preview",
            "service_host_d3d_preview");

    /**
     * Last output configuration for which surface sharing was enabled; it stays null when none
     * was, and it is what getOutputConfiguration returns.
     */
    protected OutputConfiguration outputConfiguration;

    /**
     * Raw list of OutputConfiguration entries built by addOutputConfiguration; its duplicate check
     * skips elements of other types.
     */
    ArrayList outputConfigurations = new ArrayList(10);

    private SessionTaskStateCallBack stateCallback;

    static {
            try {
                systemProperties = new SystemPropertiesReader("android.os.SystemProperties");
            } catch (ClassFormatError e) {
                Log.error(TAG, "ClassFormatError");
            } catch (SecurityException e) {
                Log.error(TAG, "Initialize SystemProperties failed.");
            } catch (Exception e) {
                Log.error(TAG, "Exception : " + e.getLocalizedMessage());
            }
    }

    /**
     * True only when the property has exactly nine comma-separated fields and the ninth is "1".
     * For example, "a,b,c,d,e,f,g,h,1" gives true, and the same value with eight fields gives
     * false.
     */
    protected static boolean hasFoldDisplayFlag() {
        boolean isFoldDisp = false;
        Object resultObj = systemProperties.invokeGet("ro.config.hw_fold_disp");
        if (resultObj instanceof String) {
            String foldDisplay = (String) resultObj;
            boolean sizeFlag = "".equals(foldDisplay.trim()) || foldDisplay == null;
            if (!sizeFlag) {
                String[] split = foldDisplay.split(",");
                if (split.length == 9) {
                    if ("1".equals(split[8])) {
                        isFoldDisp = true;
                    }
                }
            }
        }
        return isFoldDisp;
    }

    /**
     * True for any non-blank property value, but forced to false when isTetonProduct holds.
     */
    protected static boolean isFoldDisplay() {
        boolean isFoldDisp = false;
        String foldDisplay = (String) systemProperties.invokeGet("ro.config.hw_fold_disp");
        boolean sizeFlag = foldDisplay == null || "".equals(foldDisplay.trim());
        if (!sizeFlag) {
            isFoldDisp = true;
        }
        if (isTetonProduct()) {
            isFoldDisp = false;
        }
        return isFoldDisp;
    }

    /**
     * True when any comma-separated field of the property is exactly "0"; "1,0" gives true, while
     * " 0" with a leading space does not match.
     */
    protected static boolean isTetonProduct() {
        Object resultObj = systemProperties.invokeGet("ro.config.hw_fold_disp");
        if (resultObj instanceof String) {
            String foldDisplay = (String) resultObj;
            boolean sizeFlag = "".equals(foldDisplay.trim()) || foldDisplay == null;
            if (!sizeFlag) {
                String[] foldStatusValueArray = foldDisplay.split(",");
                for (String foldStatusSingleValue : foldStatusValueArray) {
                    if ("0".equals(foldStatusSingleValue)) {
                        Log.debug(TAG, "isTetonProduct: true!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    protected final void addOutputConfiguration(Surface surface, String physicalCameraId,
                                                    boolean isPhysicalCameraSurface, boolean enableSurfaceSharing) {
        // Null or invalid surfaces are skipped with a log. Otherwise the new configuration
        // replaces any earlier one for the same surface and is appended at the end of the list.
        if (surface == null) {
            Log.info(TAG, "add OutputConfiguration,surface is null");
            return;
        } else if (surface.isValid() == false) {
            Log.error(TAG, "surface is invalid!");
            return;
        }

        // Removing earlier entries for this surface keeps each surface in the list once, so
        // calling again for a surface replaces its configuration.
        Iterator iterator = outputConfigurations.iterator();
        while (iterator.hasNext()) {
            OutputConfiguration outputConfiguration = null;
            Object output = iterator.next();
            if (!(output instanceof OutputConfiguration)) {
                continue;
            }
            outputConfiguration = (OutputConfiguration) output;
            if (outputConfiguration != null) {
                if (outputConfiguration.getSurface() != null && outputConfiguration.getSurface().equals(surface)) {
                    Log.info(TAG, "remove outputConfiguration from outputConfigurations");
                    iterator.remove();
                }
            }
        }

        OutputConfiguration outputConfiguration = null;
        Log.info(TAG, "add OutputConfiguration,surface:" + Integer.toHexString(surface.hashCode()) + "surface valid:"
                + surface.isValid());
        String exception = "";
        try {
            // A construction failure is logged and leaves the configuration null, which ends the
            // method without adding anything.
            outputConfiguration = new OutputConfiguration(OutputConfiguration.SURFACE_GROUP_ID_NONE, surface);
        } catch (UnsupportedOperationException e) {
            exception = "addOutputConfiguration: UnsupportedOperationException";
        } catch (IllegalArgumentException e) {
            exception = "addOutputConfiguration: IllegalArgumentException";
        }
        if (exception != "") {
            Log.error(TAG, exception);
        }

        if (outputConfiguration == null) {
            Log.error(TAG, "addOutputConfiguration: outputConfiguration is null!");
            return;
        }

        // Without a physical camera id, the configuration targets the logical camera.
        if (physicalCameraId != null) {
            outputConfiguration.setPhysicalCameraId(physicalCameraId);
        }

        // Sharing needs the caller's flag plus either a fold display or a physical camera surface.
        // The shared configuration also becomes the one getOutputConfiguration returns, replacing
        // any earlier one.
        if (enableSurfaceSharing && (isFoldDisplay() || hasFoldDisplayFlag() || isPhysicalCameraSurface)) {
            outputConfiguration.enableSurfaceSharing();
            Log.debug(TAG, "enableSurfaceSharing: ");
            this.outputConfiguration = outputConfiguration;
        }

        // Added whether or not sharing was enabled.
        outputConfigurations.add(outputConfiguration);
    }

    AbstractSessionTask(SessionTaskStateCallBack listener) {
        this.stateCallback = listener;
    }

    /**
     * @return Preview Surface
     */
    @Nullable
    public SurfaceWrap getPreviewSurface() {
        if (this.surfaces == null || this.surfaces.size() == 0) {
            return null;
        }
        // Returns the first surface in list order whose type is in previewTypes, or null when none
        // matches or the list is null or empty.
        for (SurfaceWrap surfaceWrap : surfaces) {
            if (previewTypes.contains(surfaceWrap.getSurfaceType())) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public void cancel() {
        // Clearing first means the aborted task holds no output configurations when the callback
        // runs.
        this.outputConfigurations.clear();
        if (stateCallback != null) {
            stateCallback.onSessionTaskAborted();
        }
    }

    /**
     * Set multiCamConfigScalerCropRegion for multi cameras.
     *
     * @param mainCamBuilder main camera builder.
     * @param subCamBuilder sub camera builder.
     * @return main camera's scaler crop region.
     */
    protected Rect applyMultiCamScalerCrop(@Nullable CaptureRequestBuilder mainCamBuilder,
                                           @Nullable CaptureRequestBuilder subCamBuilder) {
        // Returns null unless a main builder exists and both multi-camera support and multi-camera
        // crop support are reported.
        if (mainCamBuilder == null || !FeatureSupport.isMultiCameraSupported()
                || !FeatureSupport.isMultiCameraCropSupported()) {
            return null;
        }
        try {
            Object cropRegion = mainCamBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (cropRegion instanceof Rect) {
                Rect value = (Rect) cropRegion;
                CaptureRequest.Key multiCamConfigScalerCropRegion = VendorKeys.multiCamConfigScalerCropRegion;
                // Writes the crop region as left, top, width and height; Rect(100, 50, 1100, 800)
                // becomes {100, 50, 1000, 750}, and it is copied to the sub builder too when one
                // is given.
                mainCamBuilder.set(multiCamConfigScalerCropRegion, new int[]{value.left, value.top,
                        value.width(), value.height()});
                if (subCamBuilder != null) {
                    subCamBuilder.set(multiCamConfigScalerCropRegion, new int[]{value.left, value.top,
                            value.width(), value.height()});
                }
                return value;
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from reading or setting a key is logged, and null is
            // returned.
            Log.warn(TAG, "Set multiCamConfigScalerCropRegion failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void finish() {
        // With no callback, finish does nothing.
        if (stateCallback != null) {
            stateCallback.onSessionTaskComplete();
        }
    }

    /**
     * Empty default; subclasses override it where a session needs this event.
     */
    @Override
    public void onPreviewSurfaceReady(@NonNull SurfaceWrap surface, Size previewSize) {}

    @Override
    public void removeSurfaceFromRequest() {}

    @Override
    public void onCaptureSessionDestroy() {}

    @Override
    public OutputConfiguration getOutputConfiguration(){
        return outputConfiguration;
    }

    /**
     * Lets the owner of a task learn whether it completed through finish or was aborted through
     * cancel.
     */
    interface SessionTaskStateCallBack {

        /**
         * Callback when session task complete.
         */
        void onSessionTaskComplete();

        /**
         * Callback when session task abort.
         */
        void onSessionTaskAborted();
    }

    /**
     * Session task configuration.
     */
    static final class SessionTaskConfig {
        /**
         * The config is filled through the setters and read by subclass constructors; each field
         * stays null until set.
         */
        private Handler handler;
        private CaptureSessionCallbackWrapper configHandler;
        private List<SurfaceWrap> surfaces;

        public final Handler getHandler() {
            return handler;
        }

        public final CaptureSessionCallbackWrapper getConfigHandler() {
            return configHandler;
        }

        public final List<SurfaceWrap> getSurfaces() {
            return surfaces;
        }

        public final void setHandler(Handler handler) {
            this.handler = handler;
        }

        public final void setConfigHandler(CaptureSessionCallbackWrapper configHandler) {
            this.configHandler = configHandler;
        }

        /**
         * Stores the given list reference itself, so a task built from this config shares that
         * list.
         */
        public final void setSurfaces(CopyOnWriteArrayList surfaces) {
            this.surfaces = surfaces;
        }
    }
}
