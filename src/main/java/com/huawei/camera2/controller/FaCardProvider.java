/*
 * Serves a read-only content provider that answers two queries for a card host: a list of camera
 * modes to offer and a single row describing the device. query matches the URI against the paths
 * registered in the constructor. The supported-modes path gathers registered mode entries, adds
 * entries built by dynamic mode groups, and filters them by hidden, removable, tailor and
 * permission rules. It then appends a few conditional extra modes and emits one row per mode. The
 * device-info path emits one row of form factor, orientation, fold display mode and privacy state,
 * while getType, insert, update and delete change nothing.
 */
package com.huawei.camera2.controller;

import app.belmetra.StoryModeGroup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.shared.story.template.StoryTemplate;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.model.ModeRankConstant;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.plugin.cache.ModeRegistry;

import app.shortcut.SuperPrivacyUtil;

import mivovia.material.HwCameraAdapterWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FaCardProvider extends ContentProvider {
    /**
     * Each supported-modes row holds a mode's group name followed by the entry name of its title
     * resource.
     */
    private static final String[] SUPPORTED_MODES_COLUMNS = {"supportedModes", "modeTitleResNames"};
    /**
     * Columns of the single device-info row, filled in this order by the DEVICE_INFO_CODE branch
     * of query.
     */
    private static final String[] DEVICE_INFO_COLUMNS = {"deviceType", "orientation", "displayMode", "superPrivacyMode"};
    /**
     * Match codes returned by uriMatcher; GALAXY_MODE_CODE is matched, but query returns null for
     * it just as for an unknown URI.
     */
    private static final int SUPPORTED_MODES_CODE = 1;
    private static final int GALAXY_MODE_CODE = 2;
    private static final int DEVICE_INFO_CODE = 3;
    /**
     * Mode class names that are listed only while PreferencesUtil reports them as persistently
     * visible.
     */
    private static final ArrayList<String> REMOVABLE_MODE_NAMES = new ArrayList<>(10);
    /**
     * Title resource entry names of hidden modes that may still be listed. The list is static and
     * mutable, so a removal made in query holds for every later query and every instance in the
     * process.
     */
    private static final ArrayList<String> HIDDEN_MODE_KEYS = new ArrayList<>(10);

    /**
     * Keyed by group name. Each supported-modes query puts the same key, so the map holds one
     * story group, which is replaced by a new one on every such query.
     */
    private final HashMap<String, DynamicModeGroup> modeGroups = new HashMap<>();
    /**
     * Created lazily on the first supported-modes query and reused by later ones.
     */
    private TemplateManager storyTemplate = null;
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        REMOVABLE_MODE_NAMES.add("com.huawei.camera2.mode.food.FoodMode");
        REMOVABLE_MODE_NAMES.add("com.huawei.camera2.mode.voicephoto.VoicePhotoMode");
        REMOVABLE_MODE_NAMES.add("com.huawei.camera2.mode.sticker.StickerMode");
        REMOVABLE_MODE_NAMES.add("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode");
        HIDDEN_MODE_KEYS.add("capture_mode_ai_tracking");
        HIDDEN_MODE_KEYS.add("capture_mode_sport_stabilizer");
        HIDDEN_MODE_KEYS.add("capture_mode_live_photo");
    }

    public FaCardProvider() {
        // All three paths share one authority; any other URI matches NO_MATCH, which falls to the
        // default branch of query and yields null.
        uriMatcher.addURI("com.huawei.camera.facardprovider", "query/supportedModes", SUPPORTED_MODES_CODE);
        uriMatcher.addURI("com.huawei.camera.facardprovider", "start/galaxyMode", GALAXY_MODE_CODE);
        uriMatcher.addURI("com.huawei.camera.facardprovider", "query/deviceInfo", DEVICE_INFO_CODE);
    }

    @Override
    public final boolean onCreate() {
        Log.debug("FaCardProvider", "FaCardProvider onCreate");
        // Stores the provider context so that getResourceName and the query branches can reach it
        // through AppUtil.getContext().
        AppUtil.setContext(getContext());
        return false;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        Log log = Log.begin("FaCardProvider", "query");
        switch (uriMatcher.match(uri)) {
            case GALAXY_MODE_CODE:
                break;
            case SUPPORTED_MODES_CODE:
                Log.debug("FaCardProvider", "start supported modes query");
                Log log2 = Log.begin("FaCardProvider", "getSupportedModesCursor");
                cursor = new MatrixCursor(SUPPORTED_MODES_COLUMNS);
                AppUtil.getContext();
                ConcurrentHashMap<ModeEntry, ?> modeEntries = ModeRegistry.getModeEntries();
                ArrayList<ModeEntry> modeEntryList = new ArrayList<>(10);
                for (Map.Entry<ModeEntry, ?> entry : modeEntries.entrySet()) {
                    // Only entries whose title id maps to a supported mode group are kept for the
                    // card.
                    Object modeGroup = ModeRegistry.getSupportedModeGroup(entry.getKey().getTitleId(), true);
                    if (modeGroup != null) {
                        modeEntryList.add(entry.getKey());
                    }
                }
                // The copy is taken before group entries are added. createGroupEntry below
                // therefore receives only the registered entries, never the entries of other
                // groups.
                ArrayList<ModeEntry> filterModeEntries = new ArrayList<>(modeEntryList);
                Log log3 = Log.begin("FaCardProvider", "initModeGroupsForFaCard");
                // A fresh story group is built on every query and replaces the previous one under
                // the same key.
                DynamicModeGroup mDynamicStoryModeGroup = new StoryModeGroup(new StoryTemplateFunction());
                modeGroups.put("DynamicStoryModeGroup", mDynamicStoryModeGroup);
                log3.end();
                List<ModeEntry> groupEntries = new ArrayList<>();
                for (DynamicModeGroup group : modeGroups.values()) {
                    ModeEntry groupEntry = group.createGroupEntry(modeEntryList);
                    if (groupEntry != null) {
                        groupEntries.add(groupEntry);
                    }
                }
                filterModeEntries.addAll(groupEntries);
                ArrayList<ModeInfo> modeSwitcherModeList = new ArrayList<>(10);
                ArrayList<ModeInfo> normalModeList = new ArrayList<>(10);
                for (ModeEntry modeEntry : filterModeEntries) {
                    if (modeEntry.isHide()) {
                        // hidden modes are only listed when their title key is allowed
                        if (!CameraUtilHelper.isSmartFollowModeEnable(HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(0))) {
                            // When smart follow is not enabled for camera 0, the AI tracking key
                            // leaves the static list for good. Hidden AI tracking modes are then
                            // skipped on this and all later queries, even if the check would pass
                            // afterwards.
                            HIDDEN_MODE_KEYS.remove("capture_mode_ai_tracking");
                        }
                        if (!HIDDEN_MODE_KEYS.contains(getResourceName(modeEntry.getTitleId()))) {
                            continue;
                        }
                    }
                    String modeName = modeEntry.getName();
                    boolean isRemovable = REMOVABLE_MODE_NAMES.contains(modeName);
                    // Removable modes are skipped unless the preference keeps them visible; the
                    // ones kept are flagged removable in their ModeInfo.
                    if (isRemovable) {
                        if (!PreferencesUtil.isModePersistVisible(modeName)) {
                            continue;
                        }
                    }
                    String titleResName = getResourceName(modeEntry.getTitleId());
                    ModeInfo modeInfo = new ModeInfo(modeName, titleResName);
                    modeInfo.setRemovable(isRemovable);
                    if (ModeRankConstant.isModeSwitcherMode(modeName)) {
                        // FrontZalnoRiaMode is excluded from both lists; tailor modes are
                        // excluded only from the normal list.
                        if (!"com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(modeName)) {
                            modeSwitcherModeList.add(modeInfo);
                        }
                    } else if (!ModeUtil.isTailorMode(modeName) && !"com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(modeName)) {
                        normalModeList.add(modeInfo);
                    }
                }
                // Rows come out in this order: mode-switcher modes, then normal modes, then the
                // extras appended below, in the order beauty, pro video and super macro. The
                // copy-on-write list lets the permission loop remove entries while it iterates
                // over a snapshot.
                CopyOnWriteArrayList<ModeInfo> modeInfos = new CopyOnWriteArrayList<>();
                modeInfos.addAll(modeSwitcherModeList);
                modeInfos.addAll(normalModeList);
                // Each extra is appended without checking whether a mode of the same name is
                // already in the list.
                if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
                    modeInfos.add(new ModeInfo("com.huawei.camera2.mode.beauty.BeautyMode", getResourceName(2131887587)));
                }
                if (CameraUtil.isBackProVideoAvailable()) {
                    modeInfos.add(new ModeInfo("com.huawei.camera2.mode.provideo.ProVideoMode", getResourceName(2131886640)));
                }
                if (CameraUtil.isSupportProMacro(CameraUtil.getBackCameraCharacteristics())) {
                    modeInfos.add(new ModeInfo("com.huawei.camera2.mode.supermacro.SuperMacroMode", getResourceName(2131886825)));
                }
                Log containsDualVideoLog = Log.begin("FaCardProvider", "check isContainsDualVideo");
                if (storyTemplate == null) {
                    storyTemplate = TemplateManager.getInstance(AppUtil.getContext());
                }
                boolean isContainsDualVideo = false;
                List<? extends StoryTemplate> templateList = storyTemplate.getAllTemplates(false);
                Iterator<? extends StoryTemplate> it = templateList.iterator();
                // The loop stops at the first dual-video template. containsDualVideoLog is ended
                // exactly once, on whichever exit is taken.
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().isDualVideo()) {
                            Log.debug("FaCardProvider", "isContainsDualVideo=true");
                            containsDualVideoLog.end();
                            isContainsDualVideo = true;
                            break;
                        }
                    } else {
                        containsDualVideoLog.end();
                        break;
                    }
                }
                if (isContainsDualVideo) {
                    // When any template is dual video, every entry whose title entry name equals
                    // that of resource 2131887216 is removed.
                    modeInfos.removeIf(modeInfo -> modeInfo.getModeTitleResName().equals(getResourceName(2131887216)));
                }
                // Without the camera permission, entries whose title matches either of two
                // resources are removed. The iterator walks a snapshot, so removing the current
                // element does not disturb the loop or throw.
                if (!ActivityUtil.hasPermission(AppUtil.getContext(), new String[]{"android.permission.CAMERA"})) {
                    for (ModeInfo modeInfo : modeInfos) {
                        String modeName = modeInfo.getModeTitleResName();
                        boolean isMimoji = modeName.equals(getResourceName(2131886612));
                        boolean isAr = modeName.equals(getResourceName(2131886636));
                        if (isMimoji || isAr) {
                            modeInfos.remove(modeInfo);
                        }
                    }
                }
                for (ModeInfo modeInfo : modeInfos) {
                    // The first column is filled from getModeGroupName, matching the
                    // supportedModes column, and the second from the title entry name.
                    cursor.addRow(new Object[]{modeInfo.getModeGroupName(), modeInfo.getModeTitleResName()});
                }
                log2.end();
                Log.debug("FaCardProvider", "cursor count: " + cursor.getCount());
                log.end();
                // An empty list yields null rather than an empty cursor, and the unused cursor is
                // closed before returning.
                if (cursor.getCount() < 1) {
                    FileUtil.closeSilently(cursor);
                    return null;
                } else {
                    return cursor;
                }
            case DEVICE_INFO_CODE:
                Log.debug("FaCardProvider", "start query device info");
                Log log5 = Log.begin("FaCardProvider", "getDeviceInfo");
                cursor = new MatrixCursor(DEVICE_INFO_COLUMNS);
                // The checks run in order, so a product that is both landscape and out-fold
                // reports tablet. A product matching none of them reports phone.
                String deviceType = "phone";
                if (ProductTypeUtil.isLandScapeProduct()) {
                    deviceType = "tablet";
                } else if (ProductTypeUtil.isOutFoldProduct()) {
                    deviceType = "tahiti";
                } else if (ProductTypeUtil.isTetonProduct()) {
                    deviceType = "teton";
                }

                boolean definedOrientationIsPortrait = false;
                // Both values stay 0 when the context is null or the window service is not a
                // WindowManager. Then h > w is false, and the orientation reads landscape.
                int w = 0, h = 0;
                Context mDeviceContext = AppUtil.getContext();
                if (mDeviceContext == null) {
                    Log.debug("FaCardProvider", "context is null!");
                } else {
                    Object windowManagerService = mDeviceContext.getSystemService("window");
                    if (windowManagerService instanceof WindowManager) {
                        WindowManager windowManager = (WindowManager) windowManagerService;
                        DisplayMetrics dm = new DisplayMetrics();
                        // Real metrics span the full display. For example, 1080 x 2340 gives h > w
                        // and portrait, while 2340 x 1080 gives landscape; equal sides also give
                        // landscape.
                        windowManager.getDefaultDisplay().getRealMetrics(dm);
                        w = dm.widthPixels;
                        h = dm.heightPixels;
                    }
                }
                definedOrientationIsPortrait = h > w;

                String deviceOrientation = definedOrientationIsPortrait ? "portrait" : "landscape";
                String displayModeString = "";
                int curDisplayMode = FoldScreenManager.getDisplayMode();
                IntLog.debugInt("curDisplayMode = ", curDisplayMode, "FaCardProvider");
                // Only display mode 1 is reported, as display_full; every other value leaves the
                // column empty.
                if (curDisplayMode == 1) {
                    displayModeString = "display_full";
                }

                String superPrivacyMode = SuperPrivacyUtil.isSuperPrivacyOn(AppUtil.getContext()) ? "super_privacy_on" : "";

                // Exactly one row is added, so the count check below returns the cursor for this
                // branch.
                cursor.addRow(new Object[]{deviceType, deviceOrientation, displayModeString, superPrivacyMode});
                log5.end();
                Log.debug("FaCardProvider", "cursor count: " + cursor.getCount());
                log.end();
                if (cursor.getCount() < 1) {
                    FileUtil.closeSilently(cursor);
                    return null;
                } else {
                    return cursor;
                }
            default:
                break;
        }
        // Reached for GALAXY_MODE_CODE and for unmatched URIs; both end the log and return null.
        log.end();
        return null;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        // No MIME type is reported. The write methods below change nothing: insert returns null,
        // and delete and update report zero rows.
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the entry part of a resource name, without its package and type, or an empty string
     * with an error log when the context is missing or the id is not positive.
     * getResourceEntryName throws Resources.NotFoundException for an unknown id, and that
     * exception is not caught here.
     */
    private static String getResourceName(int resourceId) {
        String resName = "";
        Context context = AppUtil.getContext();
        if (context != null && resourceId > 0) {
            resName = context.getResources().getResourceEntryName(resourceId);
        } else {
            Log.error("FaCardProvider", "getResNameById failed: invalid context or resId!");
        }
        return resName;
    }
}
