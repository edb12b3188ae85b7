package com.huawei.camera2.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The one place where tests and tries pass the product check: AppUtil.appSupport() answers "supported" (-1) only where
 * the app stands in the maker's system image. Given in @Config(shadows = ShadowAppUtil.class) on the launcher's
 * behindProductCheck and on the tests that run a camera job; src/main, stubs/ and the manifest leave the check in force.
 */
@Implements(AppUtil.class)
public class ShadowAppUtil {
    /**
     * The product check, answered as on the maker's phone.
     *
     * @return -1, supported
     */
    @Implementation
    public static int appSupport() {
        // This is a fixed answer for every test that lists this shadow, so AppUtil's own check
        // never runs under it.
        return -1;
    }
}
