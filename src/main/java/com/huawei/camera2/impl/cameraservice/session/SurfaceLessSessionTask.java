/*
 * Creates a session without the normal preview stream. execute turns each remaining surface with
 * id 0 into an OutputConfiguration built by reflection from the surface and its dual mode, then
 * creates the session with a local state callback. When configuration succeeds, that callback
 * stores the session and calls onPreviewSurfaceReady. That method checks the original preview
 * surface, hands it to the camera interface, and only then reports onConfigured to configHandler,
 * so the outer handler never sees configuration without a valid preview surface. The constructor
 * chooses the preview request builder and, when the device reports MFNR support, sets a postview
 * size matched to the preview aspect ratio.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.Assertions;
import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

final class SurfaceLessSessionTask extends AbstractSessionTask
{
    protected CaptureRequestBuilder previewBuilder;
    protected SessionParameters requestHelper;
    public static final int DEFAULT_FLAG = 0;
    private CameraInternalInterface cameraInterface;
    /**
     * Set only by the local onConfigured callback; until then onPreviewSurfaceReady logs and
     * returns.
     */
    private CameraCaptureSession captureSession;
    /**
     * Kept for the postview ratio and passed by the local callback when validating the preview
     * surface.
     */
    private Size previewSize;
    /**
     * Resolved once when the class loads; stays null if the lookup fails, and execute then returns
     * false on reaching the first surface to configure.
     */
    private static Constructor outputConfigurationConstructor;
    // look up the OutputConfiguration(Surface, int, int) constructor by reflection
    static
    {
        Class[] noParameters = new Class[3];
        noParameters[0] = Surface.class;
        noParameters[1] = int.class;
        noParameters[2] = int.class;
        try
        {
            Class outputConfigurationClass = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            outputConfigurationConstructor = outputConfigurationClass.getConstructor(noParameters);
        }
        catch (ClassNotFoundException | NoSuchMethodException e)
        {
            // Failure is only logged, leaving the constructor field null.
            Log.error("l", "init Constructor" + e.getMessage());
        }
    }
    SurfaceLessSessionTask(SessionTaskConfig config, SessionTaskStateCallBack listener, Size previewSize, CameraInternalInterface cameraInterface)
    {
        super(listener);
        this.surfaces = config.getSurfaces();
        this.configHandler = config.getConfigHandler();
        this.handler = config.getHandler();
        this.previewSize = previewSize;

        if (cameraInterface == null)
        {
            return;
        }
        this.cameraInterface = cameraInterface;
        // A custom outer callback that carries its own request builder takes precedence over the
        // interface's preview builder. If neither yields a builder, a new TEMPLATE_PREVIEW request
        // is created.
        HwCallback.HwCaptureSessionStateCallback outerCallback = configHandler.getStateCallback();
        if (outerCallback instanceof CameraService.CustCaptureSessionStateCallback)
        {
            previewBuilder = ((CameraService.CustCaptureSessionStateCallback) outerCallback).getRequestBuilder();
        }
        else
        {
            previewBuilder = cameraInterface.getPreviewBuilder();
        }
        if (previewBuilder == null)
        {
            Log.warn("l", "previewCaptureRequest is null ... ...");
            previewBuilder = cameraInterface.getDeviceFactory().initPreviewRequest(CameraDevice.TEMPLATE_PREVIEW);
        }
        cameraInterface.getDeviceFactory().getCharacteristics();
        requestHelper = new SessionParameters(previewBuilder);

        SilentCameraCharacteristics characteristics = cameraInterface.getDeviceFactory().getCharacteristics();
        // MFNR support is read as a byte key; only the value 1 continues to the postview sizing.
        // Missing characteristics or a missing key end the constructor here.
        boolean mfnrSupported = false;
        if (characteristics != null)
        {
            Byte value = characteristics.get(CameraCapabilityKeys.hwMfnrModeSupported);
            mfnrSupported = value != null && value.byteValue() == 1;
        }
        if (!mfnrSupported)
        {
            return;
        }
        // Preview aspect ratio, for example 1920x1080 gives about 1.778; previewSize must be
        // non-null at this point.
        double targetRatio = (double) previewSize.getWidth();
        targetRatio = targetRatio / previewSize.getHeight();
        android.util.Size[] mJpegSizes = cameraInterface.getDeviceFactory().getCharacteristics()
                .get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
        Log.info("l", "SessionTaskSurfaceLessServiceHost create session ratio = " + targetRatio
                + ", sizes = " + Arrays.toString(mJpegSizes));
        android.util.Size size;
        // When the device reports no thumbnail sizes, 540x540 is used.
        if (mJpegSizes == null || mJpegSizes.length <= 0)
        {
            Log.info("l", "HAL Thumbnail Sizes Is Wrong, Error.");
            size = new android.util.Size(540, 540);
        }
        else
        {
            // pick the widest thumbnail size whose ratio matches the preview ratio
            size = new android.util.Size(0, 0);
            // Example with a 1.778 target and sizes 320x240, 320x180 and 640x360: 320x240 (1.333)
            // is outside the 0.1 tolerance, 320x180 is taken, then 640x360 replaces it for being
            // wider. Entries with a zero side are skipped.
            for (android.util.Size mSize : mJpegSizes)
            {
                if (mSize.getWidth() > 0 && mSize.getHeight() > 0)
                {
                    double mSizeRatio = (double) mSize.getWidth();
                    mSizeRatio /= mSize.getHeight();
                    boolean sizeIsMax = size.getWidth() < mSize.getWidth();
                    boolean ratioIsSmall = Math.abs(mSizeRatio - targetRatio) < 0.1;
                    if (sizeIsMax && ratioIsSmall)
                    {
                        size = mSize;
                    }
                }
            }

            // if not found thumbnail size, choose first thumb size
            if (size.getHeight() == 0 || size.getWidth() == 0)
            {
                size = mJpegSizes[0];
                Log.info("l", "Unable to find the size to match the given aspect ratio = " + targetRatio
                        + " Fall back to width = " + size.getWidth() + " height = " + size.getHeight());
            }
        }
        // Stored in the session parameters that execute passes to session creation.
        requestHelper.setPostviewSize(size);
    }
    
    @Override
    public final boolean prepare()
    {
        return true;
    }
    
    @Override
    public final boolean execute(RealDevice device)
    {
        String errorMsg = "";
        if (device != null)
        {
            // Only logs here; the actual bail-out for a missing constructor happens inside the
            // loop.
            Assertions.logIfNotTrue("OutputConfiguration Constructor is null", outputConfigurationConstructor != null);
            StringBuilder stringBuilder = new StringBuilder(16);
            try
            {
                ArrayList<OutputConfiguration> outputConfigurationList = new ArrayList<>(10);
                for (SurfaceWrap tempSurface : surfaces)
                {
                    // Uses contains, not equals, so any surface whose name includes normal_preview
                    // stays out of this session.
                    if (tempSurface.getSurfaceName().contains("normal_preview"))
                    {
                        Log.debug("l", "normal preview, skip");
                        continue;
                    }
                    // Only surfaces with id 0 are configured; the rest are skipped silently and
                    // left out of the log text.
                    if (tempSurface.getId() != 0)
                    {
                        continue;
                    }
                    stringBuilder.append("name: ");
                    stringBuilder.append(tempSurface.getSurfaceName());
                    stringBuilder.append(" dualMode: ");
                    stringBuilder.append(tempSurface.getDualMode());
                    stringBuilder.append(" surface: ");
                    stringBuilder.append(tempSurface.getInnerSurface());
                    stringBuilder.append(" id: ");
                    stringBuilder.append(tempSurface.getId());
                    stringBuilder.append(System.lineSeparator());
                    // Returns false without logging or creating a session, even if earlier
                    // surfaces were already converted.
                    if (outputConfigurationConstructor == null)
                    {
                        return false;
                    }
                    // Arguments follow the looked-up (Surface, int, int) signature: the inner
                    // surface, 0, and the wrapper's dual mode.
                    outputConfigurationList.add(
                            (OutputConfiguration) outputConfigurationConstructor.newInstance(
                                    tempSurface.getInnerSurface(),
                                    0,
                                    tempSurface.getDualMode()));
                }

                Log.debugWithDomain("l", Log.Domain.WKF,
                        "createCaptureSessionByOutputConfigurations, outputConfigurationList: ["
                                + stringBuilder.toString() + "]");
                // The local sessionStateCallback receives session events, not configHandler
                // directly; it forwards them after its own handling.
                device.createCaptureSessionBySessionConfiguration(outputConfigurationList, sessionStateCallback,
                        handler, requestHelper);
                return true;
            }
            catch (InstantiationException | IllegalAccessException | InvocationTargetException
                    | CameraAccessException e)
            {
                // Reflection and camera-access failures share the error log below and make execute
                // return false.
                errorMsg = "create session exception message : " + e.getMessage();
            }
        }
        else
        {
            errorMsg = "device is null";
        }
        Log.error("l", errorMsg);
        return false;
    }

    /**
     * A non-null surface that is not the normal preview is swapped for the interface's original
     * preview surface; a null argument stays null and ends the call. The previewSize parameter
     * shadows the field. configHandler.onConfigured is reached only with a stored session and a
     * surface that passes validation, after the interface has received it.
     */
    @Override
    public final void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize)
    {
        Log.error("l", "onPreviewSurfaceReady");
        if (previewSurface != null && (!previewSurface.getSurfaceName().equalsIgnoreCase("normal_preview")))
        {
            previewSurface = cameraInterface.getOriginPreviewSurface();
        }
        if (captureSession == null)
        {
            Log.error("l", "onPreviewSurfaceReady captureSession == null ");
            return;
        }

        Surface surface = (previewSurface == null) ? null : previewSurface.getInnerSurface();
        if (surface == null)
        {
            Log.error("l", "onPreviewSurfaceReady surface == null ");
            return;
        }

        if (!SurfaceUtils.isPreviewSurfaceValid(surface, previewSize))
        {
            Log.error("l", "onPreviewSurfaceReady previewSurface is invalid, just return");
            return;
        }
        cameraInterface.setSurfaceForShSurfaceLess(previewSurface);
        configHandler.onConfigured(captureSession);
    }

    /**
     * Local callback given to the device; only onConfigured adds handling of its own, and the
     * other events go straight to configHandler.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback()
    {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session)
        {
            // Must be stored before calling onPreviewSurfaceReady, which returns early while
            // captureSession is null.
            captureSession = session;
            SurfaceWrap previewSurfaceWrap = cameraInterface.getOriginPreviewSurface();
            onPreviewSurfaceReady(previewSurfaceWrap, previewSize);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session)
        {
            Log log = Log.begin("l", Log.Domain.RPT, "LocalCallback.onConfigureFaile");
            configHandler.onConfigureFailed(session);
            log.end();
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface)
        {
            Log log = Log.begin("l", Log.Domain.RPT, "LocalCallback.onSurfacePrepare");
            configHandler.onSurfacePrepared(session, surface);
            log.end();
        }
    };
}
