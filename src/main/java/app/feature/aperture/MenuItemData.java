package app.feature.aperture;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.constant.LockStatus;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Menu item data.
 *
 * @param <T> the type parameter
 */
@SuppressFBWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public final class MenuItemData<T> {
    private T value;
    private String[] values;
    private String[] hints;
    private LockStatus[]lockStates;
    private LockStatus[] hiddenStates;
    private LockStatus[]unlockStates;
    private String[]labels;
    private String[]keys;
    private Drawable[] icons;
    private Drawable[] pressedIcons;
    private Drawable[] normalIcons;
    private Drawable[] disabledIcons;
    private MenuConfiguration[]configs;
    private boolean visible;
    // 拓展字段
    private Map<Integer, Integer> extras;

    public MenuItemData() {
        // Extras start as an empty map and items start hidden; setExtras can replace the map with
        // null, after which getExtras returns null.
        this.extras = new HashMap<Integer, Integer>(10);
        this.visible = false;
    }

    /**
     * @param normalIcons the normalIcons to set
     */
    public void setNormalIcons(Drawable[] normalIcons) {
        this.normalIcons = normalIcons;
    }

    /**
     * @param disabledIcons the disabledIcons to set
     */
    public void setDisabledIcons(Drawable[] disabledIcons) {
        this.disabledIcons = disabledIcons;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @param extras the extras to set
     */
    public void setExtras(Map<Integer, Integer> extras) {
        // Stored by reference, not copied, so the caller and this item share one map.
        this.extras = extras;
    }

    /**
     * @return the unlockStates
     */
    public LockStatus[] getUnlockStates() {
        return this.unlockStates;
    }

    /**
     * @return the values
     */
    public String[] getValues() {
        return this.values;
    }

    /**
     * @return the configs
     */
    public MenuConfiguration[] getConfigs() {
        return this.configs;
    }

    /**
     * @return the hiddenStates
     */
    public LockStatus[] getHiddenStates() {
        return this.hiddenStates;
    }

    /**
     * @return the lockStates
     */
    public LockStatus[] getLockStates() {
        return this.lockStates;
    }

    /**
     * @return the hints
     */
    public String[] getHints() {
        return this.hints;
    }

    /**
     * @return the labels
     */
    public String[] getLabels() {
        return this.labels;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return this.value;
    }

    /**
     * @return the icons
     */
    public Drawable[] getIcons() {
        return this.icons;
    }

    /**
     * @return the pressedIcons
     */
    public Drawable[] getPressedIcons() {
        return this.pressedIcons;
    }

    /**
     * @return the keys
     */
    public String[] getKeys() {
        return this.keys;
    }

    /**
     * @return the normalIcons
     */
    public Drawable[] getNormalIcons() {
        return this.normalIcons;
    }

    /**
     * @return the disabledIcons
     */
    public Drawable[] getDisabledIcons() {
        return this.disabledIcons;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * @return the extras
     */
    public Map<Integer, Integer> getExtras() {
        return this.extras;
    }

    /**
     * @param unlockStates the unlockStates to set
     */
    public void setUnlockStates(LockStatus[] unlockStates) {
        this.unlockStates = unlockStates;
    }

    /**
     * @param values the values to set
     */
    public void setValues(String[] values) {
        // All array setters keep the caller's array by reference, and getters hand back that same
        // array, so changes on either side are shared; the class does not keep these arrays the
        // same length.
        this.values = values;
    }

    /**
     * @param configs the configs to set
     */
    public void setConfigs(MenuConfiguration[] configs) {
        this.configs = configs;
    }

    /**
     * @param hiddenStates the hiddenStates to set
     */
    public void setHiddenStates(LockStatus[] hiddenStates) {
        this.hiddenStates = hiddenStates;
    }

    /**
     * @param lockStates the lockStates to set
     */
    public void setLockStates(LockStatus[] lockStates) {
        this.lockStates = lockStates;
    }

    /**
     * @param hints the hints to set
     */
    public void setHints(String[] hints) {
        this.hints = hints;
    }

    /**
     * @param labels the labels to set
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    /**
     * @param value the value to set
     */
    public void setValue(T value) {
        this.value = value;
    }

    /**
     * @param icons the icons to set
     */
    public void setIcons(Drawable[] icons) {
        this.icons = icons;
    }

    /**
     * @param pressedIcons the pressedIcons to set
     */
    public void setPressedIcons(Drawable[] pressedIcons) {
        this.pressedIcons = pressedIcons;
    }

    /**
     * @param keys the keys to set
     */
    public void setKeys(String[] keys) {
        this.keys = keys;
    }


}
