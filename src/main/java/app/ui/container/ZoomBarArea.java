/*
 * Owns the zoom bar container view, area_zoom_bar, and keeps it and the activity's curve bar
 * layout positioned for the current UI type. The constructor binds the container as the
 * ZoomService view, attaches conflict and move managers and registers a ZoomBarShownRelay. When
 * the service reports the bar shown, or a mode change finds it shown, a ViewActionRunnable is
 * posted to the main thread. onUiType caches the type and positions views at once, and
 * updateZoomBarLayout later reapplies the ALT_FOLD layout or the reset from that cache. External
 * views and renderer elements pass straight through to the container.
 */
package app.ui.container;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.ViewActionRunnable;
import app.mode3.ModePluginWrap;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera.R;
import com.huawei.camera.controller.ActionConsumer;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.hm.IntArgActionRunnable;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Optional;

public final class ZoomBarArea implements Container, ContainerAdapterInterface {
    /**
     * The area_zoom_bar container found in root; the id lookups for the zoom bar search inside it.
     */
    private CurveBarLayout curveBarLayout = null;

    /**
     * Last type given to onUiType, stored even when no layout is present, and read by
     * updateZoomBarLayout.
     */
    private UiType uiType;

    /**
     * Bound to the main looper, so the delayed BAL_FOLD task runs on the UI thread.
     */
    private Handler handler;

    public static final int defaultValue = 0;

    private ZoomBarShownRelay zoomBarShownListener;

    public ZoomBarArea(@NonNull ViewGroup root, @NonNull PlatformService platformService,
        MoveManagerInterface moveManager) {
        handler = new Handler(Looper.getMainLooper());
        zoomBarShownListener = new ZoomBarShownRelay(this);
        this.curveBarLayout = root.findViewById(R.id.area_zoom_bar);
        // The container is bound as the ZoomService implementation before managers are attached
        // and the shown listener is added. Root must contain area_zoom_bar or these calls fail.
        platformService.bindService(ZoomService.class, this.curveBarLayout);
        this.curveBarLayout.attachManagers(root, new ConflictManager(), moveManager);
        platformService.getService(ZoomService.class).addOnZoomBarShownListener(zoomBarShownListener);
        if (ActivityUtil.getUiService(this.curveBarLayout.getContext()) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(this.curveBarLayout.getContext());
        }
        platformService.getService(ZoomService.class).addOnZoomBarShownListener(zoomBarShownListener);
    }

    @Override
    public void onOrientationChanged(int previous, boolean withAnimation) {
        // No implement for current requirement
    }

    @Override
    public void onUiType(UiType uiType, boolean withAnimation) {
        // Cached before the null checks, so a later updateZoomBarLayout sees the latest type even
        // when nothing can be positioned now.
        this.uiType = uiType;
        View layout = this.curveBarLayout;
        if (layout == null) {
            return;
        }
        Context context = layout.getContext();
        ZoomBar zoomBar = layout.findViewById(R.id.zoombar);
        boolean isActivity = context instanceof Activity;
        // This local curveBarLayout is a different view from the field. It is looked up from the
        // activity by curve_bar_layout and stays null when the context is not an Activity.
        View curveBarLayout = isActivity ? ((Activity) context).findViewById(R.id.curve_bar_layout) : null;
        if (zoomBar == null) {
            return;
        }
        int bottomOffset = ViewAnimUtil.getBottomGap(context);
        Optional<View> zoomIconOptional = Optional.empty();
        if (isActivity) {
            // The zoom icon is searched in the whole activity here, whereas updateZoomBarLayout
            // searches inside the curve bar layout.
            zoomIconOptional = Optional.ofNullable(((Activity) context).findViewById(R.id.bal_front_zoom_icon));
        }
        if (uiType == UiType.BAL_FOLD) {
            // BAL_FOLD hides the bar and lifts it by the bottom gap; a gap of 120 px gives
            // translation Y -120. A task carrying the same offset is posted 32 ms later, and the
            // curve bar layout is not touched.
            zoomBar.setAlpha(0);
            // Move zoomBar up by the bottom gap
            zoomBar.setTranslationY(-bottomOffset);
            handler.postDelayed(new IntArgActionRunnable(bottomOffset, 2, zoomBar), 32);
        } else if (uiType == UiType.ALT_FOLD) {
            if (curveBarLayout != null) {
                curveBarLayout.setAlpha(1);
                curveBarLayout.setRotation(90f);
                // set zoom icon
                zoomIconOptional.ifPresent(new ActionConsumer(4));
                // ALT_FOLD rotates the curve bar layout 90 degrees and moves it up by the main
                // view height less half the outer radius: a height of 2000 and a radius of 100
                // give -1950. X becomes half the main view width minus 46 dp, with integer
                // halving, so a width of 1080 gives 540.
                int height = -((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight;
                curveBarLayout.setTranslationY(height + AppUtil.getDimensionPixelSize(R.dimen.zoombar_radius_outside_area_t) / 2);
                curveBarLayout.setTranslationX(BaseUiModel.from(context).getUiInfo().get().mainViewWidth / 2
                        - AppUtil.dpToPixel(46));
            }
        } else if (uiType == UiType.TAH_FULL) {
            // TAH_FULL resets only the curve bar layout and the icon rotation; unlike the last
            // branch, it leaves the zoom bar's own translation, rotation and alpha as they are.
            if (curveBarLayout == null) {
                return;
            }
            curveBarLayout.setTranslationY(0);
            curveBarLayout.setTranslationX(0);
            curveBarLayout.setRotation(0);
            // set zoom icon
            zoomIconOptional.ifPresent(new TahFullRotationReset());
            curveBarLayout.setAlpha(1);
        }   else {
            // Reset view attributes.
            zoomBar.setTranslationY(0);
            zoomBar.setTranslationX(0);
            zoomBar.setRotation(0);
            zoomBar.setAlpha(1);

            if (curveBarLayout == null) {
                return;
            }
            curveBarLayout.setTranslationY(0);
            curveBarLayout.setTranslationX(0);
            curveBarLayout.setRotation(0);
            // set zoom icon
            zoomIconOptional.ifPresent(new DefaultRotationReset());
            curveBarLayout.setAlpha(1);
        }
    }

    /**
     * Add the external view.
     *
     * @param view view
     */
    @Override
    public void addExternalView(View view) {
        if (this.curveBarLayout != null) {
            this.curveBarLayout.addExternalView(view);
        }
    }

    /**
     * Remoe all the external view.
     */
    @Override
    public void removeAllExternalViews() {
        // function not implemented
    }

    /**
     * Remove the external view.
     *
     * @param view view
     */
    @Override
    public void removeExternalView(View view) {
        if (this.curveBarLayout != null) {
            this.curveBarLayout.removeExternalView(view);
        }
    }

    /**
     * udpate the elements.
     *
     * @param itemInfoList item info
     */
    @Override
    public void updateElements(@Nullable List<RendererItemInfo> itemInfoList) {
        // Replaces rather than merges: all external views are removed first, so a null list leaves
        // the container empty. Each item adds its primary view in list order.
        this.curveBarLayout.removeAllExternalViews();
        if (itemInfoList == null) {
            return;
        }

        for (RendererItemInfo info : itemInfoList) {
            this.curveBarLayout.addExternalView(info.getPrimaryView());
        }
    }

    /**
     * Reapplies the layout from the cached uiType. ALT_FOLD gets the same rotation and offsets as
     * in onUiType, plus a 90-degree zoom icon. Every other type, BAL_FOLD and TAH_FULL included,
     * gets the full reset with icon rotation 0.
     */
    public static void updateZoomBarLayout(ZoomBarArea zoomBarArea) {
        if (zoomBarArea.curveBarLayout == null) {
            return;
        }
        ZoomBar zoomBar = zoomBarArea.curveBarLayout.findViewById(R.id.zoombar);
        if (zoomBar == null) {
            return;
        }
        Context context = zoomBarArea.curveBarLayout.getContext();
        boolean isActivity = context instanceof Activity;
        View zoomIcon = null;
        View curveBarLayout = isActivity ? ((Activity) context).findViewById(R.id.curve_bar_layout) : null;
        if (curveBarLayout != null) {
            // The icon is looked up inside the curve bar layout, so without an Activity context no
            // icon is rotated.
            zoomIcon = curveBarLayout.findViewById(R.id.bal_front_zoom_icon);
        }
        float degree = 0f;
        if (zoomBarArea.uiType == UiType.ALT_FOLD) {
            degree = 90f;
            if (curveBarLayout != null) {
                curveBarLayout.setAlpha(1);
                curveBarLayout.setRotation(90f);
                int height = -BaseUiModel.from(context).getUiInfo().get().mainViewHeight;
                curveBarLayout.setTranslationY(height
                        + AppUtil.getDimensionPixelSize(R.dimen.zoombar_radius_outside_area_t) / 2);
                int width = BaseUiModel.from(context).getUiInfo().get().mainViewWidth / 2
                        - AppUtil.dpToPixel(46);
                curveBarLayout.setTranslationX(width);
            }
        } else {
            zoomBar.setTranslationY(0);
            zoomBar.setTranslationX(0);
            zoomBar.setRotation(0);
            zoomBar.setAlpha(1);

            if (curveBarLayout != null) {
                curveBarLayout.setTranslationY(0);
                curveBarLayout.setTranslationX(0);
                curveBarLayout.setRotation(0);
                curveBarLayout.setAlpha(1);
            }
        }
        if (zoomIcon != null) {
            zoomIcon.setRotation(degree);
        }
    }

    /**
     * Fits the container to the full-screen narrow event. With a margin of 60 and a preview width
     * of 960, the width becomes 960 and the margin start 60. With no positive margin, the width
     * returns to MATCH_PARENT and the margin start to 0.
     */
    public static void updateLayoutWidth(ZoomBarArea zoomBarArea, GlobalChangeEvent.FullScreenNarrowEvent event) {
        if (zoomBarArea.curveBarLayout == null) {
            return;
        }

        if (zoomBarArea.curveBarLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) zoomBarArea.curveBarLayout
                .getLayoutParams();
            int margins = 0;
            if (event.getMarginWidth() > 0) {
                params.width = event.getPreviewLayoutSize().getWidth();
                margins = event.getMarginWidth();

            } else {
                // This branch casts to RelativeLayout.LayoutParams, so the container must sit in a
                // RelativeLayout whenever the margin is not positive.
                RelativeLayout.LayoutParams relativeParams =
                    (RelativeLayout.LayoutParams) zoomBarArea.curveBarLayout.getLayoutParams();
                relativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params = relativeParams;
            }
            // The margin and params are applied in both branches, so the previous margin start is
            // overwritten either way.
            params.setMarginStart(margins);
            zoomBarArea.curveBarLayout.setLayoutParams(params);
        }
    }

    /**
     * Only a shown signal does anything; a hide signal is ignored. The shown work is posted to the
     * main thread, the same task updateMode posts.
     */
    public static void onZoomBarShownChanged(ZoomBarArea zoomBarArea, boolean shown) {
        if (shown) {
            if (zoomBarArea.curveBarLayout == null) {
                Log.warn("d", "layout is null");
                return;
            }
            HandlerThreadUtil.runOnMainThread(false, new ViewActionRunnable(zoomBarArea, 20));
        }
    }

    /**
     * Get zoom bar visibility.
     *
     * @return boolean Whether zoom bar is visible or not.
     */
    public final boolean isZoomBarVisible() {
        // Returns false when either the container or the zoombar child is missing. Otherwise it
        // returns true only for VISIBLE, so INVISIBLE and GONE both count as hidden.
        View layout = this.curveBarLayout;
        if (layout == null) {
            return false;
        }

        ZoomBar zoomBar = layout.findViewById(R.id.zoombar);
        if (zoomBar == null) {
            return false;
        }

        return zoomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Update ZoomBarArea when mode updated.
     * @param mode ModePluginWrap.
     */
    public final void updateMode(@NonNull ModePluginWrap mode) {
        // The container is told about the mode before its shown state is read. The same
        // main-thread task as the shown listener's is posted only when the container reports the
        // bar shown.
        this.curveBarLayout.onCurrentModeChanged(mode);
        if (this.curveBarLayout.getZoomBarShown()) {
            HandlerThreadUtil.runOnMainThread(false, new ViewActionRunnable(this, 20));
        }
    }

    /**
     * Set Zoom bar visibility.
     * @param visibility zero hides the zoom bar, any other value shows it
     */
    public final void setZoomBarVisibility(float visibility) {
        View layout = this.curveBarLayout;
        if (layout == null) {
            return;
        }

        ZoomBar zoomBar = layout.findViewById(R.id.zoombar);
        if (zoomBar == null) {
            return;
        }
        // The float is truncated to int, so 0.5 and -0.7 both become 0 and hide the bar with GONE,
        // while 1.0 shows it.
        zoomBar.setVisibility((int) visibility == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getView() {
        return this.curveBarLayout;
    }
}
