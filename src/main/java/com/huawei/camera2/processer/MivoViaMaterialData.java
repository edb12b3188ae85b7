package com.huawei.camera2.processer;

import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Material data of the AI video modes: the material list of each mode, keyed by mode name, that
 * the AI video material bar shows, and the rank and support info of each mode's tab. It is the AI
 * video counterpart of {@link MaterialData}; the material views read the same map through
 * {@link MaterialItemCache}.
 */
public final class MivoViaMaterialData {
    /**
     * Modes whose materials the AI video bar shows. A mode's group name is its mode name here.
     */
    public static final List<String> sMivoViaModeGroup = MaterialItemCache.SUPPORTED_MODE_GROUPS;

    /**
     * Name of the string shown under each mode's tab as its support info; empty for none.
     */
    public static final Map<String, String> sModeSdkMap = new HashMap<>(10);

    /**
     * Rank of each mode's tab in the bar, lowest first. It is rebuilt by
     * {@link #refreshMivoViaModeIndex()}.
     */
    public static Map<String, Integer> sMivoViaModeRank = new HashMap<>(10);

    private static final String TAG = "MivoViaMaterialData";

    /**
     * Values of the materials that only the back camera can use contain this text.
     */
    private static final String BACK_ONLY_MATERIAL = "bodyshape";

    private static final HashMap<String, List<MaterialItem>> MATERIAL_ITEMS = new HashMap<>(10);

    static {
        // No AI video mode shows a support label under its tab.
        for (String modeName : sMivoViaModeGroup) {
            // Every mode of the group gets an entry, so a lookup finds "" rather than null.
            sModeSdkMap.put(modeName, "");
        }
        // This runs after the field initializers above, so the ranks it builds replace the empty
        // map. The block must stay below those fields, or an initializer would wipe the ranks.
        refreshMivoViaModeIndex();
    }

    private MivoViaMaterialData() {
    }

    /**
     * Returns the live map of the material lists by mode name.
     *
     * @return the map
     */
    public static HashMap<String, List<MaterialItem>> getMaterialItems() {
        return MATERIAL_ITEMS;
    }

    /**
     * Reads the mode's local material list again and stores a copy of it under the mode's name.
     * The materials that only the back camera can use are also kept in
     * {@link MaterialItemCache#getBackMaterialItems()}. A mode with no materials keeps its earlier
     * list.
     *
     * @param modeName the mode's name
     */
    public static void parseMaterailItems(String modeName) {
        // Null or empty names are ignored.
        if (StringUtil.isEmptyString(modeName)) {
            return;
        }
        List<MaterialItem> localItems = LocalMaterialData.getLocalMaterialList(modeName);
        // An empty read keeps the list stored earlier rather than clearing it.
        if (localItems == null || localItems.isEmpty()) {
            Log.warn(TAG, "parseMaterailItems: no materials for " + modeName);
            return;
        }
        // A copy is stored, since the material view edits the list in place.
        List<MaterialItem> items = new ArrayList<>(localItems);
        List<MaterialItem> backItems = MaterialItemCache.getBackMaterialItems();
        for (MaterialItem item : items) {
            // Matches by substring, so a value "bodyshape_slim" is back-only. Back items are only
            // ever added here, and the contains check keeps a reparse from adding duplicates.
            if (item.getValue() != null && item.getValue().contains(BACK_ONLY_MATERIAL)
                    && !backItems.contains(item)) {
                backItems.add(item);
            }
        }
        // Locked like the readers below, so that no one iterates the map during the put.
        synchronized (MATERIAL_ITEMS) {
            MATERIAL_ITEMS.put(modeName, items);
        }
        Log.debug(TAG, "parseMaterailItems " + modeName + " : items.size = " + items.size());
    }

    /**
     * Finds the material with the value among the lists of all modes.
     *
     * @param value the material's value
     * @return the material, or null for an empty value or when none has it
     */
    public static MaterialItem getMaterialItemByValue(String value) {
        if (StringUtil.isEmptyString(value)) {
            return null;
        }
        synchronized (MATERIAL_ITEMS) {
            // HashMap order is unspecified, so if two modes share a value, either item may be
            // returned.
            for (List<MaterialItem> items : MATERIAL_ITEMS.values()) {
                for (MaterialItem item : items) {
                    if (value.equals(item.getValue())) {
                        return item;
                    }
                }
            }
        }
        Log.debug(TAG, "getMaterialItemByValue return null");
        return null;
    }

    /**
     * Tells whether the bar offers the favorite tab: the configuration must not hide favorites,
     * and a mode of the group must have its materials loaded.
     *
     * @return true when the favorite tab is shown
     */
    public static boolean isFavoriteEnable() {
        if (CustomConfigurationUtilHelper.isNeedHideMyFavorite()) {
            return false;
        }
        synchronized (MATERIAL_ITEMS) {
            for (String modeName : sMivoViaModeGroup) {
                // Only non-empty lists are stored, so a key means that mode has materials.
                if (MATERIAL_ITEMS.containsKey(modeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ranks each mode of the group by its position in the group, so the tabs follow the group's
     * order. The map is replaced, not changed in place.
     */
    public static void refreshMivoViaModeIndex() {
        Map<String, Integer> ranks = new HashMap<>(10);
        int size = sMivoViaModeGroup.size();
        // The rank is the position in the group, so a group of A then B gives A rank 0 and B rank
        // 1.
        for (int index = 0; index < size; index++) {
            ranks.put(sMivoViaModeGroup.get(index), index);
        }
        // Swapped in whole, so readers see either the old map or the full new one, never a partly
        // filled one.
        sMivoViaModeRank = ranks;
    }
}
