/*
 * Stand-in for huawei.android.widget.ImageView, the phone platform's image view widget; here it is the platform's
 * ImageView.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vendor image view, run by the platform's ImageView.
 */
public class ImageView extends android.widget.ImageView {
    /**
     * Creates the view.
     *
     * @param context the context
     */
    public ImageView(Context context) {
        super(context);
    }

    /**
     * Creates the view from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
