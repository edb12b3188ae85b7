package com.huawei.camera2.functionbase;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * Base of the MivoVia functions that render their preview on a GL thread: the GL thread's first
 * frame is handed to the function through {@link #handleFirstFrame}, as the AR functions do.
 */
public class BaseMivoViaFunction extends FunctionBase {
    private static final String TAG = "BaseMivoViaFunction";

    /**
     * Creates the function.
     *
     * @param context bundle context
     * @param functionConfiguration configuration of the function
     */
    public BaseMivoViaFunction(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    /**
     * Work to do once the GL thread has rendered its first frame; a subclass that needs the GL
     * thread's preview callback returns true.
     *
     * @return true to keep the GL thread's preview callback active
     */
    public boolean doInFirstFrame() {
        // Default for functions that need no GL preview callback; returning false means the
        // callback is not kept after the first frame.
        return false;
    }

    /**
     * Called by the GL thread's frame listener when the first frame is rendered.
     *
     * @param function the function that renders
     * @return what {@link #doInFirstFrame()} returns
     */
    public static boolean handleFirstFrame(BaseMivoViaFunction function) {
        Log.debug(TAG, "onFirstFrameUpdate");
        // Dispatches virtually, so the subclass override decides; a null function throws
        // NullPointerException here, on the GL thread.
        return function.doInFirstFrame();
    }
}
