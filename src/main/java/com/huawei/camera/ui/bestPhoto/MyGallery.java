package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The horizontal gallery of the burst and manual menus: the platform gallery as a
 * {@link MyAdapterView}, which also tells the spacing between its items.
 */
public class MyGallery extends Gallery implements MyAdapterView<SpinnerAdapter> {
    /**
     * Set by setSpacing, which the platform constructor already calls; so this field has no
     * initializer that would reset it after the super constructor.
     */
    private int mSpacing;

    /**
     * The constructor of MyGallery.
     *
     * @param context the context
     */
    public MyGallery(Context context) {
        super(context);
    }

    /**
     * The constructor of MyGallery.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor of MyGallery.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style attribute
     */
    public MyGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        // The value is stored after the platform call, so getSpacing returns exactly what was last
        // passed in. This includes the value the platform constructor sets before this class's
        // fields would be initialized.
        mSpacing = spacing;
    }

    /**
     * Returns the spacing between items.
     *
     * @return the spacing in pixels
     */
    public int getSpacing() {
        return mSpacing;
    }
}
