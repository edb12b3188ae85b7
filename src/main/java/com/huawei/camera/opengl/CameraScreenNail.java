/*
 * Renders the camera preview from a SurfaceTexture onto a GL canvas and runs a small state machine
 * of transition animations over it: capture flash, camera switch, capture-mode switch, first-frame
 * fade and preview vanish. Callers pick an animation by setting its start state under mLock and
 * asking for a render. The next draw on the render thread copies the preview into mAnimTexture
 * when needed, starts the matching animation object and moves to its running state. Later draws
 * let that object render until it reports completion, and then the state goes back to idle or to a
 * waiting state. Creating the SurfaceTexture is handed to a separate handler thread, and
 * getSurfaceTexture callers wait on mLock until that finishes or is cancelled.
 */
package com.huawei.camera.opengl;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.ui.component.SmallPreviewInfo;
import com.huawei.camera.ui.component.VideoAnimationInfo;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;

import java.util.ArrayList;
import java.util.List;

public class CameraScreenNail extends SurfaceTextureScreenNail {
    private static final String TAG = "CAM_ScreenNail";

    // The states of the animation. The state right after a start state means
    // the animation is running; the state right before it means waiting for
    // the next frame before starting.
    private static final int ANIMATION_NONE = 0;
    private static final int ANIMATION_CAPTURE = 4;
    private static final int ANIMATION_FIRST_FRAME = 2;
    private static final int ANIMATION_SWITCH_CAMERA = 6;
    private static final int ANIMATION_SWITCH_CAPTURE_MODE = 8;
    /**
     * Running states are start+1 (3, 5, 7, 9, 17, 20, 22); isDoAnim and genAnimAction match on
     * these values, so changing a constant changes both mappings.
     */
    private static final int ANIMATION_SWITCH_CAMERA_BACKGROUND = 16;
    private static final int ANIMATION_SWITCH_CAMERA_FIRST_FRAME = 19;
    private static final int ANIMATION_PREVIEW_VANISH = 21;

    /**
     * Guarded by mLock; written by the animate* callers, by onFrameAvailable and by draw on the
     * render thread.
     */
    private int mAnimState = ANIMATION_NONE;

    /**
     * Started in the constructor so its Looper exists when allocateTextureIfRequested builds
     * mSurfaceUpdateHandler; quit in finalize.
     */
    private HandlerThread mSurfaceViewThread = new HandlerThread("SurfaceView Thread");

    private final Activity mActivity;
    private Listener mListener;
    /**
     * Reset in acquireSurfaceTexture and set by onFrameAvailable; while false, draw renders
     * nothing for a client that requires the surface texture.
     */
    private boolean mFirstFrameArrived;
    /**
     * Runs once on the next frame that actually draws, then is cleared.
     */
    private Runnable mOnFrameDrawnListener;

    /**
     * These animation objects are reused for every run; genAnimAction maps each running state to
     * one of them.
     */
    private AbstractPreviewAnimation mCaptureAnimation = new CaptureAnimation();
    private SwitchCameraAnimManager mSwitchCameraAnimManager = new SwitchCameraAnimManager();
    private AbstractPreviewAnimation mFirstFrameAnimation = new FirstFrameAnimation();
    private AbstractPreviewAnimation mSwitchCaptureModeAnimation = new SwitchCaptureModeAnimation();
    private AbstractPreviewAnimation mSwitchCameraBackgroundAnimation = new SwitchCameraBackgroundAnimation();
    private AbstractPreviewAnimation mPreviewVanishAnimation = new PreviewVanishAnimation();

    /**
     * Snapshot of the preview that the animations draw as their "review" image; allocated at the
     * current size in acquireSurfaceTexture, refilled by copyPreviewTexture and recycled when an
     * animation ends.
     */
    private RawTexture mAnimTexture;

    /**
     * First-frame fade length in ms: animateFirstFrame sets 100, 0 makes draw fall back to 300,
     * and it is reset to 0 after the fade ends.
     */
    private long mDuration;

    private final float[] mTextureTransformMatrix = new float[16];

    private Object mLock = new Object();
    private Object mCallbackLock = new Object();
    private CameraListener mCameraListener;
    private List<OnFrameDrawnListener> mOneTimeFrameDrawnListeners;
    private Handler mSurfaceUpdateHandler;
    private ResourceTexture mTexture;

    /**
     * Read by updateTransformMatrix; the defaults 0.5 and 1.0 give an identity transform, and
     * drawSmallPreview swaps them temporarily.
     */
    private float mTranslateX = 0.5f;
    private float mTranslateY = 0.5f;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    /**
     * Set on the first draw and cleared by recycle; onFrameAvailable only advances waiting states
     * and requests a render while this is true.
     */
    private boolean mVisible;
    /**
     * True from acquireSurfaceTexture until the render thread creates the texture, or until
     * cancelAcquire or releaseSurfaceTexture clears it; while true, getSurfaceTexture blocks.
     */
    private boolean mAcquireTexture = false;

    private final DrawClient mDefaultDraw = new DrawClient() {
        private SmallPreviewInfo mSmallPreviewInfo = null;
        private VideoAnimationInfo mVideoInfo = null;
        private final Interpolator mAnimationInterpolator = new AccelerateDecelerateInterpolator();
        private long mAnimStartTime = 0;
        private float mLength = 0;

        public void onDraw(GLCanvas canvas, int x, int y, int width, int height) {
            // Clears the whole layout to opaque black and then draws the preview through the
            // superclass draw, so it bypasses this class's animation state machine.
            canvas.fillRect(0, 0, mLayoutWidth, mLayoutHeight, 0xFF000000, 1f);
            CameraScreenNail.super.draw(canvas, x, y, width, height);
        }

        public synchronized void onDrawSmallPreview(GLCanvas canvas, int x, int y,
                int width, int height) {
            if(mSmallPreviewInfo != null && mSmallPreviewInfo.getNeedShow()) {
                // The small preview is offset from the main origin by the info's deltas and drawn
                // with its own crop transform and alpha.
                drawSmallPreview(canvas,
                        mSmallPreviewInfo.getSmallPreviewTranslateX(),
                        mSmallPreviewInfo.getSmallPreviewTranslateY(),
                        mSmallPreviewInfo.getSmallPreviewScaleX(),
                        mSmallPreviewInfo.getSmallPreviewScaleY(), x
                                + mSmallPreviewInfo.getSmallPreviewDeltX(), y
                                + mSmallPreviewInfo.getSmallPreviewDeltY(),
                        mSmallPreviewInfo.getSmallPreviewWidth(), mSmallPreviewInfo
                                .getSmallPreviewHeight(), mSmallPreviewInfo.getAlpha());
            }
        }

        @Override
        public synchronized void onDrawVideoAnimation(GLCanvas canvas) {
            if (mVideoInfo != null) {
                // The indicator texture is created lazily on the first draw with video info and
                // recycled in setVideoInfo(null).
                if (mTexture == null) {
                    mTexture = new ResourceTexture(mActivity, 2130837612);
                }

                // The start time is latched on the first draw after the info is set and reset to 0
                // when the info is cleared.
                if (mAnimStartTime == 0) {
                    mAnimStartTime = System.currentTimeMillis();
                }

                float timeDiff = System.currentTimeMillis() - mAnimStartTime;
                if (timeDiff < 0) {
                    return;
                }

                // Even seconds make the fraction fall from 1 to 0 and odd seconds make it rise, so
                // the icon pulses; the fraction is then mapped into 0.75..1 and eased. For
                // timeDiff 1500: times 1, fraction 0.5, 0.25*0.5+0.75 = 0.875 before easing.
                int times = (int) (timeDiff / 1000);
                float fraction = timeDiff % 1000;
                fraction = fraction / 1000;
                if (times % 2 == 0) {
                    fraction = 1 - fraction;
                }
                fraction = 0.25f * fraction + 0.75f;
                fraction = mAnimationInterpolator.getInterpolation(fraction);

                if (mLength == 0) {
                    mLength = mTexture.getWidth();
                }

                // The shrunken square is kept centred inside the original square; e.g. mLength 100
                // and fraction 0.9 give curLength 90 and delta 5.
                float curLength = (int) (mLength * fraction);
                float delta = (mLength - curLength) / 2;
                drawTexture(canvas, mVideoInfo.getX() + delta, mVideoInfo.getY() + delta,
                        curLength, curLength);
            }
        }

        private void drawTexture(GLCanvas canvas, float x, float y, float width, float height) {
            // Mirrors vertically about the centre of the target rectangle, so the texture is
            // flipped in place without moving; restore undoes the transform.
            canvas.save(2);
            float cX = (x + width / 2);
            float cY = (y + height / 2);
            canvas.translate(cX, cY);
            canvas.scale(1.0f, -1.0f, 1f);
            canvas.translate(-cX, -cY);
            canvas.drawTexture(mTexture, x, y, width, height);
            canvas.restore();
        }

        @Override
        public synchronized void setVideoInfo(VideoAnimationInfo videoInfo) {
            mVideoInfo = videoInfo;
            // Clearing the info resets the pulse timer and frees the texture, so the next
            // recording starts a fresh cycle.
            if(videoInfo == null) {
                mAnimStartTime = 0;
                if (mTexture != null) {
                    mTexture.recycle();
                }
                mTexture = null;
            }
        }

        @Override
        public boolean requiresSurfaceTexture() {
            return true;
        }

        @Override
        public RawTexture copyToTexture(GLCanvas canvas, RawTexture copy, int width, int height) {
            // Because requiresSurfaceTexture returns true, copyPreviewTexture never calls this for
            // the default client.
            return null;
        }

        @Override
        public synchronized void setSmallPreviewInfo(SmallPreviewInfo smallPreviewInfo) {
            mSmallPreviewInfo = smallPreviewInfo;
        }
    };
    private DrawClient mDraw = mDefaultDraw;
    /**
     * Alpha applied to the whole preview in draw; set by setAlpha and forced to 0 when the vanish
     * animation ends.
     */
    private float mAlpha = 1f;
    private AnimationListener mPreviewVanishListener;

    /**
     * Listener for calling requestRender() and onCaptureTextureCopied().
     */
    public interface Listener {
        // Requests a new frame to be rendered.
        public void requestRender();

        /**
         * Called to notify listener, the picture(screen nail) copy has
         * finished.
         */
        public void onCaptureTextureCopied();
    }

    public interface OnFrameDrawnListener {
        public void onFrameDrawn(CameraScreenNail screenNail);
    }

    public CameraScreenNail(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
        // The activity must be a CameraActivity, otherwise this cast throws ClassCastException.
        mCameraListener = (CameraListener) ((CameraActivity) mActivity).getCameraContext();
        mOneTimeFrameDrawnListeners = new ArrayList<OnFrameDrawnListener>();
        mSurfaceViewThread.start();
    }

    public static interface DrawClient {
        void onDraw(GLCanvas canvas, int x, int y, int width, int height);
        void onDrawSmallPreview(GLCanvas canvas, int x, int y, int width, int height);
        void onDrawVideoAnimation(GLCanvas canvas);
        void setVideoInfo(VideoAnimationInfo videoInfo);

        void setSmallPreviewInfo(SmallPreviewInfo smallPreviewInfo);

        /**
         * Check if DrawClient uses surface texture.
         */
        boolean requiresSurfaceTexture();

        /**
         * Copy its content into the given texture.
         */
        RawTexture copyToTexture(GLCanvas canvas, RawTexture texture, int width, int height);
    }

    public void setSmallPreviewInfo(SmallPreviewInfo smallPreviewInfo) {
        mDefaultDraw.setSmallPreviewInfo(smallPreviewInfo);
    }

    /**
     * Swaps the transform fields read by updateTransformMatrix for the length of one superclass
     * draw, so that draw uses the small-preview crop. It then restores them, so the main preview
     * and copyPreviewTexture keep the full-frame transform.
     */
    private void drawSmallPreview(GLCanvas canvas, float stranslateX, float stranslateY
            , float sscaleX, float sscaleY, int x, int y, int width, int height, float alpha) {
        float scaleX = mScaleX;
        float scaleY = mScaleY;
        float translateX = mTranslateX;
        float translateY = mTranslateY;

        mScaleX = sscaleX;
        mScaleY = sscaleY;
        mTranslateX = stranslateX;
        mTranslateY = stranslateY;

        // The canvas alpha is saved and restored so the small preview's alpha does not leak into
        // later drawing.
        float prevAlpha = canvas.getAlpha();
        canvas.setAlpha(alpha);
        super.draw(canvas, x, y, width, height);
        canvas.setAlpha(prevAlpha);

        mScaleX = scaleX;
        mScaleY = scaleY;
        mTranslateX = translateX;
        mTranslateY = translateY;
    }

    /**
     * Acquire the SurfaceTexture.
     */
    public void acquireSurfaceTexture() {
        // Only records the request; the texture itself is created by the next draw through
        // allocateTextureIfRequested. Resetting mFirstFrameArrived keeps draw idle until a frame
        // from the new texture arrives.
        synchronized (mLock) {
            mFirstFrameArrived = false;
            mAnimTexture = new RawTexture(getWidth(), getHeight(), true);
            mAcquireTexture = true;
            mListener.requestRender();
        }
    }

    /**
     * Release the SurfaceTexture.
     */
    @Override
    public void releaseSurfaceTexture() {
        synchronized (mLock) {
            Log.d(TAG, "releaseSurfaceTexture mAnimState:" + mAnimState);
            // Clearing the video info first also frees the indicator texture.
            mDraw.setVideoInfo(null);
            // If mAcquireTexture is true, the SurfaceTexture has not been
            // created yet and another thread may be waiting for it, so wake
            // that thread up.
            if (mAcquireTexture) {
                mAcquireTexture = false;
                mLock.notifyAll();
            } else {
                // The texture exists, so the animation snapshots and the SurfaceTexture are torn
                // down and the state is forced back to idle.
                mSwitchCameraAnimManager.releaseTexture();
                // Only recycled while an animation is pending or running, because a finished
                // animation has already recycled it.
                if (mAnimState != ANIMATION_NONE) {
                    mAnimTexture.recycle();
                }
                if (super.getSurfaceTexture() != null) {
                    super.releaseSurfaceTexture();
                }
                mAnimState = ANIMATION_NONE;
            }
        }
    }

    /**
     * Start the animate for switch camera
     */
    public void animateSwitchCamera() {
        Log.v(TAG, "animateSwitchCamera");
        synchronized (mLock) {
            // Each animate* method follows the same pattern: it is rejected while any animation is
            // pending, running or waiting, and otherwise sets a start state that the next draw
            // acts on.
            if (mAnimState != ANIMATION_NONE) {
                Log.v(TAG,
                        "animateSwitchCamera cannot do animation because of animation is running");
                return;
            }

            mAnimState = ANIMATION_SWITCH_CAMERA;
            mListener.requestRender();
        }
        // Notified outside mLock.
        mCameraListener.onCameraSwitchAnimationStart();
    }

    /**
     * Start the animate for capture
     */
    public void animateCapture(int displayRotation) {
        Log.v(TAG, "animateCapture");
        synchronized (mLock) {
            if (mAnimState != ANIMATION_NONE) {
                Log.v(TAG,
                        "animateCapture cannot do animation because of animation is running");
                return;
            }
            mListener.requestRender();
            mAnimState = ANIMATION_CAPTURE;
        }
    }

    /**
     * Start the animate for switch capture mode
     */
    public void animateSwitchCaptureMode(int displayRotation) {
        Log.v(TAG, "animateSwitchCaptureMode");
        synchronized (mLock) {
            if (mAnimState != ANIMATION_NONE) {
                Log.v(TAG, "animateSwitchCaptureMode cannot do animation because of animation is running");
                return;
            }
            mListener.requestRender();
            mAnimState = ANIMATION_SWITCH_CAPTURE_MODE;
        }
        mCameraListener.onCaptureModeSwitchAnimationStart();
    }

    /**
     * Start the animate for switch camera background
     */
    public void animateSwitchCameraBackground() {
        Log.v(TAG, "animateSwitchCameraBackground");
        synchronized (mLock) {
            if (mAnimState != ANIMATION_NONE) {
                Log.v(TAG, "animateSwitchCameraBackground cannot do animation because of animation is running");
                return;
            }
            mListener.requestRender();
            mAnimState = ANIMATION_SWITCH_CAMERA_BACKGROUND;
        }
    }

    /**
     * Returns the current alpha whether or not the request is accepted; the listener gets
     * onAnimationStart when draw starts the fade and onAnimationEnd when it finishes.
     */
    public float animatePreviewVanish(AnimationListener listener) {
        Log.v(TAG, "animatePreviewVanish");
        synchronized (mLock) {
            if (mAnimState != ANIMATION_NONE) {
                Log.v(TAG, "animatePreviewVanish cannot do animation because of animation is running");
                return mAlpha;
            }
            mListener.requestRender();

            mPreviewVanishListener = listener;
            mAnimState = ANIMATION_PREVIEW_VANISH;
            return mAlpha;
        }
    }

    /**
     * Unlike the other animate* methods, this overrides any current state without checking it.
     */
    public void animateFirstFrame() {
        synchronized (mLock) {
            mAnimState = ANIMATION_FIRST_FRAME;
            mDuration = 100;
        }
    }

    /**
     * Each registered listener is called once after a drawn frame and then dropped; the list uses
     * its own lock so registering a listener does not contend with mLock.
     */
    private void callbackIfNeeded() {
        synchronized (mCallbackLock) {
            for (OnFrameDrawnListener listener : mOneTimeFrameDrawnListeners) {
                listener.onFrameDrawn(this);
            }
            mOneTimeFrameDrawnListeners.clear();
        }
    }

    @Override
    protected void updateTransformMatrix(float[] matrix) {
        super.updateTransformMatrix(matrix);
        // The matrix is post-multiplied, so a texture coordinate u maps to (u-0.5)*scale +
        // translate. With scale 0.5 and translate 0.5, u=0 maps to 0.25 and u=1 to 0.75, which
        // samples the central half.
        Matrix.translateM(matrix, 0, mTranslateX, mTranslateY, 0);
        Matrix.scaleM(matrix, 0, mScaleX, mScaleY, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }

    /**
     * Draws this object on the canvas.
     */
    public void directDraw(GLCanvas canvas, int x, int y, int width, int height) {
        DrawClient draw;
        synchronized (mLock) {
            // Taken once under mLock so both calls below use the same client.
            draw = mDraw;
        }
        draw.onDraw(canvas, x, y, width, height);
        // Drawn after the main preview so the small preview sits on top.
        draw.onDrawSmallPreview(canvas, x, y, width, height);
    }

    public void drawVideoAnimationIfNeeded(GLCanvas canvas) {
        DrawClient draw;
        synchronized (mLock) {
            draw = mDraw;
        }
        draw.onDrawVideoAnimation(canvas);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        resizeTexture();
    }

    @Override
    public void resizeTexture() {
        super.resizeTexture();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        synchronized (mLock) {
            // Must run before getSurfaceTexture below: it creates a requested texture and clears
            // mAcquireTexture, so that call does not block the render thread.
            allocateTextureIfRequested(canvas);
            if (!mVisible) {
                mVisible = true;
            }
            SurfaceTexture surfaceTexture = getSurfaceTexture();

            // Until the first camera frame arrives, the whole frame is skipped: no drawing, no
            // one-time listeners and no frame-rate count.
            if (!mDraw.requiresSurfaceTexture()
                    || (surfaceTexture != null && mFirstFrameArrived)) {
                if (mOnFrameDrawnListener != null) {
                    mOnFrameDrawnListener.run();
                    mOnFrameDrawnListener = null;
                }

                float prevAlpha = canvas.getAlpha();
                canvas.setAlpha(mAlpha);

                Size screenSize = AppUtil.getScreenPixel();
                // A start state sets up its animation and moves to its running state, which is
                // then drawn by the isDoAnim branch in this same call. Idle draws directly, and
                // waiting states fall to default and draw no preview.
                switch (mAnimState) {
                    case ANIMATION_NONE: {
                        directDraw(canvas, x, y, width, height);
                        break;
                    }
                    case ANIMATION_FIRST_FRAME: {
                        // just readjust the duration as it may be 0.
                        mFirstFrameAnimation.setAnimationDuration(mDuration == 0 ? 300 : mDuration);
                        mFirstFrameAnimation.startAnimation(x, y);
                        mAnimState = ANIMATION_FIRST_FRAME + 1;
                        break;
                    }

                    case ANIMATION_CAPTURE:
                        mCaptureAnimation.startAnimation(x, y);
                        mAnimState = ANIMATION_CAPTURE + 1;
                        break;
                    case ANIMATION_SWITCH_CAMERA:
                        // Snapshots the outgoing preview into mAnimTexture so it can be animated
                        // while the new stream starts, then tells the listener the copy is ready.
                        copyPreviewTexture(canvas);
                        mListener.onCaptureTextureCopied();
                        mSwitchCameraAnimManager
                                .setCurrentPreviewAnimation(0);
                        mSwitchCameraAnimManager.setReviewDrawingSize(screenSize.mWidth,
                                screenSize.mHeight);
                        mSwitchCameraAnimManager.startAnimation(x, y, width, height);
                        mAnimState = ANIMATION_SWITCH_CAMERA + 1;
                        break;
                    case ANIMATION_SWITCH_CAPTURE_MODE:
                        copyPreviewTexture(canvas);
                        mListener.onCaptureTextureCopied();
                        mSwitchCaptureModeAnimation.startAnimation(x, y);
                        mAnimState = ANIMATION_SWITCH_CAPTURE_MODE + 1;
                        break;
                    case ANIMATION_SWITCH_CAMERA_BACKGROUND:
                        copyPreviewTexture(canvas);
                        mListener.onCaptureTextureCopied();
                        mSwitchCameraBackgroundAnimation.startAnimation(x, y);
                        mAnimState = ANIMATION_SWITCH_CAMERA_BACKGROUND + 1;
                        break;
                    case ANIMATION_SWITCH_CAMERA_FIRST_FRAME:
                        mSwitchCameraAnimManager.setCurrentPreviewAnimation(1);
                        mSwitchCameraAnimManager.startAnimation(x, y, width, height);
                        mAnimState = ANIMATION_SWITCH_CAMERA_FIRST_FRAME + 1;
                        break;

                    case ANIMATION_PREVIEW_VANISH:
                        copyPreviewTexture(canvas);
                        mListener.onCaptureTextureCopied();
                        mPreviewVanishAnimation.startAnimation(x, y);
                        mAnimState = ANIMATION_PREVIEW_VANISH + 1;
                        if (mPreviewVanishListener != null) {
                            mPreviewVanishListener.onAnimationStart();
                        }
                        break;
                    default:
                        break;
                }
                if (isDoAnim(mAnimState)) {
                    Log.d(TAG, "anim state : " + mAnimState);
                    PreviewAnimationAction animation = genAnimAction(mAnimState);
                    // True means the animation is still going, so another frame is requested.
                    if (animation.drawAnimation(canvas, x, y, width, height,
                            CameraScreenNail.this, mAnimTexture)) {
                        mListener.requestRender();
                    } else {
                        // The concrete animation that just ended decides the follow-up state and
                        // callbacks.
                        animation = animation.getCurrentAnimation();
                        if (animation instanceof SwitchCaptureModeAnimation) {
                            mAnimTexture.recycle();
                            updateTexImage();
                            // Enters the waiting state 1, so the next onFrameAvailable promotes it
                            // to ANIMATION_FIRST_FRAME and the new mode's preview fades in.
                            mAnimState = ANIMATION_FIRST_FRAME - 1;
                            mCameraListener.onCaptureModeSwitchAnimationFinish();
                        } else if (animation instanceof SwitchCameraBackgroundAnimation) {
                            mAnimTexture.recycle();
                            mAnimState = ANIMATION_NONE;
                        } else if (animation instanceof SwitchCameraAnimation) {
                            mAnimTexture.recycle();
                            // Latches the newest camera frame into the external texture before
                            // normal drawing resumes.
                            updateTexImage();
                            mAnimState = ANIMATION_NONE;
                            mCameraListener.onCameraSwitchAnimationFinish();
                        } else if (animation instanceof SwitchCameraFirstFrameAnimation) {
                            mAnimTexture.recycle();
                            mAnimState = ANIMATION_NONE;
                            updateTexImage();
                            mCameraListener.onCameraSwitchAnimationFinish();
                        } else if (animation instanceof PreviewVanishAnimation) {
                            // Leaves the preview fully transparent until setAlpha is called again.
                            mAlpha = 0;

                            mAnimTexture.recycle();
                            mAnimState = ANIMATION_NONE;

                            if (mPreviewVanishListener != null) {
                                mPreviewVanishListener.onAnimationEnd();
                            }
                        } else {
                            // Capture and first-frame animations end here; the normal frame is
                            // drawn in the same call so no blank frame appears.
                            mAnimState = ANIMATION_NONE;
                            directDraw(canvas, x, y, width, height);
                        }

                        if (animation instanceof FirstFrameAnimation) {
                            mDuration = 0;
                        }
                    }
                }
                // Alpha is restored before the video indicator, so mAlpha does not dim the
                // indicator.
                canvas.setAlpha(prevAlpha);

                drawVideoAnimationIfNeeded(canvas);
                callbackIfNeeded();
                ((CameraActivity)mActivity).countPreviewFrameRate();
            }
        }
    }

    private void updateTexImage() {
        try {
            // Exceptions are logged and swallowed so a failed latch does not abort the rest of the
            // draw.
            getSurfaceTexture().updateTexImage();
        } catch (Exception ex) {
            Log.e(TAG, "CameraScreenNail.updateTexImage got an exception:" + ex.getMessage());
        }
    }

    /**
     * Default covers SWITCH_CAMERA+1 (7) and SWITCH_CAMERA_FIRST_FRAME+1 (20), which are both
     * driven by the switch-camera manager.
     */
    private PreviewAnimationAction genAnimAction(int animState) {
        PreviewAnimationAction action;
        switch (animState) {
            case ANIMATION_FIRST_FRAME + 1:
                action = mFirstFrameAnimation;
                break;
            case ANIMATION_CAPTURE + 1:
                action = mCaptureAnimation;
                break;
            case ANIMATION_SWITCH_CAPTURE_MODE + 1:
                action = mSwitchCaptureModeAnimation;
                break;
            case ANIMATION_SWITCH_CAMERA_BACKGROUND + 1:
                action = mSwitchCameraBackgroundAnimation;
                break;
                
            case ANIMATION_PREVIEW_VANISH + 1:
                action = mPreviewVanishAnimation;
                break;

            default:
                action = mSwitchCameraAnimManager;
                break;
        }
        return action;
    }

    private boolean isDoAnim(int state) {
        // True only for running states, so start, waiting and idle states never reach the
        // animation draw.
        return (state == (ANIMATION_CAPTURE + 1)
                || state == (ANIMATION_SWITCH_CAMERA + 1)
                || state == (ANIMATION_FIRST_FRAME + 1)
                || state == (ANIMATION_SWITCH_CAPTURE_MODE + 1)
                || state == (ANIMATION_SWITCH_CAMERA_BACKGROUND + 1)
                || state == (ANIMATION_SWITCH_CAMERA_FIRST_FRAME + 1)
                || state == (ANIMATION_PREVIEW_VANISH + 1));
    }

    /**
     * A client that does not use the surface texture copies its own content and may return a
     * different texture. Otherwise the external texture is rendered into mAnimTexture as a render
     * target.
     */
    private void copyPreviewTexture(GLCanvas canvas) {
        if (mAnimTexture != null) {
            mAnimTexture.setSize(getWidth(), getHeight());
        }

        if (!mDraw.requiresSurfaceTexture()) {
            mAnimTexture = mDraw.copyToTexture(canvas, mAnimTexture, getWidth(), getHeight());
        } else {
            if (mAnimTexture != null) {
                int w = mAnimTexture.getWidth(), h = mAnimTexture.getHeight();
                canvas.beginRenderTarget(mAnimTexture);
                // Flips vertically so the copy has the same orientation as the on-screen preview.
                canvas.translate(0, h);
                canvas.scale(1, -1, 1);
                // Uses the same SurfaceTexture plus crop transform as a normal frame, so the
                // snapshot matches what was shown.
                getSurfaceTexture().getTransformMatrix(mTextureTransformMatrix);
                updateTransformMatrix(mTextureTransformMatrix);
                // Assume "getWidth() == width && getHeight() == height" here.
                canvas.drawTexture(mExtTexture, mTextureTransformMatrix, 0, 0, w, h);
                canvas.endRenderTarget();
            }
        }
    }

    public void recycle() {
        synchronized (mLock) {
            // Only hides the preview: onFrameAvailable stops requesting renders until the next
            // draw sets mVisible again.
            mVisible = false;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mLock) {
            // Frames from a texture that is no longer current are ignored.
            if (getSurfaceTexture() == surfaceTexture) {
                mFirstFrameArrived = true;
                if (mVisible) {
                    // Promotes a waiting state to its start state now that a new frame exists.
                    if(mAnimState == ANIMATION_FIRST_FRAME - 1){
                        mAnimState = ANIMATION_FIRST_FRAME;
                    } else if(mAnimState == ANIMATION_SWITCH_CAMERA_FIRST_FRAME - 1){
                        mAnimState = ANIMATION_SWITCH_CAMERA_FIRST_FRAME;
                    }
                    mListener.requestRender();
                }
            }

        }
    }

    public void addOneTimeOnFrameDrawnListener(OnFrameDrawnListener listener) {
        synchronized (mCallbackLock) {
            mOneTimeFrameDrawnListeners.add(listener);
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        synchronized (mLock) {
            SurfaceTexture surfaceTexture = super.getSurfaceTexture();
            if (surfaceTexture == null && mAcquireTexture) {
                try {
                    // wait releases mLock, so the render thread can enter
                    // allocateTextureIfRequested. It is woken by that method, by cancelAcquire or
                    // by releaseSurfaceTexture, and after a cancel it still returns null.
                    mLock.wait();
                    surfaceTexture = super.getSurfaceTexture();
                } catch (InterruptedException ex) {
                    Log.w(TAG, "unexpected interruption");
                }
            }
            return surfaceTexture;
        }
    }

    private void allocateTextureIfRequested(final GLCanvas canvas) {
        synchronized (mLock) {
            if (mAcquireTexture) {
                // Creation runs on the handler thread while the render thread, still holding
                // mLock, blocks on sig until it is done; afterwards the flag is cleared and
                // waiting getSurfaceTexture callers are woken.
                final ConditionVariable sig = new ConditionVariable();
                if (mSurfaceUpdateHandler == null) {
                    mSurfaceUpdateHandler = new Handler(mSurfaceViewThread.getLooper());
                }
                mSurfaceUpdateHandler.post(new Runnable() {
                    public void run() {
                        CameraScreenNail.super.acquireSurfaceTexture(canvas);
                        sig.open();
                    }
                });
                sig.block();
                mAcquireTexture = false;
                mLock.notifyAll();
            }
        }
    }

    public void setAlpha(float alpha) {
        synchronized (mLock) {
            mAlpha = alpha;
            mListener.requestRender();
        }
    }

    public void cancelAcquire() {
        synchronized (mLock) {
            // Waiters are released with no texture, so their getSurfaceTexture call returns null.
            if (mAcquireTexture) {
                mAcquireTexture = false;
                mLock.notifyAll();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        mSurfaceViewThread.quitSafely();
        super.finalize();
    }

    /**
     * The field is always assigned a PreviewVanishAnimation at construction, so this cast holds.
     */
    public void beginVanish() {
        ((PreviewVanishAnimation)mPreviewVanishAnimation).beginVanish();
    }

    public boolean isAnimating() {
        synchronized (mLock) {
            // Also true for pending and waiting states, not only running ones.
            return mAnimState != ANIMATION_NONE;
        }
    }
}
