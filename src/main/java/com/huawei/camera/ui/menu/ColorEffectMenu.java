/*
 * Shows a scrollable list of the color effects offered by EffectParameter and lets the user pick
 * one. On inflation it reads the supported values and moves any entry marked default for both back
 * and front to the head of the list. It then builds one data map per row for a custom
 * SimpleAdapter and scrolls to the row matching the current effect. Tapping a row moves the
 * selection marker, writes the value into EffectParameter and passes it to the camera context. It
 * also listens for screen orientation changes and rotates each row's icon; reload rebuilds the
 * list without the entry animation.
 */
package com.huawei.camera.ui.menu;

import android.app.Activity;
import android.content.Context;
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
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.ui.element.Rotatable;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorEffectMenu extends RelativeLayout implements ParameterChangedListener {
    private ListView mListView;
    private CameraContext mCameraContext;
    private EffectParameter mEffectParameter;
    private List<Support> mEffectValues;
    private String mCurrentValue;

    public ColorEffectMenu(Context context) {
        super(context);
        // The context must be a CameraActivity, or the cast throws ClassCastException. The camera
        // context is kept for parameter lookups in initView and in every adapter getView call.
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    public ColorEffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    public ColorEffectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views from XML exist only once inflation has finished, so findViewById in
        // initListView can find the list here. The first build is animated.
        initView(true);
    }

    protected void initView(boolean doAnimation) {
        mEffectParameter = mCameraContext.getParameter(EffectParameter.class);
        mEffectValues = mEffectParameter.getSupports();

        // With no supports, the method returns before the list is set up and before the
        // orientation listener is registered.
        if (mEffectValues == null) {
            return;
        }

        // Move the default effect (back and front) to the top of the supports list.
        for (int i = 0; i < mEffectValues.size(); i++) {
            if ((mEffectValues.get(i).isBackDefault())
                    && (mEffectValues.get(i).isFrontDefault())) {
                Support tmp = mEffectValues.get(i);
                mEffectValues.remove(tmp);
                mEffectValues.add(0, tmp);
            }
        }
        initListView(doAnimation);
        // The listener is registered after the list is built, so orientation callbacks find rows
        // to rotate.
        mCameraContext.getParameter(ScreenOrientationParameter.class).addParameterChangedListener(this);
    }

    private void initListView(boolean doAnimation) {
        mListView = (ListView) findViewById(R.id.radio_lv);
        mListView.setDivider(null);
        // The adapter keeps these maps. changeRadioImg later edits them in place through getItem,
        // so row state lives in the maps and not in the views.
        ArrayList<HashMap<String, Object>> listItem = initListViewData();
        // The keys match the view ids by position: icon, title, selection marker.
        // ColorEffectAdapter.getView reads the maps directly instead of relying on SimpleAdapter's
        // binding.
        SimpleAdapter adapter = new ColorEffectAdapter(listItem,
                2130903068, new String[]{"radio_image",
                "radio_title", "radio_selected"}, new int[]{R.id.radio_image,
                R.id.radio_title, R.id.radio_selected});

        mListView.setAdapter(adapter);
        // Scrolls to the row whose value equals the current effect, or to row 0 when nothing
        // matches.
        mListView.setSelection(getCurrentIndex());

        if (doAnimation) {
            mListView.setLayoutAnimation(UIUtil.getLayoutAnimationController(true));
        }

        mCurrentValue = mEffectParameter.get();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the last support; with 5 supports, position 5 returns at
                // once.
                if (position > mEffectParameter.getSupports().size() - 1) {
                    return;
                }

                // The marker is updated before the value is stored, so the list shows the new
                // choice at the same time the parameter is handed to the camera context.
                changeRadioImg(position, adapter);
                mCurrentValue = mEffectValues.get(position).getValue();
                mEffectParameter.set(mCurrentValue);
                mCameraContext.setParameter(mEffectParameter, true);
            }
        });
    }

    private ArrayList<HashMap<String, Object>> initListViewData() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mEffectValues.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("radio_image", mEffectValues.get(i).getIcon());
            map.put("radio_title", mEffectValues.get(i).getTitle());
            // Only the matching row gets a "radio_selected" entry. Rows without one are drawn
            // unselected by getView.
            if (mEffectParameter.get().equals(mEffectValues.get(i).getValue())) {
                map.put("radio_selected", 2130837672);
            }
            listItem.add(map);
        }
        return listItem;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Detaches the click listener and adapter before dropping the reference. initView(false) then
     * finds the same ListView by id and rebuilds it without animation.
     */
    public void reload() {
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.removeAllViewsInLayout();
            mListView.setAdapter(null);
        }
        mListView = null;
        initView(false);
    }

    /**
     * A linear search returns the first match. A null current value or no match gives 0, the top
     * row, which after the reordering in initView holds the shared default if there is one.
     */
    private int getCurrentIndex() {
        if (mEffectParameter.get() != null) {
            int cnt = mEffectValues.size();
            for (int i = 0; i < cnt; i++) {
                if (mEffectParameter.get().equals(mEffectValues.get(i).getValue())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Clears every row's marker to 0 and then sets it only at pos. For example, tapping row 2 of 4
     * leaves the markers as 0, 0, marker, 0. notifyDataSetChanged makes the visible rows rebind.
     */
    private void changeRadioImg(int pos, SimpleAdapter adapter) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> tmpMap = (HashMap<String, Object>) adapter.getItem(i);
            tmpMap.put("radio_selected", 0);
            if (i == pos) {
                tmpMap.put("radio_selected", 2130837672);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView radio_image;
        public TextView radio_title;
        public ImageView radio_selected;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Only orientation changes are handled; all other parameters are ignored.
        if (parameter instanceof ScreenOrientationParameter) {
            onOrientationChanged(((ScreenOrientationParameter) parameter).get());
        }
    }

    private void rotatateView(View v, int orientation) {
        Rotatable itemRotatable = (Rotatable) v.findViewById(R.id.radio_image_rotatable);
        // Adds a quarter turn modulo 360: orientation 0 gives 270, 90 gives 0, and 180 gives 90.
        itemRotatable.setOrientation((orientation + 270) % 360, true);
    }

    public void onOrientationChanged(final int orientation) {
        // An orientation of -1 is ignored, and so is an empty list, since there is nothing to
        // rotate.
        if (orientation == -1 || mListView.getChildCount() == 0) {
            return;
        }
        // Needs the context to be an Activity. Only rows attached right now are rotated; rows
        // bound later are rotated in getView.
        ActivityUtil.runOnUiThread((Activity) getContext(),
                new Runnable() {
                    @Override
                    public void run() {
                        for (int idx = 0; idx < mListView.getChildCount(); idx ++) {
                            View view = mListView.getChildAt(idx);
                            rotatateView(view, orientation);
                        }
                    }
                }
        );
    }

    private class ColorEffectAdapter extends SimpleAdapter {
        public ColorEffectAdapter(List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(getContext(), data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated only when there is no view to recycle; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(2130903068, parent, false);
                holder.radio_image = (ImageView) convertView.findViewById(R.id.radio_image);
                holder.radio_title = (TextView) convertView.findViewById(R.id.radio_title);
                holder.radio_selected = (ImageView) convertView.findViewById(R.id.radio_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = (Map<String, Object>) getItem(position);
            Object value = map.get("radio_image");
            // The icon is stored as an Object and parsed through toString, so any numeric form
            // works; a non-numeric value throws NumberFormatException.
            int drawImgID = Integer.parseInt(value.toString());
            holder.radio_image.setImageResource(drawImgID);
            value = map.get("radio_title");
            holder.radio_title.setText(value.toString());

            value = map.get("radio_selected");
            // A missing entry (never selected) and 0 (cleared by changeRadioImg) both draw an
            // empty marker.
            if (value == null || "0".equals(value.toString())) {
                holder.radio_selected.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            } else {
                int selected = Integer.parseInt(value.toString());
                holder.radio_selected.setImageResource(selected);
            }

            // Each row is rotated when bound, so rows that scroll into view or are recycled match
            // the current orientation.
            int screenOrientation = mCameraContext.getParameter(ScreenOrientationParameter.class)
                    .get();
            rotatateView(convertView, screenOrientation);

            return convertView;
        }
    }
}
