/*
 * Selects the camera's capture mode, stored as a mode class name. queryCapability turns the
 * device's reported mode names into class names through a static map, then removes modes that fail
 * feature, region, app or intent checks. set records the recent photo and video mode per camera id
 * in preferences. A camera-id change and face-registration states raise flags that the next
 * initializeMenuParameter uses to restore a mode, then clears. It also shows or suppresses
 * per-mode on-screen hints, and answers grouping checks on the current mode.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FoodMode;
import com.huawei.camera.model.capture.HdrMode;
import com.huawei.camera.model.capture.MakeupMode;
import com.huawei.camera.model.capture.MirrorMode;
import com.huawei.camera.model.capture.PhotoMode;
import com.huawei.camera.model.capture.beautyme.RegisterFaceState;
import com.huawei.camera.model.capture.beautyme.SetMeiwoParameterState;
import com.huawei.camera.model.capture.bestphoto.BestPhotoMode;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionMode;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.algo.front.FrontpanoramaAlgo;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.capture.pro.ProMode;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.capture.refocus.RefocusMode;
import com.huawei.camera.model.capture.slowmotion.SlowMotionMode;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaMode;
import com.huawei.camera.model.capture.timelapse.TimeLapseMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.voicephoto.VoicePhotoMode;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;
import com.huawei.watermark.WatermarkDelegate;
import com.jalravik.core.MorphoPanoramaGP;
import com.ocrlib.thocr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureModeParameter extends AbstractMenuParameter implements
		DeviceOperation, ParameterChangedListener, CameraEventNotifier {
	private static final String TAG = "CAMERA3_"
			+ CaptureModeParameter.class.getSimpleName();
	/**
	 * Keys are mode names as reported by the device; values are the class names used as this
	 * parameter's values.
	 */
	private static final Map<String, String> sSupportedCaptureModeMap = new HashMap<String, String>();
	/**
	 * Raised when CameraIdParameter changes; consumed and cleared by the next
	 * initializeMenuParameter, and cleared on pause.
	 */
	private boolean mIsSwitchCameraId;
	/**
	 * Raised by face-registration or Meiwo-parameter capture states; cleared at the end of
	 * initialization (outside external intents) and on pause.
	 */
	private boolean mIsBeautyMeStart;
	/**
	 * Only stored and returned here; reset to null on pause.
	 */
	private String mFakeMode;
	/**
	 * Null until the first queryCapability, so getSupportedValues can return null before then.
	 */
	private List<String> mDeviceSupports;

	CameraEntryParameter mCameraEntryParameter;
	static {
		sSupportedCaptureModeMap.put("WideApertureMode",
				WideApertureMode.class.getName());
		sSupportedCaptureModeMap.put("PhotoMode", PhotoMode.class.getName());
		sSupportedCaptureModeMap.put("VideoMode", VideoMode.class.getName());
		sSupportedCaptureModeMap.put("VoicePhotoMode",
				VoicePhotoMode.class.getName());
		sSupportedCaptureModeMap.put("HdrMode", HdrMode.class.getName());
		sSupportedCaptureModeMap.put("BeautyMode", BeautyMode.class.getName());
		sSupportedCaptureModeMap.put("BestPhotoMode",
				BestPhotoMode.class.getName());
		sSupportedCaptureModeMap.put("WaterMarkMode",
				WaterMarkMode.class.getName());
		sSupportedCaptureModeMap.put("PanoramaMode",
				BackPanoramaMode.class.getName());
		sSupportedCaptureModeMap.put("FrontPanoramaMode",
				FrontPanoramaMode.class.getName());
		sSupportedCaptureModeMap
				.put("RefocusMode", RefocusMode.class.getName());
		sSupportedCaptureModeMap.put("Ocr", OcrMode.class.getName());
		sSupportedCaptureModeMap.put("MirrorMode", MirrorMode.class.getName());
		sSupportedCaptureModeMap.put("ZalnoRiaMode",
				ZalnoRiaMode.class.getName());
		sSupportedCaptureModeMap.put("LightPaintingMode",
				LightPaintingMode.class.getName());
		sSupportedCaptureModeMap.put("ObjectRecognitionMode",
				ObjectRecognitionMode.class.getName());
		sSupportedCaptureModeMap.put("TimeLapseMode",
				TimeLapseMode.class.getName());
		sSupportedCaptureModeMap.put("FoodMode", FoodMode.class.getName());
		sSupportedCaptureModeMap
				.put("MakeupMode", MakeupMode.class.getName());
		sSupportedCaptureModeMap.put("ShowMotionMode",
				SlowMotionMode.class.getName());
		sSupportedCaptureModeMap.put("ProMode", ProMode.class.getName());
		sSupportedCaptureModeMap.put("ProPhotoMode",
				ProPhotoMode.class.getName());
		sSupportedCaptureModeMap
				.put("ProVideoMode", ProVideoMode.class.getName());

	}

	public CaptureModeParameter(CameraContext activitycontext) {
		super(activitycontext);
		mCameraEntryParameter = mCameraContext
				.getCurrentParameter(CameraEntryParameter.class);
	}

	@Override
	public void set(String value) {
		// A null value or the current value returns early, with no preference writes.
		if (value == null || value.equals(get())) {
			return;
		}
		// ProMode is rewritten to ProPhotoMode after the equality check, so passing ProMode while
		// in ProPhotoMode still reaches super.set.
		value = processCaptureModeGroup(value);
		// Remember the recent photo mode and the video mode per camera
		String cameraId = mCameraContext
				.getCurrentParameter(CameraIdParameter.class).get();
		// External capture intents leave the remembered modes untouched.
		if (!mCameraEntryParameter.isExternalCaptureIntent()) {
			if (VideoMode.class.getName().equals(value)
					|| TimeLapseMode.class.getName().equals(value)) {
				// Stores the mode being left as the recent photo mode, e.g. Hdr to Video on camera
				// "0" stores HdrMode under recent_photo_mode and VideoMode under video_mode.
				if (!isVideoMode() || SlowMotionMode.class.getName().equals(value)) {
					mComboPreferences
					.writeString(
							generateKey(cameraId,
									"recent_photo_mode"),
							get());
				}
				mComboPreferences.writeString(
						generateKey(cameraId, "video_mode"),
						value);
			} else {
				// Any non-video target clears both remembered keys for this camera id.
				mComboPreferences.remove(generateKey(cameraId,
						"recent_photo_mode"));
				mComboPreferences.remove(generateKey(cameraId,
						"video_mode"));
			}
		}

		super.set(value);
	}

	/**
	 * Produces keys such as "CaptureModeParameter_keep_on_awhile_0_video_mode".
	 */
	private String generateKey(String cameraId, String keyName) {
		StringBuffer sb = new StringBuffer();
		sb.append(CaptureModeParameter.class.getSimpleName()).append("_");
		sb.append("keep_on_awhile").append("_");
		sb.append(cameraId).append("_");
		sb.append(keyName);
		return sb.toString();
	}

	@Override
	public void initializeMenuParameter(MenuItem menuItem) {
		((CameraManager) mCameraContext).addCameraEventNotifier(this);

		CameraIdParameter cameraIdParameter = mCameraContext
				.getCurrentParameter(CameraIdParameter.class);
		// Camera-id changes reach onParameterChanged here, which raises mIsSwitchCameraId before
		// the re-initialization below.
		cameraIdParameter.addParameterChangedListener(this);
		super.initializeMenuParameter(menuItem);
		if(!mCameraEntryParameter.isExternalCaptureIntent()) {
			if (mIsSwitchCameraId) {
				CameraIdParameter currentParameter = mCameraContext
						.getCurrentParameter(CameraIdParameter.class);
				// A switch to camera 1 during face registration forces Makeup, or Beauty when
				// Makeup is not supported.
				if (currentParameter.isFrontCamera() && mIsBeautyMeStart) {
					if (isContainsMakeupMode()) {
						set(sSupportedCaptureModeMap
								.get("MakeupMode"));
					} else {
						set(sSupportedCaptureModeMap
								.get("BeautyMode"));
					}
				} else {
					// Reads the video mode remembered for the other camera ("0" gives "1",
					// anything else gives "0"). If that camera was left in video, the new camera
					// continues in video. Otherwise it falls back to this camera's recent photo
					// mode; if both are null, set returns early and the mode is unchanged.
					String curCameraId = currentParameter.get();
					String recentPhotoMode = mComboPreferences.getString(
							generateKey(curCameraId
									.equals("0") ? "1"
									: "0",
									"video_mode"), null);
					set(recentPhotoMode == null ? mComboPreferences
							.getString(
									generateKey(
											curCameraId,
											"recent_photo_mode"),
									null) : recentPhotoMode);
				}
				// Cleared so a later initialization without a camera switch does not restore a
				// mode again.
				mIsSwitchCameraId = false;
			}
			mIsBeautyMeStart = false;
		}
	}

	@Override
	public List<String> getSupportedValues() {
		return mDeviceSupports;
	}

	/**
	 * Capture mode sends nothing to the device here.
	 */
	@Override
	public void apply(ICamera iCamera) {
	}

	@Override
	public void queryCapability(ICamera iCamera) {
		// The list object is reused across queries and cleared first, so repeated queries do not
		// accumulate entries.
		if (mDeviceSupports == null) {
			mDeviceSupports = new ArrayList<String>();
		} else {
			mDeviceSupports.clear();
		}
		List<String> bearShotModes = iCamera.getSupportedCaptureModes();
		for (String captureMode : bearShotModes) {
			// Each device mode name is translated to its class name via the map.
			mDeviceSupports.add(sSupportedCaptureModeMap.get(captureMode));
		}
		filterSupport(mDeviceSupports);
	}

	/**
	 * Removes entries in place from the list it is given, which is mDeviceSupports when called
	 * from queryCapability.
	 */
	private void filterSupport(List<String> supportedModes) {
		if (!WatermarkDelegate.isWatermarkSupport()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("WaterMarkMode"));
		}
		if (!MorphoPanoramaGP.isMorphoPanoramaSupported()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("PanoramaMode"));
		}
		if (!FrontpanoramaAlgo.isFrontPanoramaSupported()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("FrontPanoramaMode"));
		}
		// OCR needs library support, the Chinese zone, and no configuration disabling it.
		if (!thocr.isThocrSupported() || !CustomConfigurationUtil.isChineseZone()
				|| CustomConfigurationUtil.isDisableOcr()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("Ocr"));
		}
		// Object recognition is removed outside the Chinese zone or when the activity is a secure
		// camera; the activity must be a CameraActivity.
		if (!CustomConfigurationUtil.isChineseZone()
				|| ((CameraActivity) mCameraContext.getActivity())
						.isSecureCamera()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("ObjectRecognitionMode"));
		}
		// Mirror mode stays only when that package is installed.
		if (!AppUtil
				.isAppInstalled("com.android.hwmirror")) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("MirrorMode"));
		}
		CameraEntryParameter cameraEntryParameter = mCameraContext
				.getCurrentParameter(CameraEntryParameter.class);
		// HDR is removed only for photo capture intents on small-memory, high-pixel
		// configurations.
		if (cameraEntryParameter.isPhotoCaptureIntent()) {
			if (Util.isSmallMemoryFeature()
					&& CustomConfigurationUtil.isHighPixels()) {
				supportedModes.remove(sSupportedCaptureModeMap
						.get("HdrMode"));
			}
		}
		// Makeup replaces Beauty: when the device list has Makeup, Beauty is dropped.
		if (isContainsMakeupMode()) {
			supportedModes.remove(sSupportedCaptureModeMap
					.get("BeautyMode"));
		}
	}

	/**
	 * False before queryCapability has filled mDeviceSupports.
	 */
	public boolean isContainsMakeupMode() {
		return mDeviceSupports != null
				&& mDeviceSupports.contains(MakeupMode.class.getName());
	}
	
	public boolean isDisableMireNo() {
		return VideoMode.class.getName().equals(get())
				|| VoicePhotoMode.class.getName().equals(get())
				|| TimeLapseMode.class.getName().equals(get())
				|| SlowMotionMode.class.getName().equals(get());
	}

	public boolean isZoomZeroMode() {
		String captureMode = get();
		return WideApertureMode.class.getName().equals(captureMode)
				|| BackPanoramaMode.class.getName().equals(captureMode)
				|| FrontPanoramaMode.class.getName().equals(captureMode)
				|| OcrMode.class.getName().equals(captureMode);
	}

	/**
	 * The four video-type modes; set compares against this before it switches, when choosing
	 * whether to record the mode being left.
	 */
	public boolean isVideoMode() {
		return VideoMode.class.getName().equals(get())
				|| TimeLapseMode.class.getName().equals(get())
				|| SlowMotionMode.class.getName().equals(get())
				|| ProVideoMode.class.getName().equals(get());
	}

	/**
	 * Same as isVideoMode except that TimeLapseMode is excluded.
	 */
	public boolean shouldEnableZoomDurCapturing() {
		return VideoMode.class.getName().equals(get())
				|| SlowMotionMode.class.getName().equals(get())
				|| ProVideoMode.class.getName().equals(get());
	}

	public boolean isWideApertureMode() {
		return WideApertureMode.class.getName().equals(get());
	}

	/**
	 * Returns false, leaving back unhandled, when the current mode is among the favourite capture
	 * modes. Otherwise it switches to the default mode, restores the previous value if the context
	 * rejects it, and returns true either way.
	 */
	public boolean onBackPressed() {
		if (CollectionUtil.containsSupportValue(mCameraContext
				.getCurrentParameter(FavouriteCaptureModeParameter.class)
				.getSupports(), get())) {
			return false;
		} else {
			String captureMode = get();
			set(findDefaultValue());
			if (!mCameraContext.setParameter(this)) {
				Log.d(TAG, "can not switch to capture mode: " + get());
				set(captureMode);
			}

			return true;
		}
	}

	@Override
	public void onParameterChanged(Parameter parameter,
			boolean setToDeviceImmediately) {
		if (parameter instanceof CameraIdParameter) {
			mIsSwitchCameraId = true;
		}
	}

	@Override
	public void onCaptureStateChanged(CaptureState captureState) {
		if (captureState instanceof RegisterFaceState
				|| captureState instanceof SetMeiwoParameterState) {
			mIsBeautyMeStart = true;
		}
	}

	@Override
	public void onPause() {
		// Clears the transient switch and beauty flags so they do not carry over into the next
		// session.
		mFakeMode = null;
		mIsSwitchCameraId = false;
		mIsBeautyMeStart = false;
		((CameraManager) mCameraContext).removeCameraEventNotifier(this);
	}

	/**
	 * Combines the external-intent flag and the current mode, e.g. "false_<mode
	 * class>_capture_mode_on_screen_hint_keep_on_awhile", so dismissal is remembered per mode and
	 * per entry type.
	 */
	private String generateOnScreenHintKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(
				mCameraContext
						.getCurrentParameter(CameraEntryParameter.class)
						.isExternalCaptureIntent()).append("_");
		sb.append(get()).append("_");
		sb.append("capture_mode_on_screen_hint").append("_");
		sb.append("keep_on_awhile");
		return sb.toString();
	}

	public void showCaptureModeOnScreenHint(int stringId) {
		// Defaults to true, so a hint shows until it has been dismissed for this mode.
		if (Boolean.valueOf(mComboPreferences.getBoolean(
				generateOnScreenHintKey(), true))) {
			mCameraContext.getCurrentParameter(TipsParameter.class)
					.showOnScreenHint(stringId);
		}
	}

	public void hideCaptureModeOnScreenHint(boolean nextAlways, int stringId) {
		TipsParameter tipParam = mCameraContext
				.getCurrentParameter(TipsParameter.class);
		tipParam.hideOnScreenHint(stringId);
		// Passing false stores suppression for the current mode, so later show calls skip the
		// hint.
		if (!nextAlways) {
			mComboPreferences.writeBoolean(generateOnScreenHintKey(), false);
		}
	}

	public void setFakeMode(String s) {
		mFakeMode = s;
	}

	public String getFakeMode() {
		return mFakeMode;
	}

	/**
	 * Only ProMode is rewritten; every other value passes through unchanged.
	 */
	private String processCaptureModeGroup(String captureMode) {
		if (ProMode.class.getName().equals(captureMode)) {
			captureMode = ProPhotoMode.class.getName();
		}
		return captureMode;
	}

	/**
	 * Checks the concrete Pro photo and video modes, since set never stores ProMode itself.
	 */
	public boolean isProMode() {
		return ProPhotoMode.class.getName().equals(get())
				|| ProVideoMode.class.getName().equals(get());
	}

	public boolean isSlowShutterMode() {
		return ZalnoRiaMode.class.getName().equals(get())
				|| LightPaintingMode.class.getName().equals(get());
	}
}
