/*
 * Holds one mode entry's display data (group name, title or title resource name, rank,
 * description, and an icon as either a Drawable or a resource id) plus editing flags for removing,
 * group editing, moving, changing recycler and dragging. Identity rests on modeGroupName alone:
 * equals and hashCode read only that field, so two entries with the same group but different
 * titles or ranks are equal. getModeInfo builds a field-by-field copy, including the visibility
 * inherited from BaseItemData.
 */
package com.huawei.camera2.ui.container.modeswitch.api;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.ui.container.modeswitch.view.modecustom.BaseItemData;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ItemDrag;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class ModeInfo extends BaseItemData implements ItemDrag {

    private String pluginName;
    private String modeGroupName;
    private String modeTitle;
    private String modeTitleResName;
    /**
     * New entries start neither removable nor group-editable, but able to move, change recycler
     * and be dragged, until a setter changes this.
     */
    private boolean isRemovable = false;
    private boolean isGroupEditEnable = false;
    private boolean isCanMove = true;
    private boolean isCanChangeRecycler = true;
    private boolean isCanDrag = true;
    private int modeRank;
    private String modeDesc;
    /**
     * The icon is kept in one of two forms; getModeInfo uses the Drawable whenever it is non-null
     * and falls back to drawableId otherwise.
     */
    private Drawable drawable;
    private int drawableId;

    /**
     * Delegates with a null title and description, rank -1 and drawable id 0, then sets
     * modeTitleResName afterwards because no other constructor takes it.
     */
    public ModeInfo(String modeGroupName, String modeTitleResName) {
        this(modeGroupName, null, -1, 0, null);
        this.modeTitleResName = modeTitleResName;
    }

    /**
     * Delegates with drawable id 0 and a null description, so the entry has no icon in either
     * form.
     */
    public ModeInfo(String modeGroupName, String modeTitle, int modeRank) {
        this(modeGroupName, modeTitle, modeRank, 0, null);
    }

    public ModeInfo(String modeGroupName, String modeTitle, int modeRank, int drawableId, String modeDesc) {
        this.modeGroupName = modeGroupName;
        this.modeTitle = modeTitle;
        this.modeRank = modeRank;
        this.drawableId = drawableId;
        this.modeDesc = modeDesc;
    }

    public ModeInfo(String modeGroupName, String modeTitle, int modeRank, Drawable drawable, String modeDesc) {
        this.modeGroupName = modeGroupName;
        this.modeTitle = modeTitle;
        this.modeRank = modeRank;
        this.drawable = drawable;
        this.modeDesc = modeDesc;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getModeDesc() {
        return modeDesc;
    }

    public String getModeGroupName() {
        return modeGroupName;
    }

    public String getModeTitle() {
        return modeTitle;
    }

    public String getModeTitleResName() {
        return modeTitleResName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getModeRank() {
        return modeRank;
    }

    public String getPluginName() {
        return pluginName;
    }

    @Override
    public boolean isCanDrag() {
        return isCanDrag;
    }

    public boolean isGroupEditEnable() {
        return isGroupEditEnable;
    }

    public boolean isRemovable() {
        return isRemovable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setModeDesc(String modeDesc) {
        this.modeDesc = modeDesc;
    }

    public void setModeGroupName(String modeGroupName) {
        this.modeGroupName = modeGroupName;
    }

    public void setModeRank(int modeRank) {
        this.modeRank = modeRank;
    }

    public void setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setRemovable(boolean removable) {
        isRemovable = removable;
    }

    public void setGroupEditEnable(boolean isGroupEditEnable) {
        this.isGroupEditEnable = isGroupEditEnable;
    }

    /**
     * Compares only modeGroupName, and the exact class check keeps subclass instances from ever
     * matching a plain ModeInfo.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        if (!(object instanceof ModeInfo)) {
            return false;
        }
        ModeInfo that = (ModeInfo) object;
        // modeGroupName is dereferenced here, so it has to be set before an entry is compared.
        return this.modeGroupName.equals(that.modeGroupName);
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent in hash sets
     * and maps.
     */
    @Override
    public int hashCode() {
        return modeGroupName.hashCode();
    }

    /**
     * Returns a new entry with the same values; the constructor is chosen by icon form, so the
     * copy carries only the form in use (a Drawable copy has drawableId 0). The Drawable reference
     * itself is shared, not duplicated.
     */
    @SuppressFBWarnings("CN_IMPLEMENTS_CLONE_BUT_NOT_CLONEABLE")
    public ModeInfo getModeInfo() {
        ModeInfo modeInfo;
        if (drawable != null) {
            modeInfo = new ModeInfo(modeGroupName, modeTitle, modeRank, drawable, modeDesc);
        } else {
            modeInfo = new ModeInfo(modeGroupName, modeTitle, modeRank, drawableId, modeDesc);
        }
        // Flags and plugin name are written straight into the copy's private fields after
        // construction, since no constructor takes them.
        modeInfo.isRemovable = isRemovable;
        modeInfo.isGroupEditEnable = isGroupEditEnable;
        modeInfo.pluginName = pluginName;
        modeInfo.isCanMove = isCanMove;
        modeInfo.isCanChangeRecycler = isCanChangeRecycler;
        modeInfo.isCanDrag = isCanDrag;
        modeInfo.visibility = visibility;
        return modeInfo;
    }

    @Override
    public boolean isCanMove() {
        return isCanMove;
    }

    public void setCanMove(boolean canMove) {
        isCanMove = canMove;
    }

    @Override
    public boolean isCanChangeRecycler() {
        return isCanChangeRecycler;
    }

    /**
     * Sets the flag that isCanChangeRecycler returns.
     */
    public void setCanChanRecycler(boolean canChanRecycler) {
        isCanChangeRecycler = canChanRecycler;
    }

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
    }
}
