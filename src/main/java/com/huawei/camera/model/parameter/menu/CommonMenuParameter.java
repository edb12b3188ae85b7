/*
 * Holds one menu's allowed options, its stored choice, and the conflicts that other menus place on
 * it, and from these derives the value actually in effect. initializeMenuParameter builds the
 * options from the menu item, drops those the current entry or camera id does not allow, and
 * intersects the rest with a DeviceOperation's supported values before passing them to the
 * postFilterSupports hook. It then loads the persisted choice, or a default. conflict and
 * unConflict narrow and widen the options. get returns the stored choice while it is still allowed
 * and a fallback otherwise, and set accepts only options that satisfy or resolve every conflict,
 * persisting them through ComboPreferences. Most public methods are synchronized on the instance.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MenuParameter generic implementation class.
 * MenuParameter通用实现类
 */
public class CommonMenuParameter implements MenuParameter {

    private static final String TAG = "CAMERA3_"
            + CommonMenuParameter.class.getSimpleName();

    /**
     * 当前上下文
     */
    private CameraContext mCameraContext;

    /**
     * Taken from the context once at construction; every read and write of the choice goes through
     * it, keyed by the menu item's PersisType.
     */
    private ComboPreferences mComboPreferences;

    /**
     * 菜单支选项
     */
    private List<Support> mSupports;

    /**
     * 该菜单的当前选项值
     */
    protected String mValue;

    private String mReportValue;

    /**
     * 其他MenuParameter或DeviceOperation对该菜单生成的矛盾，一般是对该菜单原支持选项值进行过滤使用
     */
    protected List<Conflict> mConflicts;

    /**
     * 本次打开的菜单
     */
    private MenuItem mOriginMenuItem;

    /**
     * 提供默认值的MenuParameter
     */
    private MenuParameter mMenuParameter;

    /**
     * 该菜单对应的UI对象
     */
    private List<MenuUi> mMenuUis;

    /**
     * 菜单是否被锁定
     */
    private boolean isLocked;

    /**
     * UI是否被锁定
     */
    private boolean mIsUiLocked;

    /**
     * menuParameter supplies the default when the stored value is missing or not allowed; the
     * other constructor leaves it null, so this menu's own findDefaultValue is used instead.
     */
    public CommonMenuParameter(CameraContext cameraContext,
            MenuParameter menuParameter) {
        mCameraContext = cameraContext;
        mComboPreferences = cameraContext.getComboPreferences();
        mMenuParameter = menuParameter;
    }

    public CommonMenuParameter(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mComboPreferences = cameraContext.getComboPreferences();
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        // The parameter registered in the context for the item's parameter class is what can
        // contribute device-supported values.
        MenuParameter menuParameter = (MenuParameter) mCameraContext
                .getParameter(menuItem.getParameterClass());
        initializeMenuParameter(menuItem, menuParameter);
    }

    @Override
    public synchronized void initializeMenuParameter(MenuItem menuItem,
            MenuParameter menuParameter) {
        mOriginMenuItem = menuItem;
        Log.d(TAG, "initializeMenuParameter menuItem=" + menuItem);
        // Conflicts from a previous initialization are dropped, so the new item starts
        // unconstrained until other menus call conflict again.
        if (mConflicts != null) {
            mConflicts.clear();
        }
        // mSupports must be assigned before findDefaultValue below, which reads it.
        mSupports = initializeSupports(mOriginMenuItem, menuParameter);
        if (CollectionUtil.isEmptyCollection(mSupports)) {
            mValue = null;
        } else {
            String value = getPreferences().getString(
                    mOriginMenuItem.getPersisType(), null);
            // A stored value that is absent from the new options, for example one filtered out for
            // the current camera id, is replaced by the default.
            if (StringUtil.isEmptyString(value)
                    || findIndexByValue(mSupports, value) == -1) {
                Log.d(TAG, String.format("value:%s not found in supports",
                        value));
                if (mMenuParameter != null) {
                    value = mMenuParameter.findDefaultValue();
                } else {
                    value = findDefaultValue();
                }

                // Writes only when the stored value differs. When nothing is stored, getString
                // returns the default passed to it, which is value itself, so nothing is written.
                if (!value.equals(getPreferences().getString(
                        mOriginMenuItem.getPersisType(), value))) {
                    getPreferences().writeString(
                            mOriginMenuItem.getPersisType(), value);
                }
            }
            // mValue keeps this choice even when conflicts added later make get() return something
            // else.
            mValue = value;
        }
    }

    @Override
    public synchronized void refreshMenuParameter(MenuItem menuItem) {
        Log.d(TAG, "refreshMenuParameter menuItem=" + menuItem
                + "  mOriginMenuItem=" + mOriginMenuItem);
        // Rebuilds the options from the item saved at initialization; the argument is only logged,
        // and the stored choice and the conflicts stay as they are.
        mSupports = initializeSupports(mOriginMenuItem);
    }

    protected List<Support> initializeSupports(MenuItem menuItem) {
        MenuParameter menuParameter = (MenuParameter) mCameraContext
                .getParameter(menuItem.getParameterClass());
        return initializeSupports(menuItem, menuParameter);
    }

    protected List<Support> initializeSupports(MenuItem menuItem,
            MenuParameter menuParameter) {
        // Returns null when either is missing, which the rest of the class treats as a menu with
        // no options.
        if (menuItem == null || menuParameter == null) {
            return null;
        }
        List<Support> supports = null;
        if (menuItem.getSupports() != null) {
            // Copies the item's list, so the filtering below removes entries from the copy and
            // never from the menu item.
            supports = new ArrayList<Support>();
            for (Support support : menuItem.getSupports()) {
                supports.add(support);
            }
            supports = preFilterSupports(supports, menuItem);
        }

        // 如果菜单有DeviceOperation参数，则需与DeviceOperation支选项值相交
        if (menuParameter instanceof DeviceOperation) {
            if (CollectionUtil.isEmptyCollection(menuItem.getSupports())) {
                supports = initializeDeviceSupports((DeviceOperation) menuParameter);
            } else {
                supports = filterDeviceUnsupported(supports,
                        (DeviceOperation) menuParameter);
            }
        }
        // Subclasses can still change the list here; the base hook returns it as is.
        return postFilterSupports(supports);
    }

    /**
     * 如果菜单有DeviceOperation参数，则filter掉被DeviceOperation所不支持的选项值
     */
    protected List<Support> filterDeviceUnsupported(List<Support> supports,
            DeviceOperation operation) {
        return filterUnsupported(supports, operation.getSupportedValues());
    }

    protected List<Support> preFilterSupports(List<Support> supports,
            MenuItem menuItem) {
        if (supports == null) {
            return null;
        }
        // A missing entry parameter, or a menu not allowed for this entry or camera, clears the
        // list and returns null, leaving the menu with no options.
        CameraEntryParameter cameraEntryParameter = mCameraContext
                .getCurrentParameter(CameraEntryParameter.class);
        if (cameraEntryParameter == null) {
            supports.clear();
            return null;
        }

        // Check whether the current entry support the menu item.
        if ((menuItem.getEntry() & cameraEntryParameter.get().intValue()) == 0) {
            supports.clear();
            return null;
        }

        CameraIdParameter cameraIdParameter = mCameraContext
                .getCurrentParameter(CameraIdParameter.class);
        // The camera mask is tested against the camera id plus one, so id 0 checks bit value 1 and
        // id 1 checks bit value 2; a mask of 3 allows both.
        if ((menuItem.getSupportedCamera() & (cameraIdParameter.getCameraId() + 1)) == 0) {
            supports.clear();
            return null;
        }

        // Clear the supports that the current entry does not support.
        Iterator<Support> supportIterator = supports.iterator();
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (supportIterator.hasNext()) {
            Support support = supportIterator.next();
            if ((support.getEntry() & cameraEntryParameter.get().intValue()) == 0) {
                supportIterator.remove();
            }
        }
        // Clear the supports that the current camera id does not support.
        Iterator<Support> it = supports.iterator();
        while (it.hasNext()) {
            Support support = it.next();
            if ((support.getSupportedCamera() & (cameraIdParameter
                    .getCameraId() + 1)) == 0) {
                it.remove();
            }
        }
        return supports;
    }

    protected List<Support> postFilterSupports(List<Support> supports) {
        // 子类实现
        return supports;
    }

    @Override
    public synchronized List<Conflict> getConflicts() {
        return mConflicts;
    }

    private List<Support> initializeDeviceSupports(
            DeviceOperation deviceOperation) {
        List<String> deviceSupports = deviceOperation.getSupportedValues();
        List<Support> originSupports = null;
        if (!CollectionUtil.isEmptyCollection(deviceSupports)) {
            originSupports = new ArrayList<Support>();
            String deviceDefaultValue = deviceOperation
                    .getDeviceDefaultValue();
            // Each device value becomes an option that uses the string for both of its first two
            // arguments; the fourth argument is 3 for the value treated as the device default and
            // 0 for all others.
            for (int i = 0; i < deviceSupports.size(); i++) {
                String deviceSupport = deviceSupports.get(i);
                Support support = new Support(deviceSupport, deviceSupport, 0,
                        isDefaultDeviceSupport(i, deviceSupport,
                                deviceDefaultValue) ? 3 : 0,
                        7, 3, 1);
                originSupports.add(support);
            }
        }
        return originSupports;
    }

    /**
     * Without conflicts, only options whose getDefaultSupport() fits the current camera are
     * visible, and an option with any other code is hidden. Returns null rather than an empty list
     * when nothing fits.
     */
    private List<Support> getDefaultSupports(List<Support> originSupports) {
        if (CollectionUtil.isEmptyCollection(originSupports)) {
            return null;
        }

        CameraIdParameter parameter = mCameraContext
                .getParameter(CameraIdParameter.class);
        if (parameter == null) {
            return null;
        }

        // 1: both cameras, 2: front camera only, 3: back camera only
        List<Support> dynamicSupports = null;
        for (Support support : originSupports) {
            if (1 == support.getDefaultSupport()
                    || (2 == support.getDefaultSupport() && parameter
                            .isFrontCamera())
                    || (3 == support.getDefaultSupport() && !parameter
                            .isFrontCamera())) {
                if (dynamicSupports == null) {
                    dynamicSupports = new ArrayList<Support>();
                }
                dynamicSupports.add(support);
            }
        }
        return dynamicSupports;
    }

    private boolean isDefaultDeviceSupport(int position,
            String deviceSupportValue, String deviceDefaultValue) {
        // The first device value is the default when the device reports none; otherwise only the
        // value equal to the device default is. Example: values off, on with a null default mark
        // off; with default on, only on is marked.
        if (position == 0) {
            return deviceDefaultValue == null ? true : deviceSupportValue
                    .equals(deviceDefaultValue);
        }
        return deviceSupportValue.equals(deviceDefaultValue);
    }

    /**
     * 根据前后置返回对应的默认值
     */
    @Override
    public synchronized String findDefaultValue() {
        String defaultValue = null;
        if (!CollectionUtil.isEmptyCollection(mSupports)) {
            CameraIdParameter cameraIdParameter = mCameraContext
                    .getParameter(CameraIdParameter.class);
            boolean isFrontCamera = cameraIdParameter.isFrontCamera();
            // The loop does not stop at a match, so when several options are marked default for
            // the current camera the last one wins. With none marked, the first option is used,
            // and the result is null when there are no options.
            for (Support support : mSupports) {
                if (isFrontCamera) {
                    // 如果是前置，判断该选项是否是该菜单在前置情况下的默认选项值
                    if (support.isFrontDefault()) {
                        defaultValue = support.getValue();
                    }
                } else {
                    // 如果是后置，判断该选项是否是该菜单在后置情况下的默认选项值
                    if (support.isBackDefault()) {
                        defaultValue = support.getValue();
                    }
                }
            }
            if (defaultValue == null) {
                defaultValue = mSupports.get(0).getValue();
            }
        }
        return defaultValue;
    }

    /**
     * 过滤支持选项
     *
     * @param supports 待过滤的支持选项
     * @param supportedValues 合法的选项值
     */
    private List<Support> filterUnsupported(List<Support> supports,
            List<String> supportedValues) {
        // Keeps the order of supports, and returns null rather than an empty list when nothing
        // matches or either input is empty.
        if (CollectionUtil.isEmptyCollection(supports)
                || CollectionUtil.isEmptyCollection(supportedValues)) {
            return null;
        }
        List<Support> filterSupportValues = null;
        for (Support support : supports) {
            String supportValue = support.getValue();
            if (CollectionUtil.contains(supportedValues, supportValue)) {
                if (filterSupportValues == null) {
                    filterSupportValues = new ArrayList<Support>();
                }
                filterSupportValues.add(support);
            }
        }

        return filterSupportValues;
    }

    @Override
    public synchronized List<Support> getSupportsCanBeSelected() {
        if (CollectionUtil.isEmptyCollection(mSupports)) {
            return null;
        }

        // Built from all options rather than getSupports(), so an option outside a conflict's
        // allowed values is still offered when choosing it would resolve that conflict. Returns
        // null only when there are no options, and otherwise a list that may be empty.
        List<Support> filterValues = new ArrayList<Support>();
        if (mSupports != null) {
            for (Support support : mSupports) {
                if (support != null && isValueCanBeSelected(support.getValue())) {
                    filterValues.add(support);
                }
            }
        }
        return filterValues;
    }

    /**
     * 返回该菜单的合法选项值集合
     */
    @Override
    public synchronized List<Support> getSupports() {
        List<Support> supports = null;
        // When conflicts are present, the camera filter of getDefaultSupports is not applied; the
        // options are limited to the values every conflict allows instead.
        if (mConflicts == null || mConflicts.size() == 0) {
            supports = getDefaultSupports(mSupports);
        } else {
            // Example: conflicts allowing a, b, c and then b, c, d intersect to b, c, and the
            // result keeps those options in the order of mSupports.
            List<String> supportValues = mConflicts.get(0).getSupportedValues();
            // an empty intersection (null) stays empty
            for (int i = 1; i < mConflicts.size() && supportValues != null; i++) {
                supportValues = findIntersectionValues(supportValues, mConflicts
                        .get(i).getSupportedValues());
            }
            supports = filterUnsupported(mSupports, supportValues);
        }

        return supports;
    }

    private List<String> findIntersectionValues(List<String> cameraIdConflicts,
            List<String> deviceOperationConflics) {
        // Keeps the order of the first list, and returns null when nothing is shared, which ends
        // the loop in getSupports and makes filterUnsupported return null.
        List<String> resultValues = new ArrayList<String>();
        for (String conflictCamera : cameraIdConflicts) {
            if (deviceOperationConflics.contains(conflictCamera)) {
                resultValues.add(conflictCamera);
            }
        }
        if (resultValues.size() <= 0) {
            resultValues = null;
        }
        return resultValues;
    }

    @Override
    public synchronized List<Conflict> findLastEffectConflicts() {
        // Returns the conflicts held by this menu's item, unlike findCurrentEffectConflicts, which
        // asks the item for the conflicts its current effective value produces.
        return mOriginMenuItem == null ? null : mOriginMenuItem.getConflicts();
    }

    @Override
    public synchronized List<Conflict> findCurrentEffectConflicts() {
        return mOriginMenuItem == null ? null : mOriginMenuItem.findConflicts(get());
    }

    @Override
    public synchronized void conflict(Conflict conflict) {
        if (mConflicts == null) {
            mConflicts = new ArrayList<Conflict>();
        }
        // A conflict already recorded is ignored, so it is neither duplicated nor allowed to
        // change the value a second time.
        if (CollectionUtil.contains(mConflicts, conflict)) {
            return;
        }
        mConflicts.add(conflict);

        // When the conflict may change the value and its allowed values exclude the stored choice,
        // the stored choice is overwritten with the value now in effect and then persisted.
        // Removing the conflict later therefore does not bring the old choice back.
        // mOriginMenuItem must already be set.
        if (isConflictCanChangedValue(conflict)) {
            mValue = get();
            getPreferences().writeString(mOriginMenuItem.getPersisType(),
                    mValue);
        }
    }

    @Override
    public synchronized boolean unConflict(Conflict conflict) {
        // Only removes the conflict and leaves mValue untouched, so get() returns the stored
        // choice again if it is allowed once more.
        if (CollectionUtil.contains(mConflicts, conflict)) {
            mConflicts.remove(conflict);
            return true;
        }
        return false;
    }

    @Override
    public synchronized Conflict getConflict() {
        return CollectionUtil.isEmptyCollection(mConflicts) ? null
                : mConflicts.get(0);
    }

    // 以下的菜单项对应的UI对象
    @Override
    public synchronized void addMenuUi(MenuUi menuUi) {
        if (mMenuUis == null) {
            mMenuUis = new ArrayList<MenuUi>();
        }
        mMenuUis.add(menuUi);
    }

    @Override
    public synchronized void removeMenuUi(MenuUi menuUi) {
        if (mMenuUis != null) {
            mMenuUis.remove(menuUi);
        }
    }

    @Override
    public synchronized void updateMenuUis(boolean open) {
        // Nothing is refreshed while the UI is locked, and the skipped update is not repeated on
        // unlock.
        if (CollectionUtil.isEmptyCollection(mMenuUis) || isUiLocked()) {
            return;
        }

        for (MenuUi menuUi : mMenuUis) {
            menuUi.updateUi(open);
        }
    }

    @Override
    public synchronized void set(String persisValue) {
        // Setting the value already in effect does nothing, which also skips the preferences
        // write.
        if (get() != null && get().equals(persisValue)) {
            return;
        }

        // The value must be among all options, not just getSupports(), and must satisfy or resolve
        // every conflict. resolvedConflict also prunes resolved conflicts from mConflicts, so this
        // check changes state.
        if (findIndexByValue(mSupports, persisValue) != -1
                && resolvedConflict(persisValue)) {
            mValue = persisValue;
            // Persisting is skipped when there is no preferences object or no initialized menu
            // item, but the value still takes effect in memory.
            if (getPreferences() != null && mOriginMenuItem != null) {
                getPreferences().writeString(
                        mOriginMenuItem.getPersisType(), persisValue);
            }
        } else {
            String className = getMenuItem() != null
                    && getMenuItem().getParameterClass() != null ? getMenuItem()
                    .getParameterClass().getSimpleName() : null;
            Log.e(TAG, String.format(
                    "MenuParameter %s, cannot find value: %s", className,
                    persisValue));
        }
    }

    @Override
    public synchronized int findIndexByValue(String value) {
        // The index is into getSupports(), the filtered list, which is the same list
        // getContentDescription reads by this index.
        List<Support> supports = this.getSupports();
        return findIndexByValue(supports, value);
    }

    /**
     * 判断是否解决冲突
     */
    private boolean isConflictCanBeResolved(Conflict conflict,
            Conflict mConflict) {
        // The candidate value's conflict resolves an existing one when its conflict key equals
        // that conflict's menu item key and its allowed values exclude that conflict's conflict
        // value.
        return conflict.getConflictKey().equals(mConflict.getMenuItemKey())
                && !CollectionUtil.contains(conflict.getSupportedValues(),
                        mConflict.getConflictValue());
    }

    private boolean isConflictCanChangedValue(Conflict conflict) {
        // Also false when get() is null. The test uses the stored choice, not the effective one.
        return conflict.isCanChangeValue()
                && !CollectionUtil.contains(conflict.getSupportedValues(),
                        getRestoreValue()) && get() != null;
    }

    /**
     * 该选项是否解决了所有的冲突（即是否该选项满足所有的冲突状态）
     *
     * @param value 用户选择的菜单单项的 选项值
     */
    private boolean resolvedConflict(String value) {
        if (mConflicts == null || mConflicts.size() == 0) {
            return true;
        }
        // Example: the choice is v, and one existing conflict does not allow v. If the item's
        // conflicts for v include one whose conflict key is that conflict's menu item key and
        // whose allowed values exclude its conflict value, the conflict counts as resolved and is
        // dropped; conflicts that already allow v are kept.
        List<Conflict> conflicts = mOriginMenuItem.findConflicts(value);
        List<Conflict> mConflict = new ArrayList<Conflict>();
        for (Conflict conflict : mConflicts) {
            // 如果当前选择的选项值在另外一个菜单生成的冲突的合法选项值范围内，则解决了冲突
            if (CollectionUtil.contains(conflict.getSupportedValues(), value)) {
                mConflict.add(conflict);
                continue;
            }
            boolean newSolveConflict = false;
            // 如果没有与另外一个菜单的冲突，则没有解决该冲突
            if (conflicts == null) {
                return false;
            }
            // 如果当前菜单所对应的选项值能够解决另外一个菜单的冲突，则解决了该冲突
            for (Conflict resolveConflict : conflicts) {
                if (isConflictCanBeResolved(resolveConflict, conflict)) {
                    newSolveConflict = true;
                    break;
                }
            }

            if (!newSolveConflict) {
                return false;
            }
        }
        // 所有冲突都已解决，只保留仍然有效的冲突
        mConflicts.clear();
        // Reached only when every conflict passed; an early false return leaves mConflicts
        // unchanged.
        mConflicts = mConflict;
        return true;
    }

    /**
     * 选项值是否能被选择
     *
     * @param value 选项值
     */
    private boolean isValueCanBeSelected(String value) {
        // Applies the same test as resolvedConflict but without pruning mConflicts, so the two
        // must change together for offered options and accepted options to agree.
        if (mConflicts == null || mConflicts.size() == 0) {
            return true;
        }
        List<Conflict> conflicts = mOriginMenuItem.findConflicts(value);
        for (Conflict conflict : mConflicts) {
            boolean newSolveConflict = false;
            // 如果选项值在该冲突的合法选项值范围内，则不受该冲突影响
            if (CollectionUtil.contains(conflict.getSupportedValues(), value)) {
                continue;
            }
            // 如果没有与另外一个菜单的冲突，则该选项不可被选择
            if (conflicts == null) {
                return false;
            }

            // 如果选项能解决其他菜单的冲突，则该选项可被选择
            for (Conflict resolveConflict : conflicts) {
                if (isConflictCanBeResolved(resolveConflict, conflict)) {
                    newSolveConflict = true;
                    break;
                }
            }

            if (!newSolveConflict) {
                return false;
            }
        }
        // 所有的冲突都能解决，则选项可被选择
        return true;
    }

    /**
     * Compares each option's value with equals, so a null value is never found; a missing or empty
     * list gives -1.
     */
    private int findIndexByValue(List<Support> supports, String value) {
        if (CollectionUtil.isEmptyCollection(supports)) {
            return -1;
        }

        for (int index = 0; index < supports.size(); index++) {
            if (supports.get(index).getValue().equals(value)) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public synchronized String getRestoreValue() {
        return mValue;
    }

    @Override
    public synchronized String get() {
        // 如果mConflicts为空，则要从默认的支选项值中返回
        if (mConflicts == null || mConflicts.size() == 0) {
            // Without conflicts, the stored choice wins while it is still offered; otherwise the
            // first offered option is used, for example after the camera filter hides the choice.
            List<Support> supports = getSupports();
            // 支选项可能为空，此时返回null
            if (CollectionUtil.isEmptyCollection(supports)) {
                return null;
            }
            boolean hasContain = false;
            for (Support support : supports) {
                if (support.getValue().equals(mValue)) {
                    hasContain = true;
                    break;
                }
            }
            return hasContain ? mValue : supports.get(0).getValue();
        }

        List<Support> supports = getSupports();
        if (CollectionUtil.isEmptyCollection(supports)) {
            return null;
        }
        String value = null;

        if (CollectionUtil.containsSupportValue(supports, mValue)) {
            value = mValue;
        } else {
            // When the stored choice is not allowed, the most recently added conflict is searched
            // first, and within each conflict its allowed values in their own order; the first
            // value that is among the options is returned. Example: options b, c with a last
            // conflict allowing c, b gives c.
            for (int index = mConflicts.size() - 1; index >= 0; index--) {
                Conflict conflict = mConflicts.get(index);
                for (String conflictValue : conflict.getSupportedValues()) {
                    if (CollectionUtil.containsSupportValue(supports,
                            conflictValue)) {
                        value = conflictValue;
                        return value;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Describes the option currently in effect, or returns null when there are no options.
     */
    @Override
    public synchronized String getContentDescription() {
        String description = null;
        List<Support> supports = getSupports();
        if (CollectionUtil.isEmptyCollection(supports)) {
            return description;
        }
        Support support = supports.get(findIndexByValue(get()));
        return support != null ? support.getContentDescription() : null;
    }

    @Override
    public synchronized MenuItem getMenuItem() {
        return mOriginMenuItem;
    }

    /**
     * Base display hooks: the menu is never hidden and its title and icon never change; subclasses
     * can override these.
     */
    @Override
    public boolean shouldHideSingleSupport() {
        return false;
    }

    @Override
    public boolean shouldChangeTitle() {
        return false;
    }

    @Override
    public String getDefiniteTitle() {
        return null;
    }

    @Override
    public String getReportValue() {
        return mReportValue;
    }

    @Override
    public boolean shouldHide() {
        return false;
    }

    @Override
    public boolean shouldChangeIcon() {
        return false;
    }

    @Override
    public synchronized boolean isLocked() {
        return isLocked;
    }

    @Override
    public synchronized void lock() {
        isLocked = true;
    }

    @Override
    public synchronized void unLock() {
        isLocked = false;
    }

    @Override
    public synchronized void lockUi() {
        // Blocks updateMenuUis until unLockUi is called; the option values themselves can still
        // change meanwhile.
        mIsUiLocked = true;
    }

    @Override
    public synchronized void unLockUi() {
        mIsUiLocked = false;
    }

    @Override
    public boolean isUiLocked() {
        return mIsUiLocked;
    }

    @Override
    public synchronized ComboPreferences getPreferences() {
        return mComboPreferences;
    }
}
