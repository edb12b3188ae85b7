/*
 * Presents story mode as a dynamic mode group. It can replace the plain StoryMode entry with a
 * group entry, and it turns the story manager's current segment and template into a ModeConfig, a
 * feature list and feature conflicts. getCurrent, getCurrentSegmentId and processFeatureConflicts
 * pass the context stored by init to the story manager, and that context stays null until init
 * runs. Whether MivoViaModeConfig reports StoryMode as enabled decides whether a group entry
 * exists, whether the capture button may move and whether the auto watermark is disabled.
 */
package app.belmetra;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeConfig;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template2;

import app.shortcut.MivoViaModeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Dynamic mode group for the story mode
 */

public final class StoryModeGroup implements DynamicModeGroup
{

    /**
     * context for story mode
     */
    private Context context;

    /**
     * story manager
     */
    private final StoryTemplateFunction storyManager;

    public StoryModeGroup(StoryTemplateFunction storyManager)
    {
        this.storyManager = storyManager;
    }

    /** {@inheritDoc} */
    @Override
    public void init(Context context)
    {
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    @NonNull
    public String getName()
    {
        return "DynamicStoryModeGroup";
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public ModeEntry createGroupEntry(@NonNull List<ModeEntry> modeEntries)
    {
        // When StoryMode is enabled through MivoViaModeConfig, no group entry is made and the
        // plain StoryMode entry is left visible.
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode"))
        {
            return null;
        }
        ModeEntry targetModeEntry = null;
        // Only the first entry named StoryMode is used; if none is found, no group entry is
        // returned and nothing is hidden.
        for (ModeEntry modeEntry : modeEntries)
        {
            if ("com.huawei.camera2.mode.story.StoryMode".equals(modeEntry.getName()))
            {
                targetModeEntry = modeEntry;
                break;
            }
        }
        if (targetModeEntry != null)
        {
            // The original entry is hidden so that the returned group entry stands in its place.
            targetModeEntry.hide();

            return new ModeEntry(getName(), 2131887216,
                    2131887191, 2131231550);
        }
        else
        {
            return null;
        }
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public ModeConfig getCurrent()
    {
        ModeConfig config = new ModeConfig();
        Context context = this.context;
        StoryTemplateFunction storyManager = this.storyManager;
        // With no current segment the config names only StoryMode and leaves camera, algorithm,
        // zoom and resolution unset.
        Segment segment = storyManager.getSegment(context);
        if (segment == null)
        {
            config.setModeName("com.huawei.camera2.mode.story.StoryMode");
            return config;
        }
        Segment.OperationConfig operationConfig;
        config.setModeName(StoryController.getModeClassName(segment.getShotMode()));
        if ("com.huawei.camera2.mode.video.VideoMode".equals(config.getModeName())
                || "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(config.getModeName()))
        {
            // Only for video and front super-slow-motion segments: camera id 0 maps to target
            // camera 2, and any other id maps to 1, so a segment with camera id 1 yields target
            // camera 1.
            config.setTargetCamera(segment.getCameraId() == 0
                    ? 2
                    : 1);
        }

        operationConfig = segment.getOperationConfig();
        // A segment operation turns on the algorithm path, which uses the segment's raw camera id
        // rather than the mapped target camera.
        if (operationConfig != null && operationConfig.getOperation() != null)
        {
            config.setUseAlgorithm(true);
            config.setAlgorithmCamera(segment.getCameraId());
        }

        // zoom_ratio is kept as text and parsed with Float.valueOf, so "2.5" becomes 2.5f, and a
        // value that is not a number throws NumberFormatException.
        String zoomRatio = segment.getParams().get("zoom_ratio");
        if (zoomRatio != null)
        {
            config.setZoomRatio(Float.valueOf(zoomRatio));
        }
        // The resolution comes from the template, not the segment; without a template the config
        // keeps everything set so far but has no resolution.
        Template2 template = storyManager.getCurrentTemplate(context);
        if (template == null)
        {
            return config;
        }
        config.setResolution(template.getResolutionText());
        return config;
    }

    @NonNull
    @Override
    public String getCurrentSegmentId()
    {
        Context context = this.context;
        StoryTemplateFunction storyManager = this.storyManager;
        Template2 template = storyManager.getCurrentTemplate(context);
        // Returns an empty string when no template is current; otherwise it joins the template id
        // and the current index with a bar, so template "t1" at index 2 gives "t1|2".
        if (template == null)
        {
            return "";
        }
        return template.getTemplateId() + "|" + storyManager.getCurrentIndex(context);
    }

    /** {@inheritDoc} */
    @Override
    public String getBackToMode()
    {
        return "com.huawei.camera2.mode.photo.PhotoMode";
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public List<FeatureId> processFeatures(@NonNull List<FeatureId> features)
    {
        // add feature
        List<FeatureId> specifyFeatureList = new ArrayList<>(features);
        // The checks read the caller's list while changes go to the copy, so the input is left
        // unchanged and STORY_TEMPLATE is added only when missing.
        if (!features.contains(FeatureId.STORY_TEMPLATE))
        {
            specifyFeatureList.add(FeatureId.STORY_TEMPLATE);
        }
        // The capture button may move only when StoryMode is enabled through MivoViaModeConfig;
        // otherwise MOVE_CAPTURE_BUTTON is removed even if the caller supplied it.
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode")) {
            if (!features.contains(FeatureId.MOVE_CAPTURE_BUTTON)) {
                specifyFeatureList.add(FeatureId.MOVE_CAPTURE_BUTTON);
            }
        } else {
            specifyFeatureList.remove(FeatureId.MOVE_CAPTURE_BUTTON);
        }
        // remove feature
        specifyFeatureList.remove(FeatureId.FLASH);
        // Each remove drops only the first matching entry and does nothing when the feature is
        // absent.
        specifyFeatureList.remove(FeatureId.FILTER_EFFECT_TOGGLE);
        specifyFeatureList.remove(FeatureId.DUAL_VIDEO_ENTRY);
        specifyFeatureList.remove(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY);
        specifyFeatureList.remove(FeatureId.AI_TRACKING_MODE_ENTRY);
        specifyFeatureList.remove(FeatureId.LOCATION);
        specifyFeatureList.remove(FeatureId.VLOG_TEMPLATE);
        specifyFeatureList.remove(FeatureId.VLOG_TOOLS);
        specifyFeatureList.remove(FeatureId.SUPER_MACRO_ENTRY);

        return specifyFeatureList;
    }

    /** {@inheritDoc} */
    @Override
    public Map<FeatureId, ConflictParamInterface> processFeatureConflicts(String mode,
        Map<FeatureId, ConflictParamInterface> originConflicts, boolean hasSegment)
    {
        // Copying leaves originConflicts unchanged, a null map counts as empty, and each put below
        // replaces any original entry for the same feature.
        HashMap<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        if (originConflicts != null)
        {
            conflicts.putAll(originConflicts);
        }

        // In every story mode, 60 fps is a disabled video frame rate, and the front LCD feature is
        // disabled and hidden.
        conflicts.put(FeatureId.VIDEO_FPS, new ConflictParam().setDisabledValueSet(new ValueSet()
            .setValues(Collections.singletonList("60"))));
        conflicts.put(FeatureId.FRONT_LCD, new ConflictParam().disable().hide());
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode"))
        {
            FeatureConflictUtil.disableConflictParam(conflicts, FeatureId.AUTO_WATERMARK);
        }
        if ("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(mode))
        {
            // Front super-slow-motion resets the beauty level to its default.
            conflicts.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().restoreDefault());
        }
        // The template may be null, and each branch below checks it before use.
        Template2 template = storyManager.getCurrentTemplate(context);
        if ("com.huawei.camera2.mode.video.VideoMode".equals(mode))
        {
            // In VideoMode the resolution is limited to one value: the template's resolution when
            // it has dual-video segments, otherwise 1920x1080.
            conflicts.put(FeatureId.VIDEO_RESOLUTION,
                    new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList(
                            template != null && template.hasDualVideoSegments()
                                    ? template.getResolutionText() : "1920x1080"))));
        }

        // In StoryMode the limit is the template's resolution; with no template, any
        // VIDEO_RESOLUTION entry from originConflicts is kept.
        if ("com.huawei.camera2.mode.story.StoryMode".equals(mode) && null != template)
        {
            conflicts.put(FeatureId.VIDEO_RESOLUTION,
                    new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList(
                            template.getResolutionText()))));
        }

        // Mirror is reset and made non-modifiable only when a template with a dual-video segment
        // exists and the caller passes hasSegment as true.
        if (null != template && template.hasDualVideoSegment() && hasSegment)
        {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().restoreDefault().disableModifiable(0));
        }

        return conflicts;

    }
}
