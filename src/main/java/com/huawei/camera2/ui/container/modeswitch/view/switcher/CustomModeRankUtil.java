package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * plugin or local code can use the function to change the mode rank
 *
 */
public class CustomModeRankUtil {
    /**
     * Shared by this class's read and write paths; the three Gson builders below are configured
     * identically, so what is written can be read back.
     */
    private static final String TAG = CustomModeRankUtil.class.getSimpleName();
    private static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS"; // date format

    private CustomModeRankUtil() {

    }

    /**
     * add more mode list to 'MoreModeWheel' persistence control
     *
     * @param pluginModeName plugin mode name
     */
    public static void addPluginModeInfo(String pluginModeName) {
        if (pluginModeName == null) {
            return;
        }
        // Mode names saved for the more-mode wheel. Empty entries are dropped and the name is
        // added only once. Reading this list may already have removed dock duplicates and written
        // the result back.
        List<String> oldModeList = getPersistMoreModes();
        Iterator<String> iterator = oldModeList.iterator();
        while (iterator.hasNext()) {
            if ("".equals(iterator.next())) {
                iterator.remove();
            }
        }
        if (!oldModeList.contains(pluginModeName)) {
            oldModeList.add(pluginModeName);
        }
        // The whole list is written back, including the removal of empty entries and any dock
        // duplicates.
        writeModeStringInfo(oldModeList, false);
    }

    /**
     * get mode info string which is sorted
     *
     * @param moreModeInfoList modeInfo list
     * @return json string of the mode group names
     */
    public static String getModeInfoString(List<ModeInfo> moreModeInfoList) {
        if (moreModeInfoList == null) {
            return "";
        }
        // Only group names are stored, in the order of the given list. Every element must be
        // non-null, or getModeGroupName throws.
        List<String> tmp = new ArrayList<>();
        for (ModeInfo modeInfo : moreModeInfoList) {
            tmp.add(modeInfo.getModeGroupName());
        }
        // Expose, naming, date and version options affect only object fields, so a List<String> is
        // written as a plain JSON array of strings. Pretty printing adds line breaks.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setDateFormat(DATA_FORMAT)
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setPrettyPrinting()
                .setVersion(1.0)
                .create();
        return gson.toJson(tmp);
    }

    /**
     * read persistence data about 'dockWheel' from shared preferences
     *
     * @return persistence data about 'dockWheel' mode list
     */
    public static List<String> getPersistDockModes() {
        if (ActivityUtil.isNewSimpleModeOn()) {
            return new ArrayList<>();
        }
        return getPersistModeInfo(true);
    }

    private static List<String> getPersistModeInfo(boolean isDockWindow) {
        List<String> saveDockModeInfoList = new ArrayList<>();
        // Reads the dock list when isDockWindow is true, otherwise the more-mode list.
        String saveModeString = PreferencesUtil.readPersistCustomModeRank(null, isDockWindow);
        // Nothing stored returns an empty mutable list, so callers can add to it.
        if (saveModeString == null) {
            return saveDockModeInfoList;
        }
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .enableComplexMapKeySerialization()
                    .serializeNulls()
                    .setDateFormat(DATA_FORMAT)
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .setPrettyPrinting()
                    .setVersion(1.0)
                    .create();
            saveDockModeInfoList = gson.fromJson(saveModeString,
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (JsonSyntaxException | JsonIOException exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
        }
        return saveDockModeInfoList;
    }

    /**
     * read persistence data about 'more mode wheel' from shared preferences
     *
     * @return persistence data about 'more mode wheel' mode list
     */
    public static List<String> getPersistMoreModes() {
        // With new simple mode on, preferences are not read and a fresh empty list is returned.
        if (ActivityUtil.isNewSimpleModeOn()) {
            return new ArrayList<>();
        }
        List<String> saveDockModeInfoList = getPersistModeInfo(false);
        // This may write the more-mode list back as a side effect of reading it.
        resolveConflict(saveDockModeInfoList);
        return saveDockModeInfoList;
    }

    /**
     * Duplicate modes with dock are not allowed to appear in the panel and wheel at the same time
     * @param saveModeInfoList the list of more modes
     */
    private static void resolveConflict(List<String> saveModeInfoList) {
        // A mode in both lists stays in the dock. Example: more ["a","b"], dock ["b"] gives more
        // ["a"], and that is persisted.
        List<String> dockModes = getPersistModeInfo(true);
        boolean contaionDuplicateMode = false;
        for (String dockMode : dockModes) {
            if (saveModeInfoList.contains(dockMode)) {
                // remove(Object) drops only the first occurrence of the name.
                saveModeInfoList.remove(dockMode);
                contaionDuplicateMode = true;
            }
        }
        // Preferences are written only when something was removed.
        if (contaionDuplicateMode) {
            writeModeStringInfo(saveModeInfoList, false);
        }
    }

    /**
     * write mode info to shared preferences
     *
     * @param modeInfoList mode info list
     * @param isDockWindow whether dockWheel or more wheel
     */
    public static void writeModeInfo(List<ModeInfo> modeInfoList, boolean isDockWindow) {
        if (modeInfoList == null) {
            return;
        }
        String modeString = CustomModeRankUtil.getModeInfoString(modeInfoList);
        Log.info(TAG, "Mode rank: " + modeString);
        PreferencesUtil.writePersistCustomModeRank(modeString, isDockWindow);
    }

    /**
     * write mode string info to shared preferences
     *
     * @param modeStringList mode string list
     * @param isDockWindow whether dockWheel or more wheel
     */
    public static void writeModeStringInfo(List<String> modeStringList, boolean isDockWindow) {
        if (modeStringList == null) {
            return;
        }
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setDateFormat(DATA_FORMAT)
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setPrettyPrinting()
                .setVersion(1.0)
                .create();
        PreferencesUtil.writePersistCustomModeRank(gson.toJson(modeStringList), isDockWindow);
    }
}
