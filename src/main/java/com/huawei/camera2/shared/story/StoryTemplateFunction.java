/*
 * Exposes story-template selection as a camera function and acts as the mode's delegator, handing
 * capture to a StoryController. The supported values are the template ids from TemplateManager,
 * followed by a "themeMarket" entry when the manager is enabled, and the chosen id is persisted
 * under "persist_on_awhile"/"story_template". attach must run before capture, detach or
 * showDialog, because it builds the install dialog, the template manager and the controller's
 * activation. A "RESOURCE_ID" extra in the launching activity's intent is resolved in getSegment
 * to a downloaded template id, then removed from the intent so it is applied once. Capture is
 * refused, and an install prompt shown, when AppUtil reports a required package missing.
 */
package com.huawei.camera2.shared.story;

import app.belmetra.StoryTemplateListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.nordaren.UnselectableMarker;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.ModeDelegator;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.template.TemplateInfo;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.shared.story.template.TemplateParser;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;

import intents.BundleReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Story template function.
 */
public final class StoryTemplateFunction extends FunctionBase implements ModeDelegator {
    public static final int INITIAL_VALUE = 0;
    /**
     * Monitor that serialises removal of the "RESOURCE_ID" extra in clearResourceIdExtra.
     */
    private final Object lock = new Object();
    /**
     * Template snapshot; when null or empty, both getSupportedValueSet and getUiElements return
     * null.
     */
    private List<Template2> templates;
    /**
     * Stays null until attach or getSegment fetches the shared instance.
     */
    private TemplateManager templateManager = null;

    /**
     * Created lazily by whichever of attach, getSegment, getCurrentTemplate, get or
     * getCurrentIndex runs first, so the others reuse the same controller.
     */
    private StoryController controller;
    /**
     * Built only in attach, so showDialog dereferences null if attach has not run.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Last dialog shown; it is checked so a second capture does not stack another copy on top of
     * one still showing.
     */
    private AlertDialog confirmDialog;
    /**
     * Registered with the template manager in attach only when it is enabled, and removed in
     * detach.
     */
    private StoryTemplateListener templateListener = new StoryTemplateListener(this);

    /**
     * Shows the install prompt only when none is currently showing and a UI service exists. The
     * dialog cannot be cancelled by an outside touch and is bound to the UI service's dialog
     * wrapper. capture posts this call to the main thread.
     */
    public static void showDialog(StoryTemplateFunction function) {
        Dialog dialog = function.confirmDialog;
        if (dialog == null || !dialog.isShowing()) {
            UiServiceInterface uiService = function.env.getUiService();
            if (uiService != null) {
                function.confirmDialog = function.dialogBuilder.show();
                function.confirmDialog.setCanceledOnTouchOutside(false);
                uiService.getDialogWrapper().bind(function.confirmDialog, null);
            }
        }
    }

    /**
     * Applies a chosen template id. It sets the feature value and notifies the UI, persists the
     * id, and drops the intent extra so it is not applied again. Then, if a controller exists, it
     * calls that controller's static hook. The UI service is dereferenced without a null check.
     */
    public static void selectTemplate(StoryTemplateFunction function, String templateId, Context context) {
        UiServiceInterface uiService = function.env.getUiService();
        FeatureId featureId = FeatureId.STORY_TEMPLATE;
        uiService.setFeatureValue(featureId, templateId, true, true);
        function.env.getUiService().notifyDataChanged(featureId, true);
        function.persistAll("persist_on_awhile", "story_template", templateId);
        function.clearResourceIdExtra(context);
        StoryController storyController = function.controller;
        if (storyController != null) {
            StoryController.access$9200(storyController);
        }
    }

    /**
     * Assumes confirmDialog is non-null; detach checks this before posting the call.
     */
    public static void dismissDialog(StoryTemplateFunction function) {
        function.confirmDialog.dismiss();
    }

    /**
     * Reloads the template list and pushes it to both this function and the controller, then
     * notifies the UI. Both templateManager and controller must already exist.
     */
    public static void refreshTemplates(StoryTemplateFunction function) {
        List<Template2> allTemplates = function.templateManager.getAllTemplates(false);
        function.templates = allTemplates;
        function.controller.setTemplates(allTemplates);
        function.env.getUiService().notifyDataChanged(FeatureId.STORY_TEMPLATE, false);
    }

    /**
     * Sets the feature to the controller's preferred template for the resource id. When the camera
     * environment has a StartPreviewManager, it restarts the preview on the mode-switch thread,
     * then clears the intent extra.
     */
    public static void applyResourceTemplate(StoryTemplateFunction function, String resourceId, Context context) {
        function.env.getUiService().setFeatureValue(FeatureId.STORY_TEMPLATE,
            function.controller.getPreferredTemplate(resourceId).getTemplateId(), true, true);
        StartPreviewManager manager = ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class);
        if (manager != null) {
            HandlerThreadUtil.runOnModeSwitchThread(() -> manager.restartPreview());
        }
        function.clearResourceIdExtra(context);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        // The base attach runs first because the steps below read env.
        super.attach(env);

        dialogBuilder = new AlertDialog.Builder(env.getContext());
        dialogBuilder.setMessage(R.string.story_mode_install_themeApp_content);
        dialogBuilder.setPositiveButton(R.string.remind_later,
            new MarketLaunchListener(env));
        dialogBuilder.setNegativeButton(R.string.cancel_download_button,
            new EmptyClickListener());

        templateManager = TemplateManager.getInstance(env.getContext().getApplicationContext());
        templates = templateManager.getAllTemplates(true);
        // The listener is added only when the manager is enabled, but detach removes it
        // unconditionally.
        if(templateManager.isEnabled()) {
            templateManager.addListener(templateListener);
        }

        // A controller created earlier by a lazy getter is kept and activated here rather than
        // replaced.
        if (controller == null) {
            controller = new StoryController(env.getContext());
        }
        controller.activate(env.getMode(), env.getModeConfiguration());
        // Registering as delegator routes the mode plugin's capture through this function; detach
        // clears it.
        env.getModePlugin().setDelegator(this);
    }

    @Override
    public boolean capture(@NonNull CaptureParameter parameter) {
        // Returning false here aborts the capture; the prompt is posted to the main thread because
        // capture may arrive on another thread.
        if(!AppUtil.isAppInstalled("com.huawei.videoeditor")) {
            Log.info("l", "com.huawei.videoeditor has not been installed.");
            HandlerThreadUtil.runOnMainThread(() -> showDialog(this));
            return false;
        }
        return controller.handleCapture(parameter);
    }

    @Override
    public void detach(boolean switchingToAnotherMode) {
        super.detach(switchingToAnotherMode);
        controller.deactivate(switchingToAnotherMode);
        env.getModePlugin().setDelegator(null);
        templateManager.removeListener(templateListener);
        if (confirmDialog != null && confirmDialog.isShowing()) {
            // Dismissal is posted to the main thread, like the show.
            HandlerThreadUtil.runOnMainThread(() -> dismissDialog(this));
        }
    }

    /**
     * Picks the preview segment from the launch intent. Without a "RESOURCE_ID" extra, it uses the
     * current value with restore false. With an extra that resolves to a downloaded template, it
     * checks whether any template has dual-video segments. If so, and the preferred template for
     * that id is a saved draft with a different id, it posts a refresh-and-apply to the main
     * thread and returns the segment for the id with restore true. In every other resolved case,
     * it persists the id, clears the extra and returns getPreviewSegment(null, false).
     */
    @Nullable
    public Segment getSegment(Context context) {
        if (controller == null) {
            controller = new StoryController(context);
        }
        if (templateManager == null) {
            templateManager = TemplateManager.getInstance(context);
        }
        // The cast requires context to be an Activity; any other context throws ClassCastException
        // here.
        BundleReader activityExtras = ActivityUtil.getActivityExtras((Activity) context);
        Optional<String> resourceId = activityExtras != null
            ? Optional.ofNullable(activityExtras.getString("RESOURCE_ID")) : Optional.empty();
        boolean isRestoreApplied = false;
        if (resourceId.isPresent()) {
            // An id that matches no downloaded template gives empty, and then the extra is left in
            // the intent.
            Optional<String> resourceIdStr = resourceId.flatMap(this::resolveResourceId);
            Log.info("l", "set resource id = " + resourceIdStr);

            if (resourceIdStr.isPresent()) {
                String resourceIdStrGet = resourceIdStr.get();
                if (templateManager == null) {
                    templateManager = TemplateManager.getInstance(env.getContext());
                }

                boolean needRestore = templateManager.getAllTemplates(false)
                    .stream()
                    .anyMatch(Template2::hasDualVideoSegments);
                if (needRestore) {
                    final Template2 lastTemplate = controller.getPreferredTemplate(resourceIdStrGet);
                    if (lastTemplate.hasBeenSaveAsDraft() && !lastTemplate.getTemplateId()
                        .equals(resourceIdStrGet)) {
                        HandlerThreadUtil.runOnMainThread(() ->
                            showRestoreDialog(lastTemplate, context, resourceIdStrGet));
                        isRestoreApplied = true;
                    } else {
                        persistAll("persist_on_awhile", "story_template",
                            resourceIdStrGet);
                        clearResourceIdExtra(context);
                    }
                } else {
                    persistAll("persist_on_awhile", "story_template",
                        resourceIdStrGet);
                    clearResourceIdExtra(context);
                }
                if (isRestoreApplied) {
                    return controller.getPreviewSegment(resourceIdStrGet, true);
                }
            }
            // Reached both when resolution fails and when the id was persisted without a restore.
            return controller.getPreviewSegment(null, false);
        }

        // isRestoreApplied is still false on this path.
        return controller.getPreviewSegment(
            get(ConflictParamInterface.EMPTY_CONFLICT_PARAM), isRestoreApplied);
    }

    @Nullable
    public Template2 getCurrentTemplate(Context context) {
        if (controller == null) {
            controller = new StoryController(context);
        }
        // get(null) passes null to a parameter marked @NonNull; the shown get never reads it.
        return controller.getPreferredTemplate(get(null));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflict) {
        if (controller == null) {
            controller = new StoryController(env.getContext());
        }
        Template2 lastTemplate = controller.getLastTemplate();
        if (lastTemplate != null && controller.loadDraft(lastTemplate)) {
            return lastTemplate.getTemplateId();
        }
        String current = read("persist_on_awhile",
            "story_template", null);
        ValueSetInterface valueSet = getSupportedValueSet();
        if (valueSet != null
            && valueSet.getValues().size() > 0
            && (current == null || !valueSet.getValues().contains(current))) {
            // A non-null value set implies a non-empty template list, so index 0 is always a
            // template id and never "themeMarket".
            current = valueSet.getValues().get(0);
            persist("persist_on_awhile", "story_template", current);
        }
        return current;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.STORY_TEMPLATE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Values keep template order; "themeMarket" is appended last, only for an enabled manager.
        if (templates == null || templates.size() == 0) {
            return null;
        }
        List<String> valueList = new ArrayList<>();
        for (Template2 tmp : templates) {
            valueList.add(tmp.getTemplateId());
        }
        if(templateManager != null && templateManager.isEnabled()) {
            valueList.add("themeMarket");
        }
        return new ValueSet().setValues(valueList);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Each template becomes one element carrying the template as extra object; an enabled
        // manager adds a trailing market entry.
        if (templates == null || templates.size() == 0) {
            return null;
        }
        FixedUiElements uiElements = new FixedUiElements();
        uiElements.setIconId(R.drawable.mode_arview_n);
        for (Template2 template : templates) {
            UiElement uiElement = new UiElement()
                .setValue(template.getTemplateId())
                .setIconDrawable(template.getThumbnail());
            int titleId = ResourceUtil.getStringId(context, template.getTitleId());
            // Zero means no string resource matched the template's title name, so the title falls
            // back to the Chinese or English text depending on the locale check.
            if(titleId != 0){
                uiElement.setTitleId(titleId);
            } else {
                uiElement.setTitleString(LocalizeUtil.isChineseSimplifiedAndTraditional()
                    ? template.getTitleCn() : template.getTitleEn());
            }
            uiElement.setExtraObject(template);
            uiElements.add(uiElement);
        }
        if(templateManager != null && templateManager.isEnabled()) {
            // The market entry carries an UnselectableMarker as its extra object, where templates
            // carry their Template2.
            UnselectableMarker unselectableMarker = new UnselectableMarker();
            UiElement marketEntrance = new UiElement().setValue("themeMarket")
                .setIconId(R.drawable.ic_common_market_n)
                .setDescriptionString(context.getString(R.string.story_template_market_text))
                .setExtraObject(unselectableMarker);
            uiElements.add(marketEntrance);
        }
        return uiElements;
    }

    /**
     * Returns the template parser's template whose id is the current value, or null when none has
     * that id.
     *
     * @param context the context the parser is read with
     * @return the current template, or null
     */
    @Nullable
    public Template readCurrentTemplate(Context context) {
        String templateId = get(ConflictParamInterface.EMPTY_CONFLICT_PARAM);
        // Ids are compared with equals on the parser's ids, so a null current value matches
        // nothing and returns null.
        for (Template template : TemplateParser.getInstance(context).getAllTemplates()) {
            if (template.getId().equals(templateId)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Returns the clips time axis the story controller shows now, or null when none is shown.
     *
     * @param context the context, unused as the controller holds the axis
     * @return the time axis, or null
     */
    @Nullable
    public ClipsTimeAxis readCurrentClipsTimeAxis(Context context) {
        return controller == null ? null : controller.timeAxis;
    }

    /**
     * Lazily creates the controller with the given context, so it works before attach.
     */
    @Nullable
    public int getCurrentIndex(Context context) {
        if (controller == null) {
            controller = new StoryController(context);
        }
        return controller.getCurrentSegmentIndex();
    }

    @Override
    public boolean needShowTimer() {
        return false;
    }

    @Override
    public boolean set(@NonNull String value, boolean needRestart, boolean broadcast, boolean forceStorage) {
        // A broadcast "themeMarket" opens the market dialog and returns true, without persisting,
        // reporting or calling super. Without broadcast, the value falls through like any other.
        if(value.equals("themeMarket") && broadcast) {
            TemplateManager.showGotoMarketDialog(env.getContext());
            return true;
        }
        // Persisted only when storage is forced or a restart is needed.
        if (forceStorage || needRestart) {
            persist("persist_on_awhile", "story_template", value);
        }
        if (broadcast) {
            ReporterWrap.reportStoryModeTemplateSelect(value);
        }
        return super.set(value, needRestart, broadcast, forceStorage);
    }

    /**
     * Removing the extra keeps getSegment from applying the same resource id again; non-Activity
     * contexts are ignored.
     */
    private void clearResourceIdExtra(Context context) {
        synchronized (lock) {
            if (!(context instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            intent.removeExtra("RESOURCE_ID");
        }
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Without a dynamic mode group the function is unavailable, whatever the base class
        // decides.
        if (env.getMode().getDynamicModeGroup() == null) {
            return false;
        }
        return super.isAvailable(env);
    }

    /**
     * Despite the name, this shows no dialog: it reloads templates, then applies the resource's
     * template and restarts the preview.
     */
    private void showRestoreDialog(final Template2 template2, final Context context, final String resourceId) {
        refreshTemplates(StoryTemplateFunction.this);
        applyResourceTemplate(StoryTemplateFunction.this, resourceId, context);
    }


    private Optional<String> resolveResourceId(String resId) {
        // Returns the id of the first downloaded template whose info key equals resId; templates
        // without info are skipped, and no match gives empty.
        final List<Template2> downloadTemplates = templateManager.getDownloadTemplates();
        for (Template2 template : downloadTemplates) {
            TemplateInfo info = template.getInfo();
            if (info != null) {
                String key = info.getKey();
                if (resId.equals(key)) {
                    String templateId = template.getTemplateId();
                    Log.info("l", "the template id of " + resId + " is "
                            + templateId);
                    return Optional.ofNullable(templateId);
                }
            }
        }
        return Optional.empty();
    }

}
