package com.huawei.layeredtest.commands;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.layeredtest.utils.LayeredTestUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The intent command
 *
 */
public final class IntentCommand extends Command {
    public static final int DEFAULT_INDEX = 0;
    private static final Map<String, Class> supportedClassMap = new HashMap<String, Class>(1) {
        {
            put(Intent.class.getSimpleName(), Intent.class);
        }
    };
    private static final Map<String, ExecuteType> supportedExecuteTypeMap = new HashMap<String, ExecuteType>(1) {
        {
            for (IntentExecuteType item : IntentExecuteType.values()) {
                put(item.name(), item);
            }
        }
    };
    private static final Map<String, Flag> supportedFlagMap = new HashMap<String, Flag>(1) {
        {
            for (IntentFlag item : IntentFlag.values()) {
                put(item.name(), item);
            }
        }
    };
    /**
     * Always empty, so only the normal type table can supply a value class.
     */
    private static final HashMap supportedSpecialTypeMap = new HashMap(1);

    /**
     * Constructor, Init key-value to the corresponding parameter.
     *
     * @param params command parameters
     */
    public IntentCommand(@NonNull Map<String, String> params) {
        super(params);
        boolean isNormalType = supportedTypeMap.containsKey(params.get("value-type"));
        boolean isSpecialType = supportedSpecialTypeMap.containsKey(params.get("value-type"));
        boolean isSupportType = isNormalType || isSpecialType;
        boolean isClassType = supportedClassMap.containsKey(params.get("operate-type"));
        // Without a supported value type, operate type, execute type and flag must all be supported
        if (!isSupportType && (!isClassType || !supportedExecuteTypeMap.containsKey(params.get("execute-type"))
                || !supportedFlagMap.containsKey(params.get("flag")))) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid parameter: record:%s. " +
                            "SUPPORTED_EXECUTE_TYPE_MAP:%s, SUPPORTED_FLAG_MAP:%s, SUPPORTED_OPERATE_TYPE_MAP:%s, " +
                            "sSupportedNormalValueTypeMap:%s, SUPPORTED_SPECIAL_VALUE_TYPE_MAP:%s", params, supportedExecuteTypeMap, supportedFlagMap,
                    supportedClassMap, IntentCommand.supportedTypeMap, IntentCommand.supportedSpecialTypeMap));
        }
        executeType = IntentExecuteType.valueOf(params.get("execute-type"));
        flag = IntentFlag.valueOf(params.get("flag"));
        key = params.get("key");

        // A Get only reads the key, so no value type or value is parsed and expectedValue stays
        // null.
        if (executeType != IntentExecuteType.Get) {
            boolean isNormalClassType = supportedTypeMap.containsKey(params.get("value-type"));
            // Get corresponding value class to execute
            valueClass = isNormalClassType ? supportedTypeMap.get(params.get("value-type")) : (Class) IntentCommand
                    .supportedSpecialTypeMap.get(params.get("value-type"));
            String rawValue = params.get("value");
            // call parseArgument after determine what type Class is.
            Object parseValue = parseArgument(valueClass, rawValue);
            expectedValue = parseValue;
        }
    }

    /**
     * Check the whether the expected value is equal to the exist value in bundle or not.
     *
     * @param object arguments used to get Bundle
     * @return result with actual value and expected value
     */
    private Pair<String, String> checkExtraEquals(Object object) {
        final String result;
        Intent intent = (Intent) object;
        BaseBundle bundle = intent.getExtras();
        // An Intent without extras throws here, and execute reports the exception as ERROR.
        Objects.requireNonNull(bundle);
        Object actualValue = bundle.get((String) key);
        // Comparison uses equals on the parsed object, so the stored extra must match its boxed
        // type exactly: an Integer 1 is not equal to a Long 1. Array values compare by contents.
        if (Objects.deepEquals(Objects.requireNonNull(expectedValue), actualValue)) {
            result = "TRUE";
        } else {
            result = "FALSE";
        }
        String resultExtra = String.format(Locale.ENGLISH, "actualValue:%s ,exceptValue:%s", LayeredTestUtil.objectToString(actualValue),
                LayeredTestUtil.objectToString(expectedValue));
        return new Pair<>(result, resultExtra);
    }

    /**
     * Get the value of the key in bundle.
     *
     * @param object arguments used to get Bundle
     * @return result with the actual value
     */
    private Pair<String, String> checkExtraPresent(Object object) {
        Intent intent = (Intent) object;
        BaseBundle bundle = intent.getExtras();
        Objects.requireNonNull(bundle);
        Object actualValue = bundle.get((String) key);
        Pair<String, String> pair = new Pair<>("TRUE", LayeredTestUtil.objectToString(actualValue));
        return pair;
    }

    /**
     * Set value for the key in bundle.
     *
     * @param object arguments used to get Bundle
     * @return result with oldValue Object and newValue Object
     */
    private Pair<String, String> setExtraValue(Object object) {
        // The extras Bundle is read by reflection, so the value is written into the Intent's own
        // Bundle rather than into the copy returned by getExtras.
        Object mExtras = ReflectClass.getField(Intent.class, object, "mExtras");
        Bundle bundle;
        bundle = mExtras instanceof Bundle ? (Bundle) mExtras : null;
        if (bundle == null) {
            return new Pair<>("ERROR", "There is no mExtras in Intent");
        }
        Object maybeKey = key;
        if (!(maybeKey instanceof String)) {
            return new Pair<>("ERROR", "commandKey is not String");
        }
        Object oldValue = bundle.get((String) maybeKey);
        // Writing into the backing map stores the value without type-specific putters, so any
        // parsed type, including arrays of boxed values, can be set.
        Object mMap = ReflectClass.getField(BaseBundle.class, bundle, "mMap");
        // If the map is not an ArrayMap, nothing is written, yet the result is still TRUE; old and
        // new values then show the same content.
        if (mMap instanceof ArrayMap) {
            ArrayMap<String, Object> map = (ArrayMap<String, Object>) mMap;
            Objects.requireNonNull(map);
            map.put((String) key, expectedValue);
        }
        Object newValue = bundle.get((String) key);
        String resultExtra = String.format(Locale.ENGLISH, "oldValue:%s ,newValue:%s", LayeredTestUtil.objectToString(oldValue),
                LayeredTestUtil.objectToString(newValue));
        Pair<String, String> resultPair = new Pair<>("TRUE", resultExtra);
        return resultPair;
    }

    @Override
    public final HashMap execute(Object object, Flag flag) {
        final String tag = TAG;
        // The result starts as a copy of the command parameters, so callers get the inputs back
        // together with the two result keys.
        HashMap<String, String> resultMap = new HashMap<>(params);
        Pair<String, String> resultPair;
        // Stays ERROR with empty extras when the execute type is not an IntentExecuteType or hits
        // the default case.
        resultPair = new Pair<>("ERROR", "");
        try {
            Enum maybeExecuteType = executeType;
            if (maybeExecuteType instanceof IntentExecuteType) {
                switch ((IntentExecuteType) maybeExecuteType) {
                    case Set:
                        resultPair = setExtraValue(object);
                        break;
                    case Check:
                        resultPair = checkExtraEquals(object);
                        break;
                    case Get:
                        resultPair = checkExtraPresent(object);
                        break;
                    default:
                        break;
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.error(tag, String.format(Locale.ENGLISH, "Execute command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,", object, flag, this,
                    CameraUtil.getExceptionMessage(ex)));
            resultPair = new Pair<>("ERROR", CameraUtil.getExceptionMessage(ex));
        } catch (Exception ex) {
            // Execute result is error, so log will be print directly
            Log.error(tag, String.format(Locale.ENGLISH, "Execute command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,", object, flag, this,
                    CameraUtil.getExceptionMessage(ex)));
            resultPair = new Pair<>("ERROR", CameraUtil.getExceptionMessage(ex));
        } finally {
            // Put the result of execute methods into resultMap
            resultMap.put("execute-result-extras", resultPair.second);
            resultMap.put("execute-result", resultPair.first);
        }
        return resultMap;
    }

    @Override
    public final boolean matches(@NonNull Object object, @NonNull Flag flag) {
        // The flag passed in is compared with the command's own flag, and the object must be an
        // Intent.
        return object instanceof Intent && flag.equals(IntentCommand.this.flag);
    }

    @Override
    final Object parseSpecial(Class valueClass, String value) {
        return null;
    }

    /**
     * Enum class for execute type.
     */
    enum IntentExecuteType implements ExecuteType {
        /**
         * Constant names must match the "execute-type" parameter exactly, because valueOf is
         * case-sensitive.
         */
        Set,
        Check,
        Get
    }

    public enum IntentFlag implements Flag {
        LowBatteryController,
        BatteryController,
    }
}
