package com.huawei.camera2.ui.element.materialview;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.utils.StringUtil;

/**
 * Plain data holder for one entry of the material view; setters that return this can be chained,
 * and nothing checks values.
 */
public class MaterialItem {

    public static final String TYPE_STICKER = "sticker";

    public static final String STATUS_LOCK = "lock";

    public static final String STATUS_UNLOCK = "unlock";

    /**
     * Starts as an empty string rather than null, and setValue never overwrites it with an empty
     * value, so getValue only returns null if a subclass changes that.
     */
    private String value = "";
    private Drawable tipPic;
    /**
     * Holds a Drawable despite its name; getIcon and getIconId return the same object.
     */
    private Drawable iconId;
    private String iconUrl;
    private String guideIconName;
    private boolean isDeletable;
    private String descId;
    private String fingerPrint;
    /**
     * Label whether the data item is local or downloaded from the network
     */
    private boolean isLocal;

    /**
     * Whether the item has music
     */
    private boolean isHasMusic;

    /**
     * Label the data item is downloading
     */
    private boolean isMaterialDownloading;

    private boolean isVectorExist;

    /**
     * Label whether the data item is loading
     */
    private boolean isLoading;

    /**
     * Package url
     */
    private String pkgUrl;

    /**
     * Local path
     */
    private String localPath;

    /**
     * Free-form string; TYPE_STICKER is the only constant this class defines for it.
     */
    private String type;

    /**
     * Compared against STATUS_LOCK by the view holder; any other value, null included, counts as
     * not locked.
     */
    private String lockStatus;

    private String contentId;

    private String sdkProvider;

    /**
     * Photo mode name
     */
    private String photoModeName;

    /**
     * Video mode name
     */
    private String videoModeName;

    /**
     * Ai magic sky effect
     */
    private Object aiMagicEffect;

    /**
     * Ai magic sky effect id
     */
    private String aiMagicEffectId;

    /**
     * Fields not passed here keep their defaults: value is empty, booleans are false and the other
     * references are null.
     */
    public MaterialItem(String sdkProvider, String photoModeName, String videoModeName) {
        this.sdkProvider = sdkProvider;
        this.photoModeName = photoModeName;
        this.videoModeName = videoModeName;
    }

    public MaterialItem() {
        // Do nothing.
    }

    public void setContentId(String id) {
        this.contentId = id;
    }

    /**
     * Get the content id of the data item.
     *
     * @return the content id of the data item.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * set delete flag
     *
     * @param isDeletable True if the item can be deleted.
     * @return this material item.
     */
    public MaterialItem setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
        return this;
    }

    public MaterialItem setDesc(String descId) {
        this.descId = descId;
        return this;
    }

    public MaterialItem setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
        return this;
    }

    /**
     * set flag if the item is local.
     *
     * @param isLocal isLocal flag
     * @return MaterialItem
     */
    public MaterialItem setLocal(boolean isLocal) {
        this.isLocal = isLocal;
        return this;
    }

    public MaterialItem setGuideIconName(String guideIconName) {
        this.guideIconName = guideIconName;
        return this;
    }

    public MaterialItem setIconId(Drawable drawable) {
        this.iconId = drawable;
        return this;
    }

    public MaterialItem setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public MaterialItem setItemLoadStatus(boolean itemLoadStatus) {
        this.isLoading = itemLoadStatus;
        return this;
    }

    public MaterialItem setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
        return this;
    }

    public MaterialItem setMusic(boolean isMusic) {
        this.isHasMusic = isMusic;
        return this;
    }

    public MaterialItem setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public MaterialItem setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
        return this;
    }

    public MaterialItem setSdkProvider(String sdkProvider) {
        this.sdkProvider = sdkProvider;
        return this;
    }

    public MaterialItem setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Set the value of the material item; empty values are ignored.
     *
     * @param value the value of the material item.
     * @return this material item.
     */
    public MaterialItem setValue(String value) {
        // An empty input keeps the previous value, so a value can never be cleared back to empty
        // through this setter.
        if (!StringUtil.isEmptyString(value)) {
            this.value = value;
        }
        return this;
    }

    public MaterialItem setTipPic(Drawable tipPic) {
        this.tipPic = tipPic;
        return this;
    }

    /**
     * Unlike most setters here, returns nothing, so it cannot be chained.
     */
    public void setVectorExist(boolean exist) {
        this.isVectorExist = exist;
    }

    public MaterialItem setPhotoModeName(String photoModeName) {
        this.photoModeName = photoModeName;
        return this;
    }

    public MaterialItem setVideoModeName(String videoModeName) {
        this.videoModeName = videoModeName;
        return this;
    }

    /**
     * set downloading
     *
     * @param b downloading status
     */
    public void setDownloading(boolean b) {
        this.isMaterialDownloading = b;
    }

    public void setEffectId(String aiEffect) {
        this.aiMagicEffectId = aiEffect;
    }

    public void setEffect(Object aiEffect) {
        this.aiMagicEffect = aiEffect;
    }

    /**
     * get data item icon, the icon of the data item will be displayed in material view.
     *
     * @return the icon of the data item.
     */
    public Drawable getIcon() {
        return iconId;
    }

    public String getSdkProvider() {
        return sdkProvider;
    }

    public String getPhotoModeName() {
        return photoModeName;
    }

    public String getVideoModeName() {
        return videoModeName;
    }

    public Drawable getIconId() {
        return iconId;
    }

    /**
     * get the guide icon name.
     *
     * @return the guide icon name.
     */
    public String getGuideIconName() {
        return this.guideIconName;
    }

    /**
     * get the value of the materail item.
     *
     * @return the value of the material item.
     */
    public String getValue() {
        return value;
    }

    /**
     * get the description of the data item.
     *
     * @return the description of the data item.
     */
    public String getDesc() {
        return descId;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public boolean isDeletable() {
        return isDeletable;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean hasMusic() {
        return isHasMusic;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public boolean getItemLoadStatus() {
        return isLoading;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getType() {
        return type;
    }

    public Drawable getTipPic() {
        return tipPic;
    }

    public boolean isVectorExist() {
        return isVectorExist;
    }

    public Object getEffect() {
        return aiMagicEffect;
    }

    public String getEffectId() {
        return aiMagicEffectId;
    }

    public boolean getDownloading() {
        return isMaterialDownloading;
    }

    /**
     * Returns the network icon URL; the view holder treats a non-null result as an item not yet
     * downloaded.
     */
    public String getmIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        // isVectorExist is appended right after isMaterialDownloading with no separator or label,
        // so both booleans appear run together.
        return "MaterialItem{" + "mValue='" + this.value + '\'' + ", mIsDeletable=" + this.isDeletable + ", isLocal="
                + this.isLocal + ", type='" + this.type + '\'' + ", isMaterialDownloading=" + this.isMaterialDownloading
                + this.isVectorExist + '}';
    }
}
