/*
 * Container that only supplies a blank View built from the given context, reserving space in a
 * layout; it ignores element updates, orientation changes and UI type changes.
 */
package app.ui.container;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.List;

/**
 * Placeholder to reserve UI space.
 */
public final class PlaceholderContainer implements Container
{
    /**
     * Create a placeholder.
     * @param context the context.
     */
    public PlaceholderContainer(Context context)
    {
        // One blank View per container, created here; getView returns this same instance on every
        // call.
        this.view = new View(context);
    }

    /* (non-Javadoc)
     * @see com.huawei.camera2.uiservice.Container#getView()
     */
    @Override
    public View getView()
    {
        return this.view;
    }

    /**
     * @param elementInfoList new element list
     */
    @Override
    public void updateElements(@Nullable final List<RendererItemInfo> elementInfoList)
    {
    }

    @Override
    public void onOrientationChanged(int absoluteCameraUiOrientation, boolean animEnable)
    {
    }

    @Override
    public void onUiType(UiType newUiType, boolean anim)
    {
    }

    private final View view;
}
