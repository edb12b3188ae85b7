package app.shortcut;

import app.mode3.ModePluginWrap;

import com.huawei.util.IntegratedModeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The configuration of the integrated modes: the modes that the product's integrated-mode config
 * file places together on the mode tab bar. The config is read and kept by
 * {@link IntegratedModeUtil}; this class answers the tab bar's and the mode manager's questions.
 */
public final class MivoViaModeConfig {
    private MivoViaModeConfig() {
    }

    /**
     * Whether the product has an integrated-mode config.
     *
     * @return true when the config is present
     */
    public static boolean isConfigAvailable() {
        return IntegratedModeUtil.isSupportedIntegrated();
    }

    /**
     * Whether this mode is one of the integrated modes.
     *
     * @param modeName the mode class name
     * @return true when integrated
     */
    public static boolean isModeEnabled(String modeName) {
        return IntegratedModeUtil.isIntegratedMode(modeName);
    }

    /**
     * Whether the mode of this plugin is one of the integrated modes.
     *
     * @param plugin the mode plugin, may be null
     * @return true when integrated
     */
    public static boolean isEnabledForMode(ModePluginWrap plugin) {
        if (plugin == null) {
            return false;
        }
        // Asks with the plugin's mode group id, not its mode name.
        return isModeEnabled(plugin.getModeGroupId());
    }

    /**
     * The mode name behind a dynamic group name (the dynamic story group resolves to the story
     * mode); other names are returned as they are.
     *
     * @param modeName the mode or group name
     * @return the mode name
     */
    public static String resolveModeName(String modeName) {
        return IntegratedModeUtil.getSubModeName(modeName);
    }

    /**
     * The modes that the secure camera hands over to the unlocked camera.
     *
     * @return the key guard mode names
     */
    public static List<String> getKeyGuardModes() {
        return IntegratedModeUtil.getKeyGuardModes();
    }

    /**
     * The modes that the secure camera hands over to the unlocked camera.
     *
     * @return the key guard mode names
     */
    public static List<String> getModeNames() {
        // The same list as getKeyGuardModes.
        return getKeyGuardModes();
    }

    /**
     * The name of the integrated mode shown first.
     *
     * @return the mode name
     */
    public static String getFirstModeName() {
        return IntegratedModeUtil.getModeGroupName();
    }

    /**
     * The integrated modes in tab order.
     *
     * @return a new list of entries
     */
    public static CopyOnWriteArrayList<ModeEntry2> getEnabledEntries() {
        // The product filter config is loaded only when a config exists and the sorted tab index
        // is still empty. Otherwise nothing is loaded here.
        if (isConfigAvailable() && IntegratedModeUtil.getSortedModeBarIndex().isEmpty()) {
            IntegratedModeUtil.initCustomProductFilterConfig();
        }
        // A new list on each call, with new entry objects, so changes to it do not reach
        // IntegratedModeUtil.
        CopyOnWriteArrayList<ModeEntry2> entries = new CopyOnWriteArrayList<>();
        // The index is read again here, after any load above. An empty index gives an empty list.
        for (IntegratedModeUtil.ModeBarData data : IntegratedModeUtil.getSortedModeBarIndex()) {
            entries.add(new ModeEntry2(data.getModeName(), data.getDisplayNameId(), data.getModeIndex()));
        }
        return entries;
    }

    /**
     * A tab of the mode tab bar: its title and its place.
     */
    public static class EntryBase {
        private final int resId;
        private final int index;

        /**
         * Package-private, as is ModeEntry2's constructor, so only code in app.shortcut builds
         * tabs.
         */
        EntryBase(int resId, int index) {
            this.resId = resId;
            this.index = index;
        }

        /**
         * The title string of the tab.
         *
         * @return the string resource id
         */
        public int getResId() {
            return resId;
        }

        /**
         * The place of the tab.
         *
         * @return the index
         */
        public int getIndex() {
            return index;
        }
    }

    /**
     * An integrated mode on the mode tab bar.
     */
    public static final class ModeEntry2 extends EntryBase {
        private final String name;

        ModeEntry2(String name, int resId, int index) {
            super(resId, index);
            this.name = name;
        }

        /**
         * The mode class name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }
    }
}
