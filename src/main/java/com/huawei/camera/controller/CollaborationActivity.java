package com.huawei.camera.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.ui.animation.capture.CaptureAnimationUtil;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;

import java.lang.ref.WeakReference;

/**
 * Shows the camera preview on the collaborating screen. Its surface is handed to the camera
 * through the application's collaborate listener; the preview keeps the ratio the camera reports,
 * is covered by the blurred last frame while a mode or resolution changes, and plays the capture
 * animation when the camera takes a picture.
 */
public final class CollaborationActivity extends Activity implements SurfaceHolder.Callback,
        CameraApplication.CollaborateSurfaceChangeListener, CameraApplication.CollaborateCaptureAnimationListener,
        CameraApplication.ModeSwitchChangeListener, CameraApplication.ResolutionChangeListener {
    private static final String TAG = "CollaborationActivity";
    private static final long BLUR_ANIMATION_DURATION = 300L;
    private static final long RATIO_ANIMATION_DURATION = 200L;

    /**
     * The reference is weak so a static getter does not keep a destroyed activity alive; it starts
     * empty, so getActivity returns null before onCreate.
     */
    private static WeakReference<CollaborationActivity> activityRef = new WeakReference<>(null);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CaptureAnimation captureAnimation = new CaptureAnimation();
    private FrameLayout rootLayout;
    private SurfaceView previewView;
    private ImageView blurView;
    private ValueAnimator blurAnimator;
    private int surfaceWidth;
    private int surfaceHeight;
    private int startWidth;
    private int startHeight;
    private int targetWidth;
    private int targetHeight;

    /**
     * Returns the collaboration activity that is shown.
     *
     * @return the activity, or null when none is shown
     */
    public static Activity getActivity() {
        return activityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG, "onCreate");
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        previewView = new SurfaceView(this);
        rootLayout.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The cover is added after the preview so it draws above it; it stays hidden until a mode
        // or resolution change.
        blurView = new ImageView(this);
        blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurView.setVisibility(View.GONE);
        rootLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(rootLayout);
        previewView.getHolder().addCallback(this);
        // The static reference is set before the listeners, so a listener call can already find
        // this activity.
        activityRef = new WeakReference<>(this);
        CameraApplication application = getCameraApplication();
        if (application != null) {
            application.setCollaborateSurfaceChangeListener(this);
            application.setCollaborateCaptureAnimationListener(this);
            application.setModeSwitchChangeListener(this);
            application.setResolutionChangeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.info(TAG, "onDestroy");
        CameraApplication application = getCameraApplication();
        if (application != null) {
            // Listeners are cleared before the views go away, so the application stops calling
            // into a destroyed activity.
            application.setCollaborateSurfaceChangeListener(null);
            application.setCollaborateCaptureAnimationListener(null);
            application.setModeSwitchChangeListener(null);
            application.setResolutionChangeListener(null);
        }
        if (blurAnimator != null) {
            blurAnimator.cancel();
        }
        // Drops posted ratio, capture and cover tasks that would otherwise touch views after
        // destroy.
        mainHandler.removeCallbacksAndMessages(null);
        // Clearing only when the reference is this one keeps a newer instance that replaced it
        // reachable.
        if (activityRef.get() == this) {
            activityRef = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    private CameraApplication getCameraApplication() {
        Application application = getApplication();
        return application instanceof CameraApplication ? (CameraApplication) application : null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info(TAG, "surfaceCreated, collaborate");
        CameraApplication application = getCameraApplication();
        if (application != null) {
            // The collaborating surface is handed over only once it exists; surfaceDestroyed takes
            // the camera off it again.
            application.notifyCollaborate(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.debug(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info(TAG, "surfaceDestroyed, exit collaborate");
        CameraApplication application = getCameraApplication();
        if (application != null) {
            application.exitCollaborate2();
        }
    }

    /**
     * The camera's preview size changed: the preview is laid out again with its ratio.
     *
     * @param width  the preview width
     * @param height the preview height
     */
    @Override
    public void surfaceChanged(int width, int height) {
        // The size is stored before posting, and the view work runs on the main looper.
        surfaceWidth = width;
        surfaceHeight = height;
        mainHandler.post(new StartupTask(this, 2));
    }

    @Override
    public void onCapture() {
        mainHandler.post(new ModeActionRunnable(0, this, captureAnimation));
    }

    @Override
    public void onSwitchModeBegin(String oldModeName, String newModeName) {
        mainHandler.post(new RunnableDispatcher(0, this, oldModeName, newModeName));
    }

    @Override
    public void onSwitchModeEnd() {
        mainHandler.post(this::hideBlurBackground);
    }

    @Override
    public void onResolutionChangeBegin() {
        mainHandler.post(new RunnableDispatcher(0, this, null, null));
    }

    @Override
    public void onResolutionChangeEnd() {
        mainHandler.post(this::hideBlurBackground);
    }

    /**
     * Fits the preview into the screen with the ratio of the camera's preview size, animating from
     * the current size.
     *
     * @param activity the activity
     */
    public static void applyPreviewRatio(CollaborationActivity activity) {
        // Nothing can be fitted until the camera has reported a non-zero size and the layout
        // exists.
        if (activity.surfaceWidth <= 0 || activity.surfaceHeight <= 0 || activity.rootLayout == null) {
            return;
        }
        int rootWidth = activity.rootLayout.getWidth();
        int rootHeight = activity.rootLayout.getHeight();
        // The root has no size before its first layout, so the work is posted through the root
        // instead of dividing by a zero size.
        if (rootWidth <= 0 || rootHeight <= 0) {
            activity.rootLayout.post(new StartupTask(activity, 2));
            return;
        }
        // The preview is shown in the screen's orientation: the longer side of the preview goes
        // along the longer side of the screen.
        int longSide = Math.max(activity.surfaceWidth, activity.surfaceHeight);
        int shortSide = Math.min(activity.surfaceWidth, activity.surfaceHeight);
        // Example: preview 1920x1080 on a 2340x1080 landscape root gives ratio 1.778, height 1316
        // > 1080, so it becomes 1920x1080; on a 1080x2340 portrait root the ratio is 0.5625,
        // giving 1080x1920.
        float ratio = rootWidth >= rootHeight ? (float) longSide / shortSide : (float) shortSide / longSide;
        int width = rootWidth;
        int height = Math.round(rootWidth / ratio);
        if (height > rootHeight) {
            height = rootHeight;
            width = Math.round(rootHeight * ratio);
        }
        Log.debug(TAG, "applyPreviewRatio " + width + "x" + height);
        // Before the preview is laid out there is no current size, so the start equals the target
        // and the size is set without a visible change.
        activity.startWidth = activity.previewView.getWidth() > 0 ? activity.previewView.getWidth() : width;
        activity.startHeight = activity.previewView.getHeight() > 0 ? activity.previewView.getHeight() : height;
        activity.targetWidth = width;
        activity.targetHeight = height;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(RATIO_ANIMATION_DURATION);
        animator.addUpdateListener(new ZoomAnimatorListener(activity, 0));
        animator.start();
    }

    /**
     * Lays the preview out at the animated size between the old and the new ratio.
     *
     * @param activity the activity
     * @param animator the ratio animator, from 0 to 1
     */
    public static void refreshFromAnimator(CollaborationActivity activity, ValueAnimator animator) {
        float fraction = (float) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = activity.previewView.getLayoutParams();
        // Linear blend by the animated fraction, e.g. height from 1920 to 1440 at 0.5 gives 1680.
        params.width = Math.round(activity.startWidth + (activity.targetWidth - activity.startWidth) * fraction);
        params.height = Math.round(activity.startHeight + (activity.targetHeight - activity.startHeight) * fraction);
        activity.previewView.setLayoutParams(params);
    }

    /**
     * Plays the capture animation on the preview.
     *
     * @param activity  the activity
     * @param animation the capture animation
     */
    public static void playCaptureAnimation(CollaborationActivity activity, CaptureAnimation animation) {
        animation.setCaptureAnimationStrategy(CaptureAnimationUtil.getCaptureAnimationStrategy());
        animation.start(activity.previewView, () -> Log.debug(TAG, "capture animation end"));
    }

    /**
     * Covers the preview with the blurred last frame while the mode changes; the cover fades in.
     *
     * @param activity    the activity
     * @param oldModeName the mode left, may be null
     * @param newModeName the mode entered, may be null
     */
    public static void onModeSwitchBegin(CollaborationActivity activity, String oldModeName, String newModeName) {
        Log.info(TAG, "onModeSwitchBegin " + oldModeName + " -> " + newModeName);
        Bitmap bitmap = ImageUtils.getModeSwitchBitmap();
        if (BitmapUtil.isBitmapValid(bitmap)) {
            activity.blurView.setImageBitmap(bitmap);
        } else {
            activity.blurView.setImageDrawable(null);
            activity.blurView.setBackgroundColor(Color.BLACK);
        }
        activity.blurView.setVisibility(View.VISIBLE);
        // The fade-in is not cleared on end; the cover stays up until a switch or resolution end
        // fades it out.
        activity.startBlurAnimator(0.0f, 1.0f, new AnimatorDispatchListener(activity, 0), false);
    }

    /**
     * Sets the alpha of the cover while it fades in.
     *
     * @param activity the activity
     * @param animator the fade-in animator
     */
    public static void updateFromAnimator(CollaborationActivity activity, ValueAnimator animator) {
        activity.blurView.setAlpha((float) animator.getAnimatedValue());
    }

    /**
     * Sets the alpha of the cover while it fades out.
     *
     * @param activity the activity
     * @param animator the fade-out animator
     */
    public static void updateBlurAlpha(CollaborationActivity activity, ValueAnimator animator) {
        activity.blurView.setAlpha((float) animator.getAnimatedValue());
    }

    /**
     * Removes the cover once it has faded out.
     *
     * @param activity the activity
     */
    public static void clearBlurBackground(CollaborationActivity activity) {
        activity.blurView.setVisibility(View.GONE);
        activity.blurView.setImageDrawable(null);
        activity.blurView.setBackground(null);
        // Alpha goes back to 1 so the next fade-in starts from a clean state; the image and the
        // black background are both removed.
        activity.blurView.setAlpha(1.0f);
    }

    private void hideBlurBackground() {
        // Ends with no visible cover are ignored, so no fade-out starts from nothing.
        if (blurView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Fading out from the current alpha continues from a partial fade-in instead of jumping to
        // full cover.
        startBlurAnimator(blurView.getAlpha(), 0.0f, new AnimatorUpdateDispatcher(this, 0), true);
    }

    private void startBlurAnimator(float from, float to, ValueAnimator.AnimatorUpdateListener listener,
            boolean isClearOnEnd) {
        // Only one cover animation runs at a time; the older one is canceled so the two do not
        // fight over the alpha.
        if (blurAnimator != null) {
            blurAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(BLUR_ANIMATION_DURATION);
        animator.addUpdateListener(listener);
        if (isClearOnEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean isCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel is followed by onAnimationEnd on a ValueAnimator, so this flag stops
                    // a canceled fade-out from clearing the cover that a new fade-in is showing.
                    isCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled) {
                        mainHandler.post(new CameraCleanupTask(CollaborationActivity.this, 1));
                    }
                }
            });
        }
        blurAnimator = animator;
        animator.start();
    }
}
