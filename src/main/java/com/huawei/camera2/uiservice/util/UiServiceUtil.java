/*
 * Static helpers that fit UI elements and values to what a function's value set supports, call
 * function.set with timing logs, and load resources. A value set is either a list of strings or a
 * float range given by min and max. filterUiElements trims or mutates an element in place to match
 * that set. getValueInValueSet picks a usable value, trying an exact or nearest listed value, an
 * in-range number, the function's default, the first listed value, and finally the range minimum.
 * Condition carries the three flags that functionSet forwards.
 */
package com.huawei.camera2.uiservice.util;

import common.util.text.log.LogHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for filtering ui elements and setting function values.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("MS_MUTABLE_COLLECTION")
public class UiServiceUtil {

    // ==================================================================
    // The constants
    // ==================================================================
    public static final List<FeatureId> SET_VALUE_ON_DISABLED_FEATURE_ID = Arrays.asList(
            FeatureId.BEAUTY_LEVEL,
            FeatureId.BACK_SKIN_SMOOTH,
            FeatureId.BEAUTY_PORTRAIT
            );

    private static final String TAG = LogHelper.makeTag(UiServiceUtil.class, LogHelper.start("UI_"));

    /**
     * Throwing here stops instances from being created, even by a subclass.
     */
    protected UiServiceUtil() {
        throw new UnsupportedOperationException();
    }

    // ==================================================================
    // Static methods
    // ==================================================================

    // Filter the UiElement according to provided valueSet
    public static UiElementInterface filterUiElements(UiElementInterface uiElement, ValueSetInterface valueSet) {
        // Null means there is nothing to show; otherwise the same object is returned after being
        // changed in place. A range element is dropped when min >= max, so min 0 and max 0 give
        // null.
        if (valueSet == null || uiElement == null) {
            return null;
        }
        if (uiElement instanceof RangeUiElement) {
            if (valueSet.getMinValue() >= valueSet.getMaxValue()) {
                return null;
            }
            ((RangeUiElement) uiElement).setMinValue(valueSet.getMinValue());
            ((RangeUiElement) uiElement).setMaxValue(valueSet.getMaxValue());
            return uiElement;
        }
        List<String> newValues = valueSet.getValues();
        if (newValues == null || newValues.size() == 0) {
            return null;
        }
        if (uiElement instanceof UnfixedUiElements) {
            ((UnfixedUiElements) uiElement).setValues(valueSet.getValues());
            return uiElement;
        } else if (uiElement instanceof FixedUiElements) {
            // The capacity of 10 is only an initial size; the list grows as needed.
            List<UiElementInterface> newElements = new ArrayList<>(10);
            // The outer loop runs over the set's values, so kept children follow the value set's
            // order: values [b, a] with children [a, b, c] give [b, a]. A value listed twice adds
            // its child twice.
            for (String value : newValues) {
                for (UiElementInterface ele : ((FixedUiElements) uiElement).getChildElements()) {
                    if (value != null && value.equals(ele.getValue())) {
                        newElements.add(ele);
                    }
                }
            }
            ((FixedUiElements) uiElement).setChildElements(newElements);
            return uiElement;
        } else if (uiElement instanceof UiElement) {
            // Any other element type, or a plain element whose value is not listed, ends in null.
            if (newValues.contains(uiElement.getValue())) {
                return uiElement;
            }
        }
        return null;
    }

    /**
     * The condition fields are read directly, so condition must not be null. Its flags are passed
     * in the order persist, fromUser, fromAttach. The log line reads like "function.set f=v
     * [persist] [extra] [Nms]", where the timing covers only the set call.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
    public static void functionSet(@NonNull FunctionInterface function, @NonNull String value,
            UiServiceUtil.Condition condition, String extraLog) {
        long timeSt = System.nanoTime();
        function.set(value, condition.isPersist, condition.isFromUser, condition.isFromAttach);
        long timeEd = System.nanoTime();
        StringBuilder builder = new StringBuilder().append("function.set ").append(function).append("=").append(value);
        LogHelper.appendAll(builder, (condition.isPersist ? " [persist]" : ""), " [", extraLog, "] [");
        Log.info(TAG, builder.append(Util.getMillSeconds(timeSt, timeEd)).append("ms]").toString());
    }

    /**
     * Loads the drawable of the id from the context; an id of 0 or a missing context gives null.
     *
     * @param drawableId the drawable resource id
     * @param context the context to load it from
     * @return the drawable, or null
     */
    public static Drawable getDrawable(int drawableId, Context context) {
        // Passing a null default means the result depends only on the id and the context.
        return getDrawable(drawableId, null, context);
    }

    public static Drawable getDrawable(int drawableId, Drawable defaultDrawable, Context context) {
        // A supplied default wins even when drawableId is non-zero.
        if (defaultDrawable != null) {
            return defaultDrawable;
        }
        return (drawableId != 0 && context != null) ? context.getDrawable(drawableId) : null;
    }

    public static FunctionInterface getFunction(@NonNull List<FunctionInterface> functionList,
            @NonNull FeatureId featureID) {
        // Returns the first function with this feature id, in list order, or null when none
        // matches.
        for (FunctionInterface function : functionList) {
            if (function.getFeatureId() == featureID) {
                return function;
            }
        }
        return null;
    }

    public static String getString(int stringId, Context context) {
        // A null context or an id of 0 gives null.
        if (context == null) {
            return null;
        }
        return (stringId != 0) ? context.getString(stringId) : null;
    }

    /**
     * For example, with no listed values, a range of 0 to 10 and value "15", the exact lookup
     * fails. A function default of "5" is then returned, and if the default is also out of range
     * the result is "0.0" from the range minimum. Null comes back only when every step fails.
     */
    public static String getValueInValueSet(ValueSetInterface valueSet, String value, FunctionInterface function) {
        if (valueSet == null) {
            return null;
        }
        String realValue = getValueInValueSet(valueSet, value);
        if (realValue == null && function != null) {
            // fall back to the function's default value within the limited value set
            String defValue = function.get(new ConflictParam().restoreDefault().setLimitedValueSet(valueSet));
            if (defValue != null) {
                realValue = getValueInValueSet(valueSet, defValue);
            }
        }
        // This fallback runs when neither the given value nor the function default fits the set.
        if (realValue == null) {
            List<String> values = valueSet.getValues();
            if (values != null && values.size() > 0) {
                realValue = values.get(0);
            } else {
                float minValue = valueSet.getMinValue();
                float maxValue = valueSet.getMaxValue();
                if (minValue < maxValue) {
                    // String.valueOf on a float gives a form like "0.0", which may differ from how
                    // values are written elsewhere.
                    realValue = String.valueOf(valueSet.getMinValue());
                }
            }
        }
        return realValue;
    }

    /**
     * Returns the position of the first element whose value equals the given one, or -1 for a null
     * list or no match.
     */
    public static int indexOfUiElements(List<UiElementInterface> elements, String value) {
        if (elements == null) {
            return -1;
        }
        int index = 0;
        for (UiElementInterface element : elements) {
            if (element.getValue().equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The list is checked first and the range second. The range check also runs when a list exists
     * but nothing in it matched.
     */
    private static String getValueInValueSet(ValueSetInterface valueSet, String value) {
        String realValue = null;
        List<String> values = valueSet.getValues();
        if (values != null) {
            if (values.contains(value)) {
                realValue = value;
            } else {
                // A non-numeric value skips the nearest-value search, and a negative index from
                // MathUtil.indexOf counts as no match.
                Float floatValue = MathUtil.toFloat(value);
                if (floatValue != null) {
                    int nearestIndex = MathUtil.indexOf(values, floatValue);
                    if (nearestIndex >= 0) {
                        realValue = values.get(nearestIndex);
                    }
                }
            }
        }
        if (realValue == null) {
            float minValue = valueSet.getMinValue();
            float maxValue = valueSet.getMaxValue();
            if (minValue < maxValue) {
                Float floatValue = MathUtil.toFloat(value);
                // The bounds are inclusive and the value is returned as given, so "10" in a range
                // of 0 to 10 stays "10".
                if (floatValue != null && floatValue >= valueSet.getMinValue() &&
                        floatValue <= valueSet.getMaxValue()) {
                    realValue = value;
                }
            }
        }
        return realValue;
    }

    /**
     * The fields are package-private and read directly by functionSet; the constructor's
     * isUserSelect argument fills isFromUser.
     */
    public static class Condition {
        boolean isPersist;
        boolean isFromUser;

        boolean isFromAttach;

        public Condition(boolean isPersist, boolean isUserSelect, boolean isFromAttach) {
            this.isPersist = isPersist;
            this.isFromUser = isUserSelect;
            this.isFromAttach = isFromAttach;
        }
    }
}
