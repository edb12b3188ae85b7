/*
 * Shows a rotatable list of makeup effects as radio-style rows, each with an icon, a title and a
 * selection mark, and reports the chosen effect's byte value to a listener. init stores the
 * effects, the current value and the listener, then rebuilds the adapter and shows the list; a
 * click updates the value, notifies the listener and moves the selection mark. showListView and
 * hideListView detach and reattach the ListView in its parent and run a staggered layout
 * animation, with mIsInAnimation and mIsListShown guarding against overlapping calls. Orientation
 * events rotate each row.
 */
package com.huawei.camera2.function.makeup;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeUpEffectMenu extends ConflictableRelativeLayout {
    private static final String TAG = MakeUpEffectMenu.class.getSimpleName();
    private ListView mListView;
    /**
     * Byte value of the selected effect; the row whose effect value equals it gets the selection
     * mark, and a click replaces it and sends it to the listener.
     */
    private byte mCurrentValue;
    private List<MakeupEffect> mMakeupEffectValues = new ArrayList<>();
    /**
     * Set while a show or hide layout animation runs; showListView and hideListView(true) return
     * without acting while it is set.
     */
    private boolean mIsInAnimation = false;
    /**
     * Starts true, so the first initListView detaches the list view and clears this flag before
     * showListView reattaches it.
     */
    private boolean mIsListShown = true;
    private OnValueChangeListener mOnValueChangeListener;
    private ViewGroup mListViewParent;
    private int mOrientation;
    /**
     * Value returned by getPriority; forceShown lowers it to 0 only for the length of its show()
     * call, then restores 2.
     */
    private int mShownPriority = 2;

    public MakeUpEffectMenu(Context context) {
        super(context);
    }

    public MakeUpEffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getPriority() {
        return mShownPriority;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((RotateLayout) findViewById(R.id.make_up_effect_text_layout)).setOrientation(90, false);
        this.mListViewParent = (ViewGroup) findViewById(R.id.make_up_effect_listview_layout);
        this.mListView = (ListView) findViewById(R.id.make_up_effect_listview);
        this.mListView.setDivider(null);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        this.mOrientation = event.getOrientationChanged();
        int countValue = this.mListView.getChildCount();
        for (int i = 0; i < countValue; i++) {
            rotateView(this.mListView.getChildAt(i), this.mOrientation);
        }
    }

    /**
     * Needs the views found in onFinishInflate. The list passed in is kept by reference and later
     * indexed by click position, so its order must match the rows.
     */
    public void init(List<MakeupEffect> makeupEffectValues,
                     byte currentValue, OnValueChangeListener makeUpEffectMenuListener) {
        Log.d(TAG, "makeupEffects.size() " + makeupEffectValues.size() + " currentValue " + currentValue);
        this.mMakeupEffectValues = makeupEffectValues;
        this.mCurrentValue = currentValue;
        this.mOnValueChangeListener = makeUpEffectMenuListener;
        initListView();
    }

    public void forceShown() {
        this.mShownPriority = 0;
        show();
        this.mShownPriority = 2;
    }

    public boolean isListShown() {
        return this.mIsListShown;
    }

    /**
     * Returns true if the list was hidden or a hide animation started. With flag false a shown
     * list is removed at once; with flag true a shown, idle list plays the fade-out and is removed
     * when it ends. Example: flag true while a show animation runs returns false and changes
     * nothing; flag false on an already hidden list also returns false.
     */
    public boolean hideListView(boolean flag) {
        boolean result = true;
        if (!flag && this.mIsListShown) {
            hideImmediately();
        } else if (!flag || this.mIsInAnimation || !this.mIsListShown) {
            result = false;
        } else {
            this.mListView.setLayoutAnimation(getLayoutAnimationController(false));
            this.mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "hide onAnimationEnd");
                    hideImmediately();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.mIsInAnimation = true;
            Log.d(TAG, "hide startLayoutAnimation");
            this.mListView.startLayoutAnimation();
        }
        return result;
    }

    /**
     * Detaches the ListView, hides the menu and clears both flags, so a later showListView can
     * reattach it.
     */
    private void hideImmediately() {
        Log.d(TAG, "hideImmediately");
        this.mListViewParent.removeView(this.mListView);
        hide();
        this.mIsInAnimation = false;
        this.mIsListShown = false;
    }

    /**
     * Does nothing while animating or already shown. Reattaches the list, selects the current
     * effect's row and starts the fade-in; mIsInAnimation is cleared only when that animation
     * ends.
     */
    public void showListView() {
        if (!this.mIsInAnimation && !this.mIsListShown) {
            this.mListViewParent.addView(this.mListView);
            this.mListView.requestFocusFromTouch();
            this.mListView.setSelection(getCurrentIndex());
            show();
            this.mIsListShown = true;
            this.mListView.setLayoutAnimation(getLayoutAnimationController(true));
            this.mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, "show onAnimationStart");
                }

                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "show onAnimationEnd");
                    mIsInAnimation = false;
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.mIsInAnimation = true;
            Log.d(TAG, "show startLayoutAnimation");
            this.mListView.startLayoutAnimation();
        }
    }

    /**
     * Builds fresh row maps and a new adapter each time init runs, so earlier selection marks are
     * dropped.
     */
    private void initListView() {
        List<Map<String, Object>> list = initListViewData();
        final ColorEffectAdapter adapter = new ColorEffectAdapter(this, list, 2130968666,
                new String[]{"radio_image", "radio_title", "radio_selected"},
                new int[]{R.id.radio_image, R.id.radio_title, R.id.radio_selected});
        this.mListView.setAdapter(adapter);
        this.mListView.setSelection(getCurrentIndex());
        // Without detaching here, showListView would see the list as shown and skip the reattach
        // and fade-in.
        if (this.mIsListShown) {
            this.mListViewParent.removeView(this.mListView);
            this.mIsInAnimation = false;
            this.mIsListShown = false;
        }
        showListView();
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mMakeupEffectValues directly because the rows were built in
                // the same order.
                mCurrentValue = mMakeupEffectValues.get(position).value;
                mOnValueChangeListener.onValueChanged(mCurrentValue);
                changeRadioImg(position, adapter);
            }
        });
    }

    /**
     * Writes 0 into every row map, which getView draws as unselected, then sets the mark on pos
     * only. The cast relies on the items being the HashMaps built in initListViewData.
     */
    private void changeRadioImg(int pos, SimpleAdapter adapter) {
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> currentMap = (HashMap) adapter.getItem(i);
            currentMap.put("radio_selected", 0);
            if (i == pos) {
                currentMap.put("radio_selected", 2130838900);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<Map<String, Object>> initListViewData() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> map;
        int sizeValue = this.mMakeupEffectValues.size();
        for (int i = 0; i < sizeValue; i++) {
            map = new HashMap<>();
            map.put("radio_image", this.mMakeupEffectValues.get(i).iconId);
            map.put("radio_title", this.mMakeupEffectValues.get(i).titleId);
            // Only the row matching mCurrentValue gets a radio_selected entry; the others have
            // none, which getView also draws as unselected.
            if (this.mCurrentValue == this.mMakeupEffectValues.get(i).value) {
                map.put("radio_selected", 2130838900);
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Index of the first effect whose value equals mCurrentValue; 0 when none matches or the list
     * is empty.
     */
    private int getCurrentIndex() {
        int length = this.mMakeupEffectValues.size();
        for (int i = 0; i < length; i++) {
            if (this.mCurrentValue == this.mMakeupEffectValues.get(i).value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rotates the row's rotatable child by the orientation plus 270, for example an orientation of
     * 90 gives 360.
     */
    private void rotateView(View view, int orientation) {
        ((Rotatable) view.findViewById(2131886650)).setOrientation(orientation + 270, false);
    }

    /**
     * One menu entry: icon and title resource ids for its row, and the byte value reported when it
     * is chosen.
     */
    public static class MakeupEffect {
        int iconId;
        int titleId;
        byte value;

        public MakeupEffect(int iconId, int titleId, byte value) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.value = value;
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(byte value);
    }


    /**
     * Binds the row maps through a view holder, reading the ids back from strings with
     * SecurityUtil.parseInt, and rotates every row it returns.
     */
    private static class ColorEffectAdapter extends SimpleAdapter {
        private final MakeUpEffectMenu makeUpEffectMenu;

        public ColorEffectAdapter(MakeUpEffectMenu theMakeUpEffectMenu,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(theMakeUpEffectMenu.getContext(), data, resource, from, to);
            this.makeUpEffectMenu = theMakeUpEffectMenu;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated from the same resource id given to the super constructor, and
            // its holder is cached in the tag so recycled rows skip the lookups.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(this.makeUpEffectMenu.getContext()).inflate(2130968666, parent, false);
                holder.radio_image = (ImageView) convertView.findViewById(R.id.radio_image);
                holder.radio_title = (TextView) convertView.findViewById(R.id.radio_title);
                holder.radio_selected = (ImageView) convertView.findViewById(R.id.radio_selected);
                convertView.setTag(holder);
            }
            ViewHolder holder2 = (ViewHolder) convertView.getTag();
            Map<String, Object> values = (Map) getItem(position);
            holder2.radio_image.setImageResource(SecurityUtil.parseInt(values.get("radio_image").toString()));
            holder2.radio_title.setText(SecurityUtil.parseInt(values.get("radio_title").toString()));
            Object selected = values.get("radio_selected");
            if (selected == null || "0".equals(selected.toString())) {
                holder2.radio_selected.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            } else {
                holder2.radio_selected.setImageResource(SecurityUtil.parseInt(selected.toString()));
            }
            this.makeUpEffectMenu.rotateView(convertView, this.makeUpEffectMenu.mOrientation);
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView radio_image;
        public ImageView radio_selected;
        public TextView radio_title;

        private ViewHolder() {
        }
    }

    /**
     * Builds the row animation for showing (isFadeIn true) or hiding: alpha from 0 to 1 with a
     * translation whose third and fourth values run from 44 dp to 0, or the exact reverse, each
     * given 500.
     */
    public static LayoutAnimationController getLayoutAnimationController(boolean isFadeIn) {
        AlphaAnimation alphaAnimation;
        TranslateAnimation translateAnimation;
        if (isFadeIn) {
            alphaAnimation = UIUtil.alphaAnimation(0.0f, 1.0f, 500, 2131034141);
            translateAnimation = UIUtil.translateAnimation(0.0f, 0.0f,
                    (float) AppUtil.dpToPixel(44), 0.0f, // offset
                    500, 2131034141);
        } else {
            alphaAnimation = UIUtil.alphaAnimation(1.0f, 0.0f, 500, 2131034141);
            translateAnimation = UIUtil.translateAnimation(0.0f, 0.0f, 0.0f, AppUtil.dpToPixel(44), 500, 2131034141);
        }
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(alphaAnimation);
        animSet.addAnimation(translateAnimation);
        // Fill after keeps each row in its end state, so a faded-out row stays invisible until
        // hideImmediately removes the list.
        animSet.setFillEnabled(true);
        animSet.setFillBefore(false);
        animSet.setFillAfter(true);
        LayoutAnimationController controller = new LayoutAnimationController(animSet);
        // Order 0 starts the rows from the first one for showing; order 1 reverses it for hiding.
        if (isFadeIn) {
            controller.setOrder(0);
        } else {
            controller.setOrder(1);
        }
        // The delay is a fraction of the animation's duration; with 500 ms each row starts about
        // 17.5 ms after the one before.
        controller.setDelay(0.035f);
        return controller;
    }
}
