/*
 * Chooses what the shutter button shows: the default image, an animated element tied to
 * MireNoRealStateParameter, a burst element or a timer countdown. The choice follows parameters
 * and capture-state changes, and the class also decides whether presses and holds are handled.
 * Every swap goes through setDrawable, which stops the outgoing DrawableElement before installing
 * and starting the new one. onCaptureStateChanged keeps the latest state in mCaptureState, which
 * the availability checks read. A timer capture stores the state it interrupts in
 * mOldCaptureState, and that state is restored when the countdown-finished event arrives or back
 * is pressed.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.BurstCapturingState;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.JiongJiongPromptState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.model.capture.ocr.OcrPreviewState;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaPreviewState;
import com.huawei.camera.model.capture.video.VideoPreviewState;
import com.huawei.camera.model.capture.video.VideoReviewState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.MireNoRealStateParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.TimerCaptureParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.DrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.TimerCaptureDrawableElement;
import com.huawei.camera.util.AppUtil;

public class CommonDrawable implements ShutterButtonDrawable {
	private static final String TAG = "CAMERA3_" + CommonDrawable.class.getSimpleName();

	/**
	 * Latest state passed to onCaptureStateChanged; null until the first call, which onMireNoStart
	 * and onMireNoStop treat like a preview.
	 */
	protected CaptureState mCaptureState;

	protected ShutterButton mShutterButton;

	private CameraContext mCameraContext;

	/**
	 * Drawable currently on the button; null before the first setDrawable, where the instanceof
	 * checks simply skip stopping it.
	 */
	protected Drawable mDrawable;

	/**
	 * Written by setResourceId, which getDefaultDrawable calls; the other drawables chosen here
	 * leave it unchanged.
	 */
	private int mDrawableResourceId;
	
	/**
	 * State current when a timer capture started; the countdown-finished event and onBackPressed
	 * restore it and then set it to null.
	 */
	private CaptureState mOldCaptureState;

	public CommonDrawable(ShutterButton shutterButton) {
		mShutterButton = shutterButton;
		mCameraContext = shutterButton.getCameraContext();
	}

	@Override
	public int getResourceId() {
		return mDrawableResourceId;
	}

	@Override
	public void setResourceId(int resId) {
		mDrawableResourceId = resId;
	}

	@Override
	public void onResume() {
		setCommonDrawable();
	}

	/**
	 * Stops any running element, then shows the animated element when MireNoRealStateParameter
	 * holds true and the default otherwise; a missing parameter counts as off.
	 */
	protected void setCommonDrawable() {
		if (mDrawable instanceof DrawableElement) {
			((DrawableElement) mDrawable).stop();
		}
		Parameter parameter = mCameraContext.getParameter(MireNoRealStateParameter.class);
		if (parameter != null
				&& (Boolean) (parameter.get())) {
			setMireNoDrawable();
		} else {
			setDefaultDrawable();
		}
	}

	private void setMireNoDrawable() {
		setDrawable(mShutterButton.getMireNoDrawableElement());
	}

	/**
	 * Also called directly from onMireNoStartFailure and onMireNoStop, so it skips the parameter
	 * check that setCommonDrawable makes.
	 */
	protected void setDefaultDrawable() {
		// if hue text trigger capture ,set color drawable
		if (mShutterButton != null && mShutterButton.getColorTextState()) {
			setDrawable(AppUtil.getDrawable(2130838001));
		} else {
			setDrawable(getDefaultDrawable());
		}
	}

	private void setBurstingDrawable() {
		setDrawable(mShutterButton.getBurstingDrawableElement());
	}

	protected void setDrawable(Drawable drawable) {
		// Stop the outgoing element while it is still referenced; after the assignment below it
		// can no longer be reached from here.
		if (mDrawable instanceof DrawableElement) {
			((DrawableElement) mDrawable).stop();
		}
		mDrawable = drawable;
		mShutterButton.setImageDrawable(mDrawable);
		// Full opacity (0xFF) is reapplied to both the background and the new drawable on every
		// swap, whatever alpha they had before.
		mShutterButton.getBackground().setAlpha(0xFF);
		mDrawable.setAlpha(0xFF);
		if (mDrawable instanceof DrawableElement) {
                ((DrawableElement) mDrawable).start();
		}
	}

	@Override
	public void onPause() {
		if (mDrawable instanceof DrawableElement) {
			((DrawableElement) mDrawable).stop();
		}
	}

	@Override
    public void onCaptureStateChanged(CaptureState captureState) {
		// Preview, photo review, video review and object-recognition processing return to the
		// normal drawable, a burst state shows the burst element, and any other state keeps the
		// current drawable.
		if(captureState instanceof PreviewState || captureState instanceof PhotoReviewState
				|| captureState instanceof VideoReviewState || captureState instanceof ObjectRecognitionProcessState) {
			setCommonDrawable();
		}
		if(captureState instanceof BurstCapturingState) {
			setBurstingDrawable();
		}
		// Stored after the drawable switch, so a subclass that calls super first finds the new
		// state in mCaptureState when it continues.
		mCaptureState = captureState;
	}

	@Override
    public void onParameterChanged(Parameter parameter) {
		if (parameter instanceof UiDisplayEventParameter) {
			onUiDisplayEvent(parameter);
		}
	}

	private void onUiDisplayEvent(Parameter parameter) {
		if (parameter instanceof UiDisplayEventParameter) {
			// Only event value 4 is acted on; every other value falls through to default and is
			// ignored.
			switch ((Integer) parameter.get()) {
			case 4: {
				// timer countdown finished: restore the drawable and the previous capture state
				if (mDrawable instanceof TimerCaptureDrawableElement) {
					setCommonDrawable();
					if(mOldCaptureState != null) {
						// The restore is posted to the button's queue instead of running inside
						// this callback; mOldCaptureState is cleared only inside the runnable,
						// after it has been used.
						mShutterButton.post(new Runnable() {
							@Override
							public void run() {
								mShutterButton.notifyCaptureStateChanged(mOldCaptureState);
								mOldCaptureState = null;
							}
						});
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onMireNoStart() {
		// Shows the animated element only with no state yet, in preview or in front panorama
		// preview; in other states the drawable is left as it is.
		if (mCaptureState == null || mCaptureState instanceof PreviewState
				|| mCaptureState instanceof FrontPanoramaPreviewState) {
			setMireNoDrawable();
		}
	}

	@Override
	public void onMireNoStartFailure() {
		// On failure the default is set whatever the current state is.
		setDefaultDrawable();
	}

	@Override
	public void onMireNoStop() {
		// Reverts to the default only before any state or in these preview states; during capture
		// or review the current drawable stays.
		if (mCaptureState == null || mCaptureState instanceof PreviewState
				|| mCaptureState instanceof OcrPreviewState
				|| mCaptureState instanceof BackPanoramaPreviewState
				|| mCaptureState instanceof FrontPanoramaPreviewState
				|| mCaptureState instanceof VideoPreviewState) {
			setDefaultDrawable();
		}
	}

	@Override
	public boolean onProcessTimerCapture() {
        boolean isTimerCapture;
		if (mDrawable instanceof TimerCaptureDrawableElement) {
			((DrawableElement) mDrawable).stop();
            isTimerCapture = false;
		} else if (isTimerCaptureAvailable()) {
			// Saved before the notification so the interrupted state is still available for the
			// later restore.
			mOldCaptureState = mCaptureState;
			mShutterButton.notifyCaptureStateChanged(getTimerState());
			setTimerCaptureDrawable(getTimerCaptureTime());
            isTimerCapture = true;
		} else {
            isTimerCapture = false;
		}
        return isTimerCapture;
	}
	
	private boolean isTimerCaptureAvailable() {
		int timerCaptureTime = getTimerCaptureTime();
		// Needs a timer value above zero on top of the general availability rule.
		return timerCaptureTime > 0 && isCaptureAvailable() && !mShutterButton.isCapturing();
	}
	
	/**
	 * Capture is refused during either timer state, JiongJiongPromptState, any
	 * AbstractMeiwoCaptureState, or while the button reports a capture in progress.
	 */
	private boolean isCaptureAvailable() {
		return !(mCaptureState instanceof TimerState)
				&& !(mCaptureState instanceof JiongJiongPromptState)
				&& !(mCaptureState instanceof FrontTimerState)
				&& !(mCaptureState instanceof AbstractMeiwoCaptureState)
				&& !mShutterButton.isCapturing();
	}

	private void setTimerCaptureDrawable(int time) {
		setDrawable(mShutterButton.getTimerCaptureDrawableElement(time));
	}

	/**
	 * Records the default resource id as a side effect, so getResourceId reports it after each
	 * default selection.
	 */
	protected Drawable getDefaultDrawable() {
		setResourceId(2130837999);
		return AppUtil.getDrawable(2130837999);
	}

	@Override
	public boolean onBackPressed() {
        boolean backPress;
		if ((mCaptureState instanceof TimerState)
				|| (mCaptureState instanceof FrontTimerState)) {
			if(mOldCaptureState != null) {
				((CameraManager)mCameraContext).onTimerCancel();
				mShutterButton.notifyCaptureStateChanged(mOldCaptureState);
				mOldCaptureState = null;
			}
			setCommonDrawable();
            backPress = true;
		} else {
            backPress = false;
		}
        return backPress;
	}
	
	public int getTimerCaptureTime() {
		Parameter parameter = mCameraContext.getCurrentParameter(TimerCaptureParameter.class);
		// The parameter value is a decimal string; a null value means no timer and gives 0, while
		// "5" gives 5.
		return parameter.get() == null ? 0 : Integer.parseInt((String) parameter.get());
	}

	@Override
	public void onActivityResume() {
		
	}

	@Override
	public void onActivityPause() {
		// Cancels a running countdown without restoring mOldCaptureState; the drawable is reset in
		// every case.
		if (mDrawable instanceof TimerCaptureDrawableElement) {
			((CameraManager)mCameraContext).onTimerCancel();
		}
		setCommonDrawable();
	}

	private AbstractCaptureState getTimerState() {
		// Picks the front or rear timer state from the current camera id, each built with a null
		// argument.
		return mCameraContext.getCurrentParameter(CameraIdParameter.class).isFrontCamera() ? new FrontTimerState(
				null) : new TimerState(null);
	}
	
	@Override
	public boolean needHandlePress(Point result, ShutterButtonAction.Type type) {
		// A press from the on-screen button is always handled in a timer state, while other
		// sources are refused there because isCaptureAvailable is false in timer states.
		return type == ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON
				&& (mCaptureState instanceof TimerState || mCaptureState instanceof FrontTimerState) ? true
				: isCaptureAvailable();
	}

	@Override
	public boolean needHandleHold() {
		// Holds follow the same availability rule as presses, without the timer exception.
		return isCaptureAvailable();
	}
}
