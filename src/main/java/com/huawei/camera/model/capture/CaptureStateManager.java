/*
 * Keeps the two most recent capture states and forwards each new state to the event notifiers, or
 * holds it back while notification is disabled. notifyCaptureStateChanged pushes the newest state
 * at the head of the deque, and getPreviousCaptureState reads the tail. enableCaptureStateNotify
 * replays the held state through the camera context.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.util.Log;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class CaptureStateManager {

    private static final String TAG = "CAMERA3_" + CaptureStateManager.class.getSimpleName();

    private boolean mIsCaptureStateNotifyEnable = true;
    private CaptureState mCacheCaptureState = null;
    /**
     * The newest state is at the head, and the deque holds at most two entries.
     */
    private Deque<CaptureState> mCaptureStateQueue = null;
    CameraContext mCameraContext;

    public CaptureStateManager(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mCaptureStateQueue = new LinkedList<CaptureState>();
    }

    public synchronized void notifyCaptureStateChanged(
            List<CameraEventNotifier> cameraEventNotifiers, CaptureState captureState) {
        // Trimming before the push caps the deque at two. For example, after A, B and C are
        // notified, the tail A is dropped and the deque is [C, B], so the previous state is B.
        if (mCaptureStateQueue.size() >= 2) {
            try {
                mCaptureStateQueue.pollLast();
            } catch (NoSuchElementException e) {
                // do nothing
            }
        }
        mCaptureStateQueue.offerFirst(captureState);

        if (!mIsCaptureStateNotifyEnable) {
            Log.i(TAG, "notifyCaptureStateChanged cache state : " + captureState);
            // Only the latest state is held, so earlier states notified while disabled are
            // overwritten, though each one is still pushed to the deque.
            mCacheCaptureState = captureState;
        } else {
            onCaptureStateChanged(cameraEventNotifiers, captureState);
        }
    }

    private void onCaptureStateChanged(List<CameraEventNotifier> cameraEventNotifiers,
            CaptureState captureState) {
        Log.d(TAG, "onCaptureStateChanged captureState:" + captureState);

        if (cameraEventNotifiers == null) {
            return;
        }

        for (CameraEventNotifier notifier : cameraEventNotifiers) {
            notifier.onCaptureStateChanged(captureState);
        }
    }

    public synchronized CaptureState getPreviousCaptureState() {
        // With one state recorded this returns that same state; with none it returns null.
        return mCaptureStateQueue.peekLast();
    }

    public void disableCaptureStateNotify() {
        mIsCaptureStateNotifyEnable = false;
    }

    public void enableCaptureStateNotify() {
        mIsCaptureStateNotifyEnable = true;
        startCacheCaptureState();
    }

    private synchronized void startCacheCaptureState() {
        if (null == mCacheCaptureState) {
            return;
        }
        // Each notify while disabled pushes and caches the same state, so the head removed here is
        // the cached state, before it is passed on again.
        mCaptureStateQueue.pollFirst();
        Log.i(TAG, "startCacheCaptureState : " + mCacheCaptureState);
        ((CameraManager) mCameraContext).onCaptureStateChanged(mCacheCaptureState);
        mCacheCaptureState = null;
    }
}
