/*
 * Reaches the platform activity manager through reflection to start an activity and block until it
 * reports a WaitResult, and builds intents for opening the gallery. The static initializer looks
 * up the manager object and its startActivityAndWait method once per class load. isReady reports
 * whether that lookup found the method, and startActivityAndWait relies on it having done so. The
 * gallery helpers try an explicit component first and fall back to an action-based intent when no
 * activity resolves.
 */
package com.huawei.camera.util;

import android.app.WaitResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StartActivityUtil {
    /**
     * Stays null when no public method named startActivityAndWait exists or when any earlier
     * lookup step fails; isReady reads only this field.
     */
    private static Method sStartActivityAndWait = null;
    /**
     * Result of the static getDefault call; it is the receiver for every reflective
     * startActivityAndWait invocation.
     */
    private static Object sActivityManagerNative = null;

    static {
        // Runs once when the class loads, so both fields are set, or left null, before any public
        // method can run.
        reflectMethod();
    }

    /**
     * reflect startActivityAndWait method
     */
    private static void reflectMethod() {
        Class<?> classManagerNative;
        // Each lookup step logs its exception and returns early, leaving the remaining fields null
        // instead of throwing from the static initializer.
        try {
            classManagerNative = Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Method getDefault;
        try {
            getDefault = classManagerNative.getMethod("getDefault", (Class[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        try {
            // getDefault is static, so invoke ignores the class object passed as receiver.
            sActivityManagerNative = getDefault.invoke(classManagerNative);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return;
        }
        // Matches by name only; if several overloads share the name, the one kept is the last
        // returned by getMethods, whose order is not specified.
        Method methods[] = sActivityManagerNative.getClass().getMethods();
        for (Method m : methods) {
            if (m.getName().equals("startActivityAndWait")) {
                sStartActivityAndWait = m;
            }
        }
    }

    /**
     * whether reflect startActivityAndWait function successfully
     * 
     * @return reflect success or failure
     */
    public static boolean isReady() {
        return (sStartActivityAndWait != null);
    }

    /**
     * startActivityAndWait
     * 
     * @param intent start activity Intent
     * @param pkgName package name
     * @param resolvedType file type
     * @return start activity result
     */
    public static WaitResult startActivityAndWait(Intent intent, String pkgName, String resolvedType) {
        WaitResult ret = null;
        try {
            // The branches differ only by one extra null before the final 0 at SDK 19 and below,
            // twelve arguments instead of eleven, to fit the signature found at that level; both
            // start the intent as a new task for the given calling package.
            if (Build.VERSION.SDK_INT > 19) {
                Log.i("RapidCaptureService", "Lollipop");
                ret = (WaitResult) sStartActivityAndWait.invoke(sActivityManagerNative, (Object) null, pkgName, intent,
                        resolvedType, (IBinder) null, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK, null, null, 0);
            } else {
                Log.i("RapidCaptureService", "Kitkat");
                ret = (WaitResult) sStartActivityAndWait.invoke(sActivityManagerNative, (Object) null, pkgName, intent,
                        resolvedType, (IBinder) null, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK, null, null, null, 0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Stays null when invoke throws one of the caught exceptions; a null method field instead
        // raises an uncaught NullPointerException, hence the isReady check.
        return ret;

    }

    /**
     * look up old gallery view activity
     * 
     * @return old gallery intent
     */
    private static Intent getOldGalleryViewIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.gallery3d", "com.huawei.gallery.app.GalleryActivity"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("local-merge-camera-album", true);
        intent.setType("image/*");
        intent.putExtra("camera_to_gallery_mode", "thumbnail");
        return intent;
    }

    /**
     * look up new gallery view activity
     * 
     * @return new gallery view intent
     */
    private static Intent getNewGalleryViewIntent() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA");
        intent.putExtra("local-merge-camera-album", true);
        intent.setType("image/*");
        return intent;
    }

    /**
     * look up old gallery main activity
     * 
     * @return old gallery main activity
     */
    private static Intent getOldGalleryMainIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.gallery3d", "com.huawei.gallery.app.GalleryActivity"));
        intent.setAction(Intent.ACTION_MAIN);
        intent.setType("image/*");
        return intent;
    }

    /**
     * look up new gallery main activity
     * 
     * @return new gallery main activity
     */
    private static Intent getNewGalleryMainIntent() {
        Intent intent = new Intent("com.huawei.gallery.action.ACCESS_HWGALLERY");
        return intent;
    }

    /**
     * get gallery view activity
     * 
     * @param context the context
     * @return gallery view activity
     */
    public static Intent getGalleryViewIntent(Context context) {
        Intent intent = StartActivityUtil.getOldGalleryViewIntent();
        // MATCH_DEFAULT_ONLY limits the check to activities accepting the default category; the
        // fallback intent is returned without being resolved itself.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            intent = StartActivityUtil.getNewGalleryViewIntent();
        }
        return intent;
    }

    /**
     * get gallery main activity
     * 
     * @param context the context
     * @return gallery main activity
     */
    public static Intent getGalleryMainIntent(Context context) {
        Intent intent = StartActivityUtil.getOldGalleryMainIntent();
        // Same fallback as getGalleryViewIntent, but the new main intent carries only an action,
        // with no type or component.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            intent = StartActivityUtil.getNewGalleryMainIntent();
        }
        return intent;
    }
}
