/*
 * Lays out the tip area over the camera preview and hosts views that renderers hand in, such as
 * the exposure tip, super-resolution and best-moment icons, the story time axis and round-mode
 * icons. The constructor inflates the tip stub, wires the bottom and recommend tip views to the
 * tip service, and registers this object for mode-switch callbacks and bus events. The last known
 * orientation, UiType, preview size event, mode name and minimum margins are all kept in fields,
 * and any change to one of them calls updateTipArea with the full set. That method does nothing
 * until both a preview size event and a UiType have arrived. On out-fold products, the capture and
 * mode callbacks also set the recording flag and mode name, and these decide whether the
 * collaboration button is shown and which image it uses.
 */
package com.huawei.camera2.uiservice.container;

import app.common.helper.util.LogHelper;
import app.ui.container.TipHintManager;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.platform.DefaultTipsPlatformService;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.container.TipLayout;
import com.huawei.camera2.ui.container.TipScreenLayout;
import com.huawei.camera2.ui.element.CustTipsLayout;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.CollaborateOnClickListener;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.util.BalProductUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class TipScreenArea implements Container, ContainerAdapterInterface {
    /**
     * Bottom margin for the story time axis view, used by updateBottomTipsIcon for every UI type
     * except PHONE and BAL_FOLD, which get zero.
     */
    private static final int CLIP_TIME_MARGIN_SIDE = AppUtil.dpToPixel(18); // 18dp
    private static final int DELAY_500 = 500;
    /**
     * Modes in which setShowHintBtnAlpha keeps the tip layout and tip area fully opaque and fades
     * only the external views and the hint button; nine entries are added in the static block.
     */
    private static final List<String> SHOW_TIP_MODE_LIST = new ArrayList<>(10);
    private static final String TAG = "TipScreenArea";
    private final Context context;
    private FunctionalImageView collaborationButton;
    /**
     * btnGarbeRix, btnExposureTip and btnSuperResolution are set by addViewToLayout from the view
     * tag and set back to null by removeViewFromLayout; onUiType lays out whichever of them are
     * non-null.
     */
    private View btnGarbeRix;
    private View btnExposureTip;
    /**
     * Looked up in initSecondStep; updateExposureButton reads its visibility to decide whether the
     * exposure tip sits below it.
     */
    private ImageView btnShowHint;
    private View btnSuperResolution;
    /**
     * Last valid orientation in degrees from onOrientationChanged; a value divisible by 180 takes
     * the portrait layout branch, anything else the landscape branch.
     */
    private int mCurrentOrientation = 0;
    /**
     * Runs when a mode switch begins: it records the outgoing mode for
     * judgeNeedHideCollaborateButton and the incoming mode for every later visibility check.
     */
    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldModeId, @NonNull String newModeName, @Nullable String newModeId) {
            TipScreenArea.this.lastMode = oldModeName;
            TipScreenArea.this.mCurrentModeName = newModeName;
            // Must follow the assignment above, because the exit check tests the new mode name,
            // not the old one.
            TipScreenArea.this.judgeShouldExitCollaborateStatus();
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };
    /**
     * Set and cleared only inside UI-thread runnables and in onResume; updateVisibility and
     * updateCollaborateButtonStatus read it to keep the collaboration button hidden during
     * capture.
     */
    private boolean mIsRecording = false;
    private String mCurrentModeName;
    /**
     * Added to the mode plugin in onCurrentModeChanged, for video modes only. Each callback moves
     * to the UI thread before it changes the flag or any view.
     */
    private final CameraCaptureProcessCallback mCaptureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            Log.debug(TipScreenArea.TAG, " Capture onCaptureProcessCompleted");
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipScreenArea.this.mIsRecording = false;
                    AppUtil.setIsRecording(false);
                    // The collaboration button comes back only in VideoMode on the main display;
                    // in other modes it stays as it was.
                    if (AppUtil.isDisplayMain() && "com.huawei.camera2.mode.video.VideoMode".equals(TipScreenArea.this.mCurrentModeName) && TipScreenArea.this.collaborationButton != null) {
                        TipScreenArea.this.collaborationButton.setVisible(true, 13);
                    }
                    if (AppUtil.isDisplayMain() && TipScreenArea.this.btnShowHint != null) {
                        // In StoryMode the hint button is not made visible again after capture.
                        if (!"com.huawei.camera2.mode.story.StoryMode".equals(TipScreenArea.this.mCurrentModeName)) {
                            TipScreenArea.this.btnShowHint.setVisibility(View.VISIBLE);
                        }
                        TipScreenArea tipScreenArea = TipScreenArea.this;
                        // The exposure tip's top margin depends on whether the hint button is
                        // visible, so it is recomputed after the hint button may have just become
                        // visible.
                        tipScreenArea.updateExposureButton(tipScreenArea.btnExposureTip, TipScreenArea.this.uiType);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            Log.debug(TipScreenArea.TAG, " Capture onCaptureProcessFailed");
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipScreenArea.this.mIsRecording = false;
                    AppUtil.setIsRecording(false);
                    // A failed capture clears the recording flag like a completed one, but leaves
                    // the hint button and exposure tip alone.
                    if (AppUtil.isDisplayMain() && "com.huawei.camera2.mode.video.VideoMode".equals(TipScreenArea.this.mCurrentModeName) && TipScreenArea.this.collaborationButton != null) {
                        TipScreenArea.this.collaborationButton.setVisible(true, 13);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.debug(TipScreenArea.TAG, " Capture onCaptureProcessStarted");
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipScreenArea.this.mIsRecording = true;
                    AppUtil.setIsRecording(true);
                    // Unlike completion, hiding the button here does not check isDisplayMain, so
                    // the button is hidden on any display.
                    if ("com.huawei.camera2.mode.video.VideoMode".equals(TipScreenArea.this.mCurrentModeName) && TipScreenArea.this.collaborationButton != null) {
                        TipScreenArea.this.collaborationButton.setVisible(false, 13);
                    }
                }
            });
        }
    };
    /**
     * Bound to the main looper, so posted layout work runs on the UI thread whatever thread posts
     * it; onPause cancels only updateVisibilityRunnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last translation passed to setTranslationWhenLandscape, replayed by onOrientationChanged so
     * a rotation can apply or undo it.
     */
    private int translationInLandscape;
    /**
     * Render results from the previous updateElements call; it starts empty, so the first call
     * treats every result as new.
     */
    private List<RenderResult> lastResults = Collections.emptyList();
    private TipService tipService;
    /**
     * Lower bounds for the tip area's side and top margins, set by setTipsMinMargin; while they
     * are zero the clamps leave non-negative values unchanged.
     */
    private int tipAreaMinLeftRight;
    private int tipAreaMinTop;
    private TipHintManager tipHintManager;
    /**
     * Shared with TipLayout in the constructor and given every external view that implements
     * Conflictable, so tips and those views are checked for conflicts in one manager.
     */
    private ConflictManager tipScreenConflictableManager = new ConflictManager();
    private View timeAxisView;
    private View tipAreaLayout;
    private FunctionEnvironmentInterface functionEnvironment;
    private String lastMode = null;
    private TipScreenLayout layout;
    private ViewGroup externalViewHolder;
    /**
     * Last sticky preview size event; while it is null, updateTipArea returns without touching the
     * layout.
     */
    private GlobalChangeEvent.PreviewLayoutSizeChanged previewLayout = null;
    private final ViewGroup rootView;
    private View roundModesIcon;
    private UiServiceImpl uiService;
    private UiType uiType = null;
    /**
     * Kept as a single instance so onPause can remove the delayed post made by
     * onScreenDisplayModeChange.
     */
    private Runnable updateVisibilityRunnable = () -> updateVisibility();

    static {
        // Every entry is a fully qualified mode name, matched by equals against mCurrentModeName.
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.lightpainting.LightPaintingMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.panorama3d.Panorama3DMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.panorama.back.BackPanoramaMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.supercamera.SuperCameraMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode");
        SHOW_TIP_MODE_LIST.add("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
    }

    /**
     * Views are looked up and listeners registered only when the stub is found; when it is absent,
     * layout and the other view fields stay null, and neither the bus nor the mode-switch callback
     * is registered.
     */
    public TipScreenArea(@NonNull Context context2, @NonNull ViewGroup root, @NonNull PlatformService platformService, @NonNull Bus bus, @NonNull UiServiceImpl uiService2) {
        this.rootView = root;
        this.context = context2;
        this.uiService = uiService2;
        ViewStub tipScreenAreaStub = (ViewStub) root.findViewById(R.id.tip_screen_area_stub);
        if (tipScreenAreaStub != null) {
            tipScreenAreaStub.inflate();
            this.layout = (TipScreenLayout) root.findViewById(R.id.tip_screen);
            this.externalViewHolder = (ViewGroup) root.findViewById(R.id.external_view_holder);
            // Registers the tip layout as a moveable child of the UI service's move manager.
            this.uiService.getMoveManager().addChildMoveable(this.layout);
            TipLayout tipLayout = (TipLayout) root.findViewById(R.id.camera_tips);
            this.tipAreaLayout = root.findViewById(R.id.lyt_camera_tips);
            // TipLayout gets the same conflict manager that external Conflictable views are added
            // to later.
            tipLayout.init(this.tipScreenConflictableManager, platformService);
            tipLayout.enableAnimation(false);
            tipLayout.rotateTo0DegreeIn180Degree(true);
            TipsPlatformService tipsService = platformService.getService(TipsPlatformService.class);
            // The tip service is taken only from DefaultTipsPlatformService. With any other
            // implementation, tipService stays null, the bottom and recommend tip views are not
            // bound, and initSecondStep creates no TipHintManager.
            if (tipsService instanceof DefaultTipsPlatformService) {
                this.tipService = ((DefaultTipsPlatformService) tipsService).getTipService();
                TextView tipBottomView = (TextView) root.findViewById(R.id.tips_bottom_view);
                ViewGroup.LayoutParams bottomViewLayoutParams = tipBottomView.getLayoutParams();
                if (bottomViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) bottomViewLayoutParams;
                    // The bottom margin depends on whether PC desk mode is active, and both
                    // dimension values go through toBaseDimension before being set.
                    margins.bottomMargin = HwPcModeUtil.isInPcDeskCurrent() ? AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.pc_main_view_bottom_tip_margin_bottom)) : AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.tips_area_bottom_text_margin_bottom));
                    tipBottomView.setLayoutParams(margins);
                    // The bottom tip view is bound only when its layout params carry margins;
                    // otherwise it is never passed to the tip service.
                    this.tipService.bindBottomTipView(tipBottomView);
                }
                this.tipService.bindRecommendTipLayout((CustTipsLayout) root.findViewById(R.id.cust_tips_layout));
            }
            // initSecondStep must run first, because it finds btnShowHint, which the later layout
            // helpers read.
            initSecondStep(platformService, bus);
            initCollaborationButton(platformService);
        }
    }

    private void initSecondStep(PlatformService platformService, Bus bus) {
        this.btnShowHint = (ImageView) this.rootView.findViewById(R.id.btn_show_hint);
        if (this.tipService != null) {
            // The hint manager needs the tip service, so a null tipService leaves tipHintManager
            // null; setExternalHintView, onMoreMenuShown, onPause and onCurrentModeChanged all
            // check for that.
            this.tipHintManager = new TipHintManager(this.btnShowHint, this.tipService, platformService.getService(MenuConfigurationService.class), (com.huawei.camera2.uiservice.UiServiceImpl) ActivityUtil.getUiService(this.context));
        }
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(this.mModeSwitchCallback);
        } else {
            Log.warn(TAG, "onInit mModeSwitchService is null!");
        }
        // The three handlers below use sticky subscriptions, so on registration EventBus delivers
        // the latest event of each type that has already been posted, which can fill previewLayout
        // right away.
        bus.register(this);
        this.btnShowHint.setImageResource(R.drawable.ic_camera_information_normal);
        ImageView imageView = this.btnShowHint;
        // The long-press enlarged view is built from the drawable set on the line above, so the
        // image must be set first.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(this.context, imageView, imageView.getDrawable(), null, null));
    }

    /**
     * Only out-fold products get an image, description, click listener and status refresh; on
     * every other product the button is just hidden.
     */
    private void initCollaborationButton(@NonNull PlatformService service) {
        this.collaborationButton = (FunctionalImageView) this.rootView.findViewById(R.id.btn_collaboration);
        if (ProductTypeUtil.isOutFoldProduct()) {
            this.collaborationButton.setImageDrawable(this.context.getDrawable(R.drawable.ic_camera_collaboration));
            this.collaborationButton.setContentDescription(this.context.getString(R.string.accessibility_collaborate_disabled));
            this.collaborationButton.setOnClickListener(new CollaborateOnClickListener(this.context, service));
            // refresh is true, but judgeNeedHideCollaborateButton returns at once while lastMode
            // is still null, as it is before any mode switch.
            updateCollaborateButtonStatus(AppUtil.getCollaborateStatus(), true);
            ImageView imageView = this.collaborationButton;
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(this.context, imageView, imageView.getDrawable(), null, null));
            return;
        }
        this.collaborationButton.setVisible(false, 15);
    }

    @Override
    public void addExternalView(View externalView) {
        // On Bali products every added view also re-runs the tab area translation or animation for
        // the current UiType.
        if (ProductTypeUtil.isBaliProduct()) {
            updateTabAreaInBali();
        }
        if (externalView != null) {
            // The layout is looked up again in case the constructor did not assign it.
            if (this.layout == null) {
                this.layout = (TipScreenLayout) this.rootView.findViewById(R.id.tip_screen);
            }
            if (this.layout != null) {
                // The mode-introduce view goes to the hint manager and is never placed in the
                // external view holder.
                if ("view_tag_mode_introduce".equals(externalView.getTag())) {
                    setExternalHintView(externalView);
                    return;
                }
                // The view is detached from any current parent first, because addView throws when
                // the child already has a parent.
                UiUtil.removeParentView(externalView);
                if (externalView instanceof Conflictable) {
                    this.tipScreenConflictableManager.addChildConflictable((Conflictable) externalView);
                }
                addViewToLayout(externalView);
            }
        }
    }

    /**
     * Adds the view to the external holder, then positions it according to its tag. Views with an
     * unknown tag are added but not positioned; circle_progress_icon is laid out like the
     * round-mode icon but no reference to it is kept.
     */
    private void addViewToLayout(View view) {
        if (view != null) {
            this.externalViewHolder.addView(view);
            if ("view_tag_exposure_tip".equals(view.getTag())) {
                // The layout is applied before the reference is stored; onUiType and the capture
                // callback later re-apply it through btnExposureTip.
                updateExposureButton(view, this.uiType);
                this.btnExposureTip = view;
            } else if ("view_tag_super_resolution_icon".equals(view.getTag())) {
                updateLeftTopTipsIcon(view, this.uiType);
                this.btnSuperResolution = view;
            } else if ("view_best_moment_icon".equals(view.getTag())) {
                updateLeftTopTipsIcon(view, this.uiType);
                this.btnGarbeRix = view;
            } else if ("story_clips_progress_view".equals(view.getTag())) {
                this.timeAxisView = view;
                updateBottomTipsIcon(view, this.uiType);
            } else if ("round_modes_icon".equals(view.getTag())) {
                this.roundModesIcon = view;
                updateRoundModesIcon(view, this.uiType);
            } else if (!"circle_progress_icon".equals(view.getTag())) {
                com.huawei.camera2.utils.Log.pass();
            } else {
                updateRoundModesIcon(view, this.uiType);
            }
        }
    }

    /**
     * Removes the view from the holder. Only the exposure, super-resolution and best-moment
     * references are cleared; any other tag just logs.
     */
    private void removeViewFromLayout(View view) {
        if (view != null) {
            this.externalViewHolder.removeView(view);
            if ("view_tag_exposure_tip".equals(view.getTag())) {
                this.btnExposureTip = null;
            } else if ("view_tag_super_resolution_icon".equals(view.getTag())) {
                this.btnSuperResolution = null;
            } else if ("view_best_moment_icon".equals(view.getTag())) {
                this.btnGarbeRix = null;
            } else {
                com.huawei.camera2.utils.Log.debug(TAG, "Invalid view to remove.");
            }
        }
    }

    /**
     * Passing null clears the hint manager's external view, as removeExternalView does for the
     * mode-introduce view.
     */
    private void setExternalHintView(View externalView) {
        TipHintManager tipHintManager2 = this.tipHintManager;
        if (tipHintManager2 != null) {
            tipHintManager2.setExternalHintView(externalView);
        } else {
            com.huawei.camera2.utils.Log.error(TAG, "setHintView ignored, tipHintManager not prepared.");
        }
    }

    public FunctionEnvironmentInterface getFunctionEnvironment() {
        return this.functionEnvironment;
    }

    public void setFunctionEnvironment(FunctionEnvironmentInterface functionEnvironment2) {
        this.functionEnvironment = functionEnvironment2;
    }

    /**
     * Compares the new render results with lastResults by view identity, removes views that are
     * gone, and adds only new ones. For example, with old views [A, B] and new views [B, C], A is
     * removed and B is kept; C is added, and B's new result is added again only if it is not equal
     * to the kept old one under RenderResult.equals.
     */
    @Override
    public void updateElements(@NonNull List<RendererItemInfo> items) {
        List<RenderResult> renderResults = RenderResult.fromItemInfos(items);
        List<RenderResult> remains = new ArrayList<>();
        List<RenderResult> updates = new ArrayList<>();
        for (RenderResult lastResult : this.lastResults) {
            boolean isChanged = false;
            Iterator<RenderResult> it = renderResults.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                RenderResult result = it.next();
                // An old result whose view is null never matches, so it always goes to the removal
                // list.
                if (lastResult.getView() != null && lastResult.getView().equals(result.getView())) {
                    isChanged = true;
                    break;
                }
            }
            // isChanged is true when the old view is still present; such results are kept rather
            // than removed.
            if (isChanged) {
                remains.add(lastResult);
            } else {
                updates.add(lastResult);
            }
        }
        Iterator<RenderResult> it2 = updates.iterator();
        while (it2.hasNext()) {
            removeExternalView(it2.next().getView());
        }
        List<RenderResult> adds = new ArrayList<>(renderResults);
        // removeAll relies on RenderResult.equals to drop new results that match a kept old
        // result.
        adds.removeAll(remains);
        Iterator<RenderResult> it3 = adds.iterator();
        while (it3.hasNext()) {
            RenderResult add = it3.next();
            // The tags are set before addExternalView so that the tag dispatch in addViewToLayout
            // recognizes these two features.
            if (FeatureId.SUPER_RESOLUTION.equals(add.getFeatureId())) {
                add.getView().setTag("view_tag_super_resolution_icon");
            }
            if (FeatureId.BUTTON_BEST_MOMENT_ENTRY.equals(add.getFeatureId())) {
                add.getView().setTag("view_best_moment_icon");
            }
            addExternalView(add.getView());
        }
        // The full new list, not just the additions, becomes the baseline for the next diff.
        this.lastResults = renderResults;
    }

    @Override
    public void removeAllExternalViews() {
    }

    @Override
    public void removeExternalView(View externalView) {
        if (externalView != null) {
            if (this.layout == null) {
                this.layout = (TipScreenLayout) this.rootView.findViewById(R.id.tip_screen);
            }
            if (this.layout != null) {
                // Removing the mode-introduce view clears the hint manager's view and skips the
                // conflict manager and the holder.
                if ("view_tag_mode_introduce".equals(externalView.getTag())) {
                    setExternalHintView(null);
                    return;
                }
                if (externalView instanceof Conflictable) {
                    this.tipScreenConflictableManager.remove((Conflictable) externalView);
                }
                removeViewFromLayout(externalView);
            }
        }
    }

    @Override
    public View getView() {
        return this.layout;
    }

    /**
     * A positive alpha refreshes the collaboration button without the burst check; zero or a
     * negative alpha hides it.
     */
    public void setShowHintBtnAlpha(float alpha) {
        if (alpha > 0.0f) {
            updateCollaborateButtonStatus(AppUtil.getCollaborateStatus(), false);
        } else {
            FunctionalImageView functionalImageView = this.collaborationButton;
            if (functionalImageView != null) {
                functionalImageView.setVisible(false, 13);
            }
        }
        // In the listed modes the layout and tip area are forced to alpha 1, so tips stay readable
        // while the external views and hint button fade. For example, alpha 0 in LightPaintingMode
        // leaves tips visible and hides the hint button.
        if (SHOW_TIP_MODE_LIST.contains(this.mCurrentModeName)) {
            TipScreenLayout tipScreenLayout = this.layout;
            if (tipScreenLayout != null) {
                tipScreenLayout.setAlpha(1.0f);
                this.tipAreaLayout.setAlpha(1.0f);
                this.externalViewHolder.setAlpha(alpha);
                ImageView imageView = this.btnShowHint;
                if (imageView != null) {
                    imageView.setAlpha(alpha);
                    return;
                }
                return;
            }
            return;
        }
        // In every other mode the whole tip layout fades, together with the external holder and
        // the hint button.
        TipScreenLayout tipScreenLayout2 = this.layout;
        if (tipScreenLayout2 != null) {
            tipScreenLayout2.setAlpha(alpha);
            this.externalViewHolder.setAlpha(alpha);
            ImageView imageView2 = this.btnShowHint;
            if (imageView2 != null) {
                imageView2.setAlpha(alpha);
            }
        }
    }

    /**
     * Display mode 4 defers the visibility check by 500 ms using the cancellable runnable; other
     * modes post a new lambda that runs at once and that onPause cannot remove.
     */
    public void onScreenDisplayModeChange(int displayMode) {
        if (displayMode == 4) {
            this.handler.postDelayed(this.updateVisibilityRunnable, 500);
        } else {
            this.handler.post(() -> updateVisibility());
        }
    }

    /**
     * A shown menu closes any full-screen hint and hides the whole tip layout; hiding the menu
     * makes the layout visible again and refreshes the collaboration button without the burst
     * check.
     */
    public void onMoreMenuShown(boolean shown) {
        LogHelper.logBoolean("onMoreMenuShown ", shown, TAG);
        TipHintManager tipHintManager2 = this.tipHintManager;
        if (tipHintManager2 != null && shown) {
            tipHintManager2.hideFullScreenIfShown();
        }
        if (shown) {
            this.layout.setVisibility(View.GONE);
            // On fold-display products in display mode 4, opening the menu also exits
            // collaboration mode.
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4) {
                AppUtil.exitCollaborationMode(false);
            }
        } else {
            this.layout.setVisibility(View.VISIBLE);
            updateCollaborateButtonStatus(AppUtil.getCollaborateStatus(), false);
        }
    }

    /**
     * Out-fold only. needShow requires not recording, the full-screen page showing and a rear
     * camera. The button is visible only when the main display and a collaborate mode also hold;
     * otherwise it is hidden and collaboration mode is exited.
     */
    private void updateVisibility() {
        if (ProductTypeUtil.isOutFoldProduct()) {
            int displayMode = AppUtil.getDisplayMode();
            MainViewPage mainViewPage = (MainViewPage) this.rootView.findViewById(R.id.main_view);
            boolean isFrontCamera = this.uiService.getCurrentMode().isFrontCamera();
            boolean needShow = !this.mIsRecording && mainViewPage.isFullScreenPageShowing() && !isFrontCamera;
            if (!AppUtil.isDisplayMain() || !ModeUtil.isCollaborateMode(this.mCurrentModeName) || !needShow) {
                FunctionalImageView functionalImageView = this.collaborationButton;
                if (functionalImageView != null) {
                    functionalImageView.setVisible(false, 13);
                }
                AppUtil.exitCollaborationMode(false);
            } else {
                FunctionalImageView functionalImageView2 = this.collaborationButton;
                if (functionalImageView2 != null) {
                    functionalImageView2.setVisible(true, 13);
                }
            }
            LogHelper.logAppended(LogHelper.newBuilderWithInt("updateCollaborateButtonVisibility: ", displayMode, ", mCurrentModeName: "), this.mCurrentModeName, TAG);
        }
    }

    /**
     * Posted to the main handler; the null check on layout happens when the runnable runs, not
     * when it is posted.
     */
    public void setTranslationY(final int translationY) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (TipScreenArea.this.layout != null) {
                    TipScreenArea.this.layout.setTranslationY((float) translationY);
                }
            }
        });
    }

    /**
     * The translation is stored and applied only in landscape (orientation 90 or 270); in portrait
     * it is reset to 0. For example, 40 at orientation 90 gives translationY 40, and a later
     * rotation to 0 gives 0. BAL_FOLD ignores the call and does not store the value.
     */
    public void setTranslationWhenLandscape(int translation) {
        View view = this.tipAreaLayout;
        if (view != null && this.uiType != UiType.BAL_FOLD) {
            this.translationInLandscape = translation;
            if (this.mCurrentOrientation % 180 != 0) {
                view.setTranslationY((float) translation);
            } else {
                view.setTranslationY(0.0f);
            }
        }
    }

    @Override
    public void onUiType(UiType uiType2, boolean animate) {
        // uiType is stored first because updateTabAreaInBali, updateTipArea and
        // updateLeftTopTipsIcon read the field rather than the parameter.
        this.uiType = uiType2;
        updateTabAreaInBali();
        boolean isBaliSlice = uiType2 == UiType.BAL_FOLD;
        // BAL_FOLD always lays out tips as if at orientation 0, whatever the device orientation.
        int orientation = isBaliSlice ? 0 : this.mCurrentOrientation;
        if (isBaliSlice) {
            // Posted so that TipLayout's orientation is set on the main thread after the current
            // call finishes.
            this.handler.post(() -> ((TipLayout) this.rootView.findViewById(R.id.camera_tips)).setOrientation(orientation, false));
        }
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(this.layout, this.uiType);
        updateTipArea(orientation, this.previewLayout, uiType2, this.mCurrentModeName);
        updateHintButton(uiType2);
        updateExposureButton(this.btnExposureTip, uiType2);
        // The collaboration button is positioned like the left-top icons; its tag is not one of
        // the two sized tags, so its size is left unchanged.
        updateLeftTopTipsIcon(this.collaborationButton, uiType2);
        updateLeftTopTipsIcon(this.btnSuperResolution, uiType2);
        updateLeftTopTipsIcon(this.btnGarbeRix, uiType2);
        updateBottomTipsIcon(this.timeAxisView, uiType2);
        updateRoundModesIcon(this.roundModesIcon, uiType2);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean animate) {
        // An orientation of -1 is logged and ignored, so the last valid orientation stays in
        // effect.
        if (orientation == -1) {
            com.huawei.camera2.utils.Log.warn(TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        this.mCurrentOrientation = orientation;
        // The stored landscape translation is re-applied first so that it matches the new
        // orientation before the tip area is resized.
        setTranslationWhenLandscape(this.translationInLandscape);
        updateTipArea(this.mCurrentOrientation, this.previewLayout, this.uiType, this.mCurrentModeName);
    }

    /**
     * Cancels the pending delayed visibility check and clears any shown hint.
     */
    public void onPause() {
        this.handler.removeCallbacks(this.updateVisibilityRunnable);
        TipHintManager tipHintManager2 = this.tipHintManager;
        if (tipHintManager2 != null) {
            tipHintManager2.clearHint();
        }
    }

    public void onResume() {
        // The recording flag is reset before the refresh so the visibility check starts from not
        // recording.
        this.mIsRecording = false;
        updateCollaborateButtonStatus(AppUtil.getCollaborateStatus(), false);
    }

    public void onCurrentModeChanged(@NonNull final ModePluginWrap modePluginWrap) {
        // A null configuration keeps the previous mode name, and the collaboration refresh is
        // skipped.
        if (modePluginWrap.getModeConfiguration() != null) {
            this.mCurrentModeName = modePluginWrap.getModeConfiguration().getName();
            com.huawei.camera2.utils.Log.debug(TAG, "onCurrentModeChanged: mCurrentModeName = {}", this.mCurrentModeName);
            updateCollaborateButtonStatus(AppUtil.getCollaborateStatus(), true);
        }
        if (modePluginWrap.getModePlugin() != null && modePluginWrap.isVideoMode()) {
            // The capture callback is added each time a video mode becomes current.
            LogHelper.getModePluginOf(modePluginWrap).addCaptureProcessCallback(this.mCaptureStateCallback);
        }
        // Runs on the calling thread with the mode name just updated, before the posted UI work.
        judgeShouldEnterCollaborateStatus();
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log begin = Log.begin(TipScreenArea.TAG, "TipScreenArea onCurrentModeChanged");
                if (TipScreenArea.this.tipHintManager != null) {
                    TipScreenArea.this.tipHintManager.onCurrentModeChanged(modePluginWrap);
                }
                TipScreenArea tipScreenArea = TipScreenArea.this;
                // The tip area is recomputed because FrontPanoramaMode adds an extra top margin in
                // updateTipArea.
                tipScreenArea.updateTipArea(tipScreenArea.mCurrentOrientation, TipScreenArea.this.previewLayout, TipScreenArea.this.uiType, TipScreenArea.this.mCurrentModeName);
                TextView tipBottomView = (TextView) TipScreenArea.this.rootView.findViewById(R.id.tips_bottom_view);
                // In SuperSlowMotionMode the bottom tip cannot be clicked; every other mode makes
                // it clickable again.
                if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(TipScreenArea.this.mCurrentModeName)) {
                    if (tipBottomView != null) {
                        tipBottomView.setClickable(false);
                    }
                } else if (tipBottomView != null) {
                    tipBottomView.setClickable(true);
                }
                TipScreenArea tipScreenArea2 = TipScreenArea.this;
                tipScreenArea2.updateExposureButton(tipScreenArea2.btnExposureTip, TipScreenArea.this.uiType);
                begin.end();
            }
        });
        // Waiting bottom tips are cleared right away on the calling thread, before the UI runnable
        // above runs, when a tip service exists.
        if (this.tipService != null) {
            this.tipService.clearWaitingTipsBottom();
        }
    }

    /**
     * Does something only on fold-display products: when the new mode is not a collaborate mode,
     * it exits collaboration (passing true, unlike the other exit calls) and hides the button on
     * the UI thread.
     */
    private void judgeShouldExitCollaborateStatus() {
        if (!ProductTypeUtil.isFoldDispProduct()) {
            Log.debug(TAG, "judgeShouldExitCollaborateStatus: return!");
        } else if (!ModeUtil.isCollaborateMode(this.mCurrentModeName)) {
            Log.debug(TAG, "onSwitchModeEnd: exitCollaborationMode!");
            AppUtil.exitCollaborationMode(true);
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TipScreenArea.this.collaborationButton != null) {
                        TipScreenArea.this.collaborationButton.setVisible(false, 13);
                    }
                }
            });
        }
    }

    /**
     * Enters collaboration only on fold-display products, on the main display, in a collaborate
     * mode, and when the stored preference reads "on".
     */
    private void judgeShouldEnterCollaborateStatus() {
        if (!ProductTypeUtil.isFoldDispProduct() || !AppUtil.isDisplayMain()) {
            Log.debug(TAG, "judgeShouldEnterCollaborateStatus: return!");
        } else if (ModeUtil.isCollaborateMode(this.mCurrentModeName) && "on".equals(AppUtil.getPreferenceCollaborateStatus())) {
            Log.debug(TAG, "onSwitchModeEnd: enterCollaborationMode!");
            AppUtil.enterCollaborationMode(false);
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // Storing the event is what lets updateTipArea run at all, since that method returns while
        // previewLayout is null.
        this.previewLayout = event;
        updateTipArea(this.mCurrentOrientation, this.previewLayout, this.uiType, this.mCurrentModeName);
    }

    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        com.huawei.camera2.utils.Log.info(TAG, LogHelper.newBuilder("onFullScreenNarrowEvent ").append(event.getMarginWidth()).toString());
        // The hint button moves toward the start side by the margin width: with a width of 30, LTR
        // gives translationX -30 and RTL gives +30.
        if (AppUtil.isLayoutDirectionRtl()) {
            AppUtil.runOnUiThread(() -> this.btnShowHint.setTranslationX(event.getMarginWidth()));
        } else {
            AppUtil.runOnUiThread(() -> this.btnShowHint.setTranslationX(-event.getMarginWidth()));
        }
    }

    @Subscribe(sticky = true)
    public void onPortraiMovieModeSwitch(@NonNull GlobalChangeEvent.PortraitMovieEvent event) {
        com.huawei.camera2.utils.Log.info(TAG, LogHelper.newBuilder("onPortraiMovieModeSwitch ").append(event.getMarginWidth()).toString());
        // This shift is always negative, whatever the layout direction.
        AppUtil.runOnUiThread(() -> this.btnShowHint.setTranslationX(-event.getMarginWidth()));
    }

    /**
     * Clamps a side margin to at least tipAreaMinLeftRight; for example, 10 with a minimum of 24
     * gives 24, and 40 stays 40.
     */
    private int processTipSideMargin(int value) {
        int minMargin = this.tipAreaMinLeftRight;
        return value < minMargin ? minMargin : value;
    }

    /**
     * Same clamp for the top margin against tipAreaMinTop.
     */
    private int processTipTopMargin(int value) {
        int minMargin = this.tipAreaMinTop;
        return value < minMargin ? minMargin : value;
    }

    public void setTipsMinMargin(final int minLeftRight, final int minTop) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TipScreenArea.this.tipAreaMinLeftRight = minLeftRight;
                // The minimum top is made relative to the dynamic preview placeholder: a minTop of
                // 300 with a placeholder top of 120 stores 180.
                TipScreenArea.this.tipAreaMinTop = minTop - BaseUiModel.from(TipScreenArea.this.context).getDynamicPreviewPlaceHolderRect().get().top;
                TipScreenArea tipScreenArea = TipScreenArea.this;
                tipScreenArea.updateTipArea(tipScreenArea.mCurrentOrientation, TipScreenArea.this.previewLayout, TipScreenArea.this.uiType, TipScreenArea.this.mCurrentModeName);
            }
        });
    }

    /**
     * Sets the tip area's width and top margin. Portrait (and BAL_FOLD) sizes it from the preview
     * width; landscape sizes it from the screen width and, on TAH_FULL and LAND_PAD, aligns it
     * with the preview centre. Every margin passes through the minimum-margin clamps.
     */
    private void updateTipArea(int orientation, GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSize, UiType uiTypeTmp, String currentMode) {
        if (previewLayoutSize != null && uiTypeTmp != null) {
            ViewGroup.LayoutParams tipAreaLayoutParams = this.tipAreaLayout.getLayoutParams();
            if (tipAreaLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                // Portrait means the orientation is divisible by 180, so 0 and 180 take this
                // branch and 90 and 270 take the landscape one.
                if (Objects.equals(Integer.valueOf(orientation % 180), Integer.valueOf(0)) || uiTypeTmp == UiType.BAL_FOLD) {
                    int topMargin = uiType != UiType.BAL_FOLD ? AppUtil.getDimensionPixelSize(R.dimen.tip_margin_header) : 0;
                    // FrontPanoramaMode adds the tab bar height so the tips sit below it.
                    if ("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(currentMode)) {
                        topMargin += AppUtil.getDimensionPixelSize(R.dimen.toast_margin_tab_bar_height);
                    }
                    ((ViewGroup.MarginLayoutParams) tipAreaLayoutParams).topMargin = processTipTopMargin(DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) + topMargin);
                    // The width is the preview width minus both clamped side margins: a preview
                    // 1080 wide with a margin of 48 gives 984.
                    tipAreaLayoutParams.width = previewLayoutSize.getSize().getWidth() - (processTipSideMargin(AppUtil.getDimensionPixelSize(R.dimen.tips_hint_margin_left_right)) * 2);
                } else {
                    int tipSideMargin = processTipSideMargin(getTipButtonMarginLeftRight(uiTypeTmp));
                    // In landscape the width comes from the screen width instead of the preview
                    // width.
                    tipAreaLayoutParams.width = AppUtil.getScreenWidth() - (tipSideMargin * 2);
                    if (uiTypeTmp == UiType.TAH_FULL || uiTypeTmp == UiType.LAND_PAD) {
                        float previewMarginTop = previewLayoutSize.getPreviewMarginTop();
                        // For example, a preview 2000 high with a top margin of 100 gives a centre
                        // of 1100; with a placeholder centre of 1000, the top margin is (1100 -
                        // 1000) * 2 = 200 before clamping.
                        int previewCenterY = (int) (previewLayoutSize.getSize().getHeight() * 0.5f + previewMarginTop);
                        int tipAreaCenterY = BaseUiModel.from(this.context).getFixedPreviewPlaceHolderRect().get().centerY();
                        LogHelper.logValues("tipAreaLayout.setLayoutParams previewCenterY=", previewCenterY, ", tipAreaCenterY=", tipAreaCenterY, TAG);
                        ((ViewGroup.MarginLayoutParams) tipAreaLayoutParams).topMargin = processTipTopMargin((previewCenterY - tipAreaCenterY) * 2);
                    } else {
                        ((ViewGroup.MarginLayoutParams) tipAreaLayoutParams).topMargin = processTipTopMargin(0);
                    }
                }
                this.tipAreaLayout.setLayoutParams(tipAreaLayoutParams);
                com.huawei.camera2.utils.Log.debug(TAG, "tipAreaLayout.setLayoutParams width=" + tipAreaLayoutParams.width + ", topMargin=" + ((ViewGroup.MarginLayoutParams) tipAreaLayoutParams).topMargin + ", orientation=" + orientation);
            }
            // On Bali products the hint button is repositioned on every tip area update, not only
            // on UiType changes.
            if (ProductTypeUtil.isBaliProduct()) {
                updateHintButton(uiTypeTmp);
            }
        }
    }

    /**
     * When the mode name is not set yet, it is read from the persisted mode. In BAL_FOLD, story
     * modes reset the translation; other modes hide and then show the tab area animation at 16 ms
     * and 234 ms. Other UI types always reset the translation to 0.
     */
    private void updateTabAreaInBali() {
        if (this.uiType == UiType.BAL_FOLD) {
            String modeName = this.mCurrentModeName;
            if (StringUtil.isEmptyString(modeName)) {
                modeName = PreferencesUtil.readPersistMode(ActivityUtil.getEntryType(), null);
            }
            if ("DynamicStoryModeGroup".equals(modeName) || "com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
                setTranslationY(0);
            } else {
                this.handler.postDelayed(() -> BalProductUtil.hideTabAreaAnimation(this.layout), 16);
                this.handler.postDelayed(() -> BalProductUtil.showTabAreaAnimation(this.layout), 234);
            }
        } else {
            setTranslationY(0);
        }
    }

    /**
     * Pins the story time axis to the bottom centre of its parent, with a bottom margin only on
     * the larger UI types.
     */
    private void updateBottomTipsIcon(View targetView, UiType type) {
        if (targetView != null) {
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams storyLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                storyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                storyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                storyLayoutParams.setMargins(0, 0, 0, (type == UiType.PHONE || type == UiType.BAL_FOLD) ? 0 : CLIP_TIME_MARGIN_SIDE);
            }
        }
    }

    /**
     * Puts the exposure tip at the top: start-aligned below the tab bar on TAH_FULL, otherwise
     * end-aligned. On other types it moves down one button width when the hint button is visible,
     * so the two do not overlap.
     */
    private void updateExposureButton(View exposureTip, UiType type) {
        int tipMarginTop;
        if (exposureTip != null) {
            ViewGroup.LayoutParams layoutParams = exposureTip.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams exposureTipLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                // Rules 20 and 21 are RelativeLayout's ALIGN_PARENT_START and ALIGN_PARENT_END;
                // both are cleared first so a change of UiType never leaves both alignments set.
                exposureTipLayoutParams.removeRule(20);
                exposureTipLayoutParams.removeRule(21);
                if (type == UiType.TAH_FULL) {
                    tipMarginTop = BaseUiModel.from(this.context).getTabBarRect().get().top;
                    exposureTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    exposureTipLayoutParams.setMarginStart(AppUtil.getDimensionPixelSize(R.dimen.tip_button_margin_end_exposure));
                } else if (type == UiType.LAND_PAD || this.btnShowHint.getVisibility() != View.VISIBLE) {
                    tipMarginTop = DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) + AppUtil.getDimensionPixelSize(R.dimen.tip_margin_header);
                    exposureTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    exposureTipLayoutParams.setMarginEnd(getTipButtonMarginLeftRight(type));
                } else {
                    tipMarginTop = DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) + AppUtil.getDimensionPixelSize(R.dimen.tip_margin_header) + AppUtil.getDimensionPixelSize(R.dimen.tip_button_common_width);
                    exposureTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    exposureTipLayoutParams.setMarginEnd(getTipButtonMarginLeftRight(type));
                }
                exposureTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                exposureTipLayoutParams.topMargin = tipMarginTop;
                exposureTip.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The super-resolution and best-moment icons are sized to a square of the common button width.
     * On TAH_FULL the icon aligns to the parent end below the tab bar top; on other types the end
     * rule is removed and a start margin is set instead.
     */
    private void updateLeftTopTipsIcon(View endIcon, UiType type) {
        if (endIcon != null) {
            ViewGroup.LayoutParams layoutParams = endIcon.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                if ("view_tag_super_resolution_icon".equals(endIcon.getTag()) || "view_best_moment_icon".equals(endIcon.getTag())) {
                    RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                    tipLayoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.tip_button_common_width);
                    tipLayoutParams.height = AppUtil.getDimensionPixelSize(R.dimen.tip_button_common_width);
                }
                if (type == UiType.TAH_FULL) {
                    RelativeLayout.LayoutParams tipLayoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
                    tipLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    tipLayoutParams2.topMargin = BaseUiModel.from(this.context).getTabBarRect().get().top;
                    tipLayoutParams2.setMarginEnd(AppUtil.getDimensionPixelSize(R.dimen.tip_button_margin_end_raw));
                } else {
                    RelativeLayout.LayoutParams tipLayoutParams3 = (RelativeLayout.LayoutParams) layoutParams;
                    tipLayoutParams3.removeRule(21);
                    tipLayoutParams3.setMarginStart(getTipButtonMarginLeftRight(type));
                    // The header margin is dropped when the stored uiType is BAL_FOLD.
                    tipLayoutParams3.topMargin = DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) + (this.uiType != UiType.BAL_FOLD ? AppUtil.getDimensionPixelSize(R.dimen.tip_margin_header) : 0);
                    tipLayoutParams3.setMarginEnd(AppUtil.getDimensionPixelSize(R.dimen.zero_dp));
                }
                endIcon.setLayoutParams(layoutParams);
            }
        }
    }

    private void updateRoundModesIcon(View roundModesTipLayout, UiType type) {
        if (roundModesTipLayout != null) {
            ViewGroup.LayoutParams layoutParams = roundModesTipLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                // -1 is MATCH_PARENT, so the round-mode layout fills its parent in both
                // directions.
                layoutParams.height = -1;
                layoutParams.width = -1;
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                roundModesTipLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Picks the margin dimension by UiType: TAH_FULL and LAND_PAD have their own values, and every
     * other type uses the default.
     */
    private int getTipButtonMarginLeftRight(UiType type) {
        if (type == UiType.TAH_FULL) {
            return AppUtil.getDimensionPixelSize(R.dimen.tip_button_margin_end_show_hint);
        }
        if (type == UiType.LAND_PAD) {
            return AppUtil.getDimensionPixelSize(R.dimen.tip_button_margin_left_right_pad);
        }
        return AppUtil.getDimensionPixelSize(R.dimen.tip_button_margin_left_right);
    }

    /**
     * The top margin comes from the tab bar on TAH_FULL and LAND_PAD and from the preview area
     * plus header elsewhere. BAL_FOLD overrides it: a front camera in an AR gesture mode uses a
     * fixed dimension, and all other cases use the preview area margin without the header.
     */
    public void updateHintButton(UiType type) {
        int tipMarginTop;
        ViewGroup.LayoutParams layoutParams = this.btnShowHint.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams showHintLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            showHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (type == UiType.TAH_FULL || type == UiType.LAND_PAD) {
                tipMarginTop = BaseUiModel.from(this.context).getTabBarRect().get().top;
            } else {
                tipMarginTop = DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) + AppUtil.getDimensionPixelSize(R.dimen.tip_margin_header);
            }
            if (type == UiType.BAL_FOLD) {
                FunctionEnvironmentInterface functionEnvironmentInterface = this.functionEnvironment;
                // Without a function environment, the camera is treated as a rear camera.
                boolean isFrontCamera = functionEnvironmentInterface != null ? CameraUtil.isFrontCamera(functionEnvironmentInterface.getCharacteristics()) : false;
                tipMarginTop = (!ModeUtil.isArGestureMode(ArUtil.getModeName(this.context)) || !isFrontCamera) ? DevkitUiUtil.getValidAreaMarginIn4To3Preview(this.context) : AppUtil.getDimensionPixelSize(R.dimen.tip_btn_show_hint_margin_top);
            }
            showHintLayoutParams.topMargin = tipMarginTop;
            // Only TAH_FULL puts the hint button on the start side; every other type aligns it to
            // the end, each after clearing the opposite rule.
            if (type == UiType.TAH_FULL) {
                showHintLayoutParams.removeRule(21);
                showHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                showHintLayoutParams.setMarginStart(getTipButtonMarginLeftRight(type));
            } else {
                showHintLayoutParams.removeRule(20);
                showHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                showHintLayoutParams.setMarginEnd(getTipButtonMarginLeftRight(type));
            }
            this.btnShowHint.setLayoutParams(layoutParams);
        }
    }

    /**
     * Out-fold only. Status 0 sets the disabled image and description, 3 or 4 the selected ones,
     * and any other value is only logged. The button is then visible only in a collaborate mode on
     * the main display, with a rear camera and not recording.
     */
    public void updateCollaborateButtonStatus(final int status, final boolean refresh) {
        if (ProductTypeUtil.isOutFoldProduct()) {
            if (this.collaborationButton == null) {
                Log.debug(TAG, "updateCollaborateButtonStatus: null");
                return;
            }
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentStatus = status;
                    if (currentStatus == 0) {
                        TipScreenArea.this.collaborationButton.setImageDrawable(TipScreenArea.this.context.getDrawable(R.drawable.ic_camera_collaboration));
                        TipScreenArea.this.collaborationButton.setContentDescription(TipScreenArea.this.context.getString(R.string.accessibility_collaborate_disabled));
                    } else if (currentStatus == 3 || currentStatus == 4) {
                        TipScreenArea.this.collaborationButton.setContentDescription(TipScreenArea.this.context.getString(R.string.accessibility_collaborate_enabled));
                        TipScreenArea.this.collaborationButton.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.ic_camera_collaborate_selected));
                    } else {
                        LogHelper.logInt("collaborateUpdate: ", currentStatus, TipScreenArea.TAG);
                    }
                    ImageView show = TipScreenArea.this.collaborationButton;
                    // The long-press enlarged view is rebuilt after the drawable may have changed,
                    // so it shows the current image.
                    SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(TipScreenArea.this.context, show, show.getDrawable(), null, null));
                    boolean isFrontCamera = TipScreenArea.this.uiService.getCurrentMode().isFrontCamera();
                    boolean isCollaborateShow = !isFrontCamera && !TipScreenArea.this.mIsRecording;
                    Log.debug(TipScreenArea.TAG, "updateCollaborateButtonStatus, isFrontCamera = {}, mIsRecording = {}", Boolean.valueOf(isFrontCamera), Boolean.valueOf(TipScreenArea.this.mIsRecording));
                    if (ModeUtil.isCollaborateMode(TipScreenArea.this.mCurrentModeName) && AppUtil.isDisplayMain() && isCollaborateShow) {
                        TipScreenArea.this.collaborationButton.setVisible(true, 13);
                    } else {
                        TipScreenArea.this.collaborationButton.setVisible(false, 13);
                    }
                    // With refresh, the burst-mode rule can hide the button even after the branch
                    // above has made it visible.
                    if (refresh) {
                        TipScreenArea.this.judgeNeedHideCollaborateButton();
                    }
                }
            });
        }
    }

    /**
     * Needs a previous mode recorded by the mode-switch callback. The button is hidden when the
     * current mode is BurstMode and the previous mode was not PhotoMode.
     */
    private void judgeNeedHideCollaborateButton() {
        if (this.lastMode == null || this.collaborationButton == null) {
            return;
        }
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(this.mCurrentModeName) && !"com.huawei.camera2.mode.photo.PhotoMode".equals(this.lastMode)) {
            this.collaborationButton.setVisible(false, 13);
            LogHelper.logAppended(LogHelper.newBuilder("onCurrentModeChanged: currentMode: ").append(this.mCurrentModeName).append(",lastMode:"), this.lastMode, TAG);
        }
    }
}
