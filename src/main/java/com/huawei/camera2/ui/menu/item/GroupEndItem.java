/*
 * Builds the footer row of a menu group. It inflates its layout into itself, makes accessibility
 * services report the row as enabled, and can show a text taken from a string resource. The
 * constructor finds the text view that setText fills in later.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Last item of a menu group, showing an optional text.
 */
public class GroupEndItem extends RelativeLayout {
    /**
     * Root returned by inflate. With this as the root, that is the item itself.
     */
    private RelativeLayout groupTitleItem;
    private TextView textView;

    public GroupEndItem(Context context) {
        this(context, null);
    }

    public GroupEndItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupEndItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GroupEndItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.group_last_item_layout, this);
        if (view instanceof RelativeLayout) {
            groupTitleItem = (RelativeLayout) view;

            // Set Accessibility for TalkBack
            groupTitleItem.setAccessibilityDelegate(new AccessibilityDelegate() {
                            // Forces the accessibility node to report enabled whenever info is
                            // non-null, so TalkBack does not announce the row as disabled.
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                try {
                                    // An IllegalArgumentException from the default initialisation
                                    // is logged and swallowed, so the enabled flag below is still
                                    // applied.
                                    super.onInitializeAccessibilityNodeInfo(host, info);
                                } catch (IllegalArgumentException e) {
                                    Log.error("GroupEndItem", "IllegalArgumentException");
                                }
                                if (info != null) {
                                    info.setEnabled(true);
                                }
                            }
                        });
            // Uses the same id that the group title layout uses. The field stays null if this
            // layout has no such view.
            textView = groupTitleItem.findViewById(R.id.tv_group_first_title);
        }
    }

    /**
     * Set group end title text.
     * @param textResource String resource id
     */
    public void setText(int textResource) {
        String content = AppUtil.getString(textResource);
        // If the resource resolves to null, or there is no text view, the current text stays
        // unchanged.
        if (content != null && textView != null) {
            textView.setText(content);
        }
    }
}
