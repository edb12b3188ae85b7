/*
 * Offers a delay choice of 0, 2, 5 or 10 seconds as menu entries and as the supported value set,
 * and keeps the chosen value per camera facing. get reads the stored choice for the current facing
 * and falls back to a default; set stores it when asked and forwards it to a WaterDropRequest.
 * attach creates that request once, registers it on the environment bus and notifies it, and
 * detach unregisters it. attach must run before set, since set uses the request it creates.
 */
package com.huawei.camera2.function.timercapture;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.Arrays;

/**
 * Timer capture function.
 */
public class WaterDropTimerCaptureFunction extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_"
            + WaterDropTimerCaptureFunction.class.getSimpleName();

    /**
     * Delays in seconds; index 0 is the off entry and the others become counted titles, so menu
     * entries and supported values follow this order.
     */
    private static int[] VALUE_ARRAY = new int[]{
            0, 2, 5, 10
    };

    private WaterDropRequest mRequest;

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.WATER_DROP_TIMER_CAPTURE;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Sized for the four delays; slot 0 takes a plain string resource, while slots 1 to 3 are
        // filled by the loop below.
        String[] mSupporterTimer = new String[4];
        mSupporterTimer[0] = context.getResources().getString(2131427786);
        for (int i = 1; i < VALUE_ARRAY.length; i++) {
            // The delay is passed both as the plural quantity and as the format argument, so 5
            // picks the plural form for five and inserts 5.
            mSupporterTimer[i] = context.getResources().getQuantityString(2131492871, VALUE_ARRAY[i], VALUE_ARRAY[i]);
            mSupporterTimer[i] = LocalizeUtil.getStringInLocalDirection(mSupporterTimer[i]);
        }
        return new FixedUiElements()
            .add(new UiElement().setValue(String.valueOf(VALUE_ARRAY[0])).setTitleString(mSupporterTimer[0]))
            .add(new UiElement().setValue(String.valueOf(VALUE_ARRAY[1])).setTitleString(mSupporterTimer[1]))
            .add(new UiElement().setValue(String.valueOf(VALUE_ARRAY[2])).setTitleString(mSupporterTimer[2]))
            .add(new UiElement().setValue(String.valueOf(VALUE_ARRAY[3])).setTitleString(mSupporterTimer[3]))
            .setIconId(2130838501)
            .setTitleId(2131428546)
            .setViewId(R.id.feature_water_drop);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(
            new String[]{String.valueOf(VALUE_ARRAY[0]), String.valueOf(VALUE_ARRAY[1]), String.valueOf(VALUE_ARRAY[2]), String.valueOf(VALUE_ARRAY[3])}));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        boolean isFront = this.env.isFrontCamera();
        String value = null;
        // Each facing has its own key, so a delay set on the back camera does not carry over to
        // the front.
        String key = isFront ? "front_timer_capture_extension"
                : "back_timer_capture_extension";
        value = read("persist_forever", key, true, false, null);
        if (value == null) {
            // Only the front camera consults a customized default, and it is used only if it
            // equals one of the offered delays: 5 gives "5", while 3 matches nothing and falls
            // through to "0".
            if (isFront) {
                int defaultTimerValue = CustomConfigurationUtil.getCustDefaultFrontTimerValue(AppUtil.getContext());
                for (int num : VALUE_ARRAY) {
                    if (defaultTimerValue == num) {
                        value = String.valueOf(defaultTimerValue);
                        return value;
                    }
                }
            }
            // Reached when nothing is stored for the back camera, or when the front default is not
            // an offered delay.
            value = String.valueOf(VALUE_ARRAY[0]);
        }
        return value;
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        if (persist) {
            boolean isFront = this.env.isFrontCamera();
            String key = isFront ? "front_timer_capture_extension"
                    : "back_timer_capture_extension";
            persist("persist_forever", key, true, false, value);
        }
        // Runs whether or not the value was persisted, and always passes false as the last flag to
        // the request.
        mRequest.set(env, value, persist, fromUser, false);
        return true;
    }

    @Override
    public void attach(FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // The request outlives detach, so a later attach registers the same instance again.
        if (mRequest == null) {
            mRequest = new WaterDropRequest();
        }
        environment.getBus().register(mRequest);
        mRequest.handleAttach();
    }

    @Override
    public void detach(boolean forever) {
        super.detach(forever);
        if (mRequest != null) {
            env.getBus().unregister(mRequest);
            mRequest.handleDettach();
        }
    }

}
