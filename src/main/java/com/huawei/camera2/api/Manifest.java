/*
 * Holds permission name strings as constants inside a nested class named permission, so code can
 * refer to them without repeating the literals.
 */
package com.huawei.camera2.api;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_PLUGIN_MARKET = "com.huawei.camera.permission.ACCESS_PLUGIN_MARKET";
        public static final String AUTO_CAMERA_STATUS = "com.huawei.camera.permission.AUTO_CAMERA_STATUS";
        public static final String BACKUP_PROVIDER = "com.huawei.camera.permission.BACKUP_PROVIDER";
        public static final String CAMERA_EXIT = "com.huawei.camera.permission.CAMERA_EXIT";
        public static final String CARDREADER = "com.huawei.camera.permission.CARDREADER";
        /**
         * The names do not share one prefix. This one is in the android.permission namespace and
         * KIDS_CAMERA_ACTIVITY uses yet another, so each string must be copied exactly rather than
         * built from a prefix.
         */
        public static final String HW_CAMCFG_SERVICE = "android.permission.HW_CAMCFG_SERVICE";
        public static final String KIDS_CAMERA_ACTIVITY = "com.android.huawei.permission.KIDS_CAMERA_ACTIVITY";
        public static final String PREFERENCE_PROVIDER = "com.huawei.camera.permission.PREFERENCE_PROVIDER";
        public static final String PRIVATE = "com.huawei.camera.permission.PRIVATE";
        public static final String QRCODE_SCAN = "com.huawei.camera.permission.QRCODE_SCAN";
        public static final String RAPID_CAPTURE = "com.huawei.camera.permission.RAPID_CAPTURE";
        public static final String REMOTECONTROLLER = "com.huawei.camera.permission.REMOTECONTROLLER";
    }
}
