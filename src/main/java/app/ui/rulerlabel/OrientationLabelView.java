/*
 * Connects two text labels and a ruler seek bar inside a given view to the activity's event bus,
 * so they follow device orientation, background colour and full-screen narrowing. Attaching the
 * view sends the current orientation through onOrientationChanged and then registers for bus
 * events; detaching unregisters. applyOrientation fades text between the primary label (portrait)
 * and the secondary label (landscape), and the swapped flag records which label holds the text.
 * Sliding the ruler hides both labels until the slide ends.
 */
package app.ui.rulerlabel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.ActionDispatcher;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AntiBackgroundUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.DegreeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

import app.anim.AnimationInterpolator;
import app.task.OrientationTask;

public final class OrientationLabelView implements View.OnAttachStateChangeListener {
    private static final String TAG = "a";
    /**
     * Full ruler width in pixels; onFullScreenNarrowEvent only narrows from this value and
     * restores to it.
     */
    private static final int maxWidth = AppUtil.dpToPixel(360);
    private Bus bus;
    private TextView primaryLabel;
    private TextView secondaryLabel;
    private boolean antiBackground = false;
    /**
     * True once a change to landscape has been handled, meaning the secondary label carries the
     * text; it is set when the fade starts, not when it ends.
     */
    private boolean swapped;
    /**
     * Set only after this object reduced the ruler's width, so that a later zero margin restores
     * the width just once.
     */
    private boolean narrowed;
    private RulerSeekBar rulerSeekBar;

    /**
     * Every early return leaves the labels unset and the attach listener unadded, so the bus is
     * never registered; when only the camera environment is missing, bus stays set but is still
     * never used.
     */
    public OrientationLabelView(Context context, View view) {
        if (context == null) {
            return;
        }
        if (view == null) {
            return;
        }
        this.bus = ActivityUtil.getBus(context);
        if (this.bus == null) {
            return;
        }
        if (ActivityUtil.getCameraEnvironment(context) == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            Log.info(TAG, "layout vis " + view.getVisibility() + " child "
                    + ((ViewGroup) view).getChildCount());
        }
        this.primaryLabel = (TextView) view.findViewById(2131363511);
        this.secondaryLabel = (TextView) view.findViewById(2131363512);
        this.rulerSeekBar = view.findViewById(2131363205);

        if (this.secondaryLabel != null && this.primaryLabel != null) {
            // Gives the secondary label the primary's typeface so the text looks the same after it
            // moves between them.
            this.secondaryLabel.setTypeface(this.primaryLabel.getTypeface());
        }
        if (this.rulerSeekBar != null) {
            this.rulerSeekBar.setOnSlideListener(new SlideListener());
        }
        view.addOnAttachStateChangeListener(this);
    }

    /**
     * Requires the constructor to have found the ruler seek bar.
     */
    public static void requestSeekBarLayout(OrientationLabelView labelView) {
        labelView.rulerSeekBar.requestLayout();
    }

    /**
     * Fades the primary label back in once the secondary label has been hidden.
     */
    public static void showPrimaryLabel(OrientationLabelView labelView, GlobalChangeEvent.OrientationChanged event) {
        labelView.secondaryLabel.setText(null);
        // Orientation 0 gives rotation 0; any other value turns the label upside down.
        labelView.primaryLabel.setRotation(event.getOrientationChanged() == 0 ? 0.0f : 180.0f);
        // alpha(1) animates from whatever alpha the label has now; a duration of 0 for
        // register-time events shows the label at once.
        labelView.primaryLabel.animate().withLayer().alphaBy(0.0f).alpha(1.0f)
                .setDuration(event.isProducedByRegisterCall() ? 0L : 200L)
                .setInterpolator(new AnimationInterpolator()).start();
    }

    /**
     * Switches the labels between the portrait (primary) and landscape (secondary) layout.
     */
    public static void applyOrientation(OrientationLabelView labelView, GlobalChangeEvent.OrientationChanged event) {
        int orientation = event.getOrientationChanged();
        if (labelView.primaryLabel != null && labelView.secondaryLabel != null) {
            // Events produced while registering apply with no animation, so the first layout jumps
            // straight to its final state.
            long duration = event.isProducedByRegisterCall() ? 0L : 200L;
            if (DegreeUtil.isLandscape(orientation)) {
                // Already swapped: a repeated landscape event, even one arriving mid-fade, snaps
                // both alphas and copies the text rather than starting another fade.
                if (labelView.swapped) {
                    labelView.primaryLabel.setAlpha(0.0f);
                    labelView.secondaryLabel.setAlpha(1.0f);
                    labelView.secondaryLabel.setText(labelView.primaryLabel.getText());
                } else {
                    // Cancels running fades so two animations never fight over the same alpha.
                    labelView.primaryLabel.animate().cancel();
                    labelView.secondaryLabel.animate().cancel();
                    labelView.primaryLabel.animate().withLayer().alpha(0.0f).setDuration(duration)
                            .setInterpolator(new AnimationInterpolator())
                            .withEndAction(new ActionDispatcher(4, labelView, event)).start();
                    labelView.swapped = true;
                }
            } else if (!DegreeUtil.isPortrait(orientation)) {
                // Orientations that are neither landscape nor portrait leave the labels as they
                // are.
                Log.pass();
            } else if (!labelView.swapped) {
                labelView.primaryLabel.setAlpha(1.0f);
                labelView.secondaryLabel.setAlpha(0.0f);
                labelView.secondaryLabel.setText(null);
            } else {
                labelView.primaryLabel.animate().cancel();
                labelView.secondaryLabel.animate().cancel();
                labelView.secondaryLabel.animate().withLayer().alpha(0.0f).setDuration(duration)
                        .setInterpolator(new AnimationInterpolator())
                        .withEndAction(new OrientationTask(10, labelView, event)).start();
                labelView.swapped = false;
            }
        }
        // The ruler follows every orientation, whether or not both labels exist.
        if (labelView.rulerSeekBar != null) {
            labelView.rulerSeekBar.setBaseRotation(orientation);
        }
        if (DegreeUtil.isLandscape(orientation) && labelView.secondaryLabel != null) {
            // Example: orientation 270 gives rotation 0 and bottom-end gravity; any other
            // landscape value, such as 90, gives 180 and bottom-start.
            labelView.secondaryLabel.setRotation(orientation == 270 ? 0.0f : 180.0f);
            labelView.updateSecondaryGravity(orientation);
        }
        if (DegreeUtil.isPortrait(orientation) && labelView.primaryLabel != null) {
            labelView.primaryLabel.setRotation(orientation != 0 ? 180.0f : 0.0f);
        }
    }

    /**
     * Fades the secondary label in with the primary label's text once the primary label has been hidden.
     */
    public static void showSecondaryLabel(OrientationLabelView labelView, GlobalChangeEvent.OrientationChanged event) {
        labelView.secondaryLabel.setText(labelView.primaryLabel.getText());
        labelView.secondaryLabel.setRotation(event.getOrientationChanged() == 270 ? 0.0f : 180.0f);
        labelView.updateSecondaryGravity(event.getOrientationChanged());
        labelView.secondaryLabel.animate().withLayer().alphaBy(0.0f).alpha(1.0f)
                .setDuration(event.isProducedByRegisterCall() ? 0L : 200L)
                .setInterpolator(new AnimationInterpolator()).start();
    }

    private void updateSecondaryGravity(int orientation) {
        if (this.secondaryLabel.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.secondaryLabel.getLayoutParams();
            // Gravity is changed only when the label sits in a FrameLayout; setLayoutParams is
            // called again so the changed gravity is laid out.
            layoutParams.gravity = orientation == 270 ? Gravity.BOTTOM | Gravity.END : Gravity.BOTTOM | Gravity.START;
            this.secondaryLabel.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sticky, so the latest narrow event is delivered again each time this object registers.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        if (null == this.rulerSeekBar) {
            return;
        }
        if (event.getMarginWidth() > 0) {
            int oldWidth = this.rulerSeekBar.getLayoutParams().width;
            // Narrows only from the full width, so repeated events don't shrink it twice; example:
            // full width 1080 px and margin 20 px gives 1040 px.
            if (oldWidth == maxWidth) {
                this.rulerSeekBar.getLayoutParams().width = oldWidth - event.getMarginWidth() * 2;
                this.narrowed = true;
            }
        } else if (this.narrowed) {
            this.rulerSeekBar.getLayoutParams().width = maxWidth;
            this.narrowed = false;
        }
        // Posts follow-up work to the main thread after each narrow event, whether or not the
        // width changed.
        HandlerThreadUtil.runOnMainThread(new ShowDispatchTask(this, 24));
    }

    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // The flag is stored even if neither label was found.
        this.antiBackground = event.isAntiBackground();
        if (null != this.primaryLabel) {
            this.primaryLabel.setTextColor(AntiBackgroundUtil.getAntiBackgroundColor(this.antiBackground));
            this.primaryLabel.invalidate();
        }
        if (null != this.secondaryLabel) {
            this.secondaryLabel.setTextColor(AntiBackgroundUtil.getAntiBackgroundColor(this.antiBackground));
            this.secondaryLabel.invalidate();
        }
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Hands the event to a task on the main thread instead of touching the views on the thread
        // that posted it.
        HandlerThreadUtil.runOnMainThread(new GiveUpDraftAction(11, this, event));
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        if (this.bus != null) {
            // Pushes the current orientation before registering, so the labels are placed as soon
            // as the view appears.
            this.onOrientationChanged(RotationUtil.getStickerOrientationEvent(this.bus));
            this.bus.register(this);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (this.bus != null) {
            // Unregistering on detach stops bus events reaching views that are off screen; a later
            // attach registers again.
            this.bus.unregister(this);
        }

    }

    /**
     * While the ruler is being dragged both labels are GONE, so they take no space; they become
     * visible again when the drag ends.
     */
    private class SlideListener implements RulerSeekBar.OnSlideListener {
        @Override
        public final void onEnterSlide() {
            if (null != OrientationLabelView.this.secondaryLabel) {
                OrientationLabelView.this.secondaryLabel.setVisibility(View.GONE);
            }
            if (null != OrientationLabelView.this.primaryLabel) {
                OrientationLabelView.this.primaryLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onExitSlide() {
            if (null != OrientationLabelView.this.secondaryLabel) {
                OrientationLabelView.this.secondaryLabel.setVisibility(View.VISIBLE);
            }
            if (null != OrientationLabelView.this.primaryLabel) {
                OrientationLabelView.this.primaryLabel.setVisibility(View.VISIBLE);
            }
        }
    }

}
