/*
 * Hosts the camera's effect bar: it wraps an EffectBarLayout and a ProMenulayout found inside the
 * supplied view, wires both to the platform, bus and move manager, and applies a side margin on
 * portrait 16:10 tablet products. Rendered feature views reach it through updateElements, which
 * compares each new list with the previous one and adds or removes only the views that changed.
 * The tip setters and most margin and visibility calls post their work to the main thread. The tip
 * TextView is looked up lazily and shared by those setters.
 */
package com.huawei.camera2.uiservice.container;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uicontroller.IMoveManager;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.IEffectBarTipController;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.IContainer;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

public class EffectBar implements IEffectBarTipController, IContainer {
    private final EffectBarLayout layout;
    private TextView tvTip;
    private final ProMenulayout proMenulayout;
    /**
     * Result list from the previous updateElements call, used as the baseline for the next diff;
     * null until the first update.
     */
    private List<RenderResult> lastResults;

    /**
     * Both layouts must exist in effectBarView, because they are cast and used at once with no
     * null check; the margin is set last, once the layout is attached.
     */
    public EffectBar(View effectBarView, Bus bus, PlatformService platformService, IMoveManager moveManager) {
        layout = (EffectBarLayout) effectBarView.findViewById(R.id.effect_bar_layout);
        proMenulayout = (ProMenulayout) effectBarView.findViewById(R.id.pro_menu_layout);
        layout.attachToPlatform(platformService, (MoveManagerInterface) moveManager, proMenulayout);
        proMenulayout.init(platformService, bus);
        proMenulayout.setRefresher(moveManager);
        setEffectBarMargin();
    }

    private void setEffectBarMargin() {
        if (ProductTypeUtil.isPortraitTab16To10Product()) {
            setMargin(AppUtil.getPreviewMargin());
        } else {
            Log.d("EffectBar", "Other product set effect bar margin here.");
        }
    }

    @Override
    public void updateElements(List<RenderResult> results) {
        // Diffing both ways leaves views present in both lists in place rather than removing and
        // re-adding them.
        List<RenderResult> removeViews = CollectionUtil.subtraction(lastResults, results);
        List<RenderResult> addedViews = CollectionUtil.subtraction(results, lastResults);
        // Removals run before additions, so a feature whose entry changed is taken out before its
        // new view is added.
        for (RenderResult item : removeViews) {
            layout.removeEffectView(item.getView(), item.getChildView(), item.getFeatureId());
        }
        for (RenderResult item : addedViews) {
            // The feature type is resolved per feature id so the layout can place each added view
            // according to its kind.
            FeatureUiConfig.EffectBarFeatureType type = FeatureUiConfig.getEffectBarFeatureType(item.getFeatureId());
            layout.addEffectView(item.getView(), item.getChildView(), item.getFeatureId(), item.getCurrentTitle(), type);
        }
        lastResults = results;
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void setEffectBarTipText(@Nullable final String text) {
        // Runs on the main thread because it touches views; the tip view is found on first use and
        // then cached in tvTip for all three tip setters.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (tvTip == null) {
                tvTip = (TextView) layout.findViewById(R.id.effect_bar_tip);
            }
            if (tvTip != null) {
                // Null, empty or whitespace-only text hides the tip with GONE; for example "  "
                // trims to length 0 and is hidden rather than shown blank.
                if (text != null && text.trim().length() > 0) {
                    tvTip.setText(text);
                    tvTip.setVisibility(View.VISIBLE);
                } else {
                    tvTip.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setEffectBarTipTranslation(final int translation) {
        HandlerThreadUtil.runOnMainThread(() -> {
            if (tvTip == null) {
                tvTip = (TextView) layout.findViewById(R.id.effect_bar_tip);
            }
            if (tvTip != null) {
                // The offset is applied to the tip's parent, so the whole tip container moves, and
                // only when that parent is itself a View.
                ViewParent container = tvTip.getParent();
                if (container instanceof View) {
                    ((View) container).setTranslationY(translation);
                }
            }
        });
    }

    @Override
    public void setEffectBarTipColor(@ColorInt final int color) {
        HandlerThreadUtil.runOnMainThread(() -> {
            if (tvTip == null) {
                tvTip = (TextView) layout.findViewById(R.id.effect_bar_tip);
            }
            if (tvTip != null) {
                tvTip.setTextColor(color);
            }
        });
    }

    @Override
    public void reArrangeLayout() {
        // layout is final but comes from findViewById, so the check covers a layout that was not
        // found.
        if (layout != null) {
            EffectBarLayout.refreshLayout(layout);
        }
    }

    /**
     * Shows or hides the bar's holders for the integrated bar of the material modes.
     *
     * @param visibility the visibility of the holders
     */
    public void setVisibilityForIntegratedBar(final int visibility) {
        HandlerThreadUtil.runOnMainThread(() -> EffectBar.this.layout.setHolderVisibility(visibility));
    }

    public void hideTransientBar() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EffectBar.this.layout.hideTransientView(false);
            }
        });
    }

    /**
     * Unlike the view setters, this runs on the caller's thread and forwards the new mode to both
     * the effect bar layout and the pro menu.
     */
    public void onCurrentModeChanged(ModePluginWrap pluginWrap) {
        layout.onCurrentModeChanged(pluginWrap);
        proMenulayout.onCurrentModeChanged(pluginWrap);
    }

    /**
     * Sets equal left and right margins; for example, margin 24 gives leftMargin 24 and
     * rightMargin 24.
     */
    public void setMargin(final int margin) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams p = EffectBar.this.layout.getLayoutParams();
                // Nothing changes when the layout params do not support margins.
                if (p instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) p).leftMargin = margin;
                    ((ViewGroup.MarginLayoutParams) p).rightMargin = margin;
                    // Required so the changed margins are measured and laid out; editing the
                    // params alone does not trigger a new layout pass.
                    EffectBar.this.layout.requestLayout();
                }
            }
        });
    }

    public void setToggleMargin(final int margin) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EffectBar.this.layout.setToggleMargin(margin);
            }
        });
    }

    public void setTransientMargin(final int margin) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EffectBar.this.layout.setTransientMargin(margin);
            }
        });
    }

    /**
     * Hides the pro menu layout of the effect bar.
     */
    public void hideProMenuLayout() {
        // Called directly on the caller's thread, not posted to the main thread.
        proMenulayout.hide();
    }
}
