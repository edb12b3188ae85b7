package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;

/**
 * A settings menu row with an icon, a title and an on/off switch.
 */
public class ToggleButtonMenuItem extends LinearLayout implements MenuItem {
    private static final String TAG = "ToggleButtonMenuItem";
    private static final float ALPHA_ENABLED = 1.0f;
    private static final float ALPHA_DISABLED = 0.3f;
    /**
     * Milliseconds the switch stays disabled after a change, when the lock is turned on.
     */
    private static final long DISABLE_AFTER_SWITCH_DURATION = 500L;

    protected final LayoutInflater inflater;
    protected TextView tvTitle;
    protected Switch switcher;
    protected ImageView icon;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private boolean isDisableAwhileAfterSwitch = false;

    /**
     * Creates the item.
     *
     * @param context context
     */
    public ToggleButtonMenuItem(Context context) {
        this(context, null);
    }

    /**
     * Creates the item from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public ToggleButtonMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the item from xml with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     */
    public ToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Creates the item from xml with a style and a style resource.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     * @param defStyleRes default style resource
     */
    public ToggleButtonMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
        // Runs from the constructor, so an override executes before the subclass's own fields are
        // set and may use only fields of this class, such as inflater.
        initView();
        if (switcher != null) {
            // Changes reach the outer listener through dispatchCheckedChanged, so that listener
            // can be replaced without touching the switch.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dispatchCheckedChanged(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * Inflates the row into this layout and finds its views; subclasses inflate their own rows.
     */
    protected void initView() {
        // Attached to this layout, so the row's views become children of the item itself.
        View view = inflater.inflate(R.layout.double_toggle_button_menu_item_layout, this);
        icon = view.findViewById(R.id.icon);
        tvTitle = view.findViewById(R.id.title);
        switcher = view.findViewById(R.id.switcher);
        // This row has a title only: the remark and its spacing stay hidden.
        View remark = view.findViewById(R.id.remark);
        if (remark != null) {
            remark.setVisibility(View.GONE);
        }
        View spacing = view.findViewById(R.id.vertical_spacing);
        if (spacing != null) {
            spacing.setVisibility(View.GONE);
        }
    }

    private void dispatchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener runs before the lock, so it still sees the switch enabled.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
        // The isEnabled check keeps a change made while already locked or disabled from scheduling
        // another lock.
        if (isDisableAwhileAfterSwitch && switcher != null && switcher.isEnabled()) {
            // The switch is locked briefly after a change, so a quick second tap is not taken.
            switcher.setEnabled(false);
            switcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores the row's own enabled state, not true, so a row disabled during the
                    // lock stays disabled.
                    switcher.setEnabled(isEnabled());
                }
            }, DISABLE_AFTER_SWITCH_DURATION);
        }
    }

    /**
     * Sets the title text.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Sets the icon; a null icon hides it.
     *
     * @param drawable the icon
     */
    public void setIcon(Drawable drawable) {
        if (icon == null) {
            return;
        }
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Tells whether the switch is on.
     *
     * @return true when on
     */
    public boolean isChecked() {
        return switcher != null && switcher.isChecked();
    }

    /**
     * Turns the switch on or off; the listener is told.
     *
     * @param isChecked true for on
     */
    public void setChecked(boolean isChecked) {
        if (switcher != null) {
            // A programmatic change notifies the listener and takes the lock like a tap, but only
            // when the state actually changes.
            switcher.setChecked(isChecked);
        }
    }

    /**
     * Sets the listener told when the switch changes; null removes it.
     *
     * @param listener the listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Makes the switch lock briefly after each change.
     *
     * @param isNeed true to lock it
     */
    public void needDisableAwhileAfterSwitch(boolean isNeed) {
        this.isDisableAwhileAfterSwitch = isNeed;
    }

    /**
     * Enables or disables the row; a disabled row is dimmed.
     *
     * @param enable true to enable
     */
    public void setEnable(boolean enable) {
        // The row and the switch are both set, since the switch keeps its own enabled state.
        setEnabled(enable);
        if (switcher != null) {
            switcher.setEnabled(enable);
        }
        setRowAlpha(enable ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    /**
     * Enables or disables the row, and dims it when it is shown gray.
     *
     * @param enable true to enable
     * @param isGray true to show the row dimmed
     */
    public void setEnable(boolean enable, boolean isGray) {
        Log.debug(TAG, "setEnable " + enable + ", gray " + isGray);
        setEnable(enable);
        // Gray overrides the alpha chosen by setEnable, so a row can be enabled yet dimmed.
        if (isGray) {
            setRowAlpha(ALPHA_DISABLED);
        }
    }

    private void setRowAlpha(float alpha) {
        // Only these three children are dimmed, not the layout itself, so any other child keeps
        // its alpha.
        if (tvTitle != null) {
            tvTitle.setAlpha(alpha);
        }
        if (switcher != null) {
            switcher.setAlpha(alpha);
        }
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void resetMenuItemLayoutParams() {
        // the single-line row keeps its layout
    }

    @Override
    public void resetTouchRectForCar() {
        // the single-line row keeps its touch area
    }

    @Override
    public void setDividerVisibility(boolean visibility) {
        // the single-line row has no divider
    }
}
