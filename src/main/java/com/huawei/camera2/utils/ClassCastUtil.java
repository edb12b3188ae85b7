package com.huawei.camera2.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> Utility util provides methods to cast generic type safely.
 *
 */
public class ClassCastUtil {
    private ClassCastUtil() {
    }

    /**
     * <p>Cast aimed {@code source} object to {@code ArrayList<T>} which type in it can
     * safely cast to {@code type}.
     *
     * @param source the object casted to the aimed list
     * @param type the element type in the aimed list
     * @return a new list whose type is {@code type}, or an empty list if source is not a list
     *         or an element can not be cast to {@code type}
     */
    @NonNull
    public static <T> List<T> castList(@Nullable Object source, @NonNull Class<T> type) {
        // The returned list is a new copy, so later changes to the source list do not reach it.
        List<T> result = new ArrayList<T>();
        // Anything that is not a List, including null, gives an immutable empty list.
        if (!(source instanceof List)) {
            return Collections.emptyList();
        }
        for (Object v : (List) source) { // CHECKSTYLE IGNORE
            // A single element of the wrong type rejects the whole list; a partial result is never
            // returned.
            if (!type.isInstance(v)) {
                return Collections.emptyList();
            }
            result.add(type.cast(v));
        }
        return result;
    }

    /**
     * <p>Cast aimed {@code source} object to {@code Map<T, E>} which type in it can
     * safely cast to {@code keyType} and {@code valType}.
     *
     * @param source  the object casted to the aimed map
     * @param keyType the element type in the aimed map whose key type is {@code keyType}
     * @param valType the element type in the aimed map whose value type is {@code valType}
     * @return a new map whose type is {@code Map<T, E>}, or an empty map if source is not a map
     *         or an entry can not be cast
     */
    @NonNull
    public static <T, E> Map<T, E> castMap(@Nullable Object source, @NonNull Class<T> keyType,
                                           @NonNull Class<E> valType) {
        Map<T, E> result = new HashMap<T, E>();
        if (!(source instanceof Map)) {
            return Collections.emptyMap();
        }
        // Each key and value is checked, so one mismatched entry makes the result an immutable
        // empty map.
        for (Object entryObj : ((Map) source).entrySet()) { // CHECKSTYLE IGNORE
            Object keyObj = ((Map.Entry) entryObj).getKey();
            Object valObj = ((Map.Entry) entryObj).getValue();
            if (keyType.isInstance(keyObj) && valType.isInstance(valObj)) {
                result.put(keyType.cast(keyObj), valType.cast(valObj));
            } else {
                return Collections.emptyMap();
            }
        }
        return result;
    }
}
