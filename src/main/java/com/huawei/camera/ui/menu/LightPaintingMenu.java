/*
 * Picker for the supports of ExposureModesParameter, shown as a list of radio rows. Tapping a row
 * writes that support's value to the parameter and then closes the menu. After inflation, the
 * list, its SimpleAdapter data and the selected index are built from the parameter's current
 * value. Each row's "radio_selected" entry carries its mark, and changeRadioImg rewrites those
 * entries whenever the selection moves. startFadeInAnimation first resynchronises the selection
 * with the parameter, then replays the list's layout animation.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightPaintingMenu extends RelativeLayout {

    public static final int FADE_IN_DURATION = 360;
    public static final int FADE_OUT_DURATION = 300;
    public static final int MOVE_X_OFFSET = 67;
    public static final int MOVE_Y_OFFSET = 292;
    private ListView mListView;
    private CameraContext mCameraContext;
    private List<Support> mLightPaintingModes;
    private ExposureModesParameter mLightPaintingSubModeParameter;
    private SlowShutterAdapter mSlowShutterAdapter;
    /**
     * Row index of the selected support, updated by clicks and by startFadeInAnimation, which
     * compares it with the parameter to skip redundant redraws.
     */
    private int mCurrentItem;
    /**
     * Last value read from or written to the parameter; getCurrentIndex refreshes it as a side
     * effect.
     */
    private String mCurrentValue;

    public LightPaintingMenu(Context context) {
        super(context);

        // The context must be a CameraActivity, because the cast throws otherwise; every
        // constructor fetches the camera context the same way.
        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
    }

    public LightPaintingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
    }

    public LightPaintingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs here rather than in a constructor because findViewById in initListView
        // needs the inflated children to exist.
        initView();
    }

    protected void initView() {
        mLightPaintingSubModeParameter =
                mCameraContext.getParameter(ExposureModesParameter.class);
        mLightPaintingModes = mLightPaintingSubModeParameter.getSupports();
        // Without supports the list is never set up, and mListView and the adapter stay null.
        if (mLightPaintingModes != null) {
            initListView();
        }
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.lightpaint_submode_item_list);
        mListView.setDivider(null);

        ArrayList<HashMap<String, Object>> listItem = initListViewData();

        // The from keys must match the keys put by initListViewData, and each key pairs by
        // position with a view id in the to array.
        mSlowShutterAdapter = new SlowShutterAdapter(mCameraContext.getActivity(),
                listItem, 2130903091,
                new String[] {"radio_image", "radio_title", "radio_message", "radio_selected"},
                new int[] {R.id.radio_image, R.id.radio_title, R.id.radio_message, 2131624052});
        mListView.setAdapter(mSlowShutterAdapter);
        // Scrolls to the row matching the parameter's current value, which is row 0 when nothing
        // matches.
        mCurrentItem = getCurrentIndex();

        mListView.setSelection(mCurrentItem);
        mListView.setLayoutAnimation(UIUtil.getLightPaintingLayoutAnimation(true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Accepts only positions inside the support list; for example, with three supports
                // positions 0 to 2 are handled and any other position is ignored.
                if (position <= mLightPaintingSubModeParameter.getSupports().size() - 1) {
                    mCurrentItem = position;
                    mListView.setSelection(position);
                    changeRadioImg(position, mSlowShutterAdapter);
                    mCurrentValue = mLightPaintingModes.get(position).getValue();
                    mLightPaintingSubModeParameter.set(mCurrentValue);
                    mCameraContext.setParameter(mLightPaintingSubModeParameter, true);

                    // Hiding the menu is posted on this view's message queue 100 ms later, instead
                    // of running inside the click callback.
                    postDelayed(mExitLightPaintingMenu, 100);
                }

            }
        });

    }

    public void startFadeInAnimation() {
        int temp = getCurrentIndex();
        // The list is updated only when the parameter's value has moved to another row since the
        // last sync, and only once the adapter exists.
        if (temp != mCurrentItem && mSlowShutterAdapter != null) {
            mCurrentItem = temp;
            mListView.setSelection(mCurrentItem);
            changeRadioImg(mCurrentItem, mSlowShutterAdapter);
        }

        // A fresh fade-in animation is set each time, because startFadeOutAnimation replaces it
        // with the fade-out one.
        mListView.setLayoutAnimation(UIUtil.getLightPaintingLayoutAnimation(true, this));
        mListView.startLayoutAnimation();
    }

    public void startFadeOutAnimation() {
        mListView.setLayoutAnimation(UIUtil.getLightPaintingLayoutAnimation(false, this));
        mListView.startLayoutAnimation();
    }

    private int getCurrentIndex() {
        // Returns the index of the first support whose value equals the parameter's value, or 0
        // when the value is unset or matches nothing; for example, supports a, b, c with current
        // value c give 2.
        int index = 0;
        if (mLightPaintingModes != null && mLightPaintingSubModeParameter != null) {
            mCurrentValue = mLightPaintingSubModeParameter.get();

            if (mCurrentValue != null) {
                for (int i = 0; i < mLightPaintingModes.size(); i++) {
                    if (mCurrentValue.equals(mLightPaintingModes.get(i).getValue())) {
                        index = i;
                        break;
                    }
                }
            }

        }

        return index;
    }

    private ArrayList<HashMap<String, Object>> initListViewData() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        if (mLightPaintingModes != null) {
            for (int i = 0; i < mLightPaintingModes.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("radio_image", mLightPaintingModes.get(i).getIcon());
                map.put("radio_title", mLightPaintingModes.get(i).getTitle());
                map.put("radio_message", mLightPaintingModes.get(i).getMessage());

                // Only the row matching the current value gets a radio_selected entry; the other
                // rows leave the key absent, which getView treats like 0, meaning unselected.
                if (mLightPaintingSubModeParameter != null) {
                    if (mLightPaintingSubModeParameter.get() != null
                            && mLightPaintingSubModeParameter.get().equals(mLightPaintingModes.get(i).getValue())) {
                        map.put("radio_selected", 2130837520);
                    }
                }

                listItem.add(map);
            }
        }

        return listItem;

    }

    private void changeRadioImg(int pos, SimpleAdapter adapter) {
        // Sets every row's mark to 0 and then marks pos alone, so exactly one row is marked when
        // pos is in range. The maps from getItem are the adapter's own data, so editing them in
        // place and calling notifyDataSetChanged rebinds the visible rows.
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> currentMap = (HashMap<String, Object>) adapter.getItem(i);
            currentMap.put("radio_selected", 0);
            if (i == pos) {
                currentMap.put("radio_selected", 2130837520);
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * SimpleAdapter that binds rows through a ViewHolder; the icon and mark values are parsed from
     * their string form into resource ids, so they must hold integers.
     */
    private class SlowShutterAdapter extends SimpleAdapter {
        public SlowShutterAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(2130903091, parent, false);
                holder.radio_image = (ImageView) convertView.findViewById(R.id.radio_image);
                holder.radio_title = (TextView) convertView.findViewById(R.id.radio_title);
                holder.radio_selected = (ImageView) convertView.findViewById(R.id.radio_selected);
                holder.radio_message = (TextView) convertView.findViewById(R.id.radio_message);
                convertView.setTag(holder);

            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) getItem(position);
            holder.radio_image.setImageResource(Integer.parseInt(values.get("radio_image").toString()));
            holder.radio_title.setText(values.get("radio_title").toString());
            holder.radio_message.setText(values.get("radio_message").toString());
            final Object object = values.get("radio_selected");

            // A missing or 0 mark gives the indicator a transparent background, and any other
            // value is used as a background resource id.
            if (object == null || "0".equals(object.toString())) {

                holder.radio_selected.setBackground(new ColorDrawable(Color.TRANSPARENT));
            } else {
                holder.radio_selected.setBackgroundResource(Integer.parseInt(object.toString()));
            }

            // Passing the filled convertView lets SimpleAdapter reuse it and apply its own from/to
            // binding on top.
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Closes the whole menu through the activity's UiManager, when one exists; a row click posts
     * it after a short delay.
     */
    private Runnable mExitLightPaintingMenu = new Runnable() {
        @Override
        public void run() {
            UiManager uiManager = ((CameraActivity)getContext()).getUiManager();
            if (uiManager != null) {
                uiManager.hideMenu();
            }
        }
    };

    /**
     * Caches a row's child views so that getView avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView radio_image;
        public TextView radio_title;
        public ImageView radio_selected;
        public TextView radio_message;
    }

}
