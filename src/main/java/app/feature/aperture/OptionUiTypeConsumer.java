/*
 * Hands one fixed UiType to the view of each option it receives; OptionConfigDispatcher uses it as
 * the per-option action of a stream forEach.
 */
package app.feature.aperture;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.menu.item.AbstractOptionView;
import com.huawei.camera2.ui.utils.UiUtil;

import java.util.function.Consumer;

/**
 * Passes the ui type to the view of each option.
 */
public final class OptionUiTypeConsumer implements Consumer{

    /**
     * Parametric constructor
     * @param type uiType
     */
    public OptionUiTypeConsumer(UiType type)
    {
        this.uiType = type;
    }

    @Override
    public final void accept(final Object option)
    {
        ((OptionConfiguration.Option) option).getView();
        AbstractOptionView view = UiUtil.getCastedView(((OptionConfiguration.Option) option).getView(), AbstractOptionView.class);
        // An option whose view getCastedView does not return as an AbstractOptionView gives null
        // here and is skipped without error.
        if (view != null)
        {
            view.onUitype(this.uiType);
        }
    }

    public final UiType uiType;
}
