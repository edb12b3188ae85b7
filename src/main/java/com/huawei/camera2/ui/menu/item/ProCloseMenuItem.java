/*
 * Builds an option view that shows only an option's icon. The constructor inflates the close
 * layout into the item and puts option.getIcon() into its image view. Every OptionView method is
 * empty, so the item holds no configuration and never changes after it is built.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;

public class ProCloseMenuItem extends LinearLayout implements OptionView {
    /**
     * The option must be non-null. OptionViewFactory creates this view for options that have an
     * icon but no next-level configuration.
     */
    public ProCloseMenuItem(@NonNull Context context, @NonNull OptionConfiguration.Option option) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pro_single_image_close_layout, this);
        if (view instanceof LinearLayout) {
            ImageView iconImageView = ((LinearLayout) view).findViewById(R.id.pro_close_imageview);
            // Without the image view, the item is left with no icon.
            if (iconImageView != null) {
                iconImageView.setImageDrawable(option.getIcon());
            }
        }
    }

    @Override
    public void initView(MenuConfiguration configuration1, MenuConfiguration configuration2) {
        // do nothing
    }

    @Override
    public void update() {
        // do nothing
    }

    @Override
    public void setChooseState(boolean b) {
        // do nothing
    }

    @Override
    public void setOnLevel2ConfigurationVisibilityChangeListener(VisibilityChangeListener listener) {
        // do nothing
    }
}
