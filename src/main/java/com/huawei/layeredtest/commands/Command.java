package com.huawei.layeredtest.commands;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.layeredtest.utils.LayeredTestUtil;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base class of layered test commands built from string parameters.
 *
 */
public abstract class Command {
    protected static final String TAG = "LayeredTest_" + Command.class.getSimpleName();

    /**
     * Keys are the simple names, such as "int[]" or "Integer", which is how a "value-type"
     * parameter must be spelled to match.
     */
    protected static final Map<String, Class> supportedTypeMap = Collections.unmodifiableMap(new HashMap<String, Class>(36) {
        {
            // normal value type
            put(Boolean.class.getSimpleName(), Boolean.class);
            put(Byte.class.getSimpleName(), Byte.class);
            put(Short.class.getSimpleName(), Short.class);
            put(Integer.class.getSimpleName(), Integer.class);
            put(Float.class.getSimpleName(), Float.class);
            put(Long.class.getSimpleName(), Long.class);
            put(Double.class.getSimpleName(), Double.class);
            put(Character.class.getSimpleName(), Character.class);

            // object type array
            put(Boolean[].class.getSimpleName(), Boolean[].class);
            put(Byte[].class.getSimpleName(), Byte[].class);
            put(Short[].class.getSimpleName(), Short[].class);
            put(Integer[].class.getSimpleName(), Integer[].class);
            put(Float[].class.getSimpleName(), Float[].class);
            put(Long[].class.getSimpleName(), Long[].class);
            put(Double[].class.getSimpleName(), Double[].class);
            put(Character[].class.getSimpleName(), Character[].class);

            // basic type Value
            put(boolean.class.getSimpleName(), boolean.class);
            put(byte.class.getSimpleName(), byte.class);
            put(short.class.getSimpleName(), short.class);
            put(int.class.getSimpleName(), int.class);
            put(float.class.getSimpleName(), float.class);
            put(long.class.getSimpleName(), long.class);
            put(double.class.getSimpleName(), double.class);
            put(char.class.getSimpleName(), char.class);

            // basic type array
            put(boolean[].class.getSimpleName(), boolean[].class);
            put(byte[].class.getSimpleName(), byte[].class);
            put(short[].class.getSimpleName(), short[].class);
            put(int[].class.getSimpleName(), int[].class);
            put(float[].class.getSimpleName(), float[].class);
            put(long[].class.getSimpleName(), long[].class);
            put(double[].class.getSimpleName(), double[].class);
            put(char[].class.getSimpleName(), char[].class);

            // object and set object value with string
            put(String.class.getSimpleName(), String.class);

            // special type NullState
            put(LayeredTestUtil.NullState.class.getSimpleName(), LayeredTestUtil.NullState.class);
            put(String[].class.getSimpleName(), String[].class);
            put(LayeredTestUtil.NullState[].class.getSimpleName(), LayeredTestUtil.NullState[].class);

        }
    });

    /**
     * Constructor, Init key-value to the corresponding parameter.
     *
     * @param params command parameters
     */
    public Command(@NonNull Map<String, String> params) {
        // Neither value is stored; only the parameter map is kept.
        String id = params.get("command-id");
        String extrasString = params.get("extras");
        this.params = params;
    }

    interface ExecuteType {
    }

    public interface Flag {
    }

    // flag of the objects this command applies to
    protected Enum flag;

    // command parameters
    protected Map<String, String> params;

    // class of the parsed value
    protected Class valueClass;

    /**
     * Holds the subclass's execute type enum; it drives which operation execute runs.
     */
    protected Enum executeType;

    // key the command operates on
    protected Object key;

    // value parsed from the command parameters
    protected Object expectedValue;

    /**
     * Convert normal string type value to target.
     *
     * @param valueClass basic type Class and Object type Class
     * @param value      string
     * @return Basic type and object param
     */
    private static Object convertToType(Class valueClass, String value) {
        // Copied into a local so that every log line from this method uses the same tag.
        final String tag = TAG;
        Object result;
        // The boxed and primitive forms share a branch, so both yield the boxed result.
        if (valueClass.equals(Byte.class) || valueClass.equals(byte.class)) {
            result = SecurityUtil.parseByte(value);
        } else if (valueClass.equals(Boolean.class) || valueClass.equals(boolean.class)) {
            // Boolean.parseBoolean never throws, so any text other than "true" (any case) becomes
            // false.
            result = Boolean.parseBoolean(value);
        } else if (valueClass.equals(Long.class) || valueClass.equals(long.class)) {
            result = SecurityUtil.parseLong(value);
        } else if (valueClass.equals(Float.class) || valueClass.equals(float.class)) {
            result = SecurityUtil.parseFloat(value);
        } else if (valueClass.equals(Short.class) || valueClass.equals(short.class)) {
            result = SecurityUtil.parseShort(value);
        } else if (valueClass.equals(Double.class) || valueClass.equals(double.class)) {
            result = SecurityUtil.parseDouble(value);
        } else if (valueClass.equals(Integer.class) || valueClass.equals(int.class)) {
            result = SecurityUtil.parseInt(value);
        } else if (valueClass.equals(Character.class) || valueClass.equals(char.class)) {
            // Longer values are only logged; the first character is still used, so "ab" yields
            // 'a'.
            if (value.length() > 1) {
                Log.error(tag, "Invalid parameter!!! Value length should not greater than 1 when it convert to char." + "value: " + value);
            }
            // An empty value throws StringIndexOutOfBoundsException, which is not caught here.
            result = value.charAt(0);
        } else if (valueClass.equals(String.class)) {
            result = String.valueOf(value);
        } else if (valueClass.equals(LayeredTestUtil.NullState.class)) {
            result = new LayeredTestUtil.NullState(value);
        } else {// should not go here
            result = null;
            Log.error(tag, "invalid class type");
        }
        return result;
    }

    /**
     * Convert normal string type value to target like Boolean, Byte, Long ect.
     *
     * @param valueClass String type Class
     * @param value      string
     * @return Basic type and object param
     */
    private Object convertScalar(Class valueClass, String value) {
        // Membership is checked on the class, not the name, so any class outside the table goes to
        // the subclass's parseSpecial.
        boolean isNormalType = supportedTypeMap.containsValue(valueClass);
        Object result;
        if (isNormalType) {
            try {
                result = convertToType(valueClass, value);
            } catch (NumberFormatException ex) {
                Log.error(TAG, "number parse exception " + ex.getLocalizedMessage());
                result = null;
            }
        } else {
            result = parseSpecial(valueClass, value);
        }
        return result;
    }

    /**
     * Execute the layeredTest command in given object with flag command parameter.
     * Applies to the usage scenarios with return values, pairing strings and Pair.
     *
     * @param object The given object to execute this command.
     * @param flag   Type of the executing object.
     * @return return Map<String, String> storing execution results and parameter extension information
     */
    public abstract HashMap execute(Object object, Flag flag);

    /**
     * Check if the given flag is valid to execute this command.
     *
     * @param object The given object to match.
     * @param flag   Type of the executing object.
     * @return true if flag and object matched
     */
    public abstract boolean matches(Object object, Flag flag);

    /**
     * Parse special string type value. If command param type is'Object[]', all split string will call this method to get object
     *
     * @return parse object
     */
    abstract Object parseSpecial(Class valueClass, String value);

    /**
     * Parse a single parameter using the given type and value.
     * If the variable is an array type, the string passed in contains values separated by ",", enclosed in "[]".
     *
     * @param valueClass The given class to be converted.
     * @param value      The given string to be parsed.
     * @return The parsed command parameter.
     */
    protected final Object parseArgument(@NonNull Class valueClass, @NonNull String value) {
        Object result;
        if (valueClass.isArray()) {
            // Arrays come in as "[a,b,c]"; the brackets are optional and are stripped only when
            // both are present, so "a,b" is parsed the same as "[a,b]".
            if (value.startsWith("[") && value.endsWith("]")) {
                //remove enclosing []
                value = value.substring(1, value.length() - 1);
            }
            String[] rawArray;
            // When the text holds braces, it is split only on commas that sit between "}" and "{",
            // so commas inside each "{...}" element stay with that element.
            if (value.contains("{") && value.contains("}")) {
                rawArray = value.split("(?<=\\}),(?=\\{)");
            } else {
                // An empty string still yields one element, so "[]" gives a one-element array
                // whose single entry is converted from "".
                rawArray = value.split(",");
            }
            Class componentType = valueClass.getComponentType();
            Objects.requireNonNull(componentType);
            Object array = Array.newInstance(componentType, rawArray.length);
            for (int index = 0; index < rawArray.length; index++) {
                String element = rawArray[index];
                String removeWhiteSpace = element.trim();
                // Each element is converted with the array's component type, so "Integer[]"
                // elements go through the Integer branch and "int[]" through the int branch.
                Object singleValue = convertScalar(componentType, removeWhiteSpace);
                // For a primitive component type, a null from a failed parse cannot be stored and
                // Array.set throws IllegalArgumentException.
                Array.set(array, index, singleValue);
            }
            result = array;
        } else {
            result = convertScalar(valueClass, value);
        }
        return result;
    }
}
