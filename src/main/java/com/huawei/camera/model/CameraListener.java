/*
 * Combines event reception and listener registration for the camera. It extends eight event
 * listener interfaces, so an implementer receives camera switch, capture mode switch, their
 * animations, face detection, manual focus, target detection and menu parameter initialization
 * events. It also declares registration methods for event notifiers and listeners. Six of the
 * extended types can also be added and removed here, so one implementer both takes those events
 * and keeps registrations for them.
 */
package com.huawei.camera.model;

import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.model.camera.CameraSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CameraSwitchEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.camera.FaceDetectionEventListener;
import com.huawei.camera.model.camera.ManualFocusEventListener;
import com.huawei.camera.model.camera.TargetDetectionEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.ui.CameraEventNotifier;

/**
 * Listener for camera.
 *
 */
public interface CameraListener extends CameraSwitchAnimationEventListener,
CameraSwitchEventListener, CaptureModeSwitchAnimationEventListener,
CaptureModeSwitchEventListener, FaceDetectionEventListener,
ManualFocusEventListener, TargetDetectionEventListener,
MenuParameterInitializeListener {
	/**
	 * CameraEventNotifier comes from the UI package, unlike the model-side listener types
	 * registered below.
	 */
	void addCameraEventNotifier(
			CameraEventNotifier cameraEventNotifier);

	void removeCameraEventNotifier(
			CameraEventNotifier cameraEventNotifier);

	/**
	 * Capture, auto focus, auto focus move, timer and parameter changed listeners can be
	 * registered here but are not among the interfaces this one extends.
	 */
	void addCaptureEventListener(CaptureEventListener listener);

	void removeCaptureEventListener(CaptureEventListener listener);

	void addAutoFocusEventListener(AutoFocusEventListener listener);

	void removeAutoFocusEventListener(AutoFocusEventListener listener);

	void addAutoFocusMoveEventListener(AutoFocusMoveEventListener listener);

	void removeAutoFocusMoveEventListener(AutoFocusMoveEventListener listener);

	/**
	 * Manual focus is the only listener type with a single set method instead of an add and remove
	 * pair. TargetDetectionEventListener is extended but has no registration method at all.
	 */
	void setManualFocusEventListener(ManualFocusEventListener listener);

	void addTimerEventListener(TimerEventListener listener);

	void removeTimerEventListener(TimerEventListener listener);

	void addParameterChangedListener(ParameterChangedListener listener);

	void removeParameterChangedListener(ParameterChangedListener listener);

	/**
	 * From here on, each registered type is also one this interface extends.
	 */
	void addCameraSwitchEventListener(CameraSwitchEventListener listener);

	void removeCameraSwitchEventListener(CameraSwitchEventListener listener);

	void addCaptureModeSwitchEventListener(CaptureModeSwitchEventListener listener);

	void removeCaptureModeSwitchEventListener(CaptureModeSwitchEventListener listener);

	void addFaceDetectionEventListener(FaceDetectionEventListener listener);

	void removeFaceDetectionEventListener(FaceDetectionEventListener listener);

	void addCameraSwitchAnimationEventListener(
			CameraSwitchAnimationEventListener listener);

	void removeCameraSwitchAnimationEventListener(
			CameraSwitchAnimationEventListener listener);

	void addCaptureModeSwitchAnimationEventListener(
			CaptureModeSwitchAnimationEventListener listener);

	void removeCaptureModeSwitchAnimationEventListener(
			CaptureModeSwitchAnimationEventListener listener);

	/**
	 * Menu parameter initialization listeners close the list with the usual add and remove pair,
	 * making twelve such pairs in all.
	 */
	void addMenuParameterInitializeListener(
			MenuParameterInitializeListener listener);

	void removeMenuParameterInitializeListener(
			MenuParameterInitializeListener listener);
}
