/*
 * Stand-in for com.huawei.android.os.UserHandleEx, the phone platform's user handle extension.
 */
package com.huawei.android.os;

import android.os.UserHandle;

/**
 * User queries, answered by the platform.
 */
public final class UserHandleEx {
    private UserHandleEx() {
    }

    /**
     * Returns the user id of the calling process.
     *
     * @return the user id
     */
    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
