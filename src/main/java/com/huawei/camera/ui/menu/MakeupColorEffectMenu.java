/*
 * Shows the makeup effect choices from MakeupEffectParameter's supports as a list of rows, each
 * with an icon, a title and a check mark. Tapping a row writes that choice back through the camera
 * context. Each row is also kept rotated to match the screen orientation. onFinishInflate calls
 * initView, which builds one map per support, binds them to ColorEffectAdapter and subscribes to
 * ScreenOrientationParameter. A click moves the check mark in the shared row maps before the
 * parameter is applied. Orientation changes rotate the rows already on screen, and getView rotates
 * each row as it is bound.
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
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.ui.element.Rotatable;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupColorEffectMenu extends RelativeLayout implements ParameterChangedListener {

    /**
     * The offset added to the orientation before wrapping into 0..359 with MAX_ROTATION; for
     * example, degree 90 gives (90 + 270) % 360 = 0.
     */
    private static final int ROTATATE_STEP = 270;
    private static final int MAX_ROTATION = 360;

    private ListView mListView;
    private CameraContext mCameraContext;
    private MakeupEffectParameter mMakeupEffectParameter = null;
    private List<Support> mMakeupEffectValues = null;
    /**
     * The value most recently written to the parameter; it is seeded from the parameter at init
     * and replaced on every accepted click.
     */
    private String mCurrentValue = "";

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById in getView.
     */
    private static class ViewHolder {
        ImageView radio_image;
        TextView radio_title;
        ImageView radio_selected;
    }

    public MakeupColorEffectMenu(Context context) {
        super(context);
        // Every constructor casts the context to CameraActivity, so inflating this view under any
        // other Context throws ClassCastException.
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    public MakeupColorEffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    public MakeupColorEffectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(true);
    }

    /**
     * When the parameter has no supports list, no list is built and no orientation listener is
     * added, so mListView keeps its previous value, which is null after reload.
     */
    protected void initView(boolean isWithAnimation) {
        mMakeupEffectParameter = mCameraContext.getParameter(MakeupEffectParameter.class);
        mMakeupEffectValues = mMakeupEffectParameter.getSupports();
        if (mMakeupEffectValues != null) {
            initListView(isWithAnimation);
            mCameraContext.getParameter(ScreenOrientationParameter.class)
                    .addParameterChangedListener(this);
        }
    }

    private void initListView(boolean isWithAnimation) {
        mListView = (ListView) findViewById(R.id.lv_color_effect_menu_list);
        mListView.setDivider(null);
        List<HashMap<String, Object>> mListData = initListViewData();
        final ColorEffectAdapter adapter = new ColorEffectAdapter(mListData,
                R.layout.menu_listview_color_effect, new String[] {
                        "radio_image", "radio_title", "radio_selected"
                }, new int[] {
                        R.id.mlv_color_effect_menu_icon, R.id.mlv_color_effect_menu_name,
                        R.id.mlv_color_effect_menu_selected
                });
        mListView.setAdapter(adapter);
        // Scrolls to the row whose value matches the current parameter, or to row 0 when none
        // matches.
        mListView.setSelection(this.getCurrentIndex());

        if (isWithAnimation) {
            mListView.setLayoutAnimation(UIUtil.getLayoutAnimationController(true));
        }

        mCurrentValue = mMakeupEffectParameter.get();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last support are ignored; with 5 supports, only positions
                // 0..4 are acted on.
                if (position > mMakeupEffectParameter.getSupports().size() - 1) {
                    return;
                }
                // Updates the check marks in the adapter maps first, so the list redraws with the
                // new selection while the parameter is being applied.
                changeRadioImg(position, adapter);
                mCurrentValue = mMakeupEffectParameter.getSupports().get(position).getValue();
                mMakeupEffectParameter.set(mCurrentValue);
                // The true flag matches the setToDeviceImmediately argument that parameter
                // listeners receive.
                mCameraContext.setParameter(mMakeupEffectParameter, true);
            }
        });
    }

    /**
     * Builds one map per support, keyed like the adapter's from array. Only the entry equal to the
     * current value gets "radio_selected"; getView treats the missing key on the other rows as
     * unchecked.
     */
    private List<HashMap<String, Object>> initListViewData() {
        List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        for (int index = 0; index < mMakeupEffectValues.size(); index++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("radio_image", mMakeupEffectValues.get(index).getIcon());
            map.put("radio_title", mMakeupEffectValues.get(index).getTitle());
            if ((mMakeupEffectParameter.get()).equals(mMakeupEffectValues.get(index).getValue())) {
                map.put("radio_selected", R.drawable.checked);
            }
            listData.add(map);
        }

        return listData;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Detaches the click listener and adapter, then nulls mListView so onOrientationChanged
     * returns early until initView rebuilds the list, this time without the layout animation.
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
     * Returns the first index whose support value equals the parameter value; it returns 0 both
     * when the value is null and when nothing matches.
     */
    private int getCurrentIndex() {
        if (mMakeupEffectParameter.get() != null) {
            int supportsSize = mMakeupEffectValues.size();
            for (int index = 0; index < supportsSize; index++) {
                if ((mMakeupEffectParameter.get())
                        .equals(mMakeupEffectValues.get(index).getValue())) {
                    return index;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Clears every row's flag to 0, then puts the checked drawable on the clicked row. getItem
     * returns the same map objects the adapter renders, so changing them and calling
     * notifyDataSetChanged redraws the marks.
     */
    private void changeRadioImg(int postion, SimpleAdapter adapter) {
        int adapterCount = adapter.getCount();
        for (int index = 0; index < adapterCount; index++) {
            HashMap<String, Object> mChangeMap = (HashMap<String, Object>) adapter.getItem(index);
            mChangeMap.put("radio_selected", 0);
            if (index == postion) {
                mChangeMap.put("radio_selected", R.drawable.checked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds rows by hand from the map keys in getView instead of through SimpleAdapter's own
     * binding, and rotates every row it returns.
     */
    private class ColorEffectAdapter extends SimpleAdapter {

        public ColorEffectAdapter(List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(getContext(), data, resource, from, to);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.menu_listview_color_effect, parent, false);

                mHolder.radio_image = (ImageView) convertView
                        .findViewById(R.id.mlv_color_effect_menu_icon);
                mHolder.radio_title = (TextView) convertView
                        .findViewById(R.id.mlv_color_effect_menu_name);
                mHolder.radio_selected = (ImageView) convertView
                        .findViewById(R.id.mlv_color_effect_menu_selected);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            // The icon is stored as an Object and turned back into a resource id through toString
            // and parseInt.
            mHolder.radio_image.setImageResource(Integer.parseInt(map.get("radio_image").toString()));
            mHolder.radio_title.setText(map.get("radio_title").toString());

            Object selected = map.get("radio_selected");
            // A null flag and the 0 written by changeRadioImg both mean unchecked and show a
            // transparent drawable; any other value is used as the drawable resource id.
            if ((selected != null) && !"0".equals(selected.toString())) {
                mHolder.radio_selected.setImageResource(Integer.parseInt(map.get("radio_selected")
                        .toString()));
            } else {
                mHolder.radio_selected.setImageDrawable(new ColorDrawable(
                        android.R.color.transparent));
            }

            // Rotating at bind time makes rows created or recycled after the last orientation
            // change match the current orientation.
            int degree = mCameraContext.getParameter(ScreenOrientationParameter.class).get();
            rotatateView(convertView, degree);
            return convertView;
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof ScreenOrientationParameter ) {
            onOrientationChanged(((ScreenOrientationParameter)parameter).get());
        }
    }

    private void rotatateView(View view, int degree) {
        // Finds the row's Rotatable child by this numeric id and turns it to (degree + 270) % 360;
        // for example, degree 180 gives 90.
        Rotatable mIcon = (Rotatable) view.findViewById(2131624051);
        mIcon.setOrientation((degree + ROTATATE_STEP) % MAX_ROTATION, true);
    }

    public void onOrientationChanged(final int orientation) {
        // An orientation of -1 is ignored, as are calls when there is no list or the list has no
        // visible rows to rotate.
        if (orientation == -1 || mListView == null || mListView.getChildCount() == 0) {
            return;
        }

        // Child views are read and rotated inside a Runnable handed to ActivityUtil.runOnUiThread,
        // and the child count is read again inside it.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View childView = mListView.getChildAt(i);
                    rotatateView(childView, orientation);
                }
            }
        });
    }
}
