/*
 * Lets the user pick an aperture from a list of labelled values and puts the matching
 * camera-specific value into the preview and capture requests. attach decodes the camera's
 * comma-separated list of supported values and may replace the shared label list with it. get
 * works out the level to show from conflicts, the stored "adjust_aperture" value or a default. set
 * turns a label into a request value by matching positions in the two lists, then stores the
 * label. get records whether the feature is disabled and set reads that flag, so get is expected
 * to run before set.
 */
package com.huawei.camera2.function.aperture;

import app.common.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class ApertureLevelFunction extends FunctionBase {

    private static final String TAG = ApertureLevelFunction.class.getSimpleName();

    private List<String> realValueList;
    /**
     * This list is static, so a replacement made in attach lasts for every later instance in the
     * process; by default it holds 17 labels.
     */
    private static List<String> shownValueList = Arrays.asList("0.95", "1.2", "1.4", "2.0", "2.4", "2.8", "3.2", "3.5", "4.0", "4.5", "5.6", "6.3", "7.1", "8.0", "11", "13", "16");
    /**
     * Written by get and read by set to choose aperture mode 0 or 1.
     */
    private boolean isDisabled = false;

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.APERTURE_LEVEL;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context ctx) {
        return new UnfixedUiElements()
                .setTitleId(R.string.aperture_title)
                .setDescId(R.string.aperture_title)
                .setIconId(R.drawable.ic_camera_aperture_adjust)
                .setViewId(R.id.feature_aperturelevel);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return CameraUtil.isAperturePhotoSupported(env.getCharacteristics());
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // In the white-black aperture mode, conflicts are ignored: the flag is cleared and the
        // stored or default level is used.
        if(!"com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(env.getModeName())) {
            isDisabled = conflictParamInterface.isDisabled();
            if (conflictParamInterface.isDisabled() || conflictParamInterface.isRestoreDefault()) {
                return getDefaultLevel();
            }
        } else {
            isDisabled = false;
        }
        String persistedValue = read("persist_on_awhile", "adjust_aperture", null);
        if (persistedValue == null) {
            return getDefaultLevel();
        }
        return persistedValue;
    }

    @Nullable
    private String getDefaultLevel() {
        Float defaultAperture = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_DEFAULT_APERTURE_VALUE);
        // The match uses Float.toString text, so a default of 2.0 matches "2.0", but 11 becomes
        // "11.0" and does not match "11".
        if (defaultAperture != null && shownValueList.contains(defaultAperture.toString())) {
            return defaultAperture.toString();
        }
        // If defaultAperture is not valid, return the most central one as default
        int defaultIndex = (int) (shownValueList.size() * 0.5f + 0.5f) - 1;
        if (defaultIndex >= 0 && defaultIndex < shownValueList.size()) {
            return String.valueOf(shownValueList.get(defaultIndex));
        }
        return null;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(shownValueList);
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        byte[] values = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_APERTURE_VALUE_SUPPORTED);
        if (values != null) {
            String valStr;
            try {
                // A trailing zero byte is dropped before decoding so that it does not end up in
                // the last split value.
                if (0 == values[values.length - 1]) {
                    byte[] tmp = new byte[values.length - 1];
                    System.arraycopy(values, 0, tmp, 0, tmp.length);
                    values = tmp;
                }
                valStr = new String(values, "UTF-8");
                realValueList = StringUtil.split(valStr, ",");
                // When the counts match, the default labels stay and realValueList supplies values
                // by position; otherwise the labels become the camera values themselves, so both
                // lists hold the same strings.
                if (realValueList.size() != shownValueList.size()) {
                    shownValueList = realValueList;
                }
            } catch (UnsupportedEncodingException e) {
                Log.error(TAG, "parse " + Arrays.toString(values) + " failed. " + e.getMessage());
            }
        }
        if(!"com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(env.getModeName())) {
            Util.broadcastRecommendEngine(env.getContext(), "Used");
        }
    }

    @Override
    public boolean set(@NonNull String value, boolean persist, boolean sync, boolean force) {
        if(!"com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(env.getModeName())) {
            if(isDisabled) {
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 0);
                env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 0);
            } else {
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 1);
                env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 1);
            }
        }
        // Without the camera's list no request value is sent, but the value is still persisted and
        // true is returned.
        if (realValueList != null) {
            try {
                // The label's position in shownValueList selects the realValueList entry at the
                // same position, which is then rounded, so a real entry of "2.6" would send 3.
                int index = MathUtil.indexOf(shownValueList, Float.valueOf(value));
                if (index >= 0 && index < realValueList.size()) {
                    int val = Math.round(Float.parseFloat(realValueList.get(index)));
                    env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_VALUE, val);
                    env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_VALUE, val);
                    env.getMode().getPreviewFlow().capture(null);
                }
            } catch (NumberFormatException ex) {
                LogHelper.logException(ex, LogHelper.newBuilder(" float parse exception "), TAG);
            }
        }
        if (persist) {
            persist("persist_on_awhile", "adjust_aperture", value);
        }
        return true;
    }
}
