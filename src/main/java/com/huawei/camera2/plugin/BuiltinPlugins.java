/*
 * Decides which builtin activators and UI-service functions the camera loads, and which of three
 * activator groups (core, main-page, other) each activator joins. The groups start from fixed
 * static arrays; initPluginList, given the current mode's class name, turns them into lists and
 * then places the focus, pro and high-video-fps activators into the core or the other list
 * depending on that name. The three list getters return null until initPluginList has run, so it
 * has to be called first. The UI-service functions are a separate per-instance array that the mode
 * name does not affect.
 */
package com.huawei.camera2.plugin;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardDetectFunction;
import com.huawei.camera2.function.accessibilityhandoff.AccessibilityHandOffFunction;
import com.huawei.camera2.function.meltezo.MelteZoModeEntryFunction;
import com.huawei.camera2.function.aitrackingservice.MelteZoModeFunction;
import com.huawei.camera2.function.aitrackingservice.TeleTrackingFunction;
import com.huawei.camera2.function.aivideobeauty.MivoViaBeautyFunction;
import com.huawei.camera2.function.aivideospeed.MivoViaSpeedFunction;
import com.huawei.camera2.function.aperture.ApertureLevelFunction;
import com.huawei.camera2.function.assistantline.AssistantLineFunction;
import com.huawei.camera2.function.beauty.BeautyLevelFunction;
import com.huawei.camera2.function.beauty.BeautyPortraitFunction;
import com.huawei.camera2.function.beauty.PortraitModeFunction;
import com.huawei.camera2.function.beauty.SkinSmoothBackFunction;
import com.huawei.camera2.function.colormode.ColorModeFunction;
import com.huawei.camera2.function.effect.EffectSlideFunction;
import com.huawei.camera2.function.externalflash.RenrirelFlashFunction;
import com.huawei.camera2.function.eyedetection.EyeDetectionFunction;
import com.huawei.camera2.function.fairlight.FairLightAndBokehSpotFunction;
import com.huawei.camera2.function.flash.FlashFunction;
import com.huawei.camera2.function.flash.FlashFunctionFrontSoft;
import com.huawei.camera2.function.flash.FlashFunctionFrontSoftLevel;
import com.huawei.camera2.function.flashassistfocus.SolbeVikFocusFunction;
import com.huawei.camera2.function.velsalia.VelsaLiaVideoMusicFunction;
import com.huawei.camera2.function.velsalia.VelsaLiaVideoSpeedFunction;
import com.huawei.camera2.function.velsalia.VlogMusicFunction;
import com.huawei.camera2.function.frontgesturecapture.FrontGestureCaptureFunction;
import com.huawei.camera2.function.fronthdr.SensorHdrFunction;
import com.huawei.camera2.function.highqualitymodecapture.HighQualityModeCaptureFunction;
import com.huawei.camera2.function.melbelor.HorizontalLevelFunction;
import com.huawei.camera2.function.bribelio.BribeLioFunction;
import com.huawei.camera2.function.iso.IsoBaseFunction;
import com.huawei.camera2.function.keyevent.VolumeKeyFunction;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.function.livephoto.GarbeRixEntryFunction;
import com.huawei.camera2.function.location.LocationFunction;
import com.huawei.camera2.function.mirror.MirrorFunction;
import com.huawei.camera2.function.monochrome.MonoModesEntryFunction;
import com.huawei.camera2.function.monochrome.MonoVideoModesEntryFunction;
import com.huawei.camera2.function.movecapturebutton.MoveCaptureButton;
import com.huawei.camera2.function.mute.MuteFunction;
import com.huawei.camera2.function.pictureinpicture.PipFunction;
import com.huawei.camera2.function.rapidsupport.RapidSettingFunction;
import com.huawei.camera2.function.resolution.uiservice.ArResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.CompositionRawAndResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.PhotoResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.RawFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionSettingFpsFunction;
import com.huawei.camera2.function.resolution.uiservice.SuperResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoEncodeFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoFpsFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionFunction;
import com.huawei.camera2.function.simpleparameter.uiservice.AutoWatermarkFunction;
import com.huawei.camera2.function.simpleparameter.uiservice.OisFunction;
import com.huawei.camera2.function.simpleparameter.uiservice.VideoStabilizerFunction;
import com.huawei.camera2.function.smartassistant.MasterAiEntryFunction;
import com.huawei.camera2.function.smartcapturescene.NorraToSceneEntryFunction;
import com.huawei.camera2.function.smartzoom.SmartZoomFunction;
import com.huawei.camera2.function.smilecapture.SmileCaptureFunction;
import com.huawei.camera2.function.stereo.VideoVdrFunction;
import com.huawei.camera2.function.storagelocation.StorageLocationFunction;
import com.huawei.camera2.function.zalnoria.ZalnoRiaIsoFunction;
import com.huawei.camera2.function.zalnoria.ZalnoRiaShutterFunction;
import com.huawei.camera2.function.superstabilizerentry.SyroVikEntryFunction;
import com.huawei.camera2.function.targettracking.TargetTrackingFunction;
import com.huawei.camera2.function.timelapsepro.TimeLapseDurationFunction;
import com.huawei.camera2.function.timelapsepro.TimeLapseIntervalFunction;
import com.huawei.camera2.function.timelapsepro.TimeLapseManualParameterFunction;
import com.huawei.camera2.function.timercapture.TimerCaptureFunction;
import com.huawei.camera2.function.rallerex.RalleRexFunction;
import com.huawei.camera2.function.twopictures.TwoPictures;
import com.huawei.camera2.function.mireno.uiservice.MireNoModeFunction;
import com.huawei.camera2.function.whitebalance.WhiteBalanceBaseFunction;
import com.huawei.camera2.mode.argifmode.ARGifEntryFunction;
import com.huawei.camera2.mode.argifmode.AnimojiTrackingHeadFunction;
import com.huawei.camera2.mode.argifmode.CosplayMaterialFunction;
import com.huawei.camera2.plugin.external.function.ArMusicFunction;
import com.huawei.camera2.uiservice.innerfunction.DualVideoEntryFunction;
import com.huawei.camera2.uiservice.innerfunction.CalleRioFunction;
import com.huawei.camera2.uiservice.innerfunction.HiVisionEntryFunction;
import com.huawei.camera2.uiservice.innerfunction.SettingEntryFunction;
import com.huawei.camera2.uiservice.innerfunction.StoryCreaterEntryFunction;
import com.huawei.camera2.uiservice.innerfunction.SystemBackFunction;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Supported Functions.
 */
public class BuiltinPlugins {
    private static final String TAG = "BuiltinPlugins";

    /**
     * Other-group activators for the mode name given to the latest initPluginList call; null
     * before the first call.
     */
    private List<BuiltinPluginActivator> mOtherFunctionsList;
    /**
     * Main-page group for the latest initPluginList call; null before the first call.
     */
    private List<BuiltinPluginActivator> mMainPageShownPluginsList;
    /**
     * Core-group activators for the latest initPluginList call; null before the first call.
     */
    private List<BuiltinPluginActivator> mCoreFunctionsList;

    /**
     * Created anew for each BuiltinPlugins instance, unlike the static activator arrays below;
     * getUiServiceFunctions exposes them in this declared order, and the comma after the last
     * entry is legal in a Java array initializer, so entries can be appended without touching it.
     */
    private FunctionInterface[] uiServiceFunctions = new FunctionInterface[]{
            new HorizontalLevelFunction(),
            new StorageLocationFunction(),
            new TimerCaptureFunction(),
            new AssistantLineFunction(),
            new RawFunction(),
            new FlashFunction(),
            new FlashFunctionFrontSoft(),
            new FlashFunctionFrontSoftLevel(),
            new TargetTrackingFunction(),
            new VideoStabilizerFunction(),
            new OisFunction(),
            new VideoEncodeFunction(),
            new CalleRioFunction(),
            new SettingEntryFunction(),
            new SystemBackFunction(),
            new HiVisionEntryFunction(),
            new DualVideoEntryFunction(),
            new ArMusicFunction(),
            new StoryCreaterEntryFunction(),
            new AutoWatermarkFunction(),
            new RapidSettingFunction(),
            new MuteFunction(),
            new LocationFunction(),
            new RalleRexFunction(),
            new AbnormalSdCardDetectFunction(),
            new SmileCaptureFunction(),
            new SmartZoomFunction(),
            new MirrorFunction(),
            new SolbeVikFocusFunction(),
            new FrontGestureCaptureFunction(),
            new HighQualityModeCaptureFunction(),
            new SensorHdrFunction(),
            new LcdFunction(),
            new MireNoModeFunction(),
            new BeautyLevelFunction(),
            new EyeDetectionFunction(),
            new PortraitModeFunction(),
            new SkinSmoothBackFunction(),
            new BeautyPortraitFunction(),
            new FairLightAndBokehSpotFunction(),
            new ZalnoRiaIsoFunction(),
            new ZalnoRiaShutterFunction(),
            new ApertureLevelFunction(),
            new MonoModesEntryFunction(),
            new MonoVideoModesEntryFunction(),
            new SlowMotionResolutionFunction(),
            new ArResolutionFunction(),
            new ARGifEntryFunction(),
            new AnimojiTrackingHeadFunction(),
            new MivoViaSpeedFunction(),
            new MivoViaBeautyFunction(),
            new IsoBaseFunction(),
            new WhiteBalanceBaseFunction(),
            new MasterAiEntryFunction(),
            new NorraToSceneEntryFunction(),
            new BribeLioFunction(),
            new EffectSlideFunction(),
            new VolumeKeyFunction(),
            new PhotoResolutionFunction(),
            new VideoResolutionFunction(),
            new VideoFpsFunction(),
            new ColorModeFunction(),
            new SlowMotionSettingFpsFunction(),
            new IxdeZoResolutionFunction(),
            new VideoVdrFunction(),
            new TimeLapseDurationFunction(),
            new TimeLapseIntervalFunction(),
            new TimeLapseManualParameterFunction(),
            new RenrirelFlashFunction(),
            new SuperResolutionFunction(),
            new CompositionRawAndResolutionFunction(),
            new PipFunction(),
            new GarbeRixEntryFunction(),
            new MoveCaptureButton(),
            new MelteZoModeEntryFunction(),
            new MelteZoModeFunction(),
            new TeleTrackingFunction(),
            new SyroVikEntryFunction(),
            new CosplayMaterialFunction(),
            new TwoPictures(),
            new VelsaLiaVideoMusicFunction(),
            new VelsaLiaVideoSpeedFunction(),
            new VlogMusicFunction(),
            new AccessibilityHandOffFunction(),
    };

    /**
     * Static, so one focus activator instance is shared by every BuiltinPlugins object; it is in
     * none of the arrays below, and initPluginList inserts it into the core or the other list
     * depending on the mode.
     */
    private static final BuiltinPluginActivator FOCUS_ACTIVATOR =
            new com.huawei.camera2.function.focus.Activator();

    /**
     * Placed together with FOCUS_ACTIVATOR: at the end of the core list for the four pro-style
     * mode names, otherwise at index 1 of the other list, right after focus.
     */
    private static final BuiltinPluginActivator PRO_ACTIVATOR =
            new com.huawei.camera2.function.pro.Activator();

    /**
     * Goes to the head of the other list only for PhotoMode, and to the head of the core list for
     * every other mode name, including null.
     */
    private static final BuiltinPluginActivator HIGH_VIDEO_FPS_ACTIVATOR =
            new com.huawei.camera2.function.highvideofps.Activator();

    /**
     * Five activators that every mode receives in its core list; initPluginList may add focus, pro
     * and high-video-fps around them. Being static, the same instances back every BuiltinPlugins
     * object.
     */
    private static BuiltinPluginActivator[] coreFunctions = new BuiltinPluginActivator[]{
            new com.huawei.camera2.function.simpleparameter.Activator(),
            new com.huawei.camera2.function.storage.Activator(),
            new com.huawei.camera2.function.zoom.Activator(),
            new com.huawei.camera2.function.facedetection.Activator(),
            new com.huawei.camera2.function.smartcapturescene.CoreActivator(),
    };

    /**
     * The single activator of the main-page group; no mode name adds to or removes from this
     * group.
     */
    private static BuiltinPluginActivator[] mainPageShownFunctions = new BuiltinPluginActivator[] {
        new com.huawei.camera2.function.thumbnail.Activator(),
    };

    /**
     * Twenty-three activators forming the other group before initPluginList inserts the
     * mode-dependent ones at its front.
     */
    private static BuiltinPluginActivator[] otherFunctions = new BuiltinPluginActivator[]{
            new com.huawei.camera2.function.keyevent.Activator(),
            new com.huawei.camera2.function.melbelor.Activator(),
            new com.huawei.camera2.function.screen.Activator(),
            new com.huawei.camera2.function.stereo.Activator(),
            new com.huawei.camera2.function.selronia.Activator(),
            new com.huawei.camera2.function.radar.Activator(),
            new com.huawei.camera2.function.superzoom.Activator(),
            new com.huawei.camera2.function.bdreporter.Activator(),
            new com.huawei.camera2.function.dualcamerastatus.Activator(),
            new com.huawei.camera2.function.intelligencescene.Activator(),
            new com.huawei.camera2.function.smartcapturescene.Activator(),
            new com.huawei.camera2.function.smartassistant.Activator(),
            new com.huawei.camera2.function.overhot.Activator(),
            new com.huawei.camera2.function.mdm.Activator(),
            new com.huawei.camera2.function.movievideo.Activator(),
            new com.huawei.camera2.function.portraitmovie.Activator(),
            new com.huawei.camera2.function.guidance.Activator(),
            new com.huawei.camera2.function.smartfocus.Activator(),
            new com.huawei.camera2.function.motiondetect.Activator(),
            new com.huawei.camera2.function.tofstatus.Activator(),
            new com.huawei.camera2.function.ixdezo.Activator(),
            new com.huawei.camera2.function.collaboraterecommend.Activator(),
            new com.huawei.camera2.function.doubletapzoomswitch.Activator(),
    };

    /**
     * Get core functions activator list.
     * @return core function list
     */
    public List<BuiltinPluginActivator> getCoreFunctions() {
        // Null until initPluginList has run; afterwards 5 to 8 activators, depending on the mode
        // name.
        return mCoreFunctionsList;
    }

    /**
     * Get main page shown activator list.
     * @return main page shown activator list
     */
    public List<BuiltinPluginActivator> getMainPageShownFunctions() {
        // Null until initPluginList has run; afterwards only the activator from the thumbnail
        // package.
        return mMainPageShownPluginsList;
    }

    /**
     * Get other functions activator list.
     * @return other activator list
     */
    public List<BuiltinPluginActivator> getOtherFunctions() {
        // Null until initPluginList has run; afterwards 23 to 26 activators, depending on the mode
        // name.
        return mOtherFunctionsList;
    }

    /**
     * Get UIService Functions.
     * @return UIService Function List
     */
    public List<FunctionInterface> getUiServiceFunctions() {
        // Calls arrayToList on every call; the elements are the function objects made when this
        // instance was constructed, and initPluginList does not change them.
        return CollectionUtil.arrayToList(uiServiceFunctions);
    }

    /**
     * Init PlugIn List.
     * @param cameraModeName current camera mode name
     */
    public void initPluginList(String cameraModeName) {
        // Starts from the static arrays; the add calls below require arrayToList to return lists
        // that can grow.
        mCoreFunctionsList = CollectionUtil.arrayToList(coreFunctions);
        mOtherFunctionsList = CollectionUtil.arrayToList(otherFunctions);
        mMainPageShownPluginsList = CollectionUtil.arrayToList(mainPageShownFunctions);
        // At this point the sizes are 5, 23 and 1, so comparing with the end log shows where the
        // three extra activators went.
        Log.debug(TAG, new StringBuilder("initPluginList begin, ")
                .append(mCoreFunctionsList.size()).append(", ")
                .append(mOtherFunctionsList.size()).append(", ")
                .append(mMainPageShownPluginsList.size())
                .toString());
        // Calling equals on the literal keeps a null mode name from throwing; null and any
        // unmatched name take the else branch. Matching is on the full class name, so a renamed or
        // moved mode class no longer counts as pro-style.
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(cameraModeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(cameraModeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(cameraModeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(cameraModeName)) {
            // Focus goes to the front of core and pro to its end; for ProPhotoMode core becomes
            // focus, the five core activators, pro, and the high-video-fps step below then makes
            // it 8 long with high-video-fps first.
            mCoreFunctionsList.add(0, FOCUS_ACTIVATOR);
            mCoreFunctionsList.add(PRO_ACTIVATOR);
        } else {
            // Focus and pro take indices 0 and 1 of the other list, ahead of its 23 entries, so it
            // holds 25 before the next step.
            mOtherFunctionsList.add(0, FOCUS_ACTIVATOR);
            mOtherFunctionsList.add(1, PRO_ACTIVATOR);
        }
        // Exact class name match only; PhotoMode is not one of the four names above, so focus and
        // pro already sit at the front of the other list here.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(cameraModeName)) {
            // Inserted at index 0, pushing focus and pro to indices 1 and 2; for PhotoMode core
            // stays at 5 and other grows to 26.
            mOtherFunctionsList.add(0, HIGH_VIDEO_FPS_ACTIVATOR);
        } else {
            // Every other mode, pro-style ones and null included, gets high-video-fps at the head
            // of core; a null mode name ends with core 6 and other 25.
            mCoreFunctionsList.add(0, HIGH_VIDEO_FPS_ACTIVATOR);
        }
        // End sizes are 5, 26, 1 for PhotoMode, 8, 23, 1 for the four pro-style modes and 6, 25, 1
        // for any other name.
        Log.debug(TAG, new StringBuilder("initPluginList end, ")
                .append(mCoreFunctionsList.size()).append(", ")
                .append(mOtherFunctionsList.size()).append(", ")
                .append(mMainPageShownPluginsList.size())
                .toString());
    }
}
