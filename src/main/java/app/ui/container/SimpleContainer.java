/*
 * Exposes one child view, found by id in a parent, as a container that ignores UI type, element
 * and orientation updates. If the view is absent at construction, getView looks again on each call
 * until it finds it.
 */
package app.ui.container;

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
 * Simple container wrapping a single view found by id
 *
 */
public final class SimpleContainer implements Container {
    private ViewGroup parent;
    private View view;
    private int viewId;

    /**
     * Constructor
     *
     * @param parent container
     * @param id     view id
     */
    public SimpleContainer(@NonNull ViewGroup parent, int id) {
        this.view = parent.findViewById(id);
        this.parent = parent;
        this.viewId = id;
    }

    @Override
    public void onUiType(UiType uiType, boolean animation) {

    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> model) {

    }

    @Override
    public void onOrientationChanged(int orientation, boolean animation) {

    }

    @Override
    public View getView() {
        // A lookup that finds the view caches it, so later calls skip findViewById. While the view
        // is absent this returns null.
        if (this.view == null) {
            this.view = this.parent.findViewById(this.viewId);
        }
        Log.debug("SimpleContainer", "getView : " + view);
        return view;
    }

}
