/*
 * Produces the Surface that camera preview draws into, from either a SurfaceHolder or a
 * SurfaceTexture passed as holder. For a SurfaceHolder, createPreviewSurface compares the
 * requested size with the width and height last recorded by onSurfaceChanged. On a mismatch it
 * posts setFixedSize to the main looper and, unless told to skip, blocks up to 1000 ms on
 * sizeChanged, which onSurfaceChanged opens on every report. lock guards the recorded width and
 * height, while the monitor of this guards previewSize. When that wait runs out, the next
 * onSurfaceChanged compares its size with previewSize and, on a match, reports it through
 * callback.onSurfaceChangedSuccess.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.SurfaceUtils;

/**
 * create preview surface and check surface
 *
 */
final class SurfaceFactory {
    /**
     * Guards surfaceWidth and surfaceHeight, which onSurfaceChanged writes and the other two
     * methods read; a recorded 0 x 0 matches no positive preview size.
     */
    private final Object lock = new Object();
    private int surfaceWidth;
    private int surfaceHeight;

    private final SurfaceCallback callback;
    private final CameraDependencyInterface cameraDependency;
    /**
     * setFixedSize is posted here, so it runs on the main looper thread rather than on the
     * caller's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opened by every onSurfaceChanged and closed again by the waiter after each wake, so each
     * block waits for a fresh size report.
     */
    private final ConditionVariable sizeChanged = new ConditionVariable();
    /**
     * Latest requested size, read and written only under the monitor of this; onSurfaceChanged
     * compares against it after a timed-out wait.
     */
    private Size previewSize;
    /**
     * Set when the wait ran out with no report; cleared at the start of each wait and by the first
     * onSurfaceChanged that sees it.
     */
    private boolean isWaitTimeout = false;

    SurfaceFactory(SurfaceCallback callback, CameraDependencyInterface cameraDependency) {
        this.callback = callback;
        this.cameraDependency = cameraDependency;
    }

    /**
     * Static so the posted lambda can pass the factory in; holder is only checked for null.
     * Example: recorded 1920 x 1080 and requested 1440 x 1080 resets the record to 0 x 0, then
     * asks for 1440 x 1080.
     */
    public static void setFixedSize(SurfaceFactory surfaceFactory, Object holder, Size previewSize) {
        if (holder == null || previewSize == null) {
            Log.error("", "SurfaceView has destroyed");
            return;
        }

        synchronized (surfaceFactory.lock) {
            if (surfaceFactory.surfaceWidth == previewSize.getWidth()
                && surfaceFactory.surfaceHeight == previewSize.getHeight()) {
                Log.warn("", "size not changed, do not set fixed size.");
                return;
            }
            // reset the recorded surface size before requesting the new fixed size
            surfaceFactory.surfaceWidth = 0;
            surfaceFactory.surfaceHeight = 0;
        }

        Log log = Log.begin("", (Log.Domain) null, "setFixedSize previewSize" + previewSize);
        // Called after the lock is released, so an onSurfaceChanged on another thread is not held
        // up by this call.
        surfaceFactory.cameraDependency.setSurfaceViewFixedSize(previewSize.getWidth(), previewSize.getHeight());
        log.end();
    }

    /**
     * create prview surface
     *
     * @param previewSize             preview size
     * @param holder                  may be SurfaceHolder or SurfaceTexture
     * @param skipWaitForSurfaceSize  true to return without waiting for the surface size to change
     * @return preview surface
     */
    final Surface createPreviewSurface(Size previewSize, Object holder, boolean skipWaitForSurfaceSize) {
        if (previewSize == null || holder == null) {
            return null;
        }
        Surface surface = null;
        // Stored before any waiting, so a late onSurfaceChanged after a timeout checks against
        // this request and not an older one.
        synchronized (this) {
            this.previewSize = previewSize;
        }

        // if type of holder is SurfaceHolder then need to handle the surface size,
        // otherwise just only set the buffer size
        if (holder instanceof SurfaceHolder) {
            Log log = Log.begin("", (Log.Domain) null, "createPreviewSurfaceForSurfaceView");
            SurfaceHolder surfaceHolder = (SurfaceHolder) holder;
            Surface currentSurface = surfaceHolder.getSurface();
            // An invalid surface is only logged; the method goes on and returns whatever the
            // holder gives later.
            if (null == currentSurface || !currentSurface.isValid()) {
                Log.error("", "surface is not valid, no set surface");
            }

            boolean previewSizeChanged;
            synchronized (lock) {
                Log.error("", "createPreviewSurface currentHeight : " + surfaceHeight
                        + " , currentWidth : " + surfaceWidth);
                // Example: after setFixedSize reset the record to 0 x 0, a request of 1920 x 1080
                // counts as changed.
                previewSizeChanged = surfaceHeight != previewSize.getHeight()
                        || surfaceWidth != previewSize.getWidth();
            }
            if (previewSizeChanged) {
                Log.info("", "waitForSurfaceSizeChanged, post setFixedSize to Main thread");
                // If this method runs on the main thread, the posted call cannot run until it
                // returns, so the wait below would last the full timeout.
                mainHandler.post(() -> SurfaceFactory.setFixedSize(SurfaceFactory.this, holder, previewSize));

                // With skip set, the method returns right after posting and the surface may still
                // have the old size.
                if (!skipWaitForSurfaceSize) {
                    Log imgLog = Log.begin("", (Log.Domain) null, "waitForSurfaceSizeChanged");
                    int timeout = 1000;
                    int expectWidth = previewSize.getWidth();
                    int expectHeight = previewSize.getHeight();
                    boolean success = false;
                    // Non-positive sizes skip the wait entirely and leave success false.
                    if (timeout <= 0 || expectWidth <= 0 || expectHeight <= 0) {
                        Log.error("", "waitForSurfaceSizeChanged IllegalArgumentException");
                        Log.error("", "timeout:" + timeout + "expectWidth:" + expectWidth + "and expectHeight:"
                                + expectHeight + "should all be positive numbers");
                    } else {
                        // Checked again before blocking because a report may already have arrived
                        // since the first comparison.
                        synchronized (lock) {
                            if (expectWidth == surfaceWidth && expectHeight == surfaceHeight) {
                                success = true;
                                Log.info("", "waitForSurfaceSizeChanged success without wait");
                            }
                        }
                        if (!success) {
                            // onSurfaceChanged may be called several times, so wait until the expected size
                            // arrives or the wait times out
                            this.isWaitTimeout = false;
                            int remainingTime = timeout;
                            while (remainingTime > 0) {
                                long startTime = SystemClock.elapsedRealtime();
                                // True means a report arrived; close re-arms the variable, and a
                                // wrong size costs only the elapsed time. Example: a 1000 ms
                                // budget with a wrong report after 300 ms leaves 700 ms for the
                                // next wait.
                                if (sizeChanged.block(remainingTime)) {
                                    sizeChanged.close();
                                    synchronized (lock) {
                                        if (surfaceWidth == expectWidth && surfaceHeight == expectHeight) {
                                            success = true;
                                            Log.info("", "waitForSurfaceSizeChanged success");
                                            break;
                                        }
                                    }
                                    remainingTime -= (SystemClock.elapsedRealtime() - startTime);
                                } else {
                                    Log.error("", "Wait for surface change timed out after " + 1000 + " ms");
                                    // Marks the timeout so the next onSurfaceChanged takes over
                                    // the size check and the callback.
                                    this.isWaitTimeout = true;
                                    break;
                                }
                            }
                            // only reached when the remaining time ran out without a timed out wait
                            if (!success && remainingTime <= 0) {
                                Log.error("", "waitForSurfaceSizeChanged no expected surface");
                            }
                        }
                    }

                    Log.warn("", success ? "surface has changed to " + previewSize.toString() :
                            "Error: waitForSurfaceSizeChanged failed!");

                    imgLog.end();
                }
            }

            // Read after the wait so it reflects any resize that arrived.
            surface = surfaceHolder.getSurface();
            log.end();
        } else if (holder instanceof SurfaceTexture) {
            Log log = Log.begin("", (Log.Domain) null, "createPreviewSurfaceForSurfaceTexture");
            SurfaceTexture surfaceTexture = (SurfaceTexture) holder;
            // No waiting here: setting the default buffer size is enough for the new Surface to
            // have the preview size.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            surface = new Surface(surfaceTexture);
            log.end();
        } else {
            Log.error("", "Exception: preview holder type error.");
        }

        if (null != surface && !surface.isValid()) {
            Log.info("", "preview surface is not valid");
        }
        return surface;
    }

    /**
     * call back when surface changed
     *
     * @param surfaceWidth  surface width
     * @param surfaceHeight surface height
     */
    final void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        boolean surfaceChangeSuccess = false;
        synchronized (lock) {
            Log.info("", "Surface Changed from " + this.surfaceWidth + "" + this.surfaceHeight + ""
                    + surfaceWidth + "" + surfaceHeight);
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
        }

        // save previewSurfaceSize to SurfaceSizeBroadcaster
        Size previewSurfaceSize = new Size(this.surfaceWidth, this.surfaceHeight);
        SurfaceUtils.setPreviewSurfaceSize(previewSurfaceSize);
        // notify wating thread of size change.
        sizeChanged.open();
        Log.info("", "onSurfaceChanged isWaitForSurfaceSizeChangedTimeout: " + isWaitTimeout);
        // With no timeout pending, any waiting createPreviewSurface checks the size itself.
        if (!isWaitTimeout) {
            Log.info("", "surface has changed to expected size,no need to update preview surface");
            return;
        }

        // the earlier wait timed out: report success once the surface matches the preview size
        isWaitTimeout = false;
        // The flag is already cleared here, so only this first report after a timeout is compared;
        // a mismatched size produces no callback.
        if (callback == null) {
            Log.error("", "surfaceCallback is null");
            return;
        } else {
            // Same monitor that createPreviewSurface writes previewSize under; the callback runs
            // while it is held.
            synchronized (this) {
                if (this.previewSize == null) {
                    Log.error("", "previewSize is null");
                    return;
                }
                Log.info("", "previewSize :" + this.previewSize);
                if (this.previewSize.getHeight() == surfaceHeight && this.previewSize.getWidth() == surfaceWidth) {
                    surfaceChangeSuccess = true;
                }
                Log.info("", "surfaceChangedSuccess is " + surfaceChangeSuccess);

                if (surfaceChangeSuccess) {
                    this.callback.onSurfaceChangedSuccess(this.previewSize);
                }
            }
        }
    }
}
