package com.huawei.layeredTest.utils;

import com.huawei.camera2.utils.Log;

import java.lang.reflect.Field;

/**
 * Reflect field by filed name.
 * Just support a single field name,
 * a little bit of enough but it would out of ability like reflect the field been nested in a non-public field.
 */
public class ReflectionUtils {
    private static final String TAG = "LayeredTest_" + ReflectionUtils.class.getSimpleName();

    // Returns the value of a field declared directly in the given class, else null.
    public static Object getField(Class aClass, Object object, String fieldName) {
        Object value = null;
        try {
            // getDeclaredField sees only fields declared in aClass itself, not inherited ones.
            // object may be null for a static field. Any failure is logged and yields null, which
            // callers cannot tell apart from a field holding null.
            Field field = aClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(object);
        } catch (Exception e) {
            Log.e(TAG, String.format(
                    "Exception!!!: ReflectionUtils.getField() Exception:%s Class:%s, Object:%s, FieldName:%s",
                    e.toString(), aClass, object, fieldName));
        }

        return value;
    }
}
