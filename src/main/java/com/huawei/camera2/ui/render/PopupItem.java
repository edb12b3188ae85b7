package com.huawei.camera2.ui.render;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;

/**
 * This class provide a view to display the MenuItem in popupWindow
 */
public class PopupItem extends LinearLayout {
    private ImageView popupImage;
    private TextView popupText;

    /**
     * Construct the PopItem component by Context
     * @param context The context of the view running, used to get the descriptor of the resources.
     */
    public PopupItem(Context context) {
        super(context);
        // Only this constructor inflates the layout and finds the child views. Items made with the
        // other constructors have null image and text views, and the setters below would fail on
        // them.
        inflate(context, R.layout.popup_item, this);
        popupImage = findViewById(R.id.popup_image);
        popupText = findViewById(R.id.popup_text);
    }

    /**
     * Construct the PopItem component by Context and attributes set
     * @param context The context of the view running.
     * @param attributes The attributes of the XML tag that is inflating the view.
     */
    public PopupItem(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Construct the PopItem component by Context and attributes set and style
     * @param context The context of the view running.
     * @param attributes The attributes of the XML tag that is inflating the view.
     * @param defaultStyleApplied default style applied.
     */
    public PopupItem(Context context, AttributeSet attributes, int defaultStyleApplied) {
        super(context, attributes, defaultStyleApplied);
    }

    /**
     * Construct the PopItem component by Context and attributes set , style and style resources id
     * @param context The context of the view running.
     * @param attributes The attributes of the XML tag that is inflating the view.
     * @param defaultStyleApplied default style applied.
     * @param defaultStyleResourceId default style resource id.
     */
    public PopupItem(Context context, AttributeSet attributes, int defaultStyleApplied, int defaultStyleResourceId) {
        super(context, attributes, defaultStyleApplied, defaultStyleResourceId);
    }

    /**
     * Set the Popup to highlight mode
     * @param enable if the parameter tagged as true, then set the heavy font,
     *               otherwise set it as the regular normal font
     */
    public void setHighlight(boolean enable) {
        // The drawable is copied through its constant state, so the new tint applies to the copy
        // and not to a drawable other views share.
        Drawable.ConstantState constantState = popupImage.getDrawable() == null ? null
                : popupImage.getDrawable().getConstantState();
        Drawable popupDraw = constantState != null ? constantState.newDrawable() : null;
        // The image is cleared first and the tinted copy is set at the end, so the view redraws
        // with the new tint.
        popupImage.setImageDrawable(null);
        if (enable) {
            // Highlighted items take their color from the theme context and their tint from the
            // product theme color. Normal items use the view's own resources and remove the tint.
            popupText.setTextColor(AppUtil.getThemeContext().getColorStateList(R.color.popupwindow_item_text_color));
            if (popupDraw != null) {
                popupDraw.setTintList(ColorStateList.valueOf(UiUtil.getProductThemeColor()));
            }
            popupText.setTypeface(TypefaceUtil.getHeavyTypeface());
        } else {
            popupText.setTextColor(getResources().getColorStateList(R.color.popupwindow_item_text_color_normal));
            if (popupDraw != null) {
                popupDraw.setTintList(null);
            }
            popupText.setTypeface(TypefaceUtil.getRegularTypeface());
        }
        popupImage.setImageDrawable(popupDraw);
    }

    /**
     * set the specially drawable image.
     * @param drawable the source image.
     */
    public void setPopupImage(Drawable drawable) {
        popupImage.setImageDrawable(drawable);
    }

    /**
     * set the text content of the text view.
     * @param text the src text.
     */
    public void setPopupText(String text) {
        popupText.setText(text);
    }
}
