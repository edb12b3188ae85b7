/*
 * Runnable that registers a track data callback with the owner's track service and records that
 * callback in the owner's callback list. Nothing happens when either the service or the callback
 * is null.
 */
package health.sdk;

import app.beauty.FeatureViewUtil;

/**
 * Task class for RegisterTrackCallbackTask
 */
final class RegisterTrackCallbackTask implements Runnable {
    final HealthSdk owner;

    final HealthSdk.TrackCallback callback;

    RegisterTrackCallbackTask(HealthSdk healthSdk, HealthSdk.TrackCallback trackCallback) {
        owner = healthSdk;
        callback = trackCallback;
    }
    @Override
    public void run() {
        HealthSdk healthSdk = owner;
        if (healthSdk.trackService != null) {
            HealthSdk.TrackCallback trackCallback = callback;
            if (trackCallback != null) {
                try {
                    healthSdk.trackService.registerDataCallback(trackCallback);
                    // The callback is added to the list only after registration succeeds. If
                    // registration throws, the exception is logged and the callback stays out of
                    // the list.
                    healthSdk.trackCallbacks.add(trackCallback);
                } catch (Exception exception) {
                    FeatureViewUtil.logException(exception, new StringBuilder("registerTrackCallbackInter : RemoteEx"),
                            "HealthOpenSDK");
                }
            }
        }
    }
}
