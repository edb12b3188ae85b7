/*
 * Mutable holder for the state of one preview start: the session callback to notify, the start
 * type, and flags for started, aborted, restart-requested and pending. Each value is read and
 * written through plain accessors, with no locking and no validation.
 */
package app.preview;

import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * PreviewSurfaceState
 */
public final class PreviewSurfaceState
{
    // preview start callback
    private HwCallback.HwCaptureSessionStateCallback captureSessionCallback;
    // start preview type
    private StartPreviewInterface.StartPreviewType startPreviewType;
    // preview session start or not
    private boolean previewStarted;

    /**
     * Set through setSessionAborted independently of previewStarted; nothing in this class keeps
     * the two flags consistent with each other.
     */
    private boolean sessionAborted;
    // restart or not
    private boolean restartRequested;

    /**
     * Starts false, and clearPending sets it back to false.
     */
    private boolean pending;

    public HwCallback.HwCaptureSessionStateCallback getCaptureSessionCallback()
    {
        return captureSessionCallback;
    }

    public StartPreviewInterface.StartPreviewType getStartPreviewType()
    {
        return startPreviewType;
    }

    public boolean isPending()
    {
        return pending;
    }

    public boolean isPreviewStarted()
    {
        return previewStarted;
    }

    public boolean isSessionAborted()
    {
        return sessionAborted;
    }

    public void setRestartRequested(boolean restartRequested)
    {
        this.restartRequested = restartRequested;
    }

    public boolean isRestartRequested()
    {
        return this.restartRequested;
    }

    public void setPreviewStarted(boolean previewStarted)
    {
        this.previewStarted = previewStarted;
    }
    public void setSessionAborted(boolean sessionAborted)
    {
        this.sessionAborted = sessionAborted;
    }

    public void setCaptureSessionCallback(HwCallback.HwCaptureSessionStateCallback captureSessionCallback)
    {
        this.captureSessionCallback = captureSessionCallback;
    }

    public void clearPending()
    {
        this.pending = false;
    }
    public void setStartPreviewType(StartPreviewInterface.StartPreviewType startPreviewType)
    {
        this.startPreviewType = startPreviewType;
    }

}
