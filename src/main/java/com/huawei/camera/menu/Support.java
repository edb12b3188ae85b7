package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;

/**
 * One option of a menu item: its title, value and icon, which entries and cameras offer it, and
 * whether it is the default.
 */
public class Support {
    private String title;
    private String value;
    private int icon;
    private int defaultType;
    private int entry;
    private int supportedCamera;
    private int defaultSupport;
    private int titleResourceId;
    private String message;
    private String contentDescription;
    private String menuPreferenceKey;

    /**
     * Creates an option.
     *
     * @param title the shown title
     * @param value the stored value
     * @param icon the icon resource, 0 for none
     * @param defaultType the entries for which this option is the default
     * @param entry the entries that offer this option
     * @param supportedCamera the cameras that offer this option
     * @param defaultSupport whether the option is supported by default
     */
    public Support(String title, String value, int icon, int defaultType, int entry, int supportedCamera,
            int defaultSupport) {
        this.title = title;
        this.value = value;
        this.icon = icon;
        this.defaultType = defaultType;
        this.entry = entry;
        this.supportedCamera = supportedCamera;
        this.defaultSupport = defaultSupport;
    }

    /**
     * Creates an option from the attributes of a menu xml element.
     *
     * @param context the context
     * @param attrs the element's attributes
     */
    public Support(Context context, AttributeSet attrs) {
        // Style defaults are 0, so only the element's own attributes and the theme supply values.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        // The title is read twice: its resource id is kept for a later lookup, and its text is
        // used now. A literal title gives id 0.
        titleResourceId = ta.getResourceId(R.styleable.MenuCommon_title, 0);
        title = ta.getString(R.styleable.MenuCommon_title);
        message = ta.getString(R.styleable.MenuCommon_remark);
        contentDescription = ta.getString(R.styleable.MenuCommon_attrContentDescription);
        menuPreferenceKey = ta.getString(R.styleable.MenuCommon_preferenceKey);
        value = ta.getString(R.styleable.MenuCommon_value);
        icon = ta.getResourceId(R.styleable.MenuCommon_icon, 0);
        // The default 7 sets entry bits 1, 2 and 4, so an element without the attribute is offered
        // in all three of those entries.
        entry = ta.getInt(R.styleable.MenuCommon_entry, 7);
        // The default 3 sets the two lowest camera bits.
        supportedCamera = ta.getInt(R.styleable.MenuCommon_supported_camera, 3);
        // Options read from xml are always supported by default. defaultType stays 0, so such an
        // option is default for neither the back nor the front camera.
        defaultSupport = 1;
        // Must follow the last read: a TypedArray must not be used after it is recycled.
        ta.recycle();
    }

    /**
     * Gets the shown title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the stored value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the icon resource.
     *
     * @return the icon resource, 0 for none
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Gets the title's string resource, when the title came from one.
     *
     * @return the resource id, 0 when the title is plain text
     */
    public int getTitleResourceId() {
        return titleResourceId;
    }

    /**
     * Gets the explaining message shown under the title.
     *
     * @return the message, or null
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the accessibility description of the option.
     *
     * @return the description, or null
     */
    public String getContentDescription() {
        return contentDescription;
    }

    /**
     * Gets the key of the menu preference that the option opens.
     *
     * @return the preference key, or null
     */
    public String getMenuPreferenceKey() {
        return menuPreferenceKey;
    }

    /**
     * Gets the entries (bit flags) that offer the option.
     *
     * @return the entry flags
     */
    public int getEntry() {
        return entry;
    }

    /**
     * Gets the cameras (bit flags, camera id + 1) that offer the option.
     *
     * @return the camera flags
     */
    public int getSupportedCamera() {
        return supportedCamera;
    }

    /**
     * Gets how the option is supported by default: 1 always, 2 and 3 depending on the device.
     *
     * @return the default support kind
     */
    public int getDefaultSupport() {
        return defaultSupport;
    }

    /**
     * Tells whether the option is the default for the back camera (default type bit 1).
     *
     * @return true for the back camera's default
     */
    public boolean isBackDefault() {
        // A defaultType of 3 sets both bits, making the option the default for both cameras.
        return (defaultType & 1) != 0;
    }

    /**
     * Tells whether the option is the default for the front camera (default type bit 2).
     *
     * @return true for the front camera's default
     */
    public boolean isFrontDefault() {
        return (defaultType & 2) != 0;
    }

    /**
     * Tells whether the parent shows the option's image in place of its texts; it does when the
     * option has an icon.
     *
     * @return true when the option has an icon
     */
    public boolean isShowImageInParent() {
        return icon != 0;
    }

    /**
     * Tells whether the option has anything to show: a title or an icon.
     *
     * @return true when the option has a title or an icon
     */
    public boolean isVisible() {
        // Calls getTitle(), so a subclass that overrides the title changes visibility too. A null
        // title with icon 0 leaves nothing to show.
        return getTitle() != null || icon != 0;
    }
}
