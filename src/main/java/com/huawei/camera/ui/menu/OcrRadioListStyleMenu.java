/*
 * Shows a titled single-choice list of the menu parameter's supports, applies the tapped choice to
 * the camera, then closes the menu. initView sets the title and the click handler, while
 * updateView rebuilds the rows from mSupports and the parameter's current value each time it runs,
 * so the radio state follows the parameter. A click flips the radio buttons in the visible rows at
 * once and writes the chosen support's value through the camera context. It then posts the menu
 * hide so that it runs after the click handler returns. Pressing back reports the menu as closed
 * through a UI display event before the base class handles it.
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
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * radio list only
 */
public class OcrRadioListStyleMenu extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + OcrRadioListStyleMenu.class.getSimpleName();
    /**
     * Set in initView and null until then, which updateView checks before attaching an adapter.
     */
    private ListView mListView;

    /**
     * constructor
     * @param context
     * @param menuPreference
     */
    public OcrRadioListStyleMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    /**
     * get view biding layout
     * @param context
     * @return view
     */
    @Override
    protected View inflate(Context context) {
        // Inflates the menu body from a layout resource with no parent, so the view is not
        // attached to any container here.
        return LayoutInflater.from(context).inflate(2130903120, null);
    }

    /**
     * get data from parameter
     * @param view
     * @param set2Device
     */
    @Override
    protected void updateView(View view, boolean set2Device) {
        // One row map per support, in support order; the row for the current value gets true under
        // ITEM_RADIO.
        List<HashMap<String, Object>> list = initListViewItems(mSupports, mMenuParameter.get());
        // SimpleAdapter binds each key to the view id at the same array position: the title text
        // to R.id.title, and the Boolean to the checkable R.id.radio through setChecked.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), list,
            2130903112, new String[] { "ITEM_TITLE", "ITEM_RADIO" }, new int[] { R.id.title,
                R.id.radio });
        // A fresh adapter replaces any earlier one on every update; if initView has not run yet,
        // the rows are built and then dropped.
        if (mListView != null) {
            mListView.setAdapter(simpleAdapter);
        }
    }

    /**
     * view initialize
     * @param view
     */
    @Override
    protected void initView(final View view) {
        TextView mTitle = (TextView) view.findViewById(R.id.item_menu_title);
        mTitle.setText(mMenuParameter.getMenuItem().getTitle());
        mListView = (ListView) view.findViewById(R.id.radio_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the row for the value in force before this click so its radio can be
                // cleared by hand, since the adapter is not rebuilt here.
                int index = mMenuParameter.findIndexByValue(mMenuParameter.get());
                View itemView = mListView.getChildAt(index);
                setItemChecked(itemView, false);
                setItemChecked(view, true);

                // position indexes mSupports, which lines up with the rows because the adapter was
                // built from the same list in the same order.
                String value = mSupports.get(position).getValue();
                Parameter parameter = mCameraContext.getParameter(mMenuPreference
                    .getParameterClass());
                parameter.set(value);
                // Passes true as the second argument, unlike the one-argument call in
                // RadioListStyleMenu.
                mCameraContext.setParameter(parameter, true);
                Log.i(TAG, "set " + mMenuPreference.getParameterClass() + ": " + value);

                // Posting defers the hide to the view's message queue, so it runs after the
                // parameter is set and this handler has returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The context must be a CameraActivity, or the cast throws
                        // ClassCastException.
                        CameraActivity cameraActivity = (CameraActivity) getContext();
                        UiManager uiManager = cameraActivity.getUiManager();
                        uiManager.hideMenu();
                    }
                });
            }
        });
    }

    /**
     * Sets the radio inside one row view; the row layout must contain R.id.radio for findViewById
     * to find it.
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
     * Builds the adapter data: supports with values a, b, c and current value b give rows false,
     * true, false. Matching uses case-sensitive equals, a null current value checks no row, and
     * duplicate values would check every matching row.
     */
    private List<HashMap<String, Object>> initListViewItems(List<Support> supportsList,
                                                            String currentValue) {

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (Support support : supportsList) {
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

    /**
     * Publishes the menu state as a UiDisplayEventParameter value, 1 for open and 2 for closed,
     * and sets it with the flag true.
     */
    private void notifyMenuOpen(boolean isOpen) {
        Parameter uiDisplayEventParam = mCameraContext
            .getCurrentParameter(UiDisplayEventParameter.class);
        uiDisplayEventParam.set(isOpen ? 1 : 2);
        mCameraContext.setParameter(uiDisplayEventParam, true);
    }
    
    @Override
    public boolean onBackPressed() {
        // Reports the close first, then returns the base class result unchanged.
        notifyMenuOpen(false);
        return super.onBackPressed();
    }
}
