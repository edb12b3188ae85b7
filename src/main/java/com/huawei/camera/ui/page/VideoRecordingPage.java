/*
 * Wraps a ModePage to show the video-recording UI. resume hides every visible top icon except the
 * anti-shake icon, hides the record button and the control-bar views, and may show the snap and
 * pause buttons. It then adds a recording icon and a running timer. pause undoes those steps: it
 * restores exactly the views listed in mHiddenViews, shows the record button and control bar
 * again, hides snap and pause, stops the timer and removes both added views. hide, show and
 * parameter and capture-state events go straight to the wrapped page.
 */
package com.huawei.camera.ui.page;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.parameter.CaptureOnRecordingParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.element.RecordTimerTextView;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordingPage implements Page {
    private static final String TAG = "CAMERA3_" + VideoRecordingPage.class.getSimpleName();
    protected ModePage mPage;
    /**
     * Top-bar views that this page made invisible, so pause restores only those and not icons that
     * were already hidden before recording.
     */
    private List<View> mHiddenViews = new ArrayList<>();

    protected UiManager mUiManager;
    protected VideoMode mVideoMode;

    public VideoRecordingPage(ModePage page, VideoMode videoMode) {
        mPage = page;
        mVideoMode = videoMode;
        mUiManager = mPage.getUiManager();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    /**
     * Walks every child of the top icon layout. A child that is visible and whose id differs from
     * a given id is recorded in mHiddenViews and made invisible. With the single anti-shake id
     * that resume passes, that icon keeps its state and the other visible icons disappear.
     */
    private void hideTopIconsExceptDefiniteIcons(int... definiteIconIds) {
        ViewGroup topIcons = (ViewGroup) mUiManager
                .findViewById(R.id.top_normal_icons_layout);
        for (int index = 0; index < topIcons.getChildCount(); index++) {
            View view = topIcons.getChildAt(index);
            for (int definiteIconId : definiteIconIds) {
                // Remove definite icons and hide rest of the icons
                if (view.getId() != definiteIconId
                        && view.getVisibility() == View.VISIBLE) {
                    mHiddenViews.add(view);
                    // INVISIBLE rather than GONE keeps each icon's layout space, so the remaining
                    // icon does not move.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Sets each recorded view back to VISIBLE and then empties the list, so a second pause without
     * a resume in between changes none of them.
     */
    private void reShowHiddenViews() {
        for (int index = 0; index < mHiddenViews.size(); index++) {
            mHiddenViews.get(index).setVisibility(View.VISIBLE);
        }
        mHiddenViews.clear();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
        hideTopIconsExceptDefiniteIcons(R.id.video_anti_shake_icon);
        mPage.getUiManager().hideViews(R.id.video_button,
                R.id.btn_video_camera_switcher, R.id.feature_entrance_button,
                R.id.ui_session_voice_hint, R.id.btn_open_effect);
        CaptureOnRecordingParameter captureOnRecordingParameter = mPage
                .getUiManager().getCameraContext()
                    .getParameter(CaptureOnRecordingParameter.class);
        // The snap button appears only when the mode wants capture during recording and the
        // parameter exists and reports support. The parameter is reset before the button is shown.
        if (mVideoMode.needCaptureInVideo()
                && (captureOnRecordingParameter != null && captureOnRecordingParameter
                    .isSupported())) {
            captureOnRecordingParameter.reset();
            mPage.getUiManager().showViews(R.id.snap_button);
        }
        if (mVideoMode.needPauseInVideo()) {
            mPage.getUiManager().showViews(R.id.pause_button);
        }
        // addView returns the added view, which is cast here. The timer is linked to the recording
        // icon before it starts.
        ImageView recordingIcon = (ImageView) mPage
                .addView(R.id.video_recording_icon);
        RecordTimerTextView recordTimeText = (RecordTimerTextView) mPage
                .addView(R.id.video_recording_time_text);
        recordTimeText.setRecordIconView(recordingIcon);
        recordTimeText.start();
    };

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        reShowHiddenViews();
        mPage.getUiManager().showViews(R.id.video_button);
        showControlBar();
        mPage.getUiManager().hideViews(R.id.snap_button, R.id.pause_button);
        // pause looks up the timer that resume added and calls stop on it, so resume must have run
        // first.
        RecordTimerTextView recordTime = (RecordTimerTextView) mPage
                .findViewById(R.id.video_recording_time_text);
        recordTime.stop();
        // The timer is stopped before its view is removed.
        mPage.remove(R.id.video_recording_time_text);
        mPage.remove(R.id.video_recording_icon);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        mPage.onParameterChanged(parameter, setToDeviceImmediately);
    }

    @Override
    public void onCaptureStateChanged(CaptureState newState) {
        mPage.onCaptureStateChanged(newState);
    }

    /**
     * Shows the same four control views that resume hides, plus the effect level view.
     */
    protected void showControlBar() {
        mPage.getUiManager().showViews(R.id.btn_video_camera_switcher,
                R.id.feature_entrance_button, R.id.ui_session_voice_hint,
                R.id.btn_open_effect);
        mPage.getUiManager().showEffectLevelView();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
