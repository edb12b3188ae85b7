/*
 * Test command that acts on a camera's CameraCharacteristics. It is built from one CSV record
 * naming a flag, a characteristics key and an execute type. GET reports the current value of the
 * key. CHECK compares it with an expected value parsed from the record. SET overwrites the cached
 * value through reflection. The command runs only for CameraCharacteristics objects dispatched
 * under its own flag. Every outcome goes into a two-entry result map that the manager writes to
 * CSV.
 */
package com.huawei.layeredtest.commands;

import app.ui.CameraCapabilityKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.layeredtest.utils.LayeredTestUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class CameraCharacteristicsCommand extends Command {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Only the operate-type "CameraCharacteristics" passes validation.
     */
    private static final Map<String, Class> SUPPORTED_OPERATE_TYPE_MAP =
            new HashMap<String, Class>(DEFAULT_INDEX + 1) {{
                put(CameraCharacteristics.class.getSimpleName(), CameraCharacteristics.class);
            }};
    /**
     * Execute-type names accepted by validation; they match the enum constant names exactly.
     */
    private static final Map<String, Command.ExecuteType> SUPPORTED_EXECUTE_TYPE_MAP =
            new HashMap<String, Command.ExecuteType>(
                    CameraCharacteristicsExecuteType.values().length) {{
                for (CameraCharacteristicsExecuteType type: CameraCharacteristicsExecuteType.values()) {
                    put(type.name(), type);
                }
            }};
    private static final Map<String, Command.Flag> SUPPORTED_FLAG_MAP = new HashMap<String,
            Command.Flag>(CameraCharacteristicsFlag.values().length) {{
        for (CameraCharacteristicsFlag flag: CameraCharacteristicsFlag.values()) {
            put(flag.name(), flag);
        }
    }};
    /**
     * Public field names of CameraCharacteristics mapped to their Field objects, read later as
     * static key constants.
     */
    private static final Map<String, Object> CHARACTERISTICS_FIELD_MAP = new HashMap<String, Object>(
            CameraCharacteristics.class.getFields().length) {{
        for (Field field: CameraCharacteristics.class.getFields()) {
            put(field.getName(), field);
        }
    }};
    /**
     * Extra key names from CameraCapabilityKeys, so keys not declared on CameraCharacteristics can
     * still be named in the table.
     */
    private static final Map<String, Object> SECONDARY_FIELD_MAP = new HashMap<String, Object>(
            CameraCapabilityKeys.class.getFields().length) {{
        for (Field field: CameraCapabilityKeys.class.getFields()) {
            put(field.getName(), field);
        }
    }};
    /**
     * Both field maps merged for validation. Where a name appears in both maps, the
     * CameraCapabilityKeys field overwrites the entry here, because it is added second.
     */
    private static final Map<String, Object> SUPPORTED_KEY_MAP = new HashMap<String, Object>(30) {{
        putAll(CHARACTERISTICS_FIELD_MAP);
        putAll(SECONDARY_FIELD_MAP);
    }};
    /**
     * Starts empty and nothing in this class adds to it, so value-type lookups here succeed only
     * through supportedTypeMap.
     */
    private static final HashMap<String, Class> SPECIAL_VALUE_TYPE_MAP = new HashMap<String, Class>(30);

    public CameraCharacteristicsCommand(@NonNull Map<String, String> record) {
        super(record);
        try {
            // A failed validation is only logged and construction continues. The valueOf lookups
            // below still throw IllegalArgumentException for names outside their enums.
            validateRecord(record);
        } catch (IllegalArgumentException e) {
            Log.info("CameraCharacteristicsCo", "Invalid parameter " + CameraUtil.getExceptionMessage(e));
        }

        executeType = CameraCharacteristicsExecuteType.valueOf(record.get("execute-type"));
        flag = CameraCharacteristicsFlag.valueOf(record.get("flag"));
        try {
            // Field.get(null) reads the static key constant. A name present in
            // CameraCharacteristics takes precedence over CameraCapabilityKeys; a name in neither
            // leaves key untouched.
            Object characteristicsField = CHARACTERISTICS_FIELD_MAP.get(record.get("key"));
            Object secondaryField = SECONDARY_FIELD_MAP.get(record.get("key"));
            if (characteristicsField instanceof Field || secondaryField instanceof Field) {
                key = CHARACTERISTICS_FIELD_MAP.containsKey(record.get("key"))
                        ? ((Field) characteristicsField).get(null) : ((Field) secondaryField).get(null);
            }
        } catch (IllegalAccessException e) {
            Log.info("CameraCharacteristicsCo", "CameraCharacteristicsCommand " + e.getMessage());
        }

        // GET needs no expected value. SET and CHECK resolve value-type from supportedTypeMap
        // first, then from the special map, and parse "value" into that class.
        if (executeType != CameraCharacteristicsExecuteType.GET) {
            valueClass = supportedTypeMap.containsKey(record.get("value-type"))
                    ? supportedTypeMap.get(record.get("value-type"))
                    : SPECIAL_VALUE_TYPE_MAP.get(record.get("value-type"));
            expectedValue = parseArgument(valueClass, record.get("value"));
        }
    }

    /**
     * Reads the live value for key and pairs a TRUE/FALSE verdict with both values as text.
     */
    private <T> Pair<String, String> checkValue(Object characteristics) {
        T actualValue = (T) ((CameraCharacteristics) characteristics)
                .get((CameraCharacteristics.Key) key);
        // Result is "TRUE" only when expectedValue deep-equals actual; arrays compare by contents. A null
        // expectedValue throws, and execute reports ERROR.
        return new Pair<>(Objects.deepEquals(Objects.requireNonNull(expectedValue), actualValue) ? "TRUE" : "FALSE",
                String.format(Locale.ENGLISH, "actualValue:%s ,exceptValue:%s",
                        LayeredTestUtil.objectToString(actualValue),
                        LayeredTestUtil.objectToString(expectedValue)));
    }

    /**
     * Every check must pass: a known value-type, the CameraCharacteristics operate-type, and a
     * known execute type, flag and key. The single | evaluates both value-type lookups before
     * combining them.
     */
    private static void validateRecord(Map<String, String> record) {
        boolean typeCheckResult = supportedTypeMap.containsKey(record.get("value-type"))
                | SPECIAL_VALUE_TYPE_MAP.containsKey(record.get("value-type"));
        if (!(typeCheckResult
                && (SUPPORTED_OPERATE_TYPE_MAP.containsKey(record.get("operate-type"))
                && SUPPORTED_EXECUTE_TYPE_MAP.containsKey(record.get("execute-type"))
                && SUPPORTED_FLAG_MAP.containsKey(record.get("flag"))
                && SUPPORTED_KEY_MAP.containsKey(record.get("key"))))) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid parameter: record:%s. "
                            + "SUPPORTED_OPERATE_TYPE_MAP:%s, SUPPORTED_EXECUTE_TYPE_MAP:%s, SUPPORTED_FLAG_MAP:%s, "
                            + "SUPPORTED_NORMAL_VALUE_TYPE_MAP:%s, SUPPORTED_SPECIAL_VALUE_TYPE_MAP:%s, "
                            + "SUPPORTED_KEY_MAP:%s", record, SUPPORTED_OPERATE_TYPE_MAP, SUPPORTED_EXECUTE_TYPE_MAP,
                    SUPPORTED_FLAG_MAP, supportedTypeMap, SPECIAL_VALUE_TYPE_MAP, SUPPORTED_KEY_MAP));
        }
    }

    /**
     * Returns TRUE even when the key has no value on this device, in which case the value text
     * comes from a null. ERROR is returned only when the object or the resolved key has the wrong
     * type.
     */
    private <T> Pair<String, String> getValue(Object characteristics) {
        if ((characteristics instanceof CameraCharacteristics) && key instanceof CameraCharacteristics.Key) {
            T actualValue = (T) ((CameraCharacteristics) characteristics)
                    .get((CameraCharacteristics.Key) key);
            return new Pair<>("TRUE", LayeredTestUtil.objectToString(actualValue));
        } else {
            return new Pair<>("ERROR", "");
        }
    }

    /**
     * Reaches the private mProperties field of the characteristics and calls its set(key, Object)
     * method, so later get calls return expectedValue. getMethod needs the key's exact runtime
     * class as the first parameter type. Any reflection failure propagates to execute, which
     * reports ERROR.
     */
    private <T> Pair<String, String> setValue(Object characteristics) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        CameraCharacteristics characteristicsView = (CameraCharacteristics) characteristics;
        T oldValue = (T) characteristicsView.get((CameraCharacteristics.Key) key);
        Class characteristicsClass = CameraCharacteristics.class;
        Object cacheView = ReflectClass.getField(characteristicsClass, characteristicsView, "mProperties");
        // cacheView should not be null
        Objects.requireNonNull(cacheView).getClass()
                .getMethod("set", key.getClass(), Object.class)
                .invoke(cacheView, key, expectedValue);

        T newValue = (T) characteristicsView.get((CameraCharacteristics.Key) key);
        String description = String.format(Locale.ENGLISH, "oldValue:%s ,newValue:%s",
                LayeredTestUtil.objectToString(oldValue), LayeredTestUtil.objectToString(newValue));
        return new Pair<>("TRUE", description);
    }

    enum CameraCharacteristicsExecuteType implements Command.ExecuteType {
        SET,
        CHECK,
        GET
    }

    /**
     * The flag the characteristics of a camera are dispatched under when they are first read; that
     * happens once per camera id, as the camera becomes usable, so it is
     * {@link CameraCharacteristicsFlag#ON_CAMERA_OPENED} whatever the id.
     *
     * @param cameraId the camera whose characteristics were read
     * @return the flag
     */
    public static Command.Flag getCameraCharacteristicsFlag(String cameraId) {
        return CameraCharacteristicsFlag.ON_CAMERA_OPENED;
    }

    /**
     * A command runs only when the dispatched flag equals the flag parsed from its record.
     */
    public enum CameraCharacteristicsFlag implements Command.Flag {
        ON_CAMERA_OPENED,
        MODE_IS_AVAILABLE,
        FUNCTION_IS_AVAILABLE,
        BIND_ACTIVITY
    }

    /**
     * The result starts as ERROR with empty extras and becomes ERROR again on any exception. The
     * finally block always puts both entries, so every call returns a map with execute-result and
     * execute-result-extras.
     */
    @Override
    public HashMap execute(Object characteristics, Command.Flag flag) {
        HashMap resultMap = new HashMap(2);
        Pair<String, String> result = new Pair<>("ERROR", "");

        try {
            if (executeType instanceof CameraCharacteristicsExecuteType) {
                switch ((CameraCharacteristicsExecuteType) executeType) {
                    case SET:
                        result = setValue(characteristics);
                        break;
                    case CHECK:
                        result = checkValue(characteristics);
                        break;
                    case GET:
                        result = getValue(characteristics);
                        break;
                    default:
                        break;
                }
            }
        } catch (IllegalArgumentException e) {
            Log.error("CameraCharacteristicsCo", String.format(Locale.ENGLISH,
                    "Execute command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,",
                    characteristics, flag, this, CameraUtil.getExceptionMessage(e)));
            result = new Pair<>("ERROR", CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.error("CameraCharacteristicsCo", String.format(Locale.ENGLISH,
                    "Execute command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,",
                    characteristics, flag, this, CameraUtil.getExceptionMessage(e)));
            result = new Pair<>("ERROR", CameraUtil.getExceptionMessage(e));
        } finally {
            resultMap.put("execute-result", result.first);
            resultMap.put("execute-result-extras", result.second);
        }

        return resultMap;
    }

    /**
     * The instanceof test already rejects null. The flag must be non-null here, since its equals
     * is called; dispatch guarantees this.
     */
    @Override
    public boolean matches(Object characteristics, Command.Flag flag) {
        return characteristics != null && (characteristics instanceof CameraCharacteristics)
                && flag.equals(this.flag);
    }

    /**
     * Returns null for every class and representation; no special value type is parsed here.
     */
    @Override
    final Object parseSpecial(Class valueClass, String representation) {
        return null;
    }
}
