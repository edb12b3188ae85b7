/*
 * Builds and binds popup-button views for feature UI elements. render makes either a
 * RelativeLayout that holds a PopupButton and a FunctionalTextGroupView (for box features) or a
 * bare PopupButton. setValueAndListener later finds that button inside the holder, fills it with
 * option lists taken from fixed child elements or from resolution and fps item maps, picks the
 * selected index and installs a select listener. bindButtonValue updates the box icon and text and
 * decides whether to animate, using animation state that the full-screen hide callback clears. On
 * the products checked by isBaliProduct or isOutFoldProduct, buttons bound with a drawable are
 * recorded, and a UI type callback registered in the constructor swaps their text strategy on the
 * main thread.
 */
package com.huawei.camera2.uiservice.renderer;

import ui.treasurebox.TextViewUtil;

import app.resolution.ResolutionDescriptionHelper;

import app.shortcut.ViewAnimUtil;

import app.mode22.UiFunctionUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.ui.render.popupbuttonstrategy.ImagePopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.LandTextPopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.LandTreasureBoxPopupButton;
import com.huawei.camera2.ui.render.popupbuttonstrategy.PopupButtonLocation;
import com.huawei.camera2.ui.render.popupbuttonstrategy.PopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TabBarPopupButton;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TextPopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TreasureBoxPopupButton;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PopupButtonRenderer implements RendererInterface {
    /**
     * Zero serves as the loop start, as View.VISIBLE (also 0) for the raw-resolution button, and
     * as the "no image" resource id in bindButtonValue.
     */
    public static final int DEFAULT_VALUE = 0;
    static final String TAG = "UI_".concat(PopupButtonRenderer.class.getSimpleName());
    final Context context;
    LandTextPopupButtonStrategy landTextStrategy;
    private final Bus bus;
    /**
     * Wall-clock milliseconds of the last full-screen hide; bindButtonValue re-enables animation
     * only once more than 200 ms have passed since then.
     */
    private long lastHideTime;
    TextPopupButtonStrategy textStrategy;
    private FullScreenPageService fullScreenPageService = null;
    /**
     * Cleared by the full-screen hide callback. Set back to true either by a later bind after the
     * 200 ms window or at the end of a fixed-element setValueAndListener.
     */
    private boolean animationEnabled = true;
    /**
     * Box buttons bound with a non-null drawable, recorded only on the checked product types. A
     * button bound again replaces its entry. UiTypeCallback does nothing while this is empty, and
     * UiTypeChangeRunnable walks it on the main thread.
     */
    ConcurrentHashMap<PopupButton, Drawable> buttonDrawables = new ConcurrentHashMap<>(10);
    private UiServiceImpl uiService = null;
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallback = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenImageShown) {
            Log.info(PopupButtonRenderer.TAG, "FullScreenView onShow");
        }

        @Override
        public void onHide() {
            // Turning animation off here makes a bind that follows a full-screen hide within 200
            // ms show its value without animating.
            PopupButtonRenderer.this.animationEnabled = false;
            PopupButtonRenderer.this.lastHideTime = System.currentTimeMillis();
            Log.info(PopupButtonRenderer.TAG, "FullScreenView onHide");
        }
    };
    /**
     * Registered with the UI service only on the checked product types; elsewhere it is never
     * called.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = new UiTypeCallback();
    private ResolutionDescriptionHelper resolutionHelper;

    public PopupButtonRenderer(@NonNull Context context, @NonNull Bus bus, @NonNull PlatformService platformService, @NonNull UiServiceImpl uiService, @NonNull ResolutionDescriptionHelper helper) {
        this.context = context;
        this.bus = bus;
        this.fullScreenPageService = platformService.getService(FullScreenPageService.class);
        // The service returned by getService is used at once, so the platform must provide a
        // FullScreenPageService.
        this.fullScreenPageService.addFullScreenPageCallBack(this.fullScreenPageCallback);
        this.uiService = uiService;
        this.resolutionHelper = helper;
        if ((ProductTypeUtil.isBaliProduct() || ProductTypeUtil.isOutFoldProduct()) && uiService != null) {
            uiService.addUiTypeCallback(this.uiTypeChangedCallback);
        }
    }

    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        FeatureId featureId = params.getFeatureId();
        Context context = this.context;
        // Box features get a container: the PopupButton first and a text group over it, both
        // sharing one set of layout params.
        if (FeatureUiConfig.isBoxFeature(featureId)) {
            PopupButton button = new PopupButton(context, this.bus, params.getFeatureId());
            // Anti-colour is turned off for treasure-box features, and for tab-bar features while
            // the light-leak mask is active.
            if ((ViewAnimUtil.isLightLeakMaskActive() && Location.TAB_BAR.equals(FeatureUiConfig.getConfig(params.getFeatureId()).getLocation())) || FeatureUiConfig.isTreasureBoxFeature(params.getFeatureId())) {
                button.setAntiColorEnabled(false);
            }
            // In the rotated main view or on a portrait pad, the element icon is applied to the
            // button now, if the element has one.
            if ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) && params.getUiElement().getIconDrawable() != null) {
                button.setImageDrawable(params.getUiElement().getIconDrawable());
            }
            RelativeLayout layout = new RelativeLayout(context);
            // Only the video and slow-motion resolution and fps boxes ask the text group to show a
            // sample.
            boolean isNeedShowSample = params.getFeatureId().equals(FeatureId.VIDEO_RESOLUTION_BOX) || params.getFeatureId().equals(FeatureId.SLOW_MOTION_RESOLUTION_BOX) || params.getFeatureId().equals(FeatureId.VIDEO_FPS_BOX) || params.getFeatureId().equals(FeatureId.SLOW_MOTION_FPS_BOX);
            FunctionalTextGroupView groupView = new FunctionalTextGroupView(context, true, isNeedShowSample);
            layout.addView(button);
            layout.addView(groupView);
            // The text group is added after the button, so it is drawn on top of it within the
            // layout.
            groupView.setOnTouchListener(new PassThroughTouchListener());
            button.setClickable(true);
            button.setFeatureId(params.getFeatureId());
            ViewGroup.LayoutParams lp = groupView.getLayoutParams();
            RelativeLayout.LayoutParams groupLayoutParams = lp instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) groupView.getLayoutParams() : null;
            // One params object is shared by both children, so the MATCH_PARENT size (-1) and
            // centring apply to the button and the text group alike.
            groupLayoutParams.width = -1;
            groupLayoutParams.height = -1;
            groupLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            button.setLayoutParams(groupLayoutParams);
            groupView.setLayoutParams(groupLayoutParams);
            layout.setClickable(true);
            RendererItemInfo holder = new RendererItemInfo();
            // Child 0 is the PopupButton because it was added first; the layout itself is the
            // primary view that later binds search.
            holder.setSecondaryView(layout.getChildAt(0));
            holder.setPrimaryView(layout);
            // A label is set only when the element has non-empty treasure-box entry text.
            if (!TextUtils.isEmpty(params.getUiElement().getTreasureBoxEntryText())) {
                holder.setLabel(params.getUiElement().getTreasureBoxEntryText());
            }
            return holder;
        }
        // Non-box features get a bare button with no feature id; the id is set later during
        // setValueAndListener.
        PopupButton button = new PopupButton(context, this.bus);
        UiElementInterface element = params.getUiElement();
        // The view id and the anti-colour rule are applied only when the element carries a
        // non-zero view id.
        if (element != null && element.getViewId() != 0) {
            button.setId(element.getViewId());
            if ((ViewAnimUtil.isLightLeakMaskActive() && Location.TAB_BAR.equals(FeatureUiConfig.getConfig(params.getFeatureId()).getLocation())) || FeatureUiConfig.isTreasureBoxFeature(params.getFeatureId())) {
                button.setAntiColorEnabled(false);
            }
        }
        RendererItemInfo holder = new RendererItemInfo();
        holder.setPrimaryView(button);
        if (!TextUtils.isEmpty(element.getTreasureBoxEntryText())) {
            holder.setLabel(element.getTreasureBoxEntryText());
        }
        return holder;
    }

    @Override
    public void setEnabled(@NonNull RendererItemInfo holder, boolean enable) {
        View primaryView = holder.getPrimaryView();
        if (primaryView != null) {
            primaryView.setEnabled(enable);
        }
        TextView landLabelView = null;
        if (FeatureUiConfig.isTreasureBoxFeature(holder.getFeatureId()) && primaryView.getParent() != null) {
            landLabelView = TextViewUtil.findTextView(primaryView);
        }
        if (landLabelView != null) {
            int colorId = enable ? R.color.treasure_box_submode_text_color_enabled : R.color.treasure_box_submode_text_color_disabled;
            landLabelView.setTextColor(this.context.getColor(colorId));
        }
    }

    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo holderItem, @NonNull String curValue, @NonNull UiElementInterface element, @NonNull RendererInterface.OnValueChangeListener listener) {
        List<Map<String, Object>> values;
        String tag = TAG;
        Context context = this.context;
        if (element instanceof FixedUiElementsInterface) {
            // Treasure box in the rotated main view gives LandTreasureBoxPopupButton; treasure box
            // otherwise gives TreasureBoxPopupButton; any other feature gives TabBarPopupButton.
            PopupButtonLocation location = (FeatureUiConfig.isTreasureBoxFeature(holderItem.getFeatureId()) && LandscapeUtil.isMainViewRotate90Acw()) ? new LandTreasureBoxPopupButton() : FeatureUiConfig.isTreasureBoxFeature(holderItem.getFeatureId()) ? new TreasureBoxPopupButton() : new TabBarPopupButton();
            List<UiElementInterface> elementsList = ((FixedUiElementsInterface) element).getChildElements();
            ArrayList<Drawable> drawableList = new ArrayList<>(10);
            ArrayList<String> valueList = new ArrayList<>(10);
            ArrayList<String> titleList = new ArrayList<>(10);
            ArrayList<String> treasureTextList = new ArrayList<>(10);
            ArrayList<String> descriptionList = new ArrayList<>(10);
            ArrayList<Integer> viewIdList = new ArrayList<>(10);
            // The six lists are filled in parallel, one entry per child element in list order, so
            // position i in each describes child i.
            Iterator<UiElementInterface> it = elementsList.iterator();
            while (it.hasNext()) {
                UiElementInterface el = it.next();
                drawableList.add(context.getDrawable(el.getIconId()));
                valueList.add(el.getValue());
                titleList.add(el.getTitleString(context));
                descriptionList.add(el.getDescriptionString(context));
                viewIdList.add(Integer.valueOf(el.getViewId()));
                treasureTextList.add(el.getTreasureBoxTitleString(context));
            }
            PopupButtonUnfoldInfo info = new PopupButtonUnfoldInfo.Builder().setDescriptions(descriptionList).setDrawables(drawableList).setValues(valueList).setTitles(titleList).setViewIds(viewIdList).setTreasureBoxTitles(treasureTextList).build();
            List<FeatureId> featureIds = UiFunctionUtil.videoFpsFeatureIds;
            // Linear search for curValue among the child values. For children "a", "b", "c" and
            // curValue "b" the index is 1; for "z" the loop ends with -1, which is logged and
            // replaced by 0 so the first child is shown.
            Iterator<UiElementInterface> indexIterator = elementsList.iterator();
            int index = 0;
            while (true) {
                if (!indexIterator.hasNext()) {
                    index = -1;
                    break;
                }
                UiElementInterface el = indexIterator.next();
                if (el.getValue().equals(curValue)) {
                    break;
                }
                index++;
            }
            if (index == -1) {
                Log.warn(tag, androidx.activity.result.MessageLog.builderOf("can not find ", curValue, " in ").append(elementsList.size()).append(" elements").toString());
                index = 0;
            }
            PopupButton button = findPopupButton(holderItem);
            if (button == null) {
                return true;
            }
            // Fixed element lists always use the image strategy, with the location chosen above.
            button.setPopupButtonStrategy(new ImagePopupButtonStrategy(location));
            button.setFeatureId(holderItem.getFeatureId());
            button.setSelectValueIndex(index);
            button.setValues(info);
            button.setTreasureBox(info.getTreasureBoxTitle());
            Drawable drawable = null;
            // The parent element's icon is looked up. A missing resource leaves the drawable null,
            // which also keeps the button out of buttonDrawables.
            try {
                drawable = context.getDrawable(element.getIconId());
            } catch (Resources.NotFoundException e) {
                Log.debug(tag, "the elements is null");
            }
            bindButtonValue(holderItem, button, index, drawable);
            // The content description is set only when the selected index has a matching
            // description entry.
            if (index < info.getDescriptionSize()) {
                button.setContentDescription(info.getDescriptionAt(index));
            }
            // While the light-leak mask is active, the button is refreshed with whether the UI
            // type is TAH_FULL and the sticky anti-colour background event.
            if (ViewAnimUtil.isLightLeakMaskActive()) {
                button.update(ActivityUtil.getUiService(context).getUiType() == UiType.TAH_FULL, this.bus.getStickyEvent(GlobalChangeEvent.AntiColorBackgroundEvent.class));
            }
            // This runs after bindButtonValue has already animated, so it only affects the next
            // bind.
            this.animationEnabled = true;
            button.setOnSelectListener(new PopupSelectListener(elementsList, listener, button, info));
            if (holderItem.getFeatureId() == FeatureId.COMPOSITION_RAW_RESOLUTION) {
                // For raw-resolution composition, a single choice hides the button (GONE). It
                // stays visible when the listener is a RenderParams that needs a refresh.
                button.setVisibility((elementsList.size() != 1 || ((listener instanceof RenderParams) && ((RenderParams) listener).isNeedsRefresh())) ? DEFAULT_VALUE : View.GONE);
            }
        } else if (element instanceof UnfixedUiElements) {
            UnfixedUiElements elements = (UnfixedUiElements) element;
            PopupButtonLocation location = (FeatureUiConfig.isTreasureBoxFeature(holderItem.getFeatureId()) && LandscapeUtil.isMainViewRotate90Acw()) ? new LandTreasureBoxPopupButton() : FeatureUiConfig.isTreasureBoxFeature(holderItem.getFeatureId()) ? new TreasureBoxPopupButton() : new TabBarPopupButton();
            PopupButton button = findPopupButton(holderItem);
            if (button == null) {
                return false;
            }
            PopupButtonStrategy strategy;
            // The photo resolution box uses images. An upright phone uses text, or on the checked
            // products both text strategies picked by UI type. A rotated view or portrait pad uses
            // the land text strategy.
            if (holderItem.getFeatureId() == FeatureId.PHOTO_RESOLUTION_BOX) {
                strategy = new ImagePopupButtonStrategy(location);
            } else if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad()) {
                if (!ProductTypeUtil.isBaliProduct() && !ProductTypeUtil.isOutFoldProduct()) {
                    strategy = new TextPopupButtonStrategy(location);
                } else {
                    // both strategies are kept so that a later UI type change can switch between them
                    this.textStrategy = new TextPopupButtonStrategy(location);
                    this.landTextStrategy = new LandTextPopupButtonStrategy(location);
                    // Each bind replaces both shared fields, so a later UI type change applies the
                    // most recently built pair to every recorded button.
                    strategy = this.uiService.getUiType() == UiType.PHONE ? this.textStrategy : this.landTextStrategy;
                }
            } else {
                strategy = new LandTextPopupButtonStrategy(location);
            }
            button.setPopupButtonStrategy(strategy);
            button.setFeatureId(holderItem.getFeatureId());
            button.setFeatureId(holderItem.getFeatureId());
            ArrayList<Boolean> elementEnableList = new ArrayList<>(10);
            // Resolution boxes get item maps from the resolution helper, and fps boxes from
            // buildFpsOptions. Any other feature reaching this branch throws
            // IllegalStateException.
            switch (holderItem.getFeatureId()) {
                case VIDEO_RESOLUTION_BOX:
                    values = this.resolutionHelper.getResolutionItems(elements.getValues(), curValue, FeatureId.VIDEO_RESOLUTION);
                    break;
                case PHOTO_RESOLUTION_BOX:
                    values = this.resolutionHelper.getResolutionItems(elements.getValues(), curValue, FeatureId.PHOTO_RESOLUTION);
                    break;
                case SLOW_MOTION_RESOLUTION_BOX:
                    values = this.resolutionHelper.getResolutionItems(elements.getValues(), curValue, FeatureId.SLOW_MOTION_RESOLUTION);
                    break;
                case VIDEO_FPS_BOX:
                    values = UiFunctionUtil.buildFpsOptions(elements.getValues(), curValue, context, FeatureId.VIDEO_FPS_BOX);
                    break;
                case SLOW_MOTION_FPS_BOX:
                    values = UiFunctionUtil.buildFpsOptions(elements.getValues(), curValue, context, FeatureId.SLOW_MOTION_FPS_BOX);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + holderItem.getFeatureId());
            }
            ArrayList<String> valueList = new ArrayList<>(10);
            ArrayList<String> titleList = new ArrayList<>(10);
            ArrayList<String> treasureTextList = new ArrayList<>(10);
            ArrayList<String> descriptionList = new ArrayList<>(10);
            ArrayList<Drawable> drawableList = new ArrayList<>(10);
            ArrayList<Integer> viewIdList = new ArrayList<>(10);
            // Each item map is read by the keys "value", "title", "enabled" and "iconid". A
            // missing or wrongly typed entry gives null for the strings and false for enabled.
            Iterator<Map<String, Object>> itemIterator = values.iterator();
            while (itemIterator.hasNext()) {
                Map<String, Object> item = itemIterator.next();
                String value = item.get("value") instanceof String ? (String) item.get("value") : null;
                String title = item.get("title") instanceof String ? (String) item.get("title") : null;
                boolean enabled = item.get("enabled") instanceof Boolean ? ((Boolean) item.get("enabled")).booleanValue() : false;
                // Drawables and view ids are added only for a positive iconid, so these two lists
                // can be shorter than the value list. The same iconid doubles as the view id.
                if ((item.get("iconid") instanceof Integer) && ((Integer) item.get("iconid")).intValue() > 0) {
                    drawableList.add(context.getDrawable(((Integer) item.get("iconid")).intValue()));
                }
                if ((item.get("iconid") instanceof Integer) && ((Integer) item.get("iconid")).intValue() > 0) {
                    viewIdList.add(Integer.valueOf(((Integer) item.get("iconid")).intValue()));
                }
                elementEnableList.add(Boolean.valueOf(enabled));
                valueList.add(value);
                String treasureText = TreasureBoxUtil.getTreasureText(title, value, holderItem.getFeatureId(), this.uiService, context);
                String titleText = TreasureBoxUtil.getTitleText(title, holderItem.getFeatureId(), this.uiService);
                // The same title text fills both the description and the title list, so the
                // content description below matches the shown title.
                descriptionList.add(titleText);
                titleList.add(titleText);
                treasureTextList.add(treasureText);
            }
            PopupButtonUnfoldInfo info = new PopupButtonUnfoldInfo.Builder().setDescriptions(descriptionList).setValues(valueList).setTitles(titleList).setViewIds(viewIdList).setDrawables(drawableList).setTreasureBoxTitles(treasureTextList).setFeatureId(holderItem.getFeatureId()).build();
            // indexOf gives -1 when curValue is not among the item values, and that is passed to
            // the button unchanged.
            button.setSelectValueIndex(info.getValues().indexOf(curValue));
            button.setValues(info);
            button.setTreasureBox(info.getTreasureBoxTitle());
            Drawable drawable = null;
            try {
                drawable = context.getDrawable(elements.getIconId());
            } catch (Resources.NotFoundException e) {
                Log.debug(tag, "the elements is null");
            }
            // index of the first item flagged as selected
            int index = 0;
            // If no item has "radio" set true, the loop runs off the end and index equals the item
            // count. With 3 unflagged items it is 3, so the content description below is skipped.
            Iterator<Map<String, Object>> radioIterator = values.iterator();
            while (true) {
                if (!radioIterator.hasNext()) {
                    break;
                }
                Map<String, Object> item = radioIterator.next();
                if (item.get("radio") instanceof Boolean ? ((Boolean) item.get("radio")).booleanValue() : false) {
                    break;
                }
                index++;
            }
            bindButtonValue(holderItem, button, index, drawable);
            // The enable flags are handed to the button, and the result of that call decides
            // whether the treasure box is updated.
            button.isUpdateTreasureBox(button.setElementEnableList(elementEnableList));
            if (index < info.getDescriptionSize()) {
                // The spoken description is the parent element's title followed by the selected
                // item's title.
                button.setContentDescription(elements.getTitleString(context) + info.getDescriptionAt(index));
            }
            button.setOnSelectListener(new ResolutionFpsSelectListener(this, info, listener, button));
        } else {
            return false;
        }
        return true;
    }

    /**
     * For box features the holder's layout children are scanned and the last PopupButton found is
     * returned, or null if there is none. For other features the primary view itself is the
     * button.
     */
    private static PopupButton findPopupButton(RendererItemInfo holderItem) {
        PopupButton button = null;
        if (FeatureUiConfig.isBoxFeature(holderItem.getFeatureId())) {
            int count = holderItem.getPrimaryView() instanceof ViewGroup ? ((ViewGroup) holderItem.getPrimaryView()).getChildCount() : DEFAULT_VALUE;
            ViewGroup group = (ViewGroup) holderItem.getPrimaryView();
            for (int i = DEFAULT_VALUE; i < count; i++) {
                if (group.getChildAt(i) instanceof PopupButton) {
                    button = (PopupButton) group.getChildAt(i);
                }
            }
        } else {
            button = (PopupButton) holderItem.getPrimaryView();
        }
        return button;
    }

    /**
     * For box features, the selected value is set from the index, the last text-group child is
     * located, and the icon and text are applied for the current orientation. For every feature,
     * the value animation is then run when allowed.
     */
    private void bindButtonValue(RendererItemInfo holderItem, PopupButton button, int index, Drawable drawable) {
        FunctionalTextGroupView box = null;
        int childCount = DEFAULT_VALUE;
        if (FeatureUiConfig.isBoxFeature(holderItem.getFeatureId())) {
            button.setCurrentValueFromIndex(index);
            if (holderItem.getPrimaryView() instanceof ViewGroup) {
                childCount = ((ViewGroup) holderItem.getPrimaryView()).getChildCount();
            }
            ViewGroup group = (ViewGroup) holderItem.getPrimaryView();
            for (int i = DEFAULT_VALUE; i < childCount; i++) {
                if (group.getChildAt(i) instanceof FunctionalTextGroupView) {
                    box = (FunctionalTextGroupView) group.getChildAt(i);
                }
            }
            // Only a button with a drawable is recorded, since the map does not accept null values;
            // a later bind replaces the recorded drawable.
            if ((ProductTypeUtil.isBaliProduct() || ProductTypeUtil.isOutFoldProduct()) && drawable != null) {
                this.buttonDrawables.put(button, drawable);
            }
            // In the rotated view, on a portrait pad, or when folded, only text is shown: the text
            // group is linked, the current text is set, and resource 0 clears the image.
            if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
                button.setLandVideoResolutionText(box);
                button.setCurrentTextValue(index);
                button.setImageResource(DEFAULT_VALUE);
            } else {
                // Upright on the checked products, the text group is still linked so the text can
                // follow a later UI type change alongside the icon.
                if (ProductTypeUtil.isBaliProduct() || ProductTypeUtil.isOutFoldProduct()) {
                    button.setLandVideoResolutionText(box);
                }
                button.setImageDrawable(drawable);
                button.setCurrentTextValue(index);
            }
        }
        // Hide at t=1000 and bind at t=1150: the difference is 150, so animation stays off. Bind
        // at t=1250: the difference is 250, which is over 200, so animation is turned back on for
        // this call.
        if (!this.animationEnabled && System.currentTimeMillis() - this.lastHideTime > 200) {
            this.animationEnabled = true;
        }
        button.setAnimationAccordingValue(index, this.animationEnabled);
    }

    /**
     * Called by the UI service on a UI type change. It posts a UiTypeChangeRunnable to the main
     * thread only when the type is non-null and some button has been recorded; isDragging is not
     * used.
     */
    final class UiTypeCallback implements OnUiTypeChangedCallback {
        /**
         * Exposes the outer renderer to UiTypeChangeRunnable, which reads its drawables map and
         * text strategies.
         */
        final PopupButtonRenderer popupButtonRenderer = PopupButtonRenderer.this;

        @Override
        public final void onUiType(UiType uiType, boolean isDragging) {
            if (uiType != null && !buttonDrawables.isEmpty()) {
                HandlerThreadUtil.runOnMainThread(true, new UiTypeChangeRunnable(this, uiType));
            }
        }
    }
}
