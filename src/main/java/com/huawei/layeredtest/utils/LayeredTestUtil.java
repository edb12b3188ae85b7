/*
 * Provides shared helpers for layered testing: two fixed key lists naming command fields and
 * result fields, a converter that turns any value, arrays included, into readable text, and a
 * NullState marker that compares equal to null or to non-null values depending on the string it
 * was built from. The lists are static and read-only, and neither the converter nor the marker
 * holds shared state.
 */
package com.huawei.layeredtest.utils;

import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * provide some tool methods
 */
public final class LayeredTestUtil {

    /**
     * Eight command field names in a fixed order, filled by double-brace initialization and then
     * wrapped read-only, so add or remove calls on this list throw UnsupportedOperationException.
     */
    public static final List<String> COMMAND_KEYS = Collections.unmodifiableList(
            new ArrayList<String>(10) {
                {
                    add("command-id");
                    add("operate-type");
                    add("execute-type");
                    add("key");
                    add("value");
                    add("value-type");
                    add("flag");
                    add("extras");
                }
            }
    );

    /**
     * Holds the three result fields followed by all eight command fields, eleven names in total.
     * It must stay declared after COMMAND_KEYS, because static fields initialize in textual order
     * and addAll on a list not yet set would throw NullPointerException.
     */
    public static final List<String> RESULT_KEYS = Collections.unmodifiableList(
            new ArrayList<String>(10) {
                {
                    add("execute-time");
                    add("execute-result");
                    add("execute-result-extras");
                    addAll(COMMAND_KEYS);
                }
            }
    );

    private static final String TAG = "LayeredTest_" + LayeredTestUtil.class.getSimpleName();

    private LayeredTestUtil() {
    }

    /**
     * <p> convert object 2 String
     * <p> If the object is a simple TYPE:call to String.valueOf()
     * <p> If the object is a array call to Arrays.toString()
     *
     * @param object object
     * @return the object string
     */
    public static String objectToString(Object object) {
        // Null becomes "null" and any non-array uses its own toString, so only arrays reach the
        // branches below.
        if (object == null || !object.getClass().isArray()) {
            return String.valueOf(object);
        }
        // Object arrays are printed recursively, so an Object[] holding 1 and an int[] {2, 3}
        // gives "[1, [2, 3]]".
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        List<Class> supportTypes = new ArrayList<Class>(10) {
            {
                add(boolean[].class);
                add(byte[].class);
                add(short[].class);
                add(int[].class);
                add(float[].class);
                add(long[].class);
                add(double[].class);
                add(char[].class);
            }
        };
        if (supportTypes.contains(object.getClass())) {
            try {
                // Picks the Arrays.toString overload whose parameter is exactly this primitive
                // array class, so an int[] {1, 2} resolves to toString(int[]) and yields "[1, 2]".
                Method method = Arrays.class.getMethod("toString", object.getClass());
                Object objectStr = method.invoke(null, object);
                if (objectStr instanceof String) {
                    return (String) objectStr;
                } else {
                    return String.valueOf(object);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "convert object 2 String(Object:%s)."
                        + "Exception!!! %s ", object, e.toString()));
                // A reflection failure is logged and reported as null instead of being thrown.
                return null;
            }
        }
        Log.debug(TAG, "Please check the type of object");
        return null;
    }

    /**
     * Built from the string "null", it equals null; otherwise it equals any non-null object.
     */
    public static final class NullState {
        private boolean isNull;

        public NullState(String object) {
            // The match is exact and case-sensitive, so "NULL", "" or a null argument all build a
            // non-null state.
            this.isNull = "null".equals(object);
        }

        @Override
        public final boolean equals(Object object) {
            if (object == null) {
                return this.isNull;
            }
            if (NullState.class == object.getClass()) {
                return this.isNull == ((NullState) object).isNull;
            } else {
                return !this.isNull;
            }
        }

        @Override
        public final int hashCode() {
            // The hash depends only on the flag, so two NullStates that are equal to each other
            // also hash alike.
            return Boolean.hashCode(this.isNull);
        }

        @Override
        public final String toString() {
            return this.isNull ? "null" : "non-null";
        }
    }
}
