/*
 * Shows a single icon that steps through an option configuration's options on each tap and mirrors
 * the configuration's current value. init inflates the layout, stores the option list and draws
 * the icon and its accessibility name for the current value. A click moves to the next option in
 * list order, wrapping to the first, and redraws. As a MenuConfigurationChangeListener, changed
 * updates visibility, icon and description when the configuration changes elsewhere. Values are
 * matched to options by equal value strings, and unknown values leave the icon as it was.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.OverTemperatureService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

public class ToggleButtonItem extends RelativeLayout implements MenuConfiguration.MenuConfigurationChangeListener {
    private static final String TAG = "ToggleButtonItem";
    private static final int MINUS_ONE = -1;

    private RotateImageView icon;
    private RelativeLayout layout;
    private List<OptionConfiguration.Option> optionList;
    private int previewLayoutBottom = MINUS_ONE;

    private boolean isAlwaysShow;

    /**
     * 温度服务
     */
    private OverTemperatureService overTemperatureService = null;

    public ToggleButtonItem(@NonNull Context context, @NonNull final OptionConfiguration configuration,
                            @NonNull Bus bus, @NonNull PlatformService platformService) {
        super(context);
        overTemperatureService = platformService.getService(OverTemperatureService.class);//获取温度服务
        init(context, configuration);
    }

    /**
     * 根据值获取对应选项
     */
    private OptionConfiguration.Option getOptionByValue(String value) {
        // A linear search that returns the first option whose value equals the given one; a null
        // value, a null list or no match gives null, which callers treat as no change.
        if (value != null && optionList != null) {
            for (OptionConfiguration.Option option : optionList) {
                if (value.equals(option.getValue())) {
                    return option;
                }
            }
        }
        return null;
    }
    /**
     * 初始化切换按钮布局
     */
    private void init(Context context, final OptionConfiguration configuration) {
        // Inflate toggle button layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toggle_button_layout, this);
        if (view instanceof RelativeLayout) {
            layout = (RelativeLayout) view;
        }
        if (layout == null) {
            Log.debug(TAG, "inflate toggle_button_layout failure");
            return;
        }

        // Initialize views.
        icon = layout.findViewById(R.id.toggle_image);
        // If inflation or the icon lookup fails, init stops early, no click listener is set and
        // the option list stays null, so later updates do nothing.
        if (icon == null) {
            Log.debug(TAG, "findViewById(R.id.toggle_image) failure");
            return;
        }
        optionList = configuration.getOptions();
        updateDrawable(configuration.getValue());
        updateContentDescription(configuration.getValue());
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isEmptyCollection(optionList)) {
                    return;
                }

                // indexOf gives -1 when the selected option is not in the list, so the next index
                // is 0 and the first option is chosen; with three options, index 2 wraps to (2 +
                // 1) % 3 = 0.
                int indexCurrent = optionList.indexOf(configuration.getSelectedOption());
                OptionConfiguration.Option nextOption = optionList.get((indexCurrent + 1) % optionList.size());
                configuration.changeValue(nextOption.getValue());
                // The value is read back from the configuration after the change, so the icon
                // shows the value the configuration now holds.
                updateDrawable(configuration.getValue());
                updateContentDescription(configuration.getValue());
            }
        });
    }

    private void updateContentDescription(String value) {
        OptionConfiguration.Option option = getOptionByValue(value);
        if (option == null) {
            return;
        }
        if (icon != null) {
            icon.setContentDescription(option.getName());
        }
    }

    private void updateDrawable(String value) {
        OptionConfiguration.Option option = getOptionByValue(value);
        if (option == null) {
            return;
        }
        if (icon != null) {
            icon.setImageDrawable(option.getIcon());
        }
    }

    @Override
    public void changed(@NonNull MenuConfiguration configuration) {
        // Hidden configurations use GONE, so the button takes no layout space.
        setVisibility(configuration.isVisible() ? View.VISIBLE : View.GONE);
        String value = configuration.getValue();

        updateDrawable(value);
        updateContentDescription(value);
    }

    /**
     * Only stored and returned here, and setIsAlwaysShow is the only setter.
     */
    public boolean getIsAlwaysShow() {
        return isAlwaysShow;
    }

    /**
     * 设置图标
     */
    public void setIcon(int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }
    /**
     * 设置是否一直显示
     */
    public void setIsAlwaysShow(boolean alwaysShow) {
        isAlwaysShow = alwaysShow;
    }
}
