package com.huawei.camera.controller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's class loader, unlike the phone's, has no native library path to print when a mode's split loads; the
 * print is left out. Given to every test in robolectric.properties, since each camera start loads the splits.
 */
@Implements(app.shortcut.NativeLibraryPathHelper.class)
public class ShadowNativeLibraryPathHelper {
    /**
     * This does nothing for any loader, null included, so a split's load goes on without the
     * print.
     */
    @Implementation
    protected static void printNativeLibraryPath(ClassLoader classLoader, String fix) {
    }
}
