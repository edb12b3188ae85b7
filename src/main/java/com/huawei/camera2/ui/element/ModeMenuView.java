/*
 * Shows the camera's mode menu: it filters the plugin manager's available modes, orders them by
 * ranks stored per camera in preferences, and hands the list to the grid view. initialize must run
 * first to bind the plugin manager, bus and grid and to register for camera characteristic events,
 * which set the camera id that selects the front or back rank slot. onModesChanged rebuilds the
 * list and gives unranked plugin modes ranks after the existing ones. The edit page calls back
 * through modeModifier to save a new order, refresh, or remove modes, which deletes plugin files
 * and stored ranks. onDestroy unregisters from the bus.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.bundle.BundleUtil;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.plugin.CameraExternalPluginInfo;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ModeMenuView extends RelativeLayout implements IPluginManager.CurrentModeChangedListener {
    private static final String TAG = "OSGI_NCAM_" + ModeMenuView.class.getSimpleName();

    /**
     * Orders modes by the front-camera rank stored under the mode name, falling back to the
     * configured front rank plus 100, so stored ranks (written as 0, 1, 2 and so on) sort ahead of
     * unstored ones; for example a stored "4" comes before a default frontRank 2 read as 102. A
     * stored value that is not an integer makes Integer.parseInt throw.
     */
    private static Comparator<ModePluginWrap> frontComparator = new Comparator<ModePluginWrap>() {
        @Override
        public int compare(ModePluginWrap t1, ModePluginWrap t2) {
            String rank1 = readPersistRank(t1.getModeConfiguration().getName(), ConstantValue.CAMERA_FRONT_NAME,
                    String.valueOf(t1.getModeConfiguration().getFrontRank() + 100));
            String rank2 = readPersistRank(t2.getModeConfiguration().getName(), ConstantValue.CAMERA_FRONT_NAME,
                    String.valueOf(100 + t2.getModeConfiguration().getFrontRank()));
            return Integer.parseInt(rank1) - Integer.parseInt(rank2);
        }
    };

    /**
     * Same ordering as frontComparator, but reading the back-camera rank slot and the configured
     * back rank.
     */
    private static Comparator<ModePluginWrap> backComparator = new Comparator<ModePluginWrap>() {
        @Override
        public int compare(ModePluginWrap t1, ModePluginWrap t2) {
            String rank1 = readPersistRank(t1.getModeConfiguration().getName(), ConstantValue.CAMERA_BACK_NAME,
                    String.valueOf(t1.getModeConfiguration().getBackRank() + 100));
            String rank2 = readPersistRank(t2.getModeConfiguration().getName(), ConstantValue.CAMERA_BACK_NAME,
                    String.valueOf(100 + t2.getModeConfiguration().getBackRank()));
            return Integer.parseInt(rank1) - Integer.parseInt(rank2);
        }
    };

    private Context mContext;
    /**
     * Decimal camera id set by onCameraCharacteristics; it is null until the first event, and any
     * value other than the front camera name selects the back rank slot.
     */
    private String cameraId;
    /**
     * Result of the last onModesChanged; handleNewModes clears and refills it in place.
     */
    private List<ModePluginWrap> shownModes;

    private IPluginManager pluginManager;
    private Bus bus;
    private CameraController cameraController;

    private ModeMenuEditPage modeMenuEditPage;
    private ModeMenuGridView modeMenuGridView;

    /**
     * Callbacks the edit page uses to persist its changes and to trigger a rebuild of the shown
     * list.
     */
    private ModeMenuEditPage.ModeModifier modeModifier = new ModeMenuEditPage.ModeModifier() {
        @Override
        public void saveModeOrder(List<ModePluginWrap> modes) {
            // Each mode's list index becomes its stored rank for the current camera, so the
            // comparators reproduce this order; for example [A, B] writes A=0, B=1.
            final int sizeValue = modes.size();
            for (int i = 0; i < sizeValue; i++) {
                ModePluginWrap mode = modes.get(i);
                writePersistRank(mode.getModeConfiguration().getName(), cameraId, String.valueOf(i));
            }
        }

        @Override
        public void refreshShownModes() {
            onModesChanged();
        }

        @Override
        public void removeModes(List<ModePluginWrap> modes) {
            for (ModePluginWrap mode : modes) {
                Log.d(TAG, "removeMode " + mode.getModeConfiguration().getName());
                // Ranks are dropped for both cameras, so a mode installed again has no rank and
                // counts as new in handleShownModes.
                removePersistRank(mode.getModeConfiguration().getName(), ConstantValue.CAMERA_FRONT_NAME);
                removePersistRank(mode.getModeConfiguration().getName(), ConstantValue.CAMERA_BACK_NAME);

                persistLiteModeRank(mode.getModeConfiguration().getName());

                // Only modes with a plugin reference are unregistered from the plugin manager and
                // have their files and data removed; other modes only lose their ranks.
                if (mode.reference != null) {
                    pluginManager.removeMode(mode);

                    if (mode.reference.getBundle() != null) {
                        String fileName = getFileNameByBundle(mode.reference.getBundle());
                        String preferenceName = mode.reference.getBundle().getSymbolicName();

                        if (fileName != null) {
                            Log.d(TAG, "unInstallPlugin " + fileName + ", " + preferenceName);
                            // The plugin file is looked up by name in the bundle's plugins
                            // directory.
                            String bundlePath = BundleUtil.getBundlePath(getContext(), "plugins").getPath() + "/";
                            String path = bundlePath + fileName;
                            FileUtil.deleteFile(path);
                        } else {
                            Log.e(TAG, "Can not get file name of " + mode.getModeConfiguration().getName());
                        }

                        if (preferenceName != null) {
                            PluginUtil.clearPluginData(mContext, preferenceName);
                        } else {
                            Log.w(TAG, "bundle preferenceName is null ");
                        }

                        // Other components learn of the removal through a local broadcast carrying
                        // the file name, which is null when the lookup failed.
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_REMOVE");
                        Bundle bundle = new Bundle();
                        bundle.putString("pluginFileName", fileName);
                        intent.putExtras(bundle);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    // Removing the mode that is currently active calls restoreMode on the plugin
                    // manager.
                    if (Objects.equals(pluginManager.getCurrentMode(), mode)) {
                        pluginManager.restoreMode();
                    }
                    // The stored gone flag hides the mode in isNeedShow only when its
                    // configuration is also marked hidden.
                    setModePersistGone(mode.getModeConfiguration().getName());
                }
            }
        }

        // Maps a bundle to its plugin file name through the application's external plugin info,
        // keyed by symbolic name, and returns null when no info exists. The view's context must be
        // an Activity whose application context is a CameraApplication.
        private String getFileNameByBundle(org.osgi.framework.Bundle bundle) {
            CameraApplication application = (CameraApplication) ((Activity) getContext()).getApplicationContext();
            if (application == null) {
                return null;
            }
            CameraExternalPluginInfo info = application.getCameraExternalPluginInfoManager().getPluginInfoBySymbolicName(bundle.getSymbolicName());
            if (info != null) {
                return info.getPluginFileName();
            }
            return null;
        }
    };

    /**
     * Merged descriptions rebuilt by updateModeDescription on each onModesChanged; each is null
     * when its related mode is absent.
     */
    private String normalPhotoDesc, jalteRoDesc, superSlowMotionDesc;

    public ModeMenuView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ModeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ModeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Must be called after the layout is inflated, since it looks up child views, and before
     * onModesChanged or any back handling, which rely on the grid and edit page created here. It
     * also registers with the bus so onCameraCharacteristics starts receiving events.
     */
    public void initialize(IPluginManager pluginManager, Bus bus, CameraController cameraController,
            UserActionService userActionService) {
        this.pluginManager = pluginManager;
        this.bus = bus;
        this.cameraController = cameraController;
        modeMenuGridView = (ModeMenuGridView) findViewById(R.id.mode_menu_grid_view);
        modeMenuGridView.init(pluginManager, userActionService);
        modeMenuEditPage = new ModeMenuEditPage(this, modeMenuGridView, modeModifier);

        View btnModeEdit = findViewById(R.id.btn_mode_menu_edit);
        btnModeEdit.setContentDescription(getContext().getString(R.string.accessibility_mode_edit));
        View btnModeInformation = findViewById(R.id.btn_mode_menu_information);
        btnModeInformation.setContentDescription(getContext().getString(R.string.accessibility_mode_information));
        TextView tvModeMenuTitle = (TextView) findViewById(R.id.mode_menu_title);
        Util.setLKTypeFace(getContext(), tvModeMenuTitle);

        // The mode edit button is only offered for camera entry type 16
        if (ActivityUtil.getCameraEntryType((Activity) getContext()) == 16) {
            btnModeEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeMenuEditPage.show();
                    ReporterWrap.atModeAction(0);
                }
            });
            btnModeEdit.setVisibility(VISIBLE);
        } else {
            btnModeEdit.setVisibility(GONE);
        }
        btnModeInformation.setVisibility(VISIBLE);

        bus.register(this);
    }

    public void showModeInfoPage() {
    }

    public void doAccessibilityAction() {
        modeMenuGridView.doAccessibilityAction();
    }

    /**
     * Swiping is blocked while the edit page is open.
     */
    public boolean isSwipeSupported() {
        return !this.modeMenuEditPage.isShown();
    }

    /**
     * Returns true when the back press was consumed by closing the edit page.
     */
    public boolean onBackPressed() {
        if (modeMenuEditPage.isShown()) {
            modeMenuEditPage.hide();
            return true;
        }
        return false;
    }

    public void exitSecondPage() {
        if (modeMenuEditPage.isShown()) {
            modeMenuEditPage.hide();
        }
    }

    @Override
    public void onCurrentModeChanged(ModePluginWrap currentMode) {
    }

    /**
     * Rebuilds the shown list: filter with isNeedShow, split out new plugin modes and the download
     * mode, then order. With no new modes, the forced-last modes are removed, the rest sorted with
     * the current camera's comparator, and the forced-last modes re-appended so they stay at the
     * end. The comparator choice depends on cameraId, so a characteristics event should arrive
     * before this is called.
     */
    public void onModesChanged() {
        List<ModePluginWrap> availableModes = pluginManager.getAvailableModes();
        updateModeDescription(availableModes);

        shownModes = getNeedShownModes(availableModes);

        List<ModePluginWrap> newOsgiModes = new ArrayList<>();
        List<ModePluginWrap> mustAtLastModes = new ArrayList<>();
        for (ModePluginWrap mode : shownModes) {
            handleShownModes(newOsgiModes, mustAtLastModes, mode);
        }

        if (newOsgiModes.size() > 0) {
            handleNewModes(newOsgiModes, mustAtLastModes);
        } else {
            shownModes.removeAll(mustAtLastModes);
            Collections.sort(shownModes, ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)
                    ? frontComparator
                    : backComparator);
            shownModes.addAll(mustAtLastModes);
        }

        modeMenuGridView.updateShownModes(shownModes);
    }

    /**
     * Builtin and preset modes are never treated as new; among them only the download mode is
     * forced last. Other modes count as new when they have no stored rank for this camera. If the
     * customized position list is non-empty, modes whose name contains one of its comma-separated
     * entries are skipped instead; for example the list "Foo,Bar" skips a mode named "x.FooMode".
     */
    private void handleShownModes(List<ModePluginWrap> newOsgiModes, List<ModePluginWrap> mustAtLastModes,
            ModePluginWrap mode) {
        if (mode.isBuiltin() || mode.getModeConfiguration().isPresetPlugin()) {
            if ("com.huawei.camera2.mode.more.DownloadMode".equals(mode.getModeConfiguration().getName())) {
                mustAtLastModes.add(mode);
            }
        } else {
            String custModeList = CustomConfigurationUtil.custModePosition();
            if (custModeList.equals("")) {
                String persistRank = readPersistRank(mode.getModeConfiguration().getName(), cameraId, null);
                if (persistRank == null) {
                    newOsgiModes.add(mode);
                }
            } else {
                String[] custMode = custModeList.split(",");
                int custModeLength = custMode.length;
                boolean isCustMode = false;
                for (int index = 0; index < custModeLength; index++) {
                    // Matching is by substring, and the loop keeps scanning after a hit.
                    if (mode.getModeConfiguration().getName().contains(custMode[index])) {
                        isCustMode = true;
                    }
                }
                if (!isCustMode) {
                    String persistRank = readPersistRank(mode.getModeConfiguration().getName(), cameraId, null);
                    if (persistRank == null) {
                        newOsgiModes.add(mode);
                    }
                }
            }
        }
    }

    /**
     * Writes fresh contiguous ranks: previously ranked modes in comparator order, then new modes
     * in discovery order, then the forced-last modes. For example old A and B, new C and last D
     * give A=0, B=1, C=2, D=3, so later calls with no new modes take the sort-only path.
     */
    private void handleNewModes(List<ModePluginWrap> newOsgiModes, List<ModePluginWrap> mustAtLastModes) {
        List<ModePluginWrap> oldModes = CollectionUtil.subtraction(shownModes, newOsgiModes);
        oldModes = CollectionUtil.subtraction(oldModes, mustAtLastModes);
        Collections.sort(oldModes, ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)
                ? frontComparator
                : backComparator);
        int rank = 0;
        shownModes.clear();
        for (ModePluginWrap mode : oldModes) {
            writePersistRank(mode.getModeConfiguration().getName(), cameraId, String.valueOf(rank));
            shownModes.add(mode);
            rank++;
        }
        for (ModePluginWrap mode : newOsgiModes) {
            writePersistRank(mode.getModeConfiguration().getName(), cameraId, String.valueOf(rank));
            shownModes.add(mode);
            rank++;
        }
        for (ModePluginWrap mode : mustAtLastModes) {
            writePersistRank(mode.getModeConfiguration().getName(), cameraId, String.valueOf(rank));
            shownModes.add(mode);
            rank++;
        }
    }

    /**
     * Scans for the photo, jalteRo and related modes by exact configuration name, then builds
     * merged descriptions only for the modes that were found.
     */
    private void updateModeDescription(List<ModePluginWrap> availableModes) {
        // Concat normal desc mode.
        normalPhotoDesc = null;
        jalteRoDesc = null;
        superSlowMotionDesc = null;

        ModePluginWrap normalPhoto = null;
        ModePluginWrap jalteRo = null;
        boolean hasApertureMono = false;
        boolean hasProMono = false;
        boolean hasBeautyMono = false;
        boolean hasLivePhoto = false;
        boolean hasSuperSlowMotion = false;

        for (ModePluginWrap mode : availableModes) {
            if (Objects.equals(mode.getModeConfiguration().getName(), "com.huawei.camera2.mode.photo.PhotoMode")) {
                normalPhoto = mode;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.whiteblack.WhiteBlackMode")) {
                jalteRo = mode;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
                hasSuperSlowMotion = true;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode")) {
                hasApertureMono = true;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode")) {
                hasProMono = true;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode")) {
                hasBeautyMono = true;
            } else if (Objects.equals(mode.getModeConfiguration().getName(),
                    "com.huawei.camera2.mode.livephoto.LivePhotoMode")) {
                hasLivePhoto = true;
            }
        }

        String descAperture = getContext().getString(R.string.mode_desc_normal_function_aperture2);
        String descPro = getContext().getString(R.string.mode_desc_normal_function_pro2);
        String descBeautyPhoto = getDescBeautyPhoto();
        String desLivePhoto = getContext().getString(R.string.mode_desc_live_photo);

        if (hasSuperSlowMotion) {
            setSuperSlowMotionDesc();
        }

        if (normalPhoto != null) {
            doNormalPhotoNotNull(normalPhoto, hasLivePhoto, desLivePhoto);
        }
        if (jalteRo != null) {
            doJalteRoNotNull(jalteRo, hasApertureMono, hasProMono, hasBeautyMono, descAperture, descPro,
                    descBeautyPhoto);
        }
    }

    /**
     * Picks the portrait text, chosen by DM support, when the camera reports portrait support;
     * otherwise it picks the beauty face text. Without a camera controller portrait support is
     * taken as false.
     */
    private String getDescBeautyPhoto() {
        int id = R.string.mode_desc_beauty_face_photo_function;
        boolean isPortraitModeSupported = false;
        if (cameraController != null) {
            isPortraitModeSupported = CameraUtil
                    .isCameraPortraitModeSupported(((CameraService) cameraController).getCameraCharacteristics());
        }
        if (isPortraitModeSupported) {
            id = CustomConfigurationUtil.isDMSupported() ? R.string.mode_desc_portrait_photo_function_dm
                    : R.string.mode_desc_portrait_photo_function_normal;
        }
        return getContext().getString(id);
    }

    /**
     * Uses the hint text instead of the introduction when the back camera supports auto trigger,
     * fills it with the localized highest rate and fps, then merges it after the normal slow
     * motion intro using the merge format.
     */
    private void setSuperSlowMotionDesc() {
        String normalSlowMotionIntro = getContext().getString(R.string.normal_slow_motion_mode_introduction);
        int introductionStingId = R.string.super_slow_motion_mode_introduction;
        if (CameraUtil.isSuperSlowMotionAutoTriggerSupported(CameraUtil.getBackCameraCharacteristics())) {
            introductionStingId = R.string.super_slow_motion_mode_hint;
        }
        String superSlowMotionIntro = LocalizeUtil.getLocalizeString(getContext().getString(introductionStingId),
                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestRate()),
                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestFps()));
        String formateString = getContext().getString(R.string.mode_desc_merge);
        superSlowMotionDesc = String.format(formateString, normalSlowMotionIntro, superSlowMotionIntro);
    }

    /**
     * Starts from the photo mode's own description and appends the live photo text only when that
     * mode is available.
     */
    private void doNormalPhotoNotNull(ModePluginWrap normalPhoto, boolean hasLivePhoto, String desLivePhoto) {
        normalPhotoDesc = normalPhoto.getModeConfiguration().getModeDesc();
        String formateString = getContext().getString(R.string.mode_desc_merge);
        if (hasLivePhoto) {
            normalPhotoDesc = String.format(formateString, normalPhotoDesc, desLivePhoto);
        }
    }

    /**
     * Appends in the fixed order aperture, beauty, pro, each step wrapping the previous result;
     * for example with only aperture and pro the result is merge(merge(desc, aperture), pro).
     */
    private void doJalteRoNotNull(ModePluginWrap jalteRo, boolean hasApertureMono, boolean hasProMono,
            boolean hasBeautyMono, String descAperture, String descPro, String descBeautyPhoto) {
        jalteRoDesc = jalteRo.getModeConfiguration().getModeDesc();
        String formateString = getContext().getString(R.string.mode_desc_merge);
        if (hasApertureMono) {
            jalteRoDesc = String.format(formateString, jalteRoDesc, descAperture);
        }
        if (hasBeautyMono) {
            jalteRoDesc = String.format(formateString, jalteRoDesc, descBeautyPhoto);
        }
        if (hasProMono) {
            jalteRoDesc = String.format(formateString, jalteRoDesc, descPro);
        }
    }

    /**
     * bus is null when initialize never ran, so the check skips unregistering in that case.
     */
    public void onDestroy() {
        if (bus != null) {
            bus.unregister(this);
        }
    }

    @Subscribe
    public void onCameraCharacteristics(CameraEvent.CameraCharacteristicsChanged event) {
        if (event == null) {
            return;
        }
        int id = CameraUtil.getCameraID(event.getCharacteristics());
        this.cameraId = String.valueOf(id);
        this.modeMenuGridView.updateCameraId(cameraId);
    }

    private List<ModePluginWrap> getNeedShownModes(List<ModePluginWrap> availableModes) {
        List<ModePluginWrap> shownModes = new ArrayList<>();
        for (ModePluginWrap modePluginWrap : availableModes) {
            Log.d(TAG, "mode name is " + modePluginWrap.getSymbolicName());
            if (isNeedShow(modePluginWrap)) {
                shownModes.add(modePluginWrap);
            }
        }
        return shownModes;
    }

    /**
     * A mode shows when its configuration allows it in the menu, except that a hidden mode also
     * needs its stored visibility to still read visible.
     */
    private boolean isNeedShow(ModePluginWrap modePluginWrap) {
        ModeConfiguration modeConfiguration = modePluginWrap.getModeConfiguration();
        // if this mode hidden
        if (modeConfiguration.isHidden() && !isModePersistVisible(modeConfiguration.getName())) {
            return false;
        }
        return modeConfiguration.isShowInModeMenu();
    }

    /**
     * Ranks live in the persist_never_restore store, keyed by mode name, with 1 passed for the
     * front camera and 2 for any other id; 63 is passed unchanged to all three rank helpers.
     */
    private static String readPersistRank(String modeName, String cameraId, String defaultValue) {
        return PreferencesUtil.readString("persist_never_restore", modeName,
                ConstantValue.CAMERA_FRONT_NAME.equals(cameraId) ? 1 : 2, 63, defaultValue);
    }

    private static void writePersistRank(String modeName, String cameraId, String value) {
        PreferencesUtil.writeString("persist_never_restore", modeName,
                ConstantValue.CAMERA_FRONT_NAME.equals(cameraId) ? 1 : 2, 63, value);
    }

    public static void removePersistRank(String modeName, String cameraId) {
        PreferencesUtil.removeKey("persist_never_restore", modeName,
                ConstantValue.CAMERA_FRONT_NAME.equals(cameraId) ? 1 : 2, 63);
    }

    /**
     * Only on lite configurations, removing the document or voice mode records its lite visibility
     * as gone under a fixed key.
     */
    private void persistLiteModeRank(String modeName) {
        if (!CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName)) {
            PreferencesUtil.writeString("persist_never_restore", "lite_document_mode_visibility", "gone");
        } else if ("com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(modeName)) {
            PreferencesUtil.writeString("persist_never_restore", "lite_voice_mode_visibility", "gone");
        }
    }

    /**
     * An absent key defaults to visible, so any other stored value, such as the gone written by
     * setModePersistGone, counts as not visible.
     */
    private static boolean isModePersistVisible(String modeName) {
        return PreferencesUtil.readString("persist_never_restore", modeName, "visible").equals("visible");
    }

    private static void setModePersistGone(String modeName) {
        PreferencesUtil.writeString("persist_never_restore", modeName, "gone");
    }
}
