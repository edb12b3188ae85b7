/*
 * Defines the ArData keys an AR add-on exchanges and the Material value object carried in them.
 * Material is a mutable bean whose setters return itself, so a caller can build one in a single
 * chained expression and put it under AR_MATERIAL or in the AR_MATERIAL_ITEMS list.
 */
package com.huawei.camera.pluginsdk.addon.ar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ArMaterialData {
    public static final ArData.Key<List<Material>> AR_MATERIAL_ITEMS = new ArData.Key<>("ar_material_items");
    /**
     * Holds one Material, unlike the list under AR_MATERIAL_ITEMS.
     */
    public static final ArData.Key<Material> AR_MATERIAL = new ArData.Key<>("ar_material");
    public static final ArData.Key<Boolean> AR_MUTE_MUSIC = new ArData.Key<>("ar_mute_music");
    /**
     * An Integer level; no range is enforced here.
     */
    public static final ArData.Key<Integer> AR_MATERIAL_BEAUTY_LEVEL = new ArData.Key<>("ar_material_beauty_level");
    public static final ArData.Key<Boolean> AR_REAL_BACKGROUND = new ArData.Key<>("ar_real_background");
    public static final ArData.Key<MaterialType> AR_MATERIAL_TYPE = new ArData.Key<>("ar_material_type");

    /**
     * The kind of mode an AR material belongs to.
     */
    public enum MaterialType {
        COSPLAY,
        QMOJI_3D
    }

    /**
     * Every field stays at its default, null or false, until its setter runs, and no setter checks
     * its argument.
     */
    public static class Material {
        private Bitmap background;
        private Drawable icon;
        private boolean isHasMusic;
        private String path;
        private String value;
        private MaterialType materialType;

        /**
         * Returns this so calls can be chained, as every setter in this class does.
         */
        public Material setMaterialType(MaterialType materialType) {
            this.materialType = materialType;
            return this;
        }

        public MaterialType getMaterialType() {
            return this.materialType;
        }

        public Material setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Material setBackground(Bitmap background) {
            this.background = background;
            return this;
        }

        public Material setHasMusic(boolean isHasMusic) {
            this.isHasMusic = isHasMusic;
            return this;
        }

        public Material setPath(String path) {
            this.path = path;
            return this;
        }

        public Material setValue(String value) {
            this.value = value;
            return this;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public Bitmap getBackground() {
            return this.background;
        }

        public String getPath() {
            return this.path;
        }

        public boolean isHasMusic() {
            return this.isHasMusic;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Only static keys and nested types live here, so no instances are made.
     */
    private ArMaterialData() {
    }
}
