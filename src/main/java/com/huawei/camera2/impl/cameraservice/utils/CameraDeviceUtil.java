/*
 * Groups static helpers for the camera device layer. One maps exception objects to short fixed
 * messages. One detects an auto-popup camera by reflection and caches the answer in a three-state
 * static field. One tests the board platform system property. One filters surfaces by id. The
 * helpers share no state except the cached device type.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import android.content.Context;

import com.huawei.camera2.surface.SurfaceWrap;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.jar.JarException;

/**
 * Structure CameraDeviceUtil
 *
 */
public class CameraDeviceUtil {

    private static final String TAG = "CameraDeviceUtil";

    /**
     * Holds one of the three CAMERA_AUTO_RISE_ values below; -1 means detection has not run yet.
     */
    private static int cameraDeviceType = -1;
    private static final int CAMERA_AUTO_RISE_UNKNOWN = -1;
    private static final int CAMERA_AUTO_RISE_SUPPORT = 1;
    private static final int CAMERA_AUTO_RISE_NOT_SUPPORT = 0;

    private CameraDeviceUtil() {
    }

    /**
     * Get exception message.
     *
     * @param exception The exception object.
     * @return The messages that describe the exception.
     */
    public static String getExceptionMessage(Object exception) {
        // Checks run in order and the first match wins. OutOfMemoryError and StackOverflowError
        // share one message. Any other object must be an Exception, because the final branch casts
        // to Exception and returns its own message, which may be null.
        if (exception == null) {
            return "Null exception message.";
        } else if (exception instanceof FileNotFoundException) {
            return "Invalid file.";
        } else if (exception instanceof JarException) {
            return "Invalid JAR.";
        } else if (exception instanceof BindException) {
            return "Bind fail.";
        } else if (exception instanceof OutOfMemoryError) {
            return "Internal error.";
        } else if (exception instanceof StackOverflowError) {
            return "Internal error.";
        } else if (exception instanceof MissingResourceException) {
            return "Invalid resource.";
        } else if ("java.security.acl.NotOwnerException".equals(exception.getClass().getName())) {
            return "Invalid owner.";
        } else if (exception instanceof ConcurrentModificationException) {
            return "Detected concurrent modification.";
        } else if (exception instanceof SQLException) {
            return "Database error.";
        } else {
            return ((Exception) exception).getMessage();
        }
    }

    /**
     * Every path stores a definite 0 or 1, so isAutoPopupCamera runs this at most once per process
     * on single-threaded use. A motion type that is not an Integer, or a reply that is not a
     * Boolean, counts as not supported.
     */
    private static void initAutoPopupCamera(Context context) {
        Log.begin(TAG, "initAutoPopupCamera");
        Object hwExtDeviceManagerObj = null;
        ReflectClass hwExtDeviceManagerCls = new ReflectClass("com.huawei.hwextdevice.HWExtDeviceManager");
        hwExtDeviceManagerObj = hwExtDeviceManagerCls.invokeS("getInstance", context);

        Object motionTypeObj = null;
        ReflectClass motionTypeCls = new ReflectClass("com.huawei.hwextdevice.devices.HWExtMotion$MotionType");
        motionTypeObj = motionTypeCls.getStaticField("TYPE_MOTOR_CONTRL");

        if (motionTypeObj == null || !(motionTypeObj instanceof Integer)) {
            cameraDeviceType = CAMERA_AUTO_RISE_NOT_SUPPORT;
            Log.end(TAG, "initAutoPopupCamera");
            return;
        }
        Object autoPopupCameraRet = hwExtDeviceManagerCls.invoke(hwExtDeviceManagerObj,
                "supportMotionFeature", (Integer) motionTypeObj);

        if (autoPopupCameraRet == null || !(autoPopupCameraRet instanceof Boolean)) {
            cameraDeviceType = CAMERA_AUTO_RISE_NOT_SUPPORT;
            Log.end(TAG, "initAutoPopupCamera");
            return;
        }

        cameraDeviceType = (boolean) autoPopupCameraRet ? CAMERA_AUTO_RISE_SUPPORT : CAMERA_AUTO_RISE_NOT_SUPPORT;
        Log.end(TAG, "initAutoPopupCamera");
    }

    /**
     * check whether is auto pop camera.
     *
     * @param context The application context.
     * @return true if the camera is auto pop device.
     */
    public static boolean isAutoPopupCamera(Context context) {
        // The context is used only on the first call; later calls return the cached answer and
        // ignore it.
        if (cameraDeviceType == CAMERA_AUTO_RISE_UNKNOWN) {
            initAutoPopupCamera(context);
        }

        return cameraDeviceType == CAMERA_AUTO_RISE_SUPPORT;
    }

    /**
     * check platform whether mtk
     *
     * @return true if is mtk platform
     */
    public static boolean isMtkPlatform() {
        // A missing property yields the empty default, which fails the case-sensitive prefix test,
        // so the answer is false.
        String boardPlatform = PropertiesUtil.get("ro.board.platform", "");
        return boardPlatform.startsWith("mt");
    }

    /**
     * get the surfaces with the given id.
     * @param list the surface list
     * @param target the surface id to match
     * @return The splitted surface list.
     */
    public static List<SurfaceWrap> splitSurfaceById(List<SurfaceWrap> list, int target) {
        // Always returns a new list, which is empty for a null input. Null entries are skipped and
        // input order is kept: ids [1, 2, 1] with target 1 give the first and third entries.
        List<SurfaceWrap> targetList = new ArrayList<>(1);

        if (list == null) {
            return targetList;
        }

        for (SurfaceWrap surfaceWrap : list) {
            if (surfaceWrap != null && surfaceWrap.getId() == target) {
                targetList.add(surfaceWrap);
            }
        }
        return targetList;
    }
}
