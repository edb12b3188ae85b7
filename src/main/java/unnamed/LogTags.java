package unnamed;

import com.huawei.secure.android.common.util.LogsUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers of the watermark preview that read the device's configuration.
 */
public final class LogTags {
    private LogTags() {
    }

    /**
     * Reads system properties through the platform's hidden SystemProperties class.
     */
    public static final class ConfigReader {
        private static final String TAG = "WM_ConfigReader";

        private ConfigReader() {
        }

        /**
         * Calls one of SystemProperties' getters, such as getInt or getBoolean, with a key and the
         * default of the getter's type.
         *
         * @param methodName the getter's name
         * @param key the property's key
         * @param defaultValue the default, an Integer for getInt, a Boolean for getBoolean...
         * @return the property's value, or null when the getter cannot be called
         */
        public static Object read(String methodName, String key, Object defaultValue) {
            try {
                // The class is hidden, so it is reached by reflection.
                Class<?> properties = Class.forName("android.os.SystemProperties");
                for (Method method : properties.getMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    // The first public getter with this name whose two parameters start with a
                    // String is taken.
                    if (method.getName().equals(methodName) && types.length == 2 && types[0] == String.class
                            && (!types[1].isPrimitive() || defaultValue != null)) {
                        // The getter is static, so there is no receiver. A default of the wrong
                        // type throws IllegalArgumentException, which gives null.
                        return method.invoke(null, key, defaultValue);
                    }
                }
                LogsUtil.d(TAG, "no method " + methodName);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                    | IllegalArgumentException e) {
                LogsUtil.d(TAG, "read " + key + " failed: " + e.getMessage());
            }
            // null stands both for a missing getter and for a failed call.
            return null;
        }
    }
}
