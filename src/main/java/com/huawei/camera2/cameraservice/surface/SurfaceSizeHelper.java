/*
 * Creates the camera preview Surface from either a SurfaceHolder or a SurfaceTexture, and for a
 * SurfaceHolder makes the surface buffer match the requested preview size. createPreviewSurface
 * stores the requested size and, when the last size reported through onSurfaceChanged differs,
 * posts setFixedSize to the main looper and may block the calling thread up to 1000 ms until a
 * matching size is reported. currentWidth and currentHeight are guarded by sizeLock, and
 * mPreviewSize by the instance monitor. When a wait times out, the next onSurfaceChanged compares
 * its size with mPreviewSize and reports a match through SurfaceCallback.
 */
package com.huawei.camera2.cameraservice.surface;

import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SurfaceUtil;

import java.lang.reflect.Field;

public class SurfaceSizeHelper {

    private static final String TAG = "CSI_" + SurfaceSizeHelper.class.getSimpleName();

    /**
     * Opened by onSurfaceChanged and closed by the waiter after each wake-up, so every loop pass
     * waits for a fresh size report rather than an old one.
     */
    private final ConditionVariable surfaceChangedDone = new ConditionVariable();

    /**
     * Last height reported by onSurfaceChanged; setFixedSize zeroes it before a resize so a report
     * from before the resize cannot match the expected size.
     */
    private int currentHeight;

    private int currentWidth;

    private final Object sizeLock = new Object();

    private final SurfaceCallback mSurfaceCallback;

    /**
     * Size asked for by the latest createPreviewSurface; onSurfaceChanged matches a report that
     * comes after a timed-out wait against it.
     */
    private Size mPreviewSize;

    /**
     * Main-looper handler, so setFixedSize runs on the UI thread while the caller of
     * createPreviewSurface can block.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a wait times out; tells the next onSurfaceChanged to check its size against
     * mPreviewSize and notify the callback.
     */
    private boolean mWaitForSurfaceSizeChangedTimeout = false;

    SurfaceSizeHelper(SurfaceCallback surfaceCallback) {
        this.mSurfaceCallback = surfaceCallback;
    }

    /**
     * Notify preview surface changed.
     *
     * @param width  Preview surface width.
     * @param height Preview surface height.
     */
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "Surface Changed to: " + width + "x" + height);
        // Width and height are written together under sizeLock so a waiter never sees one new
        // value and one old value.
        synchronized (sizeLock) {
            currentWidth = width;
            currentHeight = height;
        }
        SurfaceUtil.updatePreviewSurfaceSize(new Size(currentWidth, currentHeight));
        // Wakes a thread blocked in waitForSurfaceSizeChanged; that thread re-checks the size
        // itself, so a report of the wrong size only makes it wait again.
        surfaceChangedDone.open();
        Log.i(TAG, "onSurfaceChanged mWaitForSurfaceSizeChangedTimeout: "
                + mWaitForSurfaceSizeChangedTimeout);
        if (!mWaitForSurfaceSizeChangedTimeout) { //surfaceSizeChanged sync to expected size success.no need to notify surface change
            Log.i(TAG, "surface has changed to expected size,no need to update preview surface");
            return;
        }
        // Cleared before the checks below, so only the first report after a timeout is examined;
        // if it has another size, later reports are ignored.
        mWaitForSurfaceSizeChangedTimeout = false;
        if (mSurfaceCallback == null) {
            Log.e(TAG, "mSurfaceCallback is null");
            return;
        }
        synchronized (this) {
            if (mPreviewSize == null) {
                Log.e(TAG, "mPreviewSize is null");
                return;
            }
            Log.i(TAG, "mPreviewSize :" + mPreviewSize);
            boolean surfaceChangedSuccess = false;
            // Example: after a timed-out wait for 1920x1080, a report of 1920x1080 calls
            // onSurfaceChangedSuccess with that size, while 1280x720 only logs.
            if (mPreviewSize.getHeight() == height && mPreviewSize.getWidth() == width) {
                surfaceChangedSuccess = true;
            }
            Log.i(TAG, "surfaceChangedSuccess is " + surfaceChangedSuccess);
            if (surfaceChangedSuccess) {
                mSurfaceCallback.onSurfaceChangedSuccess(mPreviewSize);
            }
        }
    }

    /**
     * Create preview surface.
     *
     * @param previewSurfaceHolder Holder to create preview surface.
     * @param previewSize          Size of preview surface.
     * @param isWaitingCloseCameraDone whether app wait for the CloseCamera done or not
     * @return Surface instance.
     */
    public Surface createPreviewSurface(final Object previewSurfaceHolder, final Size previewSize, boolean isWaitingCloseCameraDone) {
        Surface surface = null;
        // Stored before any resize so a late onSurfaceChanged can be matched against this size.
        synchronized (this) {
            mPreviewSize = previewSize;
        }

        Log.i(TAG, "createPreviewSurface previewSize = " + previewSize);
        if (previewSurfaceHolder instanceof SurfaceHolder) {
            Log.begin(TAG, "createPreviewSurfaceForSurfaceView");
            surface = ((SurfaceHolder) previewSurfaceHolder).getSurface();
            // An invalid surface is only logged here; the holder's surface is read again at the
            // end of this branch.
            if (surface == null || !surface.isValid()) {
                Log.e(TAG, "surface is not valid, no set surface");
            }
            boolean needResetWidthAndHeight = false;
            synchronized (sizeLock) {
                Log.e(TAG, "createPreviewSurface currentHeight : " + currentHeight + " , "
                        + "currentWidth : " + currentWidth);
                // Example: after an earlier setFixedSize zeroed the fields, current 0x0 never
                // equals a positive preview size, so a resize is posted until a report arrives.
                if (currentHeight != previewSize.getHeight() || currentWidth != previewSize.getWidth()) {
                    needResetWidthAndHeight = true;
                }
            }

            if (needResetWidthAndHeight) {
                Log.i(TAG, "waitForSurfaceSizeChanged, post setFixedSize to Main thread");
                // The post lets this thread wait; if this thread is the main thread, the runnable
                // cannot run before this method returns, so the wait below ends in a timeout.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFixedSize(previewSurfaceHolder, previewSize);
                    }
                });

                // While the camera is still closing, the resize is posted but not awaited and the
                // holder's current surface is returned.
                if (!isWaitingCloseCameraDone) {
                    Log.begin(TAG, "waitForSurfaceSizeChanged");
                    // Blocks up to 1000 ms; on timeout the flag is set so a later matching report
                    // reaches the callback.
                    boolean changed = waitForSurfaceSizeChanged(1000, previewSize.getWidth(), previewSize.getHeight());
                    if (changed) {
                        Log.i(TAG, "surface has changed to " + previewSize.toString());
                    } else {
                        Log.e(TAG, "Error: waitForSurfaceSizeChanged failed!");
                    }
                    Log.end(TAG, "waitForSurfaceSizeChanged");
                }
            }
            // Read again because resizing the holder may have replaced the surface.
            surface = ((SurfaceHolder) previewSurfaceHolder).getSurface();
            Log.end(TAG, "createPreviewSurfaceForSurfaceView");
        } else if (previewSurfaceHolder instanceof SurfaceTexture) {
            Log.begin(TAG, "createPreviewSurfaceForSurfaceTexture");
            ((SurfaceTexture) previewSurfaceHolder).setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            surface = new Surface((SurfaceTexture) previewSurfaceHolder);
            Log.end(TAG, "createPreviewSurfaceForSurfaceTexture");
        } else {
            // Any other holder type, null included, leaves surface null, which is what the method
            // returns.
            Log.e(TAG, "Exception: preview holder type error.");
        }

        if (surface != null && !surface.isValid()) {
            Log.i(TAG, "preivew surface is  not valid");
        }
        return surface;
    }

    /**
     * Runs on the main thread via mHandler and casts the holder to SurfaceHolder, since it is
     * posted only from the SurfaceHolder branch.
     */
    private void setFixedSize(final Object previewSurfaceHolder, final Size previewSize) {
        if (previewSurfaceHolder == null) {
            Log.e(TAG, "SurfaceView has destroyed");
            return;
        }
        Log.begin(TAG, "setFixedSize previewSize = " + previewSize);
        // Zeroed so a report from before this resize cannot satisfy a waiter; the next
        // onSurfaceChanged writes the real size.
        synchronized (sizeLock) {
            currentWidth = 0;
            currentHeight = 0;
        }

        ((SurfaceHolder) previewSurfaceHolder).setFixedSize(previewSize.getWidth(),
                previewSize.getHeight());
        Log.end(TAG, "setFixedSize previewSize = " + previewSize);

        //call surfaceView.post() to refresh SurfaceView
        forceRefreshSurfaceView();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void forceRefreshSurfaceView() {
        // Looks up the SurfaceView in the camera environment and posts setVisibility(VISIBLE) to
        // its queue; returns with a log when either is missing.
        CameraEnvironment cameraEnvironment = mSurfaceCallback.getCameraEnvironment();
        if (cameraEnvironment == null) {
            Log.e(TAG, "cameraEnvironment is null");
            return;
        }
        final SurfaceView surfaceView = cameraEnvironment.get(SurfaceView.class);
        if (surfaceView == null) {
            Log.e(TAG, "surfaceView is null");
            return;
        }
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "forceRefreshSurfaceView");
                surfaceView.setVisibility(View.VISIBLE);
                Log.end(TAG, "forceRefreshSurfaceView");
            }
        });
    }

    /**
     * Returns true once the reported size equals the expected size within timeOutMs, and false on
     * a timeout or when mismatched reports use up the time; non-positive arguments throw
     * IllegalArgumentException.
     */
    private boolean waitForSurfaceSizeChanged(int timeOutMs, int expectWidth, int expectHeight) {
        if (timeOutMs <= 0 || expectWidth <= 0 || expectHeight <= 0) {
            Log.e(TAG, "waitForSurfaceSizeChanged IllegalArgumentException");
            throw new IllegalArgumentException(
                    String.format("timeout(%d), expectWidth(%d), and expectHeight(%d) should all be positive numbers",
                            timeOutMs, expectWidth, expectHeight));
        }
        synchronized (sizeLock) {
            // Fast path: a report that already matches needs no waiting.
            if (expectWidth == currentWidth && expectHeight == currentHeight) {
                Log.i(TAG, "waitForSurfaceSizeChanged success without wait");
                return true;
            }
        }
        boolean changeSucceeded = false;
        int waitTimeMs = timeOutMs;
        // Reset so a flag left by an earlier timed-out wait does not affect reports for this wait.
        mWaitForSurfaceSizeChangedTimeout = false;
        while (!changeSucceeded && waitTimeMs > 0) {
            final long startTimeMs = SystemClock.elapsedRealtime();
            // Returns immediately if a report opened the condition before this call.
            final boolean opened = surfaceChangedDone.block(waitTimeMs); // wait for a while
            if (opened) {
                // Closed so the next pass blocks until a new report instead of returning at once.
                surfaceChangedDone.close();
                synchronized (sizeLock) {
                    if (currentWidth == expectWidth && currentHeight == expectHeight) {
                        Log.i(TAG, "waitForSurfaceSizeChanged success");
                        return opened;
                    }
                }
                // Mismatched report: the time spent is subtracted; with 1000 ms, a wrong report
                // after 300 ms leaves 700 ms for the next pass.
                waitTimeMs -= (SystemClock.elapsedRealtime() - startTimeMs); // deduct time elapsed
            } else {
                Log.e(TAG, "Wait for surface change timed out after " + timeOutMs + " ms");
                mWaitForSurfaceSizeChangedTimeout = true;
                return opened;
            }
        }
        // Reached only when mismatched reports use up the time; the timeout flag stays false here,
        // so later reports are not forwarded.
        Log.e(TAG, "waitForSurfaceSizeChanged no expected surface");
        return false;
    }

    /**
     * If the SurfaceView already has a surface, hides and shows it again so that the surface
     * is destroyed and recreated. The surface state is read via reflection.
     */
    public static void destroySurfaceIfNeededOnResume(View preview) {
        if (preview == null || !(preview instanceof SurfaceView)) {
            return;
        }
        Log.begin(TAG, "destroySurfaceIfNeededOnResume");
        try {
            // Reads the SurfaceView field by name; if it is absent or not accessible, the warning
            // is logged and the view is left alone.
            Field field = SurfaceView.class.getDeclaredField("mSurfaceCreated");
            field.setAccessible(true);
            Object result = field.get(preview);
            if (result instanceof Boolean) {
                boolean surfaceCreated = (boolean) result;
                if (surfaceCreated) {
                    Log.d(TAG, "destroySurfaceOnResume");
                    // GONE followed by VISIBLE on the same call path makes the view release its
                    // surface and then create a new one.
                    preview.setVisibility(View.GONE);
                    Log.d(TAG, "createSurfaceOnResume");
                    preview.setVisibility(View.VISIBLE);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "failed to get var mSurfaceCreated of SurfaceView." + e.getMessage());
        }
        Log.end(TAG, "destroySurfaceIfNeededOnResume");
    }
}
