/*
 * Shutter controller for panorama modes. After the base state handling it shows the normal
 * drawable during panorama preview and a fixed capture drawable while capturing, with matching
 * content descriptions. Press handling replaces the base rules with an ordered chain of checks on
 * the current state and its mode.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.LandFrontPanoMode;
import com.huawei.camera.model.capture.LandFrontPanoWithoutBeautyMode;
import com.huawei.camera.model.capture.PhotoMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;
import com.huawei.camera.model.capture.panorama.PanoramaMode;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public class PanoramaModeDrawable extends CommonDrawable {

	public PanoramaModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493339);
	}

	@Override
	public void onCaptureStateChanged(CaptureState captureState) {
		super.onCaptureStateChanged(captureState);
		// Other states keep whatever the base handling chose, including its burst or review
		// drawables.
		if (captureState instanceof PanoramaPreviewState) {
			setCommonDrawable();
			mShutterButton.setContentDescription(2131493339);
		} else if (captureState instanceof PanoramaCapturingState) {
			// Loaded from resources on each capturing state rather than cached.
			setDrawable(mShutterButton.getResources().getDrawable(2130838000));
			mShutterButton.setContentDescription(2131493340);
		}
	}

	@Override
	public boolean needHandlePress(Point result, ShutterButtonAction.Type type) {
		// Checked in order. No state, saving, capturing before all requests are taken, and a back
		// or front panorama preview whose mode reports capture unavailable all give false. Past
		// those, the result is true in panorama preview, for any shutter-button press, for a key
		// press while capturing, or in a PreviewState under photo or landscape-front modes. A
		// capturing state must have a PanoramaMode for the cast. Example: a key press while
		// capturing after every request is taken returns true, and any press in
		// PanoramaSavingState returns false.
		return mCaptureState == null ? false : mCaptureState instanceof PanoramaSavingState ? false
				: mCaptureState instanceof PanoramaCapturingState
						&& !((PanoramaMode) mCaptureState.getCurrentMode()).allRequestHasBeenTaken() ? false
				: mCaptureState.getCurrentMode() instanceof BackPanoramaMode
						&& !((BackPanoramaMode) mCaptureState.getCurrentMode()).isCaptureAvailable()
						&& mCaptureState instanceof PanoramaPreviewState ? false
				: mCaptureState.getCurrentMode() instanceof FrontPanoramaMode
						&& !((FrontPanoramaMode) mCaptureState.getCurrentMode()).isCaptureAvailable()
						&& mCaptureState instanceof PanoramaPreviewState ? false
				: mCaptureState instanceof PanoramaPreviewState || type == ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON
						|| type == ShutterButtonAction.Type.TYPE_KEY && mCaptureState instanceof PanoramaCapturingState
						|| (mCaptureState.getCurrentMode() instanceof PhotoMode
								|| mCaptureState.getCurrentMode() instanceof LandFrontPanoMode
								|| mCaptureState.getCurrentMode() instanceof LandFrontPanoWithoutBeautyMode)
								&& mCaptureState instanceof PreviewState;
	}
}
