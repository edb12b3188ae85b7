/*
 * Car version of the settings page header: after the parent's inflation work, it sets the title to
 * the default settings string in white. It then inflates a ViewStub holding the car back icon and
 * styles it with car selectors. Its back handler and setText use that stub icon and the cached
 * title view instead of the parent's lookups.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.VibrateUtil;

public class SettingMenuPageTitleCar extends SettingMenuPageTitle {
    private ImageView iconTitleBack;
    private TextView textTitle;
    /**
     * Kept separate from the parent's private title, so the parent's long-press preview still uses
     * the parent's copy.
     */
    private String title = getResources().getString(R.string.settingsSmall_tag);

    public SettingMenuPageTitleCar(Context context) {
        super(context);
    }

    public SettingMenuPageTitleCar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMenuPageTitleCar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingMenuPageTitleCar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.textTitle = (TextView) findViewById(R.id.text_title);
        this.textTitle.setText(this.title);
        this.textTitle.setTextColor(Color.WHITE);
        // A ViewStub can inflate only once, and onFinishInflate runs once; the icon is looked up
        // inside the inflated layout and is null if that id is absent.
        ImageView viewStub = (ImageView) ((ViewStub) findViewById(R.id.menu_title_back)).inflate().findViewById(R.id.car_indicator_back);
        this.iconTitleBack = viewStub;
        if (this.iconTitleBack != null) {
            this.iconTitleBack.setVisibility(View.VISIBLE);
            this.iconTitleBack.setImageResource(R.drawable.car_back_selector_widget);
            this.iconTitleBack.setBackgroundResource(R.drawable.camera_parameters_item_selector_widget_roadster);
        }
    }

    /**
     * Does not call the parent, so icon_title_back gets no handler here; the stub icon must
     * already have been found by onFinishInflate.
     */
    public void setExitSettingMenuController(final ExitSettingMenuControllerInterface controller) {
        this.iconTitleBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                VibrateUtil.doClickWithCheck();
                controller.exitSelf();
            }
        });
    }

    /**
     * Does nothing until onFinishInflate has cached the title view.
     */
    public void setText(String text) {
        if (this.textTitle != null) {
            this.title = text;
            this.textTitle.setText(text);
        }
    }
}
