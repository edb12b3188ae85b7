/*
 * Turns one test record into a command that reads, checks or overwrites a single key of a
 * CaptureResult passed to a completed-capture flow. The constructor validates the record against
 * the lookup maps and resolves the key from a public static field of CaptureResult or
 * CaptureResultKeys. It also parses the expected value for Set and Check records; parseSpecial can
 * build a Face from JSON. matches selects CaptureResult objects that carry the record's flag, and
 * execute dispatches to readValue, checkValue or writeValue, packing the outcome into a two-entry
 * map.
 */
package com.huawei.layeredtest.commands;

import app.ui.CaptureResultKeys;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.layeredtest.utils.LayeredTestUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CaptureResultCommand for Camera Layered Test
 */
public final class CaptureResultCommand extends Command {
    /**
     * SUPPORTED_OPERATE_TYPE_MAP
     */
    private static final Map<String, Class> SUPPORTED_OPERATE_TYPE_MAP = new HashMap<String, Class>(1) {
        {
            // Only the name "CaptureResult" is accepted as operate-type.
            put(CaptureResult.class.getSimpleName(), CaptureResult.class);
        }
    };
    /**
     * SUPPORTED_EXECUTE_TYPE_MAP
     */
    private static final Map<String, ExecuteType> SUPPORTED_EXECUTE_TYPE_MAP = new HashMap<String, ExecuteType>(1) {
        {
            // Keyed by enum name, so valueOf in the constructor cannot fail once validation
            // passes.
            for (CaptureResultExecuteType type : CaptureResultExecuteType.values()) { put(type.name(), type); }
        }
    };
    /**
     * SUPPORTED_FLAG_MAP
     */
    private static final Map<String, Flag>  SUPPORTED_FLAG_MAP = new HashMap<String, Flag>(CaptureResultFlag.values().length) {
        {
            // Flags are keyed by constant name, so the record's flag string must match a
            // CaptureResultFlag name exactly.
            for (CaptureResultFlag flag : CaptureResultFlag.values()) { put(flag.name(), flag); }
        }
    };
    /**
     * CaptureResult key fields by name
     */
    private static final Map<String, Object> resultKeyFields = new HashMap<String, Object>(CaptureResult.class.getFields().length) {
        {
            // Maps every public field of CaptureResult by name, storing the Field so the
            // constructor can read its static Key value.
            for (Field field : CaptureResult.class.getFields()) put(field.getName(), field);
        }
    };
    /**
     * Vendor CaptureResult key fields by name
     */
    private static final Map<String, Object> responseVendorKeyFields = new HashMap<String, Object>(CaptureResultKeys.class.getFields().length) {
        {
            // Holds the vendor result keys. A name also present in CaptureResult resolves to the
            // CaptureResult field, since the constructor checks that map first.
            for (Field field : CaptureResultKeys.class.getFields()) put(field.getName(), field);
        }
    };
    /**
     * SUPPORTED_SPECIAL_VALUE_TYPE_MAP
     */
    private static final Map<String, Class> SUPPORTED_SPECIAL_VALUE_TYPE_MAP = new HashMap<String, Class>(30) {
        {
            // Face and Face[] are accepted as value types beyond supportedTypeMap, but
            // parseSpecial builds only a single Face.
            put(Face.class.getSimpleName(), Face.class);
            put(Face[].class.getSimpleName(), Face[].class);
        }
    };
    /**
     * SUPPORTED_KEY_MAP
     */
    private static final Map<String, Object> SUPPORTED_KEY_MAP = new HashMap<String, Object>(30) {
        {
            // Serves only the constructor's membership test on key.
            putAll(resultKeyFields);
            putAll(responseVendorKeyFields);
        }
    };
    /**
     * DEFAULT_INDEX
     */
    public static final int  DEFAULT_INDEX = 0;

    /**
     * Names the capture flow whose completed-capture result the command applies to; matches
     * compares it with equals.
     */
    public enum CaptureResultFlag implements Flag {
        /**
         * PreviewFlowOnCaptureCompleted
         */
        PreviewFlowOnCaptureCompleted,
        /**
         * CaptureFlowOnCaptureCompleted
         */
        CaptureFlowOnCaptureCompleted,
    }

    /**
     * Selects the action from the record's execute-type: Get reads, Check compares, and Set
     * overwrites the key.
     */
    enum CaptureResultExecuteType implements ExecuteType {
        /** set */
        Set,
        /** check */
        Check,
        /** get */
        Get
    }

    /**
     * Any missing or unknown field throws IllegalArgumentException whose message lists every
     * lookup map. value-type is checked even for Get records.
     */
    public CaptureResultCommand(@NonNull Map<String, String> record) {
        super(record);
        if (!(supportedTypeMap.containsKey(record.get("value-type")) || SUPPORTED_SPECIAL_VALUE_TYPE_MAP.containsKey(record.get("value-type"))) ||
                !SUPPORTED_OPERATE_TYPE_MAP.containsKey(record.get("operate-type")) ||
                !SUPPORTED_EXECUTE_TYPE_MAP.containsKey(record.get("execute-type")) ||
                !SUPPORTED_FLAG_MAP.containsKey(record.get("flag")) ||
                !SUPPORTED_KEY_MAP.containsKey(record.get("key"))) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid parameter: record:%s. " +
                            "SUPPORTED_OPERATE_TYPE_MAP:%s, SUPPORTED_EXECUTE_TYPE_MAP:%s, SUPPORTED_FLAG_MAP:%s, SUPPORTED_NORMAL_VALUE_TYPE_MAP:%s, SUPPORTED_SPECIAL_VALUE_TYPE_MAP:%s, SUPPORTED_KEY_MAP:%s",
                    record, SUPPORTED_OPERATE_TYPE_MAP, SUPPORTED_EXECUTE_TYPE_MAP, SUPPORTED_FLAG_MAP, supportedTypeMap, SUPPORTED_SPECIAL_VALUE_TYPE_MAP, SUPPORTED_KEY_MAP));
        }

        // Both valueOf calls receive names already validated against maps keyed by the same enum
        // names.
        executeType = CaptureResultExecuteType.valueOf(record.get("execute-type"));
        flag = CaptureResultFlag.valueOf(record.get("flag"));
        // Reads the static Key object with a null receiver. An access failure is only logged and
        // leaves key unassigned by this constructor.
        try {
            if(resultKeyFields.containsKey(record.get("key"))) {
                Object resultKeyFiled = resultKeyFields.get(record.get("key"));
                if (resultKeyFiled instanceof Field){
                    Field  captureResultField = (Field)resultKeyFiled;
                    key = captureResultField. get (null);
                }
            } else {
                // Validation guarantees the name is in one of the two maps, so this branch handles
                // vendor keys.
                Object responseVendorKeyFiled = responseVendorKeyFields.get(record.get("key"));
                if (responseVendorKeyFiled instanceof Field){
                    Field responseVendorKeyField = (Field)responseVendorKeyFiled;
                    key = responseVendorKeyField. get (null);
                }
            }

        } catch (IllegalAccessException e) {
            Log.error(TAG, "CaptureResultCommand" + e.getMessage());
        }
        // The value is parsed only for Set and Check. When a name is in both maps,
        // supportedTypeMap wins over the special map.
        if (executeType != CaptureResultExecuteType.Get) {
            valueClass = supportedTypeMap.containsKey(record.get("value-type")) ? supportedTypeMap.get(record.get("value-type")) : SUPPORTED_SPECIAL_VALUE_TYPE_MAP.get(record.get("value-type"));
            expectedValue = parseArgument(valueClass, record.get("value"));
        }
    }

    /**
     * Casts without a type check, so a non-CaptureResult object throws ClassCastException, which
     * execute reports as ERROR.
     */
    private <T> Pair<String, String> checkValue (Object object) {
        String checkResult = "FALSE";
        Object actualValue = ((CaptureResult)object).get((CaptureResult.Key<Object>) key);
        // A null expected value, such as an unparsed Face[], throws NullPointerException here,
        // which execute turns into ERROR. Arrays compare by contents.
        if (Objects.deepEquals(Objects.requireNonNull(expectedValue), actualValue)) {
            checkResult = "TRUE";
        }
        return new Pair<>(checkResult, String.format(Locale.ENGLISH, "actualValue:%s ,exceptValue:%s", LayeredTestUtil.objectToString(actualValue), LayeredTestUtil.objectToString(expectedValue)));
    }

    /**
     * Unlike the other helpers, this one answers a non-CaptureResult object with ("ERROR", "")
     * instead of throwing.
     */
    private <T> Pair<String, String> readValue (Object object){
        if(object instanceof CaptureResult){
            CaptureResult captureResult = (CaptureResult) object;
            Object actualValue = captureResult.get((CaptureResult.Key<Object>) key);
            return new Pair<>("TRUE", LayeredTestUtil.objectToString(actualValue));
        }
        return new Pair<>("ERROR", "");
    }

    /**
     * CaptureResult exposes no setter, so this fetches its private results object by reflection
     * and calls that object's set(Key, Object). The key is read before and after so the extras
     * show the old and new values. A missing field or method throws, and execute reports ERROR.
     */
    private <T> Pair<String, String> writeValue (Object object) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        CaptureResult captureResult = (CaptureResult) object;
        Object oldActualValue = captureResult.get((CaptureResult.Key<Object>) key);
        Object vendorTagUtils = ReflectClass.getField(CaptureResult.class, captureResult, "mResults");
        Objects.requireNonNull(vendorTagUtils).getClass().getMethod("set", key.getClass(), Object.class).invoke(vendorTagUtils, key, expectedValue);
        Object newActualValue = captureResult.get((CaptureResult.Key<Object>) key);
        String extras = String.format(Locale.ENGLISH, "oldValue:%s ,newValue:%s", LayeredTestUtil.objectToString(oldActualValue), LayeredTestUtil.objectToString(newActualValue));
        return new Pair<>("TRUE", extras);
    }

    /**
     * Returns an empty map if executeType is not this class's enum. Otherwise the finally block
     * always stores execute-result (TRUE, FALSE or ERROR) and execute-result-extras. An
     * IllegalArgumentException is reported through its toString; any other exception goes through
     * CameraUtil's message.
     */
    @Override
    public final HashMap execute(Object object, Flag flag) {
        String methodTag = "Execute";
        HashMap executeRecord = new HashMap(2);
        Pair<String, String> executeResult = new Pair<>("ERROR", "");
        if (!(executeType instanceof CaptureResultExecuteType)) {
            return executeRecord;
        }
        try {
            switch ((CaptureResultExecuteType) executeType) {
                case Set:
                    executeResult = writeValue(object);
                    break;
                case Check:
                    executeResult = checkValue(object);
                    break;
                case Get:
                    executeResult = readValue(object);
                    break;
            }
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, String.format(Locale.ENGLISH, "%s command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,", methodTag, object, flag, this, exception.toString()));
            executeResult = new Pair<>("ERROR", exception.toString());
        } catch (Exception exception) {
            Log.error(TAG, String.format(Locale.ENGLISH, "%s command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,", methodTag, object, flag, this, CameraUtil.getExceptionMessage(exception)));
            executeResult = new Pair<>("ERROR", CameraUtil.getExceptionMessage(exception));
        } finally {
            executeRecord.put("execute-result", executeResult.first);
            executeRecord.put("execute-result-extras", executeResult.second);
        }
        return executeRecord;
    }

    /**
     * instanceof also rejects null. The flag must equal the record's, so a
     * PreviewFlowOnCaptureCompleted command ignores results passed with
     * CaptureFlowOnCaptureCompleted.
     */
    @Override
    public final boolean matches(Object object, Flag flag) {
        return (object instanceof CaptureResult) && flag.equals(this.flag);
    }

    /**
     * Builds a Face from a JSON string; any other type, including Face[], yields null.
     */
    @Override
    final Object parseSpecial ( Class valueType,String value){

        JSONObject jsonObject = null;
        Object instance = null;
        if(valueType.equals(Face.class)) {
            try {
                // value is a JSON face: score, id, bounds, leftEyePosition, rightEyePosition, mouthPosition
                jsonObject = new JSONObject(value);
                // Every field is required: a missing name or a non-integer value throws
                // JSONException, which is logged and leads to a null return.
                int score = jsonObject.getInt("score");
                int id = jsonObject.getInt("id");
                JSONObject bounds = jsonObject.getJSONObject("bounds");
                JSONObject leftEyePosition = jsonObject.getJSONObject("leftEyePosition");
                JSONObject rightEyePosition = jsonObject.getJSONObject("rightEyePosition");
                JSONObject mouthPosition = jsonObject.getJSONObject("mouthPosition");
                int left = bounds.getInt("left");
                int top = bounds.getInt("top");
                int right = bounds.getInt("right");
                int bottom = bounds.getInt("bottom");

                // For example, bounds {left:10, top:20, right:110, bottom:220} gives Rect(10, 20,
                // 110, 220), a box 100 wide and 200 high.
                Rect rect = new Rect(left, top, right, bottom);

                int leftEye_x = leftEyePosition.getInt("x");
                int leftEye_y = leftEyePosition.getInt("y");
                Point leftEye = new Point(leftEye_x, leftEye_y);

                int rightEye_x = rightEyePosition.getInt("x");
                int rightEye_y = rightEyePosition.getInt("y");
                Point rightEye = new Point(rightEye_x, rightEye_y);

                int mouth_x = mouthPosition.getInt("x");
                int mouth_y = mouthPosition.getInt("y");
                Point mouth = new Point(mouth_x, mouth_y);

                // getConstructor finds only a public constructor with exactly these parameter
                // types. If there is none, NoSuchMethodException is caught and null is returned.
                // An exception thrown inside the constructor arrives wrapped as
                // InvocationTargetException and is handled the same way.
                Constructor<Face> constructor = valueType.getConstructor(Rect.class, int.class, int.class, Point.class, Point.class, Point.class);
                instance = constructor.newInstance(rect, score, id, leftEye, rightEye, mouth);

                // newInstance on a Constructor<Face> yields a Face, so this check only narrows the
                // declared type.
                return (instance instanceof Face ? (Face)instance : null);

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | JSONException e) {
                // jsonObject is still null in this log when the input string itself was not valid
                // JSON.
                Log.error(TAG, String.format(Locale.ENGLISH, "Parse special single value(value:%s, Class:%s). Exception!!! %s", jsonObject, valueType, e.toString()));
            }
        }

        // Reached for non-Face types and after any caught parsing failure.
        return null;

    }

}
