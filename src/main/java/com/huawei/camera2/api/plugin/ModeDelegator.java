package com.huawei.camera2.api.plugin;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;

/**
 * the interface to be implemented by delegate class of mode plugin;
 * some behaviors of a mode can be overridden through this delegate to share the implementations of the plugin.
 */
public interface ModeDelegator {
    /**
     * universal entry point for capture
     *
     * @param parameter when mode can only use share shutter button, this parameter is explicitly set
     *                  to convey some special information from special mode's specific UI.
     *                  must be non-null
     * @return true if successfully called capture, false otherwise.
     */
    boolean capture(@NonNull CaptureParameter parameter);

    /**
     * show timer before take picture or not
     *
     * @return show timer before take picture or not
     */
    boolean needShowTimer();
}
