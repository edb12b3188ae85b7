/*
 * Keeps a dialog's content upright by counter-rotating it when the window's rotation differs from
 * the screen orientation. setDialog hides and resets the window, then restores it and measures the
 * shown decor and content sizes once through initializeParams, which applies the stored
 * orientation. setOrientation and onUiType lead to setScreenOrientation, then setRotation, then
 * updateGravity, all on the main thread. In quarter turns the window's width and height are
 * swapped from the measured sizes and the content is shifted and rotated. A fade-in animator and
 * two user-action barriers hide the window and block input while the layout changes.
 */
package com.huawei.camera2.commonui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import surfaceinfo.FeatureSwitch;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

/**
 * Helper class to rotate a {@link Dialog} with view in it around center under landscape mode.
 */
public class DialogRotate implements Rotatable, OnUiTypeChangedCallback {
    /**
     * Divisor that halves the spare width when centring the dialog horizontally in updateGravity.
     */
    private static final int DOUBLE = 2;
    private static final String TAG = DialogRotate.class.getSimpleName();
    /**
     * Scales the usable half main view height, after SAFE_LENGTH is taken off, in setWindowParams.
     */
    private static final double SAFE_FACTOR = 0.9;
    /**
     * Pixel length taken off the half main view height before scaling, in both setWindowParams and
     * updateGravity.
     */
    private static final int SAFE_LENGTH = AppUtil.dpToPixel(51);
    /**
     * After a rotation the window stays hidden for this delay, then fades in over
     * FADE_IN_DURATION_MS.
     */
    private static final long FADE_IN_START_DELAY_MS = 300;
    private static final long FADE_IN_DURATION_MS = 100;
    /**
     * Window y offset used only for ALT_FOLD quarter turns while the main view is rotated
     * anticlockwise.
     */
    private static final int NOT_AVAILABLE_SCREEN = -50;
    private Context context;
    private ActivityLifeCycleService activityLifeCycleService;
    private UserActionService userActionService;
    private UiType uiType;
    private Dialog dialog;
    /**
     * Last non-CENTER gravity seen on the window, restored for upright angles; NO_GRAVITY means
     * none was seen and gravity is left alone.
     */
    private int initGravity;
    /**
     * Last applied orientation, kept while no dialog is bound so initializeParams and onUiType can
     * apply it later.
     */
    private int screenOrientation;
    /**
     * The four size fields and dialogPadding are filled by initializeParams; any size left at zero
     * makes setRotation skip quarter turns.
     */
    private int initContentViewWidth;
    private int initContentViewHeight;
    private int initDialogWidth;
    private int initDialogHeight;
    private int dialogPadding;
    /**
     * The dialog's android.R.id.content view; null until initializeParams has measured the current
     * dialog, and every rotation is skipped while it is null.
     */
    private View contentView;
    /**
     * When set, setOrientation ignores calls made while the activity is paused.
     */
    private boolean isDismissOnPause;
    // this barrier blocks user actions while the fade-in animation after a rotation runs
    private UserActionBarrier barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
    // this barrier blocks user actions for a short time after an already showing dialog is set
    private UserActionBarrier barrierDialogShowing = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Only one fade-in runs at a time; a new rotation cancels the running one before starting its
     * own.
     */
    private ValueAnimator fadeInAnimator;
    /**
     * How long barrierDialogShowing blocks input after an already showing dialog is bound.
     */
    private static final long DIALOG_SHOWING_BARRIER_DURATION = 200;
    /**
     * The fade-in starts from this alpha, not 0, once the start delay ends.
     */
    private static final float FADE_IN_ALPHA_BEGIN = 0.1F;
    /**
     * Posts the delayed removal of barrierDialogShowing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Scales the half main view height when deciding whether an ALT_FOLD dialog is narrow enough
     * to be offset horizontally.
     */
    private static final float ALT_FOLD_HALF_HEIGHT_DIALOG_SAFE_AREA_RATIO = 0.9F;

    /**
     * Constructor of DialogRotate.
     *
     * @param context the context the dialog belongs to.
     * @param activityLifeCycleService service telling whether the activity is paused.
     * @param userActionService service used to block user actions.
     */
    public DialogRotate(@NonNull Context context, @NonNull ActivityLifeCycleService activityLifeCycleService,
                        @NonNull UserActionService userActionService) {
        this.context = context;
        this.activityLifeCycleService = activityLifeCycleService;
        this.userActionService = userActionService;
    }

    @Override
    public void onUiType(UiType type, boolean isMainViewRotate) {
        // Stored even with no dialog bound so later rotations and gravity updates use the current
        // UI type.
        uiType = type;
        if (dialog == null || !isMainViewRotate) {
            return;
        }
        // Pushes the current configuration to the decor view so it picks up the new resources
        // before the stored orientation is reapplied without animation.
        dialog.getWindow().getDecorView()
                .dispatchConfigurationChanged(dialog.getContext().getResources().getConfiguration());
        setOrientation(screenOrientation, false);
    }

    /**
     * Get dialog
     *
     * @return the dialog
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * set dialog and prepare for later rotation
     * <p>
     * The method is also called to release resources when the dialog is dismissed.
     * </p>
     *
     * @param dialog current foreground dialog or null when dialog is dismissed
     */
    public void setDialog(final Dialog dialog) {
        Log.debug(TAG, "setDialog " + dialog);
        // Clearing contentView and initGravity makes initializeParams measure the new dialog from
        // scratch instead of reusing the last dialog's values.
        this.dialog = dialog;
        contentView = null;
        initGravity = Gravity.NO_GRAVITY;
        // A null dialog only clears the state; nothing else is released here.
        if (dialog == null) {
            return;
        }
        // prepareWindow hides the window and resets its layout, then finishShowing restores alpha
        // and measures; both are handed to the main thread in this order.
        HandlerThreadUtil.runOnMainThread(() -> prepareWindow(dialog));
        HandlerThreadUtil.runOnMainThread(true, () -> finishShowing(dialog));
        // A dialog not yet shown is measured from its show listener, which reads the dialog bound
        // at that moment through getDialog.
        if (!dialog.isShowing()) {
            Log.info(TAG, "setOnShowListener to initial size");
            dialog.setOnShowListener(di -> initializeParams(getDialog()));
            return;
        }
        // For a dialog that is already showing, input is blocked for
        // DIALOG_SHOWING_BARRIER_DURATION, e.g. 200 ms, while it is rearranged.
        if (userActionService == null) {
            return;
        }
        userActionService.insertBarrier(barrierDialogShowing);
        mainHandler.postDelayed(this::removeDialogShowingBarrier, DIALOG_SHOWING_BARRIER_DURATION);
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        if (activityLifeCycleService != null) {
            // Pause state is read on the calling thread, and counts only when dismiss-on-pause is
            // set.
            final boolean paused = activityLifeCycleService.isActivityPaused() && getDismissOnPause();
            HandlerThreadUtil.runOnMainThread(() -> {
                // When refused, screenOrientation keeps its old value because setScreenOrientation
                // is never reached.
                if (context instanceof Activity && (((Activity) DialogRotate.this.context).isDestroyed() || ((Activity) DialogRotate.this.context).isFinishing()) || paused) {
                    Log.warn(TAG, "Camera activity is either destroyed, finished or paused, refused to set orientation");
                    return;
                }
                setScreenOrientation(orientation, animation);
            });
        } else {
            Log.error(TAG, "activityLifeCycleService is null");
            // Without a lifecycle service the orientation is applied with no activity checks.
            HandlerThreadUtil.runOnMainThread(() -> setScreenOrientation(orientation, animation));
        }
    }

    /**
     * Whether the bound dialog is showing.
     *
     * @return true when a dialog is bound and showing
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * dismiss dialog safely
     */
    public void dismiss() {
        // Runs on the main thread; dismissNow only dismisses a bound dialog that is showing.
        HandlerThreadUtil.runOnMainThread(DialogRotate.this::dismissNow);
    }

    private void setScreenOrientation(final int orientation, final boolean animation) {
        Log.debug(TAG, "setOrientation " + orientation + ", anim=" + animation);
        // Stored before the dialog check so a dialog bound later is rotated to this orientation.
        this.screenOrientation = orientation;
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Turns the window rotation into the counter-rotation for the content, e.g. a window
        // rotation of 90 gives 270 and 0 gives 360, which setRotation treats like 0.
        int degree = 360 - LandscapeUtil.getWindowRotateDegree(orientation);
        // A half turn is applied only on LAND_PAD; elsewhere the dialog is left as it is.
        if (degree == 180 && !UiType.LAND_PAD.equals(uiType)) {
            Log.info(TAG, "setOrientation ignored, degree is 180");
            return;
        }

        Window window = dialog.getWindow();
        if (window == null || contentView == null) {
            Log.info(TAG, "setOrientation ignored, dialog has not shown");
            return;
        }

        // Quarter turns always fade in, and upright angles only when animation is asked for. The
        // window goes to alpha 0 and the old animator is cancelled before the barrier is inserted,
        // since a cancel also delivers onAnimationEnd, whose listener would otherwise remove the
        // new barrier.
        if (animation || degree % 180 != 0) {
            setWindowAlpha(getDialog(), 0f);
            if (fadeInAnimator != null) {
                fadeInAnimator.cancel();
            }
            if (userActionService != null) {
                userActionService.insertBarrier(barrierAllEvent);
            }
            fadeInAnimator = ValueAnimator.ofFloat(FADE_IN_ALPHA_BEGIN, 1.0F).setDuration(FADE_IN_DURATION_MS);
            fadeInAnimator.setStartDelay(FADE_IN_START_DELAY_MS);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateFadeInAlpha(animation);
                }
            });
            fadeInAnimator.start();
            // Added after start, which still catches the end because the animator first waits its
            // start delay.
            fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (userActionService != null) {
                        userActionService.removeBarrier(barrierAllEvent);
                    }
                }
            });
        }
        // Applied whether or not a fade-in was started.
        setRotation(degree, window);
    }

    private void setRotation(int degree, Window window) {
        // Also guards the static applyGravity path and calls made before measuring.
        if (contentView == null) {
            Log.warn(TAG, "setRotation ignored, degree=" + degree);
            return;
        }
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        int tranX = 0;
        int tranY = 0;
        // For 90 or 270 the window takes the swapped measured sizes; the shift moves the rotated
        // content back to the window centre. Example: width 600 and height 400 give tranY 100, and
        // tranX -100 in left-to-right layouts or 100 in right-to-left ones.
        if (degree % 180 == 90) {
            if (initDialogWidth == 0 ||
                    initDialogHeight == 0 ||
                    initContentViewWidth == 0 ||
                    initContentViewHeight == 0) {
                Log.error(TAG, "setRotation ignored, not initialized");
                return;
            }
            setWindowParams(window, layoutParams);
            layoutParams.width = initContentViewWidth;
            tranY = (int) ((layoutParams.width - layoutParams.height) * 0.5f);
            tranX = !AppUtil.isLayoutDirectionRtl() ? -tranY : tranY;
        } else if (FeatureSwitch.isCarDevice()) {
            int maxDialogWidth = CameraColumnsUtils.getSuggestColumnWidth(context, 21);
            window.setLayout(maxDialogWidth <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : maxDialogWidth,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Upright angles undo the quarter-turn sizing: the window wraps its content and the
            // content fills it.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        String buildString = "setRotation " + degree + " tranX=" +
                tranX + ", tranY=" + tranY +
                ", window.width=" + window.getAttributes().width +
                ", window.height=" + window.getAttributes().height +
                ", content.width=" + layoutParams.width +
                ", content.height=" + layoutParams.height;
        Log.debug(TAG, buildString);
        contentView.setLayoutParams(layoutParams);
        contentView.setTranslationX(tranX);
        contentView.setTranslationY(tranY);
        contentView.setRotation(degree);
        // Applied at once so the window is placed right even before the posted update runs.
        updateGravity(degree, window, uiType);
        // update gravity again once the pending layout is done
        contentView.post(() -> updateGravity(degree, window, uiType));
    }

    private void setWindowParams(Window window, ViewGroup.LayoutParams layoutParams) {
        // The rotated window is as wide as the measured dialog was tall and as tall as it was
        // wide, less padding. ALT_FOLD caps the width by (half main view height - SAFE_LENGTH) *
        // 0.9, e.g. a half height of 1000 and SAFE_LENGTH 150 give 765, so an 800-high dialog gets
        // width 765 + padding.
        if (uiType == UiType.ALT_FOLD) {
            int halfMainViewHeight = (int) ((AltProductUtil.getHalfMainViewHeight(context)
                    - SAFE_LENGTH) * SAFE_FACTOR);
            window.setLayout(initDialogHeight > halfMainViewHeight ? halfMainViewHeight + dialogPadding
                            : initDialogHeight + dialogPadding,
                    initDialogWidth - dialogPadding);
            layoutParams.height = initContentViewHeight > halfMainViewHeight ? halfMainViewHeight
                    : initContentViewHeight;
        } else {
            // Elsewhere the width is capped by the measured dialog width, e.g. an 800x500 dialog
            // with padding 40 gives a window 540 wide and 760 high; content height is at most
            // content width.
            window.setLayout(initDialogHeight + dialogPadding > initDialogWidth ? initDialogWidth
                            : initDialogHeight + dialogPadding,
                    initDialogWidth - dialogPadding);
            layoutParams.height = initContentViewHeight > initContentViewWidth ? initContentViewWidth
                    : initContentViewHeight;
        }
    }

    private void setWindowAlpha(Dialog dialog, float alpha) {
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // The attributes are changed in place and then set again so the window applies the new
            // alpha; a null dialog or window is ignored.
            window.getAttributes().alpha = alpha;
            window.setAttributes(window.getAttributes());
        }
    }

    void updateFadeInAlpha(ValueAnimator animation) {
        // Called for each frame of the fade-in; the animated value runs from FADE_IN_ALPHA_BEGIN
        // to 1.
        setWindowAlpha(getDialog(), (Float) animation.getAnimatedValue());
    }

    /**
     * Applies the gravity for a rotation to the dialog's window, as the posted gravity update does.
     *
     * @param dialogRotate the dialog rotator
     * @param rotateDegree the rotation in degrees
     * @param window the dialog's window
     */
    static void applyGravity(DialogRotate dialogRotate, int rotateDegree, Window window) {
        // Uses the instance's stored UI type, as setRotation does.
        dialogRotate.updateGravity(rotateDegree, window, dialogRotate.uiType);
    }

    private void updateGravity(int rotateDegree, Window window, UiType uiType) {
        // CENTER is not recorded, so after this method centres the window the earlier gravity is
        // still there to restore.
        if (window.getAttributes().gravity != Gravity.CENTER) {
            initGravity = window.getAttributes().gravity;
        }
        if (initGravity != Gravity.NO_GRAVITY) {
            // Quarter turns and TAH_FULL use getGravity; other angles restore the recorded
            // gravity. Attributes are set again so the change takes effect.
            if (rotateDegree % 180 == 90 || uiType == UiType.TAH_FULL) {
                window.setGravity(getGravity());
            } else {
                window.setGravity(initGravity);
            }
            window.setAttributes(window.getAttributes());
        }

        // When the main view is rotated anticlockwise this overrides the gravity set above:
        // ALT_FOLD quarter turns go to the left with the special y offset, and everything else is
        // centred with y 0.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (this.uiType == UiType.ALT_FOLD && rotateDegree % 180 == 90) {
                window.setGravity(Gravity.LEFT);
                layoutParams.y = NOT_AVAILABLE_SCREEN;
            } else {
                window.setGravity(Gravity.CENTER);
                layoutParams.y = 0;
            }
            int halfMainViewHeight = AltProductUtil.getHalfMainViewHeight(context);

            // A narrow enough ALT_FOLD dialog is centred in the remaining space. Example: half
            // height 1000, SAFE_LENGTH 150 and window width 500 give x = (1000 - 150 - 500) / 2 =
            // 175.
            if (this.uiType == UiType.ALT_FOLD && rotateDegree % 180 == 90 && initDialogHeight < ((int)(
                    (halfMainViewHeight - SAFE_LENGTH) * ALT_FOLD_HALF_HEIGHT_DIALOG_SAFE_AREA_RATIO))) {
                layoutParams.x = (AltProductUtil.getHalfMainViewHeight(context) -
                        SAFE_LENGTH - window.getAttributes().width) / DOUBLE;
            } else {
                layoutParams.x = 0;
            }
            window.setAttributes(layoutParams);
        }
    }

    private int getGravity() {
        // The stored preference is treated as unset when absent; any value other than "false"
        // forces CENTER before the fold checks run.
        if (!"false".equals(PreferencesUtil.readString("persist_never_restore",
                "user_beauty_tip_dialog_shown", "false"))) {
            return Gravity.CENTER;
        }
        if (ViewAnimUtil.isBaliFolded()) {
            Log.debug(TAG, "getGravity for bal");
            return Gravity.BOTTOM;
        }
        if (AltProductUtil.isAltaFolded()) {
            Log.debug(TAG, "getGravity for land half fold");
            return Gravity.LEFT;
        }
        return Gravity.CENTER;
    }

    private void initializeParams(Dialog dialog) {
        // Measuring happens once per bound dialog: the show listener and finishShowing can both
        // call this, and the second call finds contentView set and does nothing.
        if (contentView == null) {
            if (dialog == null || !dialog.isShowing()) {
                Log.warn(TAG, "initializeParams ignored, dialog not shown");
                return;
            }
            Window window = dialog.getWindow();
            // A decor width of 0 means the window has not been laid out yet, so no size would be
            // usable.
            if (window == null || window.getDecorView().getWidth() == 0) {
                Log.warn(TAG, "initializeParams ignored, dialog width=0");
                return;
            }
            contentView = window.findViewById(android.R.id.content);
            // Decor sizes and padding are stored even when the content view is not found;
            // contentView stays null then, so a later call can try again.
            initDialogWidth = window.getDecorView().getWidth();
            initDialogHeight = window.getDecorView().getHeight();
            dialogPadding = window.getDecorView().getPaddingStart() +
                    window.getDecorView().getPaddingEnd();
            if (contentView != null) {
                initContentViewWidth = contentView.getWidth();
                initContentViewHeight = contentView.getHeight();
                Log.debug(TAG, "initializeParams gravity=" + initGravity +
                        ", dialogWidth=" + initDialogWidth +
                        ", dialogHeight=" + initDialogHeight +
                        ", dialogPadding=" + dialogPadding +
                        ", contentWidth=" + initContentViewWidth +
                        ", contentHeight=" + initContentViewHeight);
                // Applies the orientation that was requested before the dialog was measured.
                setOrientation(screenOrientation, false);

                return;
            }
        }
        Log.debug(TAG, "initializeParams ignored, " +
                (contentView == null ? "contentView is null" : "already initialized"));
    }

    private void dismissNow() {
        // A dialog that is unbound or already hidden is left as it is.
        if (dialog != null && dialog.isShowing()) {
            Log.debug(TAG, "dialog.dismiss");
            dialog.dismiss();
        }
    }

    private void prepareWindow(Dialog dialog) {
        // Hidden and reset to unrotated sizes and zero shift, so the measurements taken by
        // initializeParams are of the upright layout.
        setWindowAlpha(dialog, 0.0f);
        int width, height;
        Window window = dialog.getWindow();
        if (window != null) {
            if (FeatureSwitch.isCarDevice()) {
                int maxDialogWidth = CameraColumnsUtils.getSuggestColumnWidth(context, 21);
                width = maxDialogWidth <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : maxDialogWidth;
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                width = WindowManager.LayoutParams.WRAP_CONTENT;
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            window.setLayout(width, height);
            View contentView = window.findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.setTranslationX(0);
                contentView.setTranslationY(0);
                contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(contentView.getLayoutParams());
            }
        }
    }

    private void finishShowing(Dialog dialog) {
        // Shows the window again before measuring; initializeParams then applies the stored
        // orientation, which may hide it again for a fade-in.
        setWindowAlpha(dialog, 1.0F);
        initializeParams(dialog);
    }

    private void removeDialogShowingBarrier() {
        // Posted from setDialog after DIALOG_SHOWING_BARRIER_DURATION.
        userActionService.removeBarrier(barrierDialogShowing);
    }

    public boolean getDismissOnPause() {
        // Read by setOrientation to decide whether a paused activity blocks rotation.
        return isDismissOnPause;
    }

    public void setDismissOnPause(boolean dismissOnPause) {
        isDismissOnPause = dismissOnPause;
    }

    /**
     * Removes the barrier held while the dialog fades in; called by the dispatch runnables.
     */
    public static void removeShowingBarrier(DialogRotate dialogRotate) {
        // Removes the fade-in barrier directly, without waiting for the animator to end.
        if (dialogRotate.userActionService != null) {
            dialogRotate.userActionService.removeBarrier(dialogRotate.barrierAllEvent);
        }
    }
}
