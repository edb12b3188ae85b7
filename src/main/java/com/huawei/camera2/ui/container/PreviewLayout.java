/*
 * Sizes and offsets a separate preview holder view, which it looks up by id in the hosting
 * Activity, alongside this frame. When this view gets new RelativeLayout params, it first rebuilds
 * them for the holder, swapping them for a 90-degree main view rotation and insetting them by half
 * the curved side padding, and only then applies them to itself. If the CameraActivity reports it
 * is not ready, a ListenerBridge callback is registered instead of relaying out the holder.
 * relayoutFromLayoutParams reapplies this view's current params to the holder when passed true. Y
 * translations of this view are mirrored onto the holder, moved to the X axis when the main view
 * is rotated, and touch dispatch can be switched off as a whole.
 */
package com.huawei.camera2.ui.container;

import app.belmetra.CameraLogHelper;
import app.shortcut.AltProductUtil;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.ListenerBridge;
import com.huawei.camera.controller.LogTextUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import java.util.Optional;

public class PreviewLayout extends FrameLayout {
    private static final String LOG_TAG = PreviewLayout.class.getSimpleName();
    /**
     * When true, dispatchTouchEvent returns false, so neither this view nor its children receive
     * or consume touches.
     */
    private boolean isDisableTouchEvent;
    /**
     * Cached result of the Activity lookup in getPreviewHolder; it stays null and is retried on
     * each call until found.
     */
    private View previewHolder;
    /**
     * Cached descendant of the holder tagged PreviewView, filled lazily by previewView.
     */
    private View preview;

    public static void relayoutFromLayoutParams(PreviewLayout previewLayout, boolean ableToRelayout) {
        previewLayout.relayoutIfLayoutParams(ableToRelayout);
    }

    /**
     * Reads this view's own current params, not new ones; any params other than RelativeLayout
     * params are skipped.
     */
    private void relayoutIfLayoutParams(boolean ableToRelayout) {
        if (!ableToRelayout) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            relayoutRealPreviewHolder((RelativeLayout.LayoutParams) params);
        }
    }

    private void relayoutRealPreviewHolder(RelativeLayout.LayoutParams params) {
        RelativeLayout.LayoutParams newParams = params;
        // Example: 1080x1440 with margins left 0, top 100, right 0, bottom 200 becomes 1440x1080
        // with left 100, top 0, right 200, bottom 0, each margin shifted one side, and is centered
        // vertically. Without rotation the caller's params object is passed on as is.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            newParams = new RelativeLayout.LayoutParams(params.height, params.width);
            newParams.setMargins(params.topMargin, params.rightMargin, params.bottomMargin, params.leftMargin);
            newParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // Half the curved padding goes to each side, e.g. 40 px gives 20 px start and end margins;
        // a value of 0 or less skips this step.
        int side = CustomConfigurationUtil.getCurvedSidePadding(getContext()) / 2;
        if (side > 0) {
            // This rebuilds from the params of the rotation step, so on a curved screen the
            // rotation swap is kept.
            RelativeLayout.LayoutParams baseParams = newParams;
            // A fresh params object drops the rotation step's CENTER_VERTICAL rule and its side
            // margins; only the size and the top and bottom margins carry over.
            newParams = new RelativeLayout.LayoutParams(baseParams.width, baseParams.height);
            newParams.setMarginStart(side);
            newParams.setMarginEnd(side);
            newParams.topMargin = baseParams.topMargin;
            newParams.bottomMargin = baseParams.bottomMargin;
            newParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        // Without a holder nothing is applied here, but setLayoutParams still goes on to set this
        // view's own params.
        ViewGroup previewHolder = this.getPreviewHolder().orElse(null);
        if (previewHolder == null) {
            return;
        }
        Log previewLayout = Log.begin(LOG_TAG, "previewHolder.updateLayoutParams " + newParams.width + "," + newParams.height);
        previewHolder.setLayoutParams(newParams);
        previewLayout.end();
    }

    /**
     * Set the translation on the preview holder, along X when the main view is rotated, else along Y.
     *
     * @param translation the translation.
     */
    private void setTranslationForHolder(float translation) {
        ViewGroup previewHolder = this.getPreviewHolder().orElse(null);
        if (previewHolder == null) {
            return;
        }
        // Only one axis holds the translation; the other is zeroed so a value left from the other
        // orientation does not stay.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            previewHolder.setTranslationX(translation);
            previewHolder.setTranslationY(0f);
        } else {
            previewHolder.setTranslationX(0f);
            previewHolder.setTranslationY(translation);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isDisableTouchEvent) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns empty when the context is not an Activity, the id is not found, or the view found is
     * not a ViewGroup; a found non-ViewGroup is cached, so empty is returned from then on.
     */
    public Optional<ViewGroup> getPreviewHolder() {
        if (previewHolder == null) {
            Context context = getContext();
            if (context instanceof Activity) {
                previewHolder = ((Activity) context).findViewById(R.id.preview_holder);
            }
        }

        if (previewHolder instanceof ViewGroup) {
            return Optional.of((ViewGroup) previewHolder);
        } else {
            return Optional.empty();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An IllegalStateException from the framework measure is logged and swallowed instead of
        // propagating out of layout.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            Log.info(LOG_TAG, "onMeasure fail." + e.getMessage());
        }
    }

    public View previewView() {
        // The lookup is retried while the result is null, so it can succeed once the holder and
        // its tagged child exist.
        if (preview == null) {
            getPreviewHolder().ifPresent((holder) -> preview = holder.findViewWithTag("PreviewView"));
        }
        return preview;
    }

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDisableTouchEvent(boolean isDisableTouchEvent) {
        this.isDisableTouchEvent = isDisableTouchEvent;
    }

    /**
     * Set ui layout params, applying them to the preview holder first, then to this view.
     * When the surface view cannot relayout yet, the preview holder is relaid out later by a callback.
     *
     * @param layoutParams the new layout params.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Params of any other type are dropped entirely: neither the holder nor this view changes.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        Context context = getContext();
        // Contexts other than CameraActivity are treated as ready, so the holder is relaid out for
        // them at once.
        boolean isSurfaceViewAbleToRelayout = true;
        if (context instanceof CameraActivity) {
            isSurfaceViewAbleToRelayout = ((CameraActivity) context).isFoldLandscapeReady();
        }
        CameraLogHelper.logDebugWithFlag("setLayoutParams isSurfaceViewAbleToRelayout=", isSurfaceViewAbleToRelayout, LOG_TAG);
        if (isSurfaceViewAbleToRelayout) {
            // The holder gets its params before this view's own, so both are updated in the same
            // call.
            relayoutRealPreviewHolder((RelativeLayout.LayoutParams) layoutParams);
        } else if (context instanceof CameraActivity) {
            ((CameraActivity) context).setSurfaceViewStatusCallback(new ListenerBridge(this));
        }

        LogTextUtil.appendValueAndLog(new StringBuilder("super.updateLayoutParams ").append(layoutParams.width)
                .append(","), layoutParams.height, LOG_TAG);
        super.setLayoutParams(layoutParams);
    }

    /**
     * Set swapped translation x,y values to the preview holder when the main view is rotated.
     *
     * @param translationXValue the value applied as the holder's Y translation.
     * @param translationYValue the value applied as the holder's X translation.
     */
    public void setTranslationForHolderForAlt(float translationXValue, float translationYValue) {
        ViewGroup previewHolder = this.getPreviewHolder().orElse(null);
        if (previewHolder == null) {
            return;
        }
        // With an unrotated main view the holder is left untouched; when rotated, a call with (10,
        // 25) sets holder X to 25 and Y to 10.
        if (!LandscapeUtil.isMainViewRotate90Acw()) {
            return;
        }
        previewHolder.setTranslationX(translationYValue);
        previewHolder.setTranslationY(translationXValue);
    }

    @Override
    public void setTranslationY(float translationY) {
        if (!AltProductUtil.isAltaFolded()) {
            // On the folded Alta product only this view moves; otherwise the holder follows, e.g.
            // 30 on a rotated main view sets holder X to 30 and Y to 0.
            setTranslationForHolder(translationY);
        }
        super.setTranslationY(translationY);
    }
}
