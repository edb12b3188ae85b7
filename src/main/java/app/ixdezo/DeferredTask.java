/*
 * Holds a deferred call as a Runnable whose kind is set by the constructor used. The render-thread
 * constructor gives kind 0, which initialises the recorder for a mode and hands over a
 * ConditionVariable. The surface-manager constructor gives kind 1, which prepares surfaces from
 * two request builders. run dispatches on the kind and casts the stored objects back to the types
 * that constructor accepted, so the two generic argument fields mean different things per kind.
 */
package app.ixdezo;

import android.os.ConditionVariable;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Passed as the boolean argument of whichever call the kind selects.
     */
    public final boolean flag;
    /**
     * For kind 0 this is the ConditionVariable; for kind 1 it is the second request builder.
     */
    public final Object secondArgument;
    public final Object firstArgument;

    public DeferredTask(IxdeZoRenderThread ixdeZoRenderThread, Mode mode, boolean z, ConditionVariable conditionVariable) {
        this.kind = 0;
        this.target = ixdeZoRenderThread;
        this.firstArgument = mode;
        this.flag = z;
        this.secondArgument = conditionVariable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IxdeZoRenderThread.initRecorder((IxdeZoRenderThread) this.target, (Mode) this.firstArgument, this.flag, (ConditionVariable) this.secondArgument);
                return;
            // Only kind 1 can reach here, since the constructors set no other value.
            default:
                SurfaceManagerImpl.prepareSurfaceInternal((SurfaceManagerImpl) this.target, (CaptureRequestBuilder) this.firstArgument, (CaptureRequestBuilder) this.secondArgument, this.flag);
                return;
        }
    }

    public DeferredTask(SurfaceManagerImpl surfaceManagerImpl, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean z) {
        this.kind = 1;
        this.target = surfaceManagerImpl;
        this.firstArgument = captureRequestBuilder;
        this.secondArgument = captureRequestBuilder2;
        this.flag = z;
    }
}
