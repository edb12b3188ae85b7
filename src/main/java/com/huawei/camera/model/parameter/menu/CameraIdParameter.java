/*
 * Holds the selected camera id as a string menu value that is persisted in preferences, and parses
 * it to an int where needed. On its first initialization it stores the camera id passed in from
 * the gallery. While a capture timer runs, the timer callbacks raise a flag that makes set ignore
 * new ids. When capture enters a face-registration or Meiwo-parameter state, it either switches
 * the capture mode to makeup or beauty, or switches to camera 1 and falls back to 0 if the device
 * rejects it.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.MakeupMode;
import com.huawei.camera.model.capture.beautyme.RegisterFaceState;
import com.huawei.camera.model.capture.beautyme.SetMeiwoParameterState;
import com.huawei.camera.model.parameter.GalleryToCameraInfo;
import com.huawei.camera.model.parameter.GalleryToCameraInfoParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.util.StringUtil;

import java.util.List;

public class CameraIdParameter extends AbstractMenuParameter implements
		TimerEventListener, CameraEventNotifier {
	/**
	 * Ensures the gallery-supplied camera id is written only once per instance, even though
	 * initializeMenuParameter can run many times.
	 */
	private boolean mIsFirstInitialize = true;
	/**
	 * Returns the supports list unfiltered, so camera id choices are not pre-filtered by menu
	 * item.
	 */
	private static class CameraIdCommonMenuParameter extends CommonMenuParameter {

		public CameraIdCommonMenuParameter(CameraContext cameraContext) {
			super(cameraContext);
		}

		@Override
		protected List<Support> preFilterSupports(List<Support> supports,
				MenuItem menuItem) {
			return supports;
		}

	}

	/**
	 * True from onTimerStart until onTimerStop or onTimerCancel; also reset on each initialization
	 * so a stale flag cannot keep blocking set.
	 */
	private boolean mIsCaptureTiming = false;

	public CameraIdParameter(CameraContext cameraContext) {
		super(cameraContext);
		mMenuParameter = new CameraIdCommonMenuParameter(cameraContext);
	}

	@Override
	public void initializeMenuParameter(MenuItem menuItem) {
		GalleryToCameraInfo galleryToCameraInfo = mCameraContext
				.getParameter(GalleryToCameraInfoParameter.class).get();
		// On first initialization, persist the camera id handed over from the gallery
		if (mIsFirstInitialize) {
			if (galleryToCameraInfo != null
					&& galleryToCameraInfo.getCameraId() != null) {
				// Written before the base initialization runs, and only when the gallery info and
				// its camera id are both non-null.
				mComboPreferences.writeString(menuItem.getPersisType(),
						galleryToCameraInfo.getCameraId());
			}
			mIsFirstInitialize = false;
		}

		mIsCaptureTiming = false;
		super.initializeMenuParameter(menuItem);
	}

	@Override
	public void set(String value) {
		// Values set while a timer runs are dropped silently; the current id is kept and no error
		// is reported.
		if (!mIsCaptureTiming) {
			super.set(value);
		}
	}

	@Override
	public void onParameterChanged(Parameter parameter,
			boolean setToDeviceImmediately) {
	}

	@Override
	public void onCaptureStateChanged(CaptureState captureState) {
		if (captureState instanceof RegisterFaceState
				|| captureState instanceof SetMeiwoParameterState) {
			// Already on camera 1, or the device has a flip sensor: the camera stays and only the
			// capture mode changes.
			if (isFrontCamera() || FlipController.isSupportFlipSensor()) {
				CaptureModeParameter captureModeParameter = mCameraContext
						.getParameter(CaptureModeParameter.class);
				// Leaves the mode alone if it is already Beauty or Makeup; otherwise Makeup is
				// chosen when the device supports it, else Beauty.
				if (!BeautyMode.class.getName()
						.equals(captureModeParameter.get())
						&& !MakeupMode.class.getName().equals(
								captureModeParameter.get())) {
					if (captureModeParameter.isContainsMakeupMode()) {
						captureModeParameter.set(MakeupMode.class.getName());
					} else {
						captureModeParameter.set(BeautyMode.class.getName());
					}
					mCameraContext.setParameter(captureModeParameter);
				}
			} else {
				// Switch to the front camera, fall back to the back camera on failure
				set(String.valueOf(1));
				// setParameter with immediate apply returns false when the switch fails; the
				// stored value is then reset to "0".
				if (!mCameraContext.setParameter(this, true)) {
					set(String.valueOf(0));
				}
			}
		}
	}

	/**
	 * True only when the id parses to 1; a value that cannot be parsed gives false instead of
	 * throwing.
	 */
	public boolean isFrontCamera() {
		try {
			return getCameraId() == 1;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void conflict(Conflict conflict) {
		super.conflict(conflict);
	}

	public int getCameraId() {
		String value = get();
		// An empty value counts as camera 0, so "" gives 0 and "1" gives 1; a non-numeric value
		// throws NumberFormatException.
		return StringUtil.isEmptyString(value) ? 0 : Integer.parseInt(value);
	}

	@Override
	public void onTimerStart() {
		mIsCaptureTiming = true;
	}

	@Override
	public void onTimerStop() {
		mIsCaptureTiming = false;
	}

	@Override
	public void onTimerCancel() {
		mIsCaptureTiming = false;
	}

	@Override
	public void onResume() {
		// Callbacks are registered on resume and removed on pause, so timer and capture-state
		// events reach this object only while it is active; the context must be a CameraManager.
		super.onResume();
		((CameraManager) mCameraContext).addTimerEventListener(this);
		((CameraManager) mCameraContext).addCameraEventNotifier(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((CameraManager) mCameraContext).removeTimerEventListener(this);
		((CameraManager) mCameraContext).removeCameraEventNotifier(this);
	}
}
