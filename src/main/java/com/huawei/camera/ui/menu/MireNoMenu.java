/*
 * Builds a settings panel with two MireNoSwitch toggles, bound to MireNoShortcutParameter and
 * MireNoParameter. When MireNoModeParameter offers more than one support, it also shows a two-row
 * radio list for choosing the mode. updateView binds each switch to its parameter's current value
 * and registers it as a MireNoStateListener. Toggling the MireNoParameter switch broadcasts
 * "changing", writes the parameter on a new background thread, resubmits the shortcut parameter
 * and then broadcasts "finished", so MireNoSwitch ignores touches in between. The list's
 * visibility follows the MireNoParameter value, and picking a row writes the mode and closes the
 * more menu.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.MireNoModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.model.parameter.menu.MireNoShortcutParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This menu is used to show the voice capture settings menu
 */
public class MireNoMenu extends AbstractMenuView {
    /**
     * Row list for the mode choice; it stays null until initMode runs, which is why the posted
     * visibility update checks it before use.
     */
    private ListView mListView;
    /**
     * Filled by initSwitchItem with each MireNoSwitch found in the layout, so those switches hear
     * the start and end of every MireNoParameter change.
     */
    public List<MireNoStateListener> mMireNoStateListeners;

    /**
     * Constructor of MireNoMenu.
     * 
     * @param context context
     * @param menuPreference - preference
     */
    public MireNoMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
        // Copy-on-write, so listeners may be added while onMireNoStateChanged iterates on
        // the worker thread without a concurrent modification error.
        mMireNoStateListeners = new CopyOnWriteArrayList<MireNoStateListener>();
    }

    @Override
    protected View inflate(Context context) {
        // A null root means the inflated layout is returned on its own, without being attached to
        // a parent.
        return LayoutInflater.from(context).inflate(R.layout.more_setting_menu_qrscan, null);
    }

    /**
     * Callback when the shortcut switch is checked or unchecked
     */
    private CompoundButton.OnCheckedChangeListener mShortcutOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The check state maps to "on" or "off" and is applied at once through setParameter
            // with true; the report then carries the simple class name, e.g.
            // "MireNoShortcutParameter", with that value.
            Parameter parameter = mCameraContext.getParameter(MireNoShortcutParameter.class);

            String value = isChecked ? "on" : "off";
            parameter.set(value);
            mCameraContext.setParameter(parameter, true);
            CameraReporter.reportCameraSettingsChanged(parameter.getClass().getSimpleName(), value);
        }
    };

    /**
     * Callback when the voice capture switch is checked or unchecked
     */
    private CompoundButton.OnCheckedChangeListener mEnableOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

            // Listeners are told a change has started before the worker thread exists, so the
            // switches begin swallowing touches before the parameter write can overlap a second
            // toggle.
            onMireNoStateChanged(true);
            // A new thread is started for each toggle to run the parameter writes; all view
            // changes from it are posted back to this view.
            new Thread() {
                @Override
                public void run() {
                    if (mCameraContext != null) {
                        MireNoParameter parameter = mCameraContext
                                .getParameter(MireNoParameter.class);
                        if (parameter != null) {
                            String value = isChecked ? "on"
                                    : "off";
                            parameter.set(value);
                            mCameraContext.setParameter(parameter, true);
                            CameraReporter.reportCameraSettingsChanged(parameter.getClass()
                                    .getSimpleName(), parameter.get());

                            // The ListView is touched only inside the posted runnable, on the
                            // view's thread, and only when there is more than one mode support,
                            // the same condition initMode uses.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCameraContext != null) {
                                        MireNoModeParameter mireNoMode = mCameraContext
                                                .getCurrentParameter(MireNoModeParameter.class);
                                        if (mireNoMode != null) {
                                            List<Support> supports = mireNoMode.getSupports();
                                            if (supports != null && supports.size() > 1
                                                    && mListView != null) {
                                                // Example: turning the switch on shows the mode
                                                // rows, and turning it off makes them INVISIBLE, so
                                                // they keep their layout space.
                                                mListView.setVisibility(isChecked ? View.VISIBLE
                                                        : View.INVISIBLE);

                                            }
                                        }
                                    }
                                }
                            });
                            // After the MireNoParameter write, the shortcut parameter is
                            // resubmitted with its current, unchanged value.
                            Parameter mireNoShortcut = mCameraContext
                                    .getParameter(MireNoShortcutParameter.class);
                            mCameraContext.setParameter(mireNoShortcut, true);
                            // This ends the changing window, called from the worker thread after
                            // both setParameter calls have returned.
                            onMireNoStateChanged(false);

                        }
                    }

                }
            }.start();

        }
    };

    /**
     * @param stateChanging true-change start,false change finished
     */
    public void onMireNoStateChanged(boolean stateChanging) {
        // Listeners run on the caller's thread: the start notice comes from the check-change
        // callback, and the end notice from the worker thread.
        if (mMireNoStateListeners != null) {
            for (MireNoStateListener listener : mMireNoStateListeners) {
                listener.onMireNoStateChanged(stateChanging);
            }
        }

    }

    public void addMireNoStateListener(MireNoStateListener listener) {
        // The contains check stops a switch from being registered twice when updateView runs again
        // on the same view.
        if (mMireNoStateListeners != null && !mMireNoStateListeners.contains(listener)) {
            mMireNoStateListeners.add(listener);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateView(View view, boolean shouldCloseMenu) {
        // Both switches are rebound on each update, with their checked state taken from the
        // parameter's current value.
        initSwitchItem(view, MireNoShortcutParameter.class,
                R.id.voice_capture_shortcut_switch, mShortcutOnCheckedChangeListener);
        initSwitchItem(view, MireNoParameter.class, R.id.voice_capture_switch,
                mEnableOnCheckedChangeListener);
        MireNoModeParameter mireNoMode = mCameraContext
                .getCurrentParameter(MireNoModeParameter.class);
        // The mode list is set up only for two or more supports; with none or one, the list keeps
        // the visibility the layout gives it.
        if (mireNoMode.getSupports() != null && mireNoMode.getSupports().size() > 1) {
            initMode(view);
        }
    }

    /**
     * Update view title based on menu item.
     * 
     * @param view the layout view
     */
    @Override
    protected void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        String text = mMenuParameter.getMenuItem().getTitle();
        title.setText(text);
        view.setContentDescription(text);
    }

    private void initSwitchItem(View view, Class<?> clazz, int switchId,
            CompoundButton.OnCheckedChangeListener listener) {
        // The unchecked cast relies on callers passing Parameter subclasses, as both calls in
        // updateView do.
        Parameter currentParameter = mCameraContext.getParameter((Class<? extends Parameter>) clazz);

        MireNoSwitch switchButton = (MireNoSwitch) view.findViewById(switchId);
        if (switchButton != null) {
            addMireNoStateListener(switchButton);
            // Only the exact value "off" shows as unchecked; any other value, null included, shows
            // as checked.
            switchButton.setChecked(!"off".equals(currentParameter.get()));

            // The listener is attached after setChecked, so setting the initial state does not
            // fire it and write the parameter back.
            switchButton.setOnCheckedChangeListener(listener);

        }
    }

    private void initMode(View view) {
        mListView = (ListView) view.findViewById(R.id.more_list_view);
        MireNoModeParameter mireNoMode = mCameraContext
                .getCurrentParameter(MireNoModeParameter.class);
        if (mireNoMode.getSupports() != null && mireNoMode.getSupports().size() > 1) {
            int invisible = View.INVISIBLE;
            // Example: MireNoParameter "off" leaves the list INVISIBLE, and "on" makes it VISIBLE.
            if (mCameraContext.getParameter(MireNoParameter.class).get()
                    .equals("off")) {
                invisible = View.INVISIBLE;
            } else {
                invisible = View.VISIBLE;
            }
            mListView.setVisibility(invisible);
        }
        List<HashMap<String, Object>> listItems = initListViewItems();

        // SimpleAdapter puts each row's ITEM_TITLE string into the title view and its ITEM_RADIO
        // Boolean into the radio button's checked state.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), listItems,
                R.layout.more_list_view_item, new String[] {"ITEM_TITLE", "ITEM_RADIO"}, new int[] {
                        R.id.more_setting_item_title, R.id.more_setting_radio});
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only two items, so the other one is at |position - 1|
                View lastItem = mListView.getChildAt(Math.abs(position - 1));
                // The tapped row's radio button is checked by hand here, because the adapter state
                // from initListViewItems is not rebuilt after a click.
                setItemChecked(lastItem, false);
                setItemChecked(view, true);

                MireNoModeParameter parameter = mCameraContext
                        .getParameter(MireNoModeParameter.class);

                // The row position indexes the support list directly, so row 0 and row 1 must
                // follow the order of getSupports.
                Support support = parameter.getSupports().get(position);
                String value = support.getValue();
                parameter.set(value);
                mCameraContext.setParameter(parameter, true);
                CameraReporter.reportCameraSettingsChanged(mMenuPreference.getParameterClass()
                        .getSimpleName(), value);
                // Closing the more menu is posted, so it runs after this click handler returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires this view's context to be a CameraActivity.
                        CameraActivity cameraActivity = (CameraActivity) getContext();
                        cameraActivity.getUiManager().showMoreMenu(false);
                    }
                });
            }
        });

    }

    /**
     * Builds two rows, each with a title and a checked flag; a row is checked when the current
     * mode value equals that row's content-description string.
     */
    private List<HashMap<String, Object>> initListViewItems() {
        Parameter currentMode = mCameraContext.getParameter(MireNoModeParameter.class);
        List<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        String value = (String) currentMode.get();
        HashMap<String, Object> item = new HashMap<String, Object>();
        // Only the first row's title changes with the locale: simplified Chinese uses one string,
        // and every other locale uses the English variant.
        if (Util.isSimplifiedChinese()) {
            item.put("ITEM_TITLE",
                    getContext().getString(R.string.voice_capture_shortcut_content_description));
        } else {
            item.put("ITEM_TITLE", getContext()
                    .getString(R.string.voice_capture_shortcut_content_description_english));
        }
        // Row 0 is checked when the mode value equals the voice_capture_full_hd description
        // string, and row 1 when it equals the voice_capture_mid string. If the value matches
        // neither, no row is checked.
        item.put("ITEM_RADIO",
                value.equals(getContext().getString(R.string.content_desc_voice_capture_full_hd)));
        arrayList.add(item);
        item = new HashMap<String, Object>();
        item.put("ITEM_TITLE",
                getContext().getString(R.string.voice_capture_command_content_description));
        item.put("ITEM_RADIO",
                value.equals(getContext().getString(R.string.content_desc_voice_capture_mid)));
        arrayList.add(item);
        return arrayList;
    }

    private void setItemChecked(View view, boolean isChecked) {
        // Row views must contain the more_setting_radio RadioButton from more_list_view_item.
        RadioButton isCheckRadioButton = (RadioButton) view.findViewById(R.id.more_setting_radio);
        isCheckRadioButton.setChecked(isChecked);
    }

    /**
     * Callback that would be
     * invoked when voice capture state changes
     */
    public interface MireNoStateListener {

        /**
         * Method called when voice capture state changes.
         */
        void onMireNoStateChanged(boolean stateChanging);
    }

}
