/*
 * Shows a camera color-effect picker: the device's supported color effect bytes are matched
 * against EffectUtil.ALL_COLOR_EFFECTS to build mEffectValues, which is laid out as nine-cell
 * GridViews in a ViewPager. The needed order is the five-argument constructor, inflateView,
 * initSelectedEffect, init, then onShow and onHide around each showing. initSelectedEffect
 * restores the persisted effect. MyAdapter.getView records item views in effectItems and
 * highlights the stored one. A click moves the highlight, applies the byte through
 * effectViewGroup, notifies the listener, runs the exit runnable and persists the effect name per
 * camera and entry type.
 */
package com.huawei.camera2.function.effect;

import com.huawei.camera.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IReArrangeable so callers can ask it, through reArrangeLayout, to recompute the pager
 * width for the current product layout.
 */
public class EffectMenu extends RelativeLayout implements IReArrangeable {
    private static final String TAG = "OSGI_NCAM_" + EffectMenu.class.getSimpleName();
    private Context context;
    private int cameraType;
    private int cameraEntryType;
    private SharedPreferences preferences;
    private MenuConfigurationService.MenuConfigurationListener menuConfiguratioCallback;
    private EffectViewGroup effectViewGroup;
    private MyViewPager viewPager;
    private ImageButton viewPageExitButton;
    private OnEffectValueChangedListener effectValueChangedListener;
    /**
     * Effects shown in the grid, in EffectUtil.ALL_COLOR_EFFECTS iteration order and limited to
     * those the device reports; null when none are supported. Rebuilt by initDefaultEffect and
     * again by resumeMenu.
     */
    private List<EffectSupport> mEffectValues;
    /**
     * Recorded item views, indexed by page key and then by position; created lazily with pageCount
     * empty lists on the first addGridItemViews call.
     */
    private List<List<View>> effectItems;
    /**
     * Raw color effect mode bytes from the camera characteristics, kept so resumeMenu can rebuild
     * mEffectValues each time the menu is shown.
     */
    private List<Byte> supportedEffectsByDevice;
    /**
     * Set by onHide and cleared by onShow; while set, a click may still move the highlight but
     * does not apply or persist an effect.
     */
    private boolean hasChoosen = false;
    /**
     * Index of the pager page that holds the selected effect; also decides which page's views
     * getGridItemViews returns.
     */
    private int mCurrentIndex = 0;
    /**
     * Selected item index counted across pages (page * 9 + position), or -1 when nothing matches;
     * also the value passed to the listener.
     */
    private int mCurrentItemIndex = -1;
    /**
     * Number of nine-item pages, ceil(size / 9.0); seven effects give one page.
     */
    private int pageCount = 0;
    /**
     * Run directly on an item click and posted with a 100 ms delay by the exit button, so it must
     * be set before either can happen.
     */
    private Runnable exitEffectMenuRunnable = null;

    /**
     * Only this constructor creates effectViewGroup and stores the camera type, entry type and
     * callback; the inflation constructors leave them unset, so methods that use effectViewGroup
     * need an instance built here.
     */
    public EffectMenu(Context context, int cameraType, int cameraEntryType, SharedPreferences preferences, MenuConfigurationService.MenuConfigurationListener menuConfiguratioCallback) {
        super(context);
        this.context = context;
        this.cameraType = cameraType;
        this.cameraEntryType = cameraEntryType;
        this.preferences = preferences;
        this.menuConfiguratioCallback = menuConfiguratioCallback;
        effectViewGroup = new EffectViewGroup();
    }

    public EffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EffectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Must run before init, because initViewPager looks up effect_viewpager and the exit button
     * inside this inflated layout.
     */
    public void inflateView() {
        LayoutInflater.from(context).inflate(R.layout.effect, this, true);
        Log.d(TAG, "inflate effect menu.");
    }

    /**
     * Must run before init and onShow: initDefaultEffect fills mEffectValues and
     * supportedEffectsByDevice, which both depend on. The persisted name is keyed by the given
     * camera and entry type, with the device default as fallback.
     */
    public void initSelectedEffect(int cameraType, int cameraEntryType, SharedPreferences preferences, SilentCameraCharacteristics cameraCharacteristics) {
        String defaultSelectedEffectBySystem = initDefaultEffect(cameraCharacteristics);
        String selected_effect = PreferencesUtil.readString("persist_forever", "effect_selected", cameraType,
                                                              cameraEntryType, defaultSelectedEffectBySystem);

        effectViewGroup.setSelect(EffectUtil.getEffectValueByEffectName(selected_effect));
        if (!TextUtils.isEmpty(defaultSelectedEffectBySystem) && defaultSelectedEffectBySystem.equals(selected_effect)) {
            // The device default came from slot 4 in initDefaultEffect, or from the last slot when
            // the list is shorter, so a selection equal to that default is marked there without
            // searching the list.
            mCurrentItemIndex = mEffectValues == null ? 4 : Math.min(4, mEffectValues.size() - 1);
        } else {
            // Otherwise the stored name is mapped to its byte value and searched in the list; a
            // stored name not in the list yields -1.
            mCurrentItemIndex = findIndexByValue(mEffectValues, EffectUtil.getEffectValueByEffectName(selected_effect));
        }
        Log.d(TAG, "initSelectedEffect mCurrentItemIndex = " + mCurrentItemIndex);
    }

    /**
     * Replaces supportedEffectsByDevice and mEffectValues as a side effect, so calling it again
     * discards the earlier lists.
     */
    private String initDefaultEffect(SilentCameraCharacteristics cameraCharacteristics) {
        byte[] support_effect_mode = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        supportedEffectsByDevice = new ArrayList<>();
        // The device reports its supported color effect modes as raw bytes; they are boxed here so
        // that List.contains can match them against the Byte keys of EffectUtil.ALL_COLOR_EFFECTS.
        for (int i = 0; i < support_effect_mode.length; i++) {
            supportedEffectsByDevice.add(Byte.valueOf(support_effect_mode[i]));
        }
        mEffectValues = getSupportedShowValues(supportedEffectsByDevice);
        // The default effect is the fifth entry of the shown list, or the last entry when fewer
        // than five effects are supported. With no supported effects the list is null and "none"
        // is returned.
        return mEffectValues == null ? "none"
                : mEffectValues.get(Math.min(4, mEffectValues.size() - 1)).getName();
    }

    /**
     * Looks the key up with camera type 3 fixed, whatever the cameraType field holds; an absent or
     * empty value counts as not selected.
     */
    public boolean isEffectSelected() {
        String selected_effect = PreferencesUtil.readString("persist_forever", "effect_selected",
                3, cameraEntryType, "");
        return !TextUtils.isEmpty(selected_effect);
    }

    /**
     * Stores the name of effectViewGroup's old effect under camera type 3, the same key
     * isEffectSelected reads.
     */
    public void setInitEffectSelected() {
        PreferencesUtil.writeString("persist_forever", "effect_selected",
                3, cameraEntryType,
                EffectUtil.ALL_COLOR_EFFECTS.get(effectViewGroup.getOldEffect()).getName());
    }

    /**
     * Builds the pager, then reports the index restored by initSelectedEffect, so a listener must
     * be registered beforehand to receive it. An IllegalArgumentException from setup is logged and
     * not rethrown.
     */
    public void init() {
        try {
            initView();
            Log.d(TAG, "init mCurrentItemIndex = " + mCurrentItemIndex);
            notifyEffectValueChanged(mCurrentItemIndex);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setExitEffectMenuRunnable(Runnable runnable) {
        exitEffectMenuRunnable = runnable;
    }

    /**
     * resumeMenu runs first so the pager sits on the right page before effectViewGroup is shown;
     * clearing hasChoosen lets clicks change the effect again.
     */
    public void onShow(EffectViewGroup.OnFirstPreviewFrameListener onFirstPreviewFrameListener) {
        Log.d(TAG, "onShow");
        resumeMenu();
        effectViewGroup.onShow(onFirstPreviewFrameListener);
        hasChoosen = false;
    }

    /**
     * Setting hasChoosen stops later clicks from applying or persisting an effect until the next
     * onShow.
     */
    public void onHide() {
        Log.d(TAG, "onHide");
        effectViewGroup.onHide();
        hasChoosen = true;
    }

    /**
     * Returns the views of page mCurrentIndex only, or null before any item view has been
     * recorded.
     */
    public List<View> getGridItemViews() {
        return this.effectItems == null ? null : this.effectItems.get(this.mCurrentIndex);
    }

    /**
     * count is the page key used to index effectItems; pageCount must already be set, since the
     * per-page lists are created only once. A view already present is not added again, which
     * matters because getView runs repeatedly for the same cells.
     */
    private void addGridItemViews(View view, int count) {
        Log.d(TAG, "addGridItemViews  view=" + view + "  count=" + count);
        if (this.effectItems == null) {
            this.effectItems = new ArrayList();
            for (int i = 0; i < this.pageCount; i++) {
                this.effectItems.add(new ArrayList());
            }
        }
        if (!this.effectItems.get(count).contains(view)) {
            this.effectItems.get(count).add(view);
        }
    }

    /**
     * Java integer division puts a missing old effect (-1) on page 0, since -1 / 9 is 0; index 12
     * would give page 1.
     */
    private void initView() {
        this.pageCount = (int) Math.ceil(this.mEffectValues.size() / 9.0D);
        int effectIndex = findIndexByValue(this.mEffectValues, this.effectViewGroup.getOldEffect());
        this.mCurrentIndex = (effectIndex / 9);
        initViewPager();
    }

    /**
     * Keeps the order of EffectUtil.ALL_COLOR_EFFECTS, not the device's order, and builds new
     * EffectSupport objects with the map key as value. Returns null both for empty input and for
     * no overlap, so callers must handle null.
     */
    private List<EffectSupport> getSupportedShowValues(List<Byte> colorList) {
        if ((colorList == null) || (colorList.size() == 0)) {
            return null;
        }
        List<EffectSupport> ret = new ArrayList<>();
        for (Map.Entry<Byte, EffectSupport> localEntry : EffectUtil.ALL_COLOR_EFFECTS.entrySet()) {
            if (colorList.contains(localEntry.getKey())) {
                EffectSupport nativeEffectSupport = localEntry.getValue();
                ret.add(new EffectSupport(nativeEffectSupport.getTitle(),
                        nativeEffectSupport.getIcon(), localEntry.getKey(), nativeEffectSupport.getName()));
            }
        }
        if (ret.size() <= 0) {
            Log.e(TAG, "no supported color effects");
            return null;
        }
        // Only one page of nine effects is shown
        if (ret.size() > 9) {
            return ret.subList(0, 9);
        }
        return ret;
    }

    /**
     * Linear search by byte value; returns the first match or -1. supports must not be null.
     */
    private int findIndexByValue(List<EffectSupport> supports, int value) {
        int size = supports.size();
        for (int j = 0; j < size; j++) {
            if (supports.get(j).getValue() == value) {
                return j;
            }
        }
        Log.d(TAG, "can not find support index.");
        return -1;
    }

    /**
     * Sets the fold-screen width, attaches one page per grid, jumps to mCurrentIndex and wires the
     * exit button. The button posts exitEffectMenuRunnable after 100 ms instead of running it at
     * once, so an item click in that window can cancel it with removeCallbacks.
     */
    private void initViewPager() {
        viewPager = (MyViewPager) findViewById(R.id.effect_viewpager);
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            viewPager.getLayoutParams().width = AppUtil.toBaseDimension(AppUtil.getContext().getResources().getDimensionPixelSize(R.dimen.fullDisplayOne_half_windows_width));
        }
        viewPager.setAdapter(new EffectPagerAdapter(getViewPagerGridViews()));
        setCurrentViewPagerItem();
        viewPageExitButton = ((ImageButton) findViewById(R.id.effect_viewpager_exit_btn));
        viewPageExitButton.setContentDescription(getContext().getString(R.string.CAMERA_effect_back_headline));
        if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPageExitButton.getLayoutParams();
            params.topMargin = AppUtil.getDimensionPixelSize(R.dimen.top_menu_background_height);
            params.setMarginStart(AppUtil.getDimensionPixelSize(R.dimen.docomo_top_menu_toggle_margin));
            viewPageExitButton.setLayoutParams(params);
        }
        viewPageExitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "viewPager  onExit");
                postDelayed(exitEffectMenuRunnable, 100L);
            }
        });

    }

    /**
     * Page i takes items from i * 9 onward and builds its grid at nine items or at the last
     * effect. With seven effects, j runs 0 to 6 and the grid is built at j = 6 with key 0. key
     * counts built grids and becomes MyAdapter's page number.
     */
    private List<GridView> getViewPagerGridViews() {
        List<GridView> viewPageGridViews = new ArrayList<GridView>();
        for (int i = 0, key = 0; i < pageCount; i++) {
            List<ArrayMap<String, Object>> items = new ArrayList<ArrayMap<String, Object>>();
            for (int j = i * 9; j < this.mEffectValues.size(); j++) {
                ArrayMap<String, Object> itemsMap = new ArrayMap<String, Object>();
                if (items.size() < 9) {
                    itemsMap.put("effectIcon", mEffectValues.get(j).getIcon());
                    itemsMap.put("effectTitle", mEffectValues.get(j).getTitle());
                    itemsMap.put("effectValue", mEffectValues.get(j).getValue());
                    itemsMap.put("effectName", mEffectValues.get(j).getName());
                    items.add(itemsMap);
                }
                if (items.size() == 9 || ((j == (this.mEffectValues.size() - 1))
                                                                && (items.size() < 9))) {
                    viewPageGridViews.add(initGridView(items, key++));
                    break;
                }
            }
        }
        return viewPageGridViews;
    }

    /**
     * Returns true without change when index is already selected. Otherwise it clears the old
     * highlight and sets the new one. It returns false only when a previous selection exists but
     * no item views were recorded, and the click handler then stops.
     */
    private boolean setItemSelected(int index) {
        Log.d(TAG, "setItemSelected  index=" + index);
        if (mCurrentItemIndex == index) {
            return true;
        }
        View selectedView;
        ImageView selectedImageView;
        if (mCurrentItemIndex >= 0) {
            if (effectItems == null || effectItems.get(mCurrentItemIndex / 9) == null) {
                return false;
            }
            selectedView = findViewByIndex(mCurrentItemIndex);
            if (selectedView != null) {
                selectedImageView = (ImageView) selectedView.findViewById(R.id.effect_item_back);
                setViewUnselected(selectedImageView);
            }
        }
        selectedView = findViewByIndex(index);
        if (selectedView != null) {
            selectedImageView = ((ImageView) selectedView.findViewById(R.id.effect_item_back));
            UIUtil.setViewSelected(selectedImageView);
        }
        mCurrentItemIndex = index;
        return true;
    }

    /**
     * The layout request is posted to the view's message queue, so it runs after this call has set
     * the new width.
     */
    @Override
    public void reArrangeLayout() {
        if (viewPager != null) {
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                viewPager.getLayoutParams().width = AppUtil.getDimensionPixelSize(R.dimen.fullDisplayOne_half_windows_width);
            } else {
                viewPager.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }

            this.post(() -> viewPager.requestLayout());
        }
    }

    /**
     * Passes an item index, not an effect byte; nothing is sent when no listener is registered.
     */
    private void notifyEffectValueChanged(int value) {
        if (this.effectValueChangedListener != null) {
            this.effectValueChangedListener.onEffectValueChanged(value);
        }
    }

    public void setEffectValueChangedListener(OnEffectValueChangedListener listener) {
        this.effectValueChangedListener = listener;
    }

    /**
     * Maps a cross-page index to page index / 9 and slot index % 9; index 11 gives page 1, slot 2.
     * Returns null with a log when either is past what has been recorded, as before getView has
     * produced that cell.
     */
    private View findViewByIndex(int index) {
        if (this.effectItems == null) {
            Log.e(TAG, "findViewByIndex: effectItems == null");
            return null;
        }
        int pageIndex = index / 9;
        if (pageIndex >= this.effectItems.size()) {
            Log.e(TAG, String.format("findViewByIndex: pageIndex(%d) >= effectItems.size()(%d)",
                                     new Object[] {Integer.valueOf(pageIndex), Integer.valueOf(this.effectItems.size())}));
            return null;
        }

        int itemIndex = index % 9;
        if (itemIndex >= this.effectItems.get(pageIndex).size()) {
            Log.e(TAG,
                  String.format("findViewByIndex: itemIndex(%d) >= effectItems.get(pageIndex).size()(%d)",
                                new Object[] {Integer.valueOf(itemIndex), Integer.valueOf(this.effectItems.get(pageIndex).size())}));
            return null;
        }

        return this.effectItems.get(pageIndex).get(itemIndex);
    }

    /**
     * The two padding branches exclude each other, because one needs isLandScapeProduct false and
     * the other true. Clicks pass only the position within this page; handleItemClick adds the
     * page offset.
     */
    private GridView initGridView(List<ArrayMap<String, Object>> items, final int key) {
        View gridViewLayout = LayoutInflater.from(getContext()).inflate(R.layout.effect_gridview, null);
        final GridView effectGrid = (GridView) gridViewLayout.findViewById(R.id.effect_gridview);
        if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
            effectGrid.setPadding(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.grid_padding)), 0, AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.grid_padding)), 0);
        }

        if (CustomConfigurationUtil.isLandScapeProduct()) {
            effectGrid.setPadding(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.effect_extension_item_padding)), -1, AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.effect_extension_item_padding)), -1);
        }

        MyAdapter effectGridAdapter = new MyAdapter(items, key);
        effectGrid.setAdapter(effectGridAdapter);
        effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                handleItemClick(position);
            }
        });

        return effectGrid;
    }

    /**
     * Order matters: the highlight moves first, then the index is range-checked and hasChoosen is
     * tested, so a click after onHide still moves the highlight without applying anything. Pending
     * exit posts are removed before the runnable runs, so a delayed exit does not run a second
     * time. The name is persisted under this camera and entry type, where initSelectedEffect reads
     * it back.
     */
    private void handleItemClick(int position) {
        Log.d(TAG, "effectGrid onItemClick  position=" + position + "  mCurrentIndex=" + mCurrentIndex);
        int index = position;
        // Selection uses mCurrentIndex while the range check below uses the pager's current page;
        // both form page * 9 + position.
        if (!setItemSelected(mCurrentIndex * 9 + index)) {
            Log.d(TAG, "!setItemSelected");
            return;
        }
        int key = viewPager.getCurrentItem() * 9 + index;
        if (key >= mEffectValues.size()) {
            Log.e(TAG, "Effect item click index(" + key + ") out of range.");
            return;
        }
        if (hasChoosen) {
            Log.d(TAG, "already Choosen!");
            return;
        }
        byte selectValue = mEffectValues.get(key).getValue();
        effectViewGroup.setSelect(selectValue);
        effectViewGroup.setPreviewOldColorEffect();
        notifyEffectValueChanged(mCurrentItemIndex);
        removeCallbacks(exitEffectMenuRunnable);
        exitEffectMenuRunnable.run();
        EffectSupport effectInfo = EffectUtil.ALL_COLOR_EFFECTS.get(selectValue);
        ReporterWrap.atFunctionSettingChanged("effect_extension", "effect_extension", effectInfo.getName(), this.cameraType);
        PreferencesUtil.writeString("persist_forever", "effect_selected", this.cameraType
                , this.cameraEntryType, effectInfo.getName());
    }

    /**
     * Relies on each recorded view carrying the ViewHolder tag set in getView.
     */
    public void setEffectViewItemShown() {
        List<View> currentViews = getGridItemViews();
        if (currentViews != null) {
            int sizeValue = currentViews.size();
            for (int i = 0; i < sizeValue; i++) {
                MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) currentViews.get(i).getTag();
                viewHolder.icon.setShownStatus(true);
            }
        }
    }

    /**
     * Clearing the bitmap is what removes the selection highlight that UIUtil.setViewSelected
     * adds.
     */
    private void setViewUnselected(ImageView icon) {
        icon.setImageBitmap(null);
    }

    /**
     * With showBackground false, every background and title on the current page is hidden.
     * Otherwise slot mCurrentItemIndex % 9 is highlighted and all others cleared; with no
     * selection, -1 % 9 is -1 and every slot is cleared.
     */
    public void setItemBackground(boolean showBackground) {
        List<View> currentViews = getGridItemViews();
        if (currentViews == null) {
            return;
        }
        int selectIndex = mCurrentItemIndex % 9;
        int sizeValue = currentViews.size();
        for (int i = 0; i < sizeValue; i++) {
            MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) currentViews.get(i).getTag();
            if (!showBackground) {
                viewHolder.background.setVisibility(INVISIBLE);
                viewHolder.title.setVisibility(INVISIBLE);
            } else {
                if (i == selectIndex) {
                    UIUtil.setViewSelected(viewHolder.background);
                } else {
                    setViewUnselected(viewHolder.background);
                }
                viewHolder.background.setVisibility(VISIBLE);
                viewHolder.title.setVisibility(VISIBLE);
            }
        }
        Log.d(TAG, "select index = " + selectIndex);
    }

    public void onMenuFadeOut() {
        Log.d(TAG, "onMenuFadeOut");
        effectViewGroup.onMenuFadeOut();
    }

    private void setCurrentViewPagerItem() {
        viewPager.setCurrentItem(this.mCurrentIndex);
    }

    /**
     * Rebuilds mEffectValues from the stored device bytes and moves the pager without animation to
     * the page of effectViewGroup's old effect. Unlike initView, it sets mCurrentItemIndex to the
     * slot within the page (effectIndex % 9), so an old effect not in the list gives -1. Does
     * nothing when no effect is supported.
     */
    private void resumeMenu() {
        Log.d(TAG, "resumeMenu");
        this.mEffectValues = getSupportedShowValues(supportedEffectsByDevice);
        if (this.mEffectValues != null) {
            this.pageCount = ((int) Math.ceil(this.mEffectValues.size() / 9.0D));
            int effectIndex = findIndexByValue(this.mEffectValues, this.effectViewGroup.getOldEffect());
            this.mCurrentIndex = (effectIndex / 9);
            this.mCurrentItemIndex = (effectIndex % 9);
            this.viewPager.setCurrentItem(this.mCurrentIndex, false);
        }
    }

    public EffectViewGroup getEffectViewGroup() {
        return effectViewGroup;
    }

    public int getCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    /**
     * Animates the title and background of one grid item view, in when isinAnimation is true and
     * out otherwise.
     */
    public void textAndBackgroundAnimation(View view, boolean isinAnimation, boolean isSelectItem) {
        TextView titleView = (TextView) view.findViewById(R.id.effect_item_title);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.effect_item_back);
        doEffectTextAnimation(isinAnimation, titleView, backgroundView);
    }

    private void doEffectTextAnimation(boolean isinAnimation, TextView titleView,
                                       ImageView backgroundView) {
        EffectAnimation.effectTextAnimation(titleView, isinAnimation, null);
        EffectAnimation.effectTextAnimation(backgroundView, isinAnimation, null);
    }

    /**
     * Holds prebuilt grid views, one per page, so pages are reused rather than recreated; each
     * view is its own page key object.
     */
    private static class EffectPagerAdapter extends PagerAdapter {
        private List<GridView> mViewPageGridViews;

        public EffectPagerAdapter(List<GridView> viewGridView) {
            mViewPageGridViews = viewGridView;
        }

        @Override
        public int getCount() {
            return mViewPageGridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A grid keeps its view across destroy and re-instantiate, so it is detached from any
         * earlier parent first; Android refuses to add a view that already has a parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewPageGridViews.get(position);
            if (null != view.getParent()) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(mViewPageGridViews.get(position));
            }
            container.addView(view);
            return view;
        }

        /**
         * Returning null means no pager state is saved across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Adapter for one page's grid; each item map carries the icon, title resource, byte value and
     * name put in by getViewPagerGridViews.
     */
    private class MyAdapter extends BaseAdapter {
        private List<ArrayMap<String, Object>> mItems;
        /**
         * Page number of this grid, used to turn a position into a cross-page index and to pick
         * the effectItems list.
         */
        private int mCount;

        public MyAdapter(List<ArrayMap<String, Object>> items, int key) {
            mItems = items;
            mCount = key;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                View gridViewItem = LayoutInflater.from(getContext()).inflate(R.layout.effect_gridview_item, null);
                final EffectViewItem viewItem = (EffectViewItem) gridViewItem.findViewById(R.id.effect_item_icon);
                final TextView title = (TextView) gridViewItem.findViewById(R.id.effect_item_title);
                OrientationLinearLayout titlelayout = (OrientationLinearLayout) gridViewItem.findViewById(R.id.effect_orientation_layout);
                titlelayout.enableRotateIn180Degree(true);
                titlelayout.enableAnimation(false);
                final ImageView imageView = (ImageView) gridViewItem.findViewById(R.id.effect_item_back);
                Util.setLKTypeFace(getContext(), title);
                viewHolder = new ViewHolder(title, viewItem, imageView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.icon
                        .getLayoutParams();
                if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                    layoutParams.width = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.docomo_effect_item_width));
                    layoutParams.height = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.docomo_effect_item_height));
                } else {
                    layoutParams.width = AppUtil.toBaseDimension(layoutParams.width);
                    layoutParams.height = AppUtil.toBaseDimension(layoutParams.height);
                }
                // Cells are aligned by column: with three columns, position 4 gives 4 % 3 = 1 and
                // is centered, remainder 0 aligns to start, and any other remainder aligns to end.
                if (position % viewPager.getViewColumnsNumber() == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                } else if (position % viewPager.getViewColumnsNumber() == 1) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                }
                viewHolder.icon.setLayoutParams(layoutParams);
                viewHolder.background.setLayoutParams(layoutParams);

                gridViewItem.setTag(viewHolder);
                // Only the first row gets the pager's extra top padding.
                if (position < viewPager.getViewColumnsNumber()) {
                    gridViewItem.setPadding(gridViewItem.getPaddingLeft(), viewPager.getGridViewTopPadding(),
                            gridViewItem.getPaddingRight(), gridViewItem.getPaddingBottom());
                }
                // When effectViewGroup rejects the icon, the cell is returned before its title is
                // set and before selection is checked. It is also never recorded in effectItems,
                // so the highlight and background methods never see it.
                boolean add = effectViewGroup.add(viewHolder.icon, (String) mItems.get(position).get("effectName"));
                if (!add) {
                    return gridViewItem;
                }
                convertView = gridViewItem;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An unset old effect (-1) is searched as byte value 0. The cell whose cross-page
            // index matches is highlighted and becomes mCurrentItemIndex, which is how the
            // restored selection appears on first layout.
            int selected = effectViewGroup.getOldEffect();
            if (selected == -1) {
                selected = 0;
            }
            int index = findIndexByValue(mEffectValues, selected);
            if (index == mCount * 9 + position) {
                UIUtil.setViewSelected(viewHolder.background);
                mCurrentItemIndex = index;
            }

            // effectTitle holds a string resource id, resolved here on each bind.
            viewHolder.title.setText(context.getResources().getString(((Integer) mItems.get(position).get("effectTitle"))));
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
     * Receives the selected item index counted across pages, not the effect's byte value, since
     * both notify calls pass mCurrentItemIndex.
     */
    public interface OnEffectValueChangedListener {
        void onEffectValueChanged(int value);
    }
}
