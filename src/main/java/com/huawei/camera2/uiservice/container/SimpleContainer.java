/*
 * A minimal container that only exposes a view looked up by id in the root view, retrying the
 * lookup until it succeeds; element updates, orientation and UI type changes are ignored.
 */
package com.huawei.camera2.uiservice.container;

import helper.text.builder.util.LogHelper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * The container which is easy to display.
 */
public class SimpleContainer implements Container
{

    private View layout;
    private ViewGroup rootView;
    private int layoutId;

    public SimpleContainer(@NonNull ViewGroup rootView, int layoutId)
    {
        // This may be null if the view is not yet in the hierarchy; getView repeats the lookup.
        layout = rootView.findViewById(layoutId);
        this.rootView = rootView;
        this.layoutId = layoutId;
    }

    @Override
    public View getView()
    {
        // Each call repeats the lookup while the view is missing; once it is found, it is cached
        // and returned from then on.
        if (layout == null)
        {
            layout = rootView.findViewById(layoutId);
        }
        // The log shows null when the view is still not found.
        Log.debug("SimpleContainer", LogHelper.startMessage("getView : ").append(layout).toString());
        return layout;
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> renders)
    {
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isMirror)
    {
    }

    @Override
    public void onUiType(UiType uiType, boolean isOpeningCamera)
    {
    }
}
