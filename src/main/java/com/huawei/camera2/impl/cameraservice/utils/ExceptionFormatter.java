package com.huawei.camera2.impl.cameraservice.utils;

import com.huawei.camera2.surface.SurfaceWrap;
import android.content.Context;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import items.TypedItem;

/**
 * this is used to format exceptions into error message for user
 *
 */
public final class ExceptionFormatter {

    public static final int DEFAULT_CODE = 0;
    private static int autoPopupState = -1;

    /**
     * format exception message
     *
     * @param exception the exception without specific type
     * @return formatted error message
     */
    public static String getErrorMessage(Object exception) {
        if (exception == null) {
            return "Null exception message.";
        }
        if (exception instanceof FileNotFoundException) {
            return "Invalid file.";
        }
        if (exception instanceof JarException) {
            return "Invalid JAR.";
        }
        if (exception instanceof BindException) {
            return "Bind fail.";
        }
        if (exception instanceof OutOfMemoryError) {
            return "Internal error.";
        }
        if (exception instanceof StackOverflowError) {
            return "Internal error.";
        }
        if (exception instanceof MissingResourceException) {
            return "Invalid resource.";
        }
        if ("java.security.acl.NotOwnerException".equals(exception.getClass().getName())) {
            return "Invalid owner.";
        }
        if (exception instanceof ConcurrentModificationException) {
            return "Detected concurrent modification.";
        }
        if (exception instanceof SQLException) {
            return "Database error.";
        }
        return ((Exception) exception).getMessage();
    }

    /**
     * check if support for a auto popup camera
     *
     * @param context config Instance
     * @return if is a auto popup camera
     */
    public static boolean isAutoPopupCamera(Context context) {
        if (autoPopupState == -1) {
            Log log = Log.begin("", (Log.Domain) null, "initAutoPopupCamera");
            SystemPropertiesReader mHwExtDeviceReflection = new SystemPropertiesReader(
                    "com.huawei.hwextdevice.HWExtDeviceManager");
            Object manager = mHwExtDeviceReflection.invokeMethod("getInstance", context);
            SystemPropertiesReader motionTypeReflection = new SystemPropertiesReader(
                    "com.huawei.hwextdevice.devices.HWExtMotion$MotionType");
            Object type = motionTypeReflection.getMotorControlType();

            if (type != null && type instanceof Integer) {
                Object isSupport = mHwExtDeviceReflection.invokeSupportMotionFeature(manager, (Integer) type);
                if (isSupport == null || !(isSupport instanceof Boolean)) {
                    autoPopupState = 0;
                } else {
                    autoPopupState = (Boolean) isSupport ? 1 : 0;
                }
            } else {
                autoPopupState = 0;
            }
            log.end();
        }
        return autoPopupState == 1;
    }

    /**
     * Whether the program is running on the simulator
     *
     * @return boolean
     */
    public static boolean isEmulator() {
        return "hmos_emulator".equals(PreferenceUtil.getProperty("ro.board.platform", ""));
    }

    /**
     * Whether the product runs the reduced photo feature set (preview, settings and resolution
     * only); the emulator is the product that does
     *
     * @return boolean
     */
    public static boolean isSpecialProduct() {
        return isEmulator();
    }

    /**
     * Whether video runs in the limited mode of a special product (resolution, preview and
     * settings only)
     *
     * @return boolean
     */
    public static boolean isLimitedMode() {
        return isSpecialProduct();
    }

    /**
     * Whether functions outside the limited feature set (resolution, preview and settings) are
     * turned off, as they are in the limited mode of a special product
     *
     * @return boolean
     */
    public static boolean shouldDisable() {
        return isLimitedMode();
    }

    /**
     * collect the items whose type equals the given code
     *
     * @param code     type to match
     * @param itemList items to filter, may be null
     * @return matching items
     */
    public static ArrayList filterByType(int code, List itemList) {
        ArrayList<TypedItem> retItems = new ArrayList<TypedItem>(1);
        if (null == itemList) {
            return retItems;
        }
        for (Object ittp : itemList) {
            TypedItem tp = (TypedItem) ittp;
            if (null != tp && (tp.getType()) == code) {
                retItems.add(tp);
            }
        }
        return retItems;
    }

    /**
     * Keeps the surface wraps whose id equals the given id, in list order.
     *
     * @param id surface wrap id to keep
     * @param surfaceWraps wraps to filter, may be null
     * @return matching wraps
     */
    public static ArrayList<SurfaceWrap> filterSurfaceWraps(int id, List<SurfaceWrap> surfaceWraps) {
        ArrayList<SurfaceWrap> result = new ArrayList<>(1);
        if (surfaceWraps == null) {
            return result;
        }
        for (SurfaceWrap surfaceWrap : surfaceWraps) {
            if (surfaceWrap != null && surfaceWrap.getId() == id) {
                result.add(surfaceWrap);
            }
        }
        return result;
    }
}
