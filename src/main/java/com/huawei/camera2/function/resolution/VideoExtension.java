/*
 * Adapts the size menu for video: isVideo returns true, which switches the page title and replaces
 * the raw-photo switch with an encoding radio list offering H.265 and H.264. initQualityData
 * rebuilds that list's rows from the encoding stored under "video_encode_extension", which
 * defaults to "H264", so exactly one row is selected. Between attach and detach a menu
 * configuration listener watches "smart_focus_extension" and grays out and disables the main menu
 * item while it is "on". getSourceString formats localized strings, filling placeholders from its
 * arguments and then from resolutionProfileMap.
 */
package com.huawei.camera2.function.resolution;

import android.util.ArrayMap;
import android.widget.LinearLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class VideoExtension extends ResolutionExtension {
    protected String currentResolution;
    protected int currentEncode = 2;
    /**
     * Updated only by the configuration listener.
     */
    private boolean isSmartFocusOn = false;

    /**
     * Used by isValidValue; while it is empty every value counts as invalid.
     */
    protected List<String> filteredSupportList = new ArrayList<>();

    protected List<Map<String, Object>> qualityList = new ArrayList<>();

    /**
     * Keyed by string resource id; the values fill that string's placeholders in getSourceString.
     */
    protected Map<Integer, List<String>> resolutionProfileMap = new ArrayMap<>();
    protected MenuItemLayout radioListMenuQuality;
    protected int[] qualityArrays = null;
    protected HashMap<String, Integer> mBitRateList265 = new HashMap<>();
    protected HashMap<String, Integer> mBitRateList264 = new HashMap<>();

    public VideoExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    protected void initQualityData() {
        qualityList.clear();
        Map<String, Object> map = new ArrayMap<>();
        String encodeType = getNativeEncodeValue();
        // Case-sensitive match: only "H265" selects the first row; "H264", the default, or any
        // other value selects H.264.
        boolean isH265 = "H265".equals(encodeType);

        // The literal is parsed to an int so LocalizeUtil can render the digits in the current
        // locale's number format.
        map.put("title", getSourceString(R.string.video_format_h265, LocalizeUtil.getLocalizeNumber(Integer.parseInt("265"))));
        map.put("radio", (isH265));
        // Passing two nulls gives a varargs array of length 2, so getSourceString runs its
        // argument-localizing step.
        map.put("subtitle", getSourceString(R.string.video_format_h265_tips_one, null, null));
        qualityList.add(map);

        // A new map is needed because the first one is already in qualityList; reusing it would
        // overwrite the H.265 row.
        map = new ArrayMap<>();
        map.put("title", getSourceString(R.string.video_format_h264, LocalizeUtil.getLocalizeNumber(Integer.parseInt("264"))));
        map.put("radio", (!isH265));
        qualityList.add(map);
    }

    @Override
    public void init(CameraEnvironment environment) {
        // platformService is set by super.init, so the menu service can only be fetched after it;
        // stays null if there is no platform service.
        super.init(environment);
        if (null != platformService) {
            menuConfigurationService = platformService.getService(MenuConfigurationService.class);
        }
    }

    @Override
    public void attach(Mode nextMode) {
        // Reset before super.attach; the listener is added only if nothing during super.attach
        // marked the function detached.
        isDetach = false;
        super.attach(nextMode);
        if (null != menuConfigurationService && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(configurationListener, "smart_focus_extension");
        }
    }

    @Override
    public void detach() {
        isDetach = true;
        super.detach();
        if (null != menuConfigurationService) {
            // Removes the same listener under the same key it was added with in attach.
            menuConfigurationService.removeMenuConfigurationListener(configurationListener, "smart_focus_extension");
        }
    }

    @Override
    protected void addOtherContentView(LinearLayout contentLayout) {
        // Video shows the encoding list in place of the raw switch; a reused list is detached from
        // its old parent first.
        if (radioListMenuQuality == null) {
            createQualityList();
        } else {
            UIUtil.removeParentView(radioListMenuQuality);
        }
        contentLayout.addView(radioListMenuQuality);
    }

    @Override
    protected void setMenuItemLayouts() {
        // Unlike the base version there is no null check; it is reached from updateSecondLevelMenu
        // after secondLevelMenu has been created.
        secondLevelMenu.setMenuItemLayouts(radioListMenuResolution, radioListMenuQuality, headerTitle);
    }

    protected void createQualityList() {
        radioListMenuQuality = new MenuItemLayout(context);
        radioListMenuQuality.setIsLastMenuLayout(true);
        radioListMenuQuality.setData(qualityList);
        radioListMenuQuality.update();
        radioListMenuQuality.showTitle(false);
        radioListMenuQuality.setSubTitle(getSourceString(R.string.video_format_tag));
    }

    protected String getNativeEncodeValue() {
        return PreferencesUtil.readString(preferences, "persist_forever", "video_encode_extension",
                2, functionConfiguration.supportedEntryType, "H264");
    }

    protected void setNativeCacheValue(String value) {
        // Nothing is written when the function is configured never to persist.
        if ("persist_never".equals(functionConfiguration.persistType)) {
            return;
        }
        // The key is the per-mode name when distinguishMode is set, otherwise the plain function
        // name.
        PreferencesUtil.writeString(preferences, functionConfiguration.persistType, functionConfiguration.distinguishMode ?
                        PreferencesUtil.getPersistNameByMode(functionConfiguration.name, currentEntryType) : functionConfiguration.name,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, value);
    }

    protected void setNativeEncodeValue(String value) {
        // Uses the same scope, key and arguments as getNativeEncodeValue, so a value written here
        // is what that method reads back.
        PreferencesUtil.writeString(preferences, "persist_forever", "video_encode_extension",
                2, functionConfiguration.supportedEntryType, value);
    }

    protected boolean isValidValue(String value) {
        // Null or an empty support list both give false.
        if (value == null || filteredSupportList.size() == 0) {
            return false;
        }
        return filteredSupportList.indexOf(value) >= 0;
    }

    protected String getSourceString(int strId, String... profileString) {
        String formatStr = pluginContext.getString(strId);
        // Arguments, when given, fill the string first; a map entry for the same id is then
        // applied to the result, so both steps can run on one string.
        if (profileString != null && profileString.length > 0) {
            formatStr = LocalizeUtil.getLocalizeString(formatStr, profileString);
        }
        if (resolutionProfileMap.size() > 0 && resolutionProfileMap.get(strId) != null) {
            List<String> resolutionMap = resolutionProfileMap.get(strId);
            formatStr = LocalizeUtil.getLocalizeString(formatStr, resolutionMap.toArray());
        }
        return formatStr;
    }

    private MenuConfigurationService.MenuConfigurationListener configurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        // Stored changes are ignored; only live configuration changes affect the menu.
        @Override
        public void onStoredConfigurationChanged(int entryType, String key, String value) {
        }

        @Override
        public void onConfigurationChanged(int entryType, String key, String value) {
            if ("smart_focus_extension".equals(key)) {
                // Any value other than "on", including null, counts as off and re-enables the
                // item.
                isSmartFocusOn = "on".equals(value);
                if (isSmartFocusOn) {
                    // Needs mainMenuItem from initViews; a change arriving before it exists would
                    // fail here.
                    mainMenuItem.setGray(true);
                    mainMenuItem.setEnabled(false);
                } else {
                    mainMenuItem.setGray(false);
                    mainMenuItem.setEnabled(true);
                }
            }
        }
    };
}
