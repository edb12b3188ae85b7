/*
 * Renders UI elements that bring their own views, and routes clicks on their entries to the effect
 * bar or the treasure box. render and setValueAndListener copy the element's primary view and
 * child view into a RendererItemInfo. For the three filter-effect features, setValueAndListener
 * also links the two scroll bars and puts a click listener on the entry view. onEntryClick looks
 * up the effect bar and treasure box containers, stores them in fields, and passes the child
 * scroll bars to one of them. onBackViewClick reads the stored treasureBoxLayout, so it depends on
 * onEntryClick having stored it, since that is where the back button listener is set.
 */
package com.huawei.camera2.uiservice.renderer;

import ui.treasurebox.TextViewUtil;

import effectclear.ClearEffectBarListener;

import app.mode2.ModeEnvironment;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.CustomElementInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.VibrateUtil;

final class CustomElementRenderer implements RendererInterface {
    private static final String TAG = "h";
    private Context context;
    /**
     * Set by onEntryClick from the EFFECT_BAR container on every entry click, and null until the
     * first click.
     */
    private EffectBarLayout effectBarLayout;
    /**
     * Set by onEntryClick from the TREASURE_BOX_AREA container only after the effect bar view
     * passes its type check; onBackViewClick dereferences it.
     */
    private TreasureBoxLayout treasureBoxLayout;
    /**
     * Host whose layout manager supplies the containers; filter-effect wiring in
     * setValueAndListener is skipped while it is null.
     */
    private UiServiceImpl uiLayoutHost;

    CustomElementRenderer(Context context2, UiServiceImpl uiServiceImpl) {
        this.uiLayoutHost = uiServiceImpl;
        this.context = context2;
        new UiMessageHandler(Looper.getMainLooper());
    }

    /**
     * Closes whatever the treasure box is showing, judged by the second child (index 1) of the
     * back view's parent: an Xmage scroll bar dismisses the Xmage box feature, an effect scroll
     * bar dismisses the filter-effect box, and any other view, or no child, resets the whole box.
     */
    public static void onBackViewClick(CustomElementRenderer customElementRenderer, View view) {
        if (!(view.getParent() instanceof ViewGroup)) {
            Log.error(TAG, "view.getParent() is not instanceof  ViewGroup");
            return;
        }
        // Pending start animations are cancelled before any dismissal or reset begins.
        TreasureBoxUtil.getInstance().cancelStartAnimList();
        // ViewGroup.getChildAt returns null for an index out of range, so a parent with a single
        // child takes the reset branch below.
        final View childViewOfBox = ((ViewGroup) view.getParent()).getChildAt(1);
        if (childViewOfBox != null && FilterEffectUtil.isXmageScrollBar(childViewOfBox)) {
            customElementRenderer.treasureBoxLayout.dismissFeature(FeatureId.FILTER_EFFECT_XMAGE_BOX);
        } else if (childViewOfBox == null || !FilterEffectUtil.isEffectScrollBar(childViewOfBox)) {
            customElementRenderer.treasureBoxLayout.resetTreasureBox(true);
        } else {
            customElementRenderer.treasureBoxLayout.dismissFeature(FeatureId.FILTER_EFFECT_BOX);
        }
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public RendererItemInfo render(@NonNull RenderParams param) {
        // Null means this renderer produces nothing for elements that are not custom elements or
        // that have no view.
        if (!(param.getUiElement() instanceof CustomElementInterface)) {
            return null;
        }
        CustomElementInterface customElement = (CustomElementInterface) param.getUiElement();
        if (customElement.getView() == null) {
            return null;
        }
        // A label is attached only when the element supplies non-empty treasure box entry text;
        // otherwise the same views are returned without a label.
        if (!TextUtils.isEmpty(customElement.getTreasureBoxEntryText())) {
            RendererItemInfo info = new RendererItemInfo();
            info.setPrimaryView(customElement.getView());
            info.setSecondaryView(customElement.getChildView());
            info.setLabel(customElement.getTreasureBoxEntryText());
            return info;
        }
        RendererItemInfo info2 = new RendererItemInfo();
        info2.setPrimaryView(customElement.getView());
        info2.setSecondaryView(customElement.getChildView());
        return info2;
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean enabled) {
        View view = itemInfo.getPrimaryView();
        if (view != null) {
            view.setEnabled(enabled);
        }
        // The label text view is looked up only for treasure-box features whose view is already
        // attached to a parent.
        boolean featureIsCustomInBox = FeatureUiConfig.isTreasureBoxFeature(itemInfo.getFeatureId());
        TextView textView = null;
        if (featureIsCustomInBox && view != null && view.getParent() != null) {
            textView = TextViewUtil.findTextView(view);
        }
        if (textView != null) {
            // One color resource is used for the disabled label and another for the enabled one.
            int colorId = 2131101167;
            if (enabled) {
                colorId = 2131101165;
            }
            textView.setTextColor(this.context.getColor(colorId));
        }
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull String valueO, @NonNull UiElementInterface element, @NonNull RendererInterface.OnValueChangeListener clickListener) {
        // Returns false when the element is not custom or has no view. Otherwise it returns true,
        // even when the scroll bars could not be linked.
        if (!(element instanceof CustomElementInterface)) {
            return false;
        }
        CustomElementInterface customElement = (CustomElementInterface) element;
        if (customElement.getView() == null) {
            return false;
        }
        itemInfo.setPrimaryView(customElement.getView());
        itemInfo.setSecondaryView(customElement.getChildView());
        // Scroll bar linking and the entry click listener apply only to the filter-effect toggle,
        // the filter-effect box and the Xmage box.
        if ((itemInfo.getFeatureId() == FeatureId.FILTER_EFFECT_TOGGLE || itemInfo.getFeatureId() == FeatureId.FILTER_EFFECT_BOX || itemInfo.getFeatureId() == FeatureId.FILTER_EFFECT_XMAGE_BOX) && this.uiLayoutHost != null) {
            // A null child passes this type check; only a child of the wrong type is rejected
            // here, and a null one is logged in the branches below.
            if ((customElement.getChildView() != null && !(customElement.getChildView() instanceof XmageRotateOptionImageScrollBar))
                    || (customElement.getSecondChildView() != null && !(customElement.getSecondChildView() instanceof EffectRotateOptionImageScrollBar))) {
                Log.error(TAG, "customElement ChildView is not instanceof XmageRotateOptionImageScrollBar or customElement second childView is not instanceof EffectRotateOptionImageScrollBar");
            } else {
                XmageRotateOptionImageScrollBar xmageScrollBar = (XmageRotateOptionImageScrollBar) customElement.getChildView();
                final EffectRotateOptionImageScrollBar effectScrollBar = (EffectRotateOptionImageScrollBar) customElement.getSecondChildView();
                if (xmageScrollBar == null) {
                    Log.error(TAG, "setClearAnotherListener, scrollBar is null");
                } else if (effectScrollBar != null) {
                    // Selecting in one scroll bar clears the selection of the other.
                    xmageScrollBar.setAdapterScrollListener(new ClearEffectBarListener(effectScrollBar));
                    effectScrollBar.setRefreshListener(new androidx.core.view.inputmethod.TargetListenerAdapter(xmageScrollBar));
                } else {
                    Log.error(TAG, "setClearAnotherListener, secondScrollbar is null");
                }
            }
            // The click listener is installed whether or not the scroll bars were linked above.
            customElement.getView().setOnClickListener(new CustomElementClickListener(this, itemInfo, valueO, customElement));
        }
        return true;
    }

    /**
     * Handles a click on a custom entry: it shows the treasure box on normal phones, resolves both
     * containers, vibrates, then opens the scroll bars in the treasure box, or in the effect bar
     * when the box cannot open.
     */
    public static void onEntryClick(CustomElementRenderer customElementRenderer, RendererItemInfo itemInfo, String valueO, CustomElementInterface customElement) {
        if (ProductTypeUtil.isNormalPhoneProduct()) {
            ActivityUtil.getCameraEnvironment(customElementRenderer.context).get(ModeEnvironment.class).getUiService().showTreasureBox();
        }
        // Both containers are looked up again on every click, so the fields always reflect the
        // current layout.
        Container effectContainer = customElementRenderer.uiLayoutHost.getUiLayoutManager().getContainer(Location.EFFECT_BAR);
        Container treasureBoxContainer = customElementRenderer.uiLayoutHost.getUiLayoutManager().getContainer(Location.TREASURE_BOX_AREA);
        View effectBarContainerView = effectContainer.getView();
        View treasureBoxContainerView = treasureBoxContainer.getView();
        // If either container view has the wrong type, the error is logged and nothing else
        // happens: no vibration and no bar is opened. The effect bar field is already updated when
        // only the treasure box check fails.
        if (!(effectBarContainerView instanceof EffectBarLayout)) {
            StringBuilder sb = new StringBuilder();
            sb.append("EFFECT_BAR view error: ");
            sb.append(effectBarContainerView);
            Log.error(TAG, sb.toString());
        } else {
            customElementRenderer.effectBarLayout = (EffectBarLayout) effectBarContainerView;
            if (!(treasureBoxContainerView instanceof TreasureBoxLayout)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("TreasureBox view error: ");
                sb2.append(treasureBoxContainerView);
                Log.error(TAG, sb2.toString());
            } else {
                customElementRenderer.treasureBoxLayout = (TreasureBoxLayout) treasureBoxContainerView;
                Location location = FeatureUiConfig.getConfig(itemInfo.getFeatureId()).getLocation();
                // Entries placed in the tab bar or treasure box area use the checked click
                // vibration; other locations use the plain one.
                if (location == Location.TAB_BAR || location == Location.TREASURE_BOX_AREA) {
                    VibrateUtil.doClickWithCheck();
                } else {
                    VibrateUtil.doClick();
                }
                // When the treasure box cannot open, the effect bar toggles the scroll bars
                // instead.
                if (customElementRenderer.effectBarLayout == null || customElementRenderer.treasureBoxLayout == null || !TreasureBoxUtil.isTreasureBoxCanOpen()) {
                    EffectBarLayout effectBarLayout2 = customElementRenderer.effectBarLayout;
                    // A scroll bar with no options is passed as null so only the other bar is
                    // shown. For example, an Xmage bar with 0 options and an effect bar with 5
                    // leads to toggleClickedWithViews(null, effectBar, ...).
                    if (customElement.getChildView() instanceof XmageRotateOptionImageScrollBar
                            && ((XmageRotateOptionImageScrollBar) customElement.getChildView()).getOptionDataSize() == 0) {
                        effectBarLayout2.toggleClickedWithViews(null, customElement.getSecondChildView(), itemInfo.getFeatureId(), valueO);
                        return;
                    }
                    if (customElement.getSecondChildView() instanceof EffectRotateOptionImageScrollBar
                            && ((EffectRotateOptionImageScrollBar) customElement.getSecondChildView()).getOptionDataSize() == 0) {
                        effectBarLayout2.toggleClickedWithViews(customElement.getChildView(), null, itemInfo.getFeatureId(), valueO);
                        return;
                    }
                    effectBarLayout2.toggleClickedWithViews(customElement.getChildView(), customElement.getSecondChildView(), itemInfo.getFeatureId(), valueO);
                } else {
                    TreasureBoxLayout treasureBoxLayout2 = customElementRenderer.treasureBoxLayout;
                    // For filter-effect features, the box's back button is rewired to
                    // onBackViewClick on every click, after treasureBoxLayout has been set.
                    if (FeatureUiConfig.isFilterEffectFeature(itemInfo.getFeatureId())) {
                        View backView = customElementRenderer.treasureBoxLayout.findViewById(R.id.treasure_box_back);
                        if (backView == null) {
                            Log.error(TAG, "boxAnimInit backToFirst is null");
                        } else {
                            backView.setOnClickListener(view -> onBackViewClick(customElementRenderer, view));
                        }
                    }
                    // The same empty-bar rule as the effect bar branch: an empty Xmage bar is
                    // dropped first, then an empty effect bar; otherwise both are passed.
                    if (customElement.getChildView() instanceof XmageRotateOptionImageScrollBar
                            && ((XmageRotateOptionImageScrollBar) customElement.getChildView()).getOptionDataSize() == 0) {
                        treasureBoxLayout2.onFeatureSelected(null, customElement.getSecondChildView(), itemInfo.getFeatureId(), valueO);
                        return;
                    }
                    if (customElement.getSecondChildView() instanceof EffectRotateOptionImageScrollBar
                            && ((EffectRotateOptionImageScrollBar) customElement.getSecondChildView()).getOptionDataSize() == 0) {
                        treasureBoxLayout2.onFeatureSelected(customElement.getChildView(), null, itemInfo.getFeatureId(), valueO);
                        return;
                    }
                    treasureBoxLayout2.onFeatureSelected(customElement.getChildView(), customElement.getSecondChildView(), itemInfo.getFeatureId(), valueO);
                }
            }
        }
    }
}
