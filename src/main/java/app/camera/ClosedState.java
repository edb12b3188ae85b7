/*
 * Initial state of the camera service, which opens the camera and removes surfaces through the
 * internal service; the open-complete callback moves the host to ConfiguringSessionState, and all
 * other calls fall to the base state.
 */
package app.camera;

import android.app.Activity;

import java.util.List;

import com.huawei.camera2.surface.SurfaceWrap;

public final class ClosedState extends BaseCameraState {
    public ClosedState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceImpl2) {
        super(cameraServiceImpl, cameraServiceImpl2);
    }

    @Override
    public final void onCameraOpened() {
        // Binds the new state to the same host and internal service, so shared settings carry over
        // the transition.
        CameraServiceInternal cameraServiceImpl2 = this.sessionState;
        CameraServiceImpl cameraServiceImpl = this.host;
        cameraServiceImpl.setCameraState(new ConfiguringSessionState(cameraServiceImpl, cameraServiceImpl2));
    }

    @Override
    public final boolean openCamera(Activity activity) {
        // Always returns true, whatever the internal service does with the open request.
        this.sessionState.openCamera(activity);
        return true;
    }

    @Override
    public final void removeSurfaceWraps(List<SurfaceWrap> list) {
        this.sessionState.removeSurfaceWraps(list);
    }

    @Override
    public final void removeVideoSurface() {
        this.sessionState.removeVideoSurface();
    }
}
