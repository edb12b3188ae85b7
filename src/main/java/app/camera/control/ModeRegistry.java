/*
 * Holds three static collections of mode class names, filled lazily by ensureInitialized: a map
 * from mode name to a string resource id, a list of mode names and a list of special mode names.
 * getModeNames and getModeIconMap fill the collections before returning them, while
 * getSpecialModeNames returns its list as it stands, which is empty until ensureInitialized has
 * run by another path. Each getter returns the live static collection, so a change made by one
 * caller is seen by every later caller.
 */
package app.camera.control;

import java.util.ArrayList;
import java.util.HashMap;

public final class ModeRegistry {

    public static ArrayList getModeNames() {
        ensureInitialized();
        return modeNames;
    }

    public static ArrayList getSpecialModeNames() {
        return specialModeNames;
    }

    public static HashMap getModeIconMap() {
        ensureInitialized();
        return modeIconMap;
    }

    // Mode class name -> string resource id
    private static HashMap modeIconMap = new HashMap();
    /**
     * Ordinary mode class names; the raw ArrayList hands elements back as Object, so callers cast
     * them to String.
     */
    private static ArrayList modeNames = new ArrayList();
    private static ArrayList specialModeNames = new ArrayList();


    /**
     * Fills each collection independently and only while it is empty, so repeated calls add no
     * duplicates, and a collection that a caller has cleared is refilled on the next call.
     */
    public static void ensureInitialized() {
        if (modeIconMap.isEmpty()) {
            // Several modes share one id: both panorama modes, aperture photo and aperture
            // white-black, and beauty and smart beauty each map to the same value. Values are
            // boxed Integers, so readers of the map cast to Integer.
            modeIconMap.put("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", Integer.valueOf(2131888022));
            modeIconMap.put("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", Integer.valueOf(2131888022));
            modeIconMap.put("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", Integer.valueOf(2131888024));
            modeIconMap.put("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode", Integer.valueOf(2131888018));
            modeIconMap.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", Integer.valueOf(2131888017));
            modeIconMap.put("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode", Integer.valueOf(2131888017));
            modeIconMap.put("com.huawei.camera2.mode.beauty.BeautyMode", Integer.valueOf(2131888023));
            modeIconMap.put("com.huawei.camera2.mode.beauty.SmartBeautyMode", Integer.valueOf(2131888023));
            modeIconMap.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", Integer.valueOf(2131888029));
            modeIconMap.put("com.huawei.camera2.mode.supermacro.SuperMacroMode", Integer.valueOf(2131888028));
            modeIconMap.put("com.huawei.camera2.mode.syrovik.SyroVikMode", Integer.valueOf(2131888027));
            modeIconMap.put("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode", Integer.valueOf(2131888030));
        }
        if (modeNames.isEmpty()) {
            modeNames.add("com.huawei.camera2.mode.photo.PhotoMode");
            modeNames.add("com.huawei.camera2.mode.prophoto.ProPhotoMode");
            modeNames.add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
            modeNames.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            modeNames.add("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
            modeNames.add("com.huawei.camera2.mode.filtereffect.FilterEffectMode");
            modeNames.add("com.huawei.camera2.mode.food.FoodMode");
            modeNames.add("com.huawei.camera2.mode.sticker.StickerMode");
            modeNames.add("com.huawei.camera2.mode.supercamera.SuperCameraMode");
            modeNames.add("com.huawei.camera2.mode.underwater.UnderWaterMode");
        }
        // Some names here also appear in the icon map, such as the beauty and aperture modes;
        // nothing here ties the two collections together.
        if (specialModeNames.isEmpty()) {
            specialModeNames.add("com.huawei.camera2.mode.beauty.BeautyMode");
            specialModeNames.add("com.huawei.camera2.mode.nortarel.NortaRelMode");
            specialModeNames.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
            specialModeNames.add("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
            specialModeNames.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
            specialModeNames.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
            specialModeNames.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
            specialModeNames.add("com.huawei.camera2.mode.fluorescence.FluorescenceMode");
        }
    }
}
