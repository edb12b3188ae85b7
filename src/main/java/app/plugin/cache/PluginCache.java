/*
 * Holds one shared list of PluginInfo, guarded by a lock object for merging, lookup and updates.
 * mergePlugins appends incoming entries not yet present and refreshes selected fields of existing
 * ones that report a change. updatePluginDetails copies online detail fields into matching
 * entries. updatePluginStatus sets a version code, and findPlugin falls back to a default info
 * when nothing matches.
 */
package app.plugin.cache;

import app.plugin.market.PluginInfo;
import app.plugin.util.PluginUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;

import java.util.ArrayList;

/**
 * <p>Encapsulates a list store [ArrayList<PluginInfo>] to provide add, update and query functions<p/>
 */
public final class PluginCache {
    /**
     * cache info of plugins
     */
    private ArrayList<PluginInfo> plugins = new ArrayList<>();

    /**
     * lock
     */
    private final Object lock = new Object();

    /**
     * instance of self
     */
    private static volatile PluginCache instance;

    private  PluginCache() {
    }

    /**
     * get the instance of PluginCache
     * @return the instance
     */
    public static PluginCache getInstance() {
        // The cache is created on the first call, and the same object is returned afterwards.
        if (instance == null) {
            instance = new PluginCache();
        }
        return instance;
    }

    /**
     * copy values from detail infos provided by online
     * @param update info obtained online
     * @param info cache
     */
    private static void copyDetails(@NonNull PluginInfo info, @NonNull DetailPluginInfo update) {
        // Each Optional detail is copied only when present, so absent online values leave the
        // cached ones in place. List fields are set every time.
        if (update.getDeveloper().isPresent()) {
            info.setDeveloper(update.getDeveloper().get());
        }
        if (update.getDetailDescription().isPresent()) {
            info.setDetail(update.getDetailDescription().get());
        }
        info.setDetailDrawables(update.getDetailPictureList());
        if (update.getPrice().isPresent()) {
            info.setPrice(update.getPrice().get());
        }
        if (update.getPrivacyPolicy().isPresent()) {
            info.setResPackageName(update.getPrivacyPolicy().get());
        }
        if (update.getReleaseDate().isPresent()) {
            // The release date's getTime() value is stored through setVersion.
            info.setVersion(update.getReleaseDate().get().getTime());
        }
        info.setPictureNames(update.getTags());
        info.setPictureNames(update.getVideoPaths());
    }

    /**
     * update the entire cache
     * @param others the plugin infos to merge into the cache
     */
    public void mergePlugins(ArrayList<PluginInfo> others,boolean setModify) {
        synchronized (lock) {
            // Incoming entries are matched with PluginInfo.equals. Example: with cache [A] and
            // others [A2, B, B2], where A2 equals A and B2 equals B, A is refreshed from A2 and B
            // is appended. B2 then matches the appended B and is not added a second time.
            for (PluginInfo info : others) {
                boolean notFound = true;
                for (PluginInfo mine : plugins) {
                    if (mine.equals(info)) {
                        notFound = false;
                        // Fields are copied only when isChangedFrom, given setModify, reports a
                        // change. These are the title, brief, cloud title, version code, detail,
                        // developer and resource package name. Other fields of the cached entry
                        // stay as they are.
                        if (mine.isChangedFrom(info,setModify)) {
                            Log.debug("a", mine.toString() + " need update to " + info);
                            mine.setTitle(info.getTitle());
                            mine.setBrief(info.getBrief());
                            mine.setCloudTitle(info.getCloudTitle());
                            mine.setVersionCode(info.getVersionCode());
                            mine.setDetail(info.getDetail());
                            mine.setDeveloper(info.getDeveloper());
                            mine.setResPackageName(info.getResPackageName());
                        }
                        break;
                    }
                }
                if (notFound) {
                    plugins.add(info);
                }
            }
        }
    }

    public ArrayList<PluginInfo> getPlugins() {
        synchronized (lock) {
            // This returns the cached list object itself, not a copy.
            return plugins;
        }
    }

    /**
     * Returns the first entry with this package name. When none matches, it returns
     * PluginUtils.newDefaultInfo() instead of null.
     */
    public PluginInfo findPlugin(String pkgName) {
        synchronized (lock) {
            for (PluginInfo info : plugins) {
                if (info.getPackageName().equals(pkgName)) {
                    return info;
                }
            }
        }
        return PluginUtils.newDefaultInfo();
    }

    /**
     * update plugin from detail server
     * @param pkgName package name
     * @param update info obtained online
     */
    public void updatePluginDetails(@NonNull String pkgName,@NonNull DetailPluginInfo update) {
        synchronized (lock) {
            // The loop does not stop at the first hit, so every entry with this package name
            // receives the details.
            for (PluginInfo info : plugins) {
                if (pkgName.equals(info.getPackageName())) {
                    copyDetails(info, update);
                }
            }
        }
    }

    /**
     * Sets the version code of the first entry whose package name equals pkgName. Nothing is added
     * when no entry matches.
     */
    public void updatePluginStatus(@NonNull String pkgName, int version) {
        synchronized (lock) {
            for (PluginInfo info : plugins) {
                if (info.getPackageName().equals(pkgName)) {
                    info.setVersionCode(version);
                    break;
                }
            }
        }
    }
}
