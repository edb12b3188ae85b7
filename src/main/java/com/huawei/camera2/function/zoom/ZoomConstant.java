/*
 * Fixed lists of mode class names and mode ids, plus a lossy threshold type enum, kept as
 * package-level constants for the zoom functions.
 */
package com.huawei.camera2.function.zoom;

import java.util.Arrays;
import java.util.List;

public final class ZoomConstant {

    /**
     * Class names are kept as plain strings, so renaming a mode class does not update this list;
     * Arrays.asList makes it fixed-size, so add or remove throws.
     */
    static final List<String> zoomExcludedModes = Arrays.asList(
            "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
            "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
            "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
            "com.huawei.camera2.mode.syrovik.SyroVikMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
            "com.huawei.camera2.mode.story.StoryMode",
            "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode",
            "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
    );

    static final List<String> videoModeClassNames = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode"
    );

    /**
     * Numeric mode ids kept as given; the list is fixed-size like the others.
     */
    static final List<Integer> specialZoomModeIds = Arrays.asList(
            56,
            57,
            52,
            53
    );

    /**
     * ArtisticEffectZoom passes HWEXTEND to its parent constructor.
     */
    enum LossyThresholdType {
        COMMON,
        HWEXTEND
    }

}
