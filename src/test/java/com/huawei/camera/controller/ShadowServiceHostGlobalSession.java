package com.huawei.camera.controller;

import com.huawei.servicehost.ServiceHostGlobalSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's camera service host, as a phone that has one reports it: the modes that its algorithms process, as
 * the bit mask that the host's session gives (PhotoMode 1, BeautyMode 2, ..., the beauty video NortaRelMode 131072).
 */
@Implements(ServiceHostGlobalSession.class)
public class ShadowServiceHostGlobalSession {
    /** The modes that the phone's service host processes (a test sets them before the start). */
    public static int supportedModes;

    @Implementation
    protected int getSupportedMode() {
        // The value is static, so one test's setting holds for later tests in the same process.
        // The default 0 reports no modes.
        return supportedModes;
    }
}
