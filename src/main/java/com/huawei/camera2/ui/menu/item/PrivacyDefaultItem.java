/*
 * Builds a settings row that holds a link to the privacy statement. The constructor inflates the
 * row, widens the link text's padding by 8 vp on every side to enlarge its touch target, and
 * attaches a click listener. A click opens PrivacyStatementActivity unless an AppUtil
 * settings-menu flag is already set or that activity is already visible. When running in the
 * secure camera, the click first opens the keyguard and finishes the current Activity.
 */
package com.huawei.camera2.ui.menu.item;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.PrivacyStatementActivity;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * PrivacyItem is used special setting
 */

public class PrivacyDefaultItem extends LinearLayout {
    private static final String TAG = PrivacyDefaultItem.class.getSimpleName();
    /**
     * Extra padding, in vp, added to each side of the privacy text.
     */
    private static final float EXPAND_TOUCH_WIDTH = 8;
    /**
     * Kept for the click listener, which needs it to build and start the intent.
     */
    private Context context;
    private View view;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        /**
         * Called when the privacy text is clicked. Switch to PrivacyStatementActivity.
         *
         * @param v view
         */
        @Override
        public void onClick(View v) {
            if (context == null) {
                Log.warn(TAG, "context is null");
                return;
            }
            // The settings-menu flag works as a gate. While it is set, clicks are dropped;
            // otherwise it is set just before launching, so repeated taps do not queue more
            // launches.
            if (AppUtil.isShouldShowSettingMenu()) {
                Log.warn(TAG, "ignore onClick action because isShouldShowSettingMenu didn't finish initialization");
                return;
            }
            AppUtil.setIsShouldShowSettingMenu(true);
            Intent intent = new Intent(context, PrivacyStatementActivity.class);
            // SINGLE_TOP reuses the activity instance if it is already at the top of the task
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Value of the from_where extra: 1 when launched from the secure camera Activity, 2 in
            // every other case.
            int fromWhere = 1;
            if (AppUtil.isInSecurityCamera() && context instanceof Activity) {
                // In the secure camera, the keyguard is opened if needed and the current Activity
                // is finished before the statement is started.
                AppUtil.openSecurityKeyGuardIfNeed((Activity) context);
                SecurityUtil.safeFinishActivity((Activity) context);
            } else {
                fromWhere = 2;
            }
            intent.putExtra("from_where", fromWhere);
            // If the statement screen is already visible, it is not started again and the click
            // only logs a warning.
            if (!PrivacyStatementActivity.isActivityVisible()) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.error(TAG, "Exception" + CameraUtil.getExceptionMessage(e));
                }
            } else {
                Log.warn(TAG, "PrivacyStatementActivity is running,do not create new activity");
            }
        }
    };

    public PrivacyDefaultItem(Context context) {
        this(context, null);
    }

    public PrivacyDefaultItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyDefaultItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PrivacyDefaultItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as the root, inflate attaches the layout and returns the item itself.
        view = inflater.inflate(R.layout.privacy_default_menu_item_view, this);
        this.context = context;
        if (view instanceof LinearLayout) {
            TextView textView = ((LinearLayout) view).findViewById(R.id.privacy_default_text);
            if (textView != null && context != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int dpi = displayMetrics.densityDpi;
                // Converts 8 vp to pixels using the display's density dpi. The same amount is
                // added on top of each of the four existing paddings, enlarging the clickable
                // area.
                int density = (int) UiUtil.vp2px(EXPAND_TOUCH_WIDTH, dpi);
                textView.setPadding(textView.getPaddingLeft() + density, textView.getPaddingTop() + density,
                        textView.getPaddingRight() + density, textView.getPaddingBottom() + density);
                textView.setOnClickListener(onClickListener);
            } else {
                Log.warn(TAG, "textView is null or context is null");
            }
        } else {
            Log.warn(TAG, "invalid layout");
        }
    }

    /**
     * Returns the root that inflate returned, which is this item.
     */
    public View getView() {
        return view;
    }

}
