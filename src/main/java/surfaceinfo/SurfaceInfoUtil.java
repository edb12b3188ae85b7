/*
 * Reads a surface's data space, usage, format and size by reflection. Each getter loads
 * HwCameraUtil, invokes querySurface with the surface, and reads one or two fields from the
 * returned SurfaceInfoEx object. Every call repeats the whole lookup, with nothing cached between
 * calls. A missing class, method or field, an access failure, or an exception thrown by
 * querySurface is logged and gives -1, or null for the size. A result of another type gives the
 * same fallback without logging.
 */
package surfaceinfo;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Obtains surface information from HwCameraUtil through reflection.
 */
public final class SurfaceInfoUtil {
    private static final String TAG = "i";
    private static final String SURFACE_UTIL_CLASS_PATH = "com.huawei.camera.HwCameraUtil";
    private static final String SURFACE_UTIL_METHOD_NAME_OF_QUERY_SURFACE = "querySurface";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_CLASS =
            "com.huawei.camera.HwCameraUtil$SurfaceInfoEx";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_DATA_SPACE = "mDataSpace";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_USAGE = "mUsage";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_FORMAT = "mFormat";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_WIDTH = "mWidth";
    private static final String SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_HEIGHT = "mHeight";

    /**
     * get surface dataspace.
     *
     * @param surface surface
     * @return surface dataspace
     */
    public static int getSurfaceDataSpace(Surface surface) {
        // -1 is the value for unknown and is returned whenever the lookup does not reach the field
        // read.
        int surfaceDataSpace = -1;
        try {
            Class<?> cls = Class.forName(SURFACE_UTIL_CLASS_PATH);
            // The method is looked up as public and taking exactly one Surface parameter.
            Method method = cls.getMethod(SURFACE_UTIL_METHOD_NAME_OF_QUERY_SURFACE, new Class[]{Surface.class});
            Object surfaceInfo = method.invoke(cls, new Object[]{surface});
            Class<?> fieldClass = Class.forName(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_CLASS);
            Field fieldDataSpace = fieldClass.getDeclaredField(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_DATA_SPACE);
            // isInstance is false for a null result, so a null from querySurface also leaves the
            // -1 default.
            if (fieldClass.isInstance(surfaceInfo)) {
                // A field whose type cannot be read as int raises IllegalArgumentException, which
                // is not in the catch list and propagates to the caller.
                surfaceDataSpace = fieldDataSpace.getInt(surfaceInfo);
                Log.debug(TAG, "surfaceDataSpace:" + surfaceDataSpace);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | NoSuchFieldException exception) {
            Log.error(TAG, "getSurface DataSpace exception is" + exception.getMessage());
        }
        return surfaceDataSpace;
    }

    /**
     * get surface usage.
     *
     * @param surface surface
     * @return surface usage
     */
    public static long getSurfaceUsage(Surface surface) {
        // Usage is a long, and -1 is its fallback here.
        long surfaceUsage = -1;
        try {
            Class<?> cls = Class.forName(SURFACE_UTIL_CLASS_PATH);
            Method method = cls.getMethod(SURFACE_UTIL_METHOD_NAME_OF_QUERY_SURFACE, new Class[]{Surface.class});
            Object surfaceInfo = method.invoke(cls, new Object[]{surface});
            Class<?> fieldClass = Class.forName(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_CLASS);
            Field fieldUsage = fieldClass.getDeclaredField(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_USAGE);
            if (fieldClass.isInstance(surfaceInfo)) {
                // getLong also accepts narrower integer fields and widens them.
                surfaceUsage = fieldUsage.getLong(surfaceInfo);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | NoSuchFieldException exception) {
            Log.error(TAG, "getSurface usage exception is" + ExceptionFormatter.getErrorMessage(exception));
        }
        return surfaceUsage;
    }

    /**
     * get surface format.
     *
     * @param surface surface
     * @return surface format
     */
    public static int getSurfaceFormat(Surface surface) {
        // Format follows the same steps as data space, with the same -1 fallback.
        int surfaceFormat = -1;
        try {
            Class<?> cls = Class.forName(SURFACE_UTIL_CLASS_PATH);
            Method method = cls.getMethod(SURFACE_UTIL_METHOD_NAME_OF_QUERY_SURFACE, new Class[]{Surface.class});
            Object surfaceInfo = method.invoke(cls, new Object[]{surface});
            Class<?> fieldClass = Class.forName(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_CLASS);
            Field fieldFormat = fieldClass.getDeclaredField(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_FORMAT);
            if (fieldClass.isInstance(surfaceInfo)) {
                surfaceFormat = fieldFormat.getInt(surfaceInfo);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | NoSuchFieldException exception) {
            Log.error(TAG, "getSurface format exception is" + ExceptionFormatter.getErrorMessage(exception));
        }
        return surfaceFormat;
    }

    /**
     * get surface size.
     *
     * @param surface surface
     * @return surface size
     */
    @Nullable
    public static Size getSurfaceSize(Surface surface) {
        // The size getter falls back to null instead of -1, as its @Nullable annotation states.
        Size surfaceSize = null;
        try {
            Class<?> cls = Class.forName(SURFACE_UTIL_CLASS_PATH);
            Method method = cls.getMethod(SURFACE_UTIL_METHOD_NAME_OF_QUERY_SURFACE, new Class[]{Surface.class});
            Object surfaceInfo = method.invoke(cls, new Object[]{surface});
            Class<?> fieldClass = Class.forName(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_CLASS);
            Field fieldWidth = fieldClass.getDeclaredField(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_WIDTH);
            // Both fields are resolved before the instance check, so a missing height field fails
            // the whole call even when the width field exists.
            Field fieldHeight = fieldClass.getDeclaredField(SURFACE_UTIL_FIELD_NAME_OF_SURFACE_INFO_HEIGHT);
            if (fieldClass.isInstance(surfaceInfo)) {
                // Width is read first and height second, in the order the Size constructor takes
                // them.
                surfaceSize = new Size(fieldWidth.getInt(surfaceInfo), fieldHeight.getInt(surfaceInfo));
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | NoSuchFieldException exception) {
            Log.error(TAG, "getSurface size exception is" + ExceptionFormatter.getErrorMessage(exception));
        }
        return surfaceSize;
    }
}
