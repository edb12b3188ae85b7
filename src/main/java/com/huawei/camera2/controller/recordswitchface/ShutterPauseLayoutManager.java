/*
 * Moves the shutter and pause buttons between their normal parents and small stub positions inside
 * a combined shutter-pause layout used while recording. initBasicViews finds the combined layout,
 * its image and the stubs in the activity, and the two setters record the buttons with their first
 * layout params, which layoutToNormal uses to put them back. layoutToRecording, layoutToNormal and
 * changeLayout post their view work through runOnMainThread, and isCompleted tracks whether the
 * buttons are in their normal places so a mode change can restore them. changeLayout also shows or
 * hides the combined layout and swaps the shutter's drawable delegate according to the mode.
 */
package com.huawei.camera2.controller.recordswitchface;

import outlined.log.helper.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.ShutterPauseImageView;
import com.huawei.camera2.ui.element.drawable.layer.EmptyShutterButtonAnimatable;
import com.huawei.camera2.uiservice.util.ViewReplaceHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

public class ShutterPauseLayoutManager {
    private static final String TAG = ShutterPauseLayoutManager.class.getSimpleName();
    private Mode curMode;
    private Mode lastMode;
    private Activity activity;
    /**
     * True while the buttons sit in their normal parents; layoutToRecording's task sets it false
     * and layoutToNormal's task sets it back to true.
     */
    private boolean isCompleted = true;
    private RelativeLayout centerShutterPauseLayout;
    private ShutterButton shutterButton;
    private CameraSwitchOutCircleView pauseButton;
    private ShutterPauseImageView shutterPauseImage;

    private View smallShutterStub;
    private View smallPauseStub;

    private ViewGroup.LayoutParams shutterLp;
    private ViewGroup.LayoutParams pauseLp;

    /**
     * init basic views of shutter and pause button
     */
    public void initBasicViews(@Nullable Context context) {
        // A null context also fails this check; the views then stay null, and changeLayout and the
        // image calls check for that.
        if (!(context instanceof Activity)) {
            Log.error(TAG, "context is not activity");
            return;
        }

        activity = (Activity) context;
        centerShutterPauseLayout = (RelativeLayout) activity.findViewById(R.id.shutter_pause_layout_id);
        if (centerShutterPauseLayout == null) {
            Log.error(TAG, "shutterPauseLayout is null");
            return;
        }

        shutterPauseImage = (ShutterPauseImageView) centerShutterPauseLayout.findViewById(R.id.shutter_pause_img);
        smallShutterStub = centerShutterPauseLayout.findViewById(R.id.small_shutter_stub);
        smallPauseStub = centerShutterPauseLayout.findViewById(R.id.small_pause_stub);
    }

    /**
     * The layout params are saved here so layoutToNormal() can put the button back into the footer
     * bar with its first params; a null button saves null params.
     */
    public void setShutterButton(@Nullable ShutterButton shutterButton) {
        this.shutterButton = shutterButton;
        shutterLp = shutterButton == null ? null : shutterButton.getLayoutParams();
    }

    public void setPauseButton(@Nullable CameraSwitchOutCircleView pauseButton) {
        this.pauseButton = pauseButton;
        pauseLp = pauseButton.getLayoutParams();
    }

    public ModeConfiguration.ShutterButtonAnimatable getShutterDrawableDelegate() {
        // Without the image view an EmptyShutterButtonAnimatable is returned, so callers always
        // receive a non-null delegate.
        return (shutterPauseImage == null ? new EmptyShutterButtonAnimatable() : shutterPauseImage);
    }

    public void resume() {
        Log.info(TAG, "resume");
        if (shutterPauseImage != null) {
            shutterPauseImage.resume();
        }
    }

    public void pause() {
        Log.info(TAG, "pause");
        if (shutterPauseImage != null) {
            shutterPauseImage.pause();
        }
    }

    public void hideShutterPause() {
        if (centerShutterPauseLayout != null) {
            centerShutterPauseLayout.setVisibility(View.GONE);
        }
    }

    public void layoutToNormal() {
        Log.info(TAG, "layoutToNormal");
        HandlerThreadUtil.runOnMainThread(() -> {
            // The saved params and parent ids return each button to where it was before
            // layoutToRecording moved it; the log only runs when replace reports a move.
            if (ViewReplaceHelper.replace(activity, shutterButton, shutterLp, R.id.footer_bar)) {
                Log.debug(TAG, "restore shutterButton to footer_bar");
            }

            if (ViewReplaceHelper.replace(activity, pauseButton, pauseLp, R.id.recording_control_bar_left)) {
                Log.debug(TAG, "restore pauseButton to recording_control_bar_left");
            }

            if (pauseButton != null) {
                // Hidden with alpha reset to 1, undoing the alpha 0 that layoutToRecording sets.
                pauseButton.setVisibility(View.GONE);
                pauseButton.setAlpha(1f);
            }
            isCompleted = true;
        });

    }

    public boolean layoutToRecording() {
        Log.info(TAG, "layoutToRecording");

        HandlerThreadUtil.runOnMainThread(() -> {
            if (ViewReplaceHelper.replace(shutterButton, smallShutterStub)) {
                Log.debug(TAG, "move shutterButton to smallShutterStub");
            }

            if (ViewReplaceHelper.replace(pauseButton, smallPauseStub)) {
                Log.debug(TAG, "move shutterButton to smallPauseStub");
            }

            if (pauseButton != null) {
                // Alpha is set to 0 before VISIBLE, so the button becomes visible fully
                // transparent.
                pauseButton.setAlpha(0.0f);
                pauseButton.setVisibility(View.VISIBLE);
            }

            setAccessibility();
            isCompleted = false;
        });
        // Always returns true once the task is handed to runOnMainThread; it does not report
        // whether the views moved.
        return true;
    }

    public void changeLayout(Mode mode) {
        // The modes are updated on the caller's thread, and the posted task reads curMode and
        // lastMode when it runs, so it logs and lays out the values current at that moment.
        lastMode = curMode;
        curMode = mode;

        HandlerThreadUtil.runOnMainThread(() -> {
            if (centerShutterPauseLayout == null || shutterButton == null) {
                Log.warn(TAG, "shutterPauseLayout is null when switch mode");
                return;
            }

            LogHelper.appendBooleanAndLog(LogHelper.newBuilder("cur=").append(curMode).append(", last=")
                    .append(lastMode).append(", isCompleted="), isCompleted, TAG);
            // shutterPauseImage is null checked, since a layout may lack the image view.
            if (shutterPauseImage != null) {
                shutterPauseImage.reset();
            }
            // Combined-button modes show the center layout and hand drawing to the image delegate;
            // other modes restore the shutter's own drawable and clear the delegate.
            if (ModeUtil.isModeUseShutterPauseCombinedBtn(curMode)) {
                centerShutterPauseLayout.setVisibility(View.VISIBLE);
                shutterButton.hideDrawable();
                shutterButton.setShutterDrawableDelegate(getShutterDrawableDelegate());
            } else {
                shutterButton.restoreDrawable();
                centerShutterPauseLayout.setVisibility(View.GONE);
                shutterButton.setShutterDrawableDelegate(null);
            }

            // Buttons still moved for recording are put back on a mode switch; layoutToNormal goes
            // through runOnMainThread again and then sets isCompleted to true.
            if (!isCompleted) {
                layoutToNormal();
            }
        });

    }

    /**
     * Focuses the shutter and orders the pause button after it for accessibility traversal, so a
     * screen reader reaches the shutter first.
     */
    private void setAccessibility() {
        if (shutterButton != null) {
            shutterButton.setFocusable(true);
            shutterButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            shutterButton.requestFocus();
        }
        if (pauseButton != null) {
            pauseButton.setClickable(true);
            pauseButton.setFocusable(true);
            pauseButton.setAccessibilityTraversalAfter(shutterButton.getId());
        }
    }
}
