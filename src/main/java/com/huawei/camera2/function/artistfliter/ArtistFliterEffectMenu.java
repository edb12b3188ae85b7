/*
 * Shows a list of ArtistFliterEffect entries (icon, title, selection frame) and reports the tapped
 * effect's value to a listener. init stores the effects, the current value and the listener, then
 * on the main thread rebuilds the adapter, drops the list from its holder and re-adds it with a
 * staggered fade-and-slide layout animation. The flags isListShown and isInAnimation gate showing
 * and hiding: hiding removes the ListView from listViewParent and showing adds it back.
 * Orientation events rotate every attached row, and rows bound later pick up the stored
 * orientation. onFinishInflate must run first, since every other path uses the views it looks up.
 */
package com.huawei.camera2.function.artistfliter;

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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Animated list menu for choosing an artist filter effect.
 */
public class ArtistFliterEffectMenu extends RelativeLayout {
    private static final String TAG = ArtistFliterEffectMenu.class.getSimpleName();

    private ListView listView;
    private ViewGroup listViewParent;
    /**
     * Row order in the adapter matches this list, so a clicked position indexes straight into it.
     */
    private List<ArtistFliterEffect> artistfliterEffectValues = new ArrayList<>();
    /**
     * True from the start of a show or animated hide until its animation ends or hideImmediately
     * runs; while set, showListView and animated hides do nothing.
     */
    private boolean isInAnimation = false;
    /**
     * Starts true, so the first initListView takes the removal branch and showListView then adds
     * the list back and animates it in.
     */
    private boolean isListShown = true;
    private int currentValue;
    private OnValueChangeListener onValueChangeListener;
    private int orientation;
    /**
     * Starts at -1; init returns early when called again with the same currentValue, even if the
     * effect list or listener differ.
     */
    private int mOldValue = -1;

    public ArtistFliterEffectMenu(Context context) {
        super(context);
    }

    /**
     * Constructor used when inflating from xml.
     * @param context context
     * @param attrs attrs
     */
    public ArtistFliterEffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RotateLayout rotateLayout = (RotateLayout) findViewById(R.id.artistfliter_effect_rotate_layout);
        // The holder's rotation is fixed at 90 here; only the rows follow orientation events.
        rotateLayout.setOrientation(90, false);
        listViewParent = (ViewGroup) findViewById(R.id.lv_artistfliter_effect_holder);
        listView = (ListView) findViewById(R.id.lv_artistfliter_effect);
        listView.setDivider(null);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationEvent) {
        // Stored so ColorEffectAdapter.getView can rotate rows created later; the loop below only
        // reaches rows currently attached to the ListView.
        orientation = orientationEvent.getOrientationChanged();
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            rotateView(listView.getChildAt(i), orientation);
        }
    }

    /**
     * init
     * @param artistfliterEffectValues artistfliterEffectValues
     * @param currentValue currentValue
     * @param onValueChangeListener onValueChangeListener
     */
    public void init(List<ArtistFliterEffect> artistfliterEffectValues, int currentValue,
                     OnValueChangeListener onValueChangeListener) {
        Log.d(TAG, "artistfliterEffects.size() " + artistfliterEffectValues.size() + " currentValue " + currentValue);
        // Example: init(list, 3) followed by init(list, 3) leaves the second call with no effect;
        // init(list, 5) rebuilds the list.
        if (currentValue == mOldValue) {
            return;
        }
        this.artistfliterEffectValues = artistfliterEffectValues;
        this.currentValue = currentValue;
        this.onValueChangeListener = onValueChangeListener;
        initListView();
        mOldValue = currentValue;
    }

    /**
     * isListShown.
     */
    public boolean isListShown() {
        return isListShown;
    }

    /**
     * isInAnimation.
     */
    public boolean isInAnimation() {
        return isInAnimation;
    }

    /**
     * hide list view
     * @param animate animate
     */
    public boolean hideListView(boolean animate) {
        // A non-animated hide runs even while an animation is in progress; it returns true when a
        // hide happened or began, false when the list is already hidden or an animated hide is
        // blocked by a running animation.
        if (!animate && isListShown) {
            hideImmediately();
            return true;
        } else if (animate && !isInAnimation && isListShown) {
            // Reverse-order fade-out; the list is only removed from its holder when the animation
            // ends, so isListShown stays true until then.
            listView.setLayoutAnimation(getLayoutAnimationController(false));
            listView.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "hide onAnimationEnd");
                    hideImmediately();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            isInAnimation = true;
            Log.d(TAG, "hide startLayoutAnimation");
            listView.startLayoutAnimation();
            return true;
        }
        return false;
    }

    /**
     * Clears isInAnimation as well, so a hide during a show animation does not leave the flag
     * stuck.
     */
    private void hideImmediately() {
        Log.d(TAG, "hideImmediately");
        listViewParent.removeView(listView);
        isInAnimation = false;
        isListShown = false;
    }

    public void showListView() {
        // The flag check runs inside the posted Runnable, so it sees the state at the time the
        // Runnable executes rather than at the call.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isInAnimation || isListShown) {
                    return;
                }

                listViewParent.addView(listView);
                listView.requestFocus();
                // Scrolls to the row whose value equals currentValue, or to row 0 when none
                // matches.
                listView.setSelection(ArtistFliterEffectMenu.this.getCurrentIndex());
                isListShown = true;
                listView.setLayoutAnimation(getLayoutAnimationController(true));
                listView.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, "show onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d(TAG, "show onAnimationEnd");
                        // Only isInAnimation is cleared here; isListShown was already set before
                        // the animation started.
                        isInAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                isInAnimation = true;
                Log.d(TAG, "show startLayoutAnimation");
                listView.startLayoutAnimation();
            }
        });

    }

    private void initListView() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> listItem = initListViewData();
                // The from/to arrays go to SimpleAdapter, but getView is overridden and binds the
                // same three keys itself.
                final SimpleAdapter adapter = new ColorEffectAdapter(
                        ArtistFliterEffectMenu.this,
                        listItem,
                        R.layout.effect_menu_item_small,
                        new String[]{"radio_image", "radio_title", "radio_selected"},
                        new int[]{R.id.effect_item_icon, R.id.effect_item_title, R.id.image_selected});
                listView.setAdapter(adapter);
                listView.setSelection(getCurrentIndex());
                // Removing the list without animation is needed because showListView returns early
                // while isListShown is true; the new adapter is then shown with the fade-in
                // animation.
                if (isListShown) {
                    listViewParent.removeView(listView);
                    isInAnimation = false;
                    isListShown = false;
                }
                showListView();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The value, not the position, is what the listener receives; currentValue
                        // is updated first so getCurrentIndex and later binds match the tap.
                        currentValue = artistfliterEffectValues.get(position).value;
                        onValueChangeListener.onValueChanged(currentValue);
                        changeRadioImg(position, adapter);
                    }
                });

            }
        });
    }

    /**
     * Sets every row's "radio_selected" to 0 and puts the frame drawable on row pos only; getView
     * treats 0 as unselected. The HashMap cast holds because initListViewData builds HashMap rows.
     */
    private void changeRadioImg(int pos, SimpleAdapter adapter) {
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> currentMap = (HashMap) adapter.getItem(i);
            currentMap.put("radio_selected", 0);
            if (i == pos) {
                currentMap.put("radio_selected", R.drawable.artistfliter_frame_selected);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Rows whose value differs from currentValue get no "radio_selected" key, which getView treats
     * as unselected; if several effects share currentValue, each of them gets the frame.
     */
    private List<Map<String, Object>> initListViewData() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int size = artistfliterEffectValues.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("radio_image", artistfliterEffectValues.get(i).iconId);
            map.put("radio_title", artistfliterEffectValues.get(i).titleId);
            if (currentValue == artistfliterEffectValues.get(i).value) {
                map.put("radio_selected", R.drawable.artistfliter_frame_selected);
            }
            items.add(map);
        }
        return items;
    }

    /**
     * Returns the first matching index, and 0 when the list is empty or no value matches.
     */
    private int getCurrentIndex() {
        int i = 0;
        int length = artistfliterEffectValues.size();
        for (i = 0; i < length; i++) {
            if (currentValue == artistfliterEffectValues.get(i).value) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Each row layout must contain a Rotatable with id rotate_layout; example: orientation 90
     * gives 90 + 270 = 360.
     */
    private void rotateView(View view, int orientation) {
        Rotatable rotateView = (Rotatable) view.findViewById(R.id.rotate_layout);
        rotateView.setOrientation(orientation + 270, false);
    }

    private static class ColorEffectAdapter extends SimpleAdapter {
        private final ArtistFliterEffectMenu artistfliterEffectMenu;

        public ColorEffectAdapter(ArtistFliterEffectMenu artistfliterEffectMenu,
                                  List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(artistfliterEffectMenu.getContext(), data, resource, from, to);
            this.artistfliterEffectMenu = artistfliterEffectMenu;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView carries its ViewHolder in its tag, so the three child lookups
            // happen only when a row is inflated.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.artistfliterEffectMenu.getContext()).
                        inflate(R.layout.effect_menu_item_small, parent, false);
                holder.radio_image = (ImageView) convertView.findViewById(R.id.effect_item_icon);
                holder.radio_title = (TextView) convertView.findViewById(R.id.effect_item_title);
                holder.radio_selected = (ImageView) convertView.findViewById(R.id.image_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> values = (Map<String, Object>) getItem(position);
            // Ids are stored as Integer objects in the row map, so toString followed by parseInt
            // turns them back into resource ids.
            holder.radio_image.setImageResource(Integer.parseInt(values.get("radio_image").toString()));
            holder.radio_title.setText(Integer.parseInt(values.get("radio_title").toString()));
            Object selectedImg = values.get("radio_selected");
            // Null covers rows built without the key by initListViewData, and "0" covers rows
            // cleared by changeRadioImg; both get a ColorDrawable instead of the frame.
            if (selectedImg == null || "0".equals(selectedImg.toString())) {
                holder.radio_selected.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            } else {
                holder.radio_selected.setImageResource(Integer.parseInt(selectedImg.toString()));
            }
            // Rotating on every bind keeps new and recycled rows in step with the last orientation
            // event.
            artistfliterEffectMenu.rotateView(convertView, this.artistfliterEffectMenu.orientation);
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView radio_image;
        public TextView radio_title;
        public ImageView radio_selected;
    }

    /**
     * ArtistFliterEffect.
     */

    public static class ArtistFliterEffect {
        /**
         * iconId and titleId are resource ids shown in the row; value is compared with
         * currentValue and passed to the listener.
         */
        int iconId;
        int titleId;
        int value;

        public ArtistFliterEffect(int iconId, int titleId, int value) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.value = value;
        }
    }

    /**
     * OnValueChangeListener
     */

    public interface OnValueChangeListener {
        /**
         * Receives the effect's value field, not the row position.
         */
        void onValueChanged(int current);
    }

    /**
     * getLayoutAnimationController.
     */
    public static LayoutAnimationController getLayoutAnimationController(boolean fadeIn) {
        // Fade-in runs alpha 0 to 1 while the translation goes from AppUtil.dpToPixel(44) to 0,
        // both over 500 ms; fade-out runs the same values in reverse.
        AlphaAnimation alphaAnimation;
        TranslateAnimation translateAnimation;
        if (fadeIn) {
            alphaAnimation = UIUtil.alphaAnimation(0, 1, 500, R.anim.cubic_bezier_interpolator_type_a);
            translateAnimation = UIUtil.translateAnimation(0, 0,
                    AppUtil.dpToPixel(44), 0,
                    500, R.anim.cubic_bezier_interpolator_type_a);
        } else {
            alphaAnimation = UIUtil.alphaAnimation(1, 0, 500, R.anim.cubic_bezier_interpolator_type_a);
            translateAnimation = UIUtil.translateAnimation(0, 0,
                    0, AppUtil.dpToPixel(44),
                    500, R.anim.cubic_bezier_interpolator_type_a);
        }
        // With false, each child animation keeps its own interpolator; fillAfter keeps each row at
        // its end state, so faded-out rows stay invisible until hideImmediately removes the list.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillBefore(false);
        animationSet.setFillAfter(true);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);
        // Normal order brings rows in from the first one down; reverse order hides them starting
        // from the last row.
        if (fadeIn) {
            layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        } else {
            layoutAnimationController.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        // The delay is a fraction of the 500 ms duration, so each row starts 0.035 × 500 = 17.5 ms
        // after the previous one.
        layoutAnimationController.setDelay((float) 0.035);
        return layoutAnimationController;
    }
}
