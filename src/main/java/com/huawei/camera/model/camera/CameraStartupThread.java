/*
 * Opens the camera on a worker thread and hands the preview work to the main thread. run opens the
 * device and waits for menu preferences. It then posts a runnable that installs a stopped state
 * and initializes preview parameters, and blocks until the screen nail and then its SurfaceTexture
 * are ready. Finally it registers a first-frame listener and posts a second runnable that starts
 * preview and switches to CameraPreviewState. cancel sets a volatile flag that run checks between
 * steps, drops pending main-thread posts and releases the waits. Each early exit in run reports
 * CameraOperator.onStartupThreadFinished directly; on success, the report comes from the posted
 * start runnable.
 */
package com.huawei.camera.model.camera;

import android.os.Handler;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * The thread to start up device.
 */
public class CameraStartupThread extends Thread {
    /** Tag for class. **/
    private static final String TAG = "CAMERA3_" + CameraStartupThread.class.getSimpleName();
    private CameraOperator mCameraOperator;
    private CameraContext mCameraContext;
    private CameraScreenNailParameter mSurfaceParameter;
    /**
     * Written by mStartPreviewRunnable on the main thread and read on the main thread after the
     * first frame, to log how long preview start took to reach the screen.
     */
    private long mStartPreviewTime;
    /**
     * The flag is volatile so a write from cancel on another thread is seen by run's checks on
     * this thread.
     */
    private volatile boolean mCancelled = false;
    /**
     * Both runnables are posted, in order, to this handler on the main looper, so preview
     * initialization always runs before preview start.
     */
    private Handler mMainHandler = new Handler(AppUtil.getContext().getMainLooper());

    /**
     * Constructor.
     * @param cameraOperator The camera operator.
     */
    CameraStartupThread(CameraOperator cameraOperator) {
        super("CameraStartupThread");
        mCameraOperator = cameraOperator;
        mCameraContext = mCameraOperator.getCameraContext();
        mSurfaceParameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        // Close the parameter so that a later block() waits until it is opened again.
        mSurfaceParameter.close();
        Log.d(TAG, "Create CameraStartupThread.");
    }

    public void cancel() {
        mCancelled = true;
        // Passing null removes every pending callback and message of this handler, so an init or
        // start runnable that has not yet run is skipped.
        mMainHandler.removeCallbacksAndMessages(null);
        // Release any thread waiting on the parameter.
        mSurfaceParameter.open();
        mSurfaceParameter.cancelWaitSurfaceTexture();
    }

    private CameraScreenNail.OnFrameDrawnListener mFrameDrawnListener = new CameraScreenNail.OnFrameDrawnListener() {
        @Override
        public void onFrameDrawn(CameraScreenNail screenNail) {
            Log.begin(TAG, "onFirstFrameDrawn");
            // do the following things on main thread after first frame drawn out on screen
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {

                @Override
                public void run() {
                    // If the activity is paused when the first frame arrives,
                    // onFirstPreviewStarted is skipped and only a log is written.
                    if (mCameraContext.isPaused()) {
                        Log.d(TAG, "CameraStartupThread is paused");
                    } else {
                        Log.begin(TAG, "runnable on first frame");
                        Log.d(TAG, "CameraStartupThread start preview cost:"
                                + (System.currentTimeMillis() - mStartPreviewTime));
                        mCameraOperator.onFirstPreviewStarted();
                        Log.end(TAG, "runnable on first frame");
                    }
                }
            });
            Log.end(TAG, "onFirstFrameDrawn");
        }
    };

    private Runnable mInitPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again on the main thread because cancel can land between the post and this
            // run.
            if (!mCancelled) {
                // Passes false so that resuming this stopped state does not call the operator's
                // stopPreview.
                mCameraOperator.onCameraStateChanged(new CameraStopedState(mCameraOperator, false), null);
                Log.begin(TAG, "mCameraContext.getParameterManager().initializePreview");
                mCameraContext.getParameterManager().initializePreview();
                Log.end(TAG, "mCameraContext.getParameterManager().initializePreview");
            }

        }
    };

    private Runnable mStartPreviewRunnable = new Runnable() {

        @Override
        public void run() {
            mStartPreviewTime = System.currentTimeMillis();
            if (!mCancelled) {
                Log.begin(TAG, "mCameraOperator.startPreview()");
                mCameraOperator.startPreview();
                Log.end(TAG, "mCameraOperator.startPreview()");
                // Preview was just started above, so all flags are false. The new state's onResume
                // then skips startPreview, autofocus cancel and flash restore, but still starts
                // face and target detection.
                mCameraOperator.onCameraStateChanged(new CameraPreviewState(mCameraOperator, false, false, false), null);
                mCameraOperator.onCameraOpened();
            } else {
                Log.d(TAG, "CameraStartupThread canceled in start preview runnable.");
            }
            // Reached in both branches, so the operator learns that startup ended even when cancel
            // came after the post.
            CameraOperator.onStartupThreadFinished();
        }
    };

    @Override
    public void run() {
        Log.begin(TAG, "CameraStartupThread.run");
        // Raise the priority of this thread.
        android.os.Process.setThreadPriority(-19);
        // Open camera hardware.
        if (mCancelled) {
            Log.d(TAG, "CameraStartupThread canceled before openCamera.");
            CameraOperator.onStartupThreadFinished();
            Log.end(TAG, "CameraStartupThread.run");
        } else if (!mCameraOperator.openCamera()) {
            Log.d(TAG, "CameraStartupThread openCamera fail.");
            // On open failure, cancel sets the flag, clears pending main-thread posts and opens
            // the parameter before the finish report.
            cancel();
            CameraOperator.onStartupThreadFinished();
            Log.end(TAG, "CameraStartupThread.run");
        } else if (mCancelled) {
            Log.d(TAG, "CameraStartupThread canceled after openCamera.");
            // After a successful open, each cancelled path closes the camera before reporting
            // finish, so the device is not left open.
            mCameraOperator.closeCamera();
            CameraOperator.onStartupThreadFinished();
            Log.end(TAG, "CameraStartupThread.run");
        } else {
            // Wait for the menu preferences initialization thread.
            Log.begin(TAG, "wait init menu");
            // This wait blocks the worker thread, not the UI.
            mCameraContext.getParameterManager().waitInitializeMenuPreferencesThreadDone();
            Log.end(TAG, "wait init menu");
            // Posted before the screen-nail and SurfaceTexture waits, so the main thread can
            // initialize preview parameters while this thread is still waiting.
            mMainHandler.post(mInitPreviewRunnable);

            // Wait until the CameraScreenNail is set.
            waitCameraScreenNailReady();
            if (mCancelled) {
                Log.d(TAG, "CameraStartupThread canceled before waitSurfaceTexture.");
                mCameraOperator.closeCamera();
                CameraOperator.onStartupThreadFinished();
                Log.end(TAG, "CameraStartupThread.run");
            } else {
                // Wait until the SurfaceTexture is available.
                waitSurfaceTextureAvailable();
                if (mCancelled) {
                    Log.d(TAG, "CameraStartupThread canceled after waitSurfaceTextureAvailable.");
                    mCameraOperator.closeCamera();
                    CameraOperator.onStartupThreadFinished();
                    Log.end(TAG, "CameraStartupThread.run");
                } else {
                    Log.begin(TAG, "addOneTimeOnFrameDrawnListener");
                    // The listener is registered before the start runnable is posted, so the frame
                    // drawn after startPreview is caught.
                    mSurfaceParameter.addOneTimeOnFrameDrawnListener(mFrameDrawnListener);
                    Log.end(TAG, "addOneTimeOnFrameDrawnListener");
                    mMainHandler.post(mStartPreviewRunnable);
                    Log.end(TAG, "CameraStartupThread.run");
                }
            }
        }
    }

    /**
     * Wait CameraScreenNail ready
     */
    private void waitCameraScreenNailReady() {
        Log.begin(TAG, "waitCameraScreenNailReady");
        long time = System.currentTimeMillis();
        // Blocking is skipped when a screen nail is already set, so the cost log appears only
        // after a real wait.
        if (mSurfaceParameter.get() == null) {
            mSurfaceParameter.block();
            Log.d(TAG, String.format("Wait CameraScreenNail set cost time : %d ms",
                    (System.currentTimeMillis() - time)));
        }
        Log.end(TAG, "waitCameraScreenNailReady");
    }

    /**
     * Wait the SurfaceTexture of CameraScreenNail available
     */
    private void waitSurfaceTextureAvailable() {
        Log.begin(TAG, "waitSurfaceTextureAvailable");
        long time = System.currentTimeMillis();
        // Unlike the screen-nail wait, this wait is always entered, and its cost is logged every
        // time.
        mSurfaceParameter.waitSurfaceTextureAvailable();
        Log.d(TAG,
                String.format("Wait CameraScreenNail SurfaceTexture cost time : %d ms",
                        (System.currentTimeMillis() - time)));
        Log.end(TAG, "waitSurfaceTextureAvailable");
    }
}
