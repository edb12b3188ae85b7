/*
 * A BaseFlow that does no camera work. Both capture overloads return -1 and getRequestBuilder
 * returns null. The reset, restart, session-blocking and pre-capture hooks are empty, and
 * setParameter only logs the key name and value at info level without applying them.
 */
package com.huawei.camera2.api.internal;

import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * The wrappers of Mode.CaptureFlow with nothing to do
 *
 */

public class EmptyFlow extends BaseFlow {

    /**
     * Does nothing, the capture request is ignored.
     *
     * @return -1
     */
    @Override
    public int capture(CaptureParameter parameter) {
        return -1;
    }

    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlers, CaptureParameter parameter) {
        // The handlers are never run, so no pre-capture step fires before the -1 result.
        return -1;
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void restart() {

    }

    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        return null;
    }

    @Override
    public void blockCreateSession(boolean needBlock) {

    }

    @Override
    public <T> void setParameter(@NonNull CaptureRequest.Key<T> key, T value) {
        // The key must not be null because its name is read, while a null value is logged as the
        // text null.
        Log.info("EmptyFlow","setParameter : " +key.getName() +", value : " + value );
    }
}
