package com.huawei.camera.model.camera;

/**
* Supply a seek bar with the value array support.
* 
*/
public interface ArcSeekBarValueProvider {

    /**
     * Get the total level count.
     * @return The level count.
     */
    public abstract int getLevelCount();

    /**
     * Get the seek bar value string of the specified level.
     * @param level The current level.
     * @return The seek bar value string.
     */
    public abstract String getValueFromLevel(int level);

    /**
     * Get the level of the seek bar value string.
     * @param value The seek bar value string.
     * @return The current level.
     */
    public abstract int getLevelFromValue(String value);

    /**
     * Change the current level of the seek bar.
     * @param level The changed level.
     */
    public abstract void onLevelChanged(int level);

    /**
     * Get the current level of the seek bar.
     * @return The current level.
     */
    public abstract int getCurrentLevel();

    /**
     * The seek bar should show the tips text and its value or not.
     * @return True: show tips text. False: not show tips text.
     */
    public abstract boolean needShowTipsValue();
}
