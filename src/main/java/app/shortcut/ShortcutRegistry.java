package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import app.cyrotix.ActionRunnable;
import app.movie.SortComparator;
import app.plugin.cache.ComponentKey;
import app.plugin.cache.ModeRegistry;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.plugin.constant.PersistType;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher shortcuts of the camera: which mode and camera each shortcut action opens, and the
 * dynamic shortcuts published for the modes this device supports. Shortcuts are built once per
 * process (or again when forced, after a locale change or an update) on a background thread.
 */
public final class ShortcutRegistry {
    private static final String TAG = "ShortcutRegistry";

    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    private static final String MODE_PREFIX = "com.huawei.camera2.mode.";

    private static final String FRONT_ACTION_PREFIX = "com.huawei.camera.shortcut.FRONT_";

    /** Shortcut action to the mode it opens, in the order (rank) the shortcuts are offered. */
    private static final Map<String, String> ACTION_MODES = new LinkedHashMap<>();

    /**
     * Every read and write of isInitialized holds this lock.
     */
    private static final Object LOCK = new Object();

    /** Whether the shortcuts were built (or are being built) in this process. */
    private static boolean isInitialized = false;

    static {
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_FRONT_BEAUTY, "com.huawei.camera2.mode.beauty.BeautyMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_VIDEO, "com.huawei.camera2.mode.video.VideoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_SNAPSHOT, PHOTO_MODE);
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_PORTRAIT, "com.huawei.camera2.mode.beauty.BeautyMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_NIGHT, "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_APERTURE, "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_SUPER_MACRO, "com.huawei.camera2.mode.supermacro.SuperMacroMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_PRO_PHOTO, "com.huawei.camera2.mode.prophoto.ProPhotoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_LIVE_PHOTO, "com.huawei.camera2.mode.livephoto.LivePhotoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_WHITE_BLACK, "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_BACK_PANORAMA, "com.huawei.camera2.mode.panorama.back.BackPanoramaMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_STORY_MODE, "com.huawei.camera2.mode.story.StoryMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_STORYCREATOR, "com.huawei.camera2.mode.story.StoryMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_VLOG_MODE, "com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_STICKER_MODE, "com.huawei.camera2.mode.sticker.StickerMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_WBTWINS_VIDEO_MODE, "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_WBTWINS_VIDEO_FRONT_BACK_MODE,
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_WBTWINS_VIDEO_PICINPIC_MODE,
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_FREEDOM_CREATION_MODE, "com.huawei.camera2.mode.velsalia.VelsaLiaMode");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_FREEDOM_CREATION_SLOW_MODE,
            "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
        ACTION_MODES.put(ConstantValue.SHORTCUT_ACTION_FREEDOM_CREATION_FAST_MODE,
            "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
    }

    private ShortcutRegistry() {
    }

    /**
     * Builds the shortcuts in the background unless they are built already.
     *
     * @param context a context
     * @param isForce build again even when built before (locale changed, app updated)
     */
    public static void checkAndInitShortcut(Context context, boolean isForce) {
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            // Skips when the shortcuts were built in this process or the persisted flag says so;
            // isForce bypasses both. The in-process flag is set before the build is queued, so a
            // second call during the build returns. It stays true whatever the build's outcome,
            // until clear().
            if (!isForce && (isInitialized || PreferencesUtil.readBoolean(ConstantValue.KEY_SHORTCUT_INITIALIZED))) {
                return;
            }
            isInitialized = true;
        }
        Log.debug(TAG, "checkAndInitShortcut isForce=" + isForce);
        // The application context is passed, so the queued task holds no activity.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(
            new ActionRunnable(context.getApplicationContext(), 2));
    }

    /**
     * Builds the shortcut entries of the supported modes and publishes them as dynamic shortcuts.
     *
     * @param context a context
     */
    public static void initShortcut(Context context) {
        // Every return path below calls log.end() to close this begin.
        Log log = Log.begin(TAG, "initShortcut");
        List<FeatureEntry> entries = buildEntries(context);
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // With no manager, nothing is published and the persisted flag is not written.
        if (shortcutManager == null) {
            Log.warn(TAG, "initShortcut: no shortcut manager");
            log.end();
            return;
        }
        // The platform's limit per activity caps the list. Entries past it, in sorted order, are
        // dropped.
        int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
        List<ShortcutInfo> shortcuts = new ArrayList<>(entries.size());
        for (FeatureEntry entry : entries) {
            if (shortcuts.size() >= maxCount) {
                break;
            }
            shortcuts.add(toShortcutInfo(context, entry));
        }
        try {
            // setDynamicShortcuts replaces every dynamic shortcut published before, so shortcuts
            // of modes no longer present go away. The persisted flag is written only when this
            // succeeds.
            shortcutManager.setDynamicShortcuts(shortcuts);
            PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, ConstantValue.KEY_SHORTCUT_INITIALIZED, "true");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "initShortcut failed: " + e.getMessage());
        }
        log.end();
    }

    private static List<FeatureEntry> buildEntries(Context context) {
        Map<String, ModeEntry> modeEntries = new LinkedHashMap<>();
        // With no app context this map is empty, and so no shortcuts are built.
        for (Map.Entry<ModeEntry, ComponentKey> entry : ModeRegistry.getModeEntries().entrySet()) {
            // A mode of a feature split is offered only when that split is installed.
            String splitName = entry.getValue().getPackageName();
            // A null package name comes from a mode with no split info; such a mode is always
            // offered.
            if (splitName == null || ModeRegistry.isSplitNameSupported(splitName)) {
                // Keyed by mode name, so if two entries share a name, the later one wins.
                modeEntries.put(entry.getKey().getName(), entry.getKey());
            }
        }
        List<FeatureEntry> entries = new ArrayList<>(ACTION_MODES.size());
        int rank = 0;
        for (Map.Entry<String, String> actionMode : ACTION_MODES.entrySet()) {
            // The rank counts every table row, kept or skipped, so priorities have gaps. For
            // example, if the first two rows' modes are missing, the third row's entry gets
            // priority 3 and order 0.
            rank++;
            ModeEntry modeEntry = modeEntries.get(actionMode.getValue());
            // A mode without a title cannot label a shortcut.
            if (modeEntry == null || modeEntry.getTitleId() == 0) {
                continue;
            }
            FeatureEntry entry = new FeatureEntry();
            entry.tag = actionMode.getKey();
            entry.summary = actionMode.getValue();
            entry.label = context.getString(modeEntry.getTitleId());
            // Without a description string, the long label repeats the short one.
            entry.description = modeEntry.getDescId() != 0 ? context.getString(modeEntry.getDescId()) : entry.label;
            // Holds the icon resource id; 0 means no icon in toShortcutInfo.
            entry.level = modeEntry.getIconId();
            entry.priority = rank;
            // Set before sorting, so setRank later uses the position among kept entries in table
            // order, not the sorted position.
            entry.order = entries.size();
            entry.enabled = true;
            entries.add(entry);
        }
        Collections.sort(entries, new SortComparator(1));
        return entries;
    }

    private static ShortcutInfo toShortcutInfo(Context context, FeatureEntry entry) {
        // The action serves as both the intent action and the shortcut id, so getShortcutMode can
        // map it back.
        Intent intent = new Intent(entry.tag);
        intent.setClass(context, CameraActivity.class);
        // With CLEAR_TOP, a CameraActivity already in the task is reused and the activities above
        // it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, entry.tag)
            .setShortLabel(entry.label)
            .setLongLabel(entry.description)
            .setRank(entry.order)
            .setIntent(intent);
        if (entry.level != 0) {
            builder.setIcon(Icon.createWithResource(context, entry.level));
        }
        return builder.build();
    }

    /**
     * The camera a shortcut opens: the front camera for the front shortcuts (when the device has
     * one), else the back camera.
     *
     * @param context a context
     * @param intent the shortcut intent
     * @return the camera id
     */
    public static String getShortcutCameraId(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Front needs both the FRONT_ action prefix and front camera characteristics; otherwise
        // the back camera is used.
        if (action != null && action.startsWith(FRONT_ACTION_PREFIX)
            && CameraUtil.getFrontCameraCharacteristics() != null) {
            return ConstantValue.CAMERA_FRONT_NAME;
        }
        // The context is only logged as present or not.
        Log.debug(TAG, "getShortcutCameraId back for " + action + ", context " + (context != null));
        return ConstantValue.CAMERA_BACK_NAME;
    }

    /**
     * The mode a shortcut opens. An action that is itself a mode name opens that mode; an unknown
     * action opens the photo mode.
     *
     * @param intent the shortcut intent
     * @return the mode name, never null
     */
    public static String getShortcutMode(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return PHOTO_MODE;
        }
        String modeName = ACTION_MODES.get(action);
        if (modeName != null) {
            return modeName;
        }
        // Only the prefix is checked; the named mode is not looked up.
        return action.startsWith(MODE_PREFIX) ? action : PHOTO_MODE;
    }

    /**
     * Forgets the shortcuts built so far (they may have been built before the camera permission
     * was granted), so that the next check builds them again.
     */
    public static void clear() {
        // Both the in-process flag and the persisted one are cleared. If either stayed set, the
        // next check without force would still skip.
        synchronized (LOCK) {
            isInitialized = false;
        }
        PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, ConstantValue.KEY_SHORTCUT_INITIALIZED, null);
    }

    /**
     * Orders shortcut entries by rank, then by the order they were added.
     *
     * @param first an entry
     * @param second another entry
     * @return negative, zero or positive as first comes before, with or after second
     */
    public static int compareRank(FeatureEntry first, FeatureEntry second) {
        int result = Integer.compare(first.priority, second.priority);
        // Within buildEntries each row gives at most one entry with its own rank, so ties do not
        // arise there.
        return result != 0 ? result : Integer.compare(first.order, second.order);
    }
}
