/*
 * Shows a full-screen guide that asks the user to slide horizontally or vertically, with a guide
 * image sliding back and forth in a loop. The view fades in when it becomes visible and fades out
 * on exit, after which the UI service hides the full-screen view. Exit is triggered by a slide
 * past the threshold on the overlay, by handleGotItClicked (reached through the static
 * dispatchGotItClick), or by isHideOnPause. The first two also record in preferences that the tip
 * for that direction was shown. The views must exist before the animations that target them are
 * built.
 */
package com.huawei.camera2.ui.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import java.util.List;

public class SlideTipView implements FullScreenView {
    private static final String TAG = SlideTipView.class.getSimpleName();
    /**
     * The configured slide distance in dp, converted to pixels once when the class loads.
     */
    private static final int SLIDE_THRESHOLD = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getSlideDistance());
    private static final long ENTER_AND_EXIT_ANIM_DURATION = 250L;
    private static final long REPEAT_MOVE_FIRST_HALF_DURATION = 450L;
    private static final long REPEAT_MOVE_LAST_HALF_DURATION = 400L;
    private static final int BUTTON_COLUMN_COUNT = 2;
    private static final int BUTTON_GUTTER_COUNT = 3;
    private static final float MOVE_HORIZONTAL_START = -40.0f;
    private static final float MOVE_HORIZONTAL_END = 40.0f;
    private static final float MOVE_VERTICAL_START = -40.0f;
    private static final float MOVE_VERTICAL_END = 60.0f;
    /**
     * Set on the first exit and never cleared in this class, so the exit fade runs at most once
     * per instance.
     */
    private boolean isInExiting = false;
    private ValueAnimator enterAnim;
    private ValueAnimator exitAnim;
    /**
     * Looping slide of the guide image; its end listener restarts it, so it runs until exit pauses
     * it.
     */
    private AnimatorSet animatorSet;
    private final UiServiceImpl uiService;
    private GestureDetector detector;
    private HwButton button;
    private View fullView;
    private ImageView imageView;
    private final Context context;
    private final boolean isHorizontal;

    public SlideTipView(@NonNull Context context, @NonNull UiServiceImpl uiService, boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
        this.context = context;
        this.uiService = uiService;
        // initViews installs a touch listener that reads detector, and initAnimations targets
        // fullView and imageView, so this order is kept.
        this.initGestureDetector();
        this.initViews();
        this.initAnimations();
    }

    public static void dispatchGotItClick(SlideTipView tipView, View view) {
        tipView.handleGotItClicked(view);
    }

    @Override
    public boolean canAcceptEvent() {
        return true;
    }

    @Override
    public View getView() {
        return this.fullView;
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    @Override
    public boolean isEnableCapture() {
        return false;
    }

    @Override
    public boolean isHideOnPause() {
        // Starts the fade-out as a side effect, then returns true.
        this.exit();
        return true;
    }

    @Override
    public boolean isNeedDisableFlash() {
        return false;
    }

    @Override
    public List<MainUiAears> needHideAreas() {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without starting the exit.
        return true;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        Log log;
        if (View.VISIBLE == visibility) {
            // Each show fades in from alpha 0 and starts the slide loop.
            log = Log.begin(TAG, "slide tip view show now.");
            this.enterAnim.start();
            if (this.animatorSet != null) {
                this.animatorSet.start();
            }
        } else {
            log = Log.begin(TAG, "slide tip view hide now.");
        }
        log.end();
    }

    private void exit() {
        // Repeat calls during or after exiting are ignored, so a slide and a click together start
        // only one fade-out.
        if (this.isInExiting) {
            return;
        }
        Log log = Log.begin(TAG, "exit slide tip view.");
        this.isInExiting = true;
        // Pausing the enter fade stops it from also driving alpha during the exit fade; pausing
        // the loop does not fire onAnimationEnd, so the loop does not restart.
        this.enterAnim.pause();
        if (this.animatorSet != null) {
            this.animatorSet.pause();
        }
        this.exitAnim.start();
        log.end();
    }

    private void initAnimations() {
        this.enterAnim = ObjectAnimator.ofFloat(this.fullView, "alpha", 0.0f, 1.0f);
        this.enterAnim.setDuration(250L);
        this.enterAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_translation_easing));
        this.exitAnim = ObjectAnimator.ofFloat(this.fullView, "alpha", 1.0f, 0.0f);
        this.exitAnim.setDuration(250L);
        this.exitAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_translation_easing));
        this.exitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The full-screen view is removed by the UI service only after the fade-out
                // completes.
                SlideTipView.this.uiService.hideFullScreenView();
            }
        });
        if (this.isHorizontal) {
            this.initHorizontalSlideAnimations();
        } else {
            this.initVerticalSlideAnimations();
        }
        // Each branch above builds animatorSet, so it is non-null here.
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on end makes an endless cycle: 450 ms out, then 400 ms back, 850 ms
                // per round.
                SlideTipView.this.animatorSet.start();
            }
        });
    }

    private void initGestureDetector() {
        this.detector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                // Returning false here means the detector declines the down event, which is why
                // fullView is made clickable.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                // A missing start or end event is consumed without acting.
                if (event1 == null || event2 == null) {
                    return true;
                }
                // The slide is measured from the touch start, not per step.
                float totalX = event2.getX() - event1.getX();
                float totalY = event2.getY() - event1.getY();
                if (SlideTipView.this.isHorizontal) {
                    // Either direction counts: e.g. with a 100 px threshold, a drag from x 300 to
                    // 180 gives -120 and exits, while 300 to 220 gives -80 and does nothing.
                    // Vertical mode tests Y the same way.
                    if (totalX > SlideTipView.SLIDE_THRESHOLD || totalX < -SlideTipView.SLIDE_THRESHOLD) {
                        Log.debug(TAG, "horizontal slide");
                        // Records the tip for this direction as shown, then exits.
                        PreferencesUtil.writeSlideTipShown(SlideTipView.this.isHorizontal, true);
                        SlideTipView.this.exit();
                    }
                } else if (totalY > SlideTipView.SLIDE_THRESHOLD || totalY < -SlideTipView.SLIDE_THRESHOLD) {
                    Log.debug(TAG, "vertical slide");
                    PreferencesUtil.writeSlideTipShown(SlideTipView.this.isHorizontal, true);
                    SlideTipView.this.exit();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                return false;
            }

        });
    }

    private void initHorizontalSlideAnimations() {
        // Moves the image from -40 to 40 px and back, so the first frame jumps from the 40 px
        // offset set in initViews to -40; vertical mode uses -40 and 60.
        ValueAnimator backward = ObjectAnimator.ofFloat(this.imageView, "translationX", MOVE_HORIZONTAL_START, MOVE_HORIZONTAL_END);
        backward.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_type_share_emphasize));
        backward.setDuration(REPEAT_MOVE_FIRST_HALF_DURATION);
        ValueAnimator forward = ObjectAnimator.ofFloat(this.imageView, "translationX", MOVE_HORIZONTAL_END, MOVE_HORIZONTAL_START);
        forward.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_type_share_emphasize));
        forward.setDuration(REPEAT_MOVE_LAST_HALF_DURATION);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(backward, forward);
    }

    private void initVerticalSlideAnimations() {
        ValueAnimator backward = ObjectAnimator.ofFloat(this.imageView, "translationY", MOVE_VERTICAL_START, MOVE_VERTICAL_END);
        backward.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_type_share_emphasize));
        backward.setDuration(REPEAT_MOVE_FIRST_HALF_DURATION);
        ValueAnimator forward = ObjectAnimator.ofFloat(this.imageView, "translationY", MOVE_VERTICAL_END, MOVE_VERTICAL_START);
        forward.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_type_share_emphasize));
        forward.setDuration(REPEAT_MOVE_LAST_HALF_DURATION);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(backward, forward);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so layout params on the XML root are not applied.
        this.fullView = inflater.inflate(R.layout.slide_tip_layout, null);
        // Starts transparent; enterAnim fades it in when it is shown.
        this.fullView.setAlpha(0.0f);
        // Being clickable, the view consumes the down event the detector declines, so the rest of
        // the gesture still reaches the touch listener; it also keeps touches from passing to
        // views below.
        this.fullView.setClickable(true);
        this.fullView.setOnTouchListener((view1, event) -> detector.onTouchEvent(event));
        this.button = (HwButton) this.fullView.findViewById(R.id.tip_got_it_button);
        this.button.setWidth(CameraColumnsUtils.getCustomizationColumnWidth(this.context, 10, 2, 3));
        this.button.setOnClickListener(new ClickDispatcher(this, 0));
        // The tip_view spacer is sized to the status bar height.
        this.fullView.findViewById(R.id.tip_view).getLayoutParams().height = AppUtil.getStatusBarHeight();
        this.imageView = (ImageView) this.fullView.findViewById(R.id.slide_guide_img);
        TextView tipContent = (TextView) this.fullView.findViewById(R.id.tip_msg);
        if (this.isHorizontal) {
            this.imageView.setImageResource(R.drawable.ic_slide_horizontal);
            tipContent.setText(R.string.slide_tip_horizontal);
            // Parks the image at the loop's end offset until the loop starts.
            this.imageView.setTranslationX(MOVE_HORIZONTAL_END);
        } else {
            this.imageView.setImageResource(R.drawable.ic_slide_vertical);
            tipContent.setText(R.string.slide_tip_vertical);
            this.imageView.setTranslationY(MOVE_VERTICAL_END);
        }
    }

    private void handleGotItClicked(View view) {
        Log.info(TAG, "tip got it click.");
        // Same record-and-exit as a slide; the view argument is not used.
        PreferencesUtil.writeSlideTipShown(this.isHorizontal, true);
        this.exit();
    }
}
