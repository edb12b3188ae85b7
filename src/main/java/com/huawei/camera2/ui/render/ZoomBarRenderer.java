/*
 * Builds the zoom UI for a range configuration. A ZoomBar becomes the configuration's view, and
 * when the context is an Activity, an inflated control holding a SmoothZoomBar is returned as the
 * UiElement's child view. The two bars feed each other: ZoomBar changes go through
 * ZoomBarRenderer$2 to the smooth bar and the configuration, and smooth-bar changes update the
 * configuration and the ZoomBar. Both bars are kept in fields shared by render, changed and those
 * listeners. The control's tag holds the SmoothZoomBar, which is how both render and changed find
 * it.
 */
package com.huawei.camera2.ui.render;

import app.beauty.ModeRequestHelper;

import debuglog.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import com.airbnb.lottie.StepById;
import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.circlezoom.QuickChoiceZoomBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import app.mode2.ModeEnvironment;

public class ZoomBarRenderer implements RangeConfigurationRender, MenuConfiguration.MenuConfigurationChangeListener {
    private static final int BIG_TEXT_SIZE = 40;
    private static final int BIG_TEXT_WIDTH = 160;
    private static final String TAG = "ZoomBarRenderer";
    private static final int TEXT_WEIGHT = 300;
    /**
     * Package-private so ZoomBarRenderer$2 can read it. It stays null until a smooth control
     * supplies a bar.
     */
    SmoothZoomBar smoothZoomBar;
    /**
     * Set by render or changed from the configuration's view. Once set, it is reused by later
     * render calls.
     */
    private ZoomBar zoomBar = null;

    // Entry point for the runnable posted to the main thread after a smooth zoom change.
    public static void invalidateSmoothZoomBarOf(ZoomBarRenderer renderer) {
        renderer.invalidateSmoothZoomBar();
    }

    private ViewGroup initSmoothZoomBar(Context context) {
        Log log = Log.begin(TAG, "initSmoothZoomBar");
        // The layout inflater comes from the Activity, so any other context yields no smooth
        // control, and rendering goes on without it.
        if (!(context instanceof Activity)) {
            return null;
        }
        ViewGroup smoothZoomBarControl = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(2131558776, null);
        updateSmoothZoomLayoutParams(context, smoothZoomBarControl);
        log.end();
        return smoothZoomBarControl;
    }

    @Nullable
    private ViewGroup initSmoothZoomControl(@NonNull Context context, @NonNull RangeConfiguration item) {
        ViewGroup parent = null;
        // A control already attached to the UI element as its child view is reused, and it keeps
        // its tag.
        if (item.getUiElement() != null) {
            View view = item.getUiElement().getChildView();
            if (view instanceof ViewGroup) {
                parent = (ViewGroup) view;
            }
        }
        if (parent == null) {
            parent = initSmoothZoomBar(context);
            if (parent != null) {
                // The SmoothZoomBar is stored in the control's tag so render and changed can fetch
                // it with getTag instead of searching the view tree.
                parent.setTag(parent.findViewById(R.id.smooth_zoom_bar));
            }
        }
        return parent;
    }

    private ZoomBar initZoomBar(Context context, RangeConfiguration item) {
        this.zoomBar = new ZoomBar(context);
        // With the new zoom style, the bar gets two extra children: a QuickChoiceZoomBar and a
        // large value text. Each is marked with a string tag that identifies it within the
        // ZoomBar.
        if (UiUtil.isNewZoomSupported()) {
            View quickChoiceZoomBar = new QuickChoiceZoomBar(context);
            quickChoiceZoomBar.setTag("quick_choice_view_tag");
            this.zoomBar.addView(quickChoiceZoomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView bigValueText = new TextView(context);
            bigValueText.setTextColor(Color.WHITE);
            bigValueText.setTag("zoom_big_text");
            // The text is 40 dp, single-line, centred, weight-300 sans-serif, in a 160 dp wide box
            // with a 2 dp shadow.
            bigValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
            bigValueText.setGravity(Gravity.CENTER);
            bigValueText.setSingleLine();
            bigValueText.setTypeface(Typeface.create(Typeface.SANS_SERIF, TEXT_WEIGHT, false));
            bigValueText.setShadowLayer(AppUtil.dpToPixel(2), 0.0f, 0.0f, 855638016);
            this.zoomBar.addView(bigValueText, new FrameLayout.LayoutParams(AppUtil.dpToPixel(BIG_TEXT_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.zoomBar.setId(R.id.zoom_bar);
        // The renderer becomes the configuration's change listener only when the ZoomBar is
        // created, so reuse does not add it again.
        item.setView(this.zoomBar);
        item.addConfigurationChangeListener(this);
        return this.zoomBar;
    }

    private void invalidateSmoothZoomBar() {
        if (this.smoothZoomBar != null) {
            this.smoothZoomBar.invalidate();
        }
    }

    private void onSmoothZoomChange(RangeConfiguration item, ZoomBar bar, float zoom, Boolean byUser) {
        // A smooth-bar change is written to the configuration and copied to the ZoomBar before the
        // main-thread task is posted.
        item.changeValue(String.valueOf(zoom));
        bar.setCurrentValue(zoom);
        HandlerThreadUtil.runOnMainThread(new StepById(this, 22));
    }

    private boolean setSmoothZoomBarValue(RangeConfiguration item) {
        // Copies min, max and current zoom from the configuration; for example, min "1", max "10"
        // and value "2.5" set the bar to a 1–10 range at 2.5. A NumberFormatException is logged
        // and reported as false, which makes render return null.
        if (this.smoothZoomBar == null) {
            return false;
        }
        try {
            this.smoothZoomBar.setMinZoom(Float.valueOf(item.getSeekBarMinSize()));
            this.smoothZoomBar.setMaxZoom(Float.valueOf(item.getSeekBarMaxSize()));
            this.smoothZoomBar.setCurrentZoom(MathUtil.toBasicFloat(item.getValue()));
            return true;
        } catch (NumberFormatException ex) {
            ModeRequestHelper.appendNumberError(ex, new StringBuilder(" float parse exception "), TAG);
            return false;
        }
    }

    private void setZoomBarListener(@NonNull RangeConfiguration item) {
        // Called only when the ZoomBar is first built, so each new bar gets these listeners once.
        // HAL dynamic-zoom and quick-response events are passed straight to the configuration.
        this.zoomBar.setOnZoomChangeListener(new ZoomBarRenderer$2(this, item));
        this.zoomBar.setOnHalDynamicChangeListener(new OnHalDynamicChangeListener() {
            @Override
            public void onHalDynamicChange(Boolean isHalDynamicZoomChange, float aFloat) {
                item.changeHalDynamicState(isHalDynamicZoomChange, aFloat);
            }

            @Override
            public void onHalCustomZoomQuickResponse(byte rapidChange) {
                item.changeHalCustomZoomQuickResponse(rapidChange);
            }
        });
    }

    private boolean setZoomBarValueByConfiguration(Context context, RangeConfiguration item) {
        // Returns false only when no ZoomBar exists. The front-camera flag is set only when both
        // the camera and the mode environments are available.
        if (this.zoomBar == null) {
            return false;
        }
        this.zoomBar.setValueByConfiguration(item);
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment != null) {
            ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
            if (modeEnvironment != null) {
                this.zoomBar.setFrontCameraView(modeEnvironment.isFrontCamera());
            }
        }
        return true;
    }

    private void updateSmoothZoomLayoutParams(Context context, ViewGroup smoothZoomBarControl) {
        // Chooses width and centring by UI type. The checks run in order, and a later match
        // overrides the width set by an earlier one. Height is always wrap-content, and the
        // control always sits at the parent's bottom.
        ObservableField<UiInfo> observableField = BaseUiModel.from(context).getUiInfo();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (UiUtil.isNewZoomSupported()) {
            // Phones and ALT_MULTI_WINDOW get full width (-1 is MATCH_PARENT) with equal start and
            // end margins of 9/34 of the computed value, truncated; a computed 340 px gives 90 px.
            if (!(observableField == null || !(observableField.get().uiType == UiType.PHONE || observableField.get().uiType == UiType.ALT_MULTI_WINDOW))) {
                layoutParams.width = -1;
                int margin = (int) (DebugLogger.calculateMargin(2131167387, 2, observableField.get().mainViewWidth - AppUtil.getDimensionPixelSize(2131167220)) / 34.0f * 9.0f);
                layoutParams.setMarginStart(margin);
                layoutParams.setMarginEnd(margin);
            }
            if (!(observableField == null || observableField.get().uiType != UiType.TAH_FULL)) {
                // TAH_FULL gets a fixed width from a dimension resource and is centred.
                layoutParams.width = AppUtil.getDimensionPixelSize(2131165360);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (!(observableField == null || !(observableField.get().uiType == UiType.LAND_PAD || observableField.get().uiType == UiType.PORTRAIT_PAD))) {
                // Pads get wrap-content width (-2) and are centred.
                layoutParams.width = -2;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                // Infold devices with a landscape front camera get wrap-content width and centring
                // whatever the UI type, since this check comes last.
                layoutParams.width = -2;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else {
            // Without the new zoom style, the control is always wrap-content and centred.
            layoutParams.width = -2;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        layoutParams.height = -2;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        smoothZoomBarControl.setLayoutParams(layoutParams);
    }

    @Override
    public void changed(@NonNull MenuConfiguration item) {
        // Re-syncs both bars when the configuration changes. Nothing happens unless the
        // configuration's view is a ZoomBar. The smooth bar is then refreshed only if the UI
        // element's child view carries one in its tag, and each missing link returns early.
        if (item instanceof RangeConfiguration) {
            try {
                RangeConfiguration rangeConfig = (RangeConfiguration) item;
                View view = rangeConfig.getView();
                if (view instanceof ZoomBar) {
                    this.zoomBar = (ZoomBar) view;
                    if (setZoomBarValueByConfiguration(this.zoomBar.getContext(), rangeConfig)) {
                        this.zoomBar.invalidate();
                        UiElement uiElement = rangeConfig.getUiElement();
                        if (uiElement == null) {
                            return;
                        }
                        View containerView = uiElement.getChildView();
                        if (containerView == null) {
                            return;
                        }
                        if (containerView.getTag() instanceof SmoothZoomBar) {
                            // If the tag holds something else, the smooth bar stored earlier is
                            // kept and updated instead.
                            this.smoothZoomBar = (SmoothZoomBar) containerView.getTag();
                        }
                        if (this.smoothZoomBar == null) {
                            return;
                        }
                        if (setSmoothZoomBarValue(rangeConfig)) {
                            this.smoothZoomBar.invalidate();
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                ModeRequestHelper.appendNumberError(ex, new StringBuilder("float parse exception "), TAG);
            }
        }
    }

    @Override
    @SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    public UiElement render(@NonNull Context context, @NonNull RangeConfiguration item) {
        // Order matters: the smooth control is resolved first, so its bar is in the field before
        // the listeners and values below are applied.
        View smoothZoomBarControl = initSmoothZoomControl(context, item);
        if (smoothZoomBarControl != null && (smoothZoomBarControl.getTag() instanceof SmoothZoomBar)) {
            this.smoothZoomBar = (SmoothZoomBar) smoothZoomBarControl.getTag();
        }
        View view = item.getView();
        if (view instanceof ZoomBar) {
            this.zoomBar = (ZoomBar) view;
        }
        // A new ZoomBar is built and wired only when neither the configuration nor an earlier
        // render supplied one.
        if (this.zoomBar == null) {
            this.zoomBar = initZoomBar(context, item);
            setZoomBarListener(item);
        }
        // Captured in a final local, so the smooth bar's lambda updates the ZoomBar current at
        // this render even if the field changes later.
        final ZoomBar zoomBar = this.zoomBar;
        if (this.smoothZoomBar != null) {
            // These listeners are set again on every render, including on a reused smooth bar.
            this.smoothZoomBar.setOnZoomChangeListener((zoom, byUser) -> onSmoothZoomChange(item, zoomBar, zoom, byUser));
            this.smoothZoomBar.setOnHalDynamicChangeListener(new OnHalDynamicChangeListener() {
                @Override
                public void onHalDynamicChange(Boolean isHalDynamicZoomChange, float aFloat) {
                    item.changeHalDynamicState(isHalDynamicZoomChange, aFloat);
                }

                @Override
                public void onHalCustomZoomQuickResponse(byte rapidChange) {
                    item.changeHalCustomZoomQuickResponse(rapidChange);
                }
            });
        }
        // Returns null if the ZoomBar or the smooth-bar values cannot be applied; without a smooth
        // bar, the ZoomBar alone is enough. The UiElement carries the ZoomBar as its view and the
        // smooth control, possibly null, as its child view.
        if (setZoomBarValueByConfiguration(context, item)) {
            if (this.smoothZoomBar == null || setSmoothZoomBarValue(item)) {
                UiElementImpl result = new UiElementImpl(item.getRank(), item.getLocation(), this.zoomBar, null, smoothZoomBarControl);
                item.setUiElement(result);
                return result;
            }
            return null;
        }
        return null;
    }
}
