/*
 * Shows shutter state by swapping the image's drawable state among four preset sets. Cancel, reset
 * and stop select the preview set, a press selects the pressed set, show and resume select the
 * record set, and pause selects the pause set. Each change merges the chosen set into the drawable
 * state through setImageState with merging on. The other callbacks only log. isRunning always
 * returns false, and onPressed always returns true.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * use for switch shutter animation
 */
public class ShutterPauseImageView extends AntiColorImageView implements ModeConfiguration.ShutterButtonAnimatable {
    private static final String TAG = "ShutterPauseImageView";

    //preview startus array
    private static final int[] CAMERA_STATE_SET_PREVIEW = new int[] {
            2130969674,
            -2130969675,
            -2130969676,
            -2130969673 };

    //pressed status array
    private static final int[] CAMERA_STATE_SET_PREVIEW_SCALE = new int[] {
            -2130969674,
            2130969675,
            -2130969676,
            -2130969673 };

    //record status array
    private static final int[] CAMERA_STATE_SET_RECORD = new int[] {
            -2130969674,
            -2130969675,
            2130969676,
            -2130969673 };

    //pause status array
    private static final int[] CAMERA_STATE_SET_PAUSE = new int[] {
            -2130969674,
            -2130969675,
            -2130969676,
            2130969673 };

    public ShutterPauseImageView(Context context) {
        super(context);
    }

    public ShutterPauseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShutterPauseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShutterPauseImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clearEndRunnable() {
        Log.debug(TAG, "clearEndRunnable");
    }

    @Override
    public void completeLoading() {
        Log.debug(TAG, "completeLoading");
    }

    @Override
    public boolean isRunning() {
        Log.debug(TAG, "isRunning");
        // Nothing in this class animates, so this always reports false.
        return false;
    }

    @Override
    public void onCancel() {
        Log.debug(TAG, "onCancel, CAMERA_STATE_SET_PREVIEW");
        setImageState(CAMERA_STATE_SET_PREVIEW, true);
    }

    @Override
    public boolean onPressed() {
        Log.debug(TAG, "onPressed, CAMERA_STATE_SET_PREVIEW_SCALE");
        setImageState(CAMERA_STATE_SET_PREVIEW_SCALE, true);
        return true;
    }

    public void pause() {
        // pause and resume carry no @Override, so callers need a reference of this class type to
        // reach them.
        Log.debug(TAG, "pause, CAMERA_STATE_SET_PAUSE");
        setImageState(CAMERA_STATE_SET_PAUSE, true);
    }

    @Override
    public void reset() {
        Log.debug(TAG, "reset, CAMERA_STATE_SET_PREVIEW");
        setImageState(CAMERA_STATE_SET_PREVIEW, true);
    }

    public void resume() {
        Log.debug(TAG, "resume, CAMERA_STATE_SET_RECORD");
        setImageState(CAMERA_STATE_SET_RECORD, true);
    }

    @Override
    public void show() {
        Log.debug(TAG, "show, CAMERA_STATE_SET_RECORD");
        setImageState(CAMERA_STATE_SET_RECORD, true);
    }

    @Override
    public void start() {
        Log.debug(TAG, "start");
    }

    @Override
    public void startAutoAnimation() {
        Log.debug(TAG, "startAutoAnimation");
    }

    @Override
    public void startLoading() {
        Log.debug(TAG, "startLoading");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop, CAMERA_STATE_SET_PREVIEW");
        setImageState(CAMERA_STATE_SET_PREVIEW, true);
    }

    @Override
    public void switchButtonStatus(boolean enabled) {
        Log.debug(TAG, "switchButtonStatus");
    }

    /**
     * Mode transitions only log and leave the drawable state as it was.
     */
    @Override
    public void switchFrom(@NonNull ModeConfiguration.ShutterButtonAnimatable from,
                           @NonNull ModeConfiguration.ShutterButtonAnimatable to) {
        Log.debug(TAG, "switchFrom");
    }

    @Override
    public void switchTo(@NonNull ImageView thumbnailView, @NonNull ModeConfiguration.ShutterButtonAnimatable from,
                         @NonNull ModeConfiguration.ShutterButtonAnimatable to) {
        Log.debug(TAG, "switchTo");
    }
}
