/*
 * Turns one test record (a map of strings) into a command that reads, checks or writes a single
 * key on a CaptureRequest or CaptureRequestBuilder. The constructor validates the record's
 * operate-type, execute-type, flag, key and value-type against the static lookup maps. It then
 * resolves the key by reading a public static field of CaptureRequest or CaptureMetadataKeys, and
 * parses the expected value for Set and Check records. A caller first uses matches to pick objects
 * that carry the command's flag. Then execute dispatches to readValue, checkValue or writeValue
 * and returns their result pair as a two-entry map.
 */
package com.huawei.layeredtest.commands;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CaptureRequest;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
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

/**
 * CaptureRequestCommand for Layered Test
 */
public final class CaptureRequestCommand extends Command {
    /**
     * SUPPORTED_OPERATE_TYPE_MAP
     */
    private static final Map<String, Class> SUPPORTED_OPERATE_TYPE_MAP = new HashMap<String, Class>(1) {
        {
            // Only the name "CaptureRequest" is accepted as operate-type; the constructor uses
            // this map just for the membership test and the error message.
            put(CaptureRequest.class.getSimpleName(), CaptureRequest.class);
        }
    };
    /**
     * SUPPORTED_EXECUTE_TYPE_MAP
     */
    private static final Map<String, ExecuteType> SUPPORTED_EXECUTE_TYPE_MAP = new HashMap<String, ExecuteType>(CaptureRequestExecuteType.values().length) {
        {
            // Keys are the enum constant names, so once this lookup passes, the constructor's
            // later valueOf on the same string cannot fail.
            for (CaptureRequestExecuteType type : CaptureRequestExecuteType.values()) {
                put(type.name(), type);
            }
        }
    };
    /**
     * SUPPORTED_FLAG_MAP
     */
    private static final Map<String, Flag> SUPPORTED_FLAG_MAP = new HashMap<String, Flag>(CaptureRequestFlag.values().length) {
        {
            // Uses the same name-keyed scheme as the execute types, so CaptureRequestFlag.valueOf
            // in the constructor is reached only with a valid name.
            for (CaptureRequestFlag flag : CaptureRequestFlag.values()) { put(flag.name(), flag); }
        }
    };
    /**
     * CaptureRequest key fields by name
     */
    private static final Map<String, Object> requestKeyFields = new HashMap<String, Object>(CaptureRequest.class.getFields().length) {
        {
            // Maps every public field of CaptureRequest by name, not only the key constants. It
            // stores the Field itself so the constructor can read the static value later.
            for (Field field : CaptureRequest.class.getFields()) put(field.getName(), field);
        }
    };
    /**
     * requestVendorKeyFields
     */
    private static final Map<String, Object> requestVendorKeyFields = new HashMap<String, Object>(CaptureMetadataKeys.class.getFields().length) {
        {
            // Does the same for the vendor key class. A name present in both maps resolves to the
            // CaptureRequest field, because the constructor checks requestKeyFields first.
            for (Field field : CaptureMetadataKeys.class.getFields()) put(field.getName(), field);
        }
    };
    /**
     * SUPPORTED_KEY_MAP
     */
    private static final Map<String, Object> SUPPORTED_KEY_MAP = new HashMap<String, Object>(30) {
        {
            // Serves only the constructor's membership test on key; the stored Field values here
            // are never read.
            putAll(requestKeyFields);
            putAll(requestVendorKeyFields);
        }
    };
    /**
     * SUPPORTED_SPECIAL_VALUE_TYPE_MAP
     */
    private static final HashMap SUPPORTED_SPECIAL_VALUE_TYPE_MAP = new HashMap(30);
    /**
     * DEFAULT_INDEX
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Names the capture flow a command is attached to; matches compares this command's flag with
     * the one passed in, so one record targets exactly one flow.
     */
    public enum CaptureRequestFlag implements Flag {
        /**
         * CaptureFlowDoCapture
         */
        CaptureFlowDoCapture,
        /**
         * PreviewFlowCapture
         */
        PreviewFlowCapture,
        /**
         * VideoFlowTakePicture
         */
        VideoFlowTakePicture,
    }

    /**
     * Selects the action from the record's execute-type string: Get reads the key, Check compares
     * it with the parsed expected value, and Set writes that value.
     */
    enum CaptureRequestExecuteType implements ExecuteType {
        /** set */
        Set,
        /** check */
        Check,
        /** get */
        Get
    }

    /**
     * Throws IllegalArgumentException, listing every lookup map, when any of the five record
     * fields is missing or unknown. The special value-type map is never filled, so value-type must
     * be a name in supportedTypeMap. This holds even for Get records, whose value is then ignored.
     */
    public CaptureRequestCommand(@NonNull Map<String, String> record) {
        super(record);
        if ((!SUPPORTED_SPECIAL_VALUE_TYPE_MAP.containsKey(record.get("value-type")) && !supportedTypeMap.containsKey(record.get("value-type"))) ||
                !SUPPORTED_OPERATE_TYPE_MAP.containsKey(record.get("operate-type")) ||
                !SUPPORTED_FLAG_MAP.containsKey(record.get("flag")) ||
                !SUPPORTED_EXECUTE_TYPE_MAP.containsKey(record.get("execute-type")) ||
                !SUPPORTED_KEY_MAP.containsKey(record.get("key"))) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid parameters: record:%s. " +
                            "SUPPORTED_OPERATE_TYPE_MAP:%s, SUPPORTED_EXECUTE_TYPE_MAP:%s, SUPPORTED_FLAG_MAP:%s, SUPPORTED_NORMAL_VALUE_TYPE_MAP:%s, SUPPORTED_SPECIAL_VALUE_TYPE_MAP:%s, SUPPORTED_KEY_MAP:%s",
                    record, SUPPORTED_OPERATE_TYPE_MAP, SUPPORTED_EXECUTE_TYPE_MAP, SUPPORTED_FLAG_MAP, supportedTypeMap, SUPPORTED_SPECIAL_VALUE_TYPE_MAP, SUPPORTED_KEY_MAP));
        }

        // valueOf is reached only after validation, and the map keys are exactly the enum names.
        executeType = CaptureRequestExecuteType.valueOf(record.get("execute-type"));
        flag = CaptureRequestFlag.valueOf(record.get("flag"));
        // Reads the static field with a null receiver to get the Key object itself. If access
        // fails, the error is only logged and key is not assigned here, so later get and set calls
        // receive whatever key already holds.
        try {
            if(requestKeyFields.containsKey(record.get("key"))) {
                Object requestKeyFiled = requestKeyFields.get(record.get("key"));
                if (requestKeyFiled instanceof Field){
                    Field captureRequestField = (Field) requestKeyFiled;
                    key = captureRequestField. get (null);
                }
            } else {
                // Validation guarantees that the name is in one of the two maps, so reaching this
                // branch means it is a vendor key.
                Object requestVendorKeyFiled = requestVendorKeyFields.get(record.get("key"));
                if (requestVendorKeyFiled instanceof Field){
                    Field captureRequestField = (Field) requestVendorKeyFiled;
                    key = captureRequestField. get (null);
                }
            }

        }catch (IllegalAccessException e) {
            Log.info(TAG, "CaptureRequestCommand " + e.getMessage());
        }
        // Get needs no expected value, so value is parsed only for Set and Check; supportedTypeMap
        // is preferred over the special map.
        if (executeType != CaptureRequestExecuteType.Get) {
            valueClass = (Class) (supportedTypeMap.containsKey(record.get("value-type")) ? supportedTypeMap.get(record.get("value-type")) : SUPPORTED_SPECIAL_VALUE_TYPE_MAP.get(record.get("value-type")));
            expectedValue = parseArgument(valueClass, record.get("value"));
        }
    }

    /**
     * Reads the key from either a builder or a built request. Any other object leaves actualValue
     * null, which is only logged, and the comparison below then yields FALSE.
     */
    private <T> Pair<String, String> checkValue (Object object) {
        String checkResult = "FALSE";
        Object actualValue = null;
        if (object instanceof CaptureRequestBuilder){
            CaptureRequestBuilder captureRequestBuilder = (CaptureRequestBuilder)object;
            actualValue = captureRequestBuilder.get((CaptureRequest.Key<Object>) key);
        } else if(object instanceof CaptureRequest){
            CaptureRequest captureRequest = (CaptureRequest)object;
            actualValue = captureRequest.get((CaptureRequest.Key<Object>) key);
        } else {
            Log.debug(TAG,"object type is not supported on this situation");
        }
        // expectedValue must not be null (a null one throws, reported as ERROR), so the key
        // reading null only gives FALSE; uses deepEquals, so array values compare by content.
        if (Objects.deepEquals(Objects.requireNonNull(expectedValue), actualValue)) {
            checkResult = "TRUE";
        }
        return new Pair<>(checkResult, String.format(Locale.ENGLISH, "actualValue:%s ,exceptValue:%s", LayeredTestUtil.objectToString(actualValue), LayeredTestUtil.objectToString(expectedValue)));
    }

    /**
     * Always reports "TRUE", even when the object or key type is unsupported and nothing was read;
     * the text is then the objectToString form of null.
     */
    private <T> Pair<String, String> readValue (Object object) {
        Object actualValue = null;
        if (object instanceof CaptureRequestBuilder && key instanceof CaptureRequest.Key){
            CaptureRequestBuilder captureRequestBuilder = (CaptureRequestBuilder)object;
            actualValue = captureRequestBuilder.get((CaptureRequest.Key<Object>) key);
        } else if (object instanceof CaptureRequest && key instanceof CaptureRequest.Key){
            CaptureRequest captureRequest = (CaptureRequest)object;
            actualValue = captureRequest.get((CaptureRequest.Key<Object>) key);
        } else {
            Log.debug(TAG,"object type is not supported on this situation");
        }
        return new Pair<>("TRUE", LayeredTestUtil.objectToString(actualValue));
    }

    /**
     * Returns ("TRUE", old and new values) for a builder; a CaptureRequest is changed in place and
     * also reports "TRUE".
     */
    private <T> Pair<String, String> writeValue (Object object) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Stays "ERROR" unless one of the two supported branches runs; the unsupported branch
        // returns the pair ("ERROR", "Error").
        String writeResult = "ERROR";
        Object oldActualValue = null;
        Object newActualValue = null;
        String extras = String.format(Locale.ENGLISH, "");
        if (object instanceof CaptureRequestBuilder && key instanceof CaptureRequest.Key){
            CaptureRequestBuilder captureRequestBuilder = (CaptureRequestBuilder)object;
            oldActualValue = captureRequestBuilder.get((CaptureRequest.Key<Object>) key);
            // The value is read before and after the set so the report shows whether the write
            // took effect.
            captureRequestBuilder.set((CaptureRequest.Key<Object>)key, expectedValue);
            newActualValue = captureRequestBuilder.get((CaptureRequest.Key<Object>) key);
            extras = String.format(Locale.ENGLISH, "oldValue:%s ,newValue:%s", LayeredTestUtil.objectToString(oldActualValue), LayeredTestUtil.objectToString(newActualValue));
            writeResult = "TRUE";
        } else if (object instanceof CaptureRequest && key instanceof CaptureRequest.Key){
            CaptureRequest captureRequest = (CaptureRequest)object;
            oldActualValue = captureRequest.get((CaptureRequest.Key<Object>) key);
            // A built CaptureRequest has no public setter, so the write reaches its private
            // settings object by reflection and calls that object's set(Key, Object). A missing
            // field or method throws, and execute turns the exception into ERROR.
            Object vendorTagUtils = ReflectClass.getField(CaptureRequest.class, captureRequest, "mLogicalCameraSettings");
            Objects.requireNonNull(vendorTagUtils).getClass().getMethod("set", key.getClass(), Object.class).invoke(vendorTagUtils, key, expectedValue);
            newActualValue = captureRequest.get((CaptureRequest.Key<Object>) key);
            extras = String.format(Locale.ENGLISH, "oldValue:%s ,newValue:%s", LayeredTestUtil.objectToString(oldActualValue), LayeredTestUtil.objectToString(newActualValue));
            writeResult = "TRUE";
        } else {
            Log.debug(TAG,"object type is not supported on this situation");
            extras = "Error";
        }
        return new Pair<>(writeResult, extras);
    }

    /**
     * Returns an empty map when executeType is not this class's enum. Otherwise the finally block
     * always stores both keys. For example, a Check that reads 30 against an expected 30 yields
     * execute-result "TRUE" with extras built from both values. Exceptions from the helpers are
     * logged together with the command and become ("ERROR", message).
     */
    @Override
    public final HashMap execute(Object object, Flag flag) {
        String methodTag = "Execute";
        HashMap executeRecord = new HashMap(2);
        Pair<String, String> executeResult = new Pair<>("ERROR", "");
        if (!(executeType instanceof CaptureRequestExecuteType)) {
            return executeRecord;
        }
        try {
            switch ((CaptureRequestExecuteType) executeType) {
                case Get:
                    executeResult = readValue(object);
                    break;
                case Check:
                    executeResult = checkValue(object);
                    break;
                case Set:
                    executeResult = writeValue(object);
                    break;
            }
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, String.format(Locale.ENGLISH, "%s command(Object:%s, Flag:%s, Command:%s). Exception!!! %s,", methodTag, object, flag, this, exception.toString()));
            executeResult = new Pair<>("ERROR", CameraUtil.getExceptionMessage(exception));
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
     * A command applies only to a CaptureRequest or builder, and only when the caller's flag
     * equals the one parsed from the record.
     */
    @Override
    public final boolean matches(Object object, Flag flag) {
        return object != null && (object instanceof CaptureRequest || object instanceof CaptureRequestBuilder) && flag.equals(this.flag);
    }

    /**
     * Returns null for every value class passed in.
     */
    @Override
    final Object parseSpecial ( Class outputValueClass,String value){
        return null;
    }
}
