/*
 * Probes the device once for H.264 High profile support, an HEVC encoder and the highest OpenGL ES
 * version that can create a context, and caches each answer in static fields. The two codec checks
 * share one lock and use a checked flag, so each scan of MediaCodecList runs at most once. The
 * GLES probe is synchronized on the class instead and keeps its own sentinel. The class is a
 * static-only utility with a private constructor.
 */
package com.beltevik.sdk.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.os.Build;

@TargetApi(16)
public class HardwareAbstractionLayer {

    /**
     * Guards both codec probes; the GLES probe does not use it.
     */
    private final static Object lock = new Object();
    /**
     * -1 means not yet probed; 0 is stored when no version worked, so a failed probe is not
     * retried.
     */
    private static int glesVersion = -1;
    private static boolean h264HighProfileChecked = false;
    private static boolean h264HighProfileSupported = false;

    private static boolean h265Checked = false;
    private static boolean h265Supported = false;

    private HardwareAbstractionLayer(){

    }

    /**
     * Scans codecs in list order, counting encoders and decoders alike.
     */
    private static boolean detectH264HighProfile(){
        // suppress this warning since this code is only executed for API 16 or later
        @SuppressWarnings("deprecation")
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if ("video/avc".equals(type)) {
                    final MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType("video/avc");
                    @SuppressLint("InlinedApi") final MediaCodecInfo.CodecProfileLevel[] levels = capabilities.profileLevels;
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        // Profile constants are bit flags, so only an exact High entry counts as
                        // support.
                        if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                            return true;
                        }
                    }
                    // The first codec that lists video/avc decides the answer; later AVC codecs
                    // are never examined.
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * True as soon as any encoder lists video/hevc, whatever profiles it supports.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean detectH265Encoder()
    {
        // suppress this warning since this code is only executed for API 16 or later
        @SuppressWarnings("deprecation")
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            if (info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if ("video/hevc".equals(type)) {
                        return  true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Return true if the platform support h264 encoder/decoder high profile.
     */
    public static boolean isSupportH264HighProfile()
    {

        // Fast path without the lock; the check is repeated inside the lock so a second thread
        // that waited does not scan the codec list again.
        if (h264HighProfileChecked)
            return h264HighProfileSupported;

        synchronized (lock) {
            if (h264HighProfileChecked)
                return h264HighProfileSupported;

            h264HighProfileSupported = detectH264HighProfile();
            h264HighProfileChecked = true;
        }

        return h264HighProfileSupported;
    }

    public static boolean isSupportH265Encoding()
    {
        // Checked before the cache, so older devices return false without setting h265Checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) // h265 requires API 24
            return false;

        if (h265Checked)
            return h265Supported;

        synchronized (lock) {
            if (h265Checked)
                return h265Supported;

            h265Supported = detectH265Encoder();
            h265Checked = true;
        }
        return h265Supported;
    }



    /**
     * Tries ES 3, then 2, then 1, and returns the first that yields a context, or 0 if none does.
     */
    public synchronized static int supportedGLESVersion(){
        if (glesVersion != -1)
            return glesVersion;

        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display != EGL14.EGL_NO_DISPLAY) {
            int[] version = new int[2];
            if (EGL14.eglInitialize(display, version, 0, version, 1)) {
                // Everything is rebuilt on each pass so that one version's settings do not carry
                // into the next.
                for (int gles = 3; gles >= 1; gles--) {
                    int[] attribList = {
                            EGL14.EGL_RED_SIZE, 8,
                            EGL14.EGL_GREEN_SIZE, 8,
                            EGL14.EGL_BLUE_SIZE, 8,
                            EGL14.EGL_ALPHA_SIZE, 8,
                            EGL14.EGL_STENCIL_SIZE, 1,
                            EGL14.EGL_RENDERABLE_TYPE, -1,
                            EGL14.EGL_NONE
                    };
                    int[] glesContextAttr = new int[]{
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, -1,
                            EGL14.EGL_NONE
                    };
                    switch(gles)
                    {
                        case 3:
                            // Index 11 is the value paired with EGL_RENDERABLE_TYPE at index 10,
                            // after five key/value pairs, so it sets which ES API the config must
                            // support.
                            attribList[11] = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
                            break;
                        case 2:
                            attribList[11] = EGL14.EGL_OPENGL_ES2_BIT;
                            break;
                        default:
                            attribList[11] = EGL14.EGL_OPENGL_ES_BIT;
                            break;
                    }
                    EGLConfig[] configs = new EGLConfig[1];
                    int[] numConfig = new int[1];
                    // A failed config query skips only this version; lower versions are still
                    // tried.
                    if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfig, 0)) {
                        continue;
                    }
                    // The requested client version matches the loop's version, for example 3 on
                    // the first pass.
                    glesContextAttr[1] = gles;

                    EGLContext context =  EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, glesContextAttr, 0);
                    // A failed creation returns EGL_NO_CONTEXT, so only a real context ends the
                    // loop here.
                    if(context != EGL14.EGL_NO_CONTEXT)
                    {
                        glesVersion = gles;
                        EGL14.eglDestroyContext(display, context);
                        break;
                    }
                }
            }
        }
        // Covers a missing display, a failed initialize and no working version alike.
        if (glesVersion == -1){
            glesVersion = 0;
        }
        // Frees the thread's EGL state and the display that was initialized only for this probe.
        if (display != EGL14.EGL_NO_DISPLAY){
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        return glesVersion;
    }

}
