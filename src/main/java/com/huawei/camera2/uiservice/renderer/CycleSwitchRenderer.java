/*
 * Renders a feature as an image button that hands each click to a CycleSwitchOnClickListener, plus
 * a text view under it for treasure-box features. render builds the views. setValueAndListener
 * picks the child element matching the current value, shows its icon and installs the click
 * listener. setEnabled records the enabled state in the R.id.tag_renderer_enabled tag on the
 * image, and handleClick reads that tag: enabled clicks vibrate and go on to the cycle listener,
 * while disabled clicks show the element's remark as a toast. AR music clicks are throttled with
 * lastClickTime, which all items handled by one renderer instance share.
 */
package com.huawei.camera2.uiservice.renderer;

import app.shortcut.ViewAnimUtil;
import app.ui.container.TipScreenArea;
import ui.treasurebox.TextViewUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.external.controller.RendererClickListener;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.page.CollaborateOnClickListener;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class CycleSwitchRenderer implements RendererInterface {
    private final TipsPlatformService tipsService;
    private final Context context;

    // Time of the last accepted AR music click, used to ignore repeated clicks
    private long lastClickTime = 0;

    /**
     * Package-private constructor; the context supplies strings and the UI service lookup for
     * collaboration, and tipsService shows the toast for disabled clicks.
     */
    CycleSwitchRenderer(Context context, TipsPlatformService tipsService) {
        this.context = context;
        this.tipsService = tipsService;
    }

    /**
     * process click listener
     *
     * @param renderItemInfo     renderItemInfo
     * @param cycleValueListener cycleValueListener
     * @param clickedElement     clickedElement
     * @param clickedView        clickedView
     */
    public static void handleClick(CycleSwitchRenderer temp, RendererItemInfo renderItemInfo,
                                   CycleSwitchOnClickListener cycleValueListener, UiElementInterface clickedElement,
                                   View clickedView) {
        // Ignore AR music clicks arriving within 500 ms of the previous one
        if (renderItemInfo.getFeatureId().equals(FeatureId.AR_MUSIC)) {
            // Example: a click accepted at 1000 ms sets lastClickTime to 1000. A click at 1400
            // (gap 400) is dropped without updating it, and one at 1600 (gap 600) is accepted and
            // becomes the new reference.
            long currentTime = System.currentTimeMillis();
            if (currentTime - temp.lastClickTime < 500) {
                Log.debug("l", "onClick: return! ");
                return;
            }
            temp.lastClickTime = currentTime;
        }
        // Applies only on collaboration-capable devices for the collaboration box feature: the tip
        // area's collaborate listener is asked whether the switch may go ahead, and a false answer
        // swallows the click. If the UI service, the tip area container or the listener cannot be
        // found, the click goes through.
        boolean isCollaborateBlocked = false;
        Context applicationContext = temp.context;
        if (applicationContext != null && ProductTypeUtil.isBaliSupportCollaboration() &&
                Objects.equals(renderItemInfo.getFeatureId(), FeatureId.COLLABORATION_BUTTON_BOX)) {
            UiServiceInterface uiService = ActivityUtil.getUiService(applicationContext);
            if (uiService != null && uiService instanceof UiServiceImpl) {
                UiServiceImpl uiServiceImpl = (UiServiceImpl) uiService;
                UiLayoutManager layoutManager = uiServiceImpl.getUiLayoutManager();
                Container container = layoutManager.getContainer(Location.TIP_AREA);
                TipScreenArea tipScreenArea = (container instanceof TipScreenArea) ? (TipScreenArea) container : null;

                if (tipScreenArea != null) {
                    CollaborateOnClickListener collaborateOnClickListener = tipScreenArea.getCollaborateClickListener();
                    if (collaborateOnClickListener != null
                            && !collaborateOnClickListener.judgeStatus()) {
                        Log.debug("l", "collaborateOnClickListener judge Status not success");
                        isCollaborateBlocked = true;
                    }
                }
            }
        }
        if (isCollaborateBlocked) {
            return;
        }
        // The tag is written by setEnabled; until that has run once, the tag holds no Boolean and
        // the click is ignored entirely.
        Object enabledObject = clickedView.getTag(R.id.tag_renderer_enabled);
        if (!(enabledObject instanceof Boolean)) {
            return;
        }
        // Tab bar and treasure box buttons use the checked vibration and every other location uses
        // the plain one; the click is then handed to the cycle listener.
        if ((Boolean) enabledObject) {
            Location location = FeatureUiConfig.getConfig(renderItemInfo.getFeatureId()).getLocation();
            if (location != Location.TAB_BAR && location != Location.TREASURE_BOX_AREA) {
                VibrateUtil.doClick();
            } else {
                VibrateUtil.doClickWithCheck();
            }
            cycleValueListener.onClick(clickedView);
        } else {
            // Disabled click: if the element has a remark string resource, it is shown as a 3000
            // ms toast tagged with the feature name; with no remark, only a debug line is logged.
            if (clickedElement.getRemarkId() > 0) {
                String remarkMessage = LocalizeUtil.getStringInLocalDirection(
                        applicationContext.getString(clickedElement.getRemarkId()));
                String featureName = renderItemInfo.getFeatureId().toString();
                temp.tipsService.showToast(remarkMessage, featureName, 3000);
            } else {
                Log.debug("l", "clickedView enter else branch");
            }
        }
    }

    /**
     * Shows the element's icon, or clears the image when the icon id is 0 or less, and sets its
     * accessibility description. For a real icon it also registers a long-press large preview,
     * which gets a second drawable loaded from the theme context.
     */
    private static void setImageAndDescription(ImageView imageView, UiElementInterface clickedElement) {
        imageView.setImageDrawable(clickedElement.getIconId() > 0
                ? AppUtil.getThemeContext().getDrawable(clickedElement.getIconId()) : null);
        imageView.setContentDescription(clickedElement.getDescriptionString(imageView.getContext()));
        if (clickedElement.getIconId() > 0) {
            Drawable drawable = AppUtil.getThemeContext().getDrawable(clickedElement.getIconId());
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(imageView.getContext(),
                    imageView, drawable, null, null));
        }
    }

    @Override
    public final RendererItemInfo render(@NonNull RenderParams params) {
        // Builds a centered FunctionalImageView as the primary view and gives it the element's
        // view id when one is set.
        RendererItemInfo itemInfo = new RendererItemInfo();
        FunctionalImageView imageView = new FunctionalImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            int id = params.getUiElement().getViewId();
            imageView.setId(id);
            androidx.activity.result.MessageLog.debugInt("button setId is", id, "l");
        }
        // Anti-color is turned off when the light-leak mask is active and the feature sits in the
        // tab bar, or whenever the feature sits in the treasure box area.
        if (ViewAnimUtil.isLightLeakMaskActive() && Location.TAB_BAR.equals(FeatureUiConfig
                .getConfig(params.getFeatureId()).getLocation()) || Location.TREASURE_BOX_AREA.equals(FeatureUiConfig
                .getConfig(params.getFeatureId()).getLocation())) {
            imageView.setAntiColorEnabled(false);
        }

        // Treasure box features also get a text view as their secondary view, which
        // setValueAndListener fills with the selected element's description, and a label taken
        // from the entry text when that text is not empty.
        if (FeatureUiConfig.isTreasureBoxFeature(params.getFeatureId())) {
            if (!TextUtils.isEmpty(params.getUiElement().getTreasureBoxEntryText())) {
                itemInfo.setLabel(params.getUiElement().getTreasureBoxEntryText());
            }
            itemInfo.setSecondaryView(TextViewUtil.createTextView(context));
        }

        itemInfo.setPrimaryView(imageView);
        return itemInfo;
    }

    @Override
    public final void setEnabled(@NonNull RendererItemInfo info, boolean enabled) {
        // The previous state comes from the tag written below, or from the view's own enabled flag
        // on the first call, so the fade runs only on a real change.
        View imageView = info.getPrimaryView();
        if (imageView != null) {
            Object lastEnabled = imageView.getTag(R.id.tag_renderer_enabled);
            boolean wasEnabled = lastEnabled instanceof Boolean ? (Boolean) lastEnabled : imageView.isEnabled();
            if (wasEnabled != enabled) {
                // Only AR music features actually disable the view. For the others it stays
                // clickable, so handleClick can take its disabled branch and show the remark
                // toast.
                if (info.getFeatureId() == FeatureId.AR_MUSIC ||
                        info.getFeatureId() == FeatureId.AR_MUSIC_BOX) {
                    imageView.setEnabled(enabled);
                }
                // Enabled fades to full opacity and disabled fades to 0.3, over 200 ms.
                imageView.animate().alpha(enabled ? 1 : 0.3f).setDuration(200);
            }
            // Stored even when the state is unchanged, because handleClick ignores clicks until
            // this tag holds a Boolean.
            imageView.setTag(R.id.tag_renderer_enabled, enabled);
        }
        // For treasure box features whose image is attached to a parent, the text next to the
        // image is recolored to match the state.
        TextView textView = FeatureUiConfig.isTreasureBoxFeature(info.getFeatureId()) && imageView.getParent() != null ?
                TextViewUtil.findTextView(imageView) : null;
        if (textView == null) {
            return;
        }
        textView.setTextColor(context.getColor(!enabled ?
                R.color.item_box_btn_disabled : R.color.item_box_btn_enabled));
    }

    /**
     * Set value
     * @param info           info
     * @param value           value
     * @param uiElementInterface           uiElementInterface
     * @param valueListener           valueListener
     * @return boolean
     */
    @Override
    public final boolean setValueAndListener(@NonNull RendererItemInfo info, @NonNull String value,
                                             @NonNull UiElementInterface uiElementInterface, @NonNull OnValueChangeListener valueListener) {

        // A fixed group contributes its child elements and a single UiElement becomes a one-item
        // list. Any other element type, or an empty group, returns false and leaves the views
        // unchanged.
        List<UiElementInterface> children = null;
        if (uiElementInterface instanceof FixedUiElements) {
            children = ((FixedUiElements) uiElementInterface).getChildElements();
        } else if (uiElementInterface instanceof UiElement) {
            children = Arrays.asList(uiElementInterface);
        }
        if (children == null || children.size() == 0) {
            return false;
        }
        // Falls back to the first child when no value matches; for example, children "off" and
        // "on" with value "auto" select "off".
        UiElementInterface currentElement = children.get(0);
        for (UiElementInterface element : children) {
            if (value.equals(element.getValue())) {
                currentElement = element;
                break;
            }
        }

        View clickedView = info.getPrimaryView();
        // Treasure box features show the selected element's description in the secondary text
        // view.
        if (FeatureUiConfig.isTreasureBoxFeature(info.getFeatureId()) && info.getSecondaryView() != null) {
            ((FunctionalTextView) info.getSecondaryView()).setText(currentElement.getDescriptionString(context));
        }
        if (clickedView instanceof ImageView) {
            setImageAndDescription((ImageView) clickedView, currentElement);
        }

        // Callback from the cycle listener: it reports the newly selected element's value and
        // title to valueListener, then redraws the clicked image for that element. Null arguments
        // are ignored.
        CycleSwitchOnClickListener cycleValueListener = new CycleSwitchOnClickListener(children, currentElement,
                (imageView, temp) -> {
                    if (imageView == null || temp == null) {
                        return;
                    }
                    valueListener.onValueChanged(temp.getValue(), temp.getTitleString(context));
                    if (imageView instanceof ImageView) {
                        setImageAndDescription((ImageView) imageView, temp);
                    }
                });
        // The click listener is built from this renderer, the item info, the cycle listener and
        // the whole element group, not only the selected child.
        clickedView.setOnClickListener(new RendererClickListener(this, info, cycleValueListener, uiElementInterface, 1));
        return true;
    }

}
