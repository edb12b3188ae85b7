/*
 * Renders a feature as a single-line menu item backed by a single-choice radio list dialog. render
 * builds the item and a dialog builder. setValueAndListener sets the dialog title, builds the rows
 * as maps keyed "value", "title", "previous_title", "subtitle" and "radio", and wires the item's
 * click listener. The static helpers show those rows in a RadioListView and apply the clicked
 * choice. The renderer's dialog field and last click time are shared between these helpers, and
 * the dialog builder stored by render is required by both setValueAndListener and
 * showSingleChoiceDialog.
 */
package com.huawei.camera2.uiservice.renderer;

import app.resolution.ResolutionDescriptionHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogRotateWrapper;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.RadioListView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import surfaceinfo.FeatureSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RadioListRenderer implements RendererInterface {
    public static final int DEFAULT_INDEX = 0;

    private static final String TAG = "UI_" + RadioListRenderer.class.getSimpleName();

    /** Title resource ids of the voice capture values. */
    private final Map<String, Integer> titleIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            // Every voice capture value passed to generateData needs an entry here, because its id
            // is unboxed to load the row title.
            put("Off", 2131887130);
            put("Volume", 2131888271);
            put("Recognition", 2131888267);
        }
    });

    /**
     * Only "Volume" and "Recognition" have subtitles, so "Off" rows get none. The Recognition text
     * is chosen once, when the renderer is constructed.
     */
    private final Map<String, Integer> subtitleIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("Volume", 2131886096);
            put("Recognition", Util.isSimplifiedChinese() ? 2131888266 : 2131888265);
        }
    });

    /**
     * Holds the most recently shown dialog. It is used to refuse a second show while visible and
     * is cancelled after a list click.
     */
    private AlertDialog dialog;
    private final Context context;
    private FunctionEnvironmentInterface functionEnvironment;

    private final ResolutionDescriptionHelper listBuilder;

    /**
     * Time in milliseconds of the previous dialog list click; 0 means there has been no click yet,
     * so the first click is never debounced.
     */
    private long lastClickTime = 0;

    RadioListRenderer(Context context, ResolutionDescriptionHelper listBuilder) {
        this.context = context;
        this.listBuilder = listBuilder;
    }

    public final void setFunctionEnvironment(FunctionEnvironmentInterface functionEnv) {
        this.functionEnvironment = functionEnv;
    }

    /**
     * Only unfixed or fixed elements get a menu item; any other element kind returns null. The
     * dialog builder created here is reused later by setValueAndListener and
     * showSingleChoiceDialog.
     */
    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        UiElementInterface element = params.getUiElement();
        if ((element instanceof UnfixedUiElementsInterface) || (element instanceof FixedUiElementsInterface)) {
            RendererItemInfo itemInfo = new RendererItemInfo();
            SingleLineMenuItem singleListMenuItem = new SingleLineMenuItem(context);

            // An icon id of 0 means there is no icon resource, so the icon view is hidden instead.
            if (params.getUiElement().getIconId() != 0) {
                singleListMenuItem.setIcon(context.getDrawable(params.getUiElement().getIconId()));
            } else {
                singleListMenuItem.setIconVisibility(View.GONE);
            }

            if (params.getUiElement().getTitleString(context) != null) {
                singleListMenuItem.setTitle(params.getUiElement().getTitleString(context));
            }
            applyRemark(singleListMenuItem, params.getUiElement());
            // A view id of 0 leaves the item's id unchanged.
            if ((params.getUiElement() != null) && (params.getUiElement().getViewId() != 0)) {
                int uiElementId = params.getUiElement().getViewId();
                singleListMenuItem.setId(uiElementId);
            }

            itemInfo.setPrimaryView(singleListMenuItem);
            itemInfo.setDialogBuilder(new AlertDialog.Builder(context, UiUtil.getDialogTheme(context)));

            // The label is set only when the entry text is non-empty.
            if (!TextUtils.isEmpty(params.getUiElement().getTreasureBoxEntryText())) {
                itemInfo.setLabel(params.getUiElement().getTreasureBoxEntryText());
            }
            return itemInfo;
        } else {
            return null;
        }
    }

    /**
     * The enabled flag is also stored as a view tag, which showSingleChoiceDialog checks to refuse
     * opening on a disabled item.
     */
    @Override
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean isEnabled) {
        itemInfo.getPrimaryView().setEnabled(isEnabled);
        itemInfo.getPrimaryView().setTag(R.id.view_is_disabled_tag, isEnabled);
        View view = itemInfo.getPrimaryView();
        if (isEnabled) {
            AccessibilityUtil.addClickAccessibility(view);
        } else {
            AccessibilityUtil.removeClickAccessibility(view);
        }
    }

    /**
     * Rebuilds the rows for curValue on every call and shows the checked row's title as the item's
     * current value. It replaces the item's click listener rather than adding another, and always
     * returns true.
     */
    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull final String curValue,
            @NonNull UiElementInterface element, @NonNull final OnValueChangeListener listener) {
        AlertDialog.Builder dialogBuilder = itemInfo.getDialogBuilder();
        dialogBuilder.setTitle(element.getTitleString(context));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> data = (List<Map<String, Object>>) (List<?>) generateData(itemInfo, element, curValue);
        setCurrentValue(itemInfo, curValue, data);

        bindItemClickListener(itemInfo.getPrimaryView(), new RadioViewClickListener(this, data, itemInfo, listener));
        if (itemInfo.getPrimaryView() instanceof SingleLineMenuItem) {
            applyRemark((SingleLineMenuItem) itemInfo.getPrimaryView(), element);
        }

        return true;
    }

    /**
     * Uses the first row whose "radio" flag is Boolean.TRUE, preferring "previous_title" over
     * "title". For rows Off (false) and Volume (true), Volume's title is shown. If no row is
     * checked, or the title is not a String, the shown value stays unchanged.
     */
    private void setCurrentValue(@NonNull RendererItemInfo itemInfo, String curValue, List<?> data) {
        for (Object dataItem : data) {
            if (dataItem instanceof Map) {
                Map<?, ?> dataItemMap = (Map<?, ?>) dataItem;
                if (Boolean.TRUE.equals(dataItemMap.get("radio"))) {
                    Object title = dataItemMap.get("previous_title");
                    if (title == null) {
                        title = dataItemMap.get("title");
                    }
                    if (title instanceof String) {
                        ((SingleLineMenuItem) itemInfo.getPrimaryView()).setCurrentValue((String) title);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds dialog rows from one of three sources, picked in order: voice capture values with
     * local titles, other value lists via the resolution helper, or a fixed element's child
     * elements.
     */
    private List<Map<String, Object>> generateData(@NonNull RendererItemInfo itemInfo, @NonNull UiElementInterface element,
                                                   @NonNull String curValue) {

        // Every voice capture row is enabled and shares one view id; its title and previous_title
        // hold the same string.
        if (itemInfo.getFeatureId() == FeatureId.VOICE_CAPTURE_MODE) {
            List<String> values = ((UnfixedUiElementsInterface) element).getValues();
            List<Map<String, Object>> data = new ArrayList<>(10);
            for (String value : values) {
                Map<String, Object> item = new ArrayMap<>();
                item.put("enabled", true);
                // Exactly the rows equal to curValue are marked checked.
                item.put("radio", value.equals(curValue));
                item.put("viewId", R.id.voice_capture_plugin_item);
                String title = context.getString(titleIds.get(value));
                item.put("title", title);
                item.put("previous_title", title);
                Set<String> subTitleKeys = subtitleIds.keySet();
                if (subTitleKeys.contains(value)) {
                    item.put("subtitle", context.getString(subtitleIds.get(value)));
                }
                item.put("value", value);
                data.add(item);
            }
            return data;
        } else if (element instanceof UnfixedUiElementsInterface) {
            List<String> values = ((UnfixedUiElementsInterface) element).getValues();
            final FeatureId featureId = itemInfo.getFeatureId();
            return listBuilder.getResolutionItems(values, curValue, featureId);
        } else {
            // Any element reaching this branch must be fixed, otherwise the cast throws
            // ClassCastException.
            FixedUiElementsInterface fixedElement = (FixedUiElementsInterface) element;
            List<Map<String, Object>> data = new ArrayList<>(10);

            for (UiElementInterface childElement : fixedElement.getChildElements()) {
                Map<String, Object> item = new ArrayMap<>();
                item.put("value", childElement.getValue());
                if (childElement.getTitleString(context) != null) {
                    item.put("title", childElement.getTitleString(context));
                }

                // Without a current value no row carries a radio flag, so setCurrentValue shows
                // nothing.
                if (curValue != null) {
                    item.put("radio", curValue.equals(childElement.getValue()));
                }

                int remarkId = childElement.getRemarkId();
                String remarkStr = childElement.getRemarkString(context);
                // A non-empty remark string wins over the remark resource id. With no string and
                // an id of 0, the row has no subtitle.
                if (remarkStr != null && remarkStr.length() > 0) {
                    item.put("subtitle", remarkStr);
                } else {
                    if (remarkId != 0) {
                        item.put("subtitle", context.getString(remarkId));
                    }
                }

                data.add(item);
            }
            return data;
        }
    }

    /**
     * On car devices the listener goes on the menu item's inner single item view when that view
     * exists, otherwise on the item itself.
     */
    private void bindItemClickListener(@NonNull View view, @NonNull final View.OnClickListener listener) {
        if (FeatureSwitch.isCarDevice()) {
            if (view instanceof SingleLineMenuItem) {
                View singleItemView = ((SingleLineMenuItem) view).getSingleItem();
                if (singleItemView != null) {
                    view = singleItemView;
                }
            }
        }
        view.setOnClickListener(listener);
    }

    /**
     * Applies a clicked dialog row. It ignores rapid repeats, reports a newly chosen value and
     * title to the listener, shows the title on the menu item, and then closes the dialog.
     */
    public static void onDialogItemClick(RadioListRenderer renderer, RadioListView dialogListView,
            List<Map<String, Object>> data, OnValueChangeListener listener, RendererItemInfo itemInfo, int position) {
        // lastClickTime is updated even for ignored clicks, so each click is measured from the one
        // before. With clicks at t, t+500 and t+1100 ms, the second and third are both ignored.
        long now = System.currentTimeMillis();
        long lastClickTime = renderer.lastClickTime;
        renderer.lastClickTime = now;
        // ignore a click that follows the previous one within 700 ms
        if (lastClickTime != 0 && now - lastClickTime < 700) {
            return;
        }

        // Clicking the already checked row skips the listener but still falls through to cancel
        // the dialog.
        if (dialogListView.getCheckedItem() == position) {
            Log.info(TAG, "abandon, checked the same position: " + position);
        } else {
            // The row is checked before the bounds test, so an out-of-range position returns
            // without cancelling the dialog.
            dialogListView.checkItem(position);

            if (position < 0 || position >= data.size()) {
                return;
            }
            Map<?, ?> item = data.get(position);

            Object valueInfo = item.get("value");
            Object titleInfo = item.get("previous_title");
            if (titleInfo == null) {
                titleInfo = item.get("title");
            }

            // Both entries must be strings; otherwise the check mark moves, but no value is
            // reported and the dialog still closes.
            if ((valueInfo instanceof String) && (titleInfo instanceof String)) {
                String clickedValue = (String) valueInfo;
                String clickedTitle = (String) titleInfo;

                listener.onValueChanged(clickedValue, clickedTitle);
                ((SingleLineMenuItem) itemInfo.getPrimaryView()).setCurrentValue(clickedTitle);
                Log.debug(TAG, "radio menu onclick to {}", clickedTitle);
            }
        }

        // The dialog is cancelled for both the same-row and the new-row cases.
        if (renderer.dialog != null) {
            renderer.dialog.cancel();
        }
    }

    /**
     * Builds and shows the radio list dialog for the item, unless the item is disabled or a dialog
     * is already visible.
     */
    @SuppressWarnings("PMD.LooseCoupling")
    public static void showSingleChoiceDialog(RadioListRenderer renderer, final List<Map<String, Object>> data,
            final RendererItemInfo itemInfo, final OnValueChangeListener listener, View view) {
        // Only an explicit FALSE tag, set by setEnabled(false), blocks the dialog; a missing tag
        // lets it open.
        Object isDisabled = view.getTag(R.id.view_is_disabled_tag);
        if (Boolean.FALSE.equals(isDisabled)) {
            return;
        }
        Log.debug(TAG, "show dialog in single choice");

        // The dialog is not reopened while this renderer's dialog is visible or, through the
        // rotate wrapper, while any dialog is visible.
        if (renderer.dialog != null && renderer.dialog.isShowing()) {
            Log.debug(TAG, "onClick: dialog is showing!");
            return;
        }

        Context context = renderer.context;
        DialogWrapper dialogWrapper = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getDialogWrapper();
        if (dialogWrapper instanceof DialogRotateWrapper) {
            if (((DialogRotateWrapper) dialogWrapper).isAnyDialogShowing()) {
                Log.debug(TAG, "Has dialog shown, return.");
                return;
            }
        }

        // The extended theme is preferred, with Holo Light as the fallback. If neither resolves,
        // the context theme is left as it is; otherwise the renderer's context itself is
        // re-themed.
        int themeId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (themeId <= 0) {
            Log.debug(TAG, "Not supported HMOShwext Theme");
            themeId = context.getResources().getIdentifier("android:style/Theme.Holo.Light", null, null);
        }
        if (themeId > 0) {
            context.setTheme(themeId);
        }

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        final RadioListView dialogListView = new RadioListView(context);
        dialogListView.setData(data);
        dialogListView.update();
        if (FeatureSwitch.isCarDevice()) {
            dialogListView.setSelector(2131101176);
            dialogListView.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(2131166504));
        }
        dialogListView.setOnItemClickListener(new RadioItemClickListener(renderer, dialogListView, data, listener, itemInfo));
        container.addView(dialogListView);

        // The resolution description is appended below the list only for the video resolution
        // feature in video mode; a null container is skipped.
        if (renderer.functionEnvironment != null
                && "com.huawei.camera2.mode.video.VideoMode".equals(renderer.functionEnvironment.getModeName())
                && itemInfo.getFeatureId() == FeatureId.VIDEO_RESOLUTION) {
            LinearLayout itemContainer = ResolutionDescriptionHelper.createResolutionDescription(context,
                    renderer.functionEnvironment);
            if (itemContainer != null) {
                container.addView(itemContainer);
            }
        }

        // Wrapping the list in a ScrollView lets a long list, plus its description, scroll inside
        // the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.addView(container);

        AlertDialog.Builder dialogBuilder = itemInfo.getDialogBuilder().setView(scrollView);
        // Non-car products get a negative button and do not close on an outside touch; car
        // products close on an outside touch instead.
        if (!ProductTypeUtil.isCarProduct()) {
            dialogBuilder.setNegativeButton(2131887083, new CancelClickListener());
        }
        // Each show creates a new dialog from the builder made in render. It is stored so
        // onDialogItemClick can cancel it and later clicks can detect it showing.
        renderer.dialog = itemInfo.getDialogBuilder().show();
        renderer.dialog.setCanceledOnTouchOutside(ProductTypeUtil.isCarProduct());
        dialogWrapper.bind(renderer.dialog, null);
    }

    /**
     * A nonzero remark id wins over the remark string; with neither, the remark is cleared with
     * null.
     */
    private void applyRemark(SingleLineMenuItem singleLineMenuItem, UiElementInterface uiElement) {
        if (uiElement.getRemarkId() != 0) {
            singleLineMenuItem.setRemark(context.getString(uiElement.getRemarkId()));
        } else {
            if (uiElement.getRemarkString(context) == null) {
                singleLineMenuItem.setRemark(null);
                Log.info(TAG, "No Remark message!");
            } else {
                singleLineMenuItem.setRemark(uiElement.getRemarkString(context));
            }
        }
    }
}
