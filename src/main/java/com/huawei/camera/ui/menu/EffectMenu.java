/*
 * Builds a paged picker for color effects. The supported values of the effect parameter are
 * reordered and split into pages of nine, and each page is shown as a three-column grid inside a
 * view pager. Grid cells are collected per page as the adapter inflates them. Those stored views
 * back the selection highlight, the background and title toggling, and the column-by-column icon
 * visibility while pages slide. Tapping a cell pushes the chosen value into the camera context and
 * hides the menu through the UI manager. onFinishInflate must run before onShow, because
 * resumeMenu relies on the effect view group and pager it creates.
 */
package com.huawei.camera.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.feature.coloreffect.EffectAnimation;
import com.huawei.camera.model.feature.coloreffect.EffectViewGroup;
import com.huawei.camera.model.feature.coloreffect.EffectViewItem;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.ui.MyViewPager;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Effect menu: pages of effect items, laid out as grids of up to nine items with three columns.
 */
public class EffectMenu extends RelativeLayout {
    private static final String TAG = "CAMERA3_" + EffectMenu.class.getSimpleName();
    private MyViewPager mViewPager;
    /**
     * Page shown by the pager, first derived from the current effect's list position divided by
     * nine, then updated on page selection.
     */
    private int mCurrentIndex = 0;
    /**
     * Highlighted item, -1 when none is known; getView and setItemSelected store the flat index
     * page * 9 + cell, while resumeMenu's same-camera branch stores the cell within the page.
     */
    private int mCurrentItemIndex= -1;
    /**
     * Number of nine-item pages, ceil(size / 9); for example 14 values give 2 pages.
     */
    private int mPageCount = 0;
    /**
     * Pixel thresholds read by getCurrentPageHideColumns; the padding stays 0 and the other two
     * are reset from EffectAnimation on a camera switch.
     */
    private int mImagePadding = 0;
    private int mImageWidth = (int) EffectAnimation.mEffectItemWidth;
    private int mImageInterval = (int) EffectAnimation.mInterval;
    /**
     * Camera id recorded by resumeMenu, -1 before the first call; a later different id makes
     * resumeMenu rebuild the pager.
     */
    private int mCurrentCameraId = -1;
    private EffectParameter mEffectParameter;
    /**
     * One list of inflated cell views per page, in the order the adapter first inflated them; null
     * until the first cell is inflated, and set back to null on a camera switch.
     */
    private List<List<View>> mEffectItems;
    /**
     * Supported values after sortSupports; entry k sits on page k / 9 at cell k % 9.
     */
    private List<Support> mEffectValues;
    private EffectViewGroup mEffectViewGroup;
    private CameraContext mCameraContext;

    /**
     * Hides the menu; it is posted with a delay when the pager reports a cancel, and run directly
     * after a selection.
     */
    private Runnable mExitEffectMenuRunnable = new Runnable() {
        @Override
        public void run() {
            UiManager uiManager = ((CameraActivity) getContext()).getUiManager();
            if (uiManager != null) {
                uiManager.hideMenu();
            }
        }
    };

    /**
     * Fires when the selected item's background animation starts, restoring the current page's
     * backgrounds and titles and reapplying the highlight.
     */
    private AnimatorListenerAdapter mBackgroundListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            setItemBackground(true);
        }
    };

    /**
     * Turns pager movement into per-column icon visibility on the current page and its neighbour.
     */
    private class EffectOnPageChangedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            updateItemStatus(index, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int index) {
            mCurrentIndex = index;
            updateItemStatus(index, 0);
        }

        private void updateItemStatus(int index, int positionOffsetPixels) {
            if (mEffectItems != null) {
                // Neighbour page is the following page, or the previous one when index is the
                // last; with two pages and index 1 it is 0, and with one page it is -1, which
                // setItemStatus ignores.
                int nextPage = (index + 1 < mEffectItems.size()) ? index + 1 : index - 1;
                float pageHideColumns = getCurrentPageHideColumns(positionOffsetPixels);
                // Half-column steps doubled into an integer 0..6; for example 1.5 hidden columns
                // gives 3, which hides the first column of the current page and shows the first
                // two columns of the neighbour.
                int columns = (int) (pageHideColumns * 2);
                if (0 == columns) {
                    setItemStatus(index, true, true, true);
                    setItemStatus(nextPage, false, false, false);
                } else if (1 == columns) {
                    setItemStatus(index, true, true, true);
                    setItemStatus(nextPage, true, false, false);
                } else if (2 == columns) {
                    setItemStatus(index, false, true, true);
                    setItemStatus(nextPage, true, false, false);
                } else if (3 == columns) {
                    setItemStatus(index, false, true, true);
                    setItemStatus(nextPage, true, true, false);
                } else if (4 == columns) {
                    setItemStatus(index, false, false, true);
                    setItemStatus(nextPage, true, true, false);
                } else if (5 == columns) {
                    setItemStatus(index, false, false, true);
                    setItemStatus(nextPage, true, true, true);
                } else if (6 == columns) {
                    setItemStatus(index, false, false, false);
                    setItemStatus(nextPage, true, true, true);
                }
            }
        }
    }

    /**
     * Adapter for one page's grid; mItems holds at most nine maps keyed "effectIcon",
     * "effectTitle" and "effectValue", and mCount is the page number used to turn a cell position
     * into a flat index.
     */
    private class MyAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> mItems;
        private int mCount;

        public MyAdapter(List<HashMap<String, Object>> items, int count) {
            mItems = items;
            mCount = count;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Layout and registration happen only for newly inflated cells; recycled ones take
            // their holder from the tag and only get the title refreshed and are re-recorded.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.effect_grid_item, null);
                EffectViewItem icon = (EffectViewItem) convertView.findViewById(R.id.effect_icon);
                TextView title = (TextView) convertView.findViewById(R.id.effect_title);;
                ImageView background = (ImageView) convertView.findViewById(R.id.effec_background);;
                holder = new ViewHolder(title, icon, background);
                LayoutParams ivp = (LayoutParams) holder.icon.getLayoutParams();
                // Column comes from position % 3: the first column aligns icon and background to
                // the start, the middle one gets half an interval of padding on each side, and the
                // third aligns to the end.
                if (position % 3 == 0) {
                    ivp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    holder.icon.setLayoutParams(ivp);
                    holder.background.setLayoutParams(ivp);
                } else if (position % 3 == 1) {
                    convertView.setPadding((int)EffectAnimation.mInterval / 2, 0, (int)EffectAnimation.mInterval / 2, 0);
                } else {
                    ivp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    holder.icon.setLayoutParams(ivp);
                    holder.background.setLayoutParams(ivp);
                }
                convertView.setTag(holder);
                // Registers the icon with the effect view group under its value; when add returns
                // false, the cell is returned without a title and without being recorded in
                // mEffectItems.
                boolean cintinuex = mEffectViewGroup.add(holder.icon, (String) mItems.get(position).get("effectValue"));
                if (!cintinuex) {
                    return convertView;
                }
                // Highlights the effect the group last held, or else the parameter's current
                // value, by matching its flat index; for example a value at index 11 matches page
                // 1, position 2.
                String oldEffect = mEffectViewGroup.getOldEffect();
                if (oldEffect == null) {
                    oldEffect = mEffectParameter.get();
                }
                int index = findIndexByValue(mEffectValues, oldEffect);
                if (index == mCount * 9 + position) {
                    setViewSelected(holder.background);
                    mCurrentItemIndex = index;
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText((String) mItems.get(position).get("effectTitle"));
            // Records the cell for its page so selection, background and visibility code can reach
            // it.
            addGridItemViews(convertView, mCount);
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public EffectViewItem icon;
            public ImageView background;

            public ViewHolder(TextView title, EffectViewItem icon, ImageView background) {
                this.title = title;
                this.icon = icon;
                this.background = background;
            }
        }
    }

    /**
     * Each constructor casts the context to CameraActivity, so inflating this view under any other
     * Context throws ClassCastException.
     */
    public EffectMenu(Context context) {
        super(context);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    public EffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    public EffectMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view group must exist before initView, because the grid adapter registers every new
        // icon with it.
        mEffectViewGroup = new EffectViewGroup(mCameraContext);
        initView();
    }

    /**
     * Refreshes the menu state and shows the effect view group.
     */
    public void onShow(CameraScreenNail.OnFrameDrawnListener listener) {
        // resumeMenu runs first so the page, selection and camera id match current state before
        // the view group is shown.
        resumeMenu();
        mEffectViewGroup.onShow(listener);
    }

    /**
     * Hides the effect view group.
     */
    public void onHide() {
       mEffectViewGroup.onHide();
    }

    /**
     * Returns the recorded cells of the page shown, or null before any cell has been inflated.
     */
    public List<View> getGridItemViews() {
        return mEffectItems == null ? null : mEffectItems.get(mCurrentIndex);
    }

    /**
     * On first use, creates mPageCount empty page lists. It then appends v to page count unless it
     * is already there, so list order follows first inflation, which findViewByIndex treats as
     * cell position.
     */
    private void addGridItemViews(View v, int count) {
        if (v.getWidth() == 0) {
        }
        if (mEffectItems == null) {
            mEffectItems = new ArrayList<List<View>>();
            for (int i = 0; i < mPageCount; i++) {
                mEffectItems.add(new ArrayList<View>());
            }
        }
        if (!mEffectItems.get(count).contains(v)) {
            mEffectItems.get(count).add(v);
        }
    }

    /**
     * Initial effect menu.
     */
    protected void initView() {
        // Reading index 4 requires at least five supported values. A current value missing from
        // the list gives index -1, and -1 / 9 is 0, so the first page is chosen.
        mEffectParameter = mCameraContext.getParameter(EffectParameter.class);
        mEffectValues = mEffectParameter.getSupports();
        if (mEffectValues != null) {
            // Reordering happens only when "none" is not already at index 4, the centre cell of a
            // 3x3 grid.
            if (!mEffectValues.get(4).getValue().equals("none")) {
                sortSupports(4);
            }
            mPageCount = (int) Math.ceil(mEffectValues.size() / 9.0);
            int currentValueIndex = findIndexByValue(mEffectValues, mEffectParameter.get());
            mCurrentIndex = currentValueIndex / 9;
            initViewPager();
        }
    }

    /**
     * Moves the first "none" entry to position i. It then removes every entry equal to one past
     * the ninth, leaving at most nine values. For example, with 12 values and "none" at 0, "none"
     * moves to 4 and the last three are dropped. Without "none", the list is still cut to nine.
     */
    private void sortSupports(int i) {
        String none = "none";
        Iterator<Support> it = mEffectValues.iterator();
        while (it.hasNext()) {
            Support s = it.next();
            if (s.getValue().equals(none)) {
                it.remove();
                mEffectValues.add(i, s);
                break;
            }
        }
        if (mEffectValues.size() > 9) {
            List<Support> l = new ArrayList<Support>(mEffectValues.subList(9, mEffectValues.size()));
            mEffectValues.removeAll(l);
        }
    }

    /**
     * Linear search returning the first index whose value equals value, or -1 when none matches.
     */
    private int findIndexByValue(List<Support> supports, String value) {
        int index = -1;
        for (int i = 0; i < supports.size(); i++) {
            if (supports.get(i).getValue().equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A cancel from the pager closes the menu after 100 ms. The start page is set before the
     * change listener is attached, so that jump does not reach EffectOnPageChangedListener.
     */
    private void initViewPager() {
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnCancelListener(new MyViewPager.OnCancelListener() {
            @Override
            public void onCanceled() {
                postDelayed(mExitEffectMenuRunnable, 100);
            }
        });
        mViewPager.setAdapter(new EffectPagerAdapter(getViewPagerGridViews()));
        setCurrentViewPagerItem();
        mViewPager.setOnPageChangeListener(new EffectOnPageChangedListener());
    }

    /**
     * For page i, copies entries from i * 9 until nine are collected or the list ends, then wraps
     * them in a grid numbered j. Each page adds exactly one grid, so j equals i. For example, 14
     * values give page 0 entries 0..8 and page 1 entries 9..13.
     */
    private List<GridView> getViewPagerGridViews() {
        List<GridView> viewPageGridViews = new ArrayList<GridView>();
        for (int i = 0, j = 0; i < mPageCount; i++) {
            List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
            for (int k = i * 9; k < mEffectValues.size(); k++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (items.size() < 9) {
                    map.put("effectIcon", mEffectValues.get(k).getIcon());
                    map.put("effectTitle", mEffectValues.get(k).getTitle());
                    map.put("effectValue", mEffectValues.get(k).getValue());
                    items.add(map);
                }
                // The break after a grid is built stops the scan, so later entries wait for the
                // next page.
                if (items.size() == 9 || ((k == mEffectValues.size() - 1) && items.size() < 9)) {
                   viewPageGridViews.add(initGridView(items, j++));
                    break;
                }
            }
        }
        return viewPageGridViews;
    }

    /**
     * Moves the highlight from mCurrentItemIndex to the flat position. Tapping the already
     * highlighted item returns true, so it is still applied and the menu closes. It returns false
     * when a previous selection exists but no cells are recorded.
     */
    private boolean setItemSelected(int position) {
        boolean result = true;
        if (mCurrentItemIndex == position) {
            return result;
        }
        if (mCurrentItemIndex >= 0) {
            if (mEffectItems == null || mEffectItems.get(mCurrentItemIndex / 9) == null) {
                return false;
            }
            View preSelectedView = findViewByIndex(mCurrentItemIndex);
            if (preSelectedView != null) {
                ImageView previousView = (ImageView) preSelectedView.findViewById(R.id.effec_background);
                setViewUnselected(previousView);
            }
        }
        View selectedView = findViewByIndex(position);
        if (selectedView != null) {
            ImageView currentView = (ImageView) selectedView.findViewById(R.id.effec_background);
            setViewSelected(currentView);
        }
        mCurrentItemIndex = position;
        return result;
    }

    /**
     * Splits a flat index into page index / 9 and cell index % 9, so 13 gives page 1, cell 4. It
     * logs and returns null when either is out of range.
     */
    private View findViewByIndex(int index) {
        View view = null;
        if (mEffectItems == null) {
            Log.e(TAG, "findViewByIndex: mEffectItems == null");
        } else {
            int pageIndex = index / 9;
            if (pageIndex >= mEffectItems.size()) {
                Log.e(TAG, String.format("findViewByIndex: pageIndex(%d) >= mEffectItems.size()(%d)",
                        pageIndex, mEffectItems.size()));
            } else {
                int itemIndex = index % 9;
                if (itemIndex >= mEffectItems.get(pageIndex).size()) {
                    Log.e(TAG, String.format("findViewByIndex: itemIndex(%d) >= mEffectItems.get(pageIndex).size()(%d)",
                            itemIndex, mEffectItems.get(pageIndex).size()));
                } else {
                    view = mEffectItems.get(pageIndex).get(itemIndex);
                }
            }
        }
        return view;
    }

    /**
     * Inflates one page layout and binds its grid to an adapter numbered count.
     */
    private GridView initGridView(List<HashMap<String, Object>> items, int count) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.effect_layout, null);
        GridView effectGrid = (GridView) layout.findViewById(R.id.effect_grid);
        effectGrid.setPadding(0, 0, 0, 0);
        MyAdapter adapter = new MyAdapter(items, count);
        effectGrid.setAdapter(adapter);
        effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The highlight uses mCurrentIndex, while the value lookup uses the pager's
                // current item; both give page * 9 + position. The range check uses the
                // parameter's supports list size.
                if (setItemSelected(mCurrentIndex * 9 + position)) {
                    int index = mViewPager.getCurrentItem() * 9 + position;
                    if (index >= mEffectParameter.getSupports().size()) {
                        Log.e(TAG, "Effect item click index(" + index + ") out of range.");
                        return;
                    }
                    String selectValue = mEffectValues.get(index).getValue();
                    // The view group gets the value before the parameter is set and pushed to the
                    // camera context.
                    mEffectViewGroup.setSelect(selectValue);
                    mEffectParameter.set(selectValue);
                    mCameraContext.setParameter(mEffectParameter, true);
                    // Any pending delayed exit from a cancel is dropped before the menu is hidden
                    // at once, so the exit does not run twice.
                    removeCallbacks(mExitEffectMenuRunnable);
                    mExitEffectMenuRunnable.run();
                }
            }
        });
        return effectGrid;
    }

    /**
     * Marks every icon on the shown page as shown, reading holders from the tags set in getView.
     */
    public void setEffectViewItemShown() {
        List<View> currentViews = getGridItemViews();
        if (currentViews != null) {
            for (int i = 0; i < currentViews.size(); i++) {
                MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) currentViews.get(i).getTag();
                viewHolder.icon.setShownStatus(true);
            }
        }
    }

    private void setViewSelected(ImageView currentView) {
        currentView.setImageResource(R.drawable.effect_background);
    }

    private void setViewUnselected(ImageView currentView) {
        currentView.setImageBitmap(null);
    }

    /**
     * With false, hides background and title of every cell on the shown page. With true,
     * highlights cell mCurrentItemIndex % 9, clears the others and shows them all. For example,
     * index 11 highlights cell 2.
     */
    public void setItemBackground(boolean isDisplay) {
        List<View> currentViews = getGridItemViews();
        if (currentViews != null) {
            int selectIndex = mCurrentItemIndex % 9;
            for (int i = 0; i < currentViews.size(); i++) {
                MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) currentViews.get(i).getTag();
                if (!isDisplay) {
                    viewHolder.background.setVisibility(View.INVISIBLE);
                    viewHolder.title.setVisibility(View.INVISIBLE);
                } else {
                    if (i == selectIndex) {
                        setViewSelected(viewHolder.background);
                    } else {
                        setViewUnselected(viewHolder.background);
                    }
                    viewHolder.background.setVisibility(View.VISIBLE);
                    viewHolder.title.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * when effect menu fade out, this method will be called.
     */
    public void onMenuFadeOut() {
        // Backgrounds and titles are hidden before the view group fades.
        setItemBackground(false);
        mEffectViewGroup.onMenuFadeOut();
    }

    /**
     * register first frame.
     */
    public void registerPreviewCallback(EffectViewGroup.FirstFrameListener listener) {
        // Passes true with the listener to the effect view group.
        mEffectViewGroup.registerPreviewCallback(true, listener);
    }

    /**
     * text and background animation.
     */
    public void textAndBackgroundAnimation(View view, boolean isAnimIn, boolean isSelected) {
        // Both the title and the background animate; only the background gets mBackgroundListener,
        // and only for a selected item animating in.
        TextView text = (TextView) view.findViewById(R.id.effect_title);
        ImageView effectBackground = (ImageView) view.findViewById(R.id.effec_background);
        EffectAnimation.effectTextAnimation(text, isAnimIn, null);
        EffectAnimation.effectTextAnimation(effectBackground, isAnimIn, isSelected && isAnimIn ? mBackgroundListener : null);
    }

    public void clearTextAndBackgroundAnimation(View view) {
        TextView text = (TextView) view.findViewById(R.id.effect_title);
        ImageView effectBackground = (ImageView) view.findViewById(R.id.effec_background);
        // Null checks let this run on views lacking these children.
        if (text != null) {
            text.clearAnimation();
        }
        if (effectBackground != null) {
            effectBackground.clearAnimation();
        }
    }

    /**
     * Maps a scroll offset to hidden columns in half steps: each icon width past the padding adds
     * 0.5 and each interval adds another 0.5. An offset at or below the padding gives 0. For
     * example, with width 100 and interval 20, an offset of 150 lies in (120, 220] and gives 1.5.
     */
    private float getCurrentPageHideColumns(int positionOffsetPixels) {
        float pageHideColumns = 0;
        if (positionOffsetPixels > mImagePadding) {
            if (positionOffsetPixels > mImagePadding
                    && positionOffsetPixels <= mImagePadding + mImageWidth) {
                pageHideColumns = 0.5f;
            } else if (positionOffsetPixels > mImagePadding + mImageWidth
                    && positionOffsetPixels <= mImagePadding + mImageWidth + mImageInterval) {
                pageHideColumns = 1.0f;
            } else if (positionOffsetPixels > mImagePadding + mImageWidth + mImageInterval
                    && positionOffsetPixels <= mImagePadding + mImageWidth * 2 + mImageInterval) {
                pageHideColumns = 1.5f;
            } else if (positionOffsetPixels > mImagePadding + mImageWidth * 2 + mImageInterval
                    && positionOffsetPixels <= mImagePadding + mImageWidth * 2 + mImageInterval * 2) {
                pageHideColumns = 2.0f;
            } else if (positionOffsetPixels > mImagePadding + mImageWidth * 2 + mImageInterval * 2
                    && positionOffsetPixels <= mImagePadding + mImageWidth * 3 + mImageInterval * 2) {
                pageHideColumns = 2.5f;
            } else if (positionOffsetPixels > mImagePadding + mImageWidth * 3 + mImageInterval * 2) {
                pageHideColumns = 3.0f;
            }
        }
        return pageHideColumns;
    }

    /**
     * Ignores page indexes outside the recorded lists. Each cell's column is i % 3 in recorded
     * order, which picks the flag applied to its icon.
     */
    private void setItemStatus(int index, boolean isFirstColumnShow, boolean isSecondColumnShow, boolean isThirdColumnShow) {
        if (index >= mEffectItems.size() || index < 0) {
            return;
        }
        List<View> views = mEffectItems.get(index);
        MyAdapter.ViewHolder holder;
        for (int i = 0; i < views.size(); i++) {
            holder = (MyAdapter.ViewHolder) views.get(i).getTag();
            holder.icon.setShownStatus(i % 3 == 0 ? isFirstColumnShow : i % 3 == 1 ? isSecondColumnShow : isThirdColumnShow);
        }
    }

    private void setCurrentViewPagerItem() {
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * Repeats initView's loading. When the camera id differs from a previously recorded one, it
     * drops recorded cells and selection, resets sizes, creates a new view group and rebuilds the
     * pager. Clearing mEffectItems lets addGridItemViews size the page lists from the new page
     * count. Otherwise it jumps to the page without animation and records the id.
     */
    private void resumeMenu() {
        mEffectParameter = mCameraContext.getParameter(EffectParameter.class);
        mEffectValues = mEffectParameter.getSupports();
        if (mEffectValues != null) {
            if (!mEffectValues.get(4).getValue().equals("none")) {
                sortSupports(4);
            }
            mPageCount = (int) Math.ceil(mEffectValues.size() / 9.0);
            int currentValueIndex = findIndexByValue(mEffectValues, mEffectParameter.get());
            mCurrentIndex = currentValueIndex / 9;
            int cameraId = mCameraContext.getParameter(CameraIdParameter.class).getCameraId();
            if (mCurrentCameraId != -1 && mCurrentCameraId != cameraId) {
                mCurrentCameraId = cameraId;
                mEffectItems = null;
                mCurrentItemIndex = -1;
                mImagePadding = 0;
                mImageWidth = (int) EffectAnimation.mEffectItemWidth;
                mImageInterval = (int) EffectAnimation.mInterval;
                mEffectViewGroup = new EffectViewGroup(mCameraContext);
                initViewPager();
            } else {
                mCurrentItemIndex = currentValueIndex % 9;
                mViewPager.setCurrentItem(mCurrentIndex, false);
                mCurrentCameraId = cameraId;
            }
        }
    }

    /**
     * Returned as stored, so its meaning depends on which path last set it.
     */
    public int getCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    /**
     * Serves prebuilt grids, one per page; each page's key object is the grid view itself.
     */
    private static class EffectPagerAdapter extends PagerAdapter {
        private List<GridView> mViewPageGridViews;

        public EffectPagerAdapter(List<GridView> viewPageGridViews) {
            mViewPageGridViews = viewPageGridViews;
        }

        @Override
        public int getCount() {
            return mViewPageGridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so a grid still attached elsewhere is detached
            // before it is added.
            View view = mViewPageGridViews.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(mViewPageGridViews.get(position));
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across saves.
            return null;
        }

    }
}
