/*
 * Idle state with no timer, which leaves only when a request change arrives and then switches to a
 * new request state.
 */
package app.location;

import com.huawei.camera2.function.location.GpsManager;

public final class StopState extends GpsState {
    public StopState(GpsManager gpsManagerApiService) {
        super(gpsManagerApiService);
    }

    @Override
    public void onRequestChanged(boolean isSleeping) {
        this.gpsManager.switchState(new RequestState(this.gpsManager, isSleeping));
    }
}
