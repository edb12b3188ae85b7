/*
 * Sits between zoom clients and a bound executor: calls are forwarded when one is bound, and
 * otherwise setters do nothing and getters return fixed defaults. The class is also an
 * OpticalZoomSwitchCallback, so switch events it receives are relayed to every registered callback
 * in registration order. Callbacks sit in a copy-on-write list, which lets them be added or
 * removed during a relay.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default OpticalZoomSwitch service
 *
 */
public class DefaultOpticalZoomSwitchService extends OpticalZoomSwitchService.OpticalZoomSwitchCallback
        implements OpticalZoomSwitchService, ExecutorBinder<OpticalZoomSwitchService> {

    private OpticalZoomSwitchService opticalZoomSwitchService;

    /**
     * platform callbacks
     */
    private List<OpticalZoomSwitchCallback> stateCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void setZoomValue(float zoomRatio, boolean isNeed3ASync) {
        // Each method reads the field once into a local so a concurrent unbind cannot null it
        // between the check and the call; without an executor the zoom request is dropped.
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        if (service != null) {
            service.setZoomValue(zoomRatio, isNeed3ASync);
        }
    }

    @Override
    public void setZoomValue(float zoomRatio) {
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        if (service != null) {
            service.setZoomValue(zoomRatio);
        }
    }

    @Override
    public float getUiValue(float zoomRatio) {
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        // Unbound, the UI value is 1.0 whatever ratio is passed.
        return (service == null) ? 1.0F : service.getUiValue(zoomRatio);
    }

    @Override
    public boolean isSupportWideAngle() {
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        // Without an executor, wide angle is reported as unsupported.
        return service != null && service.isSupportWideAngle();
    }

    @Override
    public float getCurrentZoom() {
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        // The unbound default here is 0.0, unlike the 1.0 returned by getUiValue and
        // getMainLensZoom.
        return (service == null) ? 0.0F : service.getCurrentZoom();
    }

    @Override
    public float getMainLensZoom() {
        OpticalZoomSwitchService service = opticalZoomSwitchService;
        return (service == null) ? 1.0F : service.getMainLensZoom();
    }

    @Override
    public void unbindExecutor() {
        opticalZoomSwitchService = null;
    }

    @Override
    public void bindExecutor(OpticalZoomSwitchService executor) {
        this.opticalZoomSwitchService = executor;
    }

    @Override
    public void addOpticalZoomSwitchCallback(OpticalZoomSwitchCallback callback) {
        // A callback already present is not added twice, so each receives one call per event.
        if (stateCallbacks.contains(callback)) {
            return;
        }
        stateCallbacks.add(callback);
    }

    @Override
    public void removeOpticalZoomSwitchCallback(OpticalZoomSwitchCallback callback) {
        stateCallbacks.remove(callback);
    }

    @Override
    public void onSwitchPhysicalCameraZoomChanged() {
        // The relay methods never touch the executor and work whether or not one is bound.
        for (OpticalZoomSwitchCallback callback : stateCallbacks) {
            callback.onSwitchPhysicalCameraZoomChanged();
        }
    }


    @Override
    public void onSwitchCameraZoomChanged(String cameraId) {
        for (OpticalZoomSwitchCallback callback : stateCallbacks) {
            callback.onSwitchCameraZoomChanged(cameraId);
        }
    }

    @Override
    public void onOpticalZoomSwitchStart() {
        for (OpticalZoomSwitchCallback callback : stateCallbacks) {
            callback.onOpticalZoomSwitchStart();
        }
    }

    @Override
    public void onOpticalZoomSwitchCompleted() {
        for (OpticalZoomSwitchCallback callback : stateCallbacks) {
            callback.onOpticalZoomSwitchCompleted();
        }
    }
}
