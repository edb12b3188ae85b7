package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.CameraDeviceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Set;

/**
 * Drives two single-camera devices as one; the back device is always opened and configured first,
 * and the front device only after the back one reports success.
 */
public class RealDeviceTwins extends AbstractRealDevice {
    private static final String TAG = "RealDeviceTwins";

    /**
     * Kept so front-device work posted from the back device callbacks runs on the same handler the
     * devices were built with.
     */
    private Handler deviceHandler;
    private String backCameraId;
    private String frontCameraId;

    private RealDeviceSingle backDevice;
    private RealDeviceSingle frontDevice;

    private OpenCallback inOpenCallback;
    private CameraDevice.StateCallback inDeviceStateCallback;
    private CameraCaptureSession.StateCallback inSessionStateCallback;

    // surfaceWraps: Session创建中由用户配置的surfaceWraps
    private List<SurfaceWrap> surfaceWraps;
    // 双摄的previewRequest
    private CaptureRequestBuilder previewRequest;

    /**
     * 通过GlobalCameraManager给出双摄两个ID
     */
    RealDeviceTwins(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor) {
        this.deviceHandler = handler;
        backDevice = new RealDeviceSingle(context, handler, deviceTimeoutProcessor);
        frontDevice = new RealDeviceSingle(context, handler, deviceTimeoutProcessor);
        // Ids are read once at construction; later changes in the global manager are not seen by
        // this instance.
        backCameraId = String.valueOf(GlobalCameraManager.getInstance().getCameraCount());
        frontCameraId = String.valueOf(GlobalCameraManager.getInstance().getFrontCameraId());
    }

    /**
     * abortCaptures
     */
    @Override
    public void abortCaptures() {
        Log.info(TAG, "abortCaptures");
        backDevice.abortCaptures();
        frontDevice.abortCaptures();
    }

    /**
     * close
     */
    @Override
    public void close() {
        Log.info(TAG, "close");
        backDevice.close();
        frontDevice.close();
    }

    /**
     * closeSession
     */
    @Override
    public void closeSession() {
        Log.info(TAG, "closeSession");
        backDevice.closeSession();
        frontDevice.closeSession();
    }

    /**
     * createCaptureSession
     *
     * @param surfaces 设置给请求的surface
     * @param sessionStateCallback session的状态回调
     * @param handle handler
     */
    @Override
    public void createCaptureSession(List<Surface> surfaces,
            CameraCaptureSession.StateCallback sessionStateCallback, Handler handle)
            throws CameraAccessException {
        Log.info(TAG, "createCaptureSession");
        // Only the back device gets a session here; the front device is left without one on this
        // path.
        backDevice.createCaptureSession(surfaces, sessionStateCallback, handle);
    }

    /**
     * createCaptureSession
     *
     * @param outputConfigurations 创建session使用的outputConfiguration集合
     * @param sessionStateCallback session的状态回调
     * @param handle handler
     * @param sphParametes 用于外暴sessionParameter
     */
    @Override
    public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigurations,
            CameraCaptureSession.StateCallback sessionStateCallback, Handler handle, SessionParameters sphParametes)
            throws CameraAccessException {
        Log.info(TAG, "createCaptureSessionBySessionConfiguration");
        // As with the surface list path, only the back device receives these output configurations
        // and session parameters.
        backDevice.createCaptureSessionBySessionConfiguration(outputConfigurations, sessionStateCallback, handle, sphParametes);
    }

    /**
     * createCaptureSessionBySurfaceWrap
     *
     * @param inSurfaceWraps 创建session使用的surfaceWraps集合
     * @param sessionStateCallback session的状态回调
     * @param handle handler
     */
    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> inSurfaceWraps,
            CameraCaptureSession.StateCallback sessionStateCallback, Handler handle) {
        Log.info(TAG, "createCaptureSessionBySurfaceWrap");
        // Stored because the back session callback reads them later, on another call stack, to
        // build the front session.
        surfaceWraps = inSurfaceWraps;
        inSessionStateCallback = sessionStateCallback;

        // Both ids must be known before a session is built; on failure this returns without
        // telling the caller's session callback.
        if (backDevice.getId() == null || frontDevice.getId() == null) {
            Log.error(TAG, "can't create session, error id: back=" + backDevice.getId()
                    + ", front=" + frontDevice.getId());
            return;
        }

        // Index 0 picks the back camera's surfaces; only the first matching surface is used for
        // its session.
        List<SurfaceWrap> backSurfaces = CameraDeviceUtil.splitSurfaceById(surfaceWraps, 0);

        // An empty split also returns silently, so the caller never sees onConfigured or
        // onConfigureFailed.
        if (backSurfaces.size() == 0) {
            Log.error(TAG, "backSurfaces is empty, surfaceWraps: " + surfaceWraps);
            return;
        }

        // previewRequest is set only by initPreviewRequest, which must have run and succeeded
        // first or this throws a NullPointerException.
        backDevice.createSession(backSurfaces.get(0).getInnerSurface(), backSessionCallback, previewRequest.build(0), handle);
    }

    /**
     * The back session result is not passed to the caller except on failure; success starts the
     * front session instead.
     */
    private CameraCaptureSession.StateCallback backSessionCallback = new CameraCaptureSession.StateCallback() {
        /**
         * onClosed
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "backSessionCallback.onClosed");
        }
        /**
         * onConfigureFailed
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.error(TAG, "backSessionCallback.onConfigureFailed");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onConfigureFailed(session);
            }
        }
        /**
         * onConfigured
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "backSessionCallback.onConfigured");
            // 后摄session配置好后，配置前摄
            List<SurfaceWrap> frontSurfaces = CameraDeviceUtil.splitSurfaceById(surfaceWraps, 2);
            if (frontSurfaces.size() == 0) {
                Log.error(TAG, "frontSurfaces is empty, surfaceWraps: " + surfaceWraps);
                // Returning here leaves the back session configured and no callback reaches the
                // caller.
                return;
            }
            frontDevice.createSession(frontSurfaces.get(0).getInnerSurface(), frontSessionCallBack, previewRequest.build(1), deviceHandler);
        }
    };

    /**
     * Every front session event is forwarded, so the caller only sees the front session object,
     * never the back one.
     */
    private CameraCaptureSession.StateCallback frontSessionCallBack = new CameraCaptureSession.StateCallback() {
        /**
         * onActive
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onActive");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onActive(session);
            }
        }
        /**
         * onClosed
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onClosed");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onClosed(session);
            }
        }
        /**
         * onConfigureFailed
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onConfigureFailed");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onConfigureFailed(session);
            }
        }
        /**
         * onConfigured
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onConfigured");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onConfigured(session);
            }
        }
        /**
         * onReady
         *
         * @param session CameraCaptureSession
         */
        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onReady");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onReady(session);
            }
        }
        /**
         * onSurfacePrepared
         *
         * @param session CameraCaptureSession
         * @param surface surface
         */
        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, Surface surface) {
            Log.info(TAG, "frontSessionCallBack.onSurfacePrepared");
            if (inSessionStateCallback != null) {
                inSessionStateCallback.onSurfacePrepared(session, surface);
            }
        }
    };

    /**
     * createCaptureSessionByOutputConfigurations，双摄下不做处理
     *
     * @param outputConfigurations 创建session使用的outputConfiguration集合
     * @param sessionStateCallback session的状态回调
     * @param handler handler
     */
    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurations,
            CameraCaptureSession.StateCallback sessionStateCallback, Handler handler) {
    }

    /**
     *  destroyCaptureSession
     */
    @Override
    public void destroyCaptureSession() {
        Log.info(TAG, "destroyCaptureSession");
        backDevice.destroyCaptureSession();
        frontDevice.destroyCaptureSession();
    }

    /**
     * getId
     *
     * @return String id
     */
    @Override
    public String getId() {
        // Reports the back camera id alone, so callers identify the pair by the back camera.
        return String.valueOf(backCameraId);
    }

    /**
     * 根据模板类型创建前后摄的预览请求
     * @param templateType 模板类型
     * @return CaptureRequestBuilder
     * @throws CameraAccessException ex
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws CameraAccessException {
        Log.info(TAG, "initPreviewRequest by template type");
        // Both builders must exist; if either is null the method returns null and previewRequest
        // keeps its previous value.
        CaptureRequest.Builder backRequest = backDevice.createCaptureRequest(templateType);
        if (backRequest == null) {
            Log.error(TAG, "initPreviewRequest backRequest is null");
            return null;
        }
        CaptureRequest.Builder frontRequest = frontDevice.createCaptureRequest(templateType);
        if (frontRequest == null) {
            Log.error(TAG, "initPreviewRequest frontRequest is null");
            return null;
        }

        // Slot 0 is the back builder and slot 1 the front; build(0) and build(1) elsewhere depend
        // on this order.
        CaptureRequestBuilder previewRequestBuilder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{backRequest, frontRequest});
        Log.debug(TAG, "create preview request: " + Integer.toHexString(previewRequestBuilder.hashCode()) + " template: " + templateType);
        previewRequestBuilder.set(0, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(1, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        // Cached for session creation, which builds each camera's initial request from it.
        previewRequest = previewRequestBuilder;
        return previewRequestBuilder;
    }

    /**
     * isSessionAvailable
     *
     * @return isSessionAvailable
     */
    @Override
    public boolean isSessionAvailable() {
        // True if either device has a session, so one side may still be unavailable.
        return backDevice.isSessionAvailable() || frontDevice.isSessionAvailable();
    }

    /**
     *  openCamera
     *
     * @param cameraId 相机id，目前不使用，只是接口要求
     * @param deviceCallback device的状态回调
     * @param handler handler
     */
    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback deviceCallback, Handler handler,
            OpenCallback openCallback) {
        // The cameraId argument is ignored; the back id from the constructor is opened.
        inDeviceStateCallback = deviceCallback;
        inOpenCallback = openCallback;
        Log.info(TAG, "openCamera backCameraId: " + backCameraId);
        backDevice.openCamera(backCameraId, backDeviceStateCallback, handler, backDeviceOpenCallback);
    }

    private CameraDevice.StateCallback backDeviceStateCallback = new CameraDevice.StateCallback() {
        /**
         * The method called when a camera device has finished opening.
         * At this point, the camera device is ready to use, and {@link CameraDevice#createCaptureSession}
         * can be called to set up the first capture session.
         *
         * @param camera the camera device that has become opened
         */
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.info(TAG, "back camera onOpened");
            Log.info(TAG, "openCamera frontCameraId: " + frontCameraId);
            // Posted instead of called directly so the front open runs as a separate step on
            // deviceHandler, after this callback returns.
            deviceHandler.post(() -> frontDevice.openCamera(frontCameraId, frontDeviceStateCallback, deviceHandler, frontDeviceOpenCallback));
        }
        /**
         * The method called when a camera device is no longer available for use.
         *
         * @param camera the camera device that has become disconnected
         */
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Back disconnect is forwarded, but back onOpened never is; the caller learns of a
            // successful open only from the front device.
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onDisconnected(camera);
            }
        }
        /**
         * The method called when a camera device has encountered a serious error.
         *
         * @param camera the camera device that has encountered an error
         * @param error  The error code, a one of following values:
         *               <ul>
         *               <li>{@link #ERROR_CAMERA_IN_USE}</li>
         *               <li>{@link #ERROR_MAX_CAMERAS_IN_USE}</li>
         *               <li>{@link #ERROR_CAMERA_DISABLED}</li>
         *               <li>{@link #ERROR_CAMERA_DEVICE}</li>
         *               <li>{@link #ERROR_CAMERA_SERVICE}</li>
         *               </ul>
         */
        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.error(TAG, "back camera onError");
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onError(camera, error);
            }
        }
    };

    private CameraDevice.StateCallback frontDeviceStateCallback = new CameraDevice.StateCallback() {
        /**
         * The method called when a camera device has finished opening.
         * At this point, the camera device is ready to use, and {@link CameraDevice#createCaptureSession}
         * can be called to set up the first capture session.
         *
         * @param camera the camera device that has become opened
         */
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Reaching here means both cameras are open, so this is the one onOpened the caller
            // gets.
            Log.info(TAG, "front camera onOpened");
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onOpened(camera);
            }
        }
        /**
         * The method called when a camera device is no longer available for use.
         *
         * @param camera the camera device that has become disconnected
         */
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.info(TAG, "front camera onDisconnected id=" + camera.getId());
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onDisconnected(camera);
            }
        }
        /**
         * The method called when a camera device has encountered a serious error.
         *
         * @param camera the camera device that has encountered an error
         * @param error  The error code, a one of following values:
         *               <ul>
         *               <li>{@link #ERROR_CAMERA_IN_USE}</li>
         *               <li>{@link #ERROR_MAX_CAMERAS_IN_USE}</li>
         *               <li>{@link #ERROR_CAMERA_DISABLED}</li>
         *               <li>{@link #ERROR_CAMERA_DEVICE}</li>
         *               <li>{@link #ERROR_CAMERA_SERVICE}</li>
         *               </ul>
         */
        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // The back camera is closed before reporting, so a front error leaves neither camera
            // open.
            backDevice.close();
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onError(camera, error);
            }
        }
    };

    private OpenCallback backDeviceOpenCallback = new OpenCallback() {
        /**
         * 当出现异常时，通过该方法反馈
         *
         * @param exception 具体异常
         */
        @Override
        public void onFailure(Exception exception) {
            Log.error(TAG, "back camera onFailure : " + CameraDeviceUtil.getExceptionMessage(exception));
            if (inOpenCallback != null) {
                inOpenCallback.onFailure(exception);
            }
        }
    };

    private OpenCallback frontDeviceOpenCallback = new OpenCallback() {
        /**
         * 当出现异常时，通过该方法反馈
         *
         * @param exception 具体异常
         */
        @Override
        public void onFailure(Exception exception) {
            Log.error(TAG, "front camera onFailure : " + CameraDeviceUtil.getExceptionMessage(exception));
            // As in onError, the already opened back camera is closed when the front one cannot
            // open.
            backDevice.close();
            if (inOpenCallback != null) {
                inOpenCallback.onFailure(exception);
            }
        }
    };

    /**
     * previewFlowCapture
     *
     * @param request       request构造的builder
     * @param cameraCapture Callback处理回调
     * @return the sequence id of the request
     */
    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback cameraCapture) {
        // Single captures go to the back device only.
        return backDevice.previewFlowCapture(request, cameraCapture);
    }

    /**
     * resetCaptureSession
     */
    @Override
    public void resetCaptureSession() {
        Log.info(TAG, "resetCaptureSession");
        backDevice.resetCaptureSession();
        frontDevice.resetCaptureSession();
    }


    /**
     * setRepeatingRequest 后摄带回调下发，前摄不带回调下发
     *
     * @param requestBuilder CaptureRequest.Builder
     * @param listener       CameraCaptureSession.CaptureCallback
     * @return seqNum the sequence id of the back device request
     */
    @Override
    public int setRepeatingRequest(@NonNull CaptureRequestBuilder requestBuilder,
            @NonNull CameraCaptureSession.CaptureCallback listener) {
        Log.info(TAG, "#setrepeating# ", "setRepeatingRequest back device callback: " + listener);
        // Only the back request carries the listener, so the returned sequence id and all capture
        // results belong to the back camera.
        int result = backDevice.setRepeatingRequest(requestBuilder.build(0), listener);
        // The front device's return value is dropped; a front failure is not seen by the caller.
        frontDevice.setRepeatingRequest(requestBuilder.build(1), null);
        return result;
    }

    /**
     * stopRepeating
     *
     */
    @Override
    public void stopRepeating() {
        Log.info(TAG, "#setrepeating# ", "stopRepeating");
        backDevice.stopRepeating();
        frontDevice.stopRepeating();
    }

    /**
     * initPreviewRequest
     *
     * @param templateType      模板类型
     * @param physicalCameraIds 物理相机id集合，此处未使用
     * @return CaptureRequestBuilder
     * @throws CameraAccessException ex
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        Log.info(TAG, "initPreviewRequest by physicalCameraIds");
        // The physical ids are ignored; both cameras get plain template requests.
        return initPreviewRequest(templateType);
    }
}
