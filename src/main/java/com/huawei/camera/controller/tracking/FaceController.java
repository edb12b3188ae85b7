/*
 * Turns face-detection frames into focus requests, face overlay updates and smile-triggered
 * captures. For each frame it picks the face to follow and feeds its smile score into a counter
 * that can fire the shutter. When face auto focus is not off, it maps the face rectangle to view
 * coordinates and refocuses only when the face has moved or resized enough and its recent centers
 * have settled. Capture events toggle whether smile capture may fire, and switching face auto
 * focus to off clears the tracked face. initialize must run before frames reach the overlay step,
 * because that step reads the camera id parameter.
 */
package com.huawei.camera.controller.tracking;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.model.parameter.IgnoredParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.FaceAutoFocusParameter;
import com.huawei.camera.model.parameter.menu.SmileCaptureParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.indicator.FaceIndicator;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;

import java.util.LinkedList;

public class FaceController implements CaptureEventListener, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + FaceController.class.getSimpleName();

    private CameraActivity mActivity;

    private CameraContext mCameraContext;

    private FaceIndicator mFaceIndicator;

    private CameraIdParameter mCameraIdParameter;

    private ShutterButtonAction mShutterButtonAction;

    private int mFaceId = -1;

    /**
     * Centers of recent refocus candidates, newest first and at most four, used to wait until the
     * face settles.
     */
    private LinkedList<Point> mPoints = new LinkedList<Point>();

    /**
     * Face rectangle in view coordinates that focus was last set to; empty means no face focus is
     * active.
     */
    private RectF mFaceRect;

    private boolean mAutoFocusMoving = false;

    private boolean mForceFocus = false;

    /**
     * Main-thread handler. A pending message 1 acts as a cooldown that blocks smile capture, and
     * the snap runnable is posted here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Count of consecutive qualifying smile frames; the third one in a row fires the shutter.
     */
    private int mSmileRepeatCount;

    /**
     * False from capture prepare or start until capture cancel or finish, so smiles are ignored
     * while a capture is under way.
     */
    private boolean mCanHandleFaceCapture = true;

    /**
     * Records "smile" as the trigger mode, then runs a smile-type shutter press and release.
     */
    private Runnable mDoSnapRunnable = new Runnable() {
        public void run() {
            CameraReporter.storeTempTriggerMode("smile");
            mShutterButtonAction.press(null, ShutterButtonAction.Type.TYPE_SMILE);
            mShutterButtonAction.release(ShutterButtonAction.Type.TYPE_SMILE);
        }
    };

    FaceController(CameraActivity activity, ShutterButtonAction shutterButtonAction) {
        mActivity = activity;
        mCameraContext = activity.getCameraContext();
        mFaceRect = new RectF();
        mShutterButtonAction = shutterButtonAction;
    }

    /**
     * Registers for capture events and face auto focus changes; release removes both
     * registrations.
     */
    void initialize() {
        mFaceIndicator = (FaceIndicator) mActivity.findOrInflateView(R.id.face_indicator);
        mCameraIdParameter = mCameraContext.getCurrentParameter(CameraIdParameter.class);
        mCanHandleFaceCapture = true;
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        FaceAutoFocusParameter p2 = mCameraContext.getParameter(FaceAutoFocusParameter.class);
        if (null != p2) {
            p2.addParameterChangedListener(this);
        }
    }

    void release() {
        mFaceIndicator = null;
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        FaceAutoFocusParameter p2 = mCameraContext.getParameter(FaceAutoFocusParameter.class);
        if (null != p2) {
            p2.removeParameterChangedListener(this);
        }
    }

    void onFaceFocusMoving(boolean start) {
        mAutoFocusMoving = start;
    }

    void onFaceDetection(Face[] faceArray) {
        ParameterManager pm = mCameraContext.getParameterManager();
        // Frames that arrive before the parameters are initialized, or that hold no faces, are
        // dropped without touching any state.
        if (pm == null || !pm.isParameterInitialized()) {
            return;
        }
        if (CollectionUtil.isEmptyCollection(faceArray)) {
            return;
        }
        Face focus = UIUtil.findFocusingFace(mFaceId, faceArray);
        if (focus == null || mFaceId != focus.id) {
            mFaceId = -1;
        }

        if (focus == null) {
            Log.e(TAG, "Focusface is null, mFaceId = " + mFaceId);
            if (faceArray == null) {
                Log.e(TAG, "faces is null");
            } else {
                Log.e(TAG, "faces:" + faceArray.length);
            }
        } else if (!CameraUtil.isRectValid(focus.rect)) {
            Log.e(TAG, String.format("Receive invalid face rect [%d, %d, %d ,%d]",
                focus.rect.left, focus.rect.top, focus.rect.right, focus.rect.bottom));
        } else {
            final int score = focus.getSmilePercent();
            checkSmileScore(score);
            // Smile scoring runs before this check, so smile capture keeps working when face auto
            // focus is off.
            boolean isFaceAutofocusOff = "off".equals(mCameraContext.getParameter(
                FaceAutoFocusParameter.class).get());
            if (isFaceAutofocusOff) {
                return;
            }
            // 1: focus moving, 2: focus stable
            focus.setFocusStatus(mAutoFocusMoving ? 1 : 2);
            // Works on a copy so the face's own rect stays as received.
            RectF srcRect = new RectF(focus.rect);
            if (mFaceIndicator != null) {
                mFaceIndicator.mapRect(srcRect);
                // Focus is sent only when isNeedAutoFocus accepts the new rect, which limits
                // refocusing on small jitter.
                if (isNeedAutoFocus(mFaceRect, srcRect)) {
                    mFaceRect.set(srcRect);
                    mCameraContext.setFocus(mFaceRect);
                }

                // The overlay is drawn for the rear camera, and for the front camera only when a
                // flip sensor is supported.
                if (!mCameraIdParameter.isFrontCamera() || FlipController.isSupportFlipSensor()) {
                    mFaceIndicator.onFaceDetection(faceArray);
                }
            }
        }
    }

    /**
     * Trace: scores above 50 with no cooldown raise the count 0→1→2, and the third frame fires and
     * resets it to 0. A low score, or a frame during cooldown, also resets the count to 0.
     */
    private void checkSmileScore(int score) {
        Parameter p = mCameraContext.getCurrentParameter(SmileCaptureParameter.class);
        if (!mCanHandleFaceCapture || p instanceof IgnoredParameter || !"on".equals(p.get())) {
            return;
        }
        // Only the presence of message 1 is checked. This gives a two-second lockout after a smile
        // capture and a one-second lockout after any capture finishes.
        if (score > 50 && !mHandler.hasMessages(1)) {
            if (mSmileRepeatCount >= 2) {
                mHandler.sendEmptyMessageDelayed(1, 2000);
                mHandler.post(mDoSnapRunnable);
            } else {
                mSmileRepeatCount++;
                return;
            }
        }
        mSmileRepeatCount = 0;
    }

    /**
     * An empty new rect never refocuses, and an empty current rect always does. Otherwise the move
     * must exceed one fifteenth of the current rect's shorter side, or the area ratio must exceed
     * 4/3. For example, a shorter side of 150 gives a threshold of 10, so a move of 12 qualifies,
     * and areas of 900 and 600 give a ratio of 1.5.
     */
    private boolean isNeedAutoFocus(RectF currentFocusRect, RectF rect) {
        if (rect == null || rect.isEmpty()) {
            return false;
        }

        if (currentFocusRect == null || currentFocusRect.isEmpty()) {
            return true;
        }

        if (mForceFocus) {
            mForceFocus = false;
            return true;
        }

        boolean meetCondition = false;
        float minLength = Math.min(currentFocusRect.width(), currentFocusRect.height());
        float distance = Util.distance(currentFocusRect, rect);
        float kx = 1f / 15;
        float ky = minLength * kx;
        if (distance > ky) {
            meetCondition = true;
        }

        float s1 = Util.getArea(currentFocusRect);
        float s2 = Util.getArea(rect);
        float k1 = s1 / s2;
        if (k1 < 1) {
            // The ratio is flipped to be at least 1, so growing and shrinking are judged the same
            // way.
            k1 = 1 / k1;
        }

        if (k1 > 4f / 3) {
            meetCondition = true;
        }

        if (!meetCondition) {
            return false;
        }

        // Keeps the four newest candidate centers. Refocus waits until Util.isPointsStable accepts
        // them, then the list is cleared so the next change starts fresh.
        mPoints.addFirst(new Point((int) rect.centerX(), (int) rect.centerY()));
        if (mPoints.size() > 4) {
            mPoints.removeLast();
        }

        if (Util.isPointsStable(mPoints)) {
            mPoints.clear();
            return true;
        }
        return false;
    }

    /**
     * Empties the focused rect at once so the next detection refocuses, then clears the overlay
     * and focus target on the UI thread. The inner null check covers release running before the
     * posted task. With no indicator, the focus target is not reset.
     */
    void onFaceDisappear() {
        mFaceRect.setEmpty();
        if (mFaceIndicator != null) {
            Activity activity = (Activity) mFaceIndicator.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mFaceIndicator != null) {
                            mFaceIndicator.clear();
                        }
                        mCameraContext.setFocus(null);
                    }
                });
            }
        }
    }

    public void onCapturePrepare() {
        mCanHandleFaceCapture = false;
    }

    public void onCaptureCanceled() {
        mCanHandleFaceCapture = true;
    }

    public void onCaptureStart() {
        mCanHandleFaceCapture = false;
    }

    public void onFakeDataReport(int current, int total) {
    }

    public void onCaptureStop() {
    }

    /**
     * Re-enables smile capture but adds a one-second cooldown through message 1.
     */
    public void onCaptureFinished() {
        mHandler.sendEmptyMessageDelayed(1, 1000);
        mCanHandleFaceCapture = true;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof FaceAutoFocusParameter) {
            // Turning face auto focus off drops an active face focus; with no focused rect there
            // is nothing to clear.
            if ("off".equals(parameter.get()) && !mFaceRect.isEmpty()) {
                onFaceDisappear();
            }
        }
    }
}
