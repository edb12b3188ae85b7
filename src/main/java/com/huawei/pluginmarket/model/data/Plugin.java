/*
 * Holds one plugin's market metadata as Gson fills it in, with each field mapped from the JSON key
 * named in its SerializedName annotation. All fields are strings except the list of preview
 * picture IDs. The class has no setters and no constructor logic, so a key missing from the JSON
 * leaves its field null and the getter returns that null. Beyond the getters, toString builds a
 * one-line bracketed dump for logging that covers every field except version.
 */
package com.huawei.pluginmarket.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.PathJoiner;

/**
 * Plugin information.
 */
public class Plugin {
    /**
     * The plugin name.
     */
    @SerializedName("name")
    private String name;

    /**
     * Resource package name.
     */
    @SerializedName("resPackageName")
    private String resPackageName;

    /**
     * Style.
     */
    @SerializedName("style")
    private String style;

    /**
     * Title.
     */
    @SerializedName("title")
    private String title;

    /**
     * File size.
     */
    @SerializedName("fileSize")
    private String fileSize;

    /**
     * Price.
     */
    @SerializedName("price")
    private String price;

    /**
     * Developer.
     */
    @SerializedName("developer")
    private String developer;

    /**
     * Icon ID.
     */
    @SerializedName("iconId")
    private String iconId;

    /**
     * Preview picture id list.
     */
    @SerializedName("pictureIdList")
    private List<String> pictureIdList;

    /**
     * File ID.
     */
    @SerializedName("pluginFileId")
    private String pluginFileId;

    /**
     * File name.
     */
    @SerializedName("pluginFileName")
    private String pluginFileName;

    /**
     * Resource ID.
     */
    @SerializedName("pluginResId")
    private String pluginResId;

    /**
     * Resource name.
     */
    @SerializedName("pluginResName")
    private String pluginResName;

    /**
     * Brief description.
     */
    @SerializedName("brief")
    private String brief;

    /**
     * Detailed description.
     */
    @SerializedName("detail")
    private String detail;

    /**
     * Plugin API version.
     */
    @SerializedName("pluginApiVersion")
    private String pluginApiVersion;

    /**
     * OSGi version.
     */
    @SerializedName("osgiVersion")
    private String osgiVersion;

    /**
     * Supported device models.
     */
    @SerializedName("supportDeviceModels")
    private String supportDeviceModels;

    /**
     * Version number.
     */
    @SerializedName("version")
    private String version;

    public String getBrief() {
        return brief;
    }

    public String getDetail() {
        return detail;
    }

    public String getDeveloper() {
        return developer;
    }

    /**
     * The file size is kept exactly as the server sent it, as text; nothing here parses it or
     * checks its unit.
     */
    public String getFileSize() {
        return fileSize;
    }

    public String getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public String getOsgiVersion() {
        return osgiVersion;
    }

    /**
     * Returns the list instance held by this object, not a copy, so a caller that changes it
     * changes this plugin's data too; it is null when the JSON had no pictureIdList.
     */
    public List<String> getPictureIdList() {
        return pictureIdList;
    }

    public String getPluginApiVersion() {
        return pluginApiVersion;
    }

    public String getPluginFileId() {
        return pluginFileId;
    }

    public String getPluginFileName() {
        return pluginFileName;
    }

    public String getPluginResId() {
        return pluginResId;
    }

    public String getPluginResName() {
        return pluginResName;
    }

    /**
     * The price is returned as the raw string from the JSON and is not parsed into a number.
     */
    public String getPrice() {
        return price;
    }

    public String getResPackageName() {
        return resPackageName;
    }

    public String getStyle() {
        return style;
    }

    public String getSupportDeviceModels() {
        return supportDeviceModels;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Version is read only through this getter; toString leaves it out.
     */
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // The builder starts with the class label and the first key, so each later append adds a
        // ",key=" separator before its value.
        final StringBuilder pluginSb = new StringBuilder("Plugin [name=");
        // Fields are appended in declaration order; StringBuilder writes a null field as "null",
        // and the picture list goes through List.toString.
        pluginSb.append(this.name).append(",resPackageName=").append(this.resPackageName)
                .append(",style=").append(this.style).append(",title=").append(this.title)
                .append(",fileSize=").append(this.fileSize).append(",price=").append(this.price)
                .append(",developer=").append(this.developer).append(",iconId=").append(this.iconId)
                .append(",pictureIdList=").append(this.pictureIdList).append(",pluginFileId=")
                .append(this.pluginFileId).append(",pluginFileName=").append(this.pluginFileName)
                .append(",pluginResId=").append(this.pluginResId).append(",pluginResName=")
                .append(this.pluginResName).append(",brief=").append(this.brief)
                .append(",detail=").append(this.detail).append(",pluginApiVersion=")
                .append(this.pluginApiVersion).append(",osgiVersion=")
                .append(this.osgiVersion).append(",supportDeviceModels=");
        // The last field and the closing bracket are passed to PathJoiner.join together with the
        // builder, and that call's return value is the final string.
        return PathJoiner.join(pluginSb, this.supportDeviceModels, "]");
    }

}
