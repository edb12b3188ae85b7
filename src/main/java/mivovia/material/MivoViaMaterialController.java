package mivovia.material;

import android.app.Activity;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.MaterialItemCache;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.ui.element.materialview.MivoViaMaterialTabView;
import com.huawei.camera2.ui.element.materialview.MivoViaMaterialTabViewController;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.Log;

import app.mode3.ModePluginWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the AI video material bar: it builds the material title tabs and the scroll bar
 * toggle that the UI service renders in the mode groups that support AI video materials, and it
 * answers the favorite tab with the favorite materials.
 */
public final class MivoViaMaterialController {
    /**
     * Index of the tab that is selected when nothing else is.
     */
    public static final int DEFAULT_INDEX = 0;

    private static final String TAG = "MivoViaMaterialController";

    private final Activity activity;
    private PluginManagerInterface pluginManager;
    private MivoViaMaterialTabViewController tabViewController;
    /**
     * Starts empty but becomes null on destroy and when favorites are disabled, so readers must
     * expect null.
     */
    private List<MaterialItem> favoriteList = new ArrayList<>();

    /**
     * Creates the controller; the views are built in {@link #init}.
     *
     * @param activity the camera activity
     */
    public MivoViaMaterialController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the title tabs and the scroll bar toggle and listens to the favorite tab.
     *
     * @param pluginManager the plugin manager
     * @param bus the event bus
     * @param platformService the platform service
     */
    public void init(PluginManagerInterface pluginManager, Bus bus, PlatformService platformService) {
        // The begin and end calls bracket init in the log.
        Log log = Log.begin(TAG, "init");
        this.pluginManager = pluginManager;
        tabViewController = new MivoViaMaterialTabViewController(R.drawable.mode_ai_video_ic,
                R.drawable.mode_placeholder, activity, bus, platformService);
        // The tab controller may give no tab view; then no favorite listener is set.
        MivoViaMaterialTabView tabView = tabViewController.getTitleTabViews();
        if (tabView != null) {
            // The adapter is given this controller; onDestroy removes the listener again.
            tabView.setOnFavoriteTabClicklistener(new CallbackAdapter(this));
        }
        log.end();
    }

    /**
     * Returns the toggle that shows and hides the material scroll bar.
     *
     * @return the toggle, or null before init
     */
    public ScrollBarToggle getScrollBarToggle() {
        // Null before init and after onDestroy, which clears the tab controller.
        return tabViewController == null ? null : tabViewController.getScrollBarToggle();
    }

    /**
     * Returns the view of the material title tabs.
     *
     * @return the tab view, or null before init
     */
    public MivoViaMaterialTabView getTitleTabViews2() {
        return tabViewController == null ? null : tabViewController.getTitleTabViews();
    }

    /**
     * Releases the views and the favorites when the activity is destroyed.
     */
    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        // Both checks are needed: the tab controller may already be gone, and it may have no tab
        // view.
        if (tabViewController != null && tabViewController.getTitleTabViews() != null) {
            tabViewController.getTitleTabViews().setOnFavoriteTabClicklistener(null);
        }
        // Clearing the fields makes the getters return null afterwards; calling init again
        // rebuilds them.
        tabViewController = null;
        pluginManager = null;
        // getFavoriteList still works after this, since it assigns the list anew on each call.
        favoriteList = null;
    }

    /**
     * Tells whether the mode belongs to a mode group that supports AI video materials.
     *
     * @param mode the mode, may be null
     * @return true for a mode of such a group
     */
    public static boolean isMivoViaMaterialMode(ModePluginWrap mode) {
        // A mode without a configuration counts as unsupported, and its group name is never read.
        if (mode == null || mode.getModeConfiguration() == null) {
            return false;
        }
        // Membership is by group name, so every mode of a supported group qualifies.
        return MaterialItemCache.SUPPORTED_MODE_GROUPS.contains(mode.getModeGroupName());
    }

    /**
     * Returns the favorite materials that the favorite tab shows.
     *
     * @param controller the controller
     * @return the favorite materials, or null when favorites are disabled
     */
    public static List<MaterialItem> getFavoriteList(MivoViaMaterialController controller) {
        // Reloads the favorites on every call instead of returning the list kept from before.
        Log log = Log.begin(TAG, "getFavoriteList");
        // A null list tells the tab view that favorites are disabled.
        controller.favoriteList = MaterialData.isFavoriteEnable() ? MaterialData.getFavoriteItemList() : null;
        log.end();
        // Returns the stored list itself, so the caller and the controller share it.
        return controller.favoriteList;
    }
}
