/*
 * Builds menu parameters from inflated menu-item XML, finds each item's parameter object through
 * the camera context, and spreads conflicts between parameters. Construction inflates the partial
 * item set and initializes the camera-id item; startInitializeMenuPreferencesThread later appends
 * the non-preview items and loads the preferences. initialize() sets up items synchronously,
 * reports onMenuParameterParsed, then a background thread pushes each parameter to the context and
 * applies them, with capture mode last. setParameter() refreshes the menu UI, then releases
 * conflicts that no longer hold before imposing current ones. initializePreviewMenuParameter()
 * pushes only the preview keys while the other items are locked.
 */
package com.huawei.camera.model.parameter.menu;

import android.content.Context;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.MenuItems;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.MenuPreferences;
import com.huawei.camera.menu.XmlInflater;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MenuParameterManager {
    private static final String TAG = "CAMERA3_" + MenuParameterManager.class.getSimpleName();
    /**
     * Set by initialize(); cancelThread() interrupts, joins and clears it.
     */
    Thread mBackgroundThread;
    /**
     * Starts with the partial item set; startInitializeMenuPreferencesThread merges the
     * non-preview items into it.
     */
    private final MenuItems mMenuItems;
    /**
     * Null until startInitializeMenuPreferencesThread runs, so findMenuPreferenceByKey needs that
     * call first.
     */
    private MenuPreferences mMenuPreferences;
    private CameraContext mCameraContext;
    private ComboPreferences mParamterPreferences;
   
    /**
     * Keys set up by initializePreviewMenuParameter; initialize() re-initializes them only when
     * isRestore is true.
     */
    private String[] PREVIEW_MENU_PARAMETER_KEY = new String[]{
        "menu_item_capture_mode_key",
        "menu_item_recording_hint_key",
        "menu_video_stabilizer_key",
        "menu_item_hdr_movie_key",
        "menu_item_preview_frame_rate_key",
        "picture_size_key",
        "video_size_key",
        "zoom_key",
        "menu_item_effect_menu_pref",
        "menu_makeup_key",
        "menu_item_scene_mode_key",
        "menu_item_dual_camera_mode_key",
        "image_process_key",
        "panorama_mode_key",
        "wide_aperture_key",
        "menu_item_exposure_compensation_key",
        "menu_item_saturation_key",
        "menu_item_contrast_key",
        "menu_item_brightness_key",
        "menu_item_iso_key",
        "menu_item_white_balance_key",
        "slow_shutter_sub_mode",
    };


    public MenuParameterManager(Context context) {
        Log.begin(TAG, "MenuParameterManager");
        // The context must be a CameraActivity; any other context fails the cast.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        XmlInflater inflater = new XmlInflater(context);
        mMenuItems = (MenuItems) inflater.inflate(R.xml.menu_items_partial);
        mParamterPreferences = mCameraContext.getComboPreferences();
        // Only the camera-id item is initialized here; other items wait for initialize() or
        // initializePreviewMenuParameter().
        initializeCameraId();
        Log.end(TAG, "MenuParameterManager");
    }

    public MenuItem findMenuItemByKey(String key) {
        return mMenuItems.findMenuItem(key);
    }

    public void startInitializeMenuPreferencesThread(Context context) {
        XmlInflater inflater = new XmlInflater(context);
        MenuItems nonPreviewMenuItems = (MenuItems) inflater.inflate(R.xml.menu_items_non_preview);
        // Merged into the same MenuItems, so later lookups and the initialize() loops see both
        // sets.
        mMenuItems.addMenuItems(nonPreviewMenuItems);
        mMenuPreferences = (MenuPreferences) inflater.inflate(R.xml.menu_preferences_all);
    }

    public void initializeCameraId() {
        initializeParameter(mMenuItems.findMenuItem("menu_item_camera_id_key"));
    }

    public void initializeFocusMode(MenuParameter menuParameter) {
        // Passes the parameter as its own parent for the focus_mode_key item.
        menuParameter.initializeMenuParameter(mMenuItems.findMenuItem("focus_mode_key"), menuParameter);
    }


    /**
     * refects menuitem used by current parameter & init it.
     * @param menuItem in which menu item key need to initialize
     */
    private void initializeParameter(MenuItem menuItem) {
        // findMenuItem gives null for an unknown key; returning here lets callers pass a lookup
        // result straight in.
        if (menuItem == null) {
            return;
        }
        Log.begin(TAG, "MenuParameterManager.initialize " + menuItem.getTitle());
        // getParameter asserts that the context holds a MenuParameter for the item's class.
        MenuParameter parameter = getParameter(menuItem);
        parameter.initializeMenuParameter(menuItem);
        Log.end(TAG, "MenuParameterManager.initialize " + menuItem.getTitle());
    }
    
    public void refreshParameter(MenuParameter parameter){
        if(parameter == null){
            Log.e(TAG, "refreshParameter parameter is null");
            return;
        }
        Class clazz = parameter.getClass();
        // Matched by the parameter's runtime class; with no match the refresh is logged and
        // skipped.
        MenuItem menuItem = mMenuItems.findMenuItemByClass(clazz);
        if (menuItem == null) {
            Log.e(TAG, "refreshParameter item is null");
            return;
        }
        parameter.refreshMenuParameter(menuItem);
    }

    /**
     * initialize all menu parameters, support & value.
     */
    public void initialize(final boolean isRestore) {

        Log.begin(TAG, "MenuParameterManager.initialize");
        if (null == mMenuItems || CollectionUtil.isEmptyCollection(mMenuItems.getItems())) {
            Log.e(TAG,"these is no menuitems!!!");
            Log.end(TAG, "MenuParameterManager.initialize");
            return;
        }
        List<MenuItem> menuItems = mMenuItems.getItems();
        for (MenuItem item : menuItems) {
            // On a normal start preview keys are left as initializePreviewMenuParameter set them;
            // a restore initializes every item.
            if(isPreviewMenuParameter(item.getKey()) && !isRestore){
            }else{
            initializeParameter(item);
            }
        }
        CameraContext cameraContext = mCameraContext;
        ((CameraListener) cameraContext).onMenuParameterParsed();

        mBackgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mMenuItems) {
                    return;
                }
                for (MenuItem item : mMenuItems.getItems()) {
                    MenuParameter parameter = getParameter(item);
                    // Camera id, capture mode and manual flash are not pushed in this loop;
                    // capture mode is pushed after it.
                    if (parameter instanceof CameraIdParameter || parameter instanceof CaptureModeParameter
                        || parameter instanceof ManualFlashParameter) {
                        continue;
                    }
                    // applyImmediately is false here; the batch is applied by applyParameters
                    // after the loop.
                    mCameraContext.setParameter((Parameter) parameter, false);
                    try {
                        // The short pause is also where cancelThread's interrupt takes effect: the
                        // thread returns without the mode-switch callbacks or
                        // onMenuParameterInitialized.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                ((CameraListener) mCameraContext).onCaptureModeSwitchStart(isRestore);
                // Capture mode goes last, between the switch start and finish callbacks, then all
                // parameters are applied with the restore flag.
                mCameraContext.setParameter(mCameraContext.getParameter(CaptureModeParameter.class), false);
                mCameraContext.applyParameters(isRestore);
                ((CameraListener) mCameraContext).onCaptureModeSwitchFinish(isRestore);
                ((CameraListener) mCameraContext).onMenuParameterInitialized();
                Log.i(TAG, "MenuParameterManager.initialized");
            }
        }, "InitParamThread");
        // Runs at maximum thread priority under the name InitParamThread.
        mBackgroundThread.setPriority(Thread.MAX_PRIORITY);
        mBackgroundThread.start();
        Log.end(TAG, "MenuParameterManager.initialize");
    }

    /**
     * Releases conflicts this parameter imposed before but no longer imposes: with last {A, B} and
     * current {B}, only A's target is considered, and it is pushed only if its unConflict returns
     * true.
     */
    private void unConflict(MenuParameter currentParameter, boolean applyImmediately) {
        List<Conflict> lastEffectingConflicts = currentParameter.findLastEffectConflicts();
        List<Conflict> currentEffectingConflicts = currentParameter.findCurrentEffectConflicts();
        if (CollectionUtil.isEmptyCollection(lastEffectingConflicts)) {
            return;
        }
        for (Conflict conflict : lastEffectingConflicts) {
            if (!CollectionUtil.isEmptyCollection(currentEffectingConflicts)
                && CollectionUtil.contains(currentEffectingConflicts, conflict)) {
                // last effecting conflict is still effecting, so it is not un-conflicted
                continue;
            }
            MenuItem item = mMenuItems.findMenuItem(conflict.getConflictKey());
            // A conflict key with no matching menu item fails this assertion.
            AssertUtil.Assert(item != null, String.format("cannot find menuitem by key %s.", conflict.getConflictKey()));
            MenuParameter parameter = getParameter(item);
            // Locked targets are left as they are; the conflict is not released on them.
            if (parameter == null || parameter.isLocked()) {
                continue;
            }

            boolean isChanged = parameter.unConflict(conflict);
            if (!isChanged) {
                continue;
            }
            mCameraContext.setParameter((Parameter) parameter, applyImmediately);
        }
    }

    /**
     * Imposes each current conflict on its target and pushes the target unconditionally, unlike
     * unConflict, which pushes only on change.
     */
    private void conflict(MenuParameter currentParameter, boolean applyImmediately) {
        // find out current effecting conflicts
        List<Conflict> conflicts = currentParameter.findCurrentEffectConflicts();
        if (CollectionUtil.isEmptyCollection(conflicts)) {
            return;
        }
        for (Conflict conflict : conflicts) {
            MenuItem item = mMenuItems.findMenuItem(conflict.getConflictKey());
            AssertUtil.Assert(item != null, String.format("cannot find menuitem by key %s.", conflict.getConflictKey()));
            MenuParameter parameter = getParameter(item);
            // The source item key is stamped on the conflict before the lock check, so it is set
            // even when the target is skipped.
            conflict.setMenuItemKey(currentParameter.getMenuItem().getKey());

            if (parameter == null || parameter.isLocked()) {
                continue;
            }
            parameter.conflict(conflict);
            mCameraContext.setParameter((Parameter) parameter, applyImmediately);
        }
    }

    /**
     * set each parameter value & un-conflict or conflict other parameter's new value.
     * @param parameter param need to un-conflict or conflict other parameters
     * @param applyImmediately  whether set them to device
     */
    public void setParameter(MenuParameter parameter, boolean applyImmediately) {
        // when parameter changed, menuUis need to refresh themselves
        parameter.updateMenuUis(false);

        // Releasing before imposing means a target that loses one conflict from this parameter and
        // gains another ends with the new one applied.
        unConflict(parameter, applyImmediately);
        conflict(parameter, applyImmediately);
    }

    private MenuParameter getParameter(MenuItem item) {
        // Resolved by the item's declared parameter class; a missing instance or one that is not a
        // MenuParameter fails an assertion before the cast.
        Class<? extends Parameter> clazz = item.getParameterClass();
        Parameter parameter = mCameraContext.getParameter(clazz);
        AssertUtil.Assert(parameter != null, String.format("cannot get MenuParameter for class %s", clazz
                .getSimpleName()));
        AssertUtil.Assert(parameter instanceof MenuParameter, String.format(
                "cannot cast parameter to MenuParameter for class %s", clazz.getSimpleName()));
        return (MenuParameter) parameter;
    }

    public MenuPreference findMenuPreferenceByKey(String menuPreferenceKey) {
        return mMenuPreferences.findMenuPreferenceByKey(menuPreferenceKey);
    }
    public void restoreMenuParameters() {
        CameraIdParameter parameter = mCameraContext.getParameter(CameraIdParameter.class);
        // The camera id is read before restore() and written back afterwards, so resetting
        // preferences keeps the current camera.
        String cameraId = parameter.get();
        mParamterPreferences.restore();

        if (parameter.getMenuItem() != null) {
            mParamterPreferences.writeString(parameter.getMenuItem().getPersisType(), cameraId);
        }
        // Several individual keys are then reset before a full initialize with isRestore true,
        // which also re-initializes the preview keys.
        mParamterPreferences.writeString("pref_show_dailog",null);
        mParamterPreferences.writeBoolean("sHasShowNoSdCardHits",false);
        mParamterPreferences.writeBoolean("front_panorama_hint_by_user", false);
        mParamterPreferences.writeInt("beauty_me_register_state",0);
        initialize(true);
    }

    public void onResume() {
        mParamterPreferences.onResume();
    }

    public void onPause() {
        mParamterPreferences.onPause();
    }
    /**
     * Blocks until the init thread ends; it stops at its next pause, so the caller may wait for
     * the setParameter call in progress. If the caller itself is interrupted while joining,
     * mBackgroundThread is left set.
     */
    public void cancelThread(){
        try {
            if (mBackgroundThread != null) {
                mBackgroundThread.interrupt();
                mBackgroundThread.join();
                mBackgroundThread = null;
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }
    public void onDestroy() {
        mParamterPreferences.clearsmap();
    }

    private void unLock(List<MenuItem> menuItems) {
        for (MenuItem menuItem : menuItems) {
            MenuParameter parameter = getParameter(menuItem);
            parameter.unLock();
        }
    }

    private void lock(List<MenuItem> menuItems) {
        for (MenuItem menuItem : menuItems) {
            MenuParameter parameter = getParameter(menuItem);
            parameter.lock();
        }
    }

    public void initializePreviewMenuParameter() {
        Log.begin(TAG, "MenuParameterManager.initializePreviewMenuParameter");
        if (null == mMenuItems || CollectionUtil.isEmptyCollection(mMenuItems.getItems())) {
            Log.end(TAG, "MenuParameterManager.initializePreviewMenuParameter");
            return;
        }

        // Clears cached capture-mode parameters and re-initializes preferences before any preview
        // key is read.
        CaptureMode.clearCachedParameters();
        mParamterPreferences.initialize();


        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        for (String key : PREVIEW_MENU_PARAMETER_KEY) {
            // Each preview item is collected for the passes below and initialized at once.
            menuItems.add(mMenuItems.findMenuItem(key));
            initializeParameter(mMenuItems.findMenuItem(key));
        }
        // Everything is locked, then only preview items are unlocked, so conflicts raised while
        // pushing preview parameters skip non-preview ones; all are unlocked at the end.
        lock(mMenuItems.getItems());
        unLock(menuItems);
        for (MenuItem item : menuItems) {
            MenuParameter parameter = getParameter(item);
            // Capture mode's UI is locked only around its own push through the context.
            if (parameter instanceof CaptureModeParameter) {
                parameter.lockUi();
            }
            mCameraContext.setParameter((Parameter) parameter, false);
            if (parameter instanceof CaptureModeParameter) {
                parameter.unLockUi();
            }
        }
        unLock(mMenuItems.getItems());
        Log.end(TAG, "MenuParameterManager.initializePreviewMenuParameter");
    }
    
    /**
     * Linear scan of the preview keys; a null menuKey matches none and returns false.
     */
    private boolean isPreviewMenuParameter(String menuKey) {
        boolean result = false;
        for(String key : PREVIEW_MENU_PARAMETER_KEY){
            if(key.equals(menuKey)){
                result =  true;
                break;
            }
        }
        return result;
    }

}
