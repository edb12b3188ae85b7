/*
 * Fills pro-mode menu items with labels, hints, keys and icon drawables, taken from the value each
 * item carries and from tables read from ProParameterTables. Each populate method checks the
 * value's type first, and a null or unexpected value gets a single default entry, mostly "AUTO".
 * Otherwise the method walks a table's keys in insertion order and keeps those the value allows,
 * so labels follow table order rather than value order. setIconResources and populateLockMenu read
 * the item's labels back, so they rely on labels already being set.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.constant.LockStatus;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

import app.beauty.ModeRequestHelper;
import app.feature.aperture.MenuItemData;
import app.feature.aperture.ProParameterTables;
import app.feature.aperture.ProVideoHighIsoHelper;
import app.belmetra.CameraCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * items factory for pro mode
 */

public final class ProItemFactory {
    /**
     * Maps each label to four drawable IDs: index 0 (icon) and index 2 (normal) load from the app
     * context, and index 1 (pressed) and index 3 (disabled) load from the theme context.
     */
    private static final LinkedHashMap<String, int[]> iconResourceMap = ProParameterTables.getIconResourceMap();
    /**
     * Snapshot of the icon map's keys in insertion order; populateFlagMenu parses each one as a
     * byte.
     */
    private static String[] iconKeys = iconResourceMap.keySet().toArray(new String[iconResourceMap.size()]);

    /**
     * Maps each shutter speed label to an integer value; populateFractionMenu keeps the labels
     * whose value falls in the item's range.
     */
    private static final LinkedHashMap<String, Integer> valueMap = ProParameterTables.getShutterSpeedMap();
    private static String[] valueKeys = valueMap.keySet().toArray(new String[valueMap.size()]);

    /**
     * Supplies the lock menu icons and, with each key parsed as an int, the candidate labels for
     * populateIntOptionMenu.
     */
    private static final LinkedHashMap<String, int[]> lockIconMap = ProParameterTables.getModeIconMap();
    private static String[] lockIconKeys = lockIconMap.keySet().toArray(new String[lockIconMap.size()]);

    /**
     * With autoIso false, returns the whole ISO table. With autoIso true, keeps only the entries
     * strictly below maxIso and then appends maxIso itself: table {100, 200, 400, 800} with maxIso
     * 400 gives {100, 200, 400}, and with maxIso 500 gives {100, 200, 400, 500}.
     */
    private static String[] getIsoValuesAbove(int maxIso, boolean autoIso) {
        String[] isoValues = ProParameterTables.getIsoValues();
        ArrayList<String> isoTmpValues = new ArrayList<>();
        if (autoIso) {
            for (String value : isoValues) {
                if (maxIso > SecurityUtil.parseInt(value)) {
                    isoTmpValues.add(value);
                }
            }
            if (!isoTmpValues.contains(maxIso)) {
                isoTmpValues.add(String.valueOf(maxIso));
            }
            isoValues = isoTmpValues.toArray(new String[isoTmpValues.size()]);
        }
        return isoValues;
    }

    /**
     * do the ev menu item.
     *
     * @param item pro menu item
     * @param appContext application context.
     */
    static void populateEvMenu(MenuItemData item, Context appContext) {
        // A missing or non-float[] value yields a single AUTO label, hinted as the exposure text
        // followed by " AUTO".
        Object value = item.getValue();
        if (value == null || !(value instanceof float[])) {
            String[] labels = new String[]{"AUTO"};
            String[] hints = new String[]{appContext.getString(R.string.pro_picture_exposure) + " AUTO"};
            item.setLabels(labels);
            item.setHints(hints);
            return;
        }
        float[] evValues = (float[]) value;
        ArrayList<String> evList = new ArrayList<>(evValues.length + 1);
        evList.add("AUTO");
        for (int i = 0; i < evValues.length; i++) {
            // The English locale keeps the decimal separator a dot on any device locale, so
            // {-1.0f, 0.5f} gives the labels AUTO, -1.0 and 0.5.
            evList.add(String.format(Locale.ENGLISH, "%.1f", evValues[i]));
        }

        String[] labels = evList.toArray(new String[0]);
        String content = appContext.getString(R.string.pro_picture_exposure);
        String[] hints = new String[evList.size()];
        for (int i = 0; i < labels.length; i++) {
            // Every label, AUTO included, gets a hint built from the exposure text, " F" and the
            // label, so hints and labels stay the same length.
            hints[i] = CameraCallbacks.concatStrings(content, " F").append(labels[i]).toString();
        }
        item.setLabels(labels);
        item.setHints(hints);
    }

    /**
     * do the lock menu item.
     *
     * @param item              item for show.
     * @param appContext        application Context.
     * @param menuConfiguration menu configuration for mode menu.
     */
    static void populateLockMenu(MenuItemData item, Context appContext, MenuConfiguration menuConfiguration) {
        // A null item or context leaves the item unchanged.
        if (item == null || appContext == null) {
            return;
        }
        // Each label must be a key of lockIconMap, because a missing key gives a null resource
        // array; the labels must also be non-empty, because index 0 is written below.
        String[] keys = item.getLabels();
        int size = keys.length;
        LockStatus[] hiddenStates = new LockStatus[size];
        Drawable[] icons = new Drawable[size];
        Drawable[] pressedIcons = new Drawable[size];
        Drawable[] normalIcons = new Drawable[size];
        Drawable[] disabledIcons = new Drawable[size];
        MenuConfiguration[] configurations = new MenuConfiguration[size];
        String lockKey;
        for (int i = 0; i < size; i++) {
            hiddenStates[i] = LockStatus.UNLOCKABLE;
            int[] iconResources = lockIconMap.get(keys[i]);
            icons[i] = appContext.getDrawable(iconResources[0]);
            pressedIcons[i] = AppUtil.getThemeContext().getDrawable(iconResources[1]);
            normalIcons[i] = appContext.getDrawable(iconResources[2]);
            disabledIcons[i] = AppUtil.getThemeContext().getDrawable(iconResources[3]);
            configurations[i] = null;
            lockKey = keys[i];
            // Only the entry labelled "0" carries the given menu configuration; every other entry
            // keeps null.
            if (String.valueOf(0).equals(lockKey)) {
                configurations[i] = menuConfiguration;
            }
        }
        // Every entry starts as UNLOCKABLE, and only the first becomes LOCKABLE.
        hiddenStates[0] = LockStatus.LOCKABLE;
        item.setIcons(icons);
        item.setPressedIcons(pressedIcons);
        item.setNormalIcons(normalIcons);
        item.setDisabledIcons(disabledIcons);
        item.setHiddenStates(hiddenStates);
        item.setConfigs(configurations);
    }

    /**
     * do the Int Option Menu item.
     *
     * @param item       int option menu item for show.
     * @param appContext application context.
     */
    static void populateIntOptionMenu(MenuItemData item, Context appContext) {
        String[] keys = item.getKeys();
        String[] hints = item.getHints();
        // When the item has no keys, six localized mode names become the keys, each hinted as the
        // intelligence-mode text, a space and the name; keys already on the item keep their
        // existing hints.
        if (keys == null) {
            keys = new String[]{
                    appContext.getString(R.string.pro_int_mode_normal),
                    appContext.getString(R.string.pro_int_mode_cloud),
                    appContext.getString(R.string.pro_int_mode_waterfall),
                    appContext.getString(R.string.pro_int_mode_light_graffiti),
                    appContext.getString(R.string.pro_int_mode_car),
                    appContext.getString(R.string.pro_int_mode_hdr_evo)};
            hints = new String[keys.length];
            String content = appContext.getString(R.string.pro_intelligence_mode);
            for (int i = 0; i < keys.length; i++) {
                hints[i] = CameraCallbacks.concatStrings(content, " ").append(keys[i]).toString();
            }
        }

        Object value = item.getValue();
        // A missing or non-int[] value sets the label "1" with its hint and returns before
        // setKeys, so the default keys built above are not stored.
        if (value == null || !(value instanceof int[])) {
            item.setLabels(new String[]{String.valueOf(1)});
            item.setHints(new String[]{appContext.getString(R.string.pro_intelligence_mode) + " " + String.valueOf(1)});
            return;
        }

        int[] intModeValues = (int[]) value;
        ArrayList<String> labels = new ArrayList<>();
        try {
            // Table order decides label order, and the inner loop does not stop at a match, so a
            // value repeated in the array adds its key twice; keys "0", "1", "2" with values {2,
            // 0} give the labels "0" and "2".
            for (String modeKey : lockIconKeys) {
                int modeInt = Integer.parseInt(modeKey);
                for (int mode : intModeValues) {
                    if (modeInt == mode) {
                        labels.add(modeKey);
                    }
                }
            }
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" int parse exception "), "ProItemFactory");
            return;
        }

        item.setLabels(labels.toArray(new String[0]));
        item.setHints(hints);
        item.setKeys(keys);
    }

    /**
     * do the fraction menu item.
     *
     * @param item       fraction menu item.
     * @param appContext application context
     * @return return item of menu.
     */
    static MenuItemData populateFractionMenu(MenuItemData item, Context appContext) {
        Object value = item.getValue();
        // A null value gives a single AUTO label, and the item is returned.
        if (value == null) {
            item.setLabels(new String[]{"AUTO"});
            item.setHints(new String[]{appContext.getString(R.string.pro_exposure_time) + " AUTO"});
            return item;
        }

        value = item.getValue();
        // Any other non-int[] value returns null without touching the item, so callers must handle
        // a null result.
        if (!(value instanceof int[])) {
            return null;
        }
        int[] shutterSpeeds = (int[]) value;
        ArrayList<String> shutterSpeedList = new ArrayList<>();
        shutterSpeedList.add("AUTO");
        for (String itemKey : valueKeys) {
            int itemValue = valueMap.get(itemKey);
            // Index 0 is the lower bound and index 1 the upper bound, both inclusive; for range
            // {100, 2000}, a table entry valued 1000 is kept and one valued 4000 is dropped.
            if (itemValue >= shutterSpeeds[0] && itemValue <= shutterSpeeds[1]) {
                shutterSpeedList.add(itemKey);
            }
        }

        String[] labels = shutterSpeedList.toArray(new String[0]);
        String content = appContext.getString(R.string.pro_exposure_time);
        String[] hints = new String[shutterSpeedList.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each hint joins the exposure-time text with the label's fraction description, and
            // the AUTO label also goes through getFractionDescriptionText.
            hints[i] = CameraCallbacks.concatStrings(content, " ").append(StringUtil.getFractionDescriptionText(labels[i])).toString();
        }
        item.setLabels(labels);
        item.setHints(hints);
        return item;
    }

    /**
     * do the iso menu item.
     *
     * @param item                 iso menu item.
     * @param isSuperModeHighIsoSupported super high iso supported
     * @param normalSuperModeStaus normal supper mode status
     */
    static void populateIsoMenu(MenuItemData item, boolean isSuperModeHighIsoSupported, boolean normalSuperModeStaus) {
        Object value = item.getValue();
        // A missing or non-int[] value gives a single AUTO label hinted "ISO AUTO".
        if (value == null || !(value instanceof int[])) {
            item.setHints(new String[]{"ISO AUTO"});
            item.setLabels(new String[]{"AUTO"});
            return;
        }

        int[] isoValues = (int[]) value;
        ArrayList<String> isoList = new ArrayList<>();
        // The extras map is keyed by ISO value and must be non-null once any table entry falls in
        // range.
        Map<Integer, String> existIsoMap = item.getExtras();
        try {
            isoList.add("AUTO");
            // The item's visibility is passed as the autoIso flag, so a visible item caps the list
            // at the range's upper bound.
            boolean isLosslessIsoOptionState = item.isVisible();
            String[] isoTmpValues = getIsoValuesAbove(isoValues[1], isLosslessIsoOptionState);
            Log.debug("ProItemFactory", "ISO new list : " + Arrays.toString(isoTmpValues));
            for (String itemKey : isoTmpValues) {
                int itemValue = Integer.parseInt(itemKey);
                if (itemValue >= isoValues[0] && itemValue <= isoValues[1]) {
                    // values in the extras map are skipped unless in normal super mode
                    boolean notExist = !existIsoMap.containsKey(itemValue);
                    // Entries found in extras stay only when normal super mode is on and super
                    // high ISO is unsupported; with range {50, 3200}, extras holding 1600 and both
                    // flags false, 1600 is dropped.
                    boolean normalSuperMode = normalSuperModeStaus && !isSuperModeHighIsoSupported;
                    if (notExist || normalSuperMode) {
                        isoList.add(itemKey);
                    }
                }
            }
            CopyOnWriteArrayList<String> superHighIsoValues = ProVideoHighIsoHelper.getSuperHighIsoValues();
            // append the super high ISO values still missing from the list
            if (isSuperModeHighIsoSupported && !CollectionUtil.isEmptyCollection(superHighIsoValues)) {
                for (String key : isoTmpValues) {
                    // These additions skip the range and extras checks and only avoid duplicates,
                    // so a super high value outside the range can still appear after the in-range
                    // entries.
                    if (superHighIsoValues.contains(key) && !isoList.contains(key)) {
                        isoList.add(key);
                    }
                }
            }
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" int parse exception "), "ProItemFactory");
            return;
        }

        String[] labels = isoList.toArray(new String[0]);
        String[] hints = new String[isoList.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each hint puts "ISO " before its label, for example "ISO AUTO" or "ISO 400".
            hints[i] = "ISO " + labels[i];
        }
        item.setLabels(labels);
        item.setHints(hints);
    }

    /**
     * set the icons resource for items.
     *
     * @param item       menu item for show.
     * @param appContext application context.
     */
    static void setIconResources(MenuItemData item, Context appContext) {
        // Does nothing for a null item or context.
        if (item == null || appContext == null) {
            return;
        }
        // Labels must already be set, and each must be a key of iconResourceMap, or the lookup
        // below gives a null array.
        String[] keys = item.getLabels();
        Drawable[] icons = new Drawable[keys.length];
        Drawable[] pressedIcons = new Drawable[keys.length];
        Drawable[] normalIcons = new Drawable[keys.length];
        Drawable[] disabledIcons = new Drawable[keys.length];
        for (int i = 0; i < keys.length; i++) {
            int[] iconResources = iconResourceMap.get(keys[i]);
            icons[i] = appContext.getDrawable(iconResources[0]);
            pressedIcons[i] = AppUtil.getThemeContext().getDrawable(iconResources[1]);
            normalIcons[i] = appContext.getDrawable(iconResources[2]);
            disabledIcons[i] = AppUtil.getThemeContext().getDrawable(iconResources[3]);
        }
        item.setIcons(icons);
        item.setPressedIcons(pressedIcons);
        item.setNormalIcons(normalIcons);
        item.setDisabledIcons(disabledIcons);
    }

    /**
     * get the flag menu according to the appContext.
     *
     * @param item       menu item for show.
     * @param appContext application context.
     */
    static void populateFlagMenu(MenuItemData item, Context appContext) {
        Object value = item.getValue();
        // A missing or non-byte[] value gives one empty label with a null hint and leaves keys
        // untouched.
        if (value == null || !(value instanceof byte[])) {
            item.setLabels(new String[]{""});
            item.setHints(new String[]{null});
            return;
        }

        ArrayList<String> servers = new ArrayList<>();
        ArrayList<String> commoditys = new ArrayList<>();
        LinkedHashMap<String, String> titles = ProParameterTables.getTitleMap();
        byte[] intModeValues = (byte[]) value;
        // Every icon key must parse as a byte (-128 to 127), because a NumberFormatException here
        // is not caught; matches follow table order.
        for (String iconKey : iconKeys) {
            byte modeByte = Byte.parseByte(iconKey);
            for (byte mode : intModeValues) {
                if (modeByte == mode) {
                    servers.add(iconKey);
                }
            }
        }
        // Keys with no entry in the title map are skipped, so commoditys can be shorter than
        // servers.
        for (int i = 0; i < servers.size(); i++) {
            if (titles.containsKey(servers.get(i))) {
                commoditys.add(titles.get(servers.get(i)));
            }
        }
        String[] keys = item.getKeys();
        String[] hints = item.getHints();
        // Titles become the keys, each hinted as the device-mode text, a space and the title, only
        // when the item has no keys and a context is given; otherwise the existing keys and hints
        // stay.
        if (keys == null && appContext != null) {
            keys = commoditys.toArray(new String[0]);
            hints = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                hints[i] = appContext.getString(R.string.pro_device_mode) + " " + keys[i];
            }
        }
        // The labels are the matched icon keys, not the titles.
        item.setLabels(servers.toArray(new String[0]));
        item.setHints(hints);
        item.setKeys(keys);
    }
}
