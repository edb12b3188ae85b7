/*
 * Builds one ring of the arc-shaped pro menu. Each Support in mSupports gets a MenuUi view, which
 * is cached per Support, added to the inflated layout and then spread symmetrically around the top
 * of a circle. initItems computes mSingleItemAngle and each item's angle, and initItem reads both
 * to position the view and to set the arc its belt highlight covers. A click moves the
 * BeltBackground highlight, opens or closes the next-level menu for that value, and writes the
 * value into its camera parameter. Subclasses supply the layout and the ring level, which selects
 * the radii and fan width from CircleUtil.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.MenuUtils;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.menu.AbstractMenuViewGroup;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ArcMenuGroup extends AbstractMenuViewGroup {

    private static final String TAG = "CAMERA3_" + ArcMenuGroup.class.getSimpleName();
    /**
     * Next-level menu that is currently visible, or null. handleClick and hideNextLevelMenu keep
     * it pointing at the one open submenu.
     */
    private View mNextLevelView = null;
    // mNextViewMap: the key is the next menu key, and the value is the next menu view.
    private Map<String, View> mNextViewMap = new HashMap<String, View>();
    /**
     * Cache of item views per Support, so repeated updates reuse the views instead of inflating
     * and adding new children.
     */
    private Map<Support, MenuUi> mMenuItemMap = new HashMap<Support, MenuUi>();
    /**
     * Belt drawn behind the selected item. It is looked up in initView, so initView must run
     * before any item is clicked.
     */
    protected BeltBackground mSelectArea;
    /**
     * Angular width of one item in degrees. It is set by initItems(List, int) and read by
     * initItem, so initItem must run after it.
     */
    protected float mSingleItemAngle;
    private Context mContext;

    public ArcMenuGroup(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
        mContext = context;
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    protected abstract int getMenuLevel();

    protected abstract int getLayoutId();

    @Override
    protected void updateView(View view, boolean fullUpdate) {
        initItems();
    }

    /**
     * Init Select Area.
     * @param view show view.
     */
    @Override
    protected void initView(View view) {
        mSelectArea = (BeltBackground) mView.findViewById(R.id.beltBackground);
    }

    protected void initItems() {

        // Nothing can be laid out without supports or without a container to add the item views
        // to.
        if (CollectionUtil.isEmptyCollection(mSupports) || mView == null
                || !(mView instanceof ViewGroup)) {
            return;
        }

        // Every cached item is hidden first; only supports still in mSupports are made visible
        // again below, so options that were removed disappear.
        for (Iterator<Map.Entry<Support, MenuUi>> it = mMenuItemMap.entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, MenuUi> entry = (Map.Entry) it.next();
            MenuUi item = entry.getValue();
            item.getView().setVisibility(View.GONE);
        }

        List<ArcMenu> menuItems = new ArrayList<ArcMenu>();
        for (int i = 0; i < mSupports.size(); i++) {
            Support support = mSupports.get(i);
            MenuUi menu = mMenuItemMap.get(support);
            String menuKey = support.getMenuPreferenceKey();
            // The first time a support is seen, its view is inflated from the menu preference key
            // and added to the container. Supports without a key are skipped with a warning.
            if (menu == null) {
                if (menuKey == null) {
                    Log.w(TAG, "No menuPreferenceKey in support(" + support.getTitle() + ").");
                    continue;
                }
                menu = MenuUtils.inflateMenu(getContext(), menuKey);
                View menuView = menu.getView();
                AssertUtil.Assert(menuView != null, "Inflate MenuUi for " + menuKey
                         + " in support(" + support.getTitle() + ") failed.");
                mMenuItemMap.put(support, menu);
                ((ViewGroup) mView).addView(menuView);
            }
            menu.setSupportIndex(i);
            View menuOptionView = menu.getView();
            // The tag carries the support value that the click listener passes to handleClick.
            menuOptionView.setTag(support.getValue());
            menuOptionView.setVisibility(View.VISIBLE);
            menuItems.add((ArcMenu) menuOptionView);
            // An item is enabled only when its own parameter lists two or more supports. If the
            // parameter or its list is missing, the enabled state is left as it was.
            MenuParameter menuParam = MenuUtils.getMenuParameter(getContext(), menuKey);
            if (menuParam != null && menuParam.getSupports() != null) {
                menuOptionView.setEnabled(menuParam.getSupports().size() > 1);
            }
        }

        // Lays the visible items out on the arc of this group's level, then redraws.
        initItems(menuItems, getMenuLevel());
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Spreads the items evenly so that their angles are symmetric about 0, the top of the circle,
     * with negative angles to the left. With 3 items at level 1 the slot is 60/3 = 20 degrees and
     * the angles are -20, 0 and 20. With 4 items at level 0 the slot is 70/4 = 17.5 and the even
     * formula gives -26.25, -8.75, 8.75 and 26.25.
     */
    protected void initItems(List<ArcMenu> menuItems, int menuLevel) {
        ArcMenu item;
        int size = menuItems.size();
        mSingleItemAngle = CircleUtil.getSingleItemAngleByCount(size, menuLevel);
        for (int i = 0; i < size; i++) {
            item = menuItems.get(i);
            if (size % 2 == 0) { // even
                item.setAngle(mSingleItemAngle * (i - (size / 2) + 1)
                        - (mSingleItemAngle / 2.0f));
            } else { // odd
                item.setAngle(mSingleItemAngle * (i - (size / 2)));
            }
            initItem(menuItems.get(i), i, size, menuLevel);
        }
    }

    /**
     * Turns the item's angle into a screen position and a highlight arc. Canvas angles start at 3
     * o'clock and run clockwise, so 270 plus the item angle points at the item, and subtracting
     * half a slot centres the arc on it. The first item's arc is extended one slot outward, and so
     * is the last item's sweep. With 20-degree slots at -20, 0 and 20, the arcs are 220..260,
     * 260..280 and 280..320. A lone item keeps a single slot.
     */
    protected void initItem(ArcMenu view, int position, int totalCount, int menuLevel) {
        float angle = view.getAngle();
        double[] point = CircleUtil.getPointByAngle(angle, menuLevel);
        float startAngle = 270.0f + angle - mSingleItemAngle / 2.0f;
        float sweepAngle = mSingleItemAngle;

        if (totalCount != 1) { // if totalCount = 1, it mSweepAngle = mSingleItemAngle.
            if (position == 0) {
                startAngle -= mSingleItemAngle;
                sweepAngle += mSingleItemAngle;
            }

            if (position == totalCount - 1) {
                sweepAngle += mSingleItemAngle;
            }
        }

        view.setStartAngle(startAngle);
        view.setSweepAngle(sweepAngle);
        view.setCenterPoint(CircleUtil.getCenterPoint());
        view.setRadius(CircleUtil.getBarRadius(menuLevel));
        // Only RelativeLayout items are positioned and made clickable. Each square item is pinned
        // to the parent's top-left corner and offset by margins.
        if (view instanceof RelativeLayout) {
            RelativeLayout.LayoutParams mParams =
                    (RelativeLayout.LayoutParams) ((RelativeLayout) view).getLayoutParams();
            if (mParams == null) {
                Log.e(TAG, "ERROR: getLayoutParams() return null");
            } else {
                mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mParams.width = CircleUtil.getItemWidth(mContext, menuLevel);
                mParams.height = mParams.width;

                // The margins place the item's centre on the arc point. A point at (300, 100) with
                // width 80 gives margins of 260 and 60.
                int mHalfWidth = (int) (mParams.width / 2.0);
                int mLeft = (int) (point[0] - mHalfWidth);
                int mTop = (int) (point[1] - mHalfWidth);

                mParams.setMargins(mLeft, mTop, 0, 0);
                ((RelativeLayout) view).setLayoutParams(mParams);
                ((RelativeLayout) view).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ArcMenu item = (ArcMenu) view;
                        mSelectArea.setFanStartAndSweepAngle(item.getStartAngle(),
                                item.getSweepAngle());
                        handleClick((String) view.getTag());
                    }

                });
            }
        }
    }

    /**
     * Get next menu preference key by current menu preference value.
     * @param menuPreferenceValue menu preference value.
     * @return Menu preference key. Return null if there has't next menu preference key.
     */
    protected String getNextMenuPrefByValue(String menuPreferenceValue) {
        MenuPreference menuPreference = findMenuPreferenceByValue(menuPreferenceValue);
        return menuPreference == null ? null : menuPreference.getNextKey();
    }

    /**
     * Returns the first support whose value equals the given one, or null if none does.
     */
    private Support findSupportByValue(String menuPreferenceValue) {
        for (Support support : mSupports) {
            if (support.getValue().equals(menuPreferenceValue)) {
                return support;
            }
        }
        return null;
    }

    /**
     * Maps a value to the MenuPreference of its support through the ParameterManager. A null value
     * or no matching support gives null.
     */
    private MenuPreference findMenuPreferenceByValue(String menuPreferenceValue) {
        MenuPreference menuPreference = null;
        if (menuPreferenceValue != null) {
            Support support = findSupportByValue(menuPreferenceValue);
            if (support != null) {
                ParameterManager parameterManager = mCameraContext.getParameterManager();
                menuPreference = parameterManager.findMenuPreferenceByKey(support
                        .getMenuPreferenceKey());
            }
        }
        return menuPreference;
    }

    /**
     * Returns the camera context's parameter for the preference class of the clicked value, or
     * null.
     */
    private Parameter findParameterByValue(String menuPreferenceValue) {
        MenuPreference menuPreference = findMenuPreferenceByValue(menuPreferenceValue);
        return menuPreference == null ? null : mCameraContext.getParameter(menuPreference
                .getParameterClass());
    }

    /**
     * Handles a click on the item whose support value is value. The next-level menu for that value
     * is inflated once, laid out as a single arc item one level further out, added to
     * proMenuLayout and cached by its key. Any open submenu is closed. The new submenu is shown
     * only if it is not the one just closed, so clicking the same item twice toggles its submenu.
     * Finally the value is stored in its parameter and pushed to the camera context.
     */
    protected void handleClick(String value) {
        View nextLevelMenu = null;
        // The context must be a CameraActivity, because the shared menu container is looked up
        // there.
        ViewGroup proMenuGroup = (ViewGroup) ((CameraActivity) getContext())
                .findViewById(R.id.proMenuLayout);
        String nextMenu = getNextMenuPrefByValue(value);
        if (nextMenu != null) {
            nextLevelMenu = mNextViewMap.get(nextMenu);
            if (nextLevelMenu == null) {
                MenuUi nextView = MenuUtils.inflateMenu(getContext(), nextMenu);
                nextLevelMenu = nextView.getView();
                if (nextLevelMenu instanceof ArcMenu) { // who need init angle, we need init it.
                    List<ArcMenu> items = new ArrayList<ArcMenu>(1);
                    items.add((ArcMenu) nextLevelMenu);
                    initItems(items, getMenuLevel() + 1);
                }
                proMenuGroup.addView(nextLevelMenu);
                mNextViewMap.put(nextMenu, nextLevelMenu);
            }
        }

        View oldNextLevelMenu = mNextLevelView;
        if (mNextLevelView != null) {
            hideNextLevelMenu();
        }

        if (nextLevelMenu != null && nextLevelMenu != oldNextLevelMenu) {
            nextLevelMenu.setVisibility(View.VISIBLE);
            mNextLevelView = nextLevelMenu;
        }

        Parameter parameter = findParameterByValue(value);
        if (parameter != null) {
            parameter.set(value);
            mCameraContext.setParameter(parameter, true);
        }
    }
    
    /**
     * Closes the open submenu and clears the reference. A ChildRotatableLayout submenu is closed
     * through its own hide, which also hides its menu group.
     */
    protected void hideNextLevelMenu(){
        if (mNextLevelView != null) {
            if (mNextLevelView instanceof ChildRotatableLayout) {
                ((ChildRotatableLayout) mNextLevelView).hide();
                mNextLevelView = null;
            } else {
                mNextLevelView.setVisibility(View.GONE);
                mNextLevelView = null;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        hideNextLevelMenu();
    }
}
