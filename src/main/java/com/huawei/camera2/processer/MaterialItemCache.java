package com.huawei.camera2.processer;

import com.huawei.camera2.ui.element.materialview.MaterialItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide cache of the AI video materials: the materials of each mode, keyed by mode name,
 * and the materials that only the back camera can use. The material views share these objects.
 */
public final class MaterialItemCache {
    /**
     * Mode groups whose modes offer AI video materials.
     */
    public static final List<String> SUPPORTED_MODE_GROUPS =
            Collections.singletonList("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");

    /**
     * Copy-on-write so that views can iterate while parseMaterailItems adds. Each add copies the
     * list, which suits rare writes.
     */
    private static final List<MaterialItem> BACK_MATERIAL_ITEMS = new CopyOnWriteArrayList<>();

    private MaterialItemCache() {
    }

    /**
     * Returns the shared list of materials that only the back camera can use.
     *
     * @return the list
     */
    public static List<MaterialItem> getBackMaterialItems() {
        // This is the live list, not a copy, so changes made through it reach every view.
        return BACK_MATERIAL_ITEMS;
    }

    /**
     * Returns the shared map of materials by mode name, the one that {@link MivoViaMaterialData}
     * fills.
     *
     * @return the map
     */
    public static Map<String, List<MaterialItem>> getMaterialsByKey() {
        // This is the live map. Guard reads with a lock on it, as MivoViaMaterialData does.
        return MivoViaMaterialData.getMaterialItems();
    }
}
