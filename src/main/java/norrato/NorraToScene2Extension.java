/*
 * Drives a scene recommendation card in the camera preview. Each completed preview result carries
 * a scene array, which processCaptureResult turns into a master status, a current scene and a list
 * of other scenes, then posts UI work to the main-thread handler. The card offers two options.
 * Choosing the second sets per-scene capture metadata: landscape, portrait, a sky effect with an
 * image scroll bar, or a mode switch through the assistant callback. Choosing the first turns
 * those features off and restores zoom. init must run before attach, because it looks up the card
 * views and builds the scroll bar; attach registers the flow handlers and views, and detach
 * removes them. currentScene, sceneStatus and selectedMode are shared by the result parser, the UI
 * runnables and the pre-capture handler that tags each shot.
 */
package norrato;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.JobById;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.RunnableById;
import androidx.appcompat.widget.CommandById;

import app.callback.ViewCleanupRunnable;
import halffold.TipActionRunnable;
import material.ActionRunnable;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.smartcapturescene.NorraToTip2;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReadMockInfo;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartStatusPersister;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Extends FunctionBase, whose fields context, bus, mode, uiService, platformService, preferences,
 * menuConfigurationService and uiController are used throughout without being declared here.
 */
public class NorraToScene2Extension extends FunctionBase{

    /**
     * The same text is used as a literal log tag in SceneCaptureStartedCallback.
     */
    private static final String TAG="SmartCaptureScene2Extension";

    /**
     * icon and text resources of each master scene.
     */
    private static HashMap sceneIconMap;

    /**
     * Inflated in init, added to the preview area on attach and removed on detach;
     * layoutGroupPhoto shows it only for scene 10 and hides it otherwise.
     */
    private LinearLayout imageViewContainer;

    /**
     * Child of imageViewContainer whose margins, width and height layoutGroupPhoto derives from
     * the screen width and previewRatio.
     */
    private ImageView imageSurfaceView;

    /**
     * Set in init only when the platform's SmartAssistantService object also implements this
     * callback; while null, switchMode, onManualSwitchExit and notifyAutoSwitchEnter do nothing.
     */
    protected SmartAssistantService.SmartAssistantCallback smartAssistantCallback = null;

    private BlackScreenService blackScreenService;

    private UserActionService userActionService;

    private OpticalZoomSwitchService opticalZoomService;

    /**
     * Main-looper handler that feeds message 101 to processMessage and runs the posted UI
     * runnables; several paths first clear its whole queue with removeCallbacksAndMessages(null),
     * dropping both pending runnables and messages.
     */
    protected Handler uiHandler = new MainHandler(Looper.getMainLooper());

    /**
     * Scene taken from index 1 of the latest accepted scene array. -1 means no scene; it is set at
     * start, by restoreStatus and when the more menu opens, so the next real result always counts
     * as a change.
     */
    protected int currentScene = -1;

    /**
     * Element 0 is the master status, element 1 the current scene, and the rest are other scenes
     * that have icons; reportSceneChange reads element 1, so the list needs at least two entries
     * when it runs.
     */
    protected List<Integer> sceneList = new ArrayList<>();

    /**
     * Master status from element 0 of the scene array. Values 1 to 4 select an option set in
     * refreshButtons and switchToSecondOption; any other value, 0 included, makes refreshButtons
     * reset the card.
     */
    protected int sceneStatus = 0;


    /**
     * The card views below are looked up inside captureTip by init; they stay null if tipProvider
     * supplies no tip view.
     */
    private LinearLayout collapsedLayout;

    private LinearLayout sceneButtonLayout;

    LinearLayout sceneCardLayout;

    private LinearLayout hiddenLayout;

    private TextView firstOptionText;

    private TextView secondOptionText;

    private RelativeLayout messageLayout;

    private ImageView sceneIcon;

    private TextView sceneNameText;

    /**
     * Tip view from tipProvider, tagged and added to the intelligence area on attach; refreshUi
     * fades it in or out depending on whether the current scene has icons.
     */
    NorraToTip2 captureTip;

    /**
     * Built in initUiConfiguration for the sky effect menu; applyMagicSkyEffect calls update on it
     * after each effect change.
     */
    private OptionConfiguration optionConfiguration;

    /**
     * Preview width divided by height, updated by onPreviewSizeChanged; it is 4/3 until the first
     * event arrives.
     */
    private double previewRatio = 4.0/3;

    /**
     * True only between attach and detach; scheduleModeChange and restoreKeepCardState post
     * ModuleDispatchTask only while it is set.
     */
    private boolean attached = false;

    /**
     * Scenes from index 2 on of the last accepted array; each new result is compared with it,
     * ignoring order, to choose update, add-icon or remove-icon handling.
     */
    private List<Integer> otherScenes = new ArrayList<>();

    /**
     * Option chosen on the card: 0 for the first option, otherwise the sceneStatus value at the
     * moment the second option was chosen; every capture is tagged with it as masterMode.
     */
    private int selectedMode = 0;

    /**
     * Holds currentZoomRatio from just before applyZoomValue changed the zoom, so restoreZoomRatio
     * can put it back later.
     */
    private float savedZoomRatio = 1.0f;

    /**
     * Latest ratio from sticky ZoomRatioChanged events.
     */
    private float currentZoomRatio = 1.0f;

    /**
     * Set by applyZoomValue and cleared just before each restoreZoomRatio call, so a changed zoom
     * is restored at most once.
     */
    private boolean zoomRestorePending = false;

    /**
     * Sky effect picker created in initUiConfiguration and hidden until the sky option is chosen;
     * it stays null until that method builds it.
     */
    private OptionImageScrollBar scrollBar = null;

    /**
     * Positioner anchored to scrollBar; addMoveable registers it with the move manager, and it is
     * passed to every show or hide of the bar.
     */
    private ScrollBarMover scrollBarPositioner = null;

    /**
     * This map and the next form a two-way mapping between the five localised sky effect names and
     * ids 1 to 5, filled in initUiConfiguration. The id is what gets persisted and sent as capture
     * metadata.
     */
    private HashMap<String, Byte> nameToIdMap = new HashMap<>();

    private HashMap<Byte, String> idToNameMap = new HashMap<>();

    /**
     * A separate main-looper handler used only by startAnimator, so clearing it leaves uiHandler's
     * queue untouched.
     */
    private Handler delayedHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps status codes across gallery visits. Code 4, added by onManualSwitchExit, marks a
     * manual exit that attach writes back to preferences.
     */
    private final SmartStatusPersister statusPersister;

    /**
     * Supplies captureTip; shown in init and dismissed in destroy.
     */
    private final NorraToTipHolder tipProvider;

    /**
     * While true, processCaptureResult ignores scene arrays. It starts true, attach clears it, and
     * a more-menu show action sets it again.
     */
    private boolean moreMenuShowing = true;

    /**
     * Only stores the collaborators; views and services are resolved later in init.
     */
    public NorraToScene2Extension(FunctionConfiguration functionConfiguration, SmartStatusPersister statusPersister, NorraToTipHolder tipProvider) {
        super(null, functionConfiguration);
        this.statusPersister = statusPersister;
        this.tipProvider = tipProvider;
    }

    /**
     * True when collapsedLayout is GONE or INVISIBLE. refreshButtons fades the button row in only
     * in this state, and processCaptureResult posts ShowDispatchTask only then.
     */
    private boolean isCollapsed() {
        return this.collapsedLayout.getVisibility() == View.GONE || this.collapsedLayout.getVisibility() == View.INVISIBLE;
    }

    /**
     * Handles message 101 queued by scheduleModeChange, whose obj is the boxed current scene. It
     * posts the scene event to the bus before switching mode; a message with a null obj is
     * dropped.
     */
    protected final void processMessage(Message msg) {
        switch (msg.what) {
            case 101:
                if (msg.obj == null) {
                    return;
                }
                // The unboxing cast works because obtainMessage(101, currentScene) stores an
                // Integer.
                int processStatus = (int) msg.obj;
                bus.post(new GlobalChangeEvent.NorraToSceneEvent(currentScene, sceneList));
                Log.debug(TAG, "handle MSG_PROCESS_SUSTAINED processStatus:currentStatus = " + processStatus);
                switchMode(processStatus);
                break;
            default:
                break;
        }
    }

    /**
     * prepareFunctionUi.
     */
    @Override
    public final void prepareFunctionUi() {
        super.prepareFunctionUi();
    }

    /**
     * Does nothing without the assistant callback. Otherwise it reports the mode and posts
     * CommandById to the UI handler, so the switch runs on the main thread after UI work already
     * queued.
     */
    protected void switchMode(int actionName) {
        if (smartAssistantCallback == null) {
            return;
        }
        Log.debug(TAG, "switchMode and actionName = " + actionName);
        ReporterWrap.reportSmartAssistant(1211, String.format(Locale.ENGLISH, "{mode:%d}", actionName));

        uiHandler.post(new CommandById(this, 14));
    }

    /**
     * attach.
     *
     * @param mode mode
     */
    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.attached = true;
        // Clearing this lets processCaptureResult accept scene arrays again after the more menu
        // was open.
        this.moreMenuShowing = false;
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        if (userActionService != null) {
            userActionService.addActionCallback(actionCallback);
        }
        // When returning from the gallery with saved statuses, a saved code 4 (manual exit) is
        // written back as an exit for the current scene. scheduleModeChange then will not switch
        // again, and restoreStatus keeps the previous scene.
        if (this.statusPersister.acquireIsOutOfGalleryAndRestore()) {
            // restore exports keep card state.
            int size = this.statusPersister.getAllStatus().size();
            for (int i = 0; i < size; i++) {
                int key = this.statusPersister.getAllStatus().get(i);
                if (key == 4) {
                    PreferencesUtil.writeSmartAssistantModeExit((Activity) context, this.currentScene, "true");
                }
            }
        }
        // Runs after the gallery check above so that a rewritten exit flag is already in place
        // when the reset conditions are read.
        restoreStatus();
        HandlerThreadUtil.runOnMainThread(new SwitchRunnable(this, 9));
        // read the selected magic sky effect from shared preferences
        String currentMagicSkyNameID = PreferencesUtil.readString("persist_on_awhile",
                "magic_sky_effect_selected", String.valueOf(-1));
        // Maps the persisted sky id back to its name for the scroll bar. An id outside 1..5,
        // including the default -1, shows the first name; a value that is not a byte, such as
        // "300", only logs the error.
        try {
            String menuShowName;
            if (!nameToIdMap.containsValue(Byte.parseByte(currentMagicSkyNameID))) {
                menuShowName = context.getResources().getString(2131887887);
            } else {
                menuShowName = idToNameMap.get(Byte.parseByte(currentMagicSkyNameID));
            }
            scrollBar.setValue(menuShowName);
        } catch (NumberFormatException e) {
            Log.error(TAG, "byte parse exception " + e);
        }
        // Turns on the scene-array result on the preview stream; detach sends 0 with the same key.
        applyRequest(Key.SMART_SUGGEST_ARRAY_ENABLE, (byte) 1);
        // Registers the pre-capture tagger, the per-frame result parser and the capture-start
        // logger; detach removes exactly these three objects.
        mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        mode.getPreviewFlow().addCaptureCallback(this.captureCallback);
        mode.getCaptureFlow().addCaptureCallback(this.sceneCaptureStartedCallback);
        firstOptionText.setOnClickListener(new SwitchClickListener(this, 0));
        secondOptionText.setOnClickListener(new ActionClickListener(this));
        // Each view added here is removed from the same location in detach; the tip and scroll bar
        // get view tags before being added.
        uiService.addViewIn(imageViewContainer, Location.PREVIEW_AREA);
        captureTip.setTag("view_tag_intelligence_smart_assistant_tips");
        uiService.addViewIn(captureTip, Location.INTELLIGENCE_AREA);
        scrollBar.setTag("view_tag_intelligence_smart_assistant_scroll_bar");
        uiService.addViewIn(scrollBar, Location.INTELLIGENCE_AREA);
    }

    /**
     * destroy.
     */
    @Override
    public final void destroy() {
        // Unregisters from the bus that init registered on, then releases the persister and
        // dismisses the tip before the base cleanup.
        if (bus != null) {
            bus.unregister(this);
        }
        statusPersister.destroy();
        tipProvider.dismiss();
        super.destroy();
    }

    /**
     * detach.
     */
    @Override
    public final void detach() {
        Log.debug(TAG, "detach" + currentScene);
        // mode may be null here; the three removals are skipped in that case.
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
            mode.getPreviewFlow().removeCaptureCallback(this.captureCallback);
            mode.getCaptureFlow().removeCaptureCallback(this.sceneCaptureStartedCallback);
        }
        this.attached = false;
        // Resetting selectedMode and the capture parameters means the next session starts on the
        // first option with all smart metadata off.
        this.selectedMode = 0;
        resetCaptureParameters();
        // Unless the card is marked to be kept, the UI queue is cleared and a refresh is posted.
        if ("false".equals(PreferencesUtil.readSmartKeepCardUi((Activity)context))) {
            this.scheduleRefresh();
        }
        if (this.imageViewContainer != null) {
            uiHandler.post(new com.airbnb.lottie.StepById(this, 10));
        }
        // Turns the scene-array result back off, matching the enable in attach.
        applyRequest(Key.SMART_SUGGEST_ARRAY_ENABLE, (byte) 0);
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenCallback);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(actionCallback);
        }
        uiService.removeViewIn(imageViewContainer, Location.PREVIEW_AREA);
        uiService.removeViewIn(captureTip, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(scrollBar, Location.INTELLIGENCE_AREA);
        super.detach();
    }


    /**
     * init.
     *
     * @param env env
     */
    @Override
    public final void init(@NonNull CameraEnvironment env) {
        super.init(env);
        // Services stay null when platformService is missing; each later use of these three
        // services checks for null first.
        if (platformService != null) {
            blackScreenService = platformService.getService(BlackScreenService.class);
            userActionService = platformService.getService(UserActionService.class);
            opticalZoomService = platformService.getService(OpticalZoomSwitchService.class);
            SmartAssistantService assistantService =
                    platformService.getService(SmartAssistantService.class);
            if (assistantService instanceof SmartAssistantService.SmartAssistantCallback) {
                smartAssistantCallback = (SmartAssistantService.SmartAssistantCallback) assistantService;
            }
        }
        // The tip must be shown before getTipView is read. With no tip view, init stops and every
        // card field stays null.
        this.tipProvider.show(this.context);
        this.captureTip = this.tipProvider.getTipView();
        if (this.captureTip == null) {
            return;
        }
        this.captureTip.setBackgroundResource(0);
        this.collapsedLayout = this.captureTip.findViewById(2131362764);
        this.sceneButtonLayout = this.captureTip.findViewById(2131362761);
        this.sceneButtonLayout.setBackgroundResource(2131231494);
        this.sceneCardLayout = this.captureTip.findViewById(2131362762);
        this.sceneIcon = this.captureTip.findViewById(2131362824);
        this.sceneIcon.setClickable(false);
        this.firstOptionText = this.captureTip.findViewById(2131361966);
        this.secondOptionText = this.captureTip.findViewById(2131361953);
        this.messageLayout = this.captureTip.findViewById(2131363184);
        this.sceneNameText = this.captureTip.findViewById(2131362826);
        this.hiddenLayout = this.captureTip.findViewById(2131363183);
        // The hidden row starts GONE; refreshUi hides it again on each card reset.
        this.hiddenLayout.setVisibility(View.GONE);
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        float textSize = this.context.getResources().getDimensionPixelSize(2131167274);
        this.sceneNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent; the container is attached later through uiService in attach.
        View view = inflater.inflate(2131558771, null, false);
        if (view instanceof LinearLayout) {
            imageViewContainer = (LinearLayout) view;
        }
        // If the layout root is not a LinearLayout, init stops here, before the bus registration
        // and before the sky menu is built.
        if (imageViewContainer == null) {
            Log.error(TAG, "init: Error!");
            return;
        }
        imageSurfaceView = imageViewContainer.findViewById(2131362527);
        // Registered once the views exist: the sticky preview size is delivered at once and lays them out.
        if (bus != null) {
            bus.register(this);
        }
        // Builds the sky effect maps, the option configuration and scrollBar, then posts JobById;
        // it runs after the view lookups above.
        this.initUiConfiguration();
        // Calling a static method forces ModeIconTable to load. A NoClassDefFoundError is logged
        // and swallowed so init still completes.
        try {
            ModeIconTable.touchExitKey();
        } catch (NoClassDefFoundError e) {
            Log.debug(TAG, "NoClassDefFoundError");
        }
    }

    /**
     * layoutGroupPhoto.
     */
    private void layoutGroupPhoto() {
        // Only scene 10 shows this frame. Example: width 1080 with ratio 4/3 gives height 1440,
        // side margins 108 and vertical margins 122 (0.085), so the frame is 864 by 1196. A ratio
        // of 2 gives height 2160, margins 388 (0.18) and a frame height of 1384.
        if (this.currentScene == 10) {
            int width = AppUtil.getScreenWidth();
            int height = (int) (width * previewRatio);
            LinearLayout.LayoutParams lp = null;
            ViewGroup.LayoutParams layoutParams = this.imageSurfaceView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams) layoutParams;
            }
            if (lp != null) {
                // set left and right margins is 0.1 of width
                lp.leftMargin = lp.rightMargin = (int) (width * 0.1f);
                // set top and bottom margins
                lp.topMargin = lp.bottomMargin = (int) (height * (Math.abs(previewRatio - 2f) < 1e-5 ? 0.180f : 0.085f));

                lp.width = width - lp.leftMargin - lp.rightMargin;
                lp.height = height - lp.topMargin - lp.bottomMargin;
                Log.debug(TAG, "layoutGroupPhoto, lp.width = " + lp.width + ", lp.height = " + lp.height);
                this.imageSurfaceView.setLayoutParams(lp);
            }
            this.imageViewContainer.setVisibility(View.VISIBLE);
        } else {
            this.imageViewContainer.setVisibility(View.GONE);
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private OptionImageScrollBar createScrollBar(OptionConfiguration configuration) {
        OptionImageScrollBar scrollBar = new OptionImageScrollBar(this.context, false);
        scrollBar.setOnScrollBarChangeListener(new ScrollBarChangeListener(configuration));
        Log.debug(TAG, "item.getName() = " + configuration.getName() + ", item.getValue() = "
                + configuration.getValue() + ", item.getDefaultValue() = " + configuration.getDefaultValue());
        scrollBar.setValue(configuration.getValue());
        configuration.addConfigurationChangeListener(new OptionScrollBarListener(scrollBar));
        return scrollBar;
    }

    /**
     * The five drawables and five names share indexes, so name i, icon i and id i+1 all describe
     * one sky effect.
     */
    private void initUiConfiguration() {
        Log.debug(TAG, "enter initUiConfiguration ... ");
        Drawable drawableOne = this.context.getDrawable(2131231889);
        Drawable drawableTwo = this.context.getDrawable(2131231890);
        Drawable drawableThree = this.context.getDrawable(2131231891);
        Drawable drawableFour = this.context.getDrawable(2131231892);
        Drawable drawableFive = this.context.getDrawable(2131231893);
        Drawable[] icon = {drawableOne, drawableTwo, drawableThree, drawableFour, drawableFive};
        String magicSkyNameOne = this.context.getResources().getString(2131887887);
        String magicSkyNameTwo = this.context.getResources().getString(2131887888);
        String magicSkyNameThree = this.context.getResources().getString(2131887889);
        String magicSkyNameFour = this.context.getResources().getString(2131887890);
        String magicSkyNameFive = this.context.getResources().getString(2131887891);
        String[] title = {magicSkyNameOne, magicSkyNameTwo, magicSkyNameThree, magicSkyNameFour, magicSkyNameFive};
        nameToIdMap.put(magicSkyNameOne, (byte) 1);
        nameToIdMap.put(magicSkyNameTwo, (byte) 2);
        nameToIdMap.put(magicSkyNameThree, (byte) 3);
        nameToIdMap.put(magicSkyNameFour, (byte) 4);
        nameToIdMap.put(magicSkyNameFive, (byte) 5);
        idToNameMap.put((byte) 1, magicSkyNameOne);
        idToNameMap.put((byte) 2, magicSkyNameTwo);
        idToNameMap.put((byte) 3,magicSkyNameThree);
        idToNameMap.put((byte) 4, magicSkyNameFour);
        idToNameMap.put((byte) 5, magicSkyNameFive);
        // read the selected magic sky effect from shared preferences
        String currentMagicSkyNameID = PreferencesUtil.readString("persist_on_awhile",
                "magic_sky_effect_selected", String.valueOf(-1));
        ValueUtil.debugLog("initUiConfiguration: currentMagicSkyNameID", currentMagicSkyNameID, TAG);

        // A persisted id outside 1..5, such as the first-run default -1, falls back to the first
        // name as the menu default.
        String menuShowName;
        try {
            if (!nameToIdMap.containsValue(Byte.parseByte(currentMagicSkyNameID))) {
                Log.debug(TAG, "first time: ");
                menuShowName = title[0];
            } else {
                menuShowName = idToNameMap.get(Byte.parseByte(currentMagicSkyNameID));
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "byte parse exception " + e);
            return;
        }

        String key = "persist_on_awhile";
        // Persists under the same "persist_on_awhile" group as the selected id, uses the names as
        // both values and titles, and sends option changes to MultiChangeListener.
        this.optionConfiguration = OptionConfigurationBuilder
                .builder()
                .persistType(key)
                .name("magic_sky_menu")
                .menuConfigurationService(this.menuConfigurationService)
                .scaleStep(15)
                .title("MagicSkyMenu")
                .rank(0)
                .defaultValue(menuShowName)
                .options(title, title, icon)
                .optionChangeListener(new MultiChangeListener(this, 0))
                .scrollBar(OptionConfiguration.Type.OPTION_IMAGE_SCROLL);
        this.scrollBar = createScrollBar(this.optionConfiguration);
        // Stays hidden until switchToSecondOption handles status 3.
        this.scrollBar.setVisibility(View.GONE);
        this.scrollBarPositioner = new ScrollBarMover();
        this.scrollBarPositioner.setAnchorView(this.scrollBar);
        this.uiHandler.post(new JobById(this, 7));
    }

    /**
     * Non-static inner class, so it can forward each message to this instance's processMessage on
     * the main looper.
     */
    private final class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            NorraToScene2Extension.this.processMessage(msg);
        }
    }

    /**
     * isAvailable.
     * @param characteristics CameraCharacteristics
     * @return boolean
     */
    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Availability is decided entirely by CameraUtilHelper from the characteristics.
        return CameraUtilHelper.isAi2Available(context, characteristics);
    }

    /**
     * onCameraOpened.
     * @param characteristics SilentCameraCharacteristics
     */
    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        // Marks the current scene as not exited. Saved statuses are then cleared unless the camera
        // is reopening from the gallery, in which case attach restores them.
        PreferencesUtil.writeSmartAssistantModeExit((Activity) this.context, this.currentScene, "false");
        if (this.statusPersister == null) {
            return;
        }
        if (!this.statusPersister.acquireIsOutOfGallery()) {
            this.statusPersister.clearAllStatus();
        }
    }

    /**
     * Turns off all three smart features. Each call goes through setCaptureParameter, so each one
     * also issues a preview capture.
     */
    private void resetCaptureParameters() {
        setCaptureParameter(CaptureMetadataKeys.smartCapPortraitEnable, (byte) 0);
        setCaptureParameter(CaptureMetadataKeys.smartCapLandscapeEnable, (byte) 0);
        setCaptureParameter(CaptureMetadataKeys.smartCapMagicSkyEnable, (byte) 0);
    }

    /**
     * Writes the value to both the still capture flow and the preview flow, then calls
     * capture(null) on the preview flow. This is a no-op before attach sets mode.
     */
    private void setCaptureParameter(CaptureRequest.Key<Byte> key, byte value) {
        if (mode == null) {
            return;
        }
        this.mode.getCaptureFlow().setParameter(key, value);
        this.mode.getPreviewFlow().setParameter(key, value);
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * Preview flow only, unlike setCaptureParameter; attach and detach use it for
     * SMART_SUGGEST_ARRAY_ENABLE.
     */
    protected final <T> void applyRequest(CaptureRequest.Key<T> key, T value) {
        if (mode != null && mode.getPreviewFlow() != null) {
            Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
            mode.getPreviewFlow().setParameter(key, value);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
        }
    }

    /**
     * Statuses 1 to 4 show the two options using texts from indexes 1 and 2 of their sceneIconMap
     * entry. Any other status turns the features off, returns to the first option, restores zoom
     * if pending and hides the sky bar.
     */
    private void refreshButtons() {
        switch (this.sceneStatus) {
            case 1:
                this.collapsedLayout.setVisibility(View.GONE);
                setMessageGravity(Gravity.CENTER_HORIZONTAL);
                int[] landscapeScene = (int[]) sceneIconMap.get(1);
                // Each sceneIconMap entry must hold four ints: icon, first text, second text and
                // scene name. A missing or differently sized entry leaves the texts as they were.
                if (landscapeScene == null || landscapeScene.length != 4) {
                    break;
                }
                this.firstOptionText.setText(landscapeScene[1]);
                this.secondOptionText.setText(landscapeScene[2]);
                updateMinWidth();
                if (isCollapsed()) {
                    NorraToAnimator.fadeInView(this.sceneButtonLayout,
                            200, false, 0);
                }
                break;
            case 2:
                this.collapsedLayout.setVisibility(View.GONE);
                setMessageGravity(Gravity.CENTER_HORIZONTAL);
                int[] portraitScene = (int[]) sceneIconMap.get(2);
                if (portraitScene == null || portraitScene.length != 4) {
                    break;
                }
                this.firstOptionText.setText(portraitScene[1]);
                this.secondOptionText.setText(portraitScene[2]);
                updateMinWidth();
                if (isCollapsed()) {
                    NorraToAnimator.fadeInView(this.sceneButtonLayout,
                            200, false, 0);
                }
                break;
            case 3:
                this.collapsedLayout.setVisibility(View.GONE);
                setMessageGravity(Gravity.CENTER_HORIZONTAL);
                int[] skyEffectScene = (int[]) sceneIconMap.get(3);
                if (skyEffectScene == null || skyEffectScene.length != 4) {
                    break;
                }
                this.firstOptionText.setText(skyEffectScene[1]);
                this.secondOptionText.setText(skyEffectScene[2]);
                updateMinWidth();
                if (isCollapsed()) {
                    NorraToAnimator.fadeInView(this.sceneButtonLayout,
                            200, false, 0);
                }
                break;
            case 4:
                this.collapsedLayout.setVisibility(View.GONE);
                setMessageGravity(Gravity.CENTER_HORIZONTAL);
                int[] result = (int[]) sceneIconMap.get(4);
                if (result == null || result.length != 4) {
                    break;
                }
                this.firstOptionText.setText(result[1]);
                this.secondOptionText.setText(result[2]);
                // For status 4, the second option shows as selected while the exit flag for this
                // scene reads "false".
                if ("false".equals(PreferencesUtil.readSmartAssistantModeExit((Activity) context, currentScene))) {
                    this.firstOptionText.setSelected(false);
                    this.secondOptionText.setSelected(true);
                }
                updateMinWidth();
                if (isCollapsed()) {
                    NorraToAnimator.fadeInView(this.sceneButtonLayout,
                            200, false, 0);
                }
                break;
            default:
                resetCaptureParameters();
                this.selectedMode = 0;
                this.sceneButtonLayout.setBackgroundResource(2131231494);
                this.sceneButtonLayout.setVisibility(View.GONE);
                // Restored here so that a zoom set for landscape or portrait does not outlive the
                // card.
                if (this.zoomRestorePending) {
                    this.zoomRestorePending = false;
                    restoreZoomRatio();
                }
                this.sceneIcon.setVisibility(View.GONE);
                this.firstOptionText.setSelected(true);
                this.secondOptionText.setSelected(false);
                this.sceneCardLayout.setAlpha(1f);
                this.sceneCardLayout.setVisibility(View.VISIBLE);
                resetCaptureParameters();
                NorraToAnimator.hideScrollBar(scrollBar, scrollBarPositioner);
                setCardWidth(LinearLayout.LayoutParams.WRAP_CONTENT); // set the tips card is wrap content.
                break;
        }
    }

    /**
     * Gives both option texts the width of the wider one. If that reaches 110dp, both switch to
     * the smaller text size, horizontal padding becomes 3, and they are measured again and capped
     * at 110dp. Example: remeasured widths of 130dp and 95dp give both a minimum width of 110dp.
     */
    private void updateMinWidth() {
        int lWidth = (int) UiUtil.measureSingleLineTextWidth(this.firstOptionText);
        int rWidth = (int) UiUtil.measureSingleLineTextWidth(this.secondOptionText);
        int maxWidth = rWidth >= lWidth ? rWidth : lWidth;
        Log.debug(TAG, "setMinWidth: " + maxWidth);
        if (maxWidth >= AppUtil.dpToPixel(110)) {
            float minTextSize = this.context.getResources().getDimensionPixelSize(2131167272);
            this.firstOptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            this.secondOptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            int bottomPadding = this.secondOptionText.getPaddingBottom();
            int topPadding = this.secondOptionText.getPaddingTop();
            // The padding of 3 is in pixels; the top and bottom padding are kept from the second
            // text and copied to the first.
            this.secondOptionText.setPadding(3,
                    topPadding, 3, bottomPadding);
            this.firstOptionText.setPadding(3,
                    topPadding, 3, bottomPadding);
            lWidth = (int) UiUtil.measureSingleLineTextWidth(this.firstOptionText);
            rWidth = (int) UiUtil.measureSingleLineTextWidth(this.secondOptionText);
            maxWidth = rWidth >= lWidth ? rWidth : lWidth;
            if (maxWidth >= AppUtil.dpToPixel(110)) {
                maxWidth = AppUtil.dpToPixel(110);
            }
            Log.debug(TAG, "setMinWidth: max larger than maxwidth");
        }
        this.firstOptionText.setMinWidth(maxWidth);
        this.secondOptionText.setMinWidth(maxWidth);
    }

    /**
     * make sceneCardLayout in captureTip card fit the text size ,
     * dynamically modify the width of sceneCardLayout.
     *
     * @param width card width
     */
    private void setCardWidth(int width) {
        RelativeLayout.LayoutParams params = null;
        ViewGroup.LayoutParams paramsLp = this.sceneCardLayout.getLayoutParams();
        if (paramsLp instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) paramsLp;
        }
        // Does nothing unless the card sits in a RelativeLayout.
        if (params == null) {
            return;
        }
        params.width = width;
        this.sceneCardLayout.setLayoutParams(params);
    }

    /**
     * Shows the button row, then lets refreshButtons fill it, or hide it again in its default
     * case. Status 0 is not reported.
     */
    private void refreshMasterLayout() {
        Log.debug(TAG, "refresh Master layout: " + sceneStatus);
        this.sceneButtonLayout.setVisibility(View.VISIBLE);
        Log.debug(TAG, "updatellButton: ");
        refreshButtons();
        if (sceneStatus != 0) {
            ReporterWrap.reportSmartAssistant(1241,
                    String.format(Locale.ENGLISH, "{masterMode:%d}", sceneStatus));
        }
    }

    /**
     * Called from captureCallback for each completed preview result. The scene array must hold 2
     * to 7 ints and is ignored while the more menu shows. Example: [4, 7, 3, 9] with icons known
     * only for 3 gives master 4, scene 7, sceneList [4, 7, 3] and otherScenes [3].
     */
    static void processCaptureResult(NorraToScene2Extension scene2Extension, CaptureResult result) {
        int master;
        List<Integer> otherAllList;
        List<Integer> allList;
        List<Integer> difference = null;
        int sceneArrays[];
        if (scene2Extension.moreMenuShowing) {
            Log.debug(TAG, "processCaptureResult: more menu is Showing!");
            sceneArrays = null;
        } else {
            sceneArrays = result.get(CaptureResultKeys.sceneArrays);
            // Accepts only 2 to 7 entries, so index 0 (master status) and index 1 (scene) are
            // always present.
            if (sceneArrays == null
                || sceneArrays.length == 0
                || sceneArrays.length < 2
                || sceneArrays.length > 7) {
                sceneArrays = null;
                Log.warn(TAG, "sceneArrays is illegal");
            }
        }
        if (sceneArrays != null) {
            int scene = sceneArrays[1];
            allList = new ArrayList<>();
            // Only the master keeps just its low 8 bits, so a value of -1 becomes 255.
            allList.add(sceneArrays[0] & 0xff);
            allList.add(sceneArrays[1]);
            otherAllList = new ArrayList<>();
            for (int arrayIndex = 2; arrayIndex < sceneArrays.length; arrayIndex++) {
                // Scenes without icons are dropped from both lists, so positions past index 1 hold
                // only scenes that have icons.
                if (ModeIconTable.hasIcons(sceneArrays[arrayIndex])) {
                    allList.add(sceneArrays[arrayIndex]);
                    otherAllList.add(sceneArrays[arrayIndex]);
                }
            }
            master = allList.get(0);
            Log.debug(TAG, "tempListAllScenes: == " + allList.toString() + ", tempListOtherScenes: == "
                    + otherAllList.toString());
            // A change in the master alone updates sceneStatus; ShowDispatchTask is posted only
            // when the tip is visible, the layout is collapsed and the scene is non-zero.
            if (master != scene2Extension.sceneStatus) {
                scene2Extension.sceneStatus = master;
                Log.debug(TAG, "processCaptureResult: " + scene2Extension.sceneStatus);
                if (scene2Extension.captureTip.getVisibility() == View.VISIBLE
                    && scene2Extension.isCollapsed() && scene != 0) {
                    scene2Extension.uiHandler.post(new ShowDispatchTask(scene2Extension, 9));
                }
            }

            // In mock test mode, both lists are rebuilt from a comma-separated mock value, keeping
            // only values that have icons; the first kept value becomes the master and the second
            // the scene.
            if (CustomConfigurationUtil.testMockEnable()) {
                ReadMockInfo readMockInfo = new ReadMockInfo("array.txt", "HUAWEI_SMART_SUGGEST_HINT");
                String mockedValue = readMockInfo.getMockedValue();
                if (!"mock_read_null".equals(mockedValue)) {
                    try {
                        allList.clear();
                        String[] myExpArray = mockedValue.split(",");
                        for (int index = 0; index < myExpArray.length; index++) {
                            int key = Integer.parseInt(myExpArray[index]);
                            if (ModeIconTable.hasIcons(key)) {
                                allList.add(key);
                            }
                        }
                        master = allList.get(0);
                        otherAllList.clear();
                        for (int mockIndex = 2; mockIndex < myExpArray.length; mockIndex++) {
                            if (ModeIconTable.hasIcons(sceneArrays[mockIndex])) {
                                otherAllList.add(Integer.parseInt(myExpArray[mockIndex]));
                            }
                        }
                        scene = allList.get(1);
                    } catch (NumberFormatException e) {
                        Log.error(TAG, "NumberFormatException when read the mock file");
                    }
                }
            }
            // A new scene replaces all scene state, resets the chosen option and goes through
            // scheduleModeChange; scene 0 is not reported.
            if (scene != scene2Extension.currentScene) {
                Log.debug(TAG, "scene has changed, new scene is: " + scene + " old scene is: "
                        + scene2Extension.currentScene
                        + ", currentAlllist is:" + scene2Extension.sceneList.toString());
                scene2Extension.sceneStatus = master;
                scene2Extension.selectedMode = 0;
                scene2Extension.currentScene = scene;
                scene2Extension.sceneList = allList;
                scene2Extension.otherScenes = otherAllList;
                if (scene != 0) {
                    scene2Extension.reportSceneChange();
                }
                scene2Extension.scheduleModeChange();
            } else if (scene != 0) {
                if (!AppUtil.isListEqualIgnoreOrder(scene2Extension.otherScenes, otherAllList)) {
                    if (otherAllList.size() == scene2Extension.otherScenes.size()) {
                        // not add and remove scene, just update scene
                        scene2Extension.sceneList = allList;
                        scene2Extension.otherScenes = otherAllList;
                        scene2Extension.reportSceneChange();
                        scene2Extension.uiHandler.post(new RefreshRunnable(scene2Extension));
                    } else if (otherAllList.size() > scene2Extension.otherScenes.size()) {
                        // add icon
                        Log.debug(TAG, "addIcon: ");
                        if (scene2Extension.otherScenes != null) {
                            // Example: old [3, 5] and new [3, 5, 8] give difference [8], which is
                            // passed to ModeActionRunnable for the added icon.
                            difference = otherAllList.subList(scene2Extension.otherScenes.size(),
                                    otherAllList.size());
                        }
                        scene2Extension.otherScenes = otherAllList;
                        scene2Extension.sceneList = allList;
                        scene2Extension.reportSceneChange();
                        scene2Extension.uiHandler.post(new ModeActionRunnable(2, scene2Extension, difference));
                    } else {
                        // remove icon
                        Log.debug(TAG, "removeIcon: ");
                        if (scene2Extension.otherScenes != null) {
                            // Example: old [3, 5, 8] and new [3, 5] give difference [8], a subList
                            // view of the old list that is handed to ActionRunnable.
                            difference = scene2Extension.otherScenes.subList(otherAllList.size(),
                                    scene2Extension.otherScenes.size());
                        }
                        scene2Extension.otherScenes = otherAllList;
                        scene2Extension.sceneList = allList;
                        scene2Extension.reportSceneChange();
                        scene2Extension.uiHandler.post(new ActionRunnable(1, scene2Extension, difference));
                    }
                }
            }
        }
    }

    /**
     * Sticky, so the last preview size arrives as soon as init registers. Example: 1440x1080 gives
     * 1.333 and 2160x1080 gives 2.0, the ratio layoutGroupPhoto treats specially. The layout
     * itself is posted to the UI handler.
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        Size size = event.getSize();
        if (size == null) {
            return;
        }
        previewRatio = 1.0 * size.getWidth() / size.getHeight();
        this.uiHandler.post(new RunnableById(this, 8));
        Log.debug(TAG, "layoutGroupPhoto, currentPreviewRatio = " + this.previewRatio);
    }

    /**
     * Sticky, so a ratio is known from registration on; applyZoomValue saves it before changing
     * the zoom.
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        currentZoomRatio = event.getRatio();
    }

    /**
     * Clears the scene state only when both flags read "false"; any other value in either flag
     * keeps the previous scene, status and chosen option.
     */
    protected void restoreStatus() {
        if ("false".equals(PreferencesUtil.readSmartKeepCardUi((Activity)this.context))
            && "false".equals(PreferencesUtil.readSmartAssistantModeExit((Activity) (this.context), currentScene))) {
            this.currentScene = -1;
            this.selectedMode = 0;
            this.sceneStatus = 0;
        }
    }

    /**
     * Rebuilds the icons from sceneList, then slides in the views of the given scenes; null adds
     * them without the slide animation.
     */
    private void updateSceneIcons(List<Integer> addCards) {
        NorraToIconUtil.addIcons(this.sceneList, this.sceneCardLayout);
        if (addCards != null) {
            for (int i = 0; i < addCards.size(); i++) {
                NorraToAnimator.slideInView(NorraToIconUtil
                              .findIconView(addCards.get(i), this.sceneCardLayout));
            }
        }
    }

    /**
     * Status 4, an exit key for the scene and no recorded exit together queue message 101 with the
     * scene, which processMessage turns into switchMode. Otherwise, while attached, the UI queue
     * is cleared and ModuleDispatchTask is posted, and DispatchRunnable is posted the same way
     * updateIntelligenceLayout does it.
     */
    protected void scheduleModeChange() {
        boolean allow = this.sceneStatus == 4
                && ModeIconTable.hasExitKey(currentScene)
                && !"true".equals(PreferencesUtil.readSmartAssistantModeExit((Activity)context, currentScene));
        if (allow) {
            // A delay of 0 still goes through the queue, so the message runs after UI work that
            // was already posted.
            this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(101, this.currentScene), 0);
            Log.debug(TAG, "need ChangeMode");
        } else {
            if (this.attached) {
                // Clearing also drops pending messages, including an earlier message 101.
                this.uiHandler.removeCallbacksAndMessages(null);
                this.uiHandler.post(new ModuleDispatchTask(this,12));
            }
            if (this.imageViewContainer != null && this.imageSurfaceView != null) {
                this.uiHandler.post(new DispatchRunnable(this,9));
            }
        }
    }

    /**
     * Tags each capture with the current scene and the chosen option. For the sky option it adds
     * the persisted effect id, which defaults to "1" here. promise.done is always called, so the
     * capture is never held back by this handler.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public final int getRank() {
            return 115;
        }

        @Override
        public final void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            Log.debug(TAG, "current scene is " + currentScene);
            parameter.addParameter("sceneRecognition", String.valueOf(currentScene));
            parameter.addParameter("masterMode",String.valueOf(selectedMode));
            if (selectedMode == 3) {
                // sky master scene update magicSkyEffectScene scene.
                String value = PreferencesUtil.readString("persist_on_awhile",
                        "magic_sky_effect_selected", String.valueOf(1));
                parameter.addParameter("magicSkyEffect", value);
            }
            promise.done();
        }
    };

    /**
     * Added to the capture flow in attach and removed in detach.
     */
    private final SceneCaptureStartedCallback sceneCaptureStartedCallback = new SceneCaptureStartedCallback();

    /**
     * Parses each preview result; the UI changes that processCaptureResult makes go through
     * uiHandler posts.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                             @NonNull CaptureRequest request,
                                             @NonNull TotalCaptureResult result) {
            processCaptureResult(NorraToScene2Extension.this, result);
        }
    };

    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction action, Object obj) {
            onUserAction(NorraToScene2Extension.this, action, obj);
        }
    };

    /**
     * Only more-menu actions with a Boolean payload matter. Showing the menu blocks scene arrays
     * and resets the scene to -1 and the status to 0, so the first result after the menu hides is
     * handled as a new scene.
     */
    static void onUserAction(NorraToScene2Extension scene2Extension, UserActionService.UserAction action, Object obj) {
        if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && obj instanceof Boolean) {
            if ((Boolean) obj) {
                // initiative show more menu
                scene2Extension.moreMenuShowing = true;
                // reset card
                scene2Extension.currentScene = -1;
                scene2Extension.sceneStatus = 0;
                scene2Extension.scheduleRefresh();
                Log.debug(TAG, "more menu show hide imageScrollBar!: ");
            } else {
                scene2Extension.moreMenuShowing = false;
                Log.debug(TAG, "more menu hide!");
            }
        }
    }

    /**
     * Clears all pending UI work and messages before posting, so only the latest refresh runs.
     */
    private void scheduleRefresh() {
        this.uiHandler.removeCallbacksAndMessages(null);
        this.uiHandler.post(new SwitchedActionTask(this, 9));
    }

    /**
     * Entering the black screen refreshes the card; leaving it needs no action.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public final void onEnter() {
            scheduleRefresh();
        }

        @Override
        public final void onExit() {

        }
    };

    /**
     * switch to the recommended master scene.
     */
    private void switchToSecondOption() {
        // Ignored when the second option is already selected or a card animation is running.
        // Otherwise it hides the card list, narrows the card to 52dp and applies the status: 1
        // sets zoom 2 and landscape, 2 sets zoom 0 and portrait, 3 sends the sky effect id and
        // shows its bar, and 4 keeps the card and schedules a mode change.
        boolean blocked;
        if (this.secondOptionText.isSelected()) {
            blocked = true;
        } else if (isAnimationRunning(NorraToAnimator.getAnimationController())) {
            Log.debug(TAG, "2return because of animation is running!");
            blocked = true;
        } else {
            // Each animator is null-checked before its running state is read.
            blocked = (NorraToAnimator.getAlphaAnimator() != null && NorraToAnimator.getAlphaAnimator().isRunning())
                    || (NorraToAnimator.getShowAnimator() != null && NorraToAnimator.getShowAnimator().isRunning());
        }
        if (blocked) {
            Log.error(TAG, "onClick: ");
        } else {
            this.firstOptionText.setSelected(false);
            this.secondOptionText.setSelected(true);
            this.sceneCardLayout.setAlpha(0f);
            this.sceneCardLayout.setClickable(false);
            this.sceneButtonLayout.setBackgroundResource(2131231495);
            this.setCardWidth(AppUtil.dpToPixel(52));
            int[] scenes;
            switch (this.sceneStatus) {
                case 1:
                    this.selectedMode = 1;
                    scenes = (int[]) sceneIconMap.get(1);
                    if (scenes == null || scenes.length != 4) {
                        break;
                    }
                    NorraToAnimator.fadeInView(this.sceneIcon, 0, false, 0);
                    this.sceneIcon.setImageResource(scenes[0]);
                    this.sceneIcon.setContentDescription(context.getResources().getString(scenes[3]));
                    this.sceneNameText.setText(scenes[3]);
                    // applyZoomValue saves the current ratio first, so the first option or a reset
                    // can restore it.
                    applyZoomValue(2);
                    setCaptureParameter(CaptureMetadataKeys.smartCapLandscapeEnable, (byte)0x01);
                    ReporterWrap.reportSmartAssistant(1242,
                            String.format(Locale.ENGLISH, "{masterMode:%d}", this.selectedMode));
                    break;
                case 2:
                    this.selectedMode = 2;
                    scenes = (int[]) sceneIconMap.get(2);
                    if (scenes == null || scenes.length != 4) {
                        break;
                    }
                    NorraToAnimator.fadeInView(this.sceneIcon, 0, false, 0);
                    this.sceneIcon.setImageResource(scenes[0]);
                    this.sceneIcon.setContentDescription(context.getResources().getString(scenes[3]));
                    this.sceneNameText.setText(scenes[3]);
                    applyZoomValue(0);
                    setCaptureParameter(CaptureMetadataKeys.smartCapPortraitEnable,(byte)0x01);
                    ReporterWrap.reportSmartAssistant(1242,
                            String.format(Locale.ENGLISH, "{masterMode:%d}", this.selectedMode));
                    break;
                case 3:
                    this.selectedMode = 3;
                    String currentMagicSkyNameID = PreferencesUtil.readString("persist_on_awhile",
                            "magic_sky_effect_selected", String.valueOf(-1));
                    try {
                        // Example: a persisted "7" is not an id in the map, so effect 1 is sent;
                        // "-1" (no effect chosen yet) also becomes 1.
                        byte byteNameID = Byte.parseByte(currentMagicSkyNameID);

                        // if there is no support for saved ID, the first of the scene effect is used by default
                        if (!nameToIdMap.containsValue(byteNameID)) {
                            byteNameID = 1;
                        }
                        setCaptureParameter(CaptureMetadataKeys.smartCapMagicSkyEffect, byteNameID);
                    } catch (NumberFormatException e) {
                        Log.error(TAG, "NumberFormatException parse exception " + e);
                    }
                    NorraToAnimator.showScrollBar(scrollBar, scrollBarPositioner);
                    setCaptureParameter(CaptureMetadataKeys.smartCapMagicSkyEnable, (byte) 1);
                    ReporterWrap.reportSmartAssistant(1242,
                            String.format(Locale.ENGLISH, "{masterMode:%d}", selectedMode));
                    break;
                case 4:
                    this.selectedMode = 4;
                    scenes = (int[]) sceneIconMap.get(4);
                    if (scenes == null || scenes.length != 4) {
                        break;
                    }
                    // update current scene card and icon
                    NorraToAnimator.fadeInView(this.sceneIcon, 0, false, 0);
                    this.sceneIcon.setImageResource(scenes[0]);
                    this.sceneIcon.setContentDescription(context.getResources().getString(scenes[3]));
                    this.sceneNameText.setText(scenes[3]);
                    ReporterWrap.reportSmartAssistant(1242,
                            String.format(Locale.ENGLISH, "{masterMode:%d}", this.selectedMode));
                    // Keeping the card and writing "false" to the exit flag before
                    // scheduleModeChange lets its exit check pass, and stops restoreStatus from
                    // resetting the scene.
                    PreferencesUtil.writeSmartKeepCardUi((Activity) context, "true");
                    PreferencesUtil.writeSmartAssistantModeExit((Activity) (context), currentScene, "false");
                    if (statusPersister != null) {
                        statusPersister.clearAllStatus();
                    }
                    scheduleModeChange();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * switch to normal scene.
     */
    private void switchToFirstOption() {
        // Uses the same guards as the second option. It then turns the features off, restores zoom
        // once, and either hides the sky bar for status 3 or posts ScrollBarHideRunnable for
        // status 4.
        boolean blocked;
        if (this.firstOptionText.isSelected()) {
            blocked = true;
        } else if (isAnimationRunning(NorraToAnimator.getAnimationController())) {
            Log.debug(TAG, "1return because of animation is running!");
            blocked = true;
        } else {
            blocked = (NorraToAnimator.getAlphaAnimator() != null && NorraToAnimator.getAlphaAnimator().isRunning())
                    || (NorraToAnimator.getShowAnimator() != null && NorraToAnimator.getShowAnimator().isRunning());
        }
        if (!blocked) {
            this.setCardWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            this.selectedMode = 0;
            this.sceneIcon.setVisibility(View.GONE);
            this.firstOptionText.setSelected(true);
            this.secondOptionText.setSelected(false);
            // show capture tips card content.
            NorraToAnimator.fadeInView(this.sceneCardLayout, 0, false, 0);
            resetCaptureParameters();
            this.sceneButtonLayout.setBackgroundResource(2131231494);
            if (this.zoomRestorePending) {
                this.zoomRestorePending = false;
                restoreZoomRatio();
            }

            switch (this.sceneStatus) {
                case 3:
                    NorraToAnimator.hideScrollBar(scrollBar, scrollBarPositioner);
                    break;
                case 4:
                    this.uiHandler.post(new ScrollBarHideRunnable(this, 1));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both animators must exist; the result is then true if either one is running.
     */
    private static boolean isAnimationRunning(ScrollBarAnimationController controller) {
        if (controller == null) {
            return false;
        }
        return controller.getVauleAnimatorHide() != null && controller.getValueAnimatorShow() != null
                && (controller.getValueAnimatorShow().isRunning() || controller.getVauleAnimatorHide().isRunning());
    }

    /**
     * Example: at 1.0, choosing landscape saves 1.0, sets the zoom to 2 and marks a restore as
     * pending. The service being null skips all three steps.
     */
    private void applyZoomValue(int zoomRatio) {
        if (this.opticalZoomService == null) {
            return;
        }
        savedZoomRatio = currentZoomRatio;
        Log.info(TAG, "set lastTimeZoomRatio = " + savedZoomRatio);
        this.opticalZoomService.setZoomValue(zoomRatio);
        this.zoomRestorePending = true;
    }

    /**
     * A saved ratio of 0 or less falls back to the main lens zoom.
     */
    private void restoreZoomRatio() {
        if (this.opticalZoomService == null) {
            return;
        }
        float restoreRatio = this.savedZoomRatio > 0 ? this.savedZoomRatio : this.opticalZoomService
                .getMainLensZoom();
        if (this.savedZoomRatio > 0) {
            Log.debug(TAG, "restore zoom ratio: " + this.savedZoomRatio);
        }
        this.opticalZoomService.setZoomValue(restoreRatio);
    }

    /**
     * count is the list size minus one. Example: sceneList [4, 7, 3] reports count 2 and
     * primarymode 7; the list needs at least two entries.
     */
    private void reportSceneChange() {
        int reportKey = 1244;
        String parametricForm = "{mode:%s,count:%d,primarymode:%d}";
        String reportContent = String.format(Locale.ENGLISH, parametricForm,
                AppUtil.getListString(this.sceneList), (this.sceneList.size() - 1),
                this.sceneList.get(1));
        ReporterWrap.reportSmartAssistant(reportKey, reportContent);

    }

    private void refreshMoveManager() {
        if (uiController != null && uiController.getMoveManager() != null) {
            uiController.getMoveManager().refresh();
        }
    }

    /**
     * Records the exit both in preferences and as status 4 in the persister, which attach reads
     * after a gallery visit, then notifies the assistant callback.
     */
    private void onManualSwitchExit() {
        if (smartAssistantCallback != null) {
            PreferencesUtil.writeSmartAssistantModeExit((Activity)context, currentScene, "true");
            PreferencesUtil.writeSmartKeepCardUi((Activity) context, "true");
            statusPersister.addStatusToList(4);
            smartAssistantCallback.onManualSwitchExit(2);
        }
    }

    /**
     * Always clears the position conflict and resets keep-card to "false". If a mode change was
     * flagged, it posts ModuleDispatchTask when attached and the card is not kept, then clears the
     * flag.
     */
    private void restoreKeepCardState() {
        String changeMode = PreferencesUtil.readSmartAssistantChangeMode((Activity) this.context);
        if (smartAssistantCallback != null) {
            smartAssistantCallback.onScenePositionConflict(false);
        }
        if ("true".equals(changeMode)) {
            if (this.context instanceof Activity
                && "false".equals(PreferencesUtil.readSmartKeepCardUi((Activity) this.context)) && this.attached) {
                this.uiHandler.removeCallbacksAndMessages(null);
                this.uiHandler.post(new ModuleDispatchTask(this,12));
            }
            PreferencesUtil.writeSmartAssistantChangeMode((Activity)context, "false");
        }
        PreferencesUtil.writeSmartKeepCardUi((Activity) context, "false");
    }

    /**
     * Works only when the message layout's parameters are LinearLayout ones; refreshButtons
     * centres it and refreshUi aligns it to START.
     */
    @TargetApi(17)
    private void setMessageGravity(int gravity) {
        LinearLayout.LayoutParams lp = null;
        Log.debug(TAG, "setRelativeLayoutMsgLoc: " + gravity);
        ViewGroup.LayoutParams layoutParams = this.messageLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) layoutParams;
        }
        if (lp == null) {
            Log.error(TAG, "setRelativeLayoutMsgLoc: Error!");
            return;
        }
        lp.gravity = gravity;
        this.messageLayout.setLayoutParams(lp);
    }

    /**
     * These static wrappers give other classes that hold the instance access to its private
     * members.
     */
    public static void updateSceneIcons(NorraToScene2Extension scene2Extension, List val) {
        scene2Extension.updateSceneIcons(val);
    }

    public static void addMoveable(NorraToScene2Extension scene2Extension) {
        if (scene2Extension.uiController != null && scene2Extension.uiController.getMoveManager() != null) {
            scene2Extension.uiController.getMoveManager().addChildMoveable(scene2Extension.scrollBarPositioner);
        }
    }

    /**
     * Cancels any earlier pending start, so repeated calls within 350 ms lead to one run, 350 ms
     * after the last call.
     */
    public static void startAnimator(NorraToScene2Extension scene2Extension) {
        scene2Extension.delayedHandler.removeCallbacksAndMessages(null);
        scene2Extension.delayedHandler.postDelayed(new RunnableRouter(scene2Extension, 7), 350);
        Log.info(TAG, "do animator!");
    }

    public static void layoutGroupPhoto(NorraToScene2Extension scene2Extension) {
        scene2Extension.layoutGroupPhoto();
    }

    public static void hideGroupPhoto(NorraToScene2Extension scene2Extension) {
        // Needs init to have created the container.
        scene2Extension.imageViewContainer.setVisibility(View.GONE);
    }

    /**
     * Flags a pending mode change that restoreKeepCardState reads later, then tells the assistant
     * about the current scene.
     */
    public static void notifyAutoSwitchEnter(NorraToScene2Extension scene2Extension) {
        if (scene2Extension.smartAssistantCallback != null) {
            PreferencesUtil.writeSmartAssistantChangeMode((Activity) scene2Extension.context, "true");
            scene2Extension.smartAssistantCallback.onAutoSwitchEnter(scene2Extension.currentScene);
        }
    }

    public static void refreshButtonsAction(NorraToScene2Extension scene2Extension) {
        scene2Extension.refreshButtons();
    }

    public static void refreshMoveManager(NorraToScene2Extension scene2Extension) {
        scene2Extension.refreshMoveManager();
    }

    public static void refreshMasterLayout(NorraToScene2Extension scene2Extension) {
        scene2Extension.refreshMasterLayout();
    }

    /**
     * Hides the sky bar, fades the tip out and turns all smart features off.
     */
    public static void hideView(NorraToScene2Extension scene2Extension) {
        Log.debug(TAG, "hide view");
        NorraToAnimator.hideScrollBar(scene2Extension.scrollBar, scene2Extension.scrollBarPositioner);
        NorraToTip2 norraToTip2 = scene2Extension.captureTip;
        if (norraToTip2 != null) {
            UiUtil.fadeScaleOut(norraToTip2, new UiUtil.
                    ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 0), true);

        }
        scene2Extension.resetCaptureParameters();
    }

    public static void updateIntelligenceLayout(NorraToScene2Extension scene2Extension) {
        if (scene2Extension.imageViewContainer != null && scene2Extension.imageSurfaceView != null) {
            scene2Extension.uiHandler.post(new DispatchRunnable(scene2Extension, 9));
        }
    }

    /**
     * A scene with icons gets a full card reset to the first option, then the tip fades in with
     * actions for sceneList. Any other scene turns the features off, restores zoom if pending and
     * fades the tip out.
     */
    public static void refreshUi(NorraToScene2Extension scene2Extension) {
        Log.debug(TAG, "refreshUi enter: " + scene2Extension.currentScene);
        // current scene has icons
        if (ModeIconTable.hasIcons(scene2Extension.currentScene)) {
            scene2Extension.resetCaptureParameters();
            Log.debug(TAG, "resetCaptureCard: ");
            NorraToAnimator.cancelAnimations();
            scene2Extension.firstOptionText.setSelected(true);
            scene2Extension.secondOptionText.setSelected(false);
            scene2Extension.sceneIcon.setVisibility(View.GONE);
            scene2Extension.hiddenLayout.setVisibility(View.GONE);
            scene2Extension.setMessageGravity(Gravity.START);
            RelativeLayout.LayoutParams params = null;
            // The reset block below runs only when collapsedLayout sits in a RelativeLayout; the
            // fade-in after it runs either way.
            ViewGroup.LayoutParams layoutParams = scene2Extension.collapsedLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                params = (RelativeLayout.LayoutParams) layoutParams;
            }
            if (params != null) {
                params.bottomMargin = 0;
                scene2Extension.collapsedLayout.setLayoutParams(params);
                scene2Extension.collapsedLayout.requestLayout();
                scene2Extension.collapsedLayout.setAlpha(1f);
                scene2Extension.collapsedLayout.setVisibility(View.VISIBLE);
                scene2Extension.sceneButtonLayout.setAlpha(1f);
                scene2Extension.sceneButtonLayout.setClickable(true);
                scene2Extension.setCardWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                scene2Extension.sceneButtonLayout.setVisibility(View.GONE);
                scene2Extension.sceneButtonLayout.setBackgroundResource(2131231494);
                NorraToAnimator.hideScrollBar(scene2Extension.scrollBar, scene2Extension.scrollBarPositioner);
                scene2Extension.collapsedLayout.setVisibility(View.GONE);
                scene2Extension.captureTip.setBackgroundResource(0);
                scene2Extension.sceneCardLayout.setAlpha(1f);
                scene2Extension.sceneCardLayout.setClickable(false);
            }

            UiUtil.fadeScaleIn(scene2Extension.captureTip,
                    new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 250), true);
            scene2Extension.captureTip.setActionName(scene2Extension.sceneList, scene2Extension.sceneCardLayout);
            scene2Extension.uiHandler.post(new TipActionRunnable(scene2Extension, 6));
            // Even with a delay of 0 this is queued behind TipActionRunnable, which was posted
            // just before.
            scene2Extension.uiHandler.postDelayed(new ViewCleanupRunnable(scene2Extension, 5), 0L);
            if (scene2Extension.sceneStatus != 0) {
                ReporterWrap.reportSmartAssistant(1241,
                        String.format(Locale.ENGLISH, "{masterMode:%d}", scene2Extension.sceneStatus));
            }
            Log.debug(TAG, "show scene icon when refresh UI, current scene is: "
                + scene2Extension.currentScene);
        } else {
            scene2Extension.resetCaptureParameters();
            if (scene2Extension.zoomRestorePending) {
                scene2Extension.zoomRestorePending = false;
                scene2Extension.restoreZoomRatio();
            }
            UiUtil.fadeScaleOut(scene2Extension.captureTip,
                    new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 250), true);
            Log.debug(TAG, "hide norraToTip when refresh UI");
            NorraToAnimator.hideScrollBar(scene2Extension.scrollBar, scene2Extension.scrollBarPositioner);
        }
    }

    /**
     * For each scene in the list, collapses its icon view inside the card using the current
     * sceneList.
     */
    public static void addSceneIcons(NorraToScene2Extension scene2Extension, List result) {
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                View iconView = NorraToIconUtil.
                        findIconView((Integer) result.get(i), scene2Extension.sceneCardLayout);
                List<Integer> sceneList = scene2Extension.sceneList;
                NorraToAnimator.collapseView(iconView, scene2Extension.sceneCardLayout, sceneList);
            }
        }
    }

    public static void switchToSecondOption(NorraToScene2Extension scene2Extension) {
        scene2Extension.switchToSecondOption();
    }

    public static void switchToFirstOption(NorraToScene2Extension scene2Extension) {
        scene2Extension.switchToFirstOption();
    }

    /**
     * Converts the name to its id, sends it as metadata, persists it as the selected id read by
     * attach, the capture tagger and switchToSecondOption, and reports it. effectName must be one
     * of the five names.
     */
    public static void applyMagicSkyEffect(NorraToScene2Extension scene2Extension, String effectName) {
        Log.debug(TAG, "uiChanged: " + effectName);
        byte byteName = scene2Extension.nameToIdMap.get(effectName);
        scene2Extension.setCaptureParameter(CaptureMetadataKeys.smartCapMagicSkyEffect, byteName);
        PreferencesUtil.writeString(scene2Extension.preferences, "persist_on_awhile",
                "magic_sky_effect_selected", String.valueOf(scene2Extension.nameToIdMap.get(effectName)));
        ReporterWrap.reportSmartAssistant(1243,
                String.format(Locale.ENGLISH, "{effect:%s}", String.valueOf(scene2Extension.nameToIdMap.get(effectName))));
        if (scene2Extension.optionConfiguration != null) {
            scene2Extension.optionConfiguration.update();
        }
    }

    public static void onManualSwitchExit(NorraToScene2Extension scene2Extension) {
        scene2Extension.onManualSwitchExit();
    }

    public static void restoreKeepCardState(NorraToScene2Extension scene2Extension) {
        scene2Extension.restoreKeepCardState();
    }

    static {
        // Keys are master statuses 1 to 4. Each array holds resource ids for the icon, the first
        // option text, the second option text and the scene name, in the order refreshButtons and
        // switchToSecondOption index them.
        sceneIconMap = new HashMap();
        sceneIconMap.put(2, new int[]{2131231398, 2131887881, 2131887892, 2131887893});
        sceneIconMap.put(1, new int[]{2131231413, 2131887881, 2131887882, 2131887895});
        sceneIconMap.put(3, new int[]{2131231414, 2131887881, 2131887896, 2131887895});
        sceneIconMap.put(4, new int[]{2131231410, 2131887881, 2131886829, 2131886418});
    }

}
