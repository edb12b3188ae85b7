/*
 * Exposes the cosplay templates as a selectable camera function. attach loads the template list
 * and registers for template updates, effect-bar resource changes and, for recorder flows,
 * capture-process events. getSupportedValueSet and getUiElements turn that list into values and
 * bar items, and set reacts to a user pick. A local or unknown material goes straight to the
 * static AR interaction listener, while a non-local one goes through setExtend, whose download
 * progress, success and failure are relayed to the effect bar by material index. Material lookups
 * use the shared MaterialData list stored under the cosplay photo mode's class-name key, and
 * detach assumes attach has run, since it uses the parser set there.
 */
package com.huawei.camera2.mode.argifmode;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.ui.utils.resource.EffectBarDataController;
import com.huawei.camera2.ui.utils.resource.ResourceChangeCallback;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.EffectBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cosplay material function, providing the cosplay templates.
 */
public class CosplayMaterialFunction extends FunctionBase implements ResourceChangeCallback {
    private static final String TAG = "CosplayMaterialFunction";
    private static final String PERSIST_KEY = "cosplay_template";
    private static final int NUM_INVALID = -1;
    /**
     * Static, so one listener serves every instance; while it is null, user picks and deletions
     * are not forwarded to the AR engine.
     */
    private static AbstractAREngine.OnArUserInteractionListener onArItemClickedListener;

    /**
     * Refreshed by updateTemplates; when null or empty, getSupportedValueSet returns null and
     * getUiElements returns only the fold icon.
     */
    private List<Template> templates;

    private TemplateParser templateParser = null;

    /**
     * The current selection: written by get from preferences and by set on a user pick, compared
     * in set to detect a change and in processOnDelete to decide whether to reset.
     */
    private String materialName = "";

    /**
     * Per material, whether the effect bar has already been told it is downloading, so repeated
     * progress updates report it once; success and failure reset the entry to false.
     */
    private Map<String, Boolean> isLoadingMap = new HashMap<>();

    /**
     * Set {@link AbstractAREngine.OnArUserInteractionListener} listener.
     *
     * @param listener The listener.
     */
    public static void setOnArUserInteractionListener(AbstractAREngine.OnArUserInteractionListener listener) {
        onArItemClickedListener = listener;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        Log.debug(TAG, "attach");

        // The parser is fetched once and kept across later attach calls.
        if (templateParser == null) {
            templateParser = TemplateParser.getInstance();
        }
        templateParser.addResourceUpdateCallback(updateTemplates);
        templates = ArUtil.getCosplayTemplates();
        // Registered under the simple class name, the same key detach uses to remove it.
        EffectBarDataController.getInstance(environment.getContext()).
                addResourceChangeCallback(this, CosplayMaterialFunction.class.getSimpleName());

        Mode mode = environment.getMode();
        // Only recorder capture flows get the callback that hides the effect bar during capture.
        if (mode != null && mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(hideFeaturesCallBack);
        }
    }

    @Override
    public void detach(boolean isForce) {
        Log.debug(TAG, "detach");
        // Edit mode is left before the callbacks are removed.
        EffectBarDataController.getInstance(env.getContext()).onExitEditMode();
        templateParser.removeResourceUpdateCallback(updateTemplates);
        EffectBarDataController.getInstance(env.getContext()).
                removeResourceChangeCallback(CosplayMaterialFunction.class.getSimpleName());

        Mode mode = env.getMode();
        if (mode != null && mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().removeCaptureProcessCallback(hideFeaturesCallBack);
        }
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.COSPLAY_TEMPLATE;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        Log.debug(TAG, "getSupportedValueSet");
        // A null value set means there is nothing to select.
        if (templates == null || templates.size() == 0) {
            Log.error(TAG, "getSupportedValueSet return null");
            return null;
        }
        // Values are template ids in list order, the same values getUiElements puts on its items.
        List<String> values = new ArrayList<>();
        for (Template template : templates) {
            values.add(template.getId());
        }
        return new ValueSet().setValues(values);
    }

    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Reads the stored option on every call and overwrites materialName as a side effect, so
        // the next user pick is compared against it.
        materialName = PreferencesUtil.readArMaterialOption("");
        return materialName;
    }

    @Override
    public boolean set(@NonNull String value, boolean isPersist, boolean isFromUser, boolean isFromAttach) {
        Log.debug(TAG, "set value:" + value + " isFromUser:" + isFromUser + " isFromAttach:" + isFromAttach);
        // Persisted with the scope key "persist_till_exit" under PERSIST_KEY.
        if (isPersist) {
            persist("persist_till_exit", PERSIST_KEY, value);
        }

        if (isFromUser) {
            // An empty user value skips reporting and the AR listener and only runs the base set.
            if (StringUtil.isEmptyString(value)) {
                return super.set(value, isPersist, isFromUser, isFromAttach);
            }

            // Whether the selected material differs from the current one.
            boolean isMaterialChanged = false;

            // Example: if materialName is "a" and the user picks "a" again, isMaterialChanged
            // stays false, so setExtend will not click again for a download already under way.
            if (!materialName.equals(value)) {
                materialName = value;
                isMaterialChanged = true;
            }
            ReporterWrap.reportStoryModeTemplateSelect(value);

            MaterialItem materialItem = getMaterialFromValue(value);
            // Non-local items go through the download-aware path; local items and values missing
            // from the material list are forwarded directly as a preview.
            if (materialItem != null && !materialItem.isLocal()) {
                setExtend(materialItem, isMaterialChanged);
            } else {
                Log.debug(TAG, "play preview:" + value);
                if (onArItemClickedListener != null) {
                    Log.debug(TAG, "play preview, onArItemClickedListener:" + value);
                    onArItemClickedListener.onItemClicked(value, getDownloadListener(value));
                }
            }
        }
        // The base set runs on every path, including calls not from the user.
        return super.set(value, isPersist, isFromUser, isFromAttach);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        Log.debug(TAG, "getUiElements");
        FixedUiElements uiElements = new FixedUiElements();
        // The icon is set before the empty check, so the bar keeps its fold icon even with no
        // templates.
        uiElements.setIconId(R.drawable.btn_cosplay_bar_fold_unfold_dr_basic);
        if (templates == null || templates.size() == 0) {
            Log.error(TAG, "getUiElements return null");
            return uiElements;
        }
        for (Template template : templates) {
            UiElement uiElement = new UiElement()
                    .setValue(template.getId())
                    .setIconDrawable(template.getThumbnail())
                    .setIconUri(template.getIconUri());
            // The title id is looked up by resource name; 0 means not found, and then the literal
            // title is used, Chinese for simplified and traditional Chinese locales, English
            // otherwise.
            int titleId = ResourceUtil.getStringId(context, template.getTitleId());
            if (titleId != 0) {
                uiElement.setTitleId(titleId);
            } else {
                if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
                    uiElement.setTitleString(template.getTitleCn());
                } else {
                    uiElement.setTitleString(template.getTitleEn());
                }
            }
            // The Template rides along as the extra object so the UI can reach it, including its
            // Loadable state.
            uiElement.setExtraObject(template);
            uiElements.add(uiElement);
        }
        return uiElements;
    }

    @Override
    public void onItemDeleted(int materialIndex) {
        // materialIndex is a position in the mode's material list; a missing list or an
        // out-of-range index is ignored.
        List<MaterialItem> itemList = MaterialData.getMaterialItems().get(
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        if (itemList == null || materialIndex < 0 || materialIndex >= itemList.size()) {
            return;
        }
        String path = itemList.get(materialIndex).getValue();
        Log.debug(TAG, "onItemDeleted position:" + materialIndex + " value:" + path);
        // The effect bar is told of completion only when processOnDelete reports the listener
        // deleted the item.
        MaterialItem materialItem = MaterialData.getMaterialItemByValue(path);
        if (materialItem != null && processOnDelete(materialItem)) {
            EffectBarDataController.getInstance(env.getContext()).onItemDeletedCompleted(materialIndex);
        }
    }

    @Override
    public void notifyConfigurationChanged(boolean isOrientationLandscape, boolean isHalfMirror,
                                              String cameraId, String litePortraitRatio) {
        super.notifyConfigurationChanged(isOrientationLandscape, isHalfMirror, cameraId, litePortraitRatio);
    }

    /**
     * Callback to update templates
     */
    private ResourceUpdateCallback updateTemplates = template -> {
        templates = ArUtil.getCosplayTemplates();
        env.getUiService().notifyDataChanged(FeatureId.COSPLAY_TEMPLATE, false);
    };

    private DownloadProgressListener getDownloadListener(final String value) {
        // Each listener is bound to one material value; success and failure clear the ArUtil
        // downloading mark before the effect bar is updated, and update ignores the byte counts
        // and only keeps the downloading state shown.
        return new DownloadProgressListener() {
            @Override
            public void onSuccess() {
                if (ArUtil.isMaterialItemDownloading(value)) {
                    ArUtil.removeItem(value);
                }
                CosplayMaterialFunction.this.onDownloadSuccess(value);
            }

            @Override
            public void onFail() {
                if (ArUtil.isMaterialItemDownloading(value)) {
                    ArUtil.removeItem(value);
                }
                CosplayMaterialFunction.this.onDownloadFail(value);
            }

            @Override
            public void update(long len, long progress) {
                CosplayMaterialFunction.this.onDownloadUpdate(false, value);
            }
        };
    }

    /**
     * Linear search returning the first item whose value matches; null when the list is missing or
     * the value is empty.
     */
    private MaterialItem getMaterialFromValue(String value) {
        List<MaterialItem> materialItems = MaterialData.getMaterialItems().get(
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        if (materialItems == null || StringUtil.isEmptyString(value)) {
            return null;
        }
        for (int index = 0; index < materialItems.size(); index++) {
            if (value.equals(materialItems.get(index).getValue())) {
                return materialItems.get(index);
            }
        }
        return null;
    }

    /**
     * Same search as getMaterialFromValue but returning the position; NUM_INVALID is passed on
     * unchanged to the effect bar calls.
     */
    private int getMaterialIndex(String value) {
        List<MaterialItem> materialItems = MaterialData.getMaterialItems().get(
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        if (materialItems == null || StringUtil.isEmptyString(value)) {
            return NUM_INVALID;
        }
        for (int index = 0; index < materialItems.size(); index++) {
            if (value.equals(materialItems.get(index).getValue())) {
                Log.debug(TAG, "getMaterialIndex name:" + value + " index:" + index);
                return index;
            }
        }
        return NUM_INVALID;
    }

    private void onDownloadFail(String name) {
        if (StringUtil.isEmptyString(name)) {
            return;
        }
        int materialIndex = getMaterialIndex(name);
        isLoadingMap.put(name, false);
        Log.debug(TAG, "onDownloadFail name:" + name + " materialIndex:" + materialIndex);
        EffectBarDataController.getInstance(env.getContext()).onItemDownloadFailed(materialIndex);
        if (templateParser != null) {
            // After a failure the parser is asked to report a resource change.
            templateParser.resourceChanged();
        }
    }

    private void onDownloadSuccess(String name) {
        if (StringUtil.isEmptyString(name)) {
            return;
        }
        int materialIndex = getMaterialIndex(name);
        isLoadingMap.put(name, false);
        Log.debug(TAG, "onDownloadSuccess name:" + name + " materialIndex:" + materialIndex);
        MaterialItem materialItem = getMaterialFromValue(name);
        if (materialItem != null) {
            // The item is marked downloaded in MaterialData before the effect bar is told; when
            // the value is no longer in the list, no completion is sent.
            MaterialData.updateMaterialItems(materialItem,
                    "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", true);
            EffectBarDataController.getInstance(env.getContext()).onItemDownloadCompleted(materialIndex);
        }
    }

    private void onDownloadUpdate(boolean isFirst, String name) {
        if (StringUtil.isEmptyString(name)) {
            return;
        }
        // Trace: setExtend calls with isFirst true, so downloading is shown and the entry becomes
        // true; later progress calls see true and do nothing; after success or failure the entry
        // is false, so the next update shows downloading again.
        if (isLoadingMap.containsKey(name)) {
            if (isFirst || !isLoadingMap.get(name)) {
                int materialIndex = getMaterialIndex(name);
                EffectBarDataController.getInstance(env.getContext()).onItemDownloading(materialIndex);
                isLoadingMap.put(name, true);
            }
        } else {
            int materialIndex = getMaterialIndex(name);
            EffectBarDataController.getInstance(env.getContext()).onItemDownloading(materialIndex);
            isLoadingMap.put(name, true);
        }
    }

    private boolean processOnDelete(MaterialItem materialItem) {
        boolean result = false;
        // Without the listener the result stays false and MaterialData is left untouched.
        if (materialItem != null && onArItemClickedListener != null) {
            result = onArItemClickedListener.onItemDeleted(materialItem.getValue());
            // Deleting the current selection also resets the AR effect.
            if (materialItem.getValue().equals(materialName)) {
                onArItemClickedListener.onReset();
            }
            // The item is marked not downloaded whatever the listener returned.
            MaterialData.updateMaterialItems(materialItem,
                    "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", false);
        }
        Log.debug(TAG, "processOnDelete result:" + result);
        return result;
    }

    private void setExtend(MaterialItem materialItem, boolean isMaterialChanged) {
        String value = materialItem.getValue();
        if (onArItemClickedListener != null) {
            // When the value is not already downloading, a missing local path shows the
            // downloading state at once, then the pick is forwarded; during a download the pick is
            // forwarded again only when the user switched materials.
            if (!ArUtil.isDownloadingListContains(value)) {
                if (StringUtil.isEmptyString(materialItem.getLocalPath())) {
                    onDownloadUpdate(true, value);
                }
                ArUtil.setMaterialItemDownloading(value, false);
                onArItemClickedListener.onItemClicked(value, getDownloadListener(value));
            } else if (isMaterialChanged) {
                onArItemClickedListener.onItemClicked(value, getDownloadListener(value));
            }
        }
    }

    /**
     * Hides the integrated effect bar when a capture is being prepared and shows it again when the
     * capture is canceled, fails or completes.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideFeaturesCallBack = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            setEffectBarVisibility(View.INVISIBLE);
        }

        @Override
        public void onCaptureProcessCanceled() {
            setEffectBarVisibility(View.VISIBLE);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            setEffectBarVisibility(View.VISIBLE);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            setEffectBarVisibility(View.VISIBLE);
        }

        private void setEffectBarVisibility(int visibility) {
            // With no environment attached there is no UI service to reach, so nothing is done.
            if (env == null) {
                return;
            }
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(env.getContext());
            Container container = uiService.getUiLayoutManager().getContainer(Location.EFFECT_BAR);
            // Only an EffectBar container supports the integrated-bar visibility call; any other
            // container is left as is.
            if (container instanceof EffectBar) {
                ((EffectBar) container).setVisibilityForIntegratedBar(visibility);
            }
        }
    };
}
