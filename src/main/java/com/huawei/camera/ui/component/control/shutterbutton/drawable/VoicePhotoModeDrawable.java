/*
 * Shows a VoiceRecordingDrawableElement on the shutter button while the capture state is
 * VoiceRecordingState, hiding the button background and switching the content description; in any
 * other state only the description is reset here. While recording, presses from the shutter button
 * or the key are always accepted, and every other case goes to CommonDrawable.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.voicephoto.VoiceRecordingState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.VoiceRecordingDrawableElement;

/**
 * the drawable shown on shutter button in voice photo mode.
 */
public class VoicePhotoModeDrawable extends CommonDrawable {

    private VoiceRecordingDrawableElement mVoiceRecordingDrawable = null;

    /**
     * Constructor.
     * @param shutterButton the shutter button.
     */
    public VoicePhotoModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShutterButton.setContentDescription(2131493341);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        if (captureState instanceof VoiceRecordingState) {
            // Built once with the button's context and reused for later recordings.
            if (mVoiceRecordingDrawable == null) {
                mVoiceRecordingDrawable = new VoiceRecordingDrawableElement(mShutterButton.getContext());
            }
            setDrawable(mVoiceRecordingDrawable);
            // Alpha 0 makes the button's background fully transparent while the recording element
            // is shown.
            mShutterButton.getBackground().setAlpha(0);
            mShutterButton.setContentDescription(2131493342);
        } else {
            mShutterButton.setContentDescription(2131493341);
        }
    }

    @Override
    public boolean needHandlePress(Point deltaEv, ShutterButtonAction.Type type) {
        // Example: a TYPE_KEY press in VoiceRecordingState returns true; the same press in any
        // other state, or another press type while recording, defers to the base class.
        if ((type == ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON || type == ShutterButtonAction.Type.TYPE_KEY)
                && mCaptureState instanceof VoiceRecordingState) {
            return true;
        }
        return super.needHandlePress(deltaEv, type);
    }
}
