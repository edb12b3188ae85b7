/*
 * Builds, once per class load, an ordered table of effect entries keyed by Byte, chosen by the
 * back camera's capabilities and by product settings. A static initialiser fills the table in a
 * fixed order and also records which string indexes count as supported. It offers the
 * capability-bit checks that choose between entry sets, plus a method that rewrites the first
 * entry later. Because the table is a LinkedHashMap, the insertion order used here is the order in
 * which callers see the effects.
 */
package com.huawei.camera2.function.effect;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import app.ui.CameraCapabilityKeys;
import app.ui.layout2.ItemInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * EffectOptionRegistry
 */
public final class EffectOptionRegistry {
    /**
     * Raw map from a boxed Byte key to an ItemInfo, shared by the whole package; iteration follows
     * first insertion, and a later put on an existing key replaces the value but keeps its
     * position.
     */
    static final LinkedHashMap effectMap = new LinkedHashMap(30);
    /**
     * Holds the String forms "0", "1" and "2", so lookups must pass strings, not bytes.
     */
    static final HashSet supportedIndexes = new HashSet(3);
    private static final String TAG = EffectOptionRegistry.class.getSimpleName();

    static {
        // A null back-camera characteristics object makes this false, which selects the Leica
        // entries.
        boolean cameraFilterSupported = isCameraFilterSupported(CameraUtil.getBackCameraCharacteristics());
        if (cameraFilterSupported) {
            // Either branch fills keys 0, 1 and 2 first, so those three always lead the iteration
            // order.
            addNonFlagEffects(effectMap);
        } else {
            addLeicaEffects(effectMap);
        }

        // The "None" label is a fixed string.
        effectMap.put((byte) 3, new ItemInfo(2131886406, 2131230870, (byte) -63, "None"));

        // the order of common and extra effects depends on CUVA HDR support
        boolean supportedCuvaHdr = VideoCuvaHdrUtils
                .isSupportedCuvaHdr(CameraUtil.getBackCameraCharacteristics());
        // With CUVA HDR support, the extra entries (keys 9 to 29) are inserted before the common
        // ones (4 to 8) and so come first when the map is iterated; without it the common ones
        // come first.
        if (supportedCuvaHdr) {
            addExtraEffects();

            addCommonEffects(effectMap);
        } else {
            addCommonEffects(effectMap);
            addExtraEffects();
        }
        // These three strings match the three keys filled first, by either the filter or the Leica
        // branch.
        supportedIndexes.add(String.valueOf(0));
        supportedIndexes.add(String.valueOf(1));
        supportedIndexes.add(String.valueOf(2));
    }

    /**
     * Add common effects to an existing list
     *
     * @param effectMap current effect list
     */
    public static void addCommonEffects(LinkedHashMap effectMap) {
        // Keys 5 and 4 are added only when the vlog tool is unsupported, and 5 is inserted before
        // 4, so it is listed first.
        if (!CustUtil.isVlogToolSupported()) {
            effectMap.put((byte) 5,
                new ItemInfo(2131886403, 2131230866, (byte) -66, "AI Color"));
            effectMap.put((byte) 4,
                new ItemInfo(2131886402, 2131230867, (byte) -61, "Background blur"));
        }

        // Keys 6, 7 and 8 are added in every case, after any AI Color and blur entries.
        effectMap.put((byte) 6,
            new ItemInfo(2131886407, 2131230871, (byte) -62, "Vintage"));
        effectMap.put((byte) 7,
            new ItemInfo(2131886405, 2131230869, (byte) -64, "Suspense"));
        effectMap.put((byte) 8,
            new ItemInfo(2131886404, 2131230868, (byte) -65, "Fresh"));
    }

    /**
     * Add Leica effects to an existing list
     *
     * @param effectMap current effect list
     */
    public static void addLeicaEffects(LinkedHashMap effectMap) {
        // Default string ids; when Leica display is allowed all three are replaced together, and
        // each label is looked up from whichever id was finally chosen.
        int leicaStandard = 2131886710;
        int leicaSmooth = 2131886709;
        int leicaVivid = 2131886711;
        if (CustomConfigurationUtil.isAllowDisplayLeica()) {
            leicaStandard = 2131888060;
            leicaSmooth = 2131888059;
            leicaVivid = 2131888061;
        }
        effectMap.put((byte) 0,
            new ItemInfo(leicaStandard, 2131230840, (byte) -120, getLabel(leicaStandard)));
        effectMap.put((byte) 1,
            new ItemInfo(leicaSmooth, 2131230841, (byte) -121, getLabel(leicaSmooth)));
        effectMap.put((byte) 2,
            new ItemInfo(leicaVivid, 2131230839, (byte) -119, getLabel(leicaVivid)));
    }

    /**
     * Writes straight into the static table rather than a parameter, adding 19 entries whose keys
     * run from 9 to 29 but not in numeric order; the order written here is the order shown.
     */
    private static void addExtraEffects() {
        effectMap.put((byte) 9, new ItemInfo(2131887516, 2131230840, (byte) -105, getLabel(2131887516)));
        effectMap.put((byte) 24, new ItemInfo(2131887514, 2131230849, (byte) -107, getLabel(2131887514)));
        effectMap.put((byte) 27, new ItemInfo(2131887511, 2131230846, (byte) -110, getLabel(2131887511)));
        effectMap.put((byte) 28, new ItemInfo(2131887513, 2131230845, (byte) -108, getLabel(2131887513)));
        effectMap.put((byte) 29, new ItemInfo(2131887512, 2131230847, (byte) -109, getLabel(2131887512)));
        effectMap.put((byte) 13, new ItemInfo(2131887519, 2131230850, (byte) -101, getLabel(2131887519)));
        effectMap.put((byte) 19, new ItemInfo(2131887518, 2131230975, (byte) -103, getLabel(2131887518)));
        effectMap.put((byte) 22, new ItemInfo(2131887520, 2131230842, (byte) -100, getLabel(2131887520)));
        effectMap.put((byte) 21, new ItemInfo(2131887511, 2131230970, (byte) -110, getLabel(2131887511)));
        effectMap.put((byte) 14, new ItemInfo(2131887508, 2131230972, (byte) -113, getLabel(2131887508)));
        effectMap.put((byte) 17, new ItemInfo(2131887504, 2131230844, (byte) -117, getLabel(2131887504)));
        effectMap.put((byte) 25, new ItemInfo(2131887510, 2131230973, (byte) -111, getLabel(2131887510)));
        effectMap.put((byte) 12, new ItemInfo(2131887506, 2131230848, (byte) -115, getLabel(2131887506)));
        effectMap.put((byte) 15, new ItemInfo(2131887509, 2131230843, (byte) -112, getLabel(2131887509)));
        effectMap.put((byte) 23, new ItemInfo(2131887507, 2131230971, (byte) -114, getLabel(2131887507)));
        effectMap.put((byte) 16, new ItemInfo(2131887521, 2131230976, (byte) -99, getLabel(2131887521)));
        effectMap.put((byte) 18, new ItemInfo(2131887515, 2131230971, (byte) -106, getLabel(2131887515)));
        effectMap.put((byte) 11, new ItemInfo(2131887517, 2131230974, (byte) -104, getLabel(2131887517)));
        effectMap.put((byte) 20, new ItemInfo(2131887505, 2131230977, (byte) -116, getLabel(2131887505)));
    }

    /**
     * Add filter effects to an existing list
     *
     * @param effectMap current effect list
     */
    public static void addNonFlagEffects(LinkedHashMap effectMap) {
        // Both branches use the same drawables and flags (44, 45 and 43) for keys 0 to 2; only the
        // string ids, and so the labels, differ.
        if (CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics())) {
            effectMap.put((byte) 0, new ItemInfo(2131886960, 2131230888,
                    (byte) 44, getLabel(2131886960)));
            effectMap.put((byte) 1, new ItemInfo(2131886959, 2131230889,
                    (byte) 45, getLabel(2131886959)));
            effectMap.put((byte) 2, new ItemInfo(2131886963, 2131230887,
                    (byte) 43, getLabel(2131886963)));
        } else {
            effectMap.put((byte) 0, new ItemInfo(2131886962, 2131230888,
                    (byte) 44, getLabel(2131886962)));
            effectMap.put((byte) 1, new ItemInfo(2131886964, 2131230889,
                    (byte) 45, getLabel(2131886964)));
            effectMap.put((byte) 2, new ItemInfo(2131886958, 2131230887,
                    (byte) 43, getLabel(2131886958)));
        }
    }

    /**
     * get EffectView Label
     *
     * @param effectId to getString
     * @return Label
     */
    public static String getLabel(int effectId) {
        // Resolves the label through LocalizeUtil.getEnglishString with the application context;
        // the static initialiser calls this, so the context lookup runs the first time the class
        // is loaded.
        String label = LocalizeUtil.getEnglishString(AppUtil.getContext(), effectId);
        return label;
    }

    /**
     * Whether the item is supported
     *
     * @param item effect item
     * @return indicates whether the item is supported
     */
    public static boolean isSupportedIndex(String item) {
        return supportedIndexes.contains(item);
    }

    /**
     * Check whether Xmage supports beauty.
     *
     * @param cameraCharacteristics SilentCameraCharacteristics object
     * @return Xmage Supports beauty.
     */
    public static boolean isXmageBeautySupported(SilentCameraCharacteristics cameraCharacteristics) {
        // Missing characteristics are logged and treated as unsupported rather than thrown.
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isXmageSupportBeauty return false, cameraCharacteristics is null");
            return false;
        }
        Integer xmageSupport = cameraCharacteristics.get(CameraCapabilityKeys.hwXmageSupport);
        if (xmageSupport == null) {
            return false;
        }
        // Tests bit 0x2 of the capability value: 3 gives 3 & 2 = 2, so true, while 1 gives 0, so
        // false.
        return (xmageSupport & 0x000002) == 0x000002; // 0x000002 means XMAGE_SUPPORT_BEAUTY
    }

    /**
     * Is the camera filter supported
     * @param cameraCharacteristics to be distinguished whether xmage supports camera filter
     * @return true: supported, false : not support
     */
    public static boolean isCameraFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        Integer xmageSupport = cameraCharacteristics.get(CameraCapabilityKeys.hwXmageSupport);
        if (xmageSupport == null) {
            return false;
        }
        // Tests bit 0x1: a value of 3 gives true, and 2 gives 2 & 1 = 0, so false.
        return (xmageSupport & 0x000001) == 0x000001;
    }

    /**
     * Updates the normal entry of the effect map.
     * @param isEffectXmageKeyDeleted selects the default normal entry
     * @param localMap the effect map to update
     */
    public static void updateNormalEffect(LinkedHashMap localMap, boolean isEffectXmageKeyDeleted) {
        // A null map is ignored. Key 0 normally exists already, so each put below replaces its
        // value without changing its position in the map.
        if (localMap == null) {
            return;
        }
        String TAG_INFO = "updateXmageNormal isEffectNormal:";
        Log.debug(TAG, TAG_INFO + isEffectXmageKeyDeleted);
        // When the flag is set, key 0 gets the same string id as the fixed None entry, with flag
        // 44; otherwise it gets the entry addNonFlagEffects would give key 0 for the current
        // capabilities.
        if (isEffectXmageKeyDeleted) {
            localMap.put((byte) 0, new ItemInfo(2131886406,
                    2131230840, (byte) 44,
                    getLabel(2131886406)));
        } else {
            if (CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics())) {
                localMap.put((byte) 0, new ItemInfo(2131886960,
                        2131230888, (byte) 44,
                        getLabel(2131886960)));
            } else {
                localMap.put((byte) 0, new ItemInfo(2131886962,
                        2131230888, (byte) 44,
                        getLabel(2131886962)));
            }
        }
    }

}
