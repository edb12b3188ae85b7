/*
 * Permission name strings are kept as public compile-time constants in a nested lowercase class,
 * so code refers to them as Manifest.permission.NAME. Nothing here checks or requests them; they
 * are plain values.
 */
package com.beltevik.sdk;

public final class Manifest {
    /**
     * Because these fields are static final String literals, javac copies their values into each
     * calling class, so a changed value only takes effect where callers are recompiled.
     */
    public static final class permission {
        public static final String ACCESS_PLUGIN_MARKET = "com.huawei.camera.permission.ACCESS_PLUGIN_MARKET";
        public static final String AUTO_CAMERA_STATUS = "com.huawei.camera.permission.AUTO_CAMERA_STATUS";
        public static final String BACKUP_PROVIDER = "com.huawei.camera.permission.BACKUP_PROVIDER";
        public static final String CAMERA_EXIT = "com.huawei.camera.permission.CAMERA_EXIT";
        public static final String CARDREADER = "com.huawei.camera.permission.CARDREADER";
        public static final String HW_CAMCFG_SERVICE = "android.permission.HW_CAMCFG_SERVICE";
        public static final String KIDS_CAMERA_ACTIVITY = "com.android.huawei.permission.KIDS_CAMERA_ACTIVITY";
        public static final String PREFERENCE_PROVIDER = "com.huawei.camera.permission.PREFERENCE_PROVIDER";
        public static final String PRIVATE = "com.huawei.camera.permission.PRIVATE";
        public static final String QRCODE_SCAN = "com.huawei.camera.permission.QRCODE_SCAN";
        public static final String RAPID_CAPTURE = "com.huawei.camera.permission.RAPID_CAPTURE";
        public static final String REMOTECONTROLLER = "com.huawei.camera.permission.REMOTECONTROLLER";
    }
}
