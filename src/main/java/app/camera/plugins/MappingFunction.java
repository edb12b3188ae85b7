/*
 * Function whose behavior depends on mode: 0 maps a FunctionInterface to its feature id, and any
 * other value treats the input as ViewGroup.LayoutParams and converts it through
 * MaterialItemViewHolder.asRelativeLayoutParams; an input of the wrong type throws
 * ClassCastException.
 */
package app.camera.plugins;

import android.view.ViewGroup;

import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.ui.element.materialview.MaterialItemViewHolder;

import java.util.function.Function;

public final class MappingFunction implements Function
{
    public final int mode;

    @Override
    public final Object apply(Object layoutParams)
    {
        switch (this.mode)
        {
            case 0:
                return ((FunctionInterface) layoutParams).getFeatureId();
            default:
                return MaterialItemViewHolder.asRelativeLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }
    }

    public MappingFunction(int mode)
    {
        this.mode = mode;
    }
}
