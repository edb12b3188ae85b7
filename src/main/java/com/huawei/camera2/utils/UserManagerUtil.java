/*
 * Works out which Android user a process runs as by calling the hidden UserHandle.getUserId
 * through reflection.
 */
package com.huawei.camera2.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UserManagerUtil {
    private static final String TAG = "UserManagerUtil";

    private static final int OWNER_USER_ID = 0;

    private UserManagerUtil() {
    }

    /**
     * Whether the app runs as the device's owner user (user 0), not as a secondary or guest user.
     *
     * @return true for the owner user
     */
    public static boolean isDeviceOwner() {
        // A reflection failure yields -1, which makes this false.
        return getUserId(android.os.Process.myUid()) == OWNER_USER_ID;
    }

    public static int getUserId(int uid) {
        try {
            Class<?> UserHandle = Class.forName("android.os.UserHandle");
            Method method_getUserId = UserHandle.getMethod("getUserId", int.class);
            // getUserId is static, so the target passed to invoke is ignored and only uid matters.
            return (Integer) method_getUserId.invoke(UserHandle, uid);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "getUserId, " + "ClassNotFoundException : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "getUserId, " + "NoSuchMethodException : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.error(TAG, "getUserId, " + "IllegalAccessException : " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "getUserId, " + "InvocationTargetException : " + e.getMessage());
        }
        // Reached only after one of the four reflection exceptions is logged; other exceptions
        // propagate to the caller.
        return -1;
    }
}
