/*
 * Refocus variant of the service-host photo storage extension. It replaces the pre-capture storage
 * check with a rank-0 handler that logs and passes the promise to handlePromise. Its other
 * overrides only delegate to the parent.
 */
package com.huawei.camera2.function.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.Log;

public class StorageRefocusServiceHostPhotoExtension extends StorageServiceHostPhotoExtension {
    private static final String TAG = StorageRefocusServiceHostPhotoExtension.class.getSimpleName();

    public StorageRefocusServiceHostPhotoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        Log.info(TAG, "StorageRefocusServiceHostPhotoExtension create.");
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
    }

    @Override
    protected void addCheckingRemainingStorageSpaceHandler() {
        // Assigned before calling the parent method. Unlike the refocus storage extension, this
        // handler keeps no image counter to reset.
        preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                Log.debug(TAG, "check storage space before capture");
                handlePromise(promise);
            }

            @Override
            public int getRank() {
                // Rank 0, the same rank as the refocus storage check.
                return 0;
            }
        };

        super.addCheckingRemainingStorageSpaceHandler();
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
    }
}
