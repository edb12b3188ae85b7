/*
 * Builds a preview Surface from either a SurfaceHolder or a SurfaceTexture at a requested size.
 * For a SurfaceHolder whose last reported size differs from the target, it posts a fixed-size
 * request to the main thread and can block the calling thread on a ConditionVariable until
 * onSurfaceChanged reports the target size or about one second passes. onSurfaceChanged records
 * each size under sizeLock and opens that condition. If the wait timed out, a later report that
 * matches mPreviewSize is passed to the callback's onSurfaceChangedSuccess instead. mPreviewSize
 * is written by createPreviewSurface and read by onSurfaceChanged under the object's own monitor.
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

import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;

class SurfaceSizeHelper
{
    private static final String TAG = "CSI_" + SurfaceSizeHelper.class.getSimpleName();

    private final SurfaceCallback mSurfaceCallback;
    private final ICameraDependency mCameraDependency;

    /**
     * Last size reported by onSurfaceChanged, guarded by sizeLock; setFixedSize sets both to zero,
     * so no earlier size can match the next target.
     */
    private int currentWidth, currentHeight;
    /**
     * Opened by each onSurfaceChanged and closed by the waiter after each wake-up, so each block
     * waits for a new size report.
     */
    private final ConditionVariable surfaceChangedDone = new ConditionVariable();
    private final Object sizeLock = new Object();
    private Size mPreviewSize;
    private Handler mHandler;
    /**
     * Set when a wait ends with no report at all; the next onSurfaceChanged then checks the size
     * against mPreviewSize itself and clears the flag.
     */
    private boolean mWaitForSurfaceSizeChangedTimeout;

    SurfaceSizeHelper(SurfaceCallback surfaceCallback, ICameraDependency cameraDependency)
    {
        mHandler = new Handler(Looper.getMainLooper());
        mWaitForSurfaceSizeChangedTimeout = false;
        mSurfaceCallback = surfaceCallback;
        mCameraDependency = cameraDependency;
    }

    void onSurfaceChanged(int width, int height)
    {
        Log.info(TAG, "Surface Changed to: " + width + "x" + height);
        synchronized (sizeLock)
        {
            currentWidth = width;
            currentHeight = height;
        }

        CheckValidUtil.updatePreviewSurfaceSize(new Size(currentWidth, currentHeight));
        // Wakes a thread blocked in waitForSurfaceSizeChanged; the condition stays open until that
        // thread closes it.
        surfaceChangedDone.open();

        Log.info(TAG, "onSurfaceChanged mWaitForSurfaceSizeChangedTimeout: " + mWaitForSurfaceSizeChangedTimeout);
        // With no timed-out wait, any blocked creator checks the new size itself, so the callback
        // is skipped.
        if (!mWaitForSurfaceSizeChangedTimeout)
        {
            Log.info(TAG, "surface has changed to expected size,no need to update preview surface");
            return;
        }
        mWaitForSurfaceSizeChangedTimeout = false;
        if (mSurfaceCallback == null)
        {
            Log.error(TAG, "mSurfaceCallback is null");
            return;
        }

        synchronized (this)
        {
            if (mPreviewSize == null)
            {
                Log.error(TAG, "mPreviewSize is null");
                return;
            }
            Log.info(TAG, "mPreviewSize :" + mPreviewSize);
            // For example, with mPreviewSize 1920x1080 and a report of width 1920 and height 1080
            // the callback fires; with any other size nothing is reported.
            boolean surfaceChangedSuccess =
                    mPreviewSize.getHeight() == height && mPreviewSize.getWidth() == width;
            Log.info(TAG, "surfaceChangedSuccess is " + surfaceChangedSuccess);
            if (surfaceChangedSuccess)
            {
                mSurfaceCallback.onSurfaceChangedSuccess(mPreviewSize);
            }
        }
    }

    /**
     * Returns the holder's own surface or a new Surface over the texture, and null for any other
     * holder type; when isWaitingCloseCameraDone is true the resize is only posted and not waited
     * for.
     */
    Surface createPreviewSurface(final Object previewSurfaceHolder, final Size previewSize, boolean isWaitingCloseCameraDone)
    {
        Surface surface = null;
        synchronized (this)
        {
            // Stored before any resize so that a late onSurfaceChanged, after a timed-out wait,
            // can compare against it.
            mPreviewSize = previewSize;
        }
        Log.info(TAG, "createPreviewSurface previewSize = " + previewSize);
        if (previewSurfaceHolder instanceof SurfaceHolder)
        {
            Log.begin(TAG, "createPreviewSurfaceForSurfaceView");
            surface = ((SurfaceHolder) previewSurfaceHolder).getSurface();
            if (surface == null || !surface.isValid())
            {
                Log.error(TAG, "surface is not valid, no set surface");
            }
            boolean needResetWidthAndHeight;
            synchronized (sizeLock)
            {
                Log.error(TAG, "createPreviewSurface currentHeight : " + currentHeight + " , currentWidth : " + currentWidth);
                // For example, a recorded 1440x1080 against a target of 1920x1080 differs in
                // width, so a resize is posted.
                needResetWidthAndHeight = (currentHeight != previewSize.getHeight() || currentWidth != previewSize.getWidth());
            }
            if (needResetWidthAndHeight)
            {
                Log.info(TAG, "waitForSurfaceSizeChanged, post setFixedSize to Main thread");
                // setFixedSize runs on the main looper; if this method runs on the main thread,
                // the posted runnable cannot run until the wait below ends.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SurfaceSizeHelper.this.setFixedSize(previewSurfaceHolder, previewSize);
                    }
                });
                if (!isWaitingCloseCameraDone)
                {
                    Log.begin(TAG, "waitForSurfaceSizeChanged");
                    // Waits up to 1000 ms; a failed wait is only logged and the surface is still
                    // returned.
                    boolean changed = waitForSurfaceSizeChanged(1000, previewSize.getWidth(), previewSize.getHeight());
                    if (changed)
                    {
                        Log.info(TAG, "surface has changed to " + previewSize.toString());
                    }
                    else
                    {
                        Log.error(TAG, "Error: waitForSurfaceSizeChanged failed!");
                    }
                    Log.end(TAG, "waitForSurfaceSizeChanged");
                }
            }
            // Read again after the resize so the returned surface is the holder's current one.
            surface = ((SurfaceHolder) previewSurfaceHolder).getSurface();
            Log.end(TAG, "createPreviewSurfaceForSurfaceView");
        }
        else if (previewSurfaceHolder instanceof SurfaceTexture)
        {
            Log.begin(TAG, "createPreviewSurfaceForSurfaceTexture");
            ((SurfaceTexture) previewSurfaceHolder).setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            surface = new Surface((SurfaceTexture) previewSurfaceHolder);
            Log.end(TAG, "createPreviewSurfaceForSurfaceTexture");
        }
        else
        {
            Log.error(TAG, "Exception: preview holder type error.");
        }
        if (surface != null && !surface.isValid())
        {
            Log.info(TAG, "preivew surface is  not valid");
        }
        return surface;
    }

    private void setFixedSize(Object previewSurfaceHolder, Size previewSize)
    {
        if (previewSurfaceHolder == null)
        {
            Log.error(TAG, "SurfaceView has destroyed");
            return;
        }
        Log.begin(TAG, "setFixedSize previewSize = " + previewSize);
        synchronized (sizeLock)
        {
            // Clears the recorded size so that only a report after this resize can satisfy a
            // waiter.
            currentWidth = 0;
            currentHeight = 0;
        }

        mCameraDependency.setSurfaceViewFixedSize(previewSize.getWidth(), previewSize.getHeight());

    }

    /**
     * Returns true when the expected size is already recorded or is reported in time, and false on
     * a timeout or when reports of other sizes use up the time; non-positive arguments throw
     * IllegalArgumentException.
     */
    private boolean waitForSurfaceSizeChanged(int timeout, int expectWidth, int expectHeight)
    {
        if (timeout <= 0 || expectWidth <= 0 || expectHeight <= 0)
        {
            Log.error(TAG, "waitForSurfaceSizeChanged IllegalArgumentException");
            throw new IllegalArgumentException(String.format(
                    "timeout(%d), expectWidth(%d), and expectHeight(%d) should all be positive numbers", timeout, expectWidth, expectHeight));
        }

        synchronized (sizeLock)
        {
            if (expectWidth == currentWidth && expectHeight == currentHeight)
            {
                Log.info(TAG, "waitForSurfaceSizeChanged success without wait");
                return true;
            }
        }

        int waitTime = timeout;
        boolean isExpectSize = false;
        boolean result = false;
        mWaitForSurfaceSizeChangedTimeout = false;
        while (!isExpectSize && waitTime > 0)
        {
            long startTime = SystemClock.elapsedRealtime();
            // block returns false only when waitTime elapses with no report, which marks the
            // timeout for onSurfaceChanged.
            result = surfaceChangedDone.block(waitTime);
            if (!result)
            {
                Log.error(TAG, "Wait for surface change timed out after " + timeout + " ms");
                mWaitForSurfaceSizeChangedTimeout = true;
                break;
            }
            // Closed so that the next round waits for a further report instead of returning at
            // once.
            surfaceChangedDone.close();
            synchronized (sizeLock)
            {
                if (currentWidth == expectWidth && currentHeight == expectHeight)
                {
                    Log.info(TAG, "waitForSurfaceSizeChanged success");
                    isExpectSize = true;
                    continue;
                }
            }
            // Only the time spent in this round is subtracted; for example, with a timeout of 1000
            // and a wrong size reported after 300 ms, the next block waits at most 700 ms.
            waitTime -= SystemClock.elapsedRealtime() - startTime;
        }
        // Wait time used up without reaching the expected size
        if (result && !isExpectSize)
        {
            result = false;
            Log.error(TAG, "waitForSurfaceSizeChanged no expected surface");
        }

        return result;
    }
}
