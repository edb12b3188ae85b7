/*
 * Builds the ordered activator lists used to start built-in plugins, and answers which functions
 * are available or belong to the low-level and recording sets. Activator arrays are static and
 * shared by every instance, while function objects are created per instance. initPluginList must
 * run before the three getters, because until then coreList, thumbnailList and extraList are null.
 * It turns the arrays into lists, then inserts the focus, pro and high-video-fps activators and
 * drops zoom or focus by mode and product type. getAvailableFunctions and the two static
 * isAbsentFrom helpers read only the function arrays.
 */
package app.camera.plugins;

import norrato.NorraToEntryFunction;
import norrato.NorraToEntryBoxFunction;
import norrato.NorraToPluginActivator;

import app.melbelor.MelbeLorFunction;
import app.accessibility.AccessibilityHandOffFunction;
import app.garberix.GarbeRixEntryBoxFunction;
import app.garberix.GarbeRixEntryFunction;
import app.beauty.BeautyLevelFunction;
import app.beauty.PortraitModeFunction;
import app.beauty.SkinSmoothBackFunction;
import app.camera.backfront.BackAsFrontBoxFunction;
import app.camera.backfront.BackAsFrontFunction;
import app.camera.backfront.BackSelfieBoxFunction;
import app.camera.backfront.BackSelfieFunction;
import app.camera.focus.SuperMacroController;
import app.camera.focus.SuperMacroFocusFunction;
import app.collaborate.CollaborationButtonBoxFunction;
import app.syvetor.EyeDetectionFunction;
import solbevik.SolbeVikFocusBoxFunction;
import solbevik.SolbeVikFocusFunction;
import app.flash.FlashBoxFunction;
import app.flash.FlashFrontSoftLevelFunction;
import app.flash.FlashFunction;
import app.flash.FrontSoftFlashBoxFunction;
import app.flash.FrontSoftFlashFunction;
import app.frontlight.FrontLcdBoxFunction;
import app.callerio.DualVideoEntryBoxFunction;
import app.callerio.DualVideoEntryFunction;
import app.callerio.CalleRioFunction;
import app.callerio.HiVisionEntryBoxFunction;
import app.callerio.HiVisionEntryFunction;
import app.callerio.SettingEntryBoxFunction;
import app.callerio.SettingEntryFunction;
import app.callerio.StoryCreatorEntryBoxFunction;
import app.callerio.StoryCreatorEntryFunction;
import app.callerio.SystemBackFunction;
import app.function.AutoWatermarkFunction;
import app.function.OisFunction;
import app.function.VideoStabilizerFunction;
import app.jaltero.MonoModesFunction;
import app.jaltero.MonoVideoModesFunction;
import app.pictureinpicture.PictureInPictureFunction;
import app.saverestore.SaveRestoreFunction;
import app.stereo.VideoVdrFunction;
import app.timelapse.TimeLapseDurationFunction;
import app.timelapse.TimeLapseIntervalFunction;
import app.timelapse.TimeLapseManualParameterFunction;
import app.rallerex.RalleRexFunction;
import app.velsalia.VelsaLiaSpeedFunction;
import app.velsalia.VelsaLiaVideoMusicFunction;
import app.velsalia.VlogMusicBoxFunction;
import app.velsalia.VlogMusicFunction;
import zalnoria.ZalnoRiaIsoFunction;
import zalnoria.ZalnoRiaShutterFunction;
import syrovik.SyroVikBoxFunction;
import syrovik.SyroVikEntryFunction;
import obvitra.ObviTraFunction;
import rensavia.HighQualityModeFunction;
import mireno.MireNoFunction;
import volumekey.VolumeKeyFunction;
import textrecognition.TextRecognitionFunction;
import photo.preview.PhotoPreviewFunction;
import ar.syvitro.ArMusicBoxFunction;
import ar.syvitro.ArMusicFunction;
import meltezo.MelteZoEntryBoxFunction;
import meltezo.MelteZoModeFunction;
import camera.ui.capture.MoveCaptureButtonFunction;
import colormode.ColorModeFunction;
import features.rapidcapture.RapidCaptureFunction;
import mute.MuteFunction;
import modemapping.MultiMapperFunction;
import camera.filter.CarFunctionFilter;
import camera.filter.FunctionFilter;
import camera.filter.NonCarFunctionFilter;
import bribelio.BribeLioFunction;
import portraiteffect.PortraitEntryFunction;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.externalflash.RenrirelFlashFunction;
import com.huawei.camera2.function.focus.Activator;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.function.resolution.uiservice.ArResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.CompositionRawAndResolutionBoxFunction;
import com.huawei.camera2.function.resolution.uiservice.CompositionRawAndResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.PhotoResolutionBoxFunction;
import com.huawei.camera2.function.resolution.uiservice.PhotoResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.RawFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionBoxFpsFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionResolutionBoxFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionSettingFpsFunction;
import com.huawei.camera2.function.resolution.uiservice.SuperResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoEncodeFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoFpsBoxFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoFpsFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoFpsSizeShowFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionBoxFunction;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionFunction;
import com.huawei.camera2.function.tripodstabilizer.TripodStabilizerFunction;
import com.huawei.camera2.function.whitebalance.WhiteBalanceBaseFunction;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.ApertureLevelFunction;
import unnamed.BokehEntryBoxFunction;
import unnamed.BokehEntryFunction;
import unnamed.DualZoomFunction;
import unnamed.PhysicalApertureLevelFunction;
import unnamed.SelfieEntryFunction;
import unnamed.ZoomShortcutBoxFunction;
import unnamed.ZoomShortcutFunction;

/**
 * Holds the built-in plugin activators and the known functions.
 */
public final class PluginRegistry
{
    /**
     * Position passed to List.add(int, E) to put an activator at the head of a list, shifting the
     * existing entries right.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * These four activators sit in fields and not only inside the arrays, so initPluginList can
     * insert them by mode and later remove zoomActivator and focusActivator by passing the same
     * objects; being static, they are shared by every PluginRegistry.
     */
    private static final Activator focusActivator = new Activator();
    private static final com.huawei.camera2.function.highvideofps.Activator highVideoFpsActivator = new com.huawei.camera2.function.highvideofps.Activator();
    private static final com.huawei.camera2.function.pro.Activator proActivator = new com.huawei.camera2.function.pro.Activator(); // Be located after FocusActivator in extraList
    private static final com.huawei.camera2.function.zoom.Activator zoomActivator = new com.huawei.camera2.function.zoom.Activator();

    // Plugin activator list.
    private static BuiltinPluginActivator[] coreActivators = {
            new com.huawei.camera2.function.simpleparameter.Activator(),
            new com.huawei.camera2.function.storage.Activator(),
            zoomActivator,
            new com.huawei.camera2.function.facedetection.Activator(),
            new NorraToPluginActivator(),
    };

    /**
     * initPluginList never adds to or removes from the thumbnail list, so it always holds exactly
     * this one activator.
     */
    private static BuiltinPluginActivator[] thumbnailActivators = {
            new com.huawei.camera2.function.thumbnail.Activator(),
    };

    /**
     * Holds 22 entries before initPluginList; for modes outside the four pro names the list gains
     * focus at 0 and pro at 1, and for PhotoMode also highVideoFps at 0.
     */
    private static BuiltinPluginActivator[] extraActivators = {
            // focus and pro activators are added in initPluginList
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
            new com.huawei.camera2.function.guidance.Activator(),
            new com.huawei.camera2.function.smartfocus.Activator(),
            new com.huawei.camera2.function.motiondetect.Activator(),
            new com.huawei.camera2.function.tofstatus.Activator(),
            new com.huawei.camera2.function.ixdezo.Activator(),
            new com.huawei.camera2.function.collaboraterecommend.Activator(),
            new com.huawei.camera2.function.doubletapzoomswitch.Activator(),
    };

    // Function list
    private FunctionInterface[] allFunctions = {
            new MelbeLorFunction(),
            new com.huawei.camera2.function.storagelocation.StorageLocationFunction(),
            new com.huawei.camera2.function.timercapture.TimerCaptureFunction(),
            new com.huawei.camera2.function.assistantline.AssistantLineFunction(),
            new com.huawei.camera2.function.smilecapture.SmileCaptureFunction(),
            new com.huawei.camera2.function.frontgesturecapture.FrontGestureCaptureFunction(),
            new com.huawei.camera2.function.twopictures.TwoPictures(),
            new com.huawei.camera2.function.fronthdr.SensorHdrFunction(),
            new ZoomShortcutFunction(),
            new ZoomShortcutBoxFunction(),
            new RawFunction(),
            new FlashFunction(),
            new CollaborationButtonBoxFunction(),
            new FlashBoxFunction(),
            new FrontSoftFlashFunction(),
            new FrontSoftFlashBoxFunction(),
            new FlashFrontSoftLevelFunction(),
            new VideoStabilizerFunction(),
            new OisFunction(),
            new VideoEncodeFunction(),
            new VideoCuvaHdrFunction(),
            new CalleRioFunction(),
            new SettingEntryFunction(),
            new SettingEntryBoxFunction(),
            new SystemBackFunction(),
            new HiVisionEntryFunction(),
            new HiVisionEntryBoxFunction(),
            new DualVideoEntryFunction(),
            new DualVideoEntryBoxFunction(),
            new ArMusicFunction(),
            new ArMusicBoxFunction(),
            new StoryCreatorEntryBoxFunction(),
            new StoryCreatorEntryFunction(),
            new AutoWatermarkFunction(),
            new RapidCaptureFunction(),
            new MuteFunction(),
            new com.huawei.camera2.function.location.LocationFunction(),
            new RalleRexFunction(),
            new com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardFunction(),
            new PortraitEntryFunction(),
            new com.huawei.camera2.function.mirror.MirrorTipFunction(),
            new SolbeVikFocusFunction(),
            new SolbeVikFocusBoxFunction(),
            new SelfieEntryFunction(),
            new HighQualityModeFunction(),
            new BokehEntryFunction(),
            new BokehEntryBoxFunction(),
            new LcdFunction(),
            new FrontLcdBoxFunction(),
            new MireNoFunction(),
            new BeautyLevelFunction(),
            new EyeDetectionFunction(),
            new PortraitModeFunction(),
            new SkinSmoothBackFunction(),
            new com.huawei.camera2.function.beauty.BeautyPortraitFunction(),
            new com.huawei.camera2.function.fairlight.FairLightPanel(),
            new ZalnoRiaIsoFunction(),
            new ZalnoRiaShutterFunction(),
            new SuperMacroController(),
            new SuperMacroFocusFunction(),
            new ApertureLevelFunction(),
            new PhysicalApertureLevelFunction(),
            new BackSelfieFunction(),
            new BackAsFrontFunction(),
            new BackSelfieBoxFunction(),
            new BackAsFrontBoxFunction(),
            new MonoModesFunction(),
            new MonoVideoModesFunction(),
            new SlowMotionResolutionFunction(),
            new SlowMotionResolutionBoxFunction(),
            new ArResolutionFunction(),
            new DualZoomFunction(),
            new weltanix.MivoViaBeautyFunction(),
            new iso.IsoFunction(),
            new WhiteBalanceBaseFunction(),
            new com.huawei.camera2.function.smartassistant.MasterAiFunction(),
            new com.huawei.camera2.function.smartassistant.MasterAiBoxFunction(),
            new NorraToEntryFunction(),
            new NorraToEntryBoxFunction(),
            new BribeLioFunction(),
            new com.huawei.camera2.function.effect.EffectSlideFunction(),
            new com.huawei.camera2.function.effect.FilterEffectFunction(),
            new com.huawei.camera2.function.effect.FilterEffectFeature(),
            new VolumeKeyFunction(),
            new PhotoResolutionFunction(),
            new PhotoResolutionBoxFunction(),
            new VideoResolutionFunction(),
            new VideoResolutionBoxFunction(),
            new VideoFpsFunction(),
            new VideoFpsBoxFunction(),
            new SlowMotionBoxFpsFunction(),
            new VideoFpsSizeShowFunction(),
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
            new CompositionRawAndResolutionBoxFunction(),
            new PictureInPictureFunction(),
            new SaveRestoreFunction(),
            new GarbeRixEntryFunction(),
            new GarbeRixEntryBoxFunction(),
            new MoveCaptureButtonFunction(),
            new MelteZoModeFunction(),
            new MelteZoEntryBoxFunction(),
            new com.huawei.camera2.function.aitrackingservice.MelteZoFunction(),
            new com.huawei.camera2.function.aitrackingservice.TeleTrackingFunction(),
            // Super stabilizer features
            new SyroVikBoxFunction(),
            new SyroVikEntryFunction(),
            new exposure.ExposureFunction(),
            new VelsaLiaVideoMusicFunction(),
            new VelsaLiaSpeedFunction(),
            new PhotoPreviewFunction(),
            new VlogMusicFunction(),
            new VlogMusicBoxFunction(),
            new AccessibilityHandOffFunction(),
            new TextRecognitionFunction(),
            new com.huawei.camera2.function.qrcoderecognition.QrCodeRecognitionFunction(),
            new TripodStabilizerFunction(),
            new ObviTraFunction()
    };

    /**
     * These are separate instances from those in allFunctions, so a check by identity would never
     * match them; isAbsentFromLowLevel compares feature ids instead.
     */
    private FunctionInterface[] lowLevelFunctions = {
            new ZoomShortcutFunction(),
            new VideoEncodeFunction(),
            new RapidCaptureFunction(),
            new VideoFpsFunction(),
            new MoveCaptureButtonFunction(),
            new MireNoFunction(),
            new MelbeLorFunction(),
    };

    /**
     * Read only by isAbsentFromRecording; like lowLevelFunctions, its entries are fresh instances
     * distinct from those in allFunctions.
     */
    private FunctionInterface[] recordingFunctions = {
            new RapidCaptureFunction(),
            new VideoFpsFunction(),
            new MoveCaptureButtonFunction(),
            new MireNoFunction(),
            new PortraitEntryFunction(),
            new MuteFunction(),
            new com.huawei.camera2.function.timercapture.TimerCaptureFunction(),
            new com.huawei.camera2.function.location.LocationFunction(),
            new ZoomShortcutFunction(),
            new MelbeLorFunction(),
    };

    /**
     * Reassigned on each initPluginList call, so a list obtained earlier from a getter keeps its
     * old contents and no longer reflects the registry.
     */
    private List<BuiltinPluginActivator> coreList;
    private List<BuiltinPluginActivator> thumbnailList;
    private List<BuiltinPluginActivator> extraList;

    /**
     * The three getters return the lists initPluginList built, not copies, and return null if
     * initPluginList has not run yet.
     */
    public final List<BuiltinPluginActivator> getCoreActivators()
    {
        return this.coreList;
    }

    public final List<BuiltinPluginActivator> getThumbnailActivators()
    {
        return this.thumbnailList;
    }

    public final List<BuiltinPluginActivator> getExtraActivators()
    {
        return this.extraList;
    }

    public final List<FunctionInterface> getAvailableFunctions()
    {
        // The full list of all function objects is the starting point for every branch below.
        List<FunctionInterface> funInterfaces = CollectionUtil.arrayToList(this.allFunctions);

        // The car check is made first, so a product that is both a car and a special product gets
        // only the car filter; the result is a new list from Collectors.toList.
        if (ProductTypeUtil.isCarProduct())
        {
            return funInterfaces.stream().filter(new CarFunctionFilter(this, 1)).collect(Collectors.toList());
        }

        // On an ordinary product the arrayToList result is returned as is, with no filtering.
        if (!ExceptionFormatter.isSpecialProduct())
        {
            return funInterfaces;
        }
        return funInterfaces.stream().filter(new NonCarFunctionFilter(this, 1)).collect(Collectors.toList());
    }

    /**
     * Rebuilds the three activator lists for the given mode class name. The mode is compared with
     * exact strings, so null or any other name takes the non-pro, non-photo paths. The lists
     * arrayToList returns must support add and remove, since every step after the first three
     * lines edits them.
     */
    public final void initPluginList(String mode)
    {

        this.coreList = CollectionUtil.arrayToList(PluginRegistry.coreActivators);
        this.extraList = CollectionUtil.arrayToList(PluginRegistry.extraActivators);
        this.thumbnailList = CollectionUtil.arrayToList(PluginRegistry.thumbnailActivators);

        // Logs list sizes before the edits; built from the arrays, these are 5, 22 and 1.
        Log.debug("d", "initPluginList begin, " + this.coreList.size() +
                ", " + this.extraList.size() + ", " + this.thumbnailList.size());

        // Add focusActivator, proActivator and highVideoFpsActivator depending on the mode
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(mode) ||
                "com.huawei.camera2.mode.provideo.ProVideoMode".equals(mode) ||
                "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(mode) ||
                "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(mode))
        {
            // In the four pro modes, focus goes to the head of coreList and pro to its tail, so
            // both start with the core plugins and neither is added to extraList.
            this.coreList.add(DEFAULT_INDEX, focusActivator);
            this.coreList.add(proActivator);
        }
        else
        {
            // Every other mode puts focus at 0 and pro right after it at 1 in extraList, keeping
            // pro directly behind focus.
            this.extraList.add(DEFAULT_INDEX, focusActivator);
            this.extraList.add(1, proActivator);
        }

        // Any mode other than PhotoMode, pro or not, puts highVideoFps at the head of coreList.
        // For a non-pro mode such as a video mode this gives [highVideoFps, simpleparameter,
        // storage, zoom, facedetection, NorraTo] and an extraList of 24 entries starting with
        // focus and pro.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(mode))
        {
            // Only PhotoMode places highVideoFps in extraList; inserted at 0 after focus and pro,
            // it ends up ahead of them as [highVideoFps, focus, pro, keyevent, ...], 25 entries,
            // while coreList keeps its 5.
            this.extraList.add(DEFAULT_INDEX, highVideoFpsActivator);
        }
        else
        {
            // For a pro mode, coreList becomes [highVideoFps, focus, simpleparameter, storage,
            // zoom, facedetection, NorraTo, pro].
            this.coreList.add(DEFAULT_INDEX, highVideoFpsActivator);
        }

        // Car products drop zoomActivator from coreList and focusActivator from extraList; in the
        // four pro modes focus sits in coreList, so the second remove finds nothing and focus
        // stays. List.remove(Object) returns false rather than throwing when the element is
        // absent.
        if (ProductTypeUtil.isCarProduct())
        {
            this.coreList.remove(zoomActivator);
            this.extraList.remove(focusActivator);
        }

        // Special products also lose zoomActivator; on a product that is both car and special,
        // this removal finds nothing because the car branch already took zoom out, and the array
        // holds it only once.
        if (ExceptionFormatter.isSpecialProduct())
        {
            this.coreList.remove(zoomActivator);
        }
        // Final sizes, for example 5, 25, 1 for PhotoMode on an ordinary product, 8, 22, 1 for a
        // pro mode and 6, 24, 1 for other modes.
        Log.debug("d", "initPluginList end, " + this.coreList.size() +
                ", " + this.extraList.size() + ", " + this.thumbnailList.size());
    }

    /**
     * True when no low-level function shares the given function's feature id: MappingFunction(0)
     * turns each entry into its FeatureId, and FeatureIdMatcher compares each one with
     * function.getFeatureId(). A null id on both sides counts as a match and gives false;
     * noneMatch stops at the first match.
     */
    public static boolean isAbsentFromLowLevel(PluginRegistry instance, FunctionInterface function)
    {
        return Stream.of(instance.lowLevelFunctions).map(new MappingFunction(0)).
                noneMatch(new FeatureIdMatcher(function));
    }

    /**
     * True when no recordingFunctions entry, after MultiMapperFunction(2) maps it, satisfies
     * FunctionFilter(function, 1); noneMatch returns true for an empty stream and stops at the
     * first match.
     */
    public static boolean isAbsentFromRecording(PluginRegistry instance, FunctionInterface function)
    {
        return Stream.of(instance.recordingFunctions).map(new MultiMapperFunction(2)).
                noneMatch(new FunctionFilter(function, 1));
    }
}
