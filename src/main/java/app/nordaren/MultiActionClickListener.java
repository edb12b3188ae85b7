/*
 * One click listener type serves several unrelated targets: actionId picks the branch, and target
 * is cast to the type that branch expects. A mismatched target and id pair therefore fails with a
 * ClassCastException only when the click happens.
 */
package app.nordaren;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.huawei.camera2.ui.menu.item.RestoreDefaultItem;
import app.activity.ThumbnailController2;
import com.huawei.pluginmarket.ui.activity.PluginListFragment;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int actionId;

    public MultiActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                StoryTemplatePlayer.turnMusicOn((StoryTemplatePlayer) this.target);
                return;
            }
            // Only this branch and branch 2 pass the clicked view on to the target.
            case 1: {
                ((RestoreDefaultItem) this.target).onRestoreClick(view);
                return;
            }
            case 2: {
                ThumbnailController2.onThumbnailClick((ThumbnailController2) this.target, view);
                return;
            }
            // Every id other than 0, 1 and 2 lands here, so the target must then be a
            // PluginListFragment. requireActivity throws IllegalStateException if the fragment is
            // not attached when the click arrives.
            default: {
                Fragment fragment = (PluginListFragment) this.target;
                fragment.requireActivity().finish();
                return;
            }
        }
    }
}
