/*
 * Serves as the base for String-valued menu settings. It keeps the AbstractParameter type but
 * forwards value storage, restore, supports, conflicts, UI listeners and locking to a
 * CommonMenuParameter built with this object as its owner. Because the delegate holds this object,
 * it can reach subclass overrides such as supported values and device defaults. The display hooks
 * defined here all return false or null for subclasses to override. The class also holds the
 * camera context's combo preferences and a free-form report value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

import java.util.List;

public class AbstractMenuParameter extends AbstractParameter<String> implements MenuParameter {

    protected ComboPreferences mComboPreferences;

    // MenuParameter interface implementation.
    protected MenuParameter mMenuParameter;

    /**
     * Holds whatever string setReportValue last stored; null until then.
     */
    protected String mReportValue;

    /**
     * The delegate receives this object while the subclass constructor has not yet run, so
     * subclass field initializers have not executed at that point.
     */
    public AbstractMenuParameter(CameraContext cameraContext) {
        super(cameraContext);

        mComboPreferences = cameraContext.getComboPreferences();
        mMenuParameter = new CommonMenuParameter(cameraContext, this);
    }

    /**
     * Writes go to the delegate rather than the AbstractParameter storage, which keeps set
     * consistent with the delegated get.
     */
    @Override
    public void set(String value) {
        mMenuParameter.set(value);
    }

    @Override
    public boolean restore() {
        // Writes the default when the current value is null or differs from it, returning true
        // only then; e.g. current "off" with default "on" writes "on" and returns true.
        if (get() == null || !get().equals(findDefaultValue())) {
            mMenuParameter.set(findDefaultValue());
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String get() {
        return mMenuParameter.get();
    }

    @Override
    public String getRestoreValue() {
        return mMenuParameter.getRestoreValue();
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        mMenuParameter.initializeMenuParameter(menuItem);
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem, MenuParameter uiMenuParameter) {
        mMenuParameter.initializeMenuParameter(menuItem, uiMenuParameter);
    }

    @Override
    public void refreshMenuParameter(MenuItem menuItem) {
        mMenuParameter.refreshMenuParameter(menuItem);
    }

    @Override
    public List<Support> getSupports() {
        return mMenuParameter.getSupports();
    }

    @Override
    public List<Support> getSupportsCanBeSelected() {
        return mMenuParameter.getSupportsCanBeSelected();
    }

    @Override
    public String getContentDescription() {
        return mMenuParameter.getContentDescription();
    }

    @Override
    public List<Conflict> findCurrentEffectConflicts() {
        return mMenuParameter.findCurrentEffectConflicts();
    }

    @Override
    public List<Conflict> findLastEffectConflicts() {
        return mMenuParameter.findLastEffectConflicts();
    }

    @Override
    public void conflict(Conflict type) {
        mMenuParameter.conflict(type);
    }

    @Override
    public boolean unConflict(Conflict type) {
        return mMenuParameter.unConflict(type);
    }

    @Override
    public Conflict getConflict() {
        return mMenuParameter.getConflict();
    }

    @Override
    public List<Conflict> getConflicts() {
        return mMenuParameter.getConflicts();
    }

    @Override
    public void addMenuUi(MenuUi ui) {
        mMenuParameter.addMenuUi(ui);
    }

    @Override
    public void removeMenuUi(MenuUi ui) {
        mMenuParameter.removeMenuUi(ui);
    }

    @Override
    public void updateMenuUis(boolean isSwitchCamera) {
        mMenuParameter.updateMenuUis(isSwitchCamera);
    }

    @Override
    public String findDefaultValue() {
        return mMenuParameter.findDefaultValue();
    }

    @Override
    public int findIndexByValue(String value) {
        return mMenuParameter.findIndexByValue(value);
    }

    @Override
    public MenuItem getMenuItem() {
        return mMenuParameter.getMenuItem();
    }

    /**
     * indicate this menu should hide if support count is one.
     */
    public boolean shouldHideSingleSupport() {
        return false;
    }

    /**
     * indicate this menu need change its title.
     */
    public boolean shouldChangeTitle() {
        return false;
    }

    /**
     * A deterministic Title.
     */
    public String getDefiniteTitle() {
        return null;
    }

    /**
     * The id is stored as given, including null.
     */
    public void setReportValue(String helpTipID) {
        mReportValue = helpTipID;
    }

    public String getReportValue() {
        return mReportValue;
    }

    /**
     * Whether this menu should be hidden.
     */
    public boolean shouldHide() {
        return false;
    }

    /**
     * not all menu need change icon with value.
     */
    public boolean shouldChangeIcon() {
        return false;
    }

    /**
     * Both the value lock and the UI lock live in the delegate, so this object holds no lock state
     * of its own.
     */
    @Override
    public boolean isLocked() {
        return mMenuParameter.isLocked();
    }

    @Override
    public void lock() {
        mMenuParameter.lock();
    }

    @Override
    public void unLock() {
        mMenuParameter.unLock();
    }

    @Override
    public void lockUi() {
        mMenuParameter.lockUi();
    }

    @Override
    public void unLockUi() {
        mMenuParameter.unLockUi();
    }

    @Override
    public boolean isUiLocked() {
        return mMenuParameter.isUiLocked();
    }

    @Override
    public ComboPreferences getPreferences() {
        return mMenuParameter.getPreferences();
    }

}
