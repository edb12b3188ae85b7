package app.plugin.cache;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.plugin.info.SplitInfo;
import com.huawei.camera2.utils.AppUtil;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the modes that the app offers and the split plugin that carries each of them.
 * The mode table itself is kept by {@link ModeEntries}; this registry presents it keyed by
 * {@link ComponentKey} (split name as package name, activator class as class name), the form the
 * split plugin loader works with.
 */
public final class ModeRegistry {
    private final ModeEntries modeEntries;

    /**
     * Creates the registry for an activity; the activity's entry type decides the visible modes.
     *
     * @param activity the camera activity
     */
    public ModeRegistry(Activity activity) {
        // Each registry has its own ModeEntries built for this activity; the static methods below
        // go to ModeEntries' static methods instead.
        this.modeEntries = new ModeEntries(activity);
    }

    private static ComponentKey toKey(SplitInfo splitInfo) {
        if (splitInfo == null) {
            // A mode with no split info still gets a key, with both parts null, so callers read a
            // null package name instead of a null key.
            return new ComponentKey(null, null);
        }
        return new ComponentKey(splitInfo.getSplitName(), splitInfo.getActivatorClass());
    }

    private static Map<ModeEntry, ComponentKey> toKeyMap(Map<ModeEntry, SplitInfo> source) {
        // Capacity is twice the size plus one, so the default load factor of 0.75 never forces a
        // rehash: 10 entries give 21 slots, resized past 15. LinkedHashMap keeps the source's
        // order.
        Map<ModeEntry, ComponentKey> result = new LinkedHashMap<>(source.size() * 2 + 1);
        for (Map.Entry<ModeEntry, SplitInfo> entry : source.entrySet()) {
            result.put(entry.getKey(), toKey(entry.getValue()));
        }
        return result;
    }

    /**
     * Whether the split plugin of this mode is available.
     *
     * @param modeName the mode class name
     * @return true when the mode can be used
     */
    public static boolean isSplitModeSupported(String modeName) {
        return ModeEntries.isSplitModeSupported(modeName);
    }

    /**
     * Whether this mode is registered and shown directly (not hidden in a group).
     *
     * @param modeName the mode class name
     * @return true when the mode is registered and visible
     */
    public static boolean isModeNameSupported(String modeName) {
        // Delegates to the visibility check, so a registered mode that is hidden in a group
        // reports false.
        return ModeEntries.isModeDirectlyVisible(modeName);
    }

    /**
     * Whether the split plugin with this name is available.
     *
     * @param splitName the split name
     * @return true when the plugin is installed
     */
    public static boolean isSplitNameSupported(String splitName) {
        return ModeEntries.isPluginSupported(splitName);
    }

    /**
     * The group (or mode) name of the first available mode that has this title.
     *
     * @param modeTitleResId title resource id of the mode
     * @param includeHidden whether hidden modes count
     * @return the group name or mode name, or null when none is supported
     */
    public static String getSupportedModeGroup(int modeTitleResId, boolean includeHidden) {
        // ModeEntries.isModeSupported gives a name here, not a boolean: null when no mode with
        // this title is supported.
        return ModeEntries.isModeSupported(modeTitleResId, includeHidden);
    }

    /**
     * Whether the monochrome mode is supported by these characteristics.
     *
     * @param characteristics camera characteristics
     * @return true when supported
     */
    public static boolean isJalteRoSupported(SilentCameraCharacteristics characteristics) {
        return ModeEntries.isJalteRoSupported(characteristics);
    }

    /**
     * Builds the mode table ahead of its first use.
     */
    public static void prepareModes() {
        // Without an app context this does nothing. The returned table is dropped; the call is
        // made only to build it.
        if (AppUtil.getContext() != null) {
            ModeEntries.getAllModesForNon3rdParty(AppUtil.getContext());
        }
    }

    /**
     * All modes of the app regardless of the entry type, with their split keys.
     *
     * @return a new map from mode entry to split key
     */
    public static ConcurrentHashMap<ModeEntry, ComponentKey> getModeEntries() {
        // A new map on each call, so callers may change it without touching the mode table.
        ConcurrentHashMap<ModeEntry, ComponentKey> result = new ConcurrentHashMap<>(30);
        // Without an app context the result is empty, never null.
        if (AppUtil.getContext() == null) {
            return result;
        }
        for (Map.Entry<ModeEntry, SplitInfo> entry
                : ModeEntries.getAllModesForNon3rdParty(AppUtil.getContext()).entrySet()) {
            result.put(entry.getKey(), toKey(entry.getValue()));
        }
        return result;
    }

    /**
     * Adds the document recognition mode back when it is asked for and not yet registered.
     *
     * @param modeName the mode class name
     */
    public void checkDocumentRecognitionMode(@NonNull String modeName) {
        modeEntries.addModeToSplitModes(modeName);
    }

    /**
     * The modes visible to this activity, with their split keys.
     *
     * @return a new map from mode entry to split key
     */
    @NonNull
    public Map<ModeEntry, ComponentKey> getVisibleModeEntries() {
        // A new map on each call, in the order that modeEntries.getAll() gives.
        return toKeyMap(modeEntries.getAll());
    }

    /**
     * The entry whose mode name or sub mode name is this name.
     *
     * @param modeName the mode class name
     * @return the entry with its split key, or null
     */
    @Nullable
    public Map.Entry<ModeEntry, ComponentKey> findModeEntryForName(String modeName) {
        Map.Entry<ModeEntry, SplitInfo> entry = modeEntries.get(modeName);
        // No mode or sub mode has this name.
        if (entry == null) {
            return null;
        }
        // An immutable entry: setValue on it throws, so no key can be written back through it.
        return new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), toKey(entry.getValue()));
    }

    /**
     * The modes of a group.
     *
     * @param groupName the group name
     * @return a new map from mode entry to split key
     */
    @NonNull
    public Map<ModeEntry, ComponentKey> getModesInGroup(@NonNull String groupName) {
        return toKeyMap(modeEntries.getGroup(groupName));
    }

    /**
     * Clears the mode table; it is built again on the next lookup.
     */
    public void clearModeEntries() {
        modeEntries.clearSplitsMode();
    }

    /**
     * Whether the split modes changed since the last reset.
     *
     * @return true when changed
     */
    public boolean isSplitModesChanged() {
        return modeEntries.isChanged();
    }

    /**
     * Marks the split modes as unchanged.
     */
    public void resetSplitModesChanged() {
        modeEntries.reset();
    }

    /**
     * Removes the mode carried by this split.
     *
     * @param splitName the split name
     * @return the removed entry, or null
     */
    public ModeEntry removeSplitModeEntry(@NonNull String splitName) {
        return modeEntries.removeSplitPluginDynamically(splitName);
    }
}
