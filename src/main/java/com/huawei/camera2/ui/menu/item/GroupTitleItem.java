/*
 * Builds the header row of a menu group. It inflates its layout into itself, makes accessibility
 * services treat it as enabled, binds its first child to HwResourceModel, and shows a title from a
 * string resource converted to upper case. showTopDivideLine toggles an optional line above the
 * title and does nothing when the layout has no such line. setText relies on the text view that
 * the constructor looked up.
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
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Locale;

/**
 * Title item of a menu group.
 */
public class GroupTitleItem extends RelativeLayout {
    private TextView textView;

    public GroupTitleItem(Context context) {
        this(context, null);
    }

    public GroupTitleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GroupTitleItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.group_first_item_layout, this);
        if (view instanceof RelativeLayout) {
            RelativeLayout groupTitleItem = (RelativeLayout) view;

            // Set Accessibility for TalkBack
            groupTitleItem.setAccessibilityDelegate(new AccessibilityDelegate() {
                            // Works as in the group footer. The node is marked enabled whenever
                            // info is non-null, even if the default initialisation throws
                            // IllegalArgumentException, which is only logged.
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                try {
                                    super.onInitializeAccessibilityNodeInfo(host, info);
                                } catch (IllegalArgumentException e) {
                                    Log.error("GroupTitleItem", "IllegalArgumentException");
                                }
                                if (info != null) {
                                    info.setEnabled(true);
                                }
                            }
                        });
            UiModelManager.getInstance(getContext()).bindModel(
                    groupTitleItem.getChildAt(0), HwResourceModel.class);
            textView = groupTitleItem.findViewById(R.id.tv_group_first_title);
        }
    }

    /**
     * Shows or hides the divide line above the group title, where the item's layout has one.
     *
     * @param isShow whether the line is shown
     */
    public void showTopDivideLine(boolean isShow) {
        // The line is looked up on every call rather than cached in a field.
        View topLine = findViewById(R.id.divide_line);
        if (topLine != null) {
            // GONE, not INVISIBLE, so a hidden line also gives up its height.
            topLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set first group title.
     * @param text String resource id of first group title.
     */
    public void setText(int text) {
        String content = AppUtil.getString(text);
        // Upper-casing follows the rules of the current configuration locale. For example, under a
        // Turkish locale "i" becomes "İ" rather than "I".
        Locale locale = getResources().getConfiguration().locale;
        // If either the string or the locale is null, the title is left unchanged.
        if (content != null && locale != null) {
            textView.setText(content.toUpperCase(locale));
        }
    }
}
