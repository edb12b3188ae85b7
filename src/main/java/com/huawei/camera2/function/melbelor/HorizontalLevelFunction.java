/*
 * Turns the horizontal level setting on and off and shows a MelbeLorView over the camera preview
 * while it is on. set stores the value, adds the view to the preview area and subscribes it to
 * orientation angles, while get reads the stored value back. Showing waits until the first preview
 * layout size event has arrived, which isInitPreviewLayoutSize tracks, and horizonViewState lets
 * that event show the view for a value set earlier. detach undoes the subscriptions, hides and
 * removes the view and resets that flag.
 */
package com.huawei.camera2.function.melbelor;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

/**
 * Manage horizontal level
 *
 */
public class HorizontalLevelFunction extends FunctionBase {
    /**
     * Becomes true on the first preview layout size event after attach and false again in detach;
     * while it is false, a final set of "on" adds the view but leaves it hidden.
     */
    private boolean isInitPreviewLayoutSize = false;
    private MelbeLorView melbeLorView;
    private OrientationAngleService orientationAngleService;
    /**
     * Last value given to set, which onPreviewLayoutSizeChanged reads to decide whether to show
     * the view once the preview size is known.
     */
    private String horizonViewState;
    /**
     * Passes each new orientation angle to the view; raw sensor data is ignored.
     */
    private OrientationAngleService.OrientationAngleCallback orientationAngleCallback =
            new OrientationAngleService.OrientationAngleCallback() {
        @Override
        public void onOrientationAngleChanged(int orientationAngle) {
            if (null != melbeLorView) {
                melbeLorView.updateAngle(orientationAngle);
            }
        }

        @Override
        public void onSensorDataChanged(float x, float y, float z) {
        }
    };

    /**
     * Visibility changes are posted to the main thread through HandlerThreadUtil, and nothing
     * happens if the view was never created.
     */
    private void showMelbeLor(final boolean needShow) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (melbeLorView != null) {
                    if (needShow) {
                        melbeLorView.show();
                    } else {
                        melbeLorView.hide();
                    }
                }
            }
        });
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);

        // Registering on the bus delivers an already posted sticky PreviewLayoutSizeChanged event
        // at once, so a size that was known before attach still lets the view appear.
        if (env.getBus() != null) {
            env.getBus().register(this);
        }
    }

    @Override
    public void detach(boolean detachByModuleChange) {
        super.detach(detachByModuleChange);
        if (orientationAngleService != null) {
            orientationAngleService.removeOrientationAngleCallback(orientationAngleCallback);
        }
        showMelbeLor(false);
        // Reset so that, after a later attach, the view stays hidden until a fresh preview size
        // event arrives.
        isInitPreviewLayoutSize = false;
        // Removes the view from the preview area before it is detached; melbeLorView may still
        // be null if the value was never on.
        env.getUiService().removeViewIn(melbeLorView, Location.PREVIEW_AREA);
        if (melbeLorView != null) {
            melbeLorView.hide();
        }
        if (env.getBus() != null) {
            env.getBus().unregister(this);
        }
    }

    @Override
    @Nullable
    public String get(@NonNull final ConflictParamInterface conflictParam) {
        // A disabled conflict forces "off" without reading storage; otherwise the persisted value
        // is returned, or "off" when none was stored.
        if (conflictParam.isDisabled()) {
            return "off";
        }
        return read(
                "persist_forever",
                "horizon_level_extension",
                false,
                true,
                "off");
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.HORIZONTAL_LEVEL;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet()
                .setValues(Arrays.asList("on","off"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("on"))
                .add(new UiElement()
                        .setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_horizon)
                .setTitleId(R.string.horizontal_level)
                .setViewId(R.id.feature_horizonlevelview);
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (null == event) {
            return;
        }
        // Only the first event after attach has an effect, and later size changes do nothing; if
        // the last value set was "on", the view is shown now.
        if (!isInitPreviewLayoutSize) {
            isInitPreviewLayoutSize = true;
            if ("on".equals(horizonViewState) && isInitPreviewLayoutSize) {
                showMelbeLor(true);
            }
        }
    }

    @Override
    public boolean set(@NonNull final String value, final boolean isPersistent, final boolean isAnimated, boolean isFinal) {
        // Storage is written only for persistent sets, while the in-memory state below changes
        // either way.
        if (isPersistent) {
            persist(
                    "persist_forever",
                    "horizon_level_extension",
                    false,
                    true,
                    value);
        }
        horizonViewState = value;
        // Any value other than "off" creates the view once, reuses it afterwards, places it in the
        // preview area and subscribes to angles; "off" only takes the view out of the preview
        // area.
        if (!"off".equals(value)) {
            if (melbeLorView == null) {
                melbeLorView = new MelbeLorView(env.getContext());
                // Starts hidden so it appears only through showMelbeLor after the preview size
                // is known.
                melbeLorView.setVisibility(View.GONE);
                melbeLorView.setId(R.id.feature_horizonlevelview);
            }
            env.getUiService().addViewIn(melbeLorView, Location.PREVIEW_AREA);
            orientationAngleService = env.getPlatformService().getService(OrientationAngleService.class);
            if (orientationAngleService != null) {
                orientationAngleService.addOrientationAngleCallback(orientationAngleCallback);
            }
        } else {
            if (melbeLorView != null) {
                env.getUiService().removeViewIn(melbeLorView, Location.PREVIEW_AREA);
            }
        }
        // A final set can only show the view, and only once the preview size is known; for
        // example, set("on", true, false, true) right after attach leaves the view hidden until
        // onPreviewLayoutSizeChanged runs. A non-final set shows the view at once for "on" and
        // hides it for any other value.
        if (isFinal) {
            if ("on".equals(value) && isInitPreviewLayoutSize) {
                showMelbeLor(true);
            }
        } else {
            showMelbeLor("on".equals(value));
        }
        return super.set(value, isPersistent, isAnimated, isFinal);
    }
}
