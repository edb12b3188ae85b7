/*
 * Shows a titled single-choice list of a menu parameter's supports and applies the tapped choice
 * to the camera. updateView rebuilds the rows from mSupports and the current parameter value on
 * each call, and makes the menu visible again when there is more than one choice. initView sets
 * the title, its accessibility description and the click handler. A click flips the visible radio
 * buttons, hides the more menu, writes the chosen value through the camera context and reports the
 * change for analytics.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * radio list only
 */
public class RadioListStyleMenu extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + RadioListStyleMenu.class.getSimpleName();
    /**
     * Set by initView; the click handler reads it to find the previously checked row.
     */
    private ListView mListView;

    public RadioListStyleMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        // Inflates without a parent from a layout id that differs from the OCR variant's, while
        // the row layout is shared.
        return LayoutInflater.from(context).inflate(2130903104, null);
    }

    @Override
    protected void updateView(View view, boolean set2Device) {
        // Rows are rebuilt from scratch on every update, so the checked state comes from the
        // parameter and not from earlier clicks.
        List<HashMap<String, Object>> list = initListViewItems(mSupports, mMenuParameter.get());
        // Keys map position by position to view ids, and the Boolean under ITEM_RADIO is applied
        // to the checkable radio.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), list,
            2130903112, new String[] { "ITEM_TITLE", "ITEM_RADIO" }, new int[] { R.id.title,
                R.id.radio });
        if (mListView != null) {
            mListView.setAdapter(simpleAdapter);
        }
        // show the menu again when there is more than one choice
        if (list.size() > 1 && view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View view) {
        TextView mTitle = (TextView) view.findViewById(R.id.item_menu_title);
        String title = mMenuParameter.getMenuItem().getTitle();
        mTitle.setText(title);

        // add description for menu item info
        view.setContentDescription(title);

        mListView = (ListView) view.findViewById(R.id.radio_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Uses the value in force before this click; that row is cleared by hand because
                // the adapter is not rebuilt here.
                int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
                View itemView = mListView.getChildAt(index);
                setItemChecked(itemView, false);
                setItemChecked(view, true);
                final CameraActivity cameraActivity = (CameraActivity) getContext();
                final UiManager uiManager = cameraActivity.getUiManager();

                // On the UI thread the more menu is hidden before the value is set. Otherwise the
                // hide is posted to the clicked row's queue and runs later.
                if (AppUtil.isUiThread()) {
                    uiManager.showMoreMenu(false);
                } else {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            uiManager.showMoreMenu(false);
                        }
                    });
                }

                // position indexes mSupports, matching the adapter built from that list in the
                // same order.
                String value = mSupports.get(position).getValue();
                Parameter parameter = mCameraContext.getParameter(mMenuPreference.getParameterClass());
                parameter.set(value);
                // Uses the one-argument setParameter, unlike the OCR menu, which passes true.
                mCameraContext.setParameter(parameter);
                Log.i(TAG, "set " + mMenuPreference.getParameterClass() + ": " + value);

                // add analytics event
                CameraReporter.reportCameraSettingsChanged(
                    mMenuPreference.getParameterClass().getSimpleName(), value);
            }
        });
    }

    /**
     * Sets the radio in one row; the row must contain R.id.radio.
     */
    private void setItemChecked(View view, boolean isChecked) {
        // the previously checked row may not be a visible child of the list
        if (view == null) {
            return;
        }
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio);
        radioButton.setChecked(isChecked);
    }

    /**
     * Example: supports a, b, c with current value c give rows false, false, true. A null current
     * value checks none, and matching is case-sensitive.
     */
    private List<HashMap<String, Object>> initListViewItems(List<Support> supportsList,
                                                            String currentValue) {

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (Support support: supportsList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ITEM_TITLE", support.getTitle());
            if (support.getValue().equals(currentValue)) {
                map.put("ITEM_RADIO", true);
            } else {
                map.put("ITEM_RADIO", false);
            }
            list.add(map);
        }
        return list;
    }
}
