/*
 * Presents the story-creator modes as one dynamic mode group and supplies the mode, camera and
 * feature rules for the current story segment. Unless the story mode is integrated,
 * createGroupEntry hides the story mode's own entry and puts a single group entry in its place.
 * The template, segment and index all come from StoryTemplateFunction using the context stored by
 * init, so those reads receive null as context until init has run.
 */
package com.huawei.camera2.shared.story;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.helper.util.LogHelper;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeConfig;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.util.IntegratedModeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryModeGroup implements DynamicModeGroup {
    private static final String NAME = "DynamicStoryModeGroup";
    private static final String GROUP_MODE_NAME = "com.huawei.camera2.mode.story.StoryMode";
    private final StoryTemplateFunction storyTemplateFunction;
    private Context context;

    public StoryModeGroup(StoryTemplateFunction storyTemplateFunction) {
        this.storyTemplateFunction = storyTemplateFunction;
    }

    @Nullable
    @Override
    public ModeEntry createGroupEntry(@NonNull List<ModeEntry> modes) {
        // In integrated mode the story mode keeps its own entry and no group entry is built.
        if (IntegratedModeUtil.isIntegratedMode(GROUP_MODE_NAME)) {
            return null;
        }
        ModeEntry story = findEntry(modes, GROUP_MODE_NAME);
        if (story != null) {
            // The found entry is hidden so that only the group entry, named by getName, is shown.
            story.hide();
            return new ModeEntry(getName(), R.string.mode_name_storycreator, R.string.mode_desc_story,
                    R.drawable.ic_camera_modes_story);
        }
        return null;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Linear search by exact name; returns the first match, or null when nothing matches, which
     * makes createGroupEntry return null.
     */
    private static ModeEntry findEntry(@NonNull List<ModeEntry> entries, @NonNull String mode) {
        for (ModeEntry entry : entries) {
            if (mode.equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @NonNull
    @Override
    public String getCurrentSegmentId() {
        // The result has the form templateId|index; for example, template t1 with clip 2 selected
        // gives t1|2. It is empty when there is no current template.
        Template currentTemplate = storyTemplateFunction.readCurrentTemplate(context);
        ClipsTimeAxis currentClipsTimeAxis = storyTemplateFunction.readCurrentClipsTimeAxis(context);
        if (currentTemplate == null) {
            return "";
        }
        if (currentClipsTimeAxis == null) {
            // Without a time axis, the index comes from the template function instead of the axis
            // selection.
            return currentTemplate.getId() + "|" + storyTemplateFunction.getCurrentIndex(context);
        }
        return currentTemplate.getId() + "|" + currentClipsTimeAxis.getSelectedIndex();
    }

    @NonNull
    @Override
    public ModeConfig getCurrent() {
        ModeConfig item = new ModeConfig();
        Segment currentSegment = storyTemplateFunction.getSegment(context);
        if (currentSegment == null) {
            // With no segment, the group falls back to the story mode itself.
            item.setModeName(GROUP_MODE_NAME);
            return item;
        }
        item.setModeName(StoryCaptureController.parseShotMode(currentSegment.getShotMode()));
        if ("com.huawei.camera2.mode.video.VideoMode".equals(item.getModeName())
                || "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(item.getModeName())) {
            // Only the two video modes get a target camera: a segment camera id of 0 gives 2, and
            // any other id gives 1.
            item.setTargetCamera(currentSegment.getCameraId() == 0 ? 2 : 1);
        }
        Segment.OperationConfig algorithmScripts = currentSegment.getOperationConfig();
        // An operation in the segment config turns the algorithm on, running on the segment's own
        // camera id.
        if (algorithmScripts != null && algorithmScripts.getOperation() != null) {
            item.setUseAlgorithm(true);
            item.setAlgorithmCamera(currentSegment.getCameraId());
        }
        return item;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> processFeatureConflicts(String modeId,
            Map<FeatureId, ConflictParamInterface> hints, boolean isModeDismissing) {
        return processFeatureConflicts(modeId, hints);
    }

    /**
     * Returns the conflicts of the story group for the mode, whether or not it is being dismissed.
     *
     * @param modeId the mode name
     * @param hints the caller's conflicts
     * @return the conflicts to use
     */
    public Map<FeatureId, ConflictParamInterface> processFeatureConflicts(String modeId,
                                                                      Map<FeatureId, ConflictParamInterface> hints) {
        // Hints are copied first, so the group's own entries below replace any caller hint for the
        // same feature. The caller's map itself is not modified.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        if (hints != null) {
            conflicts.putAll(hints);
        }

        // Disables the value 60 for video frame rate in every story mode.
        conflicts.put(FeatureId.VIDEO_FPS, new ConflictParam().setDisabledValueSet(
                new ValueSet()
                        .setValues(Collections.singletonList("60"))));
        conflicts.put(FeatureId.FRONT_LCD, new ConflictParam().disable().hide());
        if (IntegratedModeUtil.isIntegratedMode(GROUP_MODE_NAME)) {
            LogHelper.addDisabledFeature(conflicts, FeatureId.AUTO_WATERMARK);
        }
        if ("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(modeId)) {
            conflicts.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().restoreDefault());
        }

        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeId)) {
            Template currentTemplate = storyTemplateFunction.readCurrentTemplate(context);
            // A dual-video template limits video resolution to the template's own resolution
            // string. Any other case, including having no template, limits it to 1920x1080.
            if (currentTemplate != null && currentTemplate.containsDualVideo()) {
                conflicts.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(
                        new ValueSet()
                                .setValues(Collections.singletonList(currentTemplate.getResolutionString()))
                ));
            } else {
                conflicts.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(
                        new ValueSet()
                                .setValues(Collections.singletonList("1920x1080"))
                ));
            }
        }
        return conflicts;
    }

    @NonNull
    @Override
    public List<FeatureId> processFeatures(@NonNull List<FeatureId> interests) {
        // Works on a copy, so the caller's list is left unchanged. STORY_TEMPLATE is always in the
        // result, but is not added twice if the caller already listed it.
        List<FeatureId> result = new ArrayList<>(interests);
        if (!interests.contains(FeatureId.STORY_TEMPLATE)) {
            result.add(FeatureId.STORY_TEMPLATE);
        }
        // MOVE_CAPTURE_BUTTON is added only in integrated mode and is removed otherwise.
        if (IntegratedModeUtil.isIntegratedMode(GROUP_MODE_NAME)) {
            if(!interests.contains(FeatureId.MOVE_CAPTURE_BUTTON)){
                result.add(FeatureId.MOVE_CAPTURE_BUTTON);
            }
        } else {
            result.remove(FeatureId.MOVE_CAPTURE_BUTTON);
        }
        // The features below are dropped from the result whatever the caller asked for.
        result.remove(FeatureId.FLASH);
        result.remove(FeatureId.FILTER_EFFECT_TOGGLE);
        result.remove(FeatureId.DUAL_VIDEO_ENTRY);
        result.remove(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY);
        result.remove(FeatureId.AI_TRACKING_MODE_ENTRY);
        result.remove(FeatureId.LOCATION);
        result.remove(FeatureId.TARGET_TRACKING);
        result.remove(FeatureId.VLOG_TEMPLATE);
        return result;
    }

    @Override
    public String getBackToMode() {
        // Photo mode is the mode the app returns to when leaving the group.
        return "com.huawei.camera2.mode.photo.PhotoMode";
    }
}
