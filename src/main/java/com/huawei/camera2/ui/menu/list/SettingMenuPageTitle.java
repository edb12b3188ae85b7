/*
 * Provides a header bar for a settings page, with a back icon and a title text inflated from
 * layout. After inflation it mirrors the back icon for right-to-left layouts on non-car products,
 * binds the resource model, and registers a large long-press preview of the back icon labelled
 * with the current title. setExitSettingMenuController makes the back icon vibrate and then close
 * the menu, and setText changes the shown title.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

public class SettingMenuPageTitle extends LinearLayout implements SettingMenuItemInterface {
    /**
     * Resources are usable here because field initializers run after the LinearLayout constructor.
     * onFinishInflate passes the string held at that moment to the preview, and a later setText
     * replaces this field but not the string already passed.
     */
    private String title = getResources().getString(R.string.settingsSmall_tag);

    public SettingMenuPageTitle(Context context) {
        super(context);
    }

    public SettingMenuPageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMenuPageTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingMenuPageTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView imgView = (ImageView) findViewById(R.id.icon_title_back);
        // Mirrors only when the icon and its drawable exist, the product is not a car and the
        // layout is right-to-left; auto-mirroring is switched off so the drawable is not flipped
        // again on top of the 180-degree turn.
        if (!(imgView == null || imgView.getDrawable() == null || ProductTypeUtil.isCarProduct() || !AppUtil.isLayoutDirectionRtl())) {
            imgView.getDrawable().setAutoMirrored(false);
            imgView.setRotationY(180.0f);
        }
        UiModelManager.getInstance(getContext()).bindModel(this, HwResourceModel.class);
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), findViewById(R.id.icon_title_back), getContext().getResources().getDrawable(R.drawable.title_back_large, null), this.title, null));
    }

    /**
     * The icon is looked up here, so this must run after inflation; each call replaces the icon's
     * earlier click listener.
     */
    public void setExitSettingMenuController(final ExitSettingMenuControllerInterface controller) {
        findViewById(R.id.icon_title_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                VibrateUtil.doClickWithCheck();
                controller.exitSelf();
            }
        });
    }

    /**
     * The title field changes only when text_title is a TextView, which keeps it equal to the
     * shown text.
     */
    public void setText(String text) {
        View textView = findViewById(R.id.text_title);
        if (textView instanceof TextView) {
            this.title = text;
            ((TextView) textView).setText(text);
        }
    }
}
