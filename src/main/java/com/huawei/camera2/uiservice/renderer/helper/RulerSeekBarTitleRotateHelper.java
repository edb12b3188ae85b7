/*
 * Keeps a ruler seek bar's title readable as the device turns and the screen layout changes. The
 * constructor finds a horizontal title, a vertical title and the seek bar inside the given view,
 * hides both titles while the bar is being slid, and listens for attach state so that it is on the
 * bus only while the view is attached. Orientation events are moved to the main thread, where a
 * fade swaps between the two titles when crossing between portrait and landscape, and the bar's
 * base rotation follows. Sticky events narrow or restore the bar's width and recolor both titles
 * for the background.
 */
package com.huawei.camera2.uiservice.renderer.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AntiBackgroundUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public class RulerSeekBarTitleRotateHelper implements View.OnAttachStateChangeListener {
    private static final String TAG = RulerSeekBarTitleRotateHelper.class.getSimpleName();
    /**
     * Full bar width in pixels; narrowing applies only while the bar's width equals this value
     * exactly.
     */
    private static final int SEEK_BAR_LAYOUT_WIDTH = AppUtil.dpToPixel(360);
    private static final long TITLE_FADE_DURATION = 200;
    private TextView tvTitle;
    private TextView tvTitleVertical;
    private Bus bus;
    private RulerSeekBar rulerSeekBar;
    /**
     * Records that the width was shrunk, so a zero-margin event restores the width only after a
     * narrowing.
     */
    private boolean isNarrowed;
    /**
     * Starts false, so a first portrait event does not animate and only a first landscape event
     * does.
     */
    private boolean isLandscapeOrientation;
    private boolean isAntiBackground = false;

    /**
     * Each early return leaves the views null and skips the attach listener, so the helper never
     * joins the bus and stays inert.
     */
    public RulerSeekBarTitleRotateHelper(Context context, View view, FeatureId featureId) {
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
        tvTitle = view.findViewById(R.id.tv_seek_bar_title);
        tvTitleVertical = view.findViewById(R.id.tv_seek_bar_title_vertical);
        rulerSeekBar = view.findViewById(R.id.ruler_seek_bar);
        if (tvTitleVertical != null && tvTitle != null) {
            // Gives the vertical title the same typeface, so swapping titles does not change the
            // lettering.
            tvTitleVertical.setTypeface(tvTitle.getTypeface());
        }
        rulerSeekBar.setOnSlideListener(new RulerSeekBar.OnSlideListener() {
            @Override
            public void onEnterSlide() {
                if (tvTitleVertical != null) {
                    tvTitleVertical.setVisibility(View.GONE);
                }
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onExitSlide() {
                if (tvTitleVertical != null) {
                    tvTitleVertical.setVisibility(View.VISIBLE);
                }
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        // Bus registration waits for attach rather than happening here.
        view.addOnAttachStateChangeListener(this);
    }

    /**
     * Fades the horizontal title out; its end action copies the text into the vertical title, then
     * rotates it, positions it and fades it in. A 0 ms duration for register-call events shows the
     * end state without visible fading.
     */
    private void animateToLandscape(GlobalChangeEvent.OrientationChanged orientationChanged) {
        // Cancelling drops any pending end action from an earlier fade, so an old portrait swap
        // cannot run after this landscape one.
        tvTitle.animate().cancel();
        tvTitleVertical.animate().cancel();
        tvTitle.animate().withLayer()
                .alpha(0F)
                .setDuration(orientationChanged.isProducedByRegisterCall() ? 0 : TITLE_FADE_DURATION)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(() -> {
                    tvTitleVertical.setText(tvTitle.getText());
                    // 270 leaves the vertical title at 0°, and 90 turns it to 180° so it reads
                    // upright from the other side.
                    tvTitleVertical.setRotation(orientationChanged.getOrientationChanged() == 270 ? 0F : 180F);
                    updateVerticalTextGravity(orientationChanged.getOrientationChanged());
                    tvTitleVertical.animate().withLayer()
                            .alphaBy(0F)
                            .alpha(1F)
                            .setDuration(orientationChanged.isProducedByRegisterCall() ? 0 : TITLE_FADE_DURATION)
                            .setInterpolator(new FastOutSlowInInterpolator())
                            .start();
                })
                .start();
    }

    /**
     * Mirror of animateToLandscape: the vertical title fades out, is emptied, and the horizontal
     * title fades back in with the rotation for 0 or 180.
     */
    private void animateToPortrait(GlobalChangeEvent.OrientationChanged orientationChanged) {
        tvTitle.animate().cancel();
        tvTitleVertical.animate().cancel();
        tvTitleVertical.animate().withLayer()
                .alpha(0F)
                .setDuration(orientationChanged.isProducedByRegisterCall() ? 0 : TITLE_FADE_DURATION)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(() -> {
                    tvTitleVertical.setText(null);
                    tvTitle.setRotation(orientationChanged.getOrientationChanged() == 0 ? 0F : 180F);
                    tvTitle.animate().withLayer()
                            .alphaBy(0F)
                            .alpha(1F)
                            .setDuration(orientationChanged.isProducedByRegisterCall() ? 0 : TITLE_FADE_DURATION)
                            .setInterpolator(new FastOutSlowInInterpolator())
                            .start();
                })
                .start();
    }

    /**
     * Treats 90 and 270 as landscape and 0 and 180 as portrait; any other value changes no title.
     * The flag flips at once, before the fade ends.
     */
    private void doOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        if (tvTitle != null && tvTitleVertical != null) {
            if (orientationChanged.getOrientationChanged() == 270 || orientationChanged.getOrientationChanged() == 90) {
                if (!isLandscapeOrientation) {
                    animateToLandscape(orientationChanged);
                    isLandscapeOrientation = true;
                }
            } else if (orientationChanged.getOrientationChanged() == 180 || orientationChanged.getOrientationChanged() == 0) {
                if (isLandscapeOrientation) {
                    animateToPortrait(orientationChanged);
                    isLandscapeOrientation = false;
                }
            } else {
                Log.pass();
            }
        }

        // The seek bar receives every orientation value, including those the title logic ignores.
        if (rulerSeekBar != null) {
            rulerSeekBar.setBaseRotation(orientationChanged.getOrientationChanged());
        }

        // Covers turns within the same class that skip the fade: going from 90 to 270, the
        // vertical title goes from 180° to 0° and moves to the bottom end.
        if (orientationChanged.getOrientationChanged() == 270 || orientationChanged.getOrientationChanged() == 90) {
            if (tvTitleVertical != null) {
                tvTitleVertical.setRotation(orientationChanged.getOrientationChanged() == 270 ? 0F : 180F);
                updateVerticalTextGravity(orientationChanged.getOrientationChanged());
            }
        }

        // Likewise, turning from 0 to 180 flips the horizontal title without a fade.
        if (orientationChanged.getOrientationChanged() == 180 || orientationChanged.getOrientationChanged() == 0) {
            if (tvTitle != null) {
                tvTitle.setRotation(orientationChanged.getOrientationChanged() == 0 ? 0F : 180F);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        // Example: if the full width is 1080 px and the margin is 20 px, the bar becomes 1080 - 40
        // = 1040 px, one margin off each side.
        if (event.getMarginWidth() > 0) {
            // The equality check keeps repeated narrow events from shrinking the bar again.
            if (rulerSeekBar.getLayoutParams().width == SEEK_BAR_LAYOUT_WIDTH) {
                rulerSeekBar.getLayoutParams().width = SEEK_BAR_LAYOUT_WIDTH - event.getMarginWidth() * 2;
                isNarrowed = true;
            }
        } else if (isNarrowed) {
            rulerSeekBar.getLayoutParams().width = SEEK_BAR_LAYOUT_WIDTH;
            isNarrowed = false;
        }
        // Layout is requested on the main thread whether or not the width changed.
        HandlerThreadUtil.runOnMainThread(() -> rulerSeekBar.requestLayout());
    }

    /**
     * To deal with the change of AntiColorBackgroundEvent.
     *
     * @param antiColorBackgroundEvent the anti-color background event
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent antiColorBackgroundEvent) {
        // Both titles get the same color for the current background.
        isAntiBackground = antiColorBackgroundEvent.isAntiBackground();
        if (tvTitle != null) {
            tvTitle.setTextColor(AntiBackgroundUtil.getAntiBackgroundColor(isAntiBackground));
            tvTitle.invalidate();
        }
        if (tvTitleVertical != null) {
            tvTitleVertical.setTextColor(AntiBackgroundUtil.getAntiBackgroundColor(isAntiBackground));
            tvTitleVertical.invalidate();
        }
    }

    /**
     * Not sticky: the orientation at attach time is delivered by hand in onViewAttachedToWindow
     * instead.
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        HandlerThreadUtil.runOnMainThread(() -> doOrientationChanged(orientationChanged));
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        if (bus != null) {
            // Applies the bus's current orientation before registering, so the titles are placed
            // when the view appears rather than at the next rotation.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (bus != null) {
            // Leaving the bus on detach stops events reaching a view that is off screen; a later
            // attach joins it again.
            bus.unregister(this);
        }
    }
    /**
     * Update the vertical title gravity when screen orientation changed.
     */
    private void updateVerticalTextGravity(int orientation) {
        // Only FrameLayout params carry a gravity; under any other parent, the vertical title
        // keeps its position.
        if (tvTitleVertical.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvTitleVertical.getLayoutParams();
            // 270 puts the vertical title at the bottom end; every other value puts it at the
            // bottom start.
            int gravity = Gravity.START;
            if (orientation == 270) {
                gravity = Gravity.END;
            }
            params.gravity = Gravity.BOTTOM | gravity;
            tvTitleVertical.setLayoutParams(params);
        }
    }
}
