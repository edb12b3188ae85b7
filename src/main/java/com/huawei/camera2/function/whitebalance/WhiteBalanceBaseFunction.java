/*
 * Offers a white balance setting only on the front camera, and only when
 * CustomConfigurationUtil.isFeaturePreservedInEmui6 holds. attach intersects the camera's reported
 * auto-white-balance modes with five named modes and puts them in display order.
 * getSupportedValueSet and getUiElements publish that list, and set writes the chosen mode to both
 * capture and preview requests and may persist it. Names and Camera2 CONTROL_AWB_MODE values are
 * converted through two static tables, and both getters return nothing until attach has succeeded.
 */
package com.huawei.camera2.function.whitebalance;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.SharedSteps;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class WhiteBalanceBaseFunction extends FunctionBase {
    public static final ArrayMap<String, Integer> MODE_BY_NAME = new ArrayMap<>();
    private static final String TAG = WhiteBalanceBaseFunction.class.getSimpleName();
    private static final ArrayMap<Integer, String> NAME_BY_MODE = new ArrayMap<>();
    /**
     * Filled by attach and index-aligned with valueNames: filteredTitleIds[k] is the title
     * resource of valueNames[k].
     */
    private int[] filteredTitleIds = null;
    private String[] valueNames = null;
    /**
     * Display order of the options, which differs from the enum order by putting DAYLIGHT before
     * FLUORESCENT; whitebalanceTitleId is index-aligned with this array.
     */
    private WhiteBalanceValues[] whiteBalanceEnums = {WhiteBalanceValues.OFF, WhiteBalanceValues.AUTO, WhiteBalanceValues.INCANDESCENT, WhiteBalanceValues.DAYLIGHT, WhiteBalanceValues.FLUORESCENT, WhiteBalanceValues.WARM_FLUORESCENT, WhiteBalanceValues.CLOUDY_DAYLIGHT, WhiteBalanceValues.TWILIGHT, WhiteBalanceValues.SHADE};
    private int[] whitebalanceTitleId;

    /**
     * Declared in Camera2 AWB mode order, so an ordinal equals its CONTROL_AWB_MODE value and
     * attach converts with values()[mode] and ordinal().
     */
    public enum WhiteBalanceValues {
        OFF,
        AUTO,
        INCANDESCENT,
        FLUORESCENT,
        WARM_FLUORESCENT,
        DAYLIGHT,
        CLOUDY_DAYLIGHT,
        TWILIGHT,
        SHADE
    }

    static {
        // The integers are Camera2 CONTROL_AWB_MODE constants, and both tables hold the same five
        // pairs, so modes 0, 4, 7 and 8 have no name and are never offered.
        NAME_BY_MODE.put(Integer.valueOf(1), "auto");
        NAME_BY_MODE.put(Integer.valueOf(2), "incandescent");
        NAME_BY_MODE.put(Integer.valueOf(5), "daylight");
        NAME_BY_MODE.put(Integer.valueOf(3), "fluorescent");
        NAME_BY_MODE.put(Integer.valueOf(6), "cloudy-daylight");
        MODE_BY_NAME.put("auto", Integer.valueOf(1));
        MODE_BY_NAME.put("incandescent", Integer.valueOf(2));
        MODE_BY_NAME.put("daylight", Integer.valueOf(5));
        MODE_BY_NAME.put("fluorescent", Integer.valueOf(3));
        MODE_BY_NAME.put("cloudy-daylight", Integer.valueOf(6));
    }

    public WhiteBalanceBaseFunction() {
        // Title resources follow whiteBalanceEnums one for one; attach stops if the two lengths
        // ever differ.
        int[] titleIds = new int[9];
        titleIds[0] = 2131886597;
        titleIds[1] = 2131886596;
        titleIds[2] = 2131886601;
        titleIds[3] = 2131886599;
        titleIds[4] = 2131886600;
        titleIds[5] = 2131886604;
        titleIds[6] = 2131886598;
        titleIds[7] = 2131886603;
        titleIds[8] = 2131886602;
        this.whitebalanceTitleId = titleIds;
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // A back camera gets false before the superclass check runs.
        if (!CameraUtil.isFrontCamera(env.getCharacteristics())) {
            return false;
        }
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }
        return super.isAvailable(env);
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        // Unlike isAvailable, device support ignores which camera is open and depends only on the
        // configuration flag.
        return CustomConfigurationUtil.isFeaturePreservedInEmui6();
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        String tag = TAG;
        int[] range = env.getCharacteristics().get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        // On a missing or empty mode list or misaligned title table, the arrays keep their
        // previous values, which are null if attach never succeeded.
        if (range == null || range.length == 0 || this.whitebalanceTitleId.length != this.whiteBalanceEnums.length) {
            Log.error(tag, "white balance mode has error!!!");
            return;
        }
        int i;
        if (range.length > 0) {
            ArrayList<WhiteBalanceValues> modeList = new ArrayList(10);
            for (i = 0; i < range.length; i++) {
                StringBuilder stringBuilder = new StringBuilder("range[");
                stringBuilder.append(i);
                stringBuilder.append("]=");
                FeatureConflictUtil.appendAndDebugLog(stringBuilder, range[i], tag);
                // Only named modes are kept; since every key lies between 1 and 6, this check also
                // keeps the values() index inside the enum.
                if (NAME_BY_MODE.containsKey(Integer.valueOf(range[i]))) {
                    modeList.add(WhiteBalanceValues.values()[range[i]]);
                }
            }
            // When the camera reports none of the five named modes, no arrays are created.
            if (modeList.size() == 0) {
                return;
            }
            this.valueNames = new String[modeList.size()];
            this.filteredTitleIds = new int[modeList.size()];
            // The walk follows display order, not the camera's order. Example: range {0, 1, 2, 3,
            // 5} gives modeList AUTO, INCANDESCENT, FLUORESCENT, DAYLIGHT, so valueNames becomes
            // auto, incandescent, daylight, fluorescent with titles from indexes 1, 2, 3, 4. A
            // mode listed twice in range makes the arrays longer than count, leaving trailing null
            // and 0 entries.
            int count = 0;
            i = 0;
            while (i < this.whiteBalanceEnums.length) {
                if (modeList.contains(this.whiteBalanceEnums[i])) {
                    Log.debug(tag, "filterRange contains" + this.whiteBalanceEnums[i]);
                    this.valueNames[count] = NAME_BY_MODE.get(Integer.valueOf(this.whiteBalanceEnums[i].ordinal()));
                    this.filteredTitleIds[count] = this.whitebalanceTitleId[i];
                    count++;
                }
                i++;
            }
        }
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.WHITE_BALANCE;
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParam) {
        // Falls back to "auto" (mode 1) when nothing is stored; the conflict parameter is not
        // used.
        return read("persist_on_awhile", "white_balance_extension", NAME_BY_MODE.get(Integer.valueOf(1)));
    }

    @Override
    public final boolean set(@NonNull String value, boolean needStore, boolean needUpdateSettingImmediately, boolean needNotice) {
        Log.error(TAG, SharedSteps.concat("set value = ", value));
        // value must be one of the five names; any other string makes the lookup return null and
        // the unboxing throw NullPointerException.
        int index = MODE_BY_NAME.get(value).intValue();
        // Capture and preview requests receive the same mode, so preview frames and captured
        // frames use one white balance.
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(index));
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(index));
        SharedSteps.capturePreviewFlow(this.env, null);
        // The request change applies even when needStore is false, since only persistence is
        // skipped; every call that does not throw returns true.
        if (needStore) {
            persist("persist_on_awhile", "white_balance_extension", value);
        }
        return true;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        // Stays null until attach has built the names.
        if (this.valueNames != null) {
            return new ValueSet().setValues(Arrays.asList(this.valueNames));
        }
        return null;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements uiElements = new FixedUiElements();
        // Without aligned arrays from attach, the element set is returned empty and with no icon,
        // title or view id.
        if (this.valueNames != null && this.filteredTitleIds != null && this.filteredTitleIds.length == this.valueNames.length) {
            for (int index = 0; index < this.valueNames.length; index++) {
                uiElements.add(new UiElement().setValue(this.valueNames[index]).setTitleId(this.filteredTitleIds[index]));
            }
            uiElements.setIconId(2131231624).setTitleId(2131888329).setViewId(2131362455);
        }
        return uiElements;
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }
}
