/*
 * Keeps a view hidden while any caller ID still asks for it to be hidden, and shows it only after
 * every such ID has been withdrawn.
 */
package com.huawei.camera2.ui.element;

import android.view.View;

import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VisibleConflictableImpl implements VisibleConflictable {
    private static final String TAG = VisibleConflictableImpl.class.getSimpleName();

    /**
     * When true, hiding uses INVISIBLE, which keeps the view's layout space; otherwise it uses
     * GONE.
     */
    private boolean isSetInvisibleWhenHidden = false;

    private final View mView;

    private Set<Integer> mHideMeIds = new HashSet<Integer>(30); //Set里面存的是功能ID，用于根据重叠要求设置View的可见性。

    public VisibleConflictableImpl(View view) {
        mView = view;
    }

    public VisibleConflictableImpl(View view, boolean isSetInvisibleWhenHidden) {
        this.mView = view;
        this.isSetInvisibleWhenHidden = isSetInvisibleWhenHidden;
    }

    /**
     * Hiding records the id and always hides the view; showing removes the id and succeeds only
     * once the set is empty. Example: hide with 1 and 2, then show with 1 returns false and the
     * view stays hidden; show with 2 then makes it visible. Because the set ignores duplicates,
     * one show undoes repeated hides under the same id. A null view returns false.
     */
    @Override
    public boolean setVisible(boolean visible, int id) {
        Log.debug(TAG, "setVisible, visible=" + visible + "; id="+ id +"; mHideMeIds.size=" + mHideMeIds.size()
                + "; mView="+ mView);
        if (mView == null) {
            Log.debug(TAG, "view is null, just return");
            return false;
        }
        if (!visible) {
            mHideMeIds.add(id);
            mView.setVisibility(isSetInvisibleWhenHidden ? View.INVISIBLE : View.GONE);
            return true;
        }
        mHideMeIds.remove(id);
        if (mHideMeIds.size() <= 0) {
            mView.setVisibility(View.VISIBLE);
            return true;
        }
        Log.debug(TAG, "setVisible failed, I am hided by mHideMeIds:" + Arrays.toString(mHideMeIds.toArray()));
        return false;
    }
}
