/*
 * Builds a camera settings function for choosing a size: a main single-line menu entry plus a
 * second-level panel that is built on first demand, holding a header title and a scrollable body
 * with a radio list fed from resolutionMapList, optional extra content and a footer spacer.
 * preAttach clears the user-change flag, fetches the resolution callback and adds a preview-state
 * callback to the mode; when the first preview after a restart arrives after a user change, the
 * flag is cleared and the callback is told. detach drops the callback. Subclasses override
 * isVideo, addOtherContentView and setMenuItemLayouts to change the panel, and the getters expose
 * platform services and contexts to other classes.
 */
package com.huawei.camera2.function.resolution;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.ui.menu.list.MultiMenuLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class ResolutionExtension extends FunctionBase {
    /**
     * Row data handed to the resolution radio list in createResolutionList; that list is created
     * only when the panel is first built, so rows must be filled before updateSecondLevelMenu
     * runs.
     */
    protected List<Map<String, Object>> resolutionMapList = new ArrayList<>();
    /**
     * Cleared in preAttach and in the preview callback, so each user change yields at most one
     * onRestartFirstPreviewArrived(true) call.
     */
    protected boolean changedFromUser;
    protected MenuItemLayout radioListMenuResolution;
    protected SingleLineMenuItem mainMenuItem;
    protected RawPhotoSwitch rawPhotoSwitch;

    /**
     * Set only between preAttach and detach; the preview callback checks it for null because
     * previews can still arrive outside that window.
     */
    protected ResolutionService.ResolutionCallback defaultCallback = null;

    protected MenuItemLayout headerTitle;
    protected MultiMenuLayout secondLevelMenu;

    /**
     * The flag is cleared before forwarding, so later preview restarts without a new user change
     * are not reported.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            if (changedFromUser) {
                changedFromUser = false;
                if (defaultCallback != null) {
                    defaultCallback.onRestartFirstPreviewArrived(true);
                }
            }
        }
    };

    public ResolutionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        changedFromUser = false;
        // The service object is cast to ResolutionCallback, so the registered ResolutionService
        // must implement that interface or this throws ClassCastException.
        defaultCallback = (ResolutionService.ResolutionCallback) platformService.getService(ResolutionService.class);
        mode.getPreviewFlow().addPreviewStateCallback(previewStateCallback);
    }

    @Override
    public void attach(Mode nextMode) {
        super.attach(nextMode);
    }

    @Override
    public void detach() {
        super.detach();
        // With the callback gone, the preview callback no longer forwards anything after detach.
        defaultCallback = null;
    }

    /**
     * Convert a size into a string
     * @param size need convert the size
     * @return string represents the size
     */
    protected static String convertSizeToString(Size size) {
        return SizeUtil.convertSizeToString(size);
    }

    /**
     * Convert a string to size
     * @param title need convert the resolution string
     * @return Size
     */
    protected static Size convertStringToSize(String title) {
        return SizeUtil.convertSizeStringToSize(title);
    }

    /**
     * Default for subclasses; this class always answers false.
     */
    protected boolean isProPhotoMode() {
        return false;
    }

    /**
     * This is a get method
     * @return The camera mode of the current
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * This is a set method
     */
    public void setModeNull(){
        // Uses the shared EmptyMode instance rather than null, so callers of getMode can keep
        // calling methods on the result.
        mode = EmptyMode.getInstance();
    }

    /**
     * This is a get method
     * @return Configuration information needed for pop-up
     */
    public TipConfiguration getTipConfiguration() {
        return tipConfiguration;
    }

    /**
     * This is a get method
     * @return The service needed for display pop-up
     */
    public TipsPlatformService getTipService() {
        // Looked up from platformService on every call rather than cached, as are the other
        // service getters below.
        return this.platformService.getService(TipsPlatformService.class);
    }

    /**
     * This is a get method
     * @return Access to the service needed for user action
     */
    public UserActionService getUserActionService() {
        return this.platformService.getService(UserActionService.class);
    }

    /**
     * This is a get method
     * @return Access to the service required for memory card read and write
     */
    public StorageService getStorageService() {
        return this.platformService.getService(StorageService.class);
    }

    /**
     * This is a get method
     * @return Raw convenient image processing required to access the service
     */
    public RawService getRawService() {
        return this.platformService.getService(RawService.class);
    }

    /**
     * This is a get method
     * @return Accessing Menu-Configuration Service
     */
    public MenuConfigurationService getMenuConfigurationService() {
        return this.menuConfigurationService;
    }

    /**
     * This is a get method
     * @return Accessing Camera Service
     */
    public CameraService getCameraService() {
        return this.cameraService;
    }

    /**
     * This is a get method
     * @return Accessing android context
     */
    public Context getContext() {
        return context;
    }

    /**
     * This is a get method
     * @return Accessing Plug-In context
     */
    public PluginContext getPluginContext() {
        return pluginContext;
    }

    protected boolean isVideo() {
        return false;
    }

    protected int getTitleId() {
        // isVideo picks the page title, so a subclass that reports video gets the video size title
        // with no other change.
        return isVideo() ? R.string.video_size_page_title : R.string.picture_size_page_title;
    }

    protected View createFooterSpaceView() {
        LinearLayout footerLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPixel(40));
        footerLinearLayout.setLayoutParams(layoutParams);
        return footerLinearLayout;
    }

    protected void createHeaderTitle() {
        headerTitle = new MenuItemLayout(context);
        // The header shows only its title, with no list rows or subtitle.
        headerTitle.showListView(false);
        headerTitle.showSubTitle(false);
        headerTitle.setTitle(pluginContext.getString(getTitleId()));
    }

    protected void createResolutionList() {
        radioListMenuResolution = new MenuItemLayout(context);
        radioListMenuResolution.setData(resolutionMapList);
        radioListMenuResolution.update();
        // The list hides its own title and top line because the header above already carries the
        // page title; only the subtitle labels the list.
        radioListMenuResolution.showTopTitleLine(false);
        radioListMenuResolution.showTitle(false);
        radioListMenuResolution.setSubTitle(pluginContext.getString(R.string.menu_item_title_resolution));
    }

    protected void setMainMenuEnable() {
        // Null-safe so it can run before the menu item exists.
        if (mainMenuItem != null) {
            mainMenuItem.setGray(false);
            mainMenuItem.setEnabled(true);
        }
    }

    protected void initViews() {
        mainMenuItem = new SingleLineMenuItem(context);
        mainMenuItem.setIcon(pluginContext.getDrawable(R.drawable.ic_camera_setting_resolution));
        mainMenuItem.setTitle(pluginContext.getString(R.string.menu_item_title_resolution));
        setMainMenuEnable();

        // Created empty here; updateSecondLevelMenu fills it later.
        secondLevelMenu = new MultiMenuLayout(context);
    }

    protected void addOtherContentView(LinearLayout contentLayout) {
        if (!isVideo()) {
            // Requires rawPhotoSwitch to be set for photo use. An existing item is first removed
            // from its old parent, since a View can have only one parent and addView would
            // otherwise throw IllegalStateException.
            if (rawPhotoSwitch.rawMenuItem == null) {
                rawPhotoSwitch.createRawMenuItem();
            } else {
                UIUtil.removeParentView(rawPhotoSwitch.rawMenuItem);
            }
            contentLayout.addView(rawPhotoSwitch.rawMenuItem);
        }
    }

    protected void setMenuItemLayouts() {
        // Tells the panel which layouts it holds: the resolution list and the header.
        if (secondLevelMenu != null) {
            secondLevelMenu.setMenuItemLayouts(radioListMenuResolution, headerTitle);
        }
    }

    protected void updateSecondLevelMenu() {
        // Builds the panel once: a non-empty panel is left as is, so later calls cost nothing and
        // do not duplicate views.
        if (secondLevelMenu == null) {
            secondLevelMenu = new MultiMenuLayout(context);
        }

        // The menu content has already been built
        if (secondLevelMenu.getChildCount() > 0) {
            return;
        }

        secondLevelMenu.removeAllViews();
        secondLevelMenu.setOrientation(LinearLayout.VERTICAL);

        if (radioListMenuResolution == null) {
            createResolutionList();
        } else {
            // A reused list is detached from its previous container so it can be added to the new
            // content layout.
            UIUtil.removeParentView(radioListMenuResolution);
        }

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.removeAllViews();
        contentLayout.addView(radioListMenuResolution);

        // Order inside the scroll body is resolution list, subclass content, then footer spacer.
        addOtherContentView(contentLayout);
        contentLayout.addView(createFooterSpaceView());

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(contentLayout);

        // The header is created anew on each build so its title follows the current getTitleId; it
        // sits above the scroll view and so stays fixed while the body scrolls.
        createHeaderTitle();
        secondLevelMenu.addView(headerTitle);
        secondLevelMenu.addView(scrollView);
        setMenuItemLayouts();
    }
}
