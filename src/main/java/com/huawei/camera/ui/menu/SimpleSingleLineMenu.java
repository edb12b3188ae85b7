/*
 * Single tappable menu row with an icon and a title; a tap opens the detail menu named by this
 * preference's next key. initView finds the icon and sets the title, using the parameter's
 * definite title when it asks for title changes. updateView sets visibility from the support count
 * and picks the icon for the current value. The click listener runs whatever getOnclickRunnable
 * returns, so subclasses can swap the tap action by overriding it.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.Log;

public class SimpleSingleLineMenu extends AbstractMenuView {
    /**
     * Found in initView; updateView skips the icon while it is null.
     */
    private ImageView mIcon;
    private static final String TAG = "CAMERA3_" + SingleLineMenu.class.getSimpleName();
    /**
     * Default tap action: looks up the preference registered under getNextKey and asks UiManager
     * to show the detail menu for that preference's key.
     */
    private Runnable mOnClickRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "SingleLineMenu clicked: " + mMenuParameter.getMenuItem().getTitle());
            CameraActivity cameraActivity = (CameraActivity) getContext();
            UiManager uiManager = cameraActivity.getUiManager();
            String nextKey = mMenuPreference.getNextKey();
            MenuPreference nextMp = mCameraContext.getParameterManager().findMenuPreferenceByKey(
                nextKey);
            uiManager.showDetailMenu(nextMp.getKey());            
        }
    };

    public SimpleSingleLineMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(2130903114, null);
    }

    @Override
    protected void updateView(View view, boolean set2Device) {
        // No supports hides the row, and any other count makes it visible, undoing an earlier
        // hide.
        if (mSupports.size() < 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
        // A value with no index (-1) or an index past the list leaves the icon as it was.
        if (index != -1 && index < mSupports.size()) {
            Support curSupport = mSupports.get(index);
            int icon = curSupport.getIcon();
            // Falls back to the menu item's icon when the support has no icon id (0) or the
            // parameter does not want per-value icons.
            if (icon == 0 || !mMenuParameter.shouldChangeIcon()) {
                icon = mMenuParameter.getMenuItem().getIcon();
            }
            if (mIcon != null) {
                mIcon.setImageResource(icon);
            }
        }
    }

    @Override
    protected void initView(View view) {
        mIcon = (ImageView) view.findViewById(R.id.item_menu_singleline_icon);

        TextView mTitle = (TextView) view.findViewById(R.id.item_menu_singleline_title);
        // Without a title view or a parameter, the title is left unset.
        if (mTitle != null && mMenuParameter != null) {
            if (mMenuParameter.shouldChangeTitle()) {
                mTitle.setText(mMenuParameter.getDefiniteTitle());
            } else if (mMenuParameter.getMenuItem() != null) {
                mTitle.setText(mMenuParameter.getMenuItem().getTitle());
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetched at click time, so an override is honored; null means the tap does
                // nothing.
                Runnable runnable = getOnclickRunnable();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Subclasses override this to replace the tap action.
     */
    protected Runnable getOnclickRunnable() {
        return mOnClickRunnable;
    }
}
