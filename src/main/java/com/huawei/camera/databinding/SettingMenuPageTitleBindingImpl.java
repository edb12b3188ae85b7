/*
 * Maps the setting_menu_page_title views into a binding whose root is a SettingMenuPageTitle. The
 * Hwresource model is only stored. No observable is registered and no view property is written, so
 * a binding pass just clears mDirtyFlags, and after construction the only bit set comes from
 * invalidateAll.
 */
package com.huawei.camera.databinding;

import com.huawei.camera.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera2.ui.menu.list.SettingMenuPageTitle;
import com.huawei.camera2.ui.model.HwResourceModel;

public class SettingMenuPageTitleBindingImpl extends SettingMenuPageTitleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    @NonNull
    private final SettingMenuPageTitle mboundView0;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Back icon goes to slot 1 and title text to slot 2; slot 0 is the root.
        sparseIntArray.put(R.id.iv_menu_back, 1);
        sViewsWithIds.put(R.id.tv_menu_title, 2);
    }

    public SettingMenuPageTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SettingMenuPageTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means this binding registers no observables, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
        this.mDirtyFlags = -1;
        SettingMenuPageTitle settingMenuPageTitle = (SettingMenuPageTitle) bindings[0];
        this.mboundView0 = settingMenuPageTitle;
        settingMenuPageTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 1 is the only variable; other ids return false, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (1 != variableId) {
            return false;
        }
        setHwresource((HwResourceModel) variable);
        return true;
    }

    @Override
    public void setHwresource(@Nullable HwResourceModel Hwresource) {
        // Stores the model only; no dirty bit is set and no rebind is requested.
        this.mHwresource = Hwresource;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            synchronized (this) {
                // Nothing is bound here; clearing the flags makes hasPendingBindings return false
                // until invalidateAll runs again.
                this.mDirtyFlags = 0L;
            }
        }
    }
}
