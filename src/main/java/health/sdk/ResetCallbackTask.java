package health.sdk;

/**
 * Task that resets the callback of the health SDK.
 */
final class ResetCallbackTask implements Runnable {
    final HealthSdk sdk;

    ResetCallbackTask(HealthSdk healthSdk) {
        sdk = healthSdk;
    }

    @Override
    public void run() {
        // Passes null to resetCallback.
        sdk.resetCallback(null);
    }
}
