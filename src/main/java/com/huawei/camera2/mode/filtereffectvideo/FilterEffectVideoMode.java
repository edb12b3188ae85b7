/*
 * Defines a video-capture mode for filter effects. A static initializer tries to load three native
 * libraries once, when the class loads, and records in a flag whether the needed combination
 * succeeded. isAvailable combines that flag with the camera's list of color-effect modes. After
 * the base init, init fills the shared attributes object, which getConfiguration then appends to
 * the base configuration. Supported features and conflicts are fixed lists, with flash limited to
 * off or torch.
 */
package com.huawei.camera2.mode.filtereffectvideo;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class FilterEffectVideoMode extends AbstractVideoMode{
	/**
	 * Set once when the class loads; true only when the first library loaded and at least one of
	 * the other two did.
	 */
	private static boolean isLibExist = false;
	
	static {
		boolean jniMRCLibExist = false;
		// The second and third loads both set this flag, so either one succeeding is enough; for
		// example, if the second fails and the third loads, it still ends true.
		boolean akiraLibExist = false;
		try {
			Util.loadLibrary("jni_mrc_cg_filters_camera2");
			jniMRCLibExist = true;
		} catch (UnsatisfiedLinkError error) {
			Log.i("FilterEffectVideo", "can't loadLibrary " + error.getMessage());
		}

		try {
			Util.loadLibrary("imedia_filters");
			akiraLibExist = true;
		} catch (UnsatisfiedLinkError error) {
			Log.i("FilterEffectVideo", "can't loadLibrary " + error.getMessage());
		}

		try {
			Util.loadLibrary("morpho_effect_library5");
			akiraLibExist = true;
		} catch (UnsatisfiedLinkError error) {
			Log.i("FilterEffectVideo", "can't loadLibrary " + error.getMessage());
		}

		isLibExist = (jniMRCLibExist && akiraLibExist);
	}

	public FilterEffectVideoMode(Context bundleContext) {
		super(bundleContext);
	}

	@Override
	public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
		super.init(cameraEnvironment, pluginManagerController);
		initModeInfo();
	}
	
	private void initModeInfo() {
		attributes.modeName             = "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode";
		attributes.modeType             = ModeType.VIDEO_CAPTURE;
		attributes.supportedEntryType   = 48;
		attributes.supportedCamera      = 3;
		// Hidden from the mode menu even though the mode is registered.
		attributes.showInModeMenu 		= false;
		attributes.modeTitle            = pluginContext.getString(R.string.filterEffectVideoPluginTitle);
		attributes.modeDesc             = pluginContext.getString(R.string.filterEffectVideoPluginDesc);
		attributes.shutterButtonPreviewDescription =
				pluginContext.getString(R.string.contentDescriptionVideoCameraIdle);
		attributes.shutterButtonCapturingDescription =
				pluginContext.getString(R.string.contentDescriptionVideoCameraCapturing);
		attributes.frontRank = AppUtil.getInteger(R.integer.camera2_modeManager_frontRank_filterEffectVideoMode);
		attributes.backRank  = AppUtil.getInteger(R.integer.camera2_modeManager_backRank_filterEffectVideoMode);
		attributes.backToModeName = getBackToModeName();
		attributes.modeTitleId = R.string.filterEffectVideoPluginTitle;
		// The group name and the photo/video switch target both name the FilterEffectMode class in
		// the filtereffect package, tying this video mode to that mode.
		attributes.modeGroupName = "com.huawei.camera2.mode.filtereffect.FilterEffectMode";
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.filtereffect.FilterEffectMode";
	}
	
	@Override
	public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
		// The returned list is the same for every environment; the argument is not consulted.
		return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT,
				FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY,
				FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_ENCODE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE,
				FeatureId.MUTE, FeatureId.LOCATION, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE,
				FeatureId.FILTER_EFFECT_LEVEL, FeatureId.FILTER_EFFECT_MENU, FeatureId.FILTER_EFFECT_TOGGLE,FeatureId.VIDEO_VDR);
	}

	@Override
	public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface functionEnvironment) {
		Map<FeatureId, ConflictParamInterface> map = new HashMap<FeatureId, ConflictParamInterface>();
		// Limits flash to the values off and torch while this mode is in use.
		map.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
				new ValueSet().setValues(Arrays.asList("off", "torch"))));
		return map;
	}
	
	@Override
	public void active() {
		// Adds nothing to the base behaviour; deactive below does the same.
		super.active();
	}
	
	@Override
	public void deactive() {
		super.deactive();
	}
	
	@Override
	public boolean isAvailable(SilentCameraCharacteristics characteristics) {
		boolean available = false;
		// Both conditions must hold: the native libraries loaded, and the camera lists at least
		// one color-effect mode; a null or zero-length array leaves the result false.
		if (isLibExist) {
			byte[] availableColorModes = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
			if (availableColorModes != null && availableColorModes.length >= 1) {
				available = true;
			}
		}
		return available;
	}

	@Override
	public Configuration getConfiguration() {
		Configuration configuration = super.getConfiguration();
		// Appends this mode's attributes to the configuration built by the base class.
		configuration.add(attributes);
		return configuration;
	}

}
