/*
 * Binding with no expressions. It maps twelve views into the superclass's typed fields and tracks
 * a single dirty bit. invalidateAll sets that bit and requests a rebind, and executeBindings only
 * clears it, so hasPendingBindings turns false after one pass without any view being changed.
 */
package com.huawei.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class MenuItemSingleLineIconCenterBindingImpl extends MenuItemSingleLineIconCenterBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so a pass is pending until executeBindings clears it.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(2131363279, 1);
        sViewsWithIds.put(2131362721, 2);
        sViewsWithIds.put(2131362684, 3);
        sViewsWithIds.put(2131362720, 4);
        sViewsWithIds.put(2131363503, 5);
        sViewsWithIds.put(2131363504, 6);
        sViewsWithIds.put(2131363502, 7);
        sViewsWithIds.put(2131362722, 8);
        sViewsWithIds.put(2131363505, 9);
        sViewsWithIds.put(2131362719, 10);
        sViewsWithIds.put(2131361889, 11);
    }

    public MenuItemSingleLineIconCenterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: the eleven ids above plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private MenuItemSingleLineIconCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is ever registered. bindings[0] becomes
        // itemBackground and bindings[1] becomes singleItem.
        super(bindingComponent, root, 0, (ImageView) bindings[11], (LinearLayout) bindings[0],
                (ImageView) bindings[3], (LinearLayout) bindings[10], (LinearLayout) bindings[4],
                (LinearLayout) bindings[2], (LinearLayout) bindings[8], (LinearLayout) bindings[1],
                (TextView) bindings[7], (ImageView) bindings[5], (TextView) bindings[6],
                (TextView) bindings[9]);
        // Clears the tag on the root container after mapping.
        this.itemBackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 1 is the only bit this class uses.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change can require a rebind.
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returns true for every id and ignores the value, so a caller setting any variable sees
        // success although nothing is stored.
        return true;
    }

    protected void executeBindings() {
        synchronized (this) {
            // With no expressions there are no views to update, so the pass only marks the binding
            // clean.
            this.mDirtyFlags = 0;
        }
    }
}
