/*
 * Stand-in for health.sdk.HealthSdk of the maker's health SDK: the client of the health service's step counter and
 * track service. No health service runs here, so none is ever connected.
 */
package health.sdk;

import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hihealth.motion.IExecuteResult;
import com.huawei.hihealth.motion.service.stepcounter.IHwStepCounter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client of the health service: it holds the step counter made at init and the connected track service with
 * the track callbacks registered on it.
 */
public class HealthSdk {
    private static final String TAG = "HealthOpenSDK";

    /**
     * The step counter made by the last init; null when none could be made.
     */
    IHwStepCounter hwStepCounter;

    /**
     * The connected track service; null while no track service is connected.
     */
    TrackService trackService;

    /**
     * The track callbacks registered on the track service, registered again when the callbacks are reset.
     */
    final List<TrackCallback> trackCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Makes the step counter of the health service and tells the result the outcome. No health service runs here:
     * the result is told of a service exception and no step counter is made.
     *
     * @param result told the outcome; may be null
     * @return the step counter, or null when none could be made
     */
    IInterface createStepCounter(IExecuteResult result) {
        Log.w(TAG, "createStepCounter: the health service is not connected");
        if (result != null) {
            result.onServiceException("the health service is not connected");
        }
        return null;
    }

    /**
     * Registers every recorded track callback again on the connected track service and tells the result the outcome.
     *
     * @param result told the outcome; may be null
     */
    void resetCallback(IExecuteResult result) {
        if (trackService == null) {
            Log.w(TAG, "resetCallback: the track service is not connected");
            if (result != null) {
                result.onServiceException("the track service is not connected");
            }
            return;
        }
        try {
            for (TrackCallback callback : trackCallbacks) {
                trackService.registerDataCallback(callback);
            }
        } catch (RemoteException exception) {
            Log.w(TAG, "resetCallback : RemoteEx " + exception.getMessage());
            if (result != null) {
                result.onFailed(exception.getMessage());
            }
            return;
        }
        if (result != null) {
            result.onSuccess(trackCallbacks.size());
        }
    }

    /**
     * A callback told the track data of the health service.
     */
    public interface TrackCallback {
    }

    /**
     * The track service of the health service, on which track callbacks are registered.
     */
    interface TrackService {
        /**
         * Registers a callback told the track data.
         *
         * @param callback the callback
         * @throws RemoteException when the remote call fails
         */
        void registerDataCallback(TrackCallback callback) throws RemoteException;
    }
}
