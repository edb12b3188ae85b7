/*
 * Holds the resources for one switch setting: icon, title, an optional remark and its rank in the
 * settings menu, with -1 marking an unset id.
 */
package com.huawei.camera2.function.simpleparameter;

/**
 * Bean of a switcher setting item
 */
public class SwitchMenuRes {
    int iconID = -1;
    int titleID = -1;
    int remarkID = -1;
    /**
     * The remark can instead be given by name; the executor turns this into remarkID at init time.
     */
    String remarkStringName = null;
    int rank;

    public SwitchMenuRes(int iconID, int titleID, int rank) {
        this.iconID = iconID;
        this.titleID = titleID;
        this.rank = rank;
    }

    public SwitchMenuRes(int iconID, int titleID, int remarkID, int rank) {
        this.iconID = iconID;
        this.titleID = titleID;
        this.remarkID = remarkID;
        this.rank = rank;
    }

    public SwitchMenuRes(int iconID, int titleID, String remarkStringName, int rank) {
        this.iconID = iconID;
        this.titleID = titleID;
        this.remarkStringName = remarkStringName;
        this.rank = rank;
    }
}
