package com.huawei.camera.ui.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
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
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.MirrorMode;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FavouriteCaptureModeParameter;
import com.huawei.camera.ui.MyViewPager;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.component.Rotatable;
import com.huawei.camera.ui.layer.MenuLayer;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.SecureCameraTransition;
import com.huawei.camera.util.StartActivityUtil;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Paged grid menu for choosing a capture mode.
 *
 */
public class CaptureModeMenu extends RelativeLayout implements
        ParameterChangedListener {

    private MyViewPager mViewPager;

    private DotsMenu mDotView;

    // List<Support> of CaptureMode.
    private List<Support> mSupports;

    private List<Support> mSupportsCache;

    private List<Support> mFavouriteSupportsCache;

    private List<Support> mSupportsInGrid;

    /**
     * Items per page: 6, or 9 once more than 6 modes remain after filtering; set again by
     * initGridItemsCount on every pager rebuild.
     */
    private int mGrid_items_Count = 6;

    private int mCurrentIndex = 0;

    private List<List<View>> mMenuItems;

    private int mPageCount;

    private CaptureModeParameter mMenuParameter;

    private CameraContext mCameraContext;

    /**
     * When true, grid items fade in as their views are bound; set back to true whenever the
     * supports or favourites change.
     */
    private boolean mNeedAnimation = true;

    /**
     * Closes the whole menu; posted with a delay on pager cancel and removed again when a grid
     * item is clicked.
     */
    private Runnable mExitCaptureMenuRunnable = new Runnable() {
        @Override
        public void run() {
            // Requires the context to be a CameraActivity.
            CameraActivity activity = (CameraActivity) getContext();
            UiManager uiManager = activity.getUiManager();
            if (uiManager != null) {
                uiManager.hideMenu();
            }
        }
    };

    /**
     * Instantiates a new capture mode menu.
     *
     * @param context the context
     */
    public CaptureModeMenu(Context context) {
        super(context);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * Instantiates a new capture mode menu.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public CaptureModeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * Instantiates a new capture mode menu.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public CaptureModeMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * Sets the need animation.
     *
     * @param isNeed the new need animation
     */
    public void setneedAnimation(boolean isNeed) {
        mNeedAnimation = isNeed;
    }

    /* (non-Javadoc)
     * @see android.widget.RelativeLayout#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Applies the current rotation to every rotatable descendant that exists after inflation;
        // grid items created later get it in getView.
        setOrientation(this, getOrientation());
    }

    private int getOrientation() {
        if (mCameraContext == null) {
            // -1 is returned when no orientation is known and is passed on to setOrientation
            // unchanged.
            return -1;
        }
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (screenOrientationParameter == null) {
            return -1;
        }
        int rotation = Util.roundOrientation(screenOrientationParameter.get());
        return rotation;
    }

    /**
     * Update view.
     */
    protected void updateView() {
        FavouriteCaptureModeParameter favouriteCaptureModeParameter = mCameraContext
                .getCurrentParameter(FavouriteCaptureModeParameter.class);
        mSupports = mMenuParameter.getSupports();
        // Rebuilds the pager only when the mode list or the favourites list differs from the
        // cached copies, so unchanged updates keep the current page.
        if (!CollectionUtil.checkListEquals(mSupports, mSupportsCache)
                || !CollectionUtil.checkListEquals(
                        favouriteCaptureModeParameter.getSupports(),
                        mFavouriteSupportsCache)) {

            // Copies are cached so that later changes to the parameter's own lists show up in the
            // next comparison.
            mSupportsCache = cacheSupports(mSupports);
            mFavouriteSupportsCache = cacheSupports(favouriteCaptureModeParameter
                    .getSupports());
            mNeedAnimation = true;
            initViewPager(mViewPager);
        }
    }

    /**
     * Inits the view.
     */
    protected void initView() {
        mMenuParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        mMenuParameter.addParameterChangedListener(this);
        Parameter parameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (parameter != null) {
            parameter.addParameterChangedListener(this);
        }
        mSupports = mMenuParameter.getSupports();
        mViewPager = (MyViewPager) findViewById(R.id.capturemode_viewpager);
        mViewPager.setOnCancelListener(new MyViewPager.OnCancelListener() {

            @Override
            public void onCanceled() {
                // The delay lets a cancel be overridden: a grid click within 100 ms removes this
                // callback before the menu closes.
                CaptureModeMenu.this.postDelayed(mExitCaptureMenuRunnable, 100);
            }
        });
        mDotView = (DotsMenu) findViewById(R.id.dot_layout);
        // With no supports, the pager contents, caches and more-menu are not set up here; a later
        // updateView fills the pager.
        if (mSupports == null) {
            return;
        }

        mSupportsCache = cacheSupports(mSupports);

        FavouriteCaptureModeParameter favouriteCaptureModeParameter = mCameraContext
                .getCurrentParameter(FavouriteCaptureModeParameter.class);
        // Reads getCurrentParameter rather than getParameter and assumes the result is not null.
        mFavouriteSupportsCache = cacheSupports(favouriteCaptureModeParameter
                .getSupports());

        // View pager initialization
        initViewPager(mViewPager);
        // More menu initialization
        initMoreMenu();
    }

    /**
     * Inits the view pager.
     *
     * @param mViewPager the new view pager
     */
    private void initViewPager(ViewPager mViewPager) {
        List<Support> supportsInGrid = filterFavouriteSupports(mSupportsCache,
                mFavouriteSupportsCache);
        // Null means no modes at all; the previous adapter and dots are then left as they were.
        if (supportsInGrid == null) {
            return;
        }
        supportsInGrid = filterInvisibleSupports(supportsInGrid);
        // Null here means the input was empty, i.e. every mode was a favourite.
        if (supportsInGrid == null) {
            return;
        }
        mSupportsInGrid = supportsInGrid;
        initGridItemsCount();
        // Ceiling division. Example: 10 modes give 9 per page, so 10/9 + 1 = 2 pages; 5 modes give
        // 6 per page and 1 page.
        mPageCount = mSupportsInGrid.size() / mGrid_items_Count
                + ((mSupportsInGrid.size() % mGrid_items_Count > 0) ? 1 : 0);
        // one list of item views per page
        createMenuItems(mPageCount);
        mViewPager.setAdapter(new CaptureMenuPagerAdapter());
        // A new adapter always starts on page 0, and the index and dots are reset to match.
        mViewPager.setCurrentItem(0);
        mCurrentIndex = 0;
        mDotView.initDotView(mPageCount);
        mDotView.setDot(0);
        mViewPager.setOnPageChangeListener(new OnPageChangedListener());
    }

    /**
     * Filter invisible supports.
     *
     * @param supports the supports
     * @return the list
     */
    private List<Support> filterInvisibleSupports(List<Support> supports) {
        List<Support> _supports = null;
        // Returns null for a null or empty input, and an empty list when no item is visible;
        // callers only test for null.
        if (supports != null && supports.size() != 0) {
            _supports = new ArrayList<Support>();
            Iterator<Support> iter = supports.iterator();
            while (iter.hasNext()) {
                Support sp = iter.next();
                if (sp.isVisible()) {
                    _supports.add(sp);
                }
            }
        }
        return _supports;
    }

    private void initGridItemsCount() {
        // Chooses 9 items per page (3 columns) for more than 6 modes, otherwise 6. A page count
        // derived before this call would be wrong.
        mGrid_items_Count = (mSupportsInGrid.size() > 6) ? 9 : 6;
    }

    /**
     * Gets the grid items.
     *
     * @return the grid items
     */
    public int getGridItems() {
        return mGrid_items_Count;
    }

    private void initMoreMenu() {
        View moreMenu = findViewById(R.id.more_menu_container_capture_mode);
        if (Util.isSimpleUiOn()) {
            moreMenu.setVisibility(View.GONE);
        } else {
            moreMenu.setVisibility(View.VISIBLE);
            moreMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraActivity activity = (CameraActivity) getContext();
                    UiManager uiManager = activity.getUiManager();
                    MenuLayer menu = (MenuLayer) uiManager.getLayer(UiManager.LayerId.MENU);
                    // Opens the more-menu only while the menu layer is on screen, so a click
                    // during hiding is ignored.
                    if (menu.isShown()) {
                        uiManager.showMoreMenu(true);
                    }
                }
            });
        }
    }

    /**
     * Gets the current menu items.
     *
     * @return the current menu items
     */
    public List<View> getCurrentMenuItems() {
        // Items of the selected page; this list only fills as the grid adapter binds views for
        // that page.
        return mMenuItems.get(mCurrentIndex);
    }

    public void addGridItemViews(View view, int count){
        // Recycled convert views are bound repeatedly, so duplicates are skipped.
        if(!mMenuItems.get(count).contains(view)){
            mMenuItems.get(count).add(view);
        }
    }

    /**
     * Create menu items.
     *
     * @param pageCount the page count
     */
    public void createMenuItems(int pageCount) {
        // Cleared instead of replaced so that lists handed out earlier by getCurrentMenuItems do
        // not keep stale pages.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<List<View>>();
        } else {
            mMenuItems.clear();
        }
        for (int i = 0; i < pageCount; i++) {
            mMenuItems.add(new ArrayList<View>());
        }
    }

    /* (non-Javadoc)
     * @see com.huawei.camera.model.parameter.ParameterChangedListener#onParameterChanged(com.huawei.camera.model.parameter.Parameter, boolean)
     */
    @Override
    public void onParameterChanged(Parameter parameter,
            boolean setToDeviceImmediately) {
        if (parameter instanceof CaptureModeParameter) {
            // Posted so updateView runs on the UI thread, since the change may be reported from
            // another thread.
            post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
        if (parameter instanceof ScreenOrientationParameter) {
            // Unlike the branch above, this runs on the calling thread, which must be allowed to
            // touch views.
            int newOrientation = Util
                    .roundOrientation((Integer) parameter.get());
            setOrientation(this, newOrientation);
        }
    }

    private void setOrientation(View view, int newOrientation) {
        if (view == null) {
            return;
        }
        // Walks the whole tree depth-first; a Rotatable ViewGroup is rotated and its children are
        // still visited.
        if (view instanceof Rotatable) {
            ((Rotatable) view).setOrientation(newOrientation, true);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setOrientation(((ViewGroup) view).getChildAt(i), newOrientation);
            }
        }
    }

    /**
     * Reset.
     */
    public void reset() {
        if (mViewPager != null) {
            // Jumps to the first page without scrolling animation each time the menu is reset.
            mViewPager.setCurrentItem(0, false);
            mViewPager.requestFocus();
        }
        setBackgroundColor(AppUtil.getColor(R.color.capture_mode_menu_bg));
    }

    private class CaptureMenuPagerAdapter extends PagerAdapter {
        /**
         * Page views are built once per adapter and reused on re-entry, since destroyItem only
         * detaches them.
         */
        private SparseArray<View> mViews = new SparseArray<View>();

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mViews.get(position) == null) {
                mViews.put(
                        position,
                        initGridView(CaptureModeMenu.this.getContext(),
                                position));
            }
            // Index 0 puts the page behind views already in the container.
            container.addView(mViews.get(position), 0);
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Inits the grid view.
     *
     * @param context the context
     * @param pageNum the page num
     * @return the view
     */
    private View initGridView(Context context, final int pageNum) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.landscape_camera_mode_menu, null);

        List<HashMap<String, Object>> items = initGridViewItems(mSupportsInGrid,
                pageNum);
        GridView gView = (GridView) view
                .findViewById(R.id.capture_mode_gridview);
        MyGridAdapter adapter = new MyGridAdapter(items, pageNum);
        gView.setAdapter(adapter);
        if (mGrid_items_Count == 9) {
            // Three columns match the 9-item layout; the 6-item layout keeps the columns from the
            // XML.
            gView.setNumColumns(3);
            gView.setVerticalSpacing((int) context.getResources().getDimension(
                    R.dimen.landscape_more_menu_title_magin_top));
            gView.setHorizontalSpacing((int) context.getResources()
                    .getDimension(R.dimen.landscape_more_menu_icon_magin_left));
        }

        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                int page = mViewPager.getCurrentItem();
                // Maps the tap to a global index. Example: page 1 with 9 per page and position 2
                // gives index 11.
                int index = page * mGrid_items_Count + position;
                if (index >= mSupportsInGrid.size()) {
                    return;
                }
                // Keeps a pending cancel from closing the menu while this selection is handled.
                removeCallbacks(mExitCaptureMenuRunnable);
                String value = mSupportsInGrid.get(index).getValue();
                if (MirrorMode.class.getName().equals(value)) {
                    // The mirror choice is recorded as a fake mode rather than set as the capture
                    // mode; the separate mirror app is then started.
                    mMenuParameter.setFakeMode(value);
                    CameraScreenNailParameter parameter = mCameraContext
                            .getParameter(CameraScreenNailParameter.class);
                    if (parameter.isDoAnimation()) {
                        parameter.doSwitchCameraBackgroundAnimation();
                    }
                    // Hide the menu
                    post(new Runnable() {

                        @Override
                        public void run() {
                            UiManager uiManager = ((CameraActivity) getContext())
                                    .getUiManager();
                            MenuLayer menuLayer = (MenuLayer) uiManager
                                    .getLayer(UiManager.LayerId.MENU);
                            menuLayer.hideMenu();
                        }
                    });

                    // Delay starting the mirror activity
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            final Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    "com.android.hwmirror",
                                    "com.android.hwmirror.Mirror"));
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.putExtra("startFromCamera", true);
                            final CameraActivity activity = (CameraActivity) getContext();
                            // The secure camera pauses its camera and starts the mirror through a
                            // transition window instead of a plain startActivity.
                            if (activity.isSecureCamera()) {
                                ActivityUtil
                                        .showSystemUI(
                                                (Activity) CaptureModeMenu.this
                                                        .getContext(), false);
                                final SecureCameraTransition secureCameraTransition = new SecureCameraTransition(
                                        (CameraActivity) CaptureModeMenu.this
                                                .getContext());

                                secureCameraTransition
                                        .startTransitionWindow(
                                                null,
                                                new SecureCameraTransition.TransitionStartCallback() {
                                                    @Override
                                                    public void onCallback() {
                                                        ((CameraManager) activity
                                                                .getCameraContext()).onPause();
                                                        intent.putExtra(
                                                                "secureMirrorMode", true);
                                                        // startActivityAndWait blocks; finishTransition is
                                                        // then posted back to the UI thread.
                                                        StartActivityUtil.startActivityAndWait(
                                                                intent, "com.huawei.camera", null);
                                                        ActivityUtil
                                                                .runOnUiThread(
                                                                        activity,
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                secureCameraTransition
                                                                                        .finishTransition();
                                                                            }
                                                                        });
                                                    }
                                                });
                            } else {
                                getContext().startActivity(intent);
                            }
                            ((CameraActivity) getContext())
                                    .overridePendingTransition(0, 0);
                        }
                    }, 500);

                } else {
                    mMenuParameter.set(value);
                    mCameraContext.setParameter(mMenuParameter);
                    // Runs directly rather than posted, so the menu hides at once after the mode
                    // is set.
                    mExitCaptureMenuRunnable.run();
                }
            }
        });

        gView.setAccessibilityDelegate(new AccessibilityDelegate() {
            // suppresses the default accessibility event initialization
            @Override
            public void onInitializeAccessibilityEvent(View host,
                    AccessibilityEvent event) {
            }

        });

        return view;
    }

    private class ViewHolder {
        public ImageView icon;

        public TextView title;
    }

    private class MyGridAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> mItems;

        private int mCount;

        public MyGridAdapter(List<HashMap<String, Object>> items, int count) {
            mItems = items;
            // Despite its name, mCount is the page number; getView uses it to choose the list in
            // mMenuItems.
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // Separate item layouts for 6-per-page and 9-per-page grids; recycled views keep
                // the layout they were inflated with.
                if (mGrid_items_Count == 6) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.landscape_camera_mode_menu_item, null);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.landscape_camera_mode_menu_item_9, null);
                }

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.sCaptureIcon);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.sCaptureTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.icon.setImageResource((Integer) mItems.get(position)
                    .get("sCaptureIcon"));
            viewHolder.title.setText((String) mItems.get(position).get(
                    "sCaptureTitle"));
            if (mNeedAnimation) {
                // Rows passed to the fade-in: 2 for the 6-item grid, 3 for the 9-item grid.
                int row = 2;
                if (mGrid_items_Count == 9) {
                    row = 3;
                }
                UIUtil.captureModeMenuItemsFadeIn(convertView, position, row);
            }
            addGridItemViews(convertView, mCount);
            // Newly bound items get the current rotation, since onFinishInflate only rotated views
            // that already existed.
            setOrientation(convertView, getOrientation());
            return convertView;

        }
    }

    /**
     * Inits the grid view items.
     *
     * @param supports the supports
     * @param pageNum the page num
     * @return the list
     */
    private List<HashMap<String, Object>> initGridViewItems(
            List<Support> supports, int pageNum) {

        List<HashMap<String, Object>> items = null;

        if (supports == null || supports.size() == 0) {
            return items;
        } else {
            items = new ArrayList<HashMap<String, Object>>();
        }

        // Takes only this page's slice. Example: page 1 with 6 per page covers indexes 6 to 11,
        // capped at the list size.
        for (int i = pageNum * mGrid_items_Count; i < supports.size()
                && i < (pageNum + 1) * mGrid_items_Count; i++) {
            Support support = supports.get(i);
            // Filters favourites again from an already filtered list, so normally no item is
            // dropped here and positions stay aligned with indexes.
            if (!CollectionUtil.containsSupportValue(mFavouriteSupportsCache,
                    support.getValue())) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("sCaptureIcon", support.getIcon());
                map.put("sCaptureTitle", support.getTitle());
                items.add(map);
            }
        }

        return items;

    }

    // get the supports that are not among the favourites
    private List<Support> filterFavouriteSupports(List<Support> supports,
            List<Support> favouriteSupportsCache) {
        List<Support> _supports = null;
        // Null or empty input returns null, which initViewPager treats as "nothing to show".
        if (supports == null || supports.size() == 0) {
            return _supports;
        } else {
            _supports = new ArrayList<Support>();
        }

        Iterator<Support> iter = supports.iterator();
        while (iter.hasNext()) {
            Support sp = iter.next();
            if (!CollectionUtil.containsSupportValue(favouriteSupportsCache,
                    sp.getValue())) {
                _supports.add(sp);
            }
        }
        return _supports;
    }

    private List<Support> cacheSupports(List<Support> supports) {
        List<Support> supportsCache = null;
        // A null list stays null, so the comparison in updateView still sees a null versus
        // non-null change.
        if (supports == null) {
            return supportsCache;
        } else {
            supportsCache = new ArrayList<Support>();
        }
        Iterator<Support> iter = supports.iterator();
        while (iter.hasNext()) {
            Support sp = iter.next();
            supportsCache.add(sp);
        }
        return supportsCache;
    }

    private class OnPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mDotView.setDot(position);
            // Keeps getCurrentMenuItems on the page shown; it is reset to 0 whenever the pager is
            // rebuilt.
            mCurrentIndex = position;
        }
    }
}
