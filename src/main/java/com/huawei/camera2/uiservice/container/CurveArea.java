/*
 * Wraps the curve bar layout found in the root view as a UI container and relays events to it. The
 * constructor wires the layout to the user action and zoom services and to a conflict manager it
 * creates, and every other method works on the layout it looked up. Full-screen narrowing and
 * portrait movie switch events are applied on the main thread by rewriting the layout's margin
 * parameters, while UI type changes act on the zoom bar inside it. Rendered elements and external
 * views are passed straight through to the layout's own external view handling.
 */
package com.huawei.camera2.uiservice.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.util.BalProductUtil;

import java.util.List;

/**
 * the CurveArea View
 */
public class CurveArea implements Container, ContainerAdapterInterface {
    /**
     * Curve bar view looked up once in the constructor; all later calls act on this instance.
     */
    private final CurveBarLayout layout;
    private ConflictManager crossRegionConflictManager;
    /**
     * Handler on the main looper, used to delay the zoom bar's show step after a BAL_FOLD change.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public CurveArea( @NonNull View rootView,
                     Bus bus, @NonNull PlatformService platformService,
                      MoveManagerInterface moveManager ) {
        layout = rootView.findViewById(R.id.curve_bar);
        Object userActionService = platformService.getService(UserActionService.class);
        // The service reaches the layout only if it implements ActionCallback; otherwise the
        // layout gets no user action callback.
        if (userActionService instanceof UserActionService.ActionCallback) {
            layout.setUserActionService((UserActionService.ActionCallback) userActionService);
        }
        // Binds the layout itself as the ZoomService implementation.
        platformService.bindService(ZoomService.class, layout);
        // A new conflict manager for this area, shared with the layout along with the root view
        // and the move manager.
        crossRegionConflictManager = new ConflictManager();
        layout.attachManagers((ViewGroup) rootView, crossRegionConflictManager, moveManager);
    }

    public void doWhenFullScreenNarrowEvent(GlobalChangeEvent.FullScreenNarrowEvent event) {
        HandlerThreadUtil.runOnMainThread(()->{
            // Skips the change when the current layout params cannot carry margins.
            if(layout != null && layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
                // A positive margin sets the bar to the preview width and offsets it by the
                // margin; zero or less restores full parent width with no start margin.
                if(event.getMarginWidth()>0){
                    layoutParams.width = event.getPreviewLayoutSize().getWidth();
                    layoutParams.setMarginStart(event.getMarginWidth());
                }else{
                    layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMarginStart(0);
                }
                // Reassigning the params makes the layout request a new layout pass.
                layout.setLayoutParams(layoutParams);
            }
        });
    }

    public void doWhenPortraitMovieModeSwitch(GlobalChangeEvent.PortraitMovieEvent event) {
        HandlerThreadUtil.runOnMainThread(()->{
            if(layout != null && layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
                if(event.getMarginWidth()>0){
                    // Width leaves the margin on both sides, e.g. preview width 1080 and margin 60
                    // give 1080 - 120 = 960 with a start margin of 60.
                    layoutParams.width = event.getPreviewLayoutSize().getWidth()-event.getMarginWidth()*2;
                    layoutParams.setMarginStart(event.getMarginWidth());
                }else{
                    layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMarginStart(0);
                }
                layout.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onOrientationChanged(final int orientation, boolean isAtMenu) {
    }

    @Override
    public void onUiType(UiType uiType, boolean isAtMenu) {
        if(layout == null) {
            return;
        }
        Context context = layout.getContext();
        ZoomBar zoomBar = layout.findViewById(R.id.zoom_bar);
        if(zoomBar == null) {
            return;
        }
        int transferY = BalProductUtil.getTransferForView(context);
        // BAL_FOLD makes the zoom bar transparent and lifts it by the product transfer offset,
        // then 32 ms later hands it and the offset to showMoveContainer; any other type only sets
        // it back to fully opaque.
        if(uiType == UiType.BAL_FOLD) {
            zoomBar.setAlpha(0.0f);
            zoomBar.setTranslationY(-transferY);
            mainHandler.postDelayed(() -> {
                BalProductUtil.showMoveContainer(zoomBar, transferY);
            }, 32L);
        } else {
            zoomBar.setAlpha(1.0f);
        }
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> results) {
        // Clears everything the layout holds as external views before re-adding, so a null list
        // leaves it empty.
        layout.removeAllExternalViews();
        if (results == null) {
            return;
        }
        for (RendererItemInfo element : results) {
            layout.addExternalView(element.getPrimaryView());
        }
    }

    @Override
    public void addExternalView(View view) {
        if(this.layout != null){
            this.layout.addExternalView(view);
        }
    }

    @Override
    public void removeExternalView(View view) {
        if(this.layout != null){
            this.layout.removeExternalView(view);
        }
    }

    @Override
    public void removeAllExternalViews() {

    }

    @Override
    public View getView() {
        return this.layout;
    }

    /**
     * Delegates to the layout's own show and hide instead of setting View visibility directly.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.layout.show();
        } else {
            this.layout.hide();
        }
    }

    public void onCurrentModeChanged(@NonNull ModePluginWrap mode) {
        layout.onCurrentModeChanged(mode);
    }

}
