/*
 * Holds one entry of a material index, mapped to and from JSON by Gson through the key named on
 * each field, and Java-serializable so whole instances can be stored or passed as objects;
 * lockStatus can be set but has no getter here.
 */
package com.huawei.camera2.ui.element.armaterialdownloader.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaterialIndex implements Serializable {
    /**
     * Fixed so that previously serialized instances still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 2516347607209549345L;
    @SerializedName("fingerPrint")
    String fingerPrint;
    @SerializedName("iconID")
    String iconId;
    /**
     * Gson reads and writes this field under the annotated key verbatim, not under the field name,
     * so the key string must match the stored JSON exactly.
     */
    @SerializedName("hasMuisc")
    boolean isHasMusic;
    @SerializedName("lockStatus")
    String lockStatus;
    @SerializedName("pkgID")
    String pkgId;
    @SerializedName("type")
    String type;

    public MaterialIndex() {
    }

    /**
     * Leaves fingerPrint and lockStatus null; callers set fingerPrint separately when they need
     * it.
     */
    public MaterialIndex(String pkgId, String iconId, boolean isHasMusic, String type) {
        this.pkgId = pkgId;
        this.iconId = iconId;
        this.isHasMusic = isHasMusic;
        this.type = type;
    }

    public String getFingerPrint() {
        return this.fingerPrint;
    }

    public String getIconId() {
        return this.iconId;
    }

    public String getPkgId() {
        return this.pkgId;
    }

    public String getType() {
        return this.type;
    }

    public boolean isHasMusic() {
        return this.isHasMusic;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setHasMusic(boolean isHasMusic) {
        this.isHasMusic = isHasMusic;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
