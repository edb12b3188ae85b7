/*
 * Fronts an optical-zoom service that is bound later through bindExecutor. Zoom setters and
 * getters pass through to it; with nothing bound, the setters do nothing and the getters return
 * fixed defaults. The class is also a zoom-switch callback, so whoever holds it can report camera
 * switches, and it passes each event on to every registered callback in registration order.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OpticalZoomSwitchImpl extends OpticalZoomSwitchService.OpticalZoomSwitchCallback
        implements OpticalZoomSwitchService, ExecutorBinder {

    /**
     * Null until bindExecutor runs and again after unbindExecutor; each forwarding method checks
     * it first.
     */
    private OpticalZoomSwitchService zoomService;

    /**
     * Dispatch iterates a snapshot of this list, so callbacks added or removed while an event is
     * being delivered only affect later events.
     */
    private CopyOnWriteArrayList<OpticalZoomSwitchService.OpticalZoomSwitchCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public final void setZoomValue(float zoomValue) {
        if (zoomService != null) {
            zoomService.setZoomValue(zoomValue);
        }
    }

    @Override
    public final void setZoomValue(float zoomValue, boolean enableOverZoomBar) {
        if (zoomService != null) {
            zoomService.setZoomValue(zoomValue, enableOverZoomBar);
        }
    }

    @Override
    public final float getCurrentZoom() {
        if (null != zoomService) {
            return zoomService.getCurrentZoom();
        }
        // The unbound default here is 0 zoom, unlike the 1 and 1.0f defaults of getUiValue and
        // getMainLensZoom.
        return 0;
    }

    @Override
    public final float getUiValue(float logicalZoom) {
        if (zoomService != null) {
            return zoomService.getUiValue(logicalZoom);
        }
        return 1;
    }

    @Override
    public final float getMainLensZoom() {
        if (zoomService != null) {
            return zoomService.getMainLensZoom();
        }
        return 1.0f;
    }

    @Override
    public final void onSwitchCameraZoomChanged(String cameraId) {
        for (OpticalZoomSwitchService.OpticalZoomSwitchCallback callback : this.callbacks) {
            callback.onSwitchCameraZoomChanged(cameraId);
        }
    }

    @Override
    public final void onSwitchPhysicalCameraZoomChanged() {
        for (OpticalZoomSwitchService.OpticalZoomSwitchCallback callback : this.callbacks) {
            callback.onSwitchPhysicalCameraZoomChanged();
        }
    }

    @Override
    public final void addOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback callback) {
        // Duplicate registrations are ignored, so each callback receives each event once.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public final void removeOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final boolean isSupportWideAngle() {
        if (zoomService != null) {
            return zoomService.isSupportWideAngle();
        }
        return false;
    }

    @Override
    public final void bindExecutor(Object executor) {
        // The executor must implement OpticalZoomSwitchService, or the cast throws
        // ClassCastException.
        zoomService = (OpticalZoomSwitchService) executor;
    }

    @Override
    public final void unbindExecutor() {
        zoomService = null;
    }
}
