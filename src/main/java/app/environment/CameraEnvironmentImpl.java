/*
 * Registry that maps a Class object to the one instance bound for it. bind stores or replaces an
 * entry, and get returns it or logs every stored pair and throws. The map is concurrent, so bind
 * and get may run on different threads without extra locking.
 */
package app.environment;

import com.huawei.camera2.api.exception.BindingNotFoundException;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to save the objects with {@link #bind(Class, Object)};
 *
 */
public final class CameraEnvironmentImpl implements CameraEnvironment {
    private static final String TAG = "a";

    /**
     * Keys are Class objects. ConcurrentHashMap rejects null keys and values, which is why bind
     * drops a null object before put.
     */
    private ConcurrentHashMap<Object, Object> bindings = new ConcurrentHashMap<>();

    /**
     * Lookup is by the exact Class key, with no match on subtypes. A missing binding logs every
     * current binding and throws BindingNotFoundException, so this never returns null.
     */
    @Override
    public <T> T get(Class<T> clazz) {
        Object instance = bindings.get(clazz);
        if (instance != null) {
            // bind's signature pairs each class with an object of that type, so the unchecked cast
            // holds for entries stored through bind.
            return (T)instance;
        }

        // This local builder shadows the field, so the map is reached through this.bindings.
        StringBuilder bindings = new StringBuilder();
        for (Map.Entry<Object, Object> entry : this.bindings.entrySet()) {
            bindings.append(entry.getKey());
            bindings.append("=");
            bindings.append(entry.getValue());
            bindings.append(",");
        }
        // With bindings A to x and B to y, the message ends "in A=x,B=y,", and with no bindings it
        // ends "in ".
        Log.error(TAG, "can not find " + clazz + " in " + bindings);

        throw new BindingNotFoundException(clazz);
    }

    /**
     * A null object is ignored, which keeps any existing binding. A non-null object replaces the
     * earlier binding for that class.
     */
    public <T> void bind(Class<T> clazz, T object) {
        Log.info(TAG, "bind " + clazz + " with " + object);
        if (object == null) {
            Log.error(TAG, "input null, just return.bind " + clazz + " with " + object);
            return;
        }
        bindings.put(clazz, object);
    }
}
