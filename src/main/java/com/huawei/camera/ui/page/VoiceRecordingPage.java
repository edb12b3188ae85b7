/*
 * Wraps a ModePage. resume and pause mirror each other over the same two layers, the voice hint
 * view and the timer view. Every other Page call goes to the wrapped page unchanged.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.element.TimerTextView;

/**
 * VoiceRecordingPage hides the main and indicator layers and shows a
 * countdown timer while a voice recording is running.
 */
public class VoiceRecordingPage implements Page {
    private ModePage mPage;

    public VoiceRecordingPage(ModePage page) {
        mPage = page;
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        mPage.onParameterChanged(parameter, setToDeviceImmediately);
    }

    @Override
    public void onCaptureStateChanged(CaptureState newState) {
        mPage.onCaptureStateChanged(newState);
    }

    @Override
    public void resume() {
        mPage.getUiManager().hideLayers(UiManager.LayerId.MAIN);
        mPage.getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
        mPage.getUiManager().hideViews(R.id.ui_session_voice_hint);
        // The result of show is checked for null before use, so a missing timer view skips the
        // countdown instead of failing.
        TimerTextView recordingTime = (TimerTextView) mPage
                .show(R.id.voice_recording_time);
        if (recordingTime != null) {
            // The countdown length is written as 10 * 1000, which is 10000 in whatever unit
            // countDown takes.
            recordingTime.countDown(10 * 1000);
        }
    }

    @Override
    public void pause() {
        mPage.getUiManager().showLayers(UiManager.LayerId.MAIN);
        mPage.getUiManager().showLayers(UiManager.LayerId.INDICATOR);
        mPage.getUiManager().showViews(R.id.ui_session_voice_hint);
        // hide returns the timer view so that it can be stopped. The null check here mirrors the
        // one in resume.
        TimerTextView recordingTime = (TimerTextView) mPage
                .hide(R.id.voice_recording_time);
        if (recordingTime != null) {
            recordingTime.stop();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
