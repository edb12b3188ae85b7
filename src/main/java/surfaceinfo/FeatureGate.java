/*
 * Checks for a named system feature by reflectively calling the static hasHwSystemFeature method
 * of a platform class that is looked up by name. It returns that method's Boolean result. Each of
 * the four reflection exceptions caught here is logged and yields false.
 */
package surfaceinfo;

import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Features Flags
 *
 */
public final class FeatureGate {
    /**
     * check if kidpad feature enabled.
     *
     * @return true if kidpad feature enabled.
     */
    public static boolean isKidpadFeatureEnabled() {
        String kidpadString = "com.huawei.software.features.kidpad";
        String methodName = "hasHwSystemFeature";
        boolean feature = false;
        try {
            Class<?>[] noParemeters = { String.class };
            Object[] noParemetersValue = { kidpadString };
            Class<?> packageManagerExClass = Class.forName("com.huawei.android.app.PackageManagerEx");
            // The null receiver makes this a static call, with the feature name as its single
            // String argument.
            Object targetObj = packageManagerExClass.getDeclaredMethod(methodName, noParemeters).invoke(null, noParemetersValue);
            // A null or non-Boolean result leaves feature false.
            if (targetObj instanceof Boolean) {
                feature = (Boolean) targetObj;
            }
        } catch (ClassNotFoundException e) {
            Log.error("g", "ClassNotFoundException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (IllegalAccessException e) {
            Log.error("g", "IllegalAccessException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (InvocationTargetException e) {
            Log.error("g", "InvocationTargetException: " + ExceptionFormatter.getErrorMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error("g", "NoSuchMethodException: " + ExceptionFormatter.getErrorMessage(e));
        }
        return feature;
    }
}
