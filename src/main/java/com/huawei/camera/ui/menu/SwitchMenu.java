/*
 * Shows a menu parameter as an on/off switch with an icon and a title, filling in the inflate,
 * initView and updateView steps of AbstractMenuView. initView wires the switch so that toggling it
 * writes "on" or "off" to the menu parameter, pushes that to the camera context and reports the
 * change. updateView enables, disables or hides the row based on how many values are supported,
 * then syncs the checked state from the parameter. Because the listener compares against the
 * current value first, a sync that matches the parameter causes no extra write or report.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.report.CameraReporter;

/**
 * Menu view, the menu is a checkbox type.
 */
public class SwitchMenu extends AbstractMenuView {

    /**
     * Bound in initView; until then, updateView returns without changing anything.
     */
    private Switch mSwitch;

    /**
     * Constructor of SwitchMenu.
     *
     * @param context Context of application
     * @param mp current menu
     */
    public SwitchMenu(Context context, MenuPreference mp) {
        super(context, mp);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.switch_menu, null);
    }

    @Override
    protected void updateView(View view, boolean isCheckedMenuParamter) {
        // Returns early if initView has not run or the supports are unknown, so neither visibility
        // nor the checked state is touched.
        if (mSwitch == null || mSupports == null) {
            return;
        }

        // With no supports, the row is INVISIBLE, so it still takes up layout space. This differs
        // from the single-support hide case below, which uses GONE.
        if (mSupports.size() < 1) {
            mSwitch.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        } else if (mSupports.size() == 1 && mMenuParameter.shouldHideSingleSupport()) {
            view.setVisibility(View.GONE);
        } else if (mSupports.size() == 1) {
            // A null selectable list returns before the checked state is synced, so the switch
            // keeps whatever state it showed before.
            if (mMenuParameter.getSupportsCanBeSelected() == null) {
                return;
            }
            // Zero or one selectable value leaves nothing to switch to, so the row stays visible
            // but the switch is disabled.
            if (mMenuParameter.getSupportsCanBeSelected().size() <= 1) {
                mSwitch.setEnabled(false);
                view.setVisibility(View.VISIBLE);
            } else {
                mSwitch.setEnabled(true);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            mSwitch.setEnabled(true);
            view.setVisibility(View.VISIBLE);
        }

        // The switch is checked only when the value is exactly "on"; any other value, including
        // null, shows as off.
        mSwitch.setChecked("on".equals(mMenuParameter.get()));
    }

    @Override
    protected void initView(View view) {
        mSwitch = (Switch) view.findViewById(R.id.menu_switch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the write when the switch already agrees with the parameter, for example
                // after updateView's setChecked. This stops the same value being set and reported
                // twice.
                if (isChecked != "on".equals(mMenuParameter.get())) {
                    mMenuParameter.set(isChecked ? "on" : "off");
                    mCameraContext.setParameter((Parameter) mMenuParameter, true);
                    // Reports the parameter class's simple name together with the newly stored
                    // value.
                    CameraReporter.reportCameraSettingsChanged(
                            mMenuPreference.getParameterClass().getSimpleName(),
                            mMenuParameter.get());
                }
            }
        });
        ImageView img = (ImageView) view.findViewById(R.id.switch_icon);
        TextView tv = (TextView) view.findViewById(R.id.switch_title);
        img.setImageResource(mMenuParameter.getMenuItem().getIcon());
        tv.setText(mMenuParameter.getMenuItem().getTitle());
    }
}
