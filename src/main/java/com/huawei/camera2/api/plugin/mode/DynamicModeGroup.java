package com.huawei.camera2.api.plugin.mode;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.List;
import java.util.Map;

/**
 * The dynamic mode group is the special mode group that can be composite by the combo of other mode groups.
 */
public interface DynamicModeGroup {

    /**
     * get the dynamic mode group name
     */
    @NonNull
    String getName();

    /**
     * Get the returning mode name while the mode is dismissed
     */
    @NonNull
    String getBackToMode();

    /**
     * Id of the segment of the group that is active now; never null.
     */
    @NonNull
    String getCurrentSegmentId();

    void init(Context context);

    @NonNull
    ModeConfig getCurrent();

    /**
     * May return null when the given entries give no group entry.
     */
    @Nullable
    ModeEntry createGroupEntry(@NonNull List<ModeEntry> featureEntries);

    /**
     * @param featureIds ids of features associated with mode
     * @return a list of all features combination camera mode supposed
     */
    @NonNull
    List<FeatureId> processFeatures(List<FeatureId> featureIds);

    /**
     * Gets the conflict map for the named mode and returns the map to use; the flag says whether
     * the mode is being dismissed.
     */
    Map<FeatureId, ConflictParamInterface> processFeatureConflicts(String modeName,
            Map<FeatureId, ConflictParamInterface> conflictsMap, boolean isModeDismissing);
}
