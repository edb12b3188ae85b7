package surfaceinfo;

import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import app.curved.CommonUtil;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurfaceUtils {
    public static final int NONE = 0;

    /**
     * Last size passed to setPreviewSurfaceSize. It is guarded by the SurfaceUtils class lock,
     * which the synchronized static setter also holds.
     */
    private static Size lastPreviewSize;

    private SurfaceUtils() {
    }

    /**
     * check if preview surface size is match with preview size.
     *
     * @param previewSurface the surface of preview.
     * @param previewSize    size of preview.
     * @return true if match, otherwise false.
     */
    public static boolean checkPreviewSurfaceMatches(Surface previewSurface, Size previewSize) {
        // Returns false, logging the reason, for a null surface, a null size, an unreadable
        // surface size or a mismatch. Returns true only when the sizes are equal.
        String msg = null;
        if (previewSurface == null) {
            msg = "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview surface is null";
        } else if (previewSize == null) {
            msg = "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview size is null";
        } else {
            Size previewSurfaceSize = getSurfaceSize(previewSurface);
            if (previewSurfaceSize == null) {
                msg = "checkIfPreviewSurfaceSizeMatchWithPreviewSize, preview surface size is null";
            } else {
                Log.info("f", "checkIfPreviewSurfaceSizeMatchWithPreviewSize," +
                        "preview surface width is " + previewSurfaceSize.getWidth() +
                        " ," +
                        "height is " + previewSurfaceSize.getHeight()
                        + " ," +
                        "preview size is " + previewSize
                );
                if (previewSurfaceSize.equals(previewSize)) {
                    Log.info("f", "checkIfPreviewSurfaceSizeMatchWithPreviewSize, " +
                            "preview surface size is match with preview size"
                    );
                    return true;
                } else {
                    msg = "checkIfPreviewSurfaceSizeMatchWithPreviewSize,"
                            + "preview surface size is not match with preview size, "
                            + "preview size: " + previewSize
                            + ",preview surface size : " + previewSurfaceSize;
                }
            }
        }

        Log.info("f", msg);
        return false;
    }

    /**
     * Valid if the live surface size matches. Otherwise it falls back to the recorded size, so a
     * surface whose size cannot be read still passes when the last recorded size equals
     * previewSize.
     */
    public static boolean isPreviewSurfaceValid(Surface previewSurface, Size previewSize) {
        Log.info("f", "checkIfPreviewSurfaceValid, previewSize is " + previewSize);
        // check match surface
        if (checkPreviewSurfaceMatches(previewSurface, previewSize)) {
            return true;
        }

        boolean hasChanged = false;

        String msg = null;
        if (previewSize == null) {
            msg = "checkIfPreviewSurfaceHasChangedToPreviewSize, preivew size is null";
        } else {
            Size preivewSurfaceSize = null;

            // Reads a snapshot under the class lock, then compares it outside the lock.
            synchronized (SurfaceUtils.class) {
                preivewSurfaceSize = lastPreviewSize;
            }

            if (preivewSurfaceSize == null) {
                msg = "checkIfPreviewSurfaceHasChangedToPreviewSize, preview surface size is null";
            } else {
                if (preivewSurfaceSize.equals(previewSize)) {
                    Log.info("f", "checkIfPreviewSurfaceHasChangedToPreviewSize, "
                            + "preview surface has changed to preview size"
                    );
                    hasChanged = true;
                } else {
                    Log.info("f", "checkIfPreviewSurfaceHasChangedToPreviewSize,"
                            + "preview surface has not changed to preview size, "
                            + "previewSize: " + previewSize
                            + ", preivewSurfaceSize : " + preivewSurfaceSize);
                }
            }
        }

        if (msg != null) {
            Log.info("f", msg);
        }

        return hasChanged;
    }

    /**
     * describe target surfaces.
     *
     * @param surfaces the list of surface.
     * @return string of all surfaces.
     */
    public static String describeSurfaces(CopyOnWriteArrayList<ImageReader> surfaces) {
        // Returns null, not "[]", for null or empty input. Null readers and readers without a
        // surface are skipped. Output looks like "[ surface: 123 surface: 456]".
        if (CommonUtil.isEmpty(surfaces)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(16);
        sb.append("[");
        for (ImageReader reader : surfaces) {
            if (reader == null) {
                continue;
            }

            Surface surface = reader.getSurface();
            if (surface == null) {
                continue;
            }

            sb.append(" surface: ");
            sb.append(surface.hashCode());
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * describe target surfaces.
     *
     * @param configs the list of output configurations.
     * @return string of all surfaces.
     */
    public static String describeOutputConfigurations(ArrayList<OutputConfiguration> configs) {
        // Same null and empty rule. A surface whose size cannot be read is listed without a size.
        if (CommonUtil.isEmpty(configs)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(16);
        sb.append("[");
        for (OutputConfiguration config : configs) {
            if (config == null) {
                continue;
            }

            Surface surface = config.getSurface();
            if (surface == null) {
                continue;
            }

            sb.append(" surface: ");
            sb.append(surface);

            Size size = getSurfaceSize(surface);
            if (size == null) {
                continue;
            }
            sb.append(" size: ");
            // Height is printed before width here, so a 1920x1080 surface shows as "1080x1920".
            // describeStreams prints width first.
            sb.append(size.getHeight());
            sb.append("x");
            sb.append(size.getWidth());
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * Get Surface Size
     *
     * @param surface surface
     * @return size of surface.
     */
    public static Size getSurfaceSize(Surface surface) {
        Size size = null;
        try {
            // Calls android.hardware.camera2.utils.SurfaceUtils through reflection. Any reflective
            // failure is logged and gives null, as does a result that is not a Size. The method is
            // static, so the first invoke argument is ignored.
            Class<?> clazz = Class.forName("android.hardware.camera2.utils.SurfaceUtils");
            Method method = clazz.getMethod("getSurfaceSize", Surface.class);
            Object sizeObj = method.invoke(clazz, surface);
            if (sizeObj instanceof Size) {
                size = (Size) sizeObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.error("f", "checkIfPreviewSurfaceSizeMatchWithPreviewSize exception is " + e.getMessage());
        }

        return size;
    }

    /**
     * describe all streams
     *
     * @param streams the streams need to describe.
     * @return string of all streams.
     */
    public static String describeStreams(List<com.huawei.camera2.surface.SurfaceWrap> streams) {
        // Returns null for a null or empty list. Wraps with a null surface are skipped.
        if (streams == null || streams.size() == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(16);
        sb.append("[");

        for (com.huawei.camera2.surface.SurfaceWrap wrap : streams) {
            if (wrap == null || wrap.getInnerSurface() == null) {
                continue;
            }

            sb.append(wrap);

            Size size = getSurfaceSize(wrap.getInnerSurface());
            if (size == null) {
                continue;
            }
            sb.append(" size: ");
            sb.append(size.getWidth());
            sb.append("x");
            sb.append(size.getHeight());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * check whether the stream or its surface is null.
     *
     * @param stream The stream needed check
     * @return return true if the stream or its surface is null
     */
    public static boolean isNullStream(com.huawei.camera2.surface.SurfaceWrap stream) {
        return stream == null || stream.getInnerSurface() == null;
    }

    /**
     * whether the value is null or blank.
     *
     * @param warnVal the value to be checked
     * @return return true if the value is null or blank
     */
    public static boolean isBlank(String warnVal) {
        // Whitespace-only counts as blank: "  " returns true.
        return warnVal == null || "".equals(warnVal.trim());
    }

    /**
     * set the preview size.
     *
     * @param previewSize the size of preview.
     */
    public static synchronized void setPreviewSurfaceSize(Size previewSize) {
        Log.info("f", "update preview surface size : " + previewSize);
        lastPreviewSize = previewSize;
    }

    /**
     * describe surface wraps: name, type, id and surface of each, with its size when readable.
     *
     * @param surfaces the surface wraps, may be null
     * @return string of all surfaces, or null for a null or empty list
     */
    public static String toLogString(List<com.huawei.camera2.surface.SurfaceWrap> surfaces) {
        if (surfaces == null || surfaces.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append("[");
        for (com.huawei.camera2.surface.SurfaceWrap wrap : surfaces) {
            if (isInvalid(wrap)) {
                continue;
            }
            sb.append(" name: ").append(wrap.getSurfaceName()).append(" type: ").append(wrap.getSurfaceType())
                    .append(" id: ").append(wrap.getId()).append(" surface: ").append(wrap.getInnerSurface());
            Size size = getSurfaceSize(wrap.getInnerSurface());
            if (size != null) {
                sb.append(" size: ").append(size.getWidth()).append("x").append(size.getHeight());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * check whether the surface wrap or its surface is null.
     *
     * @param wrap the surface wrap to check
     * @return true if the wrap or its surface is null
     */
    public static boolean isInvalid(com.huawei.camera2.surface.SurfaceWrap wrap) {
        return wrap == null || wrap.getInnerSurface() == null;
    }
}
