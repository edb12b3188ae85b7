package app.feature.aperture;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.Util;

/**
 * State list drawable of the zoom ring; the pressed state is drawn translucent and an arc outline is drawn on top.
 *
 */
public final class ZoomRingDrawable extends StateListDrawable
{
    /**
     * Constructor
     *
     * @param context Context
     * @param pluginContext the context of the plugin.
     * @param zoomService ZoomService
     */
    public ZoomRingDrawable(@NonNull Context context, @NonNull PluginContext pluginContext, @NonNull ZoomService zoomService)
    {
        this.context = context;
        this.zoomService = zoomService;
        // The arc is inset by 9 dp on every side of the ring circle size, so its box is square and
        // centred.
        this.arcBounds = new RectF(
            Util.dpToPixel(DIST_34, context),
            Util.dpToPixel(DIST_34, context),
            pluginContext.getResources().getDimension(R.dimen.zoom_ring_circle_size)
                - Util.dpToPixel(DIST_34, context),
            pluginContext.getResources().getDimension(R.dimen.zoom_ring_circle_size)
                - Util.dpToPixel(DIST_34, context));
        Drawable normalDrawable = pluginContext.getDrawable(R.drawable.zoom_ring_normal_bg);
        Drawable foregroundDrawable = pluginContext.getDrawable(R.drawable.zoom_ring_foreground);
        // The pressed state uses its own mutated drawable instances, so changing its alpha does not
        // fade the normal state.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {normalDrawable, foregroundDrawable});
        addState(new int[] {-android.R.attr.state_pressed}, layerDrawable);
        LayerDrawable pressedLayerDrawable = new LayerDrawable(new Drawable[] {
            pluginContext.getDrawable(R.drawable.zoom_ring_normal_bg).mutate(),
            pluginContext.getDrawable(R.drawable.zoom_ring_foreground).mutate()});
        // Alpha 50 of 255 makes the pressed state about 20 percent opaque.
        pressedLayerDrawable.setAlpha(50);
        addState(new int[] {android.R.attr.state_pressed}, pressedLayerDrawable);
    }

    @Override
    public final void draw(@NonNull Canvas canvas)
    {
        super.draw(canvas);
        // A new Paint is made on every draw, and the theme color is read at draw time, so color
        // changes take effect on the next invalidate.
        Paint paint = new Paint();
        paint.setColor(UiUtil.getProductThemeColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Util.dpToPixel(DIST_33, context));
        paint.setAntiAlias(true);
        // A sweep of 0 degrees paints no visible arc, so only the state layers show.
        canvas.drawArc(this.arcBounds, 0, 0, false, paint);
    }

    private static final float DIST_34 = 9.0F;

    private static final float DIST_33 = 3.3F;

    private Context context;

    private ZoomService zoomService;

    private RectF arcBounds;
}
