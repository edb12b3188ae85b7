package com.huawei.camera.controller;

import com.huawei.camera2.mode.panorama.algo.front.FrontpanoramaAlgo;
import com.huawei.camera2.mode.panorama.algo.front.JniFrontPanoramaCamera2;
import com.huawei.camera2.utils.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's binding of FrontpanoramaAlgo's native methods to the front panorama libraries' stand-in
 * (JniFrontPanoramaCamera2), as the phone's loader binds them to the libraries.
 */
@Implements(FrontpanoramaAlgo.class)
public class ShadowFrontPanoramaAlgo {
    @RealObject
    private FrontpanoramaAlgo algo;

    @Implementation
    protected int nativeCreateProcess(FrontpanoramaAlgo.InputParam param) {
        // Each call passes the real instance, as a native method receives its this.
        return JniFrontPanoramaCamera2.nativeCreateProcess(algo, param);
    }

    /**
     * The callee fills out; its int status comes back unchanged.
     */
    @Implementation
    protected int nativeDetectProcess(byte[] yuv, FrontpanoramaAlgo.SensorInfo sensor, FrontpanoramaAlgo.DetectInfo out) {
        return JniFrontPanoramaCamera2.nativeDetectProcess(algo, yuv, sensor, out);
    }

    @Implementation
    protected int nativePreProcess(byte[] picture) {
        return JniFrontPanoramaCamera2.nativePreProcess(algo, picture);
    }

    @Implementation
    protected int nativeStitchProcess(FrontpanoramaAlgo.OutputInfo output) {
        return JniFrontPanoramaCamera2.nativeStitchProcess(algo, output);
    }

    @Implementation
    protected int nativeDeleteProcess() {
        return JniFrontPanoramaCamera2.nativeDeleteProcess(algo);
    }

    /** The host's library loader: the stand-in's libraries load; any other is looked for as before. */
    @Implements(Util.class)
    public static class ShadowLibraryLoader {
        @Implementation
        protected static void loadLibrary(String libName) {
            // Names listed in JniFrontPanoramaCamera2.LIBRARIES are skipped, since the host has no
            // such files and loading one would throw UnsatisfiedLinkError. Any other name is
            // loaded and fails as usual if absent.
            if (!JniFrontPanoramaCamera2.LIBRARIES.contains(libName)) {
                System.loadLibrary(libName);
            }
        }
    }
}
