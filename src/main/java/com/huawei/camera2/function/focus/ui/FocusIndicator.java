/*
 * Draws the focus frame bitmap and drives its life cycle: show places the frame and plays a start
 * animation that chains into a focusing loop, while hide and showResultAt pick the success or
 * failure bitmap and play a result fade. Every visible change is routed through a main-looper
 * handler using message codes 1 to 5, so callers only queue work. The animators, the handler and
 * onDraw share the position, scale and alpha fields, and onDraw rebuilds the drawn rectangle from
 * them. onTouch hit-tests that rectangle so the user can drag the frame and lock focus where it is
 * released.
 */
package com.huawei.camera2.function.focus.ui;

import modeholder.CurrentModeHolder;

import app.focus.FocusOperatorController;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FocusExecutor;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.Util;

public class FocusIndicator extends BaseConflictableIndicator {
    public static final int FOCUS_RECT_LENGTH = AppUtil.dpToPixel(80);
    /**
     * Margin added on every side of the drawn rectangle when hit-testing a touch-down, so a 36 dp
     * ring around the frame also starts a drag.
     */
    public static final int EXPAND_HOT_AREA = AppUtil.dpToPixel(36);
    /**
     * Animator duration scales below this count as animations being switched off; the
     * touch-focused listener checks it.
     */
    private static final float MIN = 0.01f;
    /**
     * Smallest change in alpha or scale that causes a redraw; smaller differences count as equal.
     */
    private static final double MIN_SCALE = 1.0E-7d;
    private static final String TAG = "FocusIndicator";
    private final AnimatorSet autoFocusedAnimations;
    private Bitmap focusDrawable;
    /**
     * Null until the first setFocusPos or draw, which keeps touches and assist placement off until
     * then.
     */
    private Rect focusDrawRect;
    private float focusAlpha = 0.0f;
    private AnimatorSet focusAnimations;
    /**
     * Side of the square focus area, taken from the focused bitmap's width and used for both width
     * and height.
     */
    private final int focusAreaWidth;
    private final AnimatorSet focusStartAnimations;
    private final AnimatorSet focusingAnimations;
    private float focusScale = 1.0f;
    private boolean isAlwaysHide = false;
    private boolean isSuccess;
    private boolean isTouchOnFocus;
    private final AnimatorSet touchFocusedAnimations;
    private final AnimatorSet hideOnAnimations;
    private final Bitmap focusedDrawable;
    /**
     * -1 means no position yet, which getFocusRectangular maps to the view centre; setFocusPos
     * never stores a negative.
     */
    private int focusX = -1;
    private int focusY = -1;
    private final Bitmap unFocusedDrawable;
    private MainHandler handler = new MainHandler(Looper.getMainLooper());
    private boolean isTouchFocus = false;
    private boolean isShowing = false;
    /**
     * Reported by getPriority. Start animations set 1 for touch focus or 7 otherwise, and keep or
     * a touch-focus hide set 2.
     */
    private int priority = 6;
    private final Paint paint;
    private Rect srcRect = new Rect();
    private final CameraEnvironment cameraEnvironment;
    private int marginLeftRight;
    private Bus bus;
    private UiController uiController;
    private TouchEventLimit touchEventLimit;

    /**
     * Sent as its ordinal in Message.arg1 by startAnimation and mapped back by setFocusAnimations
     * to a bitmap and animator set.
     */
    private enum AnimType {
        Focusing,
        TouchFocused,
        AutoFocused,
        FocusFailed
    }

    /**
     * Static entry point into the private applyKeepState, so code outside the class can reapply
     * the kept state.
     */
    public static void invokeKeepAction(FocusIndicator focusIndicator) {
        focusIndicator.applyKeepState();
    }

    /**
     * Code 1 starts the animation whose type ordinal is in arg1, 2 cancels a running one, 3 shows
     * the frame at arg1/arg2, 4 hides at once and resets the assist, and 5 restarts the hide-on
     * set.
     */
    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            if (msgType != 1) {
                if (msgType != 2) {
                    if (msgType != 3) {
                        if (msgType == 4) {
                            // Code 4 stops the current and hide-on animations before forcing alpha
                            // 0 and scale 1, so no animator brings the frame back after the hide.
                            if (FocusIndicator.this.focusAnimations != null) {
                                FocusIndicator.this.focusAnimations.cancel();
                            }
                            FocusIndicator.this.hideOnAnimationsClear();
                            FocusIndicator.this.setFocusAlpha(0.0f);
                            FocusIndicator.this.isShowing = false;
                            FocusIndicator.this.setFocusScale(1.0f);
                            FocusIndicator.this.hide(true);
                            FocusIndicator.this.controller.resetAssist(0L);
                            Log.debug(FocusIndicator.TAG, Log.Domain.GUI, "Animation is hide immediately");
                            return;
                        } else if (msgType != 5) {
                            return;
                        } else {
                            FocusIndicator.this.hideOnAnimations.cancel();
                            FocusIndicator.this.hideOnAnimations.start();
                            return;
                        }
                    } else {
                        FocusIndicator.this.setFocusAlpha(1.0f);
                        FocusIndicator.this.setFocusPos(msg.arg1, msg.arg2);
                        Log.debug(FocusIndicator.TAG, Log.Domain.MISC, "Setting focus position");
                        return;
                    }
                } else if (FocusIndicator.this.focusAnimations != null && FocusIndicator.this.focusAnimations.isRunning()) {
                    FocusIndicator.this.focusAnimations.cancel();
                }
            } else {
                FocusIndicator.this.setFocusAnimations(msg.arg1);
                if (FocusIndicator.this.focusAnimations != null) {
                    FocusIndicator.this.focusAnimations.start();
                    return;
                }
                return;
            }
            Log.debug(FocusIndicator.TAG, Log.Domain.MISC, "Animation canceled");
        }
    }

    /**
     * Drops queued starts and queues a cancel. A start sent afterwards lands behind this cancel on
     * the same queue, so the old animation stops before the new one begins.
     */
    private void cancelAnimation() {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(2);
    }

    /**
     * End state after a result animation: invisible, not showing, and hidden.
     */
    private void disappear() {
        setFocusAlpha(0.0f);
        this.isShowing = false;
        hide(true);
    }

    /**
     * Returns null when the inflated resource is not an AnimatorSet; the interpolator is applied
     * only when a set was loaded.
     */
    public static AnimatorSet getAnimatorSetWithInterpolate(Context context, int animatorSetResId, int interpolatorResId) {
        Animator animator = AnimatorInflater.loadAnimator(context, animatorSetResId);
        AnimatorSet animatorSet = null;
        if (animator instanceof AnimatorSet) {
            animatorSet = (AnimatorSet) animator;
        }
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, interpolatorResId);
        if (animatorSet != null) {
            animatorSet.setInterpolator(interpolator);
        }
        return animatorSet;
    }

    /**
     * Centres a focusAreaWidth square on the point, clamped inside the view, then grows it on each
     * side by half of (scale - 1) times the width, without clamping again. A negative coordinate
     * means the view centre. With width 100 in a 1080x1920 view, point (50, 960) gives (0, 910,
     * 100, 1010); scale 1.5 adds 25 per side, giving (-25, 885, 125, 1035).
     */
    private Rect getFocusRectangular(int viewX, int viewY, float scale) {
        if (viewX < 0) {
            viewX = (int) (getWidth() * 0.5f);
        }
        if (viewY < 0) {
            viewY = (int) (getHeight() * 0.5f);
        }
        int left = MathUtil.clamp(viewX - ((int) (this.focusAreaWidth * 0.5f)), 0, getWidth() - this.focusAreaWidth);
        int top = MathUtil.clamp(viewY - ((int) (this.focusAreaWidth * 0.5f)), 0, getHeight() - this.focusAreaWidth);
        int width = this.focusAreaWidth;
        Rect rect = new Rect(left, top, left + width, width + top);
        int scaledWidth = (int) ((scale - 1.0f) * this.focusAreaWidth * 0.5f);
        if (scaledWidth != 0) {
            return new Rect(rect.left - scaledWidth, rect.top - scaledWidth, rect.right + scaledWidth, rect.bottom + scaledWidth);
        }
        return rect;
    }

    /**
     * Drops a queued code 5 and stops the hide-on set if it is running or started, so a pending
     * fade cannot play after the frame is hidden.
     */
    private void hideOnAnimationsClear() {
        Handler mainHandler = this.handler;
        if (mainHandler != null) {
            mainHandler.removeMessages(5);
        }
        AnimatorSet animatorSet = this.hideOnAnimations;
        if (animatorSet != null && (animatorSet.isRunning() || this.hideOnAnimations.isStarted())) {
            this.hideOnAnimations.cancel();
        }
    }

    /**
     * Only wires targets and listeners; the sets themselves are loaded in the constructor.
     */
    private void initAnimation() {
        initFocusingAnimation();
        initFocusedAnimation();
    }

    private void initFocusedAnimation() {
        AnimatorSet animatorSet = this.touchFocusedAnimations;
        if (animatorSet == null) {
            Log.debug(TAG, "touchFocusedAnimations = null!");
            return;
        }
        animatorSet.setTarget(this);
        // With animations effectively off, the result would end at once. The frame is therefore
        // kept and the set paused for 1500 ms before resuming. Ending removes any pending resume
        // before the frame disappears.
        this.touchFocusedAnimations.addListener(new AnimatorListenerAdapter() {
            private Runnable resumeRunnable = new Runnable() {
                @Override
                public void run() {
                    FocusIndicator.this.touchFocusedAnimations.resume();
                }
            };

            @Override
            public void onAnimationStart(Animator animation) {
                if (Util.getAnimatorDurationScale() < MIN) {
                    FocusIndicator.this.keep();
                    FocusIndicator.this.handler.postDelayed(this.resumeRunnable, (long) 1500);
                    FocusIndicator.this.touchFocusedAnimations.pause();
                }
                Log.debug(FocusIndicator.TAG, Log.Domain.GUI, "touchFocusedAnimations onAnimationStart");
                FocusIndicator.this.show(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FocusIndicator.this.handler.removeCallbacks(this.resumeRunnable);
                FocusIndicator.this.disappear();
                Log.debug(FocusIndicator.TAG, "touchFocusedAnimations onAnimationEnd");
            }
        });
        // Auto-focus results only fade out, with no pause and no assist handling.
        AnimatorSet animatorSet2 = this.autoFocusedAnimations;
        if (animatorSet2 == null) {
            Log.debug(TAG, "autoFocusedAnimations is null");
            return;
        }
        animatorSet2.setTarget(this);
        this.autoFocusedAnimations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(FocusIndicator.TAG, "autoFocusedAnimations onAnimationEnd");
                FocusIndicator.this.disappear();
            }
        });
    }

    private void initFocusingAnimation() {
        if (this.focusStartAnimations == null) {
            return;
        }
        if (this.focusingAnimations == null) {
            Log.debug(TAG, "focusingAnimations = null!");
            return;
        }
        this.focusStartAnimations.setTarget(this);
        // isCanceled is reset at every start because Animator calls onAnimationEnd after
        // onAnimationCancel; the flag lets the end callback tell a cancel from a normal finish.
        this.focusStartAnimations.addListener(new AnimatorListenerAdapter() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                this.isCanceled = false;
                Log.debug(FocusIndicator.TAG, "focusStartAnimations onAnimationStart");
                // Touch focus takes priority 1 and auto focus 7. Only touch focus asks the
                // controller to show the assist at the current rectangle.
                if (FocusIndicator.this.isTouchFocus) {
                    FocusIndicator.this.priority = 1;
                } else {
                    FocusIndicator.this.priority = 7;
                }
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("focusindicator set priority: "), FocusIndicator.this.priority, FocusIndicator.TAG);
                FocusIndicator.this.show(true);
                if (FocusIndicator.this.isTouchFocus) {
                    ((FocusOperatorController) FocusIndicator.this.controller).showAssistFirst(FocusIndicator.this.focusDrawRect);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                this.isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(FocusIndicator.TAG, "focusStartAnimations onAnimationEnd");
                // The focusing loop is chained after the start animation rather than started with
                // it, and only when the start animation was not cancelled.
                if (!this.isCanceled) {
                    FocusIndicator.this.focusingAnimations.start();
                }
            }
        });
        this.focusingAnimations.setTarget(this);
        this.focusingAnimations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.debug(FocusIndicator.TAG, "focusingAnimations onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(FocusIndicator.TAG, "focusingAnimations onAnimationEnd");
            }
        });
    }

    /**
     * True only when the platform service, both sub-services and a focus mode exist, the current
     * mode name is one of the two listed names, and the focus mode is MF. hide uses it to show the
     * assist even when the caller did not ask for it.
     */
    private boolean isSupportMfTouchAe() {
        PlatformService mPlatformService = this.cameraEnvironment.get(PlatformService.class);
        if (mPlatformService == null) {
            return false;
        }
        FocusExecutor focusService = (FocusService) mPlatformService.getService(FocusService.class);
        ModeSwitchService modeSwitchService = mPlatformService.getService(ModeSwitchService.class);
        return modeSwitchService != null && focusService != null && focusService.getFocusMode() != null && ("com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(modeSwitchService.getCurrentModeName()) || "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(modeSwitchService.getCurrentModeName())) && focusService.getFocusMode() == FocusService.FocusMode.MF;
    }

    /**
     * Restores a fully visible, unscaled frame without animation, using the success or failure
     * bitmap from the last result.
     */
    private void applyKeepState() {
        this.focusDrawable = this.isSuccess ? this.focusedDrawable : this.unFocusedDrawable;
        setFocusAlpha(1.0f);
        this.isShowing = true;
        setFocusScale(1.0f);
        show(true);
        postInvalidate();
    }

    /**
     * Picks both the bitmap and the set to play. A failure reuses the touch-focused set with the
     * unfocused bitmap; an unknown type leaves the previous choice in place.
     */
    private void setFocusAnimations(int type) {
        if (type == AnimType.Focusing.ordinal()) {
            this.focusDrawable = this.focusedDrawable;
            this.focusAnimations = this.focusStartAnimations;
            Log.debug(TAG, Log.Domain.GUI, "Play focus start animation");
        } else if (type == AnimType.TouchFocused.ordinal()) {
            this.focusDrawable = this.focusedDrawable;
            this.focusAnimations = this.touchFocusedAnimations;
            Log.debug(TAG, Log.Domain.GUI, "Play touch focused animation");
        } else if (type == AnimType.AutoFocused.ordinal()) {
            this.focusDrawable = this.focusedDrawable;
            this.focusAnimations = this.autoFocusedAnimations;
            Log.debug(TAG, Log.Domain.GUI, "Play auto focus animation");
        } else if (type == AnimType.FocusFailed.ordinal()) {
            this.focusDrawable = this.unFocusedDrawable;
            this.focusAnimations = this.touchFocusedAnimations;
            Log.debug(TAG, Log.Domain.GUI, "Play focus failed animation");
        } else {
            Log.debug(TAG, "Unknown type detected in handleMessage");
        }
    }

    /**
     * Cancels first even when always-hide is on, so an earlier animation still stops. The start is
     * queued as code 1 with the type ordinal in arg1.
     */
    private void startAnimation(AnimType type) {
        cancelAnimation();
        if (this.isAlwaysHide) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("is always hide = "), this.isAlwaysHide, TAG);
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = type.ordinal();
        this.handler.sendMessage(message);
    }

    /**
     * The focused bitmap fixes focusAreaWidth, so it is created before any rectangle is computed.
     * The start and focusing sets load through UiUtil; the result and hide-on sets come from the
     * plugin context.
     */
    public FocusIndicator(@NonNull Context context, @NonNull PluginContext pluginContext, @Nullable OperatorController controller, @Nullable CameraEnvironment environment) {
        super(context, controller);
        this.cameraEnvironment = environment;
        this.uiController = environment.get(UiController.class);
        this.paint = new Paint();
        this.focusedDrawable = ShadowUtil.createShadowedBitmap(pluginContext.getDrawable(2131231756), 2, -1728053248);
        this.unFocusedDrawable = ShadowUtil.createShadowedBitmap(pluginContext.getDrawable(2131231757), 2, -1728053248);
        this.focusAreaWidth = this.focusedDrawable.getWidth();
        this.focusStartAnimations = UiUtil.getAnimatorSetWithInterpolate(2130837511, 2130772024);
        this.focusingAnimations = UiUtil.getAnimatorSetWithInterpolate(2130837512, 2130772025);
        this.touchFocusedAnimations = getAnimatorSetWithInterpolate(pluginContext, 2130837514, 2130772041);
        this.autoFocusedAnimations = getAnimatorSetWithInterpolate(pluginContext, 2130837510, 2130772041);
        this.hideOnAnimations = getAnimatorSetWithInterpolate(pluginContext, 2130837513, 2130772041);
        this.hideOnAnimations.setTarget(this);
        // Listeners are attached only after every set is loaded, because the init methods read
        // those fields.
        initAnimation();
        this.bus = environment.get(Bus.class);
    }

    /**
     * Returns (-1, -1) before any position has been set.
     */
    public Point getFocusPoint() {
        return new Point(this.focusX, this.focusY);
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    /**
     * Replays the result animation for the outcome stored by the last show or hide(boolean,
     * boolean).
     */
    @Override
    public void hide() {
        startAnimation(this.isSuccess ? AnimType.TouchFocused : AnimType.FocusFailed);
    }

    /**
     * Besides playing the result, touch focus drops priority to 2. The assist is then shown at the
     * centre of the last rectangle when the caller asked for it or MF touch AE applies; when the
     * caller did not ask, it is hidden first. The assist is left alone for auto focus, and when it
     * was asked for but no rectangle exists yet.
     */
    @Override
    public void hide(boolean success, boolean needAssist) {
        Log.debug(TAG, "hide " + success + ", isTouchFocus is " + this.isTouchFocus + ", needShowAssist is " + needAssist);
        this.isSuccess = success;
        startAnimation(success ? AnimType.TouchFocused : AnimType.FocusFailed);
        if (this.isTouchFocus) {
            this.priority = 2;
            if (needAssist || isSupportMfTouchAe()) {
                Rect rect = this.focusDrawRect;
                if (rect != null) {
                    this.controller.showAssist(new Point(rect.centerX(), this.focusDrawRect.centerY()));
                    return;
                }
            }
            if (!needAssist && (this.controller instanceof FocusOperatorController)) {
                ((FocusOperatorController) this.controller).hideAssistFirst();
            } else {
                Log.debug(TAG, "Ignore this case.");
            }
        }
    }

    /**
     * Removing before sending keeps at most one code 5 queued, so repeated calls before the
     * handler runs restart the hide-on set once.
     */
    @Override
    public void hideOn() {
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessage(5);
    }

    public boolean isShowing() {
        return this.isShowing;
    }

    /**
     * The BackgroundTask is posted after the queued cancel, so it runs on the main looper only
     * once that cancel has been handled.
     */
    @Override
    public void keep() {
        this.priority = 2;
        cancelAnimation();
        this.handler.post(new BackgroundTask(this, 2));
    }

    /**
     * Bus registration follows window attachment, so events arrive only while the view is
     * attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.bus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds focusDrawRect at the animated scale on every draw, so hit-testing and assist
     * placement use the rectangle as last drawn. Alpha 0.5 becomes paint alpha 127.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (this.focusDrawable != null) {
            this.focusDrawRect = getFocusRectangular(this.focusX, this.focusY, this.focusScale);
            this.paint.setAlpha((int) (this.focusAlpha * 255.0f));
            this.srcRect.set(0, 0, this.focusDrawable.getWidth(), this.focusDrawable.getHeight());
            canvas.drawBitmap(this.focusDrawable, this.srcRect, this.focusDrawRect, this.paint);
        }
    }

    /**
     * Ignores touches while the frame is invisible, untouchable, not yet drawn, or outside the
     * valid half-fold area. A down inside the rectangle grown by EXPAND_HOT_AREA starts a drag and
     * is consumed; moves then follow the finger. The up locks focus at the release point and shows
     * the frame there, but returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.focusAlpha == 0.0f || !this.isTouchable || this.focusDrawRect == null || event == null) {
            return false;
        }
        if (!DevkitUiUtil.isInHalfFoldValidFocusArea(event, getContext())) {
            return false;
        }
        Rect curRect = new Rect(this.focusDrawRect.left - EXPAND_HOT_AREA, this.focusDrawRect.top - EXPAND_HOT_AREA, this.focusDrawRect.right + EXPAND_HOT_AREA, this.focusDrawRect.bottom + EXPAND_HOT_AREA);
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE && this.isTouchOnFocus) {
                    // The raw point goes to levelValue together with the UI and touch-limit
                    // reachable positions, and the result becomes the new frame position.
                    Point p = CurrentModeHolder.levelValue(new Point((int) event.getX(), (int) event.getY()), this.uiController.getReachablePos(event), this.touchEventLimit.getReachablePos(event));
                    setFocusPos(p.x, p.y);
                    return true;
                }
            } else if (this.isTouchOnFocus) {
                this.isTouchOnFocus = false;
                Point p2 = CurrentModeHolder.levelValue(new Point((int) event.getX(), (int) event.getY()), this.uiController.getReachablePos(event), this.touchEventLimit.getReachablePos(event));
                // Locking a specific region needs operation to have been set through setOperation.
                this.operation.lock(ManualOperation.FocusRegion.SpecificRegion, CurrentModeHolder.focusCenter(p2, 1.0f), null, null);
                show(p2, true, true);
            }
        } else if (curRect.contains((int) event.getX(), (int) event.getY())) {
            this.isTouchOnFocus = true;
            return true;
        } else {
            this.isTouchOnFocus = false;
        }
        return false;
    }

    /**
     * Replaces any pending code 4, so only the latest delay counts; a delay of 0 hides on the next
     * handler pass.
     */
    @Override
    public void reset(long time) {
        this.handler.removeMessages(4);
        this.handler.sendEmptyMessageDelayed(4, time);
    }

    public void setAlwaysHide(boolean isHide) {
        this.isAlwaysHide = isHide;
    }

    @Override
    public void setAssistPersist(boolean isPersist) {
    }

    /**
     * Only a change larger than MIN_SCALE updates the value and redraws, so repeated calls with
     * the same alpha cause no invalidation.
     */
    public void setFocusAlpha(float alpha) {
        if (!(((double) Math.abs(this.focusAlpha - alpha)) < MIN_SCALE)) {
            this.focusAlpha = alpha;
            postInvalidate();
        }
    }

    /**
     * Clamping negatives to 0 means the -1 centring fallback applies only before the first call.
     * The rectangle is rebuilt at scale 1 here even during a scale animation, until the next draw.
     */
    public void setFocusPos(int x, int y) {
        if (x < 0) {
            x = 0;
        }
        this.focusX = x;
        if (y < 0) {
            y = 0;
        }
        this.focusY = y;
        this.focusDrawRect = getFocusRectangular(x, y, 1.0f);
        postInvalidate();
    }

    /**
     * A null point means the view centre. The position and full alpha are applied later on the
     * main looper via code 3.
     */
    public void setFocusPosOnUiThread(Point point) {
        if (point == null) {
            point = new Point(getWidth() / 2, getHeight() / 2);
        }
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = point.x;
        message.arg2 = point.y;
        this.handler.sendMessage(message);
    }

    /**
     * Same threshold rule as setFocusAlpha, applied to scale.
     */
    public void setFocusScale(float scaleRatio) {
        if (!(((double) Math.abs(this.focusScale - scaleRatio)) < MIN_SCALE)) {
            this.focusScale = scaleRatio;
            postInvalidate();
        }
    }

    @Override
    public void setTouchEventLimit(TouchEventLimit touchEventLimit) {
        this.touchEventLimit = touchEventLimit;
    }

    /**
     * The frame is drawn at the given point, while the assist gets the point mirrored across the
     * screen width in back-for-front capture; x 200 on a 1080-wide screen becomes 880. A null
     * point still shows the frame at the view centre but leaves isShowing unchanged. Removing code
     * 4 keeps a pending reset from hiding the new frame.
     */
    @Override
    public void show(Point point, boolean touchFocus, boolean needAssist) {
        Point localPoint = point;
        if (this.isAlwaysHide) {
            Log.debug(TAG, "isAlwaysHide = true");
            return;
        }
        Log.debug(TAG, "show " + localPoint);
        setFocusPosOnUiThread(point);
        if (point != null) {
            this.isShowing = true;
        }
        if (AppUtil.isBackForFrontCaptureState() && point != null) {
            localPoint = new Point(AppUtil.getScreenWidth() - localPoint.x, localPoint.y);
        }
        this.isSuccess = true;
        this.isTouchFocus = touchFocus;
        this.handler.removeMessages(4);
        startAnimation(AnimType.Focusing);
        if (touchFocus) {
            this.controller.applyAssistFunction(localPoint);
        }
        if (needAssist) {
            this.controller.hideAssist(touchFocus);
        }
    }

    /**
     * Unlike show, the point is mirrored before drawing. Success plays the touch-focused fade;
     * failure instead posts a static, fully visible frame with the focused bitmap and no
     * animation.
     */
    @Override
    public void showResultAt(Point point, boolean success) {
        if (AppUtil.isBackForFrontCaptureState()) {
            point = new Point(AppUtil.getScreenWidth() - point.x, point.y);
        }
        cancelAnimation();
        setFocusPosOnUiThread(point);
        if (success) {
            startAnimation(AnimType.TouchFocused);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FocusIndicator.this.focusDrawable = FocusIndicator.this.focusedDrawable;
                    FocusIndicator.this.setFocusAlpha(1.0f);
                    FocusIndicator.this.isShowing = true;
                    FocusIndicator.this.setFocusScale(1.0f);
                    FocusIndicator.this.show(true);
                    FocusIndicator.this.postInvalidate();
                }
            });
        }
    }
}
