/*
 * Keeps three static collections keyed by fully qualified mode class names: a map from modes that
 * cannot zoom to the string resource of their tip, a list of modes that support optical zoom, and
 * a list of modes with a specific maximum zoom. initialize fills each collection only while it is
 * empty, so repeated calls add nothing. Two of the getters run initialize before returning, while
 * getSpecificMaxZoomModes returns its list as it stands. The same static instances are handed to
 * every caller, so all zoom code shares one copy.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the mode lists used by the zoom function: modes that cannot zoom (with their tip strings),
 * modes that support optical zoom and modes with a specific maximum zoom.
 *
 */
public class ZoomModeData {
    /**
     * Mode class names that accept optical zoom; stays empty until initialize runs.
     */
    private static List<String> modeSupportOpticalZooms = new ArrayList<String>();
    /**
     * Maps a mode class name to the string resource id of the tip saying it cannot zoom; a lookup
     * for a mode with no entry yields null.
     */
    private static Map<String, Integer> zoomUnsupportedStringMap = new HashMap<String, Integer>();
    /**
     * Modes with a specific maximum zoom; several of them, such as the aperture and beauty modes,
     * also appear in the unsupported-zoom map.
     */
    private static List<String> specificMaxZoomModes = new ArrayList<String>();

    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private ZoomModeData() {
    }

    /**
     * <br>
     * get mode SupportOpticalZoom list.
     *
     * @return supportOpticalZoom list
     */
    public static List<String> getModeSupportOpticalZoomList() {
        // Runs initialize first, so callers get a filled list without calling it themselves.
        initialize();
        return modeSupportOpticalZooms;
    }

    /**
     * <br>
     * get modes that use a specific max zoom.
     *
     * @return specific max zoom modes
     */

    public static List<String> getSpecificMaxZoomModes() {
        // No initialize call here, so the list is empty until initialize has run, either directly
        // or through one of the other two getters.
        return specificMaxZoomModes;
    }

    /**
     * <br>
     * get default TipSringId map.
     *
     * @return default TipSringId map
     */
    public static Map<String, Integer> getUnsupportResIdList() {
        // Returns the shared map instance that ZoomTipsUtils.getZoomSupportTip looks modes up in.
        initialize();
        return zoomUnsupportedStringMap;
    }

    /**
     * Fills the mode lists if they are still empty.
     */
    public static void initialize() {
        // Each collection has its own emptiness check, so each is filled once and a later call
        // leaves filled collections untouched.
        if (zoomUnsupportedStringMap.isEmpty()) {
            zoomUnsupportedStringMap
                    .put("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", R.string.tip_cannot_zoom_in_panorama);
            zoomUnsupportedStringMap
                    .put("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", R.string.tip_cannot_zoom_in_panorama);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                    R.string.tip_cannot_zoom_in_slow_motion);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                    R.string.tip_cannot_zoom_in_aperture_video);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                    R.string.tip_cannot_zoom_in_panorama3D);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.artistfliter.ArtistFliterMode", R.string.artist_not_zoom);
            // Both aperture photo modes map to the same tip string; a map allows many keys to
            // share one resource id.
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                    R.string.tip_cannot_zoom_in_aperture);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                    R.string.tip_cannot_zoom_in_aperture);
            // This BeautyMode entry is not read by ZoomTipsUtils.getZoomSupportTip, which picks
            // the BeautyMode tip from camera capabilities before consulting this map.
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.beauty.BeautyMode", R.string.tip_cannot_zoom_in_portrait);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.beauty.SmartBeautyMode",
                    R.string.tip_cannot_zoom_in_portrait);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                    R.string.tip_cannot_zoom_in_ultra_high_res);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.supermacro.SuperMacroMode",
                    R.string.tip_cannot_zoom_in_super_macro);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.syrovik.SyroVikMode",
                    R.string.tip_cannot_zoom_in_sport_stabilizer_mode);
            zoomUnsupportedStringMap.put("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
                    R.string.tip_cannot_zoom_in_virtual_front_portrait);
        }
        // Filled independently of the map above, under its own emptiness check.
        if (modeSupportOpticalZooms.isEmpty()) {
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.photo.PhotoMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.prophoto.ProPhotoMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.filtereffect.FilterEffectMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.food.FoodMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.sticker.StickerMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.supercamera.SuperCameraMode");
            modeSupportOpticalZooms.add("com.huawei.camera2.mode.underwater.UnderWaterMode");
        }
        // Same fill-once rule; BeautyMode, SmartBeautyMode and the aperture modes here also have
        // unsupported-zoom entries in the map.
        if(specificMaxZoomModes.isEmpty()){
            specificMaxZoomModes.add("com.huawei.camera2.mode.beauty.BeautyMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.nortarel.NortaRelMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
            specificMaxZoomModes.add("com.huawei.camera2.mode.fluorescence.FluorescenceMode");
        }
    }
}
