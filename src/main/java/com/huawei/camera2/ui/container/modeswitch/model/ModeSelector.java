/*
 * Builds and keeps the two ordered mode lists of the mode switcher: the main switcher strip
 * (mModeSwitcherModes) and the more menu (mMoreMenuModes). initShowingModes reads plugin modes and
 * mode entries from the plugin manager and drops plugins that an entry already covers. It turns
 * the rest into ModeInfo objects in two passes, adds the More and round entries for a main-entry
 * activity, sorts by rank, and stores the results, also copying them into allDefalutMenuModes.
 * customModePosition later rebuilds either list from user-chosen name orders, resolving names only
 * through allDefalutMenuModes, so initShowingModes must run first. The public getters answer title
 * and group-name lookups and menu queries from the current lists.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import app.camera.halffold.LogUtil;
import app.camera.halffold.ModeGroupMapper;
import app.camera.halffold.ValueMapper;
import app.mode3.ModePluginWrap;
import app.mode3.PluginGroupRegistry;
import app.mode3.PluginMarketManager;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.ViewAnimUtil;
import surfaceinfo.FeatureGate;
import modemapping.ModeGroupFunction;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.pluginmarket.model.cloud.CorePluginInfo;
import com.huawei.pluginmarket.model.cloud.CloudPluginManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A helper class to calculate out the detail mode show position.
 */
@SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class ModeSelector {
    private static final String TAG = ModeSelector.class.getSimpleName();
    // Passed as a formatting argument to LocalizeUtil.getLocalizeString in setApertureModeDesc.
    private static final int WIDE_APERTURE_DISTANCE = 2;
    // Static and shared by every instance, filled once by the static block below.
    // secondCirculateForInit hides an entry in this list unless it is persisted as visible, and
    // marks it removable.
    static final List<String> REMOVABLE_MODES = new ArrayList<>(10);// The specific mode need to add in this list.
    // Stays null until updateModeDescription sees a super slow motion entry. While null,
    // secondCirculateForInit keeps the description read from the entry's resource id.
    private String superSlowMotionDesc;
    private String apertureModeDesc;
    private PluginManagerInterface mPluginManager;
    private Context mContext;
    // Starts as a copy-on-write list, but initShowingModes replaces it with a plain ArrayList and
    // customModePosition with the list from getDockModes. It is sorted by ascending rank, or
    // descending under RTL layout.
    private List<ModeInfo> mModeSwitcherModes = new CopyOnWriteArrayList<>();
    private List<ModeInfo> mMoreMenuModes = new CopyOnWriteArrayList<>();
    // The union of both lists as of the last initShowingModes. customModePosition does not update
    // it, so getTitleModeInfo resolves names against that initial set. It is the same object
    // throughout: cleared and refilled, never reassigned.
    private List<ModeInfo> allDefalutMenuModes = new CopyOnWriteArrayList<>();
    @SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    private Comparator<ModeInfo> mComparator = new Comparator<ModeInfo>() {
        @Override
        public int compare(@NonNull ModeInfo lhs, @NonNull ModeInfo rhs) {
            // Ascending rank. For ranks 3 and 7 the result is 3 - 7 = -4, so the rank 3 mode sorts
            // first.
            return lhs.getModeRank() - rhs.getModeRank();
        }
    };
    @SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    private Comparator<ModeInfo> mComparatorRtl = new Comparator<ModeInfo>() {
        @Override
        public int compare(@NonNull ModeInfo lhs, @NonNull ModeInfo rhs) {
            // Reversed order for the RTL switcher strip. For ranks 3 and 7 the result is 7 - 3 =
            // 4, so the rank 7 mode comes first.
            return rhs.getModeRank() - lhs.getModeRank();
        }
    };

    static {
        // Runs once at class load. If the plugin market reports no modes the list stays empty, and
        // secondCirculateForInit then treats no entry as removable.
        if (AppUtil.getPluginMarketAllModes().size() != 0) {
            REMOVABLE_MODES.add("com.huawei.camera2.mode.food.FoodMode");
            REMOVABLE_MODES.add("com.huawei.camera2.mode.voicephoto.VoicePhotoMode");
            REMOVABLE_MODES.add("com.huawei.camera2.mode.sticker.StickerMode");
            REMOVABLE_MODES.add("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode");
        }
    }


    /**
     * the constructor.
     *
     * @param pluginManager the plugin manager
     * @param context       the context
     */
    public ModeSelector(PluginManagerInterface pluginManager, Context context) {
        mPluginManager = pluginManager;
        mContext = context;
    }

    // Carries the two flags computed during firstCirculateForInit back to its caller.
    private static class FirstCirculateResult {
        private boolean isArLensModeLoaded;
        private boolean isMivoViaModeLoaded;

        FirstCirculateResult(boolean isArLensLoaded, boolean isMivoViaLoaded) {
            isArLensModeLoaded = isArLensLoaded;
            isMivoViaModeLoaded = isMivoViaLoaded;
        }

        public boolean isArLensModeLoaded() {
            return isArLensModeLoaded;
        }

        public boolean isMivoViaModeLoaded() {
            return isMivoViaModeLoaded;
        }
    }

    // Adds three round-mode entries, only when ViewAnimUtil.isBaliDisplayMode() is true. Each
    // title comes from a resource and each rank from MODE_SWITCHER_RANK_MAP. The same titles are
    // matched back in getModeGroupNameByTitle and getTitleByModeGroupName.
    private void addRoundModes(List<ModeInfo> switcherModeInfos) {
        if (ViewAnimUtil.isBaliDisplayMode()) {
            switcherModeInfos.add(new ModeInfo("com.huawei.camera2.mode.round.RoundPhotoMode",
                    mContext.getResources().getString(2131886635),
                    ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.round.RoundPhotoMode")));
            switcherModeInfos.add(new ModeInfo("com.huawei.camera2.mode.round.RoundPortraitMode",
                    mContext.getResources().getString(2131886637),
                    ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.round.RoundPortraitMode")));
            switcherModeInfos.add(new ModeInfo("com.huawei.camera2.mode.round.RoundVideoMode",
                    mContext.getResources().getString(2131886652),
                    ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.round.RoundVideoMode")));
        }
    }

    // Compares every mode entry with every plugin and collects a plugin when PluginGroupRegistry
    // places its configuration name in the same set as the entry name. Entries with a null name
    // are skipped. It also collects each plugin whose group equals the non-empty AR mode group
    // name. A plugin can be collected more than once; removeAll in initShowingModes removes it
    // either way.
    private List<ModePluginWrap> calcDuplicateModes(List<ModePluginWrap> modePlugins,
                                                    List<ModeEntry> availableModeEntries) {
        List<ModePluginWrap> mDuplicateModes = new ArrayList<>(10);
        for (ModeEntry entry : availableModeEntries) {
            for (ModePluginWrap modePlugin : modePlugins) {
                if (null != entry.getName()
                        && PluginGroupRegistry.isInSameSet(entry.getName(), modePlugin.getModeConfiguration().getName())) {
                    mDuplicateModes.add(modePlugin);
                }
            }
        }
        for (ModePluginWrap modePlugin : modePlugins) {
            if (!StringUtil.isEmptyString(ArUtil.getArModeGroupName())
                    && ArUtil.getArModeGroupName().equals(modePlugin.getModeGroupName())) {
                mDuplicateModes.add(modePlugin);
            }
        }
        return mDuplicateModes;
    }


    // Splits the default list into two buckets, skipping modes already in newVisibleModeInfos.
    // DownloadMode and EditMode go to preMoreMenuModes and every other mode goes to
    // preModeSwitcherModes. initShowingModes passes the sorted more-menu list here, so
    // persistModeRank numbers those other modes first.
    private void classifyModeInfos(List<ModeInfo> defaultModeMenuModes,
                                   List<ModeInfo> newVisibleModeInfos, List<ModeInfo> preModeSwitcherModes,
                                   List<ModeInfo> preMoreMenuModes) {
        for (ModeInfo modeInfo : defaultModeMenuModes) {
            if (newVisibleModeInfos.contains(modeInfo)) {
                continue;
            }

            if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeInfo.getModeGroupName())
                    || "com.huawei.camera2.mode.EditMode".equals(modeInfo.getModeGroupName())) {
                preMoreMenuModes.add(modeInfo);
            } else {
                preModeSwitcherModes.add(modeInfo);
            }
        }
    }

    // First pass over plugin modes. A plugin is skipped when it is not shown in the mode menu,
    // when its group is already in either list, when it is hidden and not persisted as visible, or
    // when MivoViaModeConfig reports its group as enabled. The rest become ModeInfo objects.
    // Switcher groups go to tmpModeSwitcherModes, tailor modes and DownloadMode are dropped, and
    // the others go to tmpMoreMenuModes.
    private FirstCirculateResult firstCirculateForInit(List<ModePluginWrap> availableModes,
                                                       List<ModeInfo> tmpModeSwitcherModes,
                                                       List<ModeInfo> tmpMoreMenuModes,
                                                       List<ModeInfo> newVisibleModeInfos) {
        boolean isArLensModeLoaded = false;
        boolean isShowArInUse = !ActivityUtil.isSimpleModeSwitcherShown() && CustomConfigurationUtil.needShowArInMainPage();
        boolean isMivoViaModeLoaded = false;
        StringBuilder messageBuilder = new StringBuilder("InitShowingModes availableModes");
        for (ModePluginWrap modePluginWrap : availableModes) {
            ModeConfiguration modeConfiguration = modePluginWrap.getModeConfiguration();
            messageBuilder.append(modeConfiguration.getName())
                    .append(":")
                    .append(modeConfiguration.isShowInModeMenu());

            // Falls back to the configuration name when no static group name is set, so every
            // plugin has a group key for the duplicate check below.
            String modeGroupName = modeConfiguration.getStaticModeGroupName() == null
                    ? modeConfiguration.getName() : modeConfiguration.getStaticModeGroupName();
            // The duplicate check is by group name, so when several plugins share a group, the
            // first one in availableModes wins.
            if (!modePluginWrap.getModeConfiguration().isShowInModeMenu() || isModeHasAdded(tmpModeSwitcherModes, modeGroupName)
                    || isModeHasAdded(tmpMoreMenuModes, modeGroupName) || (modePluginWrap.getModeConfiguration().isHidden()
                    && !PreferencesUtil.isModePersistVisible(modeConfiguration.getName()))) {
                continue;
            }

            // Modes that MivoViaModeConfig reports as enabled are left out of these lists.
            if (MivoViaModeConfig.isModeEnabled(modeGroupName)) {
                continue;
            }

            int defaultRank = getPriority(modeGroupName);
            // The description is kept only when an icon is configured; with no icon it is the
            // empty string.
            String modeDesc = modeConfiguration.getModeIcon() == null ? "" : modeConfiguration.getModeDesc();
            ModeInfo modeInfo = new ModeInfo(modeGroupName, modeConfiguration.getModeTitle(), defaultRank,
                    getModeIconDrawable(modeConfiguration.getName(), modeConfiguration.getModeIconId()), modeDesc);
            // Together with the next line, this makes a mode removable only when its plugin is
            // hidden and also not a preset plugin.
            modeInfo.setRemovable(modePluginWrap.getModeConfiguration().isHidden());
            modeInfo.setRemovable(modeInfo.isRemovable() && !modePluginWrap.getModeConfiguration().isPresetPlugin());

            // Runs before the mode is placed, so a newly visible hidden mode is recorded even if
            // the tailor or DownloadMode branch drops it.
            handleNewModes(newVisibleModeInfos, modePluginWrap, modeInfo);
            if (ModeRankConstant.isModeSwitcherMode(modeGroupName)) {
                tmpModeSwitcherModes.add(modeInfo);
            } else if (ModeUtil.isTailorMode(modeConfiguration.getName())) {
                // This mode phone can not use, for example download mode, tailor mode.
                Log.pass();
            } else {
                if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeConfiguration.getName())) {
                    Log.pass();
                } else {
                    tmpMoreMenuModes.add(modeInfo);
                }
            }
            // The flag is only reassigned while false, so once a plugin in the AR group is seen it
            // stays true for the rest of the loop.
            if (isShowArInUse && !isArLensModeLoaded) {
                boolean isArMode = modeGroupName != null && modeGroupName.equals(ArUtil.getArModeGroupName());
                isArLensModeLoaded = isArMode;
            }
            // This flag latches the same way, turning true at the first AiMagicSky group when all
            // three configuration checks pass.
            if (!ActivityUtil.isSimpleModeSwitcherShown()
                    && CustomConfigurationUtil.isAiMagicSkyModeEnabled()
                    && CustomConfigurationUtilHelper.isMivoViaInMainPage() && !isMivoViaModeLoaded) {
                boolean isAiMagicMode = modeGroupName != null
                        && modeGroupName.equals("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
                isMivoViaModeLoaded = isAiMagicMode;
            }
        }
        Log.info(TAG, messageBuilder.toString());
        return new FirstCirculateResult(isArLensModeLoaded, isMivoViaModeLoaded);
    }

    // Each branch returns a fresh list, so callers can change it without touching the fields.
    // MODE_MENU_INFO joins the switcher modes and then the more-menu modes. Under RTL the switcher
    // part is reversed first, so a list sorted by mComparatorRtl comes out in ascending rank.
    // Unknown types fall back to a more-menu copy.
    private List<ModeInfo> getAllShowingModes(ModeMenuType menuType) {
        switch (menuType) {
            case MODE_SWITCHER_MODE:
                return new ArrayList<>(mModeSwitcherModes);
            case MORE_MENU_MODE:
                return new ArrayList<>(mMoreMenuModes);
            case MODE_MENU_INFO:
                List<ModeInfo> list = new ArrayList<>(10);
                if (AppUtil.isLayoutDirectionRtl()) {
                    List<ModeInfo> reverseList = new ArrayList<>(mModeSwitcherModes);
                    Collections.reverse(reverseList);
                    list.addAll(reverseList);
                } else {
                    list.addAll(mModeSwitcherModes);
                }
                list.addAll(mMoreMenuModes);
                return list;
            case MODE_EDIT_PAGE:
                return getEditModes();
            case GROUP_MODE_EDIT_PAGE:
                return getSecondEditModes();
            default:
                return new ArrayList<>(mMoreMenuModes);
        }
    }

    // Builds the switcher list from the new order, dropping names that getTitleModeInfo can't
    // resolve and skipping duplicates. Example: checked [A, B, More] and unchecked [C, D] give [A,
    // B, More], then C goes in at index 2 giving [A, B, C, More], then D at index 3 giving [A, B,
    // C, D, More].
    @NonNull
    private List<ModeInfo> getDockModes(List<String> checkedNameList, List<String> unCheckedNameList) {
        CopyOnWriteArrayList<ModeInfo> modeMenuInfo = new CopyOnWriteArrayList<>();
        for (String checkedName : checkedNameList) {
            ModeInfo modeInfo = getTitleModeInfo(checkedName);
            if (modeInfo != null && !modeMenuInfo.contains(modeInfo)) {
                modeMenuInfo.add(modeInfo);
            }
        }

        for (String unCheckedName : unCheckedNameList) {
            ModeInfo unCheckedModeInfo = getTitleModeInfo(unCheckedName);
            if (unCheckedModeInfo != null && !modeMenuInfo.contains(unCheckedModeInfo)) {
                // Unchecked modes are inserted just before the last dock entry, so whatever was
                // last in the checked order stays last. If no checked name resolved to a known
                // mode the list is empty here, and the entry is added at index 0.
                modeMenuInfo.add(Math.max(modeMenuInfo.size() - 1, 0), unCheckedModeInfo);
            }
        }
        return modeMenuInfo;
    }

    // Returns the more-menu modes other than EditMode and DownloadMode. An AR-group mode has group
    // editing turned off on the shared ModeInfo itself, so the change also shows in
    // mMoreMenuModes.
    private List<ModeInfo> getEditModes() {
        List<ModeInfo> editModes = new ArrayList<>(10);
        for (ModeInfo modeInfo : mMoreMenuModes) {
            if (!"com.huawei.camera2.mode.EditMode".equals(modeInfo.getModeGroupName())
                    && !"com.huawei.camera2.mode.more.DownloadMode".equals(modeInfo.getModeGroupName())) {
                if (modeInfo.getModeGroupName().equals(ArUtil.getArModeGroupName())) {
                    CloudPluginManager mCloudPluginManger = CloudPluginManager.getInstance(mContext.getApplicationContext());
                    ArrayList<? extends CorePluginInfo> installedCorePluginInfo = mCloudPluginManger.getPluginInfos();
                    Log.debug(TAG, "installedCorePluginInfo size = " + installedCorePluginInfo.size());
                    Log.debug(TAG, "installedCorePluginInfo = " + installedCorePluginInfo.toString());
                    modeInfo.setGroupEditEnable(false);
                }
                editModes.add(modeInfo);
            }
        }
        return editModes;
    }

    // Puts the checked names first, in order. If any unchecked name resolves, it is appended and
    // the whole list is then sorted by ascending rank, which discards the checked order. Unlike
    // getDockModes, it does not skip names that resolve to a ModeInfo already in the list.
    @NonNull
    private List<ModeInfo> getMenuModes(List<String> checkedNameList, List<String> unCheckedNameList) {
        CopyOnWriteArrayList<ModeInfo> modeMenuInfo = new CopyOnWriteArrayList<>();
        for (String checkedName : checkedNameList) {
            ModeInfo modeInfo = getTitleModeInfo(checkedName);
            if (modeInfo != null) {
                modeMenuInfo.add(modeInfo);
            }
        }
        boolean needSort = false;
        for (String uncheckedNames : unCheckedNameList) {
            ModeInfo unCheckedModeInfo = getTitleModeInfo(uncheckedNames);
            if (unCheckedModeInfo != null) {
                modeMenuInfo.add(unCheckedModeInfo);
                needSort = true;
            }
        }
        if (needSort) {
            modeMenuInfo.sort(mComparator);
        }
        return modeMenuInfo;
    }

    // One specific mode gets a fixed drawable id in place of the supplied one; any other name
    // returns modeIconId unchanged. firstCirculateForInit passes the configuration name here,
    // while secondCirculateForInit passes the group name.
    private int getModeIconDrawable(String modeGroupName, int modeIconId) {
        if ("com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode".equals(modeGroupName)) {
            return 2131231541;
        }
        return modeIconId;
    }

    // The rank comes from MODE_SWITCHER_RANK_MAP, or 190 when the group is not in it. For a mode
    // outside the switcher, 50 is added when the simple switcher is shown, and a persisted rank
    // then overrides it, using the computed value as the default. Example: an unmapped more-menu
    // mode with the simple switcher shown gets 190 + 50 = 240, and readPersistRank returns the
    // stored string or "240". Switcher modes never read a persisted rank.
    private int getPriority(String modeGroupName) {
        Map<String, Integer> modeRankMap = ModeRankConstant.MODE_SWITCHER_RANK_MAP;
        int defaultRank = modeRankMap.containsKey(modeGroupName) ? modeRankMap.get(modeGroupName)
                : 190;
        if (!ModeRankConstant.isModeSwitcherMode(modeGroupName)) {
            if (ActivityUtil.isSimpleModeSwitcherShown()) {
                defaultRank += 50;
            }
            defaultRank = SecurityUtil.parseInt(
                    PreferencesUtil.readPersistRank(modeGroupName, String.valueOf(defaultRank)));
        }
        return defaultRank;
    }

    // Returns an empty list when camera plugins are not supported. Otherwise it builds one
    // removable ModeInfo for each installed cloud plugin that has a display name, icon and plugin
    // name and is not being removed. The rank is the plugin's index in the installed list, so the
    // list keeps that order. The group name comes from PluginGroupRegistry.getMappedName.
    private List<ModeInfo> getSecondEditModes() {
        List<ModeInfo> editModes = new ArrayList<>(10);
        if (!AppUtil.isCameraPluginSupport()) {
            return editModes;
        }
        CloudPluginManager.getInstance(mContext.getApplicationContext());
        ArrayList<? extends CorePluginInfo> installedCorePluginInfo = CloudPluginManager.getInstance
                (mContext.getApplicationContext()).getPluginInfos();
        for (CorePluginInfo pluginInfo : installedCorePluginInfo) {
            if (!pluginInfo.getDisplayName().isPresent()
                    || !pluginInfo.getIcon().isPresent()
                    || !pluginInfo.getPluginName().isPresent()) {
                continue;
            }

            if (!PluginMarketManager.getInstance(mContext.getApplicationContext())
                    .isNotRemoving(pluginInfo.getPluginName().get())) {
                continue;
            }

            String modeGroupName = PluginGroupRegistry.getMappedName(pluginInfo.getPluginName().get());
            ModeInfo modeInfo = new ModeInfo(modeGroupName, pluginInfo.getDisplayName().get(),
                    installedCorePluginInfo.indexOf(pluginInfo), pluginInfo.getIcon().get(), null);
            modeInfo.setPluginName(pluginInfo.getPluginName().get());
            modeInfo.setRemovable(true);
            editModes.add(modeInfo);
        }
        return editModes;
    }

    // Linear search returning the first default mode in the same PluginGroupRegistry set as the
    // name, or null when none matches. Null elements are skipped.
    private ModeInfo getTitleModeInfo(@NonNull String modeGroupName) {
        for (ModeInfo modeInfo : allDefalutMenuModes) {
            if (modeInfo == null || !PluginGroupRegistry.isInSameSet(modeGroupName, modeInfo.getModeGroupName())) {
                continue;
            }
            return modeInfo;
        }
        return null;
    }

    // Records a hidden plugin the user has made persistently visible, but only when it has no
    // persisted rank yet and rank persistence is already on. initShowingModes then gives such
    // modes ranks through persistModeRank.
    private void handleNewModes(List<ModeInfo> newVisibleModeInfos, ModePluginWrap modePluginWrap, ModeInfo modeInfo) {
        if (modePluginWrap.getModeConfiguration().isHidden() && PreferencesUtil.isModePersistVisible(modeInfo.getModeGroupName())) {
            String persistRank = PreferencesUtil.readPersistRank(modeInfo.getModeGroupName(), null);
            boolean isModeRankPersist = PreferencesUtil.isModeRankPersist();
            if (persistRank == null && isModeRankPersist) {
                Log.debug(TAG, "newVisibleBuiltinModeInfos.add, modeGroupName: " + modeInfo.getModeGroupName());
                newVisibleModeInfos.add(modeInfo);
            }
        }
    }

    // the mode has been added map could void duplicate modes show in menu list.
    private boolean isModeHasAdded(List<ModeInfo> modes, String modeGroupName) {
        for (ModeInfo mode : modes) {
            if (mode.getModeGroupName().equals(modeGroupName)) {
                return true;
            }
        }
        return false;
    }

    // Writes consecutive ranks, starting at 0 for the first list and continuing into
    // newVisibleModeInfos. Example: three modes, then two new ones, get 0, 1, 2 and then 3, 4. The
    // entries of the last list are written with the current step without advancing it (5 in the
    // example), and from DownloadMode onward with 194.
    private void persistModeRank(List<ModeInfo> tmpModeSwitcherModes, List<ModeInfo> newVisibleModeInfos, List<ModeInfo> tmpMoreMenuModes) {
        int step = 0;
        for (ModeInfo modeInfo : tmpModeSwitcherModes) {
            PreferencesUtil.writePersistRank(modeInfo.getModeGroupName(), String.valueOf(step));
            step++;
        }
        for (ModeInfo modeInfo : newVisibleModeInfos) {
            PreferencesUtil.writePersistRank(modeInfo.getModeGroupName(), String.valueOf(step));
            step++;
        }
        for (ModeInfo modeInfo : tmpMoreMenuModes) {
            if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeInfo.getModeGroupName())) {
                step = 194;
            }
            PreferencesUtil.writePersistRank(modeInfo.getModeGroupName(), String.valueOf(step));
        }
    }

    // Second pass, over mode entries including group entries. Hidden entries are skipped. A slow
    // motion entry with a group name is keyed by that group name. A removable mode is skipped
    // unless persisted as visible. A resource id of 0 gives a null title or description. The
    // precomputed super slow motion and aperture descriptions replace the resource description
    // when set.
    private void secondCirculateForInit(List<ModeEntry> availableModeEntries,
                                        List<ModeInfo> tmpModeSwitcherModes,
                                        List<ModeInfo> tmpMoreMenuModes) {
        StringBuilder messageBuilder = new StringBuilder("initShowingModes modeGroup");
        for (ModeEntry modeEntry : availableModeEntries) {
            if (modeEntry.isHide()) {
                continue;
            }

            String modeGroupName = modeEntry.getName();
            if (!TextUtils.isEmpty(modeEntry.getGroupName())
                    && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(modeEntry.getName())) {
                modeGroupName = modeEntry.getGroupName();
            }
            boolean isRemovable = REMOVABLE_MODES.contains(modeGroupName);
            if (isRemovable && !PreferencesUtil.isModePersistVisible(modeGroupName)) {
                continue;
            }

            String modeName = (modeEntry.getDescId() == 0) ? null : mContext.getString(modeEntry.getDescId());
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeGroupName)
                    && null != superSlowMotionDesc) {
                modeName = superSlowMotionDesc;
            }

            if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeGroupName)
                    || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(modeGroupName)) {
                if (null != apertureModeDesc) {
                    modeName = apertureModeDesc;
                }
            }

            String modeTitle = (modeEntry.getTitleId() == 0) ? null : mContext.getString(modeEntry.getTitleId());
            int defaultRank = getPriority(modeGroupName);
            messageBuilder.append(" Name=").append(modeGroupName).append(", rank=").append(defaultRank);
            ModeInfo modeInfo = new ModeInfo(modeGroupName, modeTitle, defaultRank,
                    getModeIconDrawable(modeGroupName, modeEntry.getIconId()), modeName);
            modeInfo.setRemovable(isRemovable);
            if (ModeRankConstant.isModeSwitcherMode(modeGroupName)) {
                // FrontZalnoRiaMode is never added to either list, even when it ranks as a
                // switcher mode.
                if (!"com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(modeGroupName)) {
                    // Before each switcher mode is added, every switcher entry with an empty title
                    // is removed, whether it was added by the first pass or earlier in this one.
                    // An entry with title id 0 therefore stays only if no other switcher mode
                    // follows it.
                    tmpModeSwitcherModes.removeIf(temp -> TextUtils.isEmpty(temp.getModeTitle()));
                    tmpModeSwitcherModes.add(modeInfo);
                }
            } else if (ModeUtil.isTailorMode(modeGroupName)
                    || "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(modeGroupName)) {
                // Nothing is going to put here. For this condition, tailor mode or front super night mode is skipped
                Log.pass();
            } else {
                tmpMoreMenuModes.add(modeInfo);
            }
        }
        Log.info(TAG, messageBuilder.toString());
    }

    // The description resource is formatted with Locale.ENGLISH, so String.format adds no
    // locale-specific formatting of its own. The degree text is localized by LocalizeUtil
    // beforehand.
    private void setApertureModeDesc() {
        String apertureDegree = LocalizeUtil
                .getLocalizeString(mContext.getString(ResourceUtil.getStringId(mContext, "virtual_aperture_info")),
                        WIDE_APERTURE_DISTANCE);
        String outApertureDegree = mContext.getString(2131887431);
        String description = mContext.getString(2131887172);
        apertureModeDesc = String
                .format(Locale.ENGLISH, description, apertureDegree, outApertureDegree);
    }

    // The prefix depends on whether the back camera supports auto-triggered super slow motion. If
    // not, the prefix text is filled in with the localized highest algorithm rate and fps.
    private void setSuperSlowMotionDesc() {
        String superSlowMotion = mContext.getString(2131887283);
        String superSlowMotionDescPrefix =
                CameraUtil.isSuperSlowMotionAutoTriggerSupported(CameraUtil.getBackCameraCharacteristics()) ?
                        LocalizeUtil.getLocalizeString(mContext.getString(2131887985)) :
                        LocalizeUtil.getLocalizeString(mContext.getString(2131887987),
                                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestRate()),
                                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestFps()));
        String description = mContext.getString(2131887172);
        superSlowMotionDesc = String.format(Locale.ENGLISH, description, superSlowMotion, superSlowMotionDescPrefix);
    }

    // Scans the entries once and recomputes each description at most once. The aperture
    // description is rebuilt only when the back camera supports a physical aperture level. The
    // fields are never reset, so a value computed on an earlier call stays in use.
    private void updateModeDescription(List<ModeEntry> availableModeEntries) {
        boolean needUpdateSuperSlowDesc = false;
        boolean needUpdateApertureDesc = false;
        for (ModeEntry entry : availableModeEntries) {
            if (Objects.equals(entry.getName(), "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
                needUpdateSuperSlowDesc = true;
            }
            // back camera support physical aperture, here update aperture mode degree description
            // with physical aperture description
            if ((Objects.equals(entry.getName(), "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")
                    || Objects.equals(entry.getName(), "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"))
                    && (CameraUtil.isSupportPhysicalApertureLevelInApertureMode(CameraUtil.getBackCameraCharacteristics()))) {
                needUpdateApertureDesc = true;
            }
        }
        if (needUpdateSuperSlowDesc) {
            setSuperSlowMotionDesc();
        }
        if (needUpdateApertureDesc) {
            setApertureModeDesc();
        }
    }

    // Applies the user's new layout: checkedNameList is the switcher order and unCheckedNameList
    // the more-menu order. The names are resolved against allDefalutMenuModes, so initShowingModes
    // must have run first. A list is rebuilt only when its current mapped names differ from the
    // new names. When rank persistence is on, the rebuilt list keeps the given order instead of
    // being sorted by rank.
    void customModePosition(List<String> checkedNameList, List<String> unCheckedNameList) {
        if (checkedNameList.size() > 0) {
            if (AppUtil.isLayoutDirectionRtl() && "com.huawei.camera2.mode.more.MoreMode".equals(checkedNameList.get(
                    checkedNameList.size() - 1))
                    || (!AppUtil.isLayoutDirectionRtl() && "com.huawei.camera2.mode.more.MoreMode".equals(checkedNameList.get(
                    0)))) {
                // Reverses the caller's list in place when MoreMode sits on the leading side: last
                // under RTL, first under LTR. Example under LTR: [More, A, B] becomes [B, A,
                // More].
                Collections.reverse(checkedNameList);
            }
        }
        List<String> mainGroups = (List<String>) mModeSwitcherModes.stream()
                .map(new ValueMapper(2)).map(String.class::cast).collect(Collectors.toList());
        List<String> sideGroups = (List<String>) mMoreMenuModes.stream()
                .map(new ModeMappingFunction(0)).map(String.class::cast).collect(Collectors.toList());

        // The union of both new name lists. It is subtracted from the current groups below, and
        // those results are passed as the unchecked lists to getDockModes and getMenuModes.
        List<String> groups = CollectionUtil.union(checkedNameList, unCheckedNameList, new ModeTitleConvertor(0));

        List<String> mainGroupDeleted = CollectionUtil.subtraction(mainGroups, groups, new ZoomTypeAdapter());
        List<String> sideGroupDeleted = CollectionUtil.subtraction(sideGroups, groups, new LogUtil());

        boolean mainChanged = !mModeSwitcherModes.stream().map(
                new ModeGroupMapper(2)).collect(Collectors.toList())
                .equals(checkedNameList);
        boolean sideChanged = !mMoreMenuModes.stream().map(new ModeGroupFunction(2)).collect(Collectors.toList()).equals(unCheckedNameList);

        // update modes.
        if (mainChanged) {
            // The field is replaced with a new list rather than changed in place, so a list
            // already handed out by a getter keeps the old contents.
            mModeSwitcherModes = getDockModes(checkedNameList, mainGroupDeleted);
            if (!PreferencesUtil.isModeRankPersist()) {
                mModeSwitcherModes.sort(AppUtil.isLayoutDirectionRtl() ? mComparatorRtl : mComparator);
            }
        }
        if (sideChanged) {
            mMoreMenuModes = getMenuModes(unCheckedNameList, sideGroupDeleted);
            if (!PreferencesUtil.isModeRankPersist()) {
                mMoreMenuModes.sort(mComparator);
            }
        }
    }

    /**
     * Given the displayed mode title, return the mode group name.
     *
     * @param modeName the displayed mode title
     * @return the mode group name
     */
    public String getModeGroupNameByTitle(String modeName) {
        // Returns null for a null title. Under ViewAnimUtil.isBaliDisplayMode() the round-mode
        // titles are checked first. After that the first title match in the switcher list, then in
        // the more menu, wins, and null means no match.
        if (modeName == null) {
            return null;
        }

        if (ViewAnimUtil.isBaliDisplayMode()) {
            if (modeName.equals(mContext.getResources().getString(2131886652))) {
                return "com.huawei.camera2.mode.round.RoundVideoMode";
            } else if (modeName.equals(mContext.getResources().getString(2131886635))) {
                return "com.huawei.camera2.mode.round.RoundPhotoMode";
            } else if (modeName.equals(mContext.getResources().getString(2131886636))) {
                return "com.huawei.camera2.mode.round.RoundPortraitMode";
            }
        }
        for (ModeInfo modeInfo : mModeSwitcherModes) {
            if (modeName.equals(modeInfo.getModeTitle())) {
                return modeInfo.getModeGroupName();
            }
        }
        for (ModeInfo modeInfo : mMoreMenuModes) {
            if (modeName.equals(modeInfo.getModeTitle())) {
                return modeInfo.getModeGroupName();
            }
        }
        return null;
    }

    /**
     * Get the ModePlugin which name is modeGroupName.
     *
     * @param modeGroupName the mode name
     * @return the ModePlugin which name is modeGroupName
     */
    public ModePluginWrap getModePluginByName(String modeGroupName) {
        // Delegates the lookup to the plugin manager given to the constructor.
        return mPluginManager.getModePlugin(modeGroupName);
    }

    /**
     * Get all showing modes.
     *
     * @return all showing modes.
     */
    public List<ModeInfo> getShowingModes(ModeMenuType modeMenuType) {
        // Works on the fresh copy from getAllShowingModes, so removing entries here never changes
        // the fields. In the back-for-front capture state, groups listed by
        // FlipController.getSpecialModeNames() are removed.
        List<ModeInfo> allShowingModes = getAllShowingModes(modeMenuType);
        if (AppUtil.isBackForFrontCaptureState()) {
            Iterator<ModeInfo> iterator = allShowingModes.iterator();
            while (iterator.hasNext()) {
                ModeInfo modeInfo = iterator.next();
                if (FlipController.getSpecialModeNames().contains(modeInfo.getModeGroupName())) {
                    iterator.remove();
                }
            }
        }
        return allShowingModes;
    }

    /**
     * Given the mode group name, return the displayed mode title.
     *
     * @param modeGroupName Mode group name
     * @return mode title
     */
    public String getTitleByModeGroupName(String modeGroupName) {
        // Mirrors getModeGroupNameByTitle: null for null, round modes first under
        // ViewAnimUtil.isBaliDisplayMode(), then the first group match in the switcher list and
        // then the more menu.
        if (modeGroupName == null) {
            return null;
        }
        if (ViewAnimUtil.isBaliDisplayMode()) {
            if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(modeGroupName)) {
                return mContext.getResources().getString(2131886652);
            } else if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeGroupName)) {
                return mContext.getResources().getString(2131886635);
            } else if ("com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeGroupName)) {
                return mContext.getResources().getString(2131886637);
            }
        }
        for (ModeInfo modeInfo : mModeSwitcherModes) {
            if (modeGroupName.equals(modeInfo.getModeGroupName())) {
                return modeInfo.getModeTitle();
            }
        }
        for (ModeInfo modeInfo : mMoreMenuModes) {
            if (modeGroupName.equals(modeInfo.getModeGroupName())) {
                return modeInfo.getModeTitle();
            }
        }
        return null;
    }

    /**
     * Update the mode list.
     */
    @SuppressFBWarnings({"GC_UNRELATED_TYPES"})
    public void initShowingModes() {
        // Order matters here. Duplicates are removed before the first pass. Descriptions are
        // computed before the second pass reads them. The first pass runs before the second so its
        // empty-title switcher entries can be cleared. Sorting follows all additions, and ranks
        // are persisted after sorting so they follow the sorted order.
        Log.debug(TAG, "initShowingModes begin");
        List<ModePluginWrap> availableModes = mPluginManager.getAvailableModes();
        List<ModeEntry> availableModeEntries = mPluginManager.getAvailableModeEntries(mContext);
        List<ModeEntry> availableGroupModeEntries = mPluginManager.createGroupEntries(availableModeEntries);
        List<ModeEntry> totalMOdeEntries = new ArrayList<>(availableModeEntries);
        if (null != availableGroupModeEntries) {
            totalMOdeEntries.addAll(availableGroupModeEntries);
        }
        List<ModePluginWrap> duplicateModes = calcDuplicateModes(availableModes, totalMOdeEntries);
        // Removes the duplicates from availableModes in place, so the first pass only sees plugins
        // not covered by an entry.
        availableModes.removeAll(duplicateModes);
        List<ModeInfo> tempModeSwitcherModes = new ArrayList<>(10);
        List<ModeInfo> tempMoreMenuModes = new ArrayList<>(10);

        updateModeDescription(totalMOdeEntries);

        List<ModeInfo> newVisibleModeInfos = new ArrayList<>(10);
        firstCirculateForInit(availableModes, tempModeSwitcherModes, tempMoreMenuModes, newVisibleModeInfos);
        secondCirculateForInit(totalMOdeEntries, tempModeSwitcherModes, tempMoreMenuModes);

        //add the "more" mode switcher.
        if (mContext instanceof Activity && ActivityUtil.isEntryMain(((Activity) mContext))) {
            if (!FeatureGate.isKidpadFeatureEnabled() && !ProductTypeUtil.isCarProduct()
                    && !ExceptionFormatter.isSpecialProduct()) {
                tempModeSwitcherModes.add(new ModeInfo("com.huawei.camera2.mode.more.MoreMode",
                        mContext.getResources().getString(2131887220),
                        ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.more.MoreMode")));
            }
            addRoundModes(tempModeSwitcherModes);
        }

        // Switcher ranks are ascending under LTR and descending under RTL, while the more menu is
        // always ascending.
        tempModeSwitcherModes.sort(AppUtil.isLayoutDirectionRtl() ? mComparatorRtl : mComparator);
        tempMoreMenuModes.sort(mComparator);

        // newVisibleModeInfos only gets entries when rank persistence is already on, so this
        // branch runs only with the flag set. Setting the flag is then idempotent.
        // customModePosition reads the same flag to keep the user's order instead of re-sorting.
        if (newVisibleModeInfos.size() > 0) {
            List<ModeInfo> preModeSwitcherModes = new ArrayList<>(10);
            List<ModeInfo> preMoreMenuModes = new ArrayList<>(10);
            classifyModeInfos(tempMoreMenuModes, newVisibleModeInfos, preModeSwitcherModes, preMoreMenuModes);
            persistModeRank(preModeSwitcherModes, newVisibleModeInfos, preMoreMenuModes);
            PreferencesUtil.setModeRankPersist(true);
        }

        // The new lists replace the fields only after they are fully built and sorted, so getters
        // never see a half-built list from this method.
        mModeSwitcherModes = tempModeSwitcherModes;
        StringBuilder modeTitleSBuilder = new StringBuilder(16);
        for (ModeInfo modeInfo : mModeSwitcherModes) {
            modeTitleSBuilder.append(modeInfo.getModeTitle()).append(",");
        }
        Log.debug(TAG, "initShowingModes size=" + mModeSwitcherModes.size() + ", title=" + modeTitleSBuilder);
        mMoreMenuModes = tempMoreMenuModes;

        // Refills the same object from both lists, giving the lookup set that getTitleModeInfo and
        // customModePosition rely on until the next initShowingModes.
        allDefalutMenuModes.clear();
        allDefalutMenuModes.addAll(tempModeSwitcherModes);
        allDefalutMenuModes.addAll(tempMoreMenuModes);
    }
}
