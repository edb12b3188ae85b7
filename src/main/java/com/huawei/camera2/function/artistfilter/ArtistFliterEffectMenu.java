/*
 * Shows a list of selectable effects, each row holding an icon, a title and a selection mark, and
 * reports the chosen effect's value to a listener. init stores the effects, the current value and
 * the listener, and rebuilds the list only when the value differs from the one used by the last
 * rebuild. Rebuilding, showing and hiding all run on the main thread. isListShown and
 * isInAnimation track whether the ListView is in its parent and whether a layout animation is
 * running. Hiding removes the ListView from its parent, and showing adds it back with a staggered
 * fade-and-slide animation. Orientation events rotate every row, and clicking a row updates the
 * value, notifies the listener and moves the mark.
 */
package com.huawei.camera2.function.artistfilter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.CustomFlingListView;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistFliterEffectMenu extends RelativeLayout {
    private static final String TAG = ArtistFliterEffectMenu.class.getSimpleName();

    /**
     * One menu row: resource ids for the icon and title, plus the value that is compared with
     * currentValue and passed to the listener.
     */
    public static class ArtistFliterEffect {
        int titleId;
        int iconId;
        int value;

        public ArtistFliterEffect(int iconId, int titleId, int value) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.value = value;
        }
    }

    /**
     * Value of the selected effect. Rows whose value equals it get the selection mark, and the
     * first such row is scrolled to.
     */
    private int currentValue;
    /**
     * Last orientation received from the bus, starting at 0; the adapter applies it to every row
     * it binds.
     */
    private int orientation;
    private OnValueChangeListener onValueChangeListener;
    private ListView listView;
    private ViewGroup listViewParent;
    private List<ArtistFliterEffect> artistfliterEffectValues = new ArrayList<ArtistFliterEffect>();
    /**
     * True while a show or hide layout animation runs. While it is set, showListView and animated
     * hides do nothing.
     */
    private boolean isInAnimation = false;
    /**
     * Starts true, matching a ListView that is already inside its parent after inflation.
     */
    private boolean isListShown = true;
    /**
     * currentValue used by the last rebuild. It starts at -1, so the first init rebuilds unless
     * its value is also -1.
     */
    private int mOldValue = -1;
    /**
     * Caches a row's three child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        public ImageView radio_image;
        public TextView radio_title;
        public ImageView radio_selected;
    }
    /**
     * Binds rows from maps keyed "radio_image", "radio_title" and "radio_selected", whose values
     * are resource ids.
     */
    private static class ColorEffectAdapter extends SimpleAdapter {
        private final ArtistFliterEffectMenu artistfliterEffectMenu;

        public ColorEffectAdapter(ArtistFliterEffectMenu artistfliterEffectMenu,
                                  List<? extends Map<String, ?>> data, int resource, String[] from,
                                  int[] to) {
            super(artistfliterEffectMenu.getContext(), data, resource, from, to);
            this.artistfliterEffectMenu = artistfliterEffectMenu;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A row is inflated only when there is no recycled view; a recycled view already
            // carries its holder as a tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(artistfliterEffectMenu.getContext()).inflate(R.layout.artistfliter_effect_menu_item,
                        parent, false);
                holder.radio_image = (ImageView) convertView.findViewById(R.id.radio_image);
                holder.radio_title = (TextView) convertView.findViewById(R.id.radio_title);
                holder.radio_selected = (ImageView) convertView.findViewById(R.id.radio_selected);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) getItem(position);

            // Ids are stored as Integer, so they are converted to text and parsed back to int
            // before use.
            holder.radio_image.setImageResource(SecurityUtil.parseInt(values.get("radio_image")
                    .toString()));
            holder.radio_title.setText(SecurityUtil.parseInt(values.get("radio_title").toString()));
            Object selected = values.get("radio_selected");
            // A missing key (set by initListViewData) or 0 (set by changeRadioImg) means not
            // selected, so a transparent drawable is shown.
            if (selected == null || "0".equals(selected.toString())) {
                holder.radio_selected.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            } else {
                holder.radio_selected.setImageResource(SecurityUtil.parseInt(selected.toString()));
            }
            // Rows are rotated as they are bound, so recycled and newly scrolled rows follow the
            // current orientation.
            artistfliterEffectMenu.rotateView(convertView, artistfliterEffectMenu.orientation);
            return convertView;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner rotate layout is fixed at 90 degrees without animation.
        RotateLayout layout = (RotateLayout) findViewById(R.id.artistfliter_rotate);
        layout.setOrientation(90, false);
        listViewParent = (ViewGroup) findViewById(R.id.listview_parent);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
    }

    /**
     * Being sticky, this also receives the last posted orientation at registration. Only rows
     * currently on screen are rotated here; others are rotated in getView.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        orientation = orientationChanged.getOrientationChanged();
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            rotateView(listView.getChildAt(i), orientation);
        }
    }

    public ArtistFliterEffectMenu(Context context) {
        super(context);
    }

    public ArtistFliterEffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnValueChangeListener {
        void onValueChanged(int newValue);
    }

    /**
     * A call with the same currentValue as the last rebuild is ignored entirely, even if the list
     * or listener differs; e.g. init(list, 3, l) twice rebuilds only once.
     */
    public void init(List<ArtistFliterEffect> artistfliterEffects, int currentValue, OnValueChangeListener onValueChangeListener) {
        Log.d(TAG, "artistfliterEffects.size() " + artistfliterEffects.size() + " currentValue " + currentValue);
        if (currentValue != mOldValue) {
            this.artistfliterEffectValues = artistfliterEffects;
            this.currentValue = currentValue;
            this.onValueChangeListener = onValueChangeListener;
            initListView();
            mOldValue = currentValue;
        }
    }

    public boolean isListShown() {
        return isListShown;
    }

    public boolean isInAnimation() {
        return isInAnimation;
    }

    /**
     * Returns false when nothing is done: the list is already hidden, or an animated hide is
     * requested while an animation is running.
     */
    public boolean hideListView(boolean withAnimation)
    {
        boolean result = true;
        // The immediate hide is posted to the main thread, so isListShown may still read true when
        // this method returns.
        if (!withAnimation && isListShown) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideImmediately();
                }
            });
            if (listView instanceof CustomFlingListView) {
                ((CustomFlingListView) listView).onHide();
            }
        } else if (withAnimation && !isInAnimation && isListShown) {
            // Rows fade out in reverse order, and the list is removed from its parent when the
            // animation ends.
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
            if (listView instanceof CustomFlingListView) {
                ((CustomFlingListView) listView).onHide();
            }
            // The flag is set before starting, so further show or animated-hide calls are refused
            // until hideImmediately clears it.
            isInAnimation = true;
            Log.d(TAG, "hide startLayoutAnimation");
            listView.startLayoutAnimation();
        } else{
            result = false;
        }
        return result;
    }

    /**
     * Shared by both hide paths: detaches the ListView and clears both flags, which allows a later
     * showListView.
     */
    private void hideImmediately() {
        Log.d(TAG, "hideImmediately");
        listViewParent.removeView(listView);
        isInAnimation = false;
        isListShown = false;
    }

    public void showListView()
    {
        // The shown/animating check runs inside the posted task, so it sees the flags as they are
        // on the main thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isInAnimation && !isListShown) {
                    listViewParent.addView(listView);
                    listView.requestFocus();
                    // After re-adding the list, it scrolls to the row that matches currentValue.
                    listView.setSelection(getCurrentIndex());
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
                            isInAnimation = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The flag is set before the animation starts, and onAnimationEnd clears it.
                    isInAnimation = true;
                    Log.d(TAG, "show startLayoutAnimation");
                    listView.startLayoutAnimation();
                    if (listView instanceof CustomFlingListView) {
                        ((CustomFlingListView) listView).onShow();
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter from the current effects and replaces any previous one, then shows the
     * list with its fade-in animation.
     */
    private void initListView() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, Object>> listItem = initListViewData();
                final ColorEffectAdapter adapter = new ColorEffectAdapter(ArtistFliterEffectMenu.this,
                        listItem, R.layout.artistfliter_effect_menu_item, new String[]{"radio_image", "radio_title", "radio_selected"},
                        new int[]{R.id.radio_image, R.id.radio_title, R.id.radio_selected});
                listView.setAdapter(adapter);
                listView.setSelection(getCurrentIndex());

                // A list that is already shown is detached directly without animation and the
                // flags are reset, so the showListView call below passes its check and the list
                // re-enters with the fade-in.
                if (isListShown) {
                    listViewParent.removeView(listView);
                    isInAnimation = false;
                    isListShown = false;
                }
                // showListView posts its own task, which runs after this one has finished and the
                // click listener has been set.
                showListView();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores positions outside the effect list, such as those of header or
                        // footer views.
                        if (position >= 0 && position < artistfliterEffectValues.size()) {
                            currentValue = artistfliterEffectValues.get(position).value;
                            // The listener is notified before the marks are moved to the clicked
                            // row.
                            onValueChangeListener.onValueChanged(currentValue);
                            changeRadioImg(position, adapter);
                        }
                    }
                });
            }
        });

    }

    /**
     * Clears the mark on every row and then sets it on pos alone; notifyDataSetChanged rebinds the
     * visible rows. The HashMap cast relies on initListViewData building HashMaps.
     */
    private void changeRadioImg(int pos, SimpleAdapter adapter) {
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> currentMap = (HashMap<String, Object>) adapter.getItem(i);
            currentMap.put("radio_selected", 0);
            if (i == pos) {
                currentMap.put("radio_selected", R.drawable.vv_ic_selected);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only rows whose value equals currentValue get the "radio_selected" key, so rows with
     * duplicate values are all marked.
     */
    private List<Map<String, Object>> initListViewData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int size = artistfliterEffectValues.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("radio_image", artistfliterEffectValues.get(i).iconId);
            map.put("radio_title", artistfliterEffectValues.get(i).titleId);
            if (currentValue == artistfliterEffectValues.get(i).value) {
                map.put("radio_selected", R.drawable.vv_ic_selected);
            }
            list.add(map);
        }

        return list;
    }

    /**
     * Returns the first row whose value matches currentValue, or 0 when there is no match or the
     * list is empty.
     */
    private int getCurrentIndex() {
        for (int i = 0, length = artistfliterEffectValues.size(); i < length; i++) {
            if (currentValue == artistfliterEffectValues.get(i).value) {
                return i;
            }
        }
        return 0;
    }

    private void rotateView(View view, int orientation)
    {
        // Every row layout must contain radio_item_rotatable; otherwise this lookup returns null.
        Rotatable rotatable = (Rotatable) view.findViewById(R.id.radio_item_rotatable);

        // Rows are offset by 270 degrees from the device orientation, e.g. 90 becomes 360 and 0
        // becomes 270.
        rotatable.setOrientation((orientation + 270), false);
    }

    /**
     * get layout animationcontroller as fadein or fadeout
     *
     * @param fadein true of fadein
     * @return LayoutAnimationController
     */
    public static LayoutAnimationController getLayoutAnimationController(boolean fadein) {
        Animation alphaAnim;
        Animation translateAnim;

        // Both directions last 500 ms with cubic_out and slide over 44 dp: fading in rises from 44
        // dp below to rest, and fading out sinks 44 dp.
        if (fadein) {
            alphaAnim = UIUtil.alphaAnimation(0.0f, 1.0f, 500L, R.interpolator.cubic_out);
            translateAnim = UIUtil.translateAnimation(0.0f, 0.0f, AppUtil.dpToPixel(44), 0.0f,
                    500L, R.interpolator.cubic_out);
        } else {
            alphaAnim = UIUtil.alphaAnimation(1.0f, 0.0f, 500L, R.interpolator.cubic_out);
            translateAnim = UIUtil.translateAnimation(0.0f, 0.0f, 0.0f, AppUtil.dpToPixel(44),
                    500L, R.interpolator.cubic_out);
        }

        // Passing false lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(translateAnim);
        animationSet.setFillEnabled(true);
        animationSet.setFillBefore(false);
        // fillAfter keeps the end state, so faded-out rows stay invisible until they are removed.
        animationSet.setFillAfter(true);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet);

        // Rows appear top-down and disappear bottom-up.
        if (fadein) {
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        } else {
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }

        // Each row starts 0.035 of the 500 ms duration after the previous one, i.e. 17.5 ms apart.
        controller.setDelay(0.035f);
        return controller;
    }
}
