/*
 * Produces step-count and calorie text for a widget from values read out of HealthStore, falling
 * back to a step count pushed in through setValue. It reports itself as realtime. isSubscribed is
 * true only when formatKey is in the key list KeyListProvider returns for 3.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.secure.android.common.util.LogsUtil;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class StepCountText extends WidgetContent {
    public static final String TAG = "WM_" + StepCountText.class.getSimpleName();
    
    /**
     * Holds the last STEPS value from setValue. getText returns it only when the store has no user
     * step count.
     */
    public String stepCount = "0";
    
    public StepCountText() {
    }

    @Override
    public final String getText(Context context) {
        // The inherited healthStore field is reassigned from HealthStore.getInstance on every
        // call.
        healthStore = HealthStore.getInstance(context);
        switch (formatKey) {
            case "STEPS": {
                String userStepCount = healthStore.getValue("HEALTH_USER_STEP_TAG");
                return TextUtils.isEmpty(userStepCount) ? stepCount : userStepCount;
            }
            case "CALORIE": {
                DecimalFormat df;
                // One decimal place; separators follow the default locale.
                df = new DecimalFormat("##0.0");
                String userStepCount = healthStore.getValue("HEALTH_USER_STEP_TAG");
                String originStepCount = healthStore.getValue("HEALTH_ORIGIN_STEP_TAG");
                String caloriesCount = healthStore.getValue("HEALTH_ORIGIN_CALORIES_TAG");
                // A per-step rate is used only when both origin values are present and the origin
                // step count parses above 0.001. A bad origin count is logged and leaves the rate
                // at 0.
                boolean realCaloriesCount = false;
                try {
                    if (originStepCount != null && !originStepCount.isEmpty()
                            && caloriesCount != null && !caloriesCount.isEmpty()) {
                        try {
                            if (Float.parseFloat(originStepCount) > 0.001F) {
                                realCaloriesCount = true;
                            }
                        } catch (Exception e) {
                            LogsUtil.d(TAG, "exception");
                        }
                    }
                    float calories = 0.0F;
                    if (realCaloriesCount) {
                        calories = Float.parseFloat(caloriesCount) / Float.parseFloat(originStepCount);
                    }
                    float standardCalories = 0.0F;
                    // Example: 80000 origin calories over 2000 origin steps give a rate of 40, and
                    // 5000 user steps give 40 * 5000 / 1000 = 200.0. Without a usable rate, 1000
                    // user steps give 0.04 * 1000 = 40.0. Without user steps the calorie value is
                    // divided by 1000, or an empty string is returned when it is missing.
                    if (TextUtils.isEmpty(userStepCount)) {
                        if (TextUtils.isEmpty(caloriesCount)) {
                            return "";
                        }
                        standardCalories = Float.parseFloat(caloriesCount) / 1000.0F;
                    } else if (!(calories > 0.001F)) {
                        standardCalories = 0.04F * Float.parseFloat(userStepCount);
                    } else {
                        standardCalories = (calories * Float.parseFloat(userStepCount)) / 1000.0F;
                    }
                    return df.format(standardCalories);
                } catch (NumberFormatException e) {
                    LogsUtil.f(TAG, " float parse exception " + e.getLocalizedMessage());
                    return "";
                }
            }
            default:
                return formatKey;
        }
    }

    @Override
    public final boolean isRealtime() {
        return Boolean.valueOf(true);
    }

    @Override
    public final void setValue(final String key, @NonNull final String value) {
        if (TextUtils.equals(key, "STEPS")) {
            stepCount = value;
        }
    }

    @Override
    public final boolean isSubscribed() {
        boolean result = false;
        List<String> keys = KeyListProvider.getKeys(3);
        if (keys == null) {
            return result;
        }

        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals((String) iterator.next(), this.formatKey)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
