/*
 * Runnable that builds the step counter for its HealthSdk owner, passing the given callback as the
 * result receiver. It casts the result, stores it in the owner's hwStepCounter field and logs the
 * stored instance.
 */
package health.sdk;

import android.util.Log;

import com.huawei.hihealth.motion.IExecuteResult;
import com.huawei.hihealth.motion.service.stepcounter.IHwStepCounter;

import unnamed.HealthCallbacks;

/**
 * Task class for InitSdk
 */
final class InitSdkTask implements Runnable {
    final HealthSdk owner;

    final IExecuteResult result;

    InitSdkTask(HealthSdk healthSdk, HealthCallbacks.ExecuteCallback callback) {
        owner = healthSdk;
        result = callback;
    }
    @Override
    public void run() {
        HealthSdk healthSdk = owner;
        healthSdk.hwStepCounter = (IHwStepCounter) healthSdk.createStepCounter(result);
        Log.i("HealthOpenSDK", "deprecated initSDK handler iHwStepCounter = " + healthSdk.hwStepCounter);
    }
}
