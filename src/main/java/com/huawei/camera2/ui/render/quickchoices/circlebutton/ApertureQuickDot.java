/*
 * A LinearLayout for an aperture quick dot. Its constructors do nothing extra, and init() inflates
 * the dot layout into the view and stores its frame, text background, circle, number text and
 * first-dot views. The number text then gets a bold typeface and a shadow. The two AnimatorSets
 * are only held here, for callers to set and read back. Until init() runs, the view getters return
 * null. Each call to init() adds another copy of the layout.
 */
package com.huawei.camera2.ui.render.quickchoices.circlebutton;

import app.mode22.TypefaceUtil;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;

public class ApertureQuickDot extends LinearLayout {
    private AnimatorSet buttonInAnim;
    private AnimatorSet buttonOutAnim;
    private View circleView;
    private TextView dotNumView;
    private View firstDot;
    private FrameLayout frameLayout;
    private View textBgView;

    public ApertureQuickDot(Context context) {
        super(context);
    }

    public ApertureQuickDot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ApertureQuickDot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ApertureQuickDot(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This depends on dotNumView being found, which is why init calls it only after the lookups.
     * The shadow has a radius of 2 dp and no offset.
     */
    private void setTypefaceAndShadow() {
        Typeface boldTypeface = TypefaceUtil.getBoldTypeface();
        dotNumView.setTypeface(boldTypeface);
        dotNumView.setShadowLayer(
                (float) AppUtil.dpToPixel(2), 0.0f,
                0.0f, 855638016);
    }

    public AnimatorSet getButtonInAnim() {
        return buttonInAnim;
    }

    public AnimatorSet getButtonOutAnim() {
        return buttonOutAnim;
    }

    public View getCircleView() {
        return circleView;
    }

    public TextView getDotNumView() {
        return dotNumView;
    }

    public View getFirstDot() {
        return firstDot;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public View getTextBgView() {
        return textBgView;
    }

    public void init() {
        // Inflating with this as root attaches the layout's views directly to this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.ui_aperture_quickdots, this);
        frameLayout = findViewById(R.id.quick_aperture_button_parent);
        textBgView = findViewById(R.id.quick_aperture_button_text_bg);
        circleView = findViewById(R.id.quick_aperture_button_circle);
        dotNumView = findViewById(R.id.quick_aperture_button_text);
        firstDot = findViewById(R.id.quick_aperture_button_first);
        // Calling this before the findViewById lookups would dereference a null dotNumView.
        setTypefaceAndShadow();
    }

    public void setButtonInAnim(AnimatorSet buttonInAnim) {
        this.buttonInAnim = buttonInAnim;
    }

    public void setButtonOutAnim(AnimatorSet buttonOutAnim) {
        this.buttonOutAnim = buttonOutAnim;
    }
}
