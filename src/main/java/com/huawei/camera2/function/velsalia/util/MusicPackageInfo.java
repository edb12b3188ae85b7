/*
 * Works out once, on first access, which of two music app packages is installed and keeps the
 * answer in a lazily created shared instance. The newer package name is checked first. The older
 * one is used only when the newer is absent. Callers read the result through getPackageName.
 */
package com.huawei.camera2.function.velsalia.util;

import com.huawei.camera2.utils.AppUtil;

/**
 * Resolves the package name of the installed music app.
 */
public class MusicPackageInfo {
    private static final String NEW_MUSIC_PKG_NAME = "com.huawei.music";
    private static final String OLD_MUSIC_PKG_NAME = "com.android.mediacenter";
    /**
     * Stays empty when neither package is installed, so callers must handle an empty name.
     */
    private String packageName = "";

    private static volatile MusicPackageInfo sInstance;

    private MusicPackageInfo() {
        if (AppUtil.isAppInstalled(NEW_MUSIC_PKG_NAME)) {
            packageName = NEW_MUSIC_PKG_NAME;
        } else if (AppUtil.isAppInstalled(OLD_MUSIC_PKG_NAME)) {
            packageName = OLD_MUSIC_PKG_NAME;
        }
    }

    /**
     * Double-checked locking on the volatile field means the install check in the constructor runs
     * only once per process.
     */
    public static MusicPackageInfo getInstance() {
        if (sInstance == null) {
            synchronized (MusicPackageInfo.class) {
                if (sInstance == null) {
                    sInstance = new MusicPackageInfo();
                }
            }
        }
        return sInstance;
    }

    public String getPackageName() {
        return packageName;
    }

}
