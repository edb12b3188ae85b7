package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;

import java.util.List;

/**
 * Contract between a camera setting and its menu item, its preferences, its conflicts and its UIs.
 */
public interface MenuParameter {
    String get();

    void set(String value);

    /**
     * @return true if parameter is locked, and should not allow changes.
     */
    boolean isLocked();
    
    /**
     * @return true if parameter is UiLocked, and should not allow changes. 
     */
    public boolean isUiLocked();
    
    /**
     * Locks only the UI side; isUiLocked reports this state.
     */
    public void lockUi();
    
    public void unLockUi();
    
    public void initializeMenuParameter(MenuItem menuItem);
    
    public void refreshMenuParameter(MenuItem menuItem);
    
    /**
     * Variant that also takes a parent parameter; the focus mode setup passes the parameter itself
     * as its own parent.
     */
    public void initializeMenuParameter(MenuItem menuItem,MenuParameter parentMenuParameter);

    /**
     * lock parameter and keep menu ui not changed.
     */
    void lock();

    /**
     * unlock parameter and keep menu ui not changed.
     */
    public void unLock();

    void addMenuUi(MenuUi menuUi);

    void removeMenuUi(MenuUi menuUi);

    /**
     * Returns the conflict currently applied to this parameter by another one.
     */
    Conflict getConflict();

    /**
     * Applies a restriction that another parameter's current value places on this one.
     */
    void conflict(Conflict conflict);

    /**
     * @param conflict need to un conflict
     * @return true if current menu parameter is un conflicted
     */
    boolean unConflict(Conflict conflict);

    /**
     * get current effecting conflicts,
     * @return  current effecting conflicts
     */
    List<Conflict> findCurrentEffectConflicts();
    /**
     * get last effecting conflicts,
     * @return  last effecting conflicts
     */
    List<Conflict> findLastEffectConflicts();

    /**
     * find menu item used by current menu parameter
     * @return menu item
     */
    public MenuItem getMenuItem();

    /**
     * find preferences used by current menu parameter
     * @return  preferences used by current menu parameter
     */
    public ComboPreferences getPreferences();

    /**
     * Called whenever the value changes so that every attached MenuUi can redraw.
     */
    void updateMenuUis(boolean immediately);

    /**
     * support list, selection dialog items contents, value are MenuPreference's key
     * @return  supported value list
     */
    public List<Support> getSupports();

    /**
     * get supports which can be selected. that means has conflict or has limitations
     */
    public List<Support> getSupportsCanBeSelected();

    public String findDefaultValue();

    public int findIndexByValue(String value);

    public boolean shouldHideSingleSupport();

    String getContentDescription();

    boolean shouldChangeTitle();

    String getDefiniteTitle();
    
    boolean shouldHide();
    
    boolean shouldChangeIcon();
    
    String getReportValue();
    
    String getRestoreValue();
    
    /**
     * Conflicts that this parameter declares against other menu items.
     */
    List<Conflict> getConflicts();
    
}
