/*
 * Checks camera output surfaces against expected sizes and builds log strings describing surfaces,
 * image readers and output configurations. Surface sizes come from a hidden framework helper
 * called by reflection; any reflection failure yields null, and callers treat that as no match.
 * checkIfPreviewSurfaceValid first compares the live surface size and, failing that, the last size
 * recorded by updatePreviewSurfaceSize, which is class-level state guarded by the class lock. The
 * info builders return null for null or empty lists and skip null entries.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.CollectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckValidUtil {
    private static final String TAG = "CheckValidUtil";
    /**
     * Only the initial capacity of each StringBuffer; it grows as entries are appended.
     */
    private static final int DEFAULT_STRING_BUFFER_CAPABILITY = 16;
    /**
     * Last size passed to updatePreviewSurfaceSize; read and written only through the synchronized
     * accessors so updates from other threads are visible.
     */
    private static Size previewSurfaceSize;
    /**
     * Hidden framework class outside the public SDK, so it is reached by name through reflection.
     */
    private static final String SURFACEUTILS_CLASS_NAME = "android.hardware.camera2.utils.SurfaceUtils";
    private static final String SURFACEUTILS_METHOD_GETSRURFACESIZE = "getSurfaceSize";
    private CheckValidUtil() {
    }

    /**
     * Check preview surface changed to preview size
     *
     *  @param previewSize
     *   preview size
     * @return boolean true or false
     */
    private static boolean checkIfPreviewSurfaceHasChangedToPreviewSize(Size previewSize) {
        // Fallback check that ignores the surface itself and compares against the last recorded
        // preview surface size.
        if (previewSize == null) {
            Log.info(TAG, "checkIfPreviewSurfaceHasChangedToPreviewSize, preivew size is null");
            return false;
        }
        final Size surfaceSize = getPreviewSurfaceSize();
        // Null until updatePreviewSurfaceSize has run with a non-null size, so before that this
        // check is always false.
        if (surfaceSize == null) {
            Log.info(TAG, "checkIfPreviewSurfaceHasChangedToPreviewSize, preview surface size is null");
            return false;
        }
        // Size equality is exact width and height, so a swapped orientation such as 1080x1920
        // against 1920x1080 does not match.
        if (surfaceSize.equals(previewSize)) {
            Log.info(TAG, "checkIfPreviewSurfaceHasChangedToPreviewSize, preview surface has changed to preview size");
            return true;
        } else {
            Log.info(TAG, "checkIfPreviewSurfaceHasChangedToPreviewSize,preview surface has not changed"
                    + " to preview size, " + "previewSize: " + previewSize + ", preivewSurfaceSize : " + surfaceSize);
            return false;
        }
    }

    /**
     * Check preview Surface match preview size
     *
     *  @param surface
     *   preview surface
     *  @param previewSize
     *   preview size
     * @return boolean true or false
     */
    public static boolean checkIfPreviewSurfaceSizeMatchWithPreviewSize(Surface surface, Size previewSize) {
        if (surface == null) {
            Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview surface is null");
            return false;
        }
        if (previewSize == null) {
            Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview size is null");
            return false;
        }
        // A null here also covers reflection failures inside getSurfaceSize, so an unreadable
        // surface is reported as not matching.
        Size surfaceSize = getSurfaceSize(surface);
        if (surfaceSize == null) {
            Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview surface size is null");
            return false;
        }
        Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize,preview surface width is " + surfaceSize.getWidth()
                + " ,height is " + surfaceSize.getHeight() + " ,preview size is " + previewSize);
        if (surfaceSize.equals(previewSize)) {
            Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview surface size is match with"
                    + " preview size");
            return true;
        } else {
            Log.info(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize,preview surface size "
                    + "is not match with preview size, preview size: " + previewSize + ",preview surface size : "
                    + surfaceSize);
            return false;
        }
    }

    /**
     * Check preview Surface is valid
     *
     *  @param surface
     *   preview surface
     *  @param previewSize
     *   preview size
     * @return boolean true or false
     */
    public static boolean checkIfPreviewSurfaceValid(Surface surface, Size previewSize) {
        Log.info(TAG, "checkIfPreviewSurfaceValid, previewSize is " + previewSize);
        // Short-circuit: the recorded size is consulted only when the live surface size is
        // unavailable or differs. Example: preview 1920x1080, surface reports 1440x1080, recorded
        // size 1920x1080 gives true.
        return checkIfPreviewSurfaceSizeMatchWithPreviewSize(surface, previewSize)
                || checkIfPreviewSurfaceHasChangedToPreviewSize(previewSize);
    }

    /**
     * get image Reader List info
     *
     *  @param imageReaderList
     *   image Reader List
     * @return String image Reader List info
     */
    public static String getImageReaderListInfo(List<ImageReader> imageReaderList) {
        // Output looks like "[ surface: 123 surface: 456]" using each surface's hash code; if
        // every reader or surface is null the result is "[]".
        if (CollectionUtil.isEmptyCollection(imageReaderList)) { return null; }
        StringBuffer format = new StringBuffer(DEFAULT_STRING_BUFFER_CAPABILITY);
        format.append("[");
        for (ImageReader reader : imageReaderList) {
            if (reader == null) { continue; }
            Surface surface = reader.getSurface();
            if (surface == null) { continue; }
            format.append(" surface: ");
            format.append(surface.hashCode());
        }
        format.append("]");
        return format.toString();
    }

    /**
     * get output configuration Surface info
     *
     *  @param outputConfigs
     *   output configurations
     * @return String output configuration Surface info
     */
    public static String getOutputConfigurationSurfaceInfo(List<OutputConfiguration> outputConfigs) {
        // Null or empty list gives null rather than "[]", matching getImageReaderListInfo.
        if (CollectionUtil.isEmptyCollection(outputConfigs)) { return null; }
        StringBuffer format = new StringBuffer(DEFAULT_STRING_BUFFER_CAPABILITY);
        format.append("[");
        for (OutputConfiguration outputConfig : outputConfigs) {
            if (outputConfig == null) { continue; }
            Surface surface = outputConfig.getSurface();
            if (surface == null) { continue; }
            format.append(" surface: ");
            // Appends the surface's own toString rather than its hash code, unlike
            // getImageReaderListInfo.
            format.append(surface);
            Size surfaceSize = getSurfaceSize(surface);
            if (surfaceSize != null) {
                format.append(" size: ");
                // Size is written height first, then width.
                format.append(surfaceSize.getHeight());
                format.append("x");
                format.append(surfaceSize.getWidth());
            }
        }
        format.append("]");
        return format.toString();
    }

    /**
     * get preview surface size
     *
     * @return preview surface size
     */
    public static synchronized Size getPreviewSurfaceSize() {
        return previewSurfaceSize;
    }

    /**
     * get surface
     *
     *  @param surfaceWrap
     *   surface wrapper
     * @return surface
     */
    public static Surface getSurface(SurfaceWrap surfaceWrap) {
        // Null wrapper yields null instead of throwing.
        if (surfaceWrap == null) {
            return null;
        }

        return surfaceWrap.getInnerSurface();
    }

    /**
     * get surface size
     *
     *  @param surface
     *   surface
     * @return surface size
     */
    public static Size getSurfaceSize(Surface surface) {
        Size sizeResult = null;
        try {
            // Class and method are looked up on every call; nothing is cached.
            Class<?> objectOfClass = Class.forName(SURFACEUTILS_CLASS_NAME);
            Method method = objectOfClass.getMethod(SURFACEUTILS_METHOD_GETSRURFACESIZE, new Class[] { Surface.class});
            // The helper is static, so Method.invoke ignores the receiver argument and passing the
            // Class object has no effect.
            Object propertyObject = method.invoke(objectOfClass, new Object[] { surface});
            // A return of any type other than Size leaves the result null.
            if (propertyObject instanceof Size) {
                sizeResult = (Size) propertyObject;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException exception) {
            // Failures are logged under the name of the preview check, the main caller, and the
            // method still returns null.
            Log.error(TAG, "checkIfPreviewSurfaceSizeMatchWithPreviewSize exception is " + exception.getMessage());
        }
        return sizeResult;
    }

    /**
     * get surfaces
     *
     *  @param surfaceWrapList
     *   surface wrapper list
     * @return surface list
     */
    public static List<Surface> getSurfaces(List<SurfaceWrap> surfaceWrapList) {
        // Null or empty input returns a shared immutable empty list, so callers must not add to
        // it; otherwise a new list sized to the input keeps the same order, including null inner
        // surfaces.
        if (CollectionUtil.isEmptyCollection(surfaceWrapList)) { return Collections.emptyList(); }
        List<Surface> surfaceList = new ArrayList<>(surfaceWrapList.size());
        for (SurfaceWrap surfaceWrap : surfaceWrapList) { surfaceList.add(surfaceWrap.getInnerSurface()); }
        return surfaceList;
    }

    /**
     * get surface info
     *
     *  @param surfaceWrapList
     *   surface wrapper list
     * @return surface info
     */
    public static String getSurfacesInfo(List<SurfaceWrap> surfaceWrapList) {
        // Same "[ ... ]" shape as the other builders, but each entry also carries the wrapper's
        // name and id; wrappers with no inner surface are skipped.
        if (surfaceWrapList == null || (surfaceWrapList.size() == 0)) { return null; }
        StringBuffer format = new StringBuffer(DEFAULT_STRING_BUFFER_CAPABILITY);
        format.append("[");
        for (SurfaceWrap surfaceWrap : surfaceWrapList) {
            if (surfaceWrap == null || surfaceWrap.getInnerSurface() == null) { continue; }
            format.append(" name: ");
            format.append(surfaceWrap.getSurfaceName());
            format.append(" id: ");
            format.append(surfaceWrap.getId());
            format.append(" surface: ");
            format.append(surfaceWrap.getInnerSurface());
            Size surfaceSize = getSurfaceSize(surfaceWrap.getInnerSurface());
            if (surfaceSize != null) {
                format.append(" size: ");
                format.append(surfaceSize.getHeight());
                format.append("x");
                format.append(surfaceSize.getWidth());
            }
        }
        format.append("]");
        return format.toString();
    }

    /**
     * Check surface is empty
     *
     *  @param surfaceWrap
     *   surface wrapper
     * @return boolean true or false
     */
    public static boolean isEmpty(SurfaceWrap surfaceWrap) {
        // A wrapper counts as empty both when it is null and when it holds no surface.
        return surfaceWrap == null || surfaceWrap.getInnerSurface() == null;
    }

    /**
     * Check the string is empty
     *
     *  @param text
     *   string
     * @return boolean true or false
     */
    public static boolean isEmptyString(String text) {
        // Whitespace-only text counts as empty, so "  " returns true.
        return text == null || "".equals(text.trim());
    }

    /**
     * update preview surface size
     *
     *  @param size
     *   size
     */
    public static synchronized void updatePreviewSurfaceSize(Size size) {
        // A null size is rejected so a previously recorded size is kept rather than cleared.
        if (size == null) {
            Log.error(TAG, "size is null");
            return;
        }
        Log.info(TAG, "update preview surface size : " + size);
        previewSurfaceSize = size;
    }
}
