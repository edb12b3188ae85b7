/*
 * Builds a settings row with an icon, a title, an optional remark line and a switch, on top of
 * ToggleButtonMenuItem. initView inflates either the car layout or the regular layout into the
 * item and collects the child views that the other methods use. setRemark, setEnable and
 * resetMenuItemLayoutParams then adjust those views. resetTouchRectForCar posts a task on the
 * row's container. The static resetTouchRect runs applyTouchRect, which gives the switch a
 * TouchDelegate so that touches over a much wider area reach it.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

public class DoubleToggleButtonMenuItem extends ToggleButtonMenuItem {
    private static final String TAG = "DoubleToggleButtonMenuItem";

    // left padding of switcher within switcher layout
    private static final int PADDING_LEFT_VIEW_SWITCHER = AppUtil.dpToPixel(40);
    // top margin of switcher within switcher layout
    private static final int MARGIN_TOP_VIEW_SWITCHER = AppUtil.dpToPixel(13);

    /**
     * Secondary text under the title, hidden when set to blank text. It is assigned in initView,
     * so it is null before that, and setEnable checks for this.
     */
    protected TextView remark;
    /**
     * Gap view that is made visible together with a non-empty remark. setRemark never hides it
     * again.
     */
    protected View spacing;

    /**
     * Container looked up by the car layout's id. applyTouchRect installs the TouchDelegate on it,
     * and resetTouchRectForCar posts to it.
     */
    protected LinearLayout linearLayout;

    private static final float REMARK_ALPHA_DEFAULT = 1f;

    public DoubleToggleButtonMenuItem(Context context) {
        this(context, null);
    }

    public DoubleToggleButtonMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public DoubleToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DoubleToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets code outside the class run the private applyTouchRect on a given item.
     */
    public static void resetTouchRect(DoubleToggleButtonMenuItem item) {
        item.applyTouchRect();
    }

    // Widens the switcher's touch area to the whole screen width, down to the bottom of the layout
    private void applyTouchRect() {
        // Starts from the switch's hit rect in its parent's coordinates and keeps only its bottom,
        // extended by the container's bottom. For example, a hit-rect bottom of 80 and a container
        // bottom of 200 give a delegate area of 0 to screen width by 0 to 280.
        Rect touchRect = new Rect();
        switcher.getHitRect(touchRect);
        Log.d(TAG, "switcher.rect:" + touchRect);
        int bottom = linearLayout.getBottom();
        touchRect.left = 0;
        touchRect.top = 0;
        touchRect.right = AppUtil.getScreenWidth();
        touchRect.bottom += bottom;
        // The delegate forwards touches that linearLayout receives inside touchRect to the switch.
        TouchDelegate touchDelegate = new TouchDelegate(touchRect, switcher);
        Log.d(TAG, "switcher.rect reset:" + touchRect + " bottom:" + bottom);
        linearLayout.setTouchDelegate(touchDelegate);
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout to the item and returns the item
        // itself. The fields below are set only when that item is a LinearLayout.
        View view = ProductTypeUtil.isCarProduct() ? inflater.inflate(R.layout.double_toggle_button_menu_item_car_layout, this)
                : inflater.inflate(R.layout.double_toggle_button_menu_item_layout, this);
        if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            UiModelManager.getInstance(getContext()).bindModel(layout.getChildAt(0), HwResourceModel.class);
            icon = layout.findViewById(R.id.icon);
            tvTitle = layout.findViewById(R.id.title);
            remark = layout.findViewById(R.id.remark);
            spacing = layout.findViewById(R.id.vertical_spacing);
            switcher = layout.findViewById(R.id.switcher);
            linearLayout = layout.findViewById(R.id.double_toggle_button_menu_item_car_layout);
        }
    }

    /**
     * Gives the switcher, the view that takes the clicks, the element's view id.
     *
     * @param viewId the view id
     */
    public void setClickViewId(int viewId) {
        // When no switch has been found, the id is dropped and the call does nothing.
        if (switcher != null) {
            switcher.setId(viewId);
        }
    }

    public void setRemark(String desc) {
        remark.setText(desc);
        // Null, empty or whitespace-only text, such as "  ", hides the remark. The spacing view
        // keeps whatever visibility it already had.
        if (desc == null || desc.trim().length() <= 0) {
            remark.setVisibility(View.GONE);
        } else {
            remark.setVisibility(View.VISIBLE);
            spacing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetMenuItemLayoutParams() {
        // The title's height is only known after layout, so the switch's margin is set from a
        // one-time pre-draw callback.
        tvTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the adjustment run once per call rather than
                // on every frame.
                tvTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                int titleHeight = tvTitle.getHeight();
                ViewGroup.LayoutParams viewSwitcherLayoutParams = switcher.getLayoutParams();
                if (viewSwitcherLayoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewSwitcherLayoutParams;
                    params.gravity = Gravity.TOP;
                    // Pins the switch to the top, offset by half the title height minus 13 dp.
                    // With a 60 px title and 39 px for 13 dp (density 3), topMargin is 30 - 39 =
                    // -9. Integer division rounds half the height down.
                    params.topMargin = titleHeight / 2 - MARGIN_TOP_VIEW_SWITCHER;
                    switcher.setLayoutParams(params);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

    }

    @Override
    public void setEnable(boolean enable) {
        // Before initView has set remark, the whole call is skipped, including the parent's enable
        // handling.
        if (remark == null) {
            return;
        }
        super.setEnable(enable);
        // A disabled item shows its remark at 30% opacity.
        remark.setAlpha(enable ? REMARK_ALPHA_DEFAULT : 0.3f);
    }

    /**
     * Divider requests from the MenuItem contract are ignored for this item.
     */
    @Override
    public void setDividerVisibility(boolean visibility) {
        // do nothing
    }

    /**
     * For car project, optimize slide area
     */
    @Override
    public void resetTouchRectForCar() {
        // post queues the task on the UI thread's message queue instead of running it during this
        // call.
        linearLayout.post(new BackgroundTask(this, 15));
    }
}
