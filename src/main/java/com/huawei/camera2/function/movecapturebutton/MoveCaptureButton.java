/*
 * Provides an on/off function that stores its value and passes it to the movable capture button
 * view. `set` looks up the capture button view from the UI service on every call, optionally
 * persists the value, and then forwards a boolean to whichever of two layout types the view turns
 * out to be. `get` reads the stored value under the same key and flags, falls back to a configured
 * default, and returns "off" whenever the conflict parameter is disabled. `getUiElements` builds
 * the menu entry, and picks its remark text by whether the device reports a nonzero curved side
 * padding.
 */
package com.huawei.camera2.function.movecapturebutton;

import app.shared.util.helper.LogHelper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButtonLayout;

import java.util.Arrays;

public class MoveCaptureButton extends FunctionBase {
    private static final String TAG = "MOVE_CAPTURE_BUTTON";
    /**
     * Assigned only in `set`, so it stays null until the first `set` call and afterwards holds the
     * view returned by the most recent lookup.
     */
    private ViewGroup captureButton;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
    }

    @Override
    public void detach(boolean temporary) {
        super.detach(temporary);
    }

    @Override
    public boolean set(@NonNull String value, boolean store, boolean cache, boolean notify) {
        // Refreshed on every call, so `setFunctionValueToView` always targets the view from the
        // latest lookup.
        captureButton = env.getUiService().getMoveCaptureButton();
        // Persisting depends only on `store`; `cache` and `notify` are not read here. The value is
        // written unchanged, so a string other than "on" is stored as given while the view still
        // receives false.
        if (store) {
            persist("persist_forever", "move_capture_extension", false, true, value);
        }
        // Only the exact string "on" turns the view on; "off" or any other text turns it off.
        if ("on".equals(value)) {
            setFunctionValueToView(true);
        } else {
            setFunctionValueToView(false);
        }
        return true;
    }

    private void setFunctionValueToView(boolean value) {
        // A view of neither layout type, or a null view (`instanceof` is false for null), receives
        // nothing.
        if (captureButton instanceof MetaBallLayout) {
            ((MetaBallLayout) captureButton).setFunctionValueToView(value);
        } else if (captureButton instanceof SideCaptureButtonLayout) {
            ((SideCaptureButtonLayout) captureButton).setFunctionValueToView(value);
        }
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        boolean defaultValue = CustUtil.isFloatingButtonShownDefault();
        // A disabled conflict parameter overrides storage, so "off" is returned without reading
        // the stored value.
        if (conflictParam.isDisabled()) {
            return "off";
        }
        // Uses the same store name, key and flags that `set` writes with; the fallback is "on"
        // only when the floating button is configured to show by default.
        return read("persist_forever", "move_capture_extension", false, true,
                defaultValue ? "on" : "off");
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(
                "off",
                "on"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Curved-side devices show the side capture description instead of the movable one
        if (context != null && CustomConfigurationUtil.getCurvedSidePadding(context) != 0) {
            // Both branches build the same entry and differ only in the remark string; for
            // example, a curved side padding of 0 takes the else branch and shows
            // `move_capture_description`.
            return LogHelper.addUiElement("off", new FixedUiElements())
                    .add(new UiElement()
                            .setValue("on"))
                    .setIconId(R.drawable.ic_virtual_shutter)
                    .setTitleId(R.string.move_capture_button)
                    .setRemarkId(R.string.side_capture_description)
                    .setViewId(R.id.feature_move_capture_button);
        } else {
            return LogHelper.addUiElement("off", new FixedUiElements())
                    .add(new UiElement()
                            .setValue("on"))
                    .setIconId(R.drawable.ic_virtual_shutter)
                    .setTitleId(R.string.move_capture_button)
                    .setRemarkId(R.string.move_capture_description)
                    .setViewId(R.id.feature_move_capture_button);
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.MOVE_CAPTURE_BUTTON;
    }
}
