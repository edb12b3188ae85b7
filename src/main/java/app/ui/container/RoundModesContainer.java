/*
 * Holds the round modes icon frame found in the parent view and manages the external views placed
 * in it. A list ensures each view is added at most once and only known views are removed.
 * Conflictable views are also registered with, or removed from, a ConflictManager alongside the
 * frame. Showing and hiding the whole container goes through the UI service by the name
 * round_modes_icon in the full page area, and only in Bali display mode. Element updates,
 * orientation changes and UI type changes do nothing.
 */
package app.ui.container;

import com.huawei.camera.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.CollectionUtil;

import app.shortcut.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The container which manages the RoundModesContainer.
 */
public final class RoundModesContainer implements Container, ContainerAdapterInterface
{
    /**
     * Constructor
     * @param parentView     The parent view/Layout.
     * @param uiServiceImpl       The UI service.
     */
    public RoundModesContainer(@NonNull final ViewGroup parentView, @NonNull UiServiceImpl uiServiceImpl)
    {

        this.frameLayout = parentView.findViewById(R.id.container_round_modes_icon);
        this.uiService = uiServiceImpl;
    }

    /**
     * Hide round modes icon container
     */
    public void hideRoundModesIcon()
    {
        // Outside Bali display mode, or without a UI service, hiding does nothing;
        // showRoundModesIcon follows the same rule.
        if (!ViewAnimUtil.isBaliDisplayMode())
        {
            return;
        }
        if (uiService != null)
        {
            uiService.hideContainer(Location.FULL_PAGE_AREA, "round_modes_icon");
        }
    }

    @Override
    public void addExternalView(View view)
    {
        // A view already in the list is ignored, so repeated adds never put it in the frame twice.
        if (CollectionUtil.contains(externalViews, view))
        {
            return;
        }
        else
        {
            // The view is detached from any previous parent first, since a view can have only one
            // parent.
            UiUtil.removeParentView(view);
            if (view instanceof Conflictable)
            {
                // Conflictable views are also registered with the conflict manager, which
                // removeExternalView undoes.
                conflictManager.addChildConflictable((Conflictable) view);
            }
            frameLayout.addView(view);
            externalViews.add(view);
        }
    }

    /**
     * Show round modes icon container
     */
    public void showRoundModesIcon()
    {
        if (!ViewAnimUtil.isBaliDisplayMode())
        {
            return;
        }
        if (uiService != null)
        {
            uiService.showContainer(Location.FULL_PAGE_AREA, "round_modes_icon");
        }
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> elementInfoList)
    {
    }

    @Override
    public View getView()
    {
        return this.frameLayout;
    }

    @Override
    public void onOrientationChanged(int absoluteCameraUiOrientation, boolean animEnable)
    {
    }

    @Override
    public void onUiType(UiType oldUiType, boolean anim)
    {
    }

    @Override
    public void removeAllExternalViews()
    {
    }

    @Override
    public void removeExternalView(View view)
    {
        // Views never added here are ignored, so the conflict manager and the frame are touched
        // only for known views.
        if (!CollectionUtil.contains(externalViews, view))
        {
            return;
        }
        else
        {
            if (view instanceof Conflictable)
            {
                conflictManager.remove((Conflictable) view);
            }

            frameLayout.removeView(view);

            externalViews.remove(view);
        }
    }

    private FrameLayout frameLayout;

    /**
     * Tracks only the Conflictable views added through addExternalView.
     */
    private ConflictManager conflictManager = new ConflictManager();

    private UiServiceImpl uiService;

    /**
     * Views currently in the frame, in the order they were added; used for the duplicate and
     * membership checks.
     */
    private ArrayList externalViews = new ArrayList(10);
}
