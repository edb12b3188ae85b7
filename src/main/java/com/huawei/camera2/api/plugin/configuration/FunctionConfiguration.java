package com.huawei.camera2.api.plugin.configuration;

import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.Set;

/**
 * basic function plugin configuration
 */
public class FunctionConfiguration implements ConfigurationItem
{
    /**
     * get the instance of this configuration
     *
     * @return the instance
     */
    public static FunctionConfiguration newInstance()
    {
        // Each call returns a new configuration holding the defaults below, so chained setters
        // never touch a shared instance.
        return new FunctionConfiguration();
    }

    public String name;
    /**
     * Entry and camera types are int sets of type ids; a new configuration starts with the
     * non-zero defaults given here rather than empty.
     */
    public int supportedEntryType = 55;
    public int supportedCamera = 3;
    /**
     * Unless setPersistType is called, values persist with the "persist_forever" type.
     */
    public String persistType = "persist_forever";
    private boolean isAlwaysAttach = true;
    /**
     * Stays null until setSupportedModeTypes is called; callers must handle null here and for
     * specificSupportedMode and zoomType.
     */
    private Set<ModeType> supportedModeTypes;
    public boolean distinguishMode = false;
    public String[] specificSupportedMode;
    /**
     * Defaults to Integer.MAX_VALUE, so an unranked function sorts after every function that sets
     * a rank.
     */
    private int attachRank = Integer.MAX_VALUE;
    private ZoomType zoomType;

    /**
     * @return the name of this configuration
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * get the persist type of this function configuration
     *
     * @return the persist type of this function configuration
     */
    public String getPersistType()
    {
        return persistType;
    }

    /**
     * get entry type id
     *
     * @return entry type id
     */
    public int getSupportedEntryType()
    {
        return supportedEntryType;
    }

    /**
     * get camera type id
     *
     * @return camera type id
     */
    public int getSupportedCamera()
    {
        return supportedCamera;
    }

    /**
     * @return if the function is supported permanently
     * by default, its value is true
     */
    public boolean isAlwaysAttach()
    {
        return isAlwaysAttach;
    }

    /**
     * if its value is true, the function is dependent on the current mode;
     * by default, its value is false
     *
     * @return if the function is depended on the current mode
     */
    public boolean isDistinguishMode() {
        return distinguishMode;
    }

    /**
     * Returns the stored set itself, not a copy; may be null.
     */
    public Set<ModeType> getSupportedModeTypes() {
        return supportedModeTypes;
    }

    /**
     * the modes that specifically support this function
     *
     * @return modes' name set
     */
    public String[] getSpecificSupportedMode() {
        // Returns the internal array, so changes made by the caller reach this configuration; null
        // until set.
        return specificSupportedMode;
    }

    /**
     * The getter method of attach rank
     */
    public int getAttachRank()
    {
        return attachRank;
    }

    /**
     * set the name of this configuration
     *
     * @param name the name of this configuration
     */
    public FunctionConfiguration setName(String name)
    {
        // Each setter returns this so calls can be chained after newInstance().
        this.name = name;
        return this;
    }

    /**
     * set the persist type of current function
     *
     * @param persistType the persist type of current function
     */
    public FunctionConfiguration setPersistType(String persistType)
    {
        this.persistType = persistType;
        return this;
    }

    /**
     * set a series of supported entry type id, which will be used when function plugin is attached.
     *
     * @param types a series of supported entry type id
     */
    public FunctionConfiguration setSupportedEntryType(int types)
    {
        this.supportedEntryType = types;
        return this;
    }

    /**
     * set a series of supported camera type id, which will be used when function plugin is attached.
     *
     * @param types a series of supported camera type id
     */
    public FunctionConfiguration setSupportedCamera(int types)
    {
        this.supportedCamera = types;
        return this;
    }

    /**
     * @param isAlwaysAttach if the function is always supported
     */
    public FunctionConfiguration alwaysAttach(boolean isAlwaysAttach)
    {
        this.isAlwaysAttach = isAlwaysAttach;
        return this;
    }

    /**
     * if its value is true, the function is dependent on the current mode;
     * by default, its value is false
     *
     * @param isDistinguishMode if the function is distinguished by the current mode
     * @return the current configuration to support chain invoking
     */
    public FunctionConfiguration distinguishMode(boolean isDistinguishMode)
    {
        this.distinguishMode = isDistinguishMode;
        return this;
    }

    /**
     * set the mode types which sure to support or not
     *
     * @param supportedModeTypes
     * @return the current configuration to support chain invoking
     */
    public FunctionConfiguration setSupportedModeTypes(Set<ModeType> supportedModeTypes) {
        this.supportedModeTypes = supportedModeTypes;
        return this;
    }

    /**
     * if only some camera mode specific support this function
     *
     * @param supportedModes the supportModes' name
     * @return the current configuration to support chain invoking
     */
    public FunctionConfiguration setSpecificSupportedMode(String[] supportedModes) {
        // The array is cloned, so later changes to the caller's array do not reach this
        // configuration; a null argument throws NullPointerException.
        this.specificSupportedMode = supportedModes.clone();

        return this;
    }

    /**
     * The setter method for attach rank.
     *
     * @param attachRank The number is used for ordering.
     * @return the current configuration to support chain invocation.
     */
    public FunctionConfiguration setAttachRank(int attachRank)
    {
        // Lower values come earlier when functions are ordered by this rank.
        this.attachRank = attachRank;
        return this;
    }

    /**
     * Chainable like the other setters; null leaves no zoom type.
     */
    public FunctionConfiguration setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
        return this;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    /**
     * Builder form of {@link #setName(String)}.
     *
     * @param name the function name
     * @return this configuration
     */
    public FunctionConfiguration name(String name) {
        return setName(name);
    }

    /**
     * Builder form of {@link #setPersistType(String)}.
     *
     * @param persistType the persist type
     * @return this configuration
     */
    public FunctionConfiguration persistType(String persistType) {
        return setPersistType(persistType);
    }

    /**
     * Builder form of {@link #setSupportedEntryType(int)}.
     *
     * @param types the supported entry types
     * @return this configuration
     */
    public FunctionConfiguration supportedEntryType(int types) {
        return setSupportedEntryType(types);
    }

    /**
     * Builder form of {@link #setSupportedCamera(int)}.
     *
     * @param types the supported cameras
     * @return this configuration
     */
    public FunctionConfiguration supportedCamera(int types) {
        return setSupportedCamera(types);
    }

    /**
     * Builder form of {@link #setSupportedModeTypes(Set)}.
     *
     * @param supportedModeTypes the supported mode types
     * @return this configuration
     */
    public FunctionConfiguration supportedModeTypes(Set<ModeType> supportedModeTypes) {
        return setSupportedModeTypes(supportedModeTypes);
    }

    /**
     * Builder form of {@link #setSpecificSupportedMode(String[])}.
     *
     * @param supportedModes the names of the modes the function is bound to
     * @return this configuration
     */
    public FunctionConfiguration specificSupportedMode(String... supportedModes) {
        return setSpecificSupportedMode(supportedModes);
    }

    /**
     * Builder form of {@link #setAttachRank(int)}.
     *
     * @param attachRank the attach rank
     * @return this configuration
     */
    public FunctionConfiguration attachRank(int attachRank) {
        return setAttachRank(attachRank);
    }
}
