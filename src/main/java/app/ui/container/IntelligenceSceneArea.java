/*
 * Manages the intelligent-scene overlay inflated from a view stub and chooses where each external
 * view goes from its string tag and the current UI type. addExternalView records views and
 * placeExternalView puts them into the scene layout, the scroll-bar container, the rotatable
 * container or the composition tips. onUiType places every recorded view again, while orientation
 * changes, super macro show and hide, auto-switch entry and resolution changes re-lay out only the
 * smart assistant views. layoutSmartAssistantView reads the shared uiType, orientation,
 * resolution, shown and marginsSwapped state, and smartSwitchState with pendingAutoSwitch holds a
 * relayout back until the smart assistant reports a non-zero mode.
 */
package app.ui.container;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.IntelligenceCompositionTipsContainer;
import com.huawei.camera2.ui.container.IntelligenceSceneLayout;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import app.shortcut.AltProductUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * the container of intelligent scene detection
 *
 */
public final class IntelligenceSceneArea implements Container, ContainerAdapterInterface, IfHalfFoldAnimNotify {
    private static final String TAG = "IntelligenceSceneArea";
    /**
     * The tags are compared with View.getTag() through equals, so a view with any other tag, or
     * none, ends up in the rotatable container.
     */
    private static final String VIEW_TAG_INTELLIGENCE_SCENE_ICON = "view_tag_intelligence_scene_icon";
    private static final String VIEW_TAG_INTELLIGENCE_SCENE_TIPS = "view_tag_intelligence_scene_tips";
    private static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_INDICATORBAR = "view_tag_intelligence_smart_assistant_indicatorbar";
    private static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_TIPS = "view_tag_intelligence_smart_assistant_tips";
    private static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_COMPOSITION_TIP = "view_tag_intelligence_smart_assistant_composition_tip";
    private static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_SCROLL_BAR = "view_tag_intelligence_smart_assistant_scroll_bar";

    /**
     * Null when the stub is missing; addExternalView, onUiType and both relayout methods then skip
     * their work.
     */
    IntelligenceSceneLayout sceneLayout;
    /**
     * Holds the indicator bar on TAH_FULL and LAND_PAD, the composition tip on those types and
     * views with unknown tags; setSceneAlpha fades it and updateRotatableTranslation shifts it.
     */
    private ViewGroup rotatableContainer;
    private RelativeLayout scrollBarContainer;
    private IntelligenceCompositionTipsContainer compositionTips = null;
    /**
     * Views recorded by addExternalView, each held once in insertion order; onUiType and the
     * relayout methods walk it to place them again.
     */
    private ArrayList externalViews;
    /**
     * Last mode from onAutoSwitchEnter, starting at 0; while it is 0, orientation and resolution
     * changes set pendingAutoSwitch instead of laying out the smart assistant views.
     */
    private int smartSwitchState;
    /**
     * Set when a relayout was held back while smartSwitchState was 0; handleAutoSwitchEnter clears
     * it and reattaches on the next non-zero mode.
     */
    private boolean pendingAutoSwitch;
    /**
     * Whether the indicator bar's children are currently in reversed order with exchanged margins;
     * it is flipped on each swap so the arrangement follows whether uiType is ALT_FOLD.
     */
    private boolean marginsSwapped;
    private UiType uiType;
    /**
     * Last orientation accepted by onOrientationChanged, starting at 0; deferred and posted
     * relayouts use this stored value.
     */
    int orientation;
    /**
     * Current picture size, tested for 4:3 before the indicator bar gets its horizontal
     * correction.
     */
    private Size resolution;
    /**
     * Camera preview container; the screen height minus its height gives the indicator bar's
     * corrected side margin.
     */
    private View referenceView;
    private final androidx.activity.ActionById exitAnimRunnable;
    private final com.airbnb.lottie.StepById enterAnimRunnable;

    /**
     * Records super macro visibility in the area's shown flag on the calling thread, then posts
     * the relayout to the main thread through HideRunnable or ShowRunnable with kind 0, which call
     * applyHide or applyShow.
     */
    class SuperMacroCallbackImpl extends SuperMacroService.SuperMacroCallback {
        SuperMacroCallbackImpl(IntelligenceSceneArea area) {
            outer = area;
        }

        IntelligenceSceneArea outer;

        @Override
        public void onEnter() {
            /* no op */
        }

        @Override
        public void onExit() {
            /* no op */
        }

        @Override
        public void onHide() {
            // shown changes at once, while the relayout that reads it runs later on the main
            // thread.
            outer.shown = false;
            HandlerThreadUtil.runOnMainThread(
                new HideRunnable(this, 0));
        }

        void applyHide() {
            // Clears the top gap that applyShow set on the same products.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                outer.sceneLayout.setPaddingRectGap(new Rect());
            }
            Log.info(TAG, "onHide ");
            // Uses the stored orientation; the relayout does nothing unless uiType is TAH_FULL.
            outer.relayoutSmartAssistantViews(outer.orientation);
        }

        @Override
        public void onShow() {
            // shown is recorded even when the layout is missing, but no relayout is posted in that
            // case.
            outer.shown = true;
            if (outer.sceneLayout == null) {
                Log.warn(TAG, "onShow layout is null");
                return;
            }
            HandlerThreadUtil.runOnMainThread(new ShowRunnable(this, 0));
        }

        void applyShow() {
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                // Top gap = tips_min_top_margin minus status_mode_margin_topbar; for example, 120
                // px and 40 px give a gap of 80 px passed to setPaddingRectGap.
                int marginTop = outer.sceneLayout.getResources().getDimensionPixelSize(R.dimen.tips_min_top_margin)
                    - AppUtil.getDimensionPixelSize(R.dimen.status_mode_margin_topbar);
                outer.sceneLayout.setPaddingRectGap(new Rect(0, marginTop, 0, 0));
            }
            Log.info(TAG, "onShow");
            outer.relayoutSmartAssistantViews(outer.orientation);
        }
    }

    private boolean shown;
    private SuperMacroService.SuperMacroCallback superMacroCallback = new SuperMacroCallbackImpl(this);
    /**
     * An anonymous ExitAnimTask, so this inside it is the callback, and its owner field points
     * back to this area.
     */
    private ResolutionService.ResolutionCallback mResolutionCallback = new ExitAnimTask(this) {
        @Override
        public void onPreChangeResolution(String resolution, boolean reconfigureSession) {
            /* no op */
        }

        @Override
        public void onPostChangeResolution(String resolution, boolean reconfigureSession) {
            IntelligenceSceneArea.this.resolution = Util.convertStringToSize(resolution);
            // While the smart assistant mode is 0 the relayout is left for handleAutoSwitchEnter;
            // otherwise it is posted to the main thread at once.
            if (smartSwitchState == 0) {
                pendingAutoSwitch = true;
            } else {
                HandlerThreadUtil.runOnMainThread(new TaskRunnable2(this, 0));
            }
            Log.info(TAG, "onPostChangeResolution " + IntelligenceSceneArea.this.resolution);
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isCameraChanged) {
            /* no op */
        }
    };


    public IntelligenceSceneArea(@NonNull ViewGroup parent, @NonNull PlatformService platformService,
        MoveManagerInterface moveManager, Context context) {
        externalViews = new ArrayList(10);
        marginsSwapped = false;
        shown = false;
        exitAnimRunnable = new androidx.activity.ActionById(this, 20);
        enterAnimRunnable = new com.airbnb.lottie.StepById(this, 26);
        // The views, the smart assistant and super macro callbacks and the move manager link are
        // all set up only when the stub is found.
        ViewStub stubIntelligenceScene = (ViewStub) parent.findViewById(R.id.stub_intelligence_scene);
        if (stubIntelligenceScene != null) {
            stubIntelligenceScene.inflate();
            sceneLayout = (IntelligenceSceneLayout) parent.findViewById(R.id.container_intelligence_scene);
            rotatableContainer = (ViewGroup) parent.findViewById(R.id.rotatable_container);
            referenceView = parent.findViewById(R.id.camera_preview_container);
            scrollBarContainer = (RelativeLayout) parent.findViewById(R.id.smart_switch_scrollbar_container);
            compositionTips = (IntelligenceCompositionTipsContainer) parent.findViewById(R.id.intelligence_composition_tips);
            // Initialized right after inflation, before any composition tip can be added to it.
            compositionTips.init();
            SmartAssistantService smartAssistantService = platformService.getService(SmartAssistantService.class);
            if (smartAssistantService != null) {
                smartAssistantService.addSmartAssistantCallback(new SmartAssistantService.SmartAssistantCallback() {
                    @Override
                    public void onAutoSwitchEnter(int mode) {
                        handleAutoSwitchEnter(IntelligenceSceneArea.this, mode);
                    }

                    @Override
                    public void onManualSwitchExit(int result) {
                        /* not use */
                    }

                    @Override
                    public void onScenePositionConflict(boolean isConflict) {
                        // A conflict hides the whole scene layout with GONE, and its end shows the
                        // layout again.
                        sceneLayout.setVisibility(isConflict ? View.GONE : View.VISIBLE);
                    }
                });
            }
            // The super macro callback is registered only when the product check passes and the
            // back camera supports pro macro; applyShow and applyHide repeat the same product
            // check before changing the padding gap.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && CameraUtil
                .isSupportProMacro(CameraUtil.getBackCameraCharacteristics())) {
                SuperMacroService superMacroService = platformService.getService(SuperMacroService.class);
                if (superMacroService != null) {
                    superMacroService.addSuperMacroCallback(superMacroCallback);
                }
            }
            if (moveManager != null) {
                moveManager.addChildMoveable(sceneLayout);
            }
        }
        // Registers the area for half-fold animation notifications; the runnables it hands out
        // come from enterAnimEnd, exitAnimCancel and exitAnimStart.
        if (context != null
            && ActivityUtil.getUiService(context) instanceof UiServiceImpl) {
            ((UiServiceImpl) ActivityUtil.getUiService(context)).getResourceReleaser().registerNotify(this);
        }
        // Seeds the size for the 4:3 test before any resolution change arrives.
        this.resolution = Util.convertStringToSize(platformService.getService(ResolutionService.class).getCurrentResolution());
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(mResolutionCallback);
        }
    }

    /**
     * Alpha 0 fades out both the scene layout and the rotatable container; setFullAlpha restores
     * them with 1.
     */
    public static void setFinalAlpha(IntelligenceSceneArea intelligenceSceneArea) {
        intelligenceSceneArea.setSceneAlpha(0.0f);
    }

    public static void setFullAlpha(IntelligenceSceneArea intelligenceSceneArea) {
        intelligenceSceneArea.setSceneAlpha(1.0f);
    }

    /**
     * Example: orientation turns to 90 while the mode is 0, so pendingAutoSwitch is set;
     * onAutoSwitchEnter(2) then stores 2, clears the flag and reattaches at 90, while
     * onAutoSwitchEnter(0) leaves the flag set.
     */
    static void handleAutoSwitchEnter(IntelligenceSceneArea intelligenceSceneArea, int mode) {
        Log.info(TAG, "autoSwitchEnter " + mode);
        intelligenceSceneArea.smartSwitchState = mode;
        if (mode != 0 && intelligenceSceneArea.pendingAutoSwitch) {
            intelligenceSceneArea.pendingAutoSwitch = false;
            intelligenceSceneArea.reattachSmartAssistantViews(intelligenceSceneArea.orientation);
        }
    }

    /**
     * When the container is missing, the view is logged and left unattached, but addExternalView
     * has already recorded it.
     */
    private void addToRotatableContainer(View view, RelativeLayout.LayoutParams lp) {
        if (rotatableContainer == null) {
            Log.info(TAG, "mRotatableContainer == null");
            return;
        }
        rotatableContainer.addView(view, lp);
    }

    /**
     * Tries every parent that placeExternalView can choose, because the tag and UI type at
     * placement time decided which one holds the view; ViewGroup.removeView has no effect on a
     * group that does not contain the view.
     */
    private void removeFromExternalScenes(View view) {
        if (sceneLayout != null) {
            sceneLayout.removeView(view);
        }
        if (scrollBarContainer != null) {
            scrollBarContainer.removeView(view);
        }
        if (rotatableContainer != null) {
            rotatableContainer.removeView(view);
        }
        if (compositionTips != null) {
            compositionTips.removeView(view);
        }
    }

    /**
     * Unlike relayoutSmartAssistantViews, this places only the indicator bar again, not the tips;
     * both return early unless the layout exists and uiType is TAH_FULL.
     */
    final void reattachSmartAssistantViews(int orientation) {
        if (sceneLayout == null || uiType != UiType.TAH_FULL) {
            return;
        }
        for (int i = 0; i < externalViews.size(); i++) {
            View element = (View) externalViews.get(i);
            if (VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_INDICATORBAR.equals(element.getTag())) {
                // A view can have only one parent, and addView throws for a child that already has
                // one, so it is detached first.
                UiUtil.removeParentView(element);
                // New params on each pass keep rules and margins from an earlier placement from
                // carrying over; the later addView installs them.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (element.getLayoutParams() == null) {
                    element.setLayoutParams(lp);
                }
                layoutSmartAssistantView(element, lp, orientation);
            }
        }
    }

    /**
     * The icon and tips go bottom-centred into the scene layout, smart assistant views go through
     * layoutSmartAssistantView, the composition tip goes to the rotatable container on LAND_PAD
     * and TAH_FULL or into compositionTips otherwise, and the scroll bar goes bottom-centred into
     * its own container.
     */
    private void placeExternalView(View view, RelativeLayout.LayoutParams lp) {
        ViewGroup layout;
        if (VIEW_TAG_INTELLIGENCE_SCENE_ICON.equals(view.getTag())) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The icon gets absolute left and bottom margins through setMargins, while the tips
            // get a start margin, which follows layout direction.
            lp.setMargins(sceneLayout.getResources().getDimensionPixelSize(R.dimen.sm_tips_icon_min_marginLeft), 0, 0, sceneLayout.getResources().getDimensionPixelSize(R.dimen.sm_tips_icon_min_marginBottom));
            layout = sceneLayout;
        } else if (VIEW_TAG_INTELLIGENCE_SCENE_TIPS.equals(view.getTag())) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMarginStart(sceneLayout.getResources().getDimensionPixelSize(R.dimen.sm_tips_min_marginLeft));
            lp.bottomMargin = sceneLayout.getResources().getDimensionPixelSize(R.dimen.sm_tips_min_marginBottom);
            layout = sceneLayout;
        } else if (VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_INDICATORBAR.equals(view.getTag()) || VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_TIPS.equals(view.getTag())) {
            layoutSmartAssistantView(view, lp, orientation);
            return;
        } else if (VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_COMPOSITION_TIP.equals(view.getTag())) {
            if (uiType == UiType.LAND_PAD
                || uiType == UiType.TAH_FULL) {
                addToRotatableContainer(view, lp);
                return;
            } else {
                compositionTips.addContent(view);
                return;
            }
        } else if (!VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_SCROLL_BAR.equals(view.getTag())) {
            addToRotatableContainer(view, lp);
            return;
        } else {
            // The scroll bar sits flush at the bottom; if its container is missing, the view stays
            // recorded but unplaced.
            lp.bottomMargin = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout = scrollBarContainer;
            if (layout == null) {
                return;
            }
        }
        layout.addView(view, lp);
    }

    /**
     * Places both the indicator bar and the tips again; super macro show and hide use it, and so
     * do orientation changes while shown is true.
     */
    final void relayoutSmartAssistantViews(int orientation) {
        if (sceneLayout == null || uiType != UiType.TAH_FULL) {
            return;
        }
        for (int i = 0; i < externalViews.size(); i++) {
            View element = (View) externalViews.get(i);
            if (VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_INDICATORBAR.equals(element.getTag())
                || VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_TIPS.equals(element.getTag())) {
                UiUtil.removeParentView(element);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (element.getLayoutParams() == null) {
                    element.setLayoutParams(lp);
                }
                layoutSmartAssistantView(element, lp, orientation);
            }
        }
    }

    private void layoutSmartAssistantView(View view, RelativeLayout.LayoutParams lp, int orientation) {
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (rotatableContainer == null) {
            Log.info(TAG, "RotatableContainer is null");
        } else if (R.id.indicator_bar == view.getId()) {
            // The correction applies only to the indicator bar on TAH_FULL or LAND_PAD, with a
            // picture size that is not 4:3 and an orientation of 90 or 270; every other case sets
            // both side margins to 0.
            boolean shouldProcessEdgeCase = !SizeUtil.isPictureSizeRatio4To3(resolution)
                && (orientation == 270 || orientation == 90);
            if ((uiType != UiType.TAH_FULL
                    && uiType != UiType.LAND_PAD)
                    || !shouldProcessEdgeCase
            ) {
                Log.info(TAG, " Corrected distance reset");
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            } else {
                // Half the gap between screen and preview: a 2560 px screen with a 1920 px preview
                // gives 320 px, used as the left margin at 270 and the right margin at 90.
                int correctedDistance = (AppUtil.getScreenHeight()
                        - referenceView.getHeight()) / 2;
                androidx.activity.result.MessageLog.debugInt(" Corrected distance ", correctedDistance, TAG);
                if (orientation == 270) {
                    lp.leftMargin = correctedDistance;
                }
                if (orientation == 90) {
                    lp.rightMargin = correctedDistance;
                }
            }
        } else {
            Log.info(TAG, "not indicator bar");
        }

        int rule;
        // ALT_FOLD uses rule 10 and leaves bottomMargin as it is; every other type uses rule 12
        // with a computed bottom margin.
        if (uiType == UiType.ALT_FOLD) {
            rule = 10;
        } else {
            int marginBottom;
            if (sceneLayout == null) {
                marginBottom = 0;
            } else {
                marginBottom = sceneLayout.getResources().getDimensionPixelSize(R.dimen.status_mode_margin_bottom);
                // On TAH_FULL with super macro shown, orientation 0 adds
                // tablet_land_intelligence_margin, 180 adds tablet_intelligence_margin, and 90 or
                // 270 add nothing; for example, a base of 40 plus 24 gives 64 at 0.
                if (uiType == UiType.TAH_FULL && shown) {
                    if (orientation != 0) {
                        if (orientation != 180) {
                            Log.pass();
                        } else {
                            marginBottom += AppUtil.getDimensionPixelSize(R.dimen.tablet_intelligence_margin);
                        }
                    } else {
                        marginBottom += AppUtil.getDimensionPixelSize(R.dimen.tablet_land_intelligence_margin);
                    }
                }
            }
            lp.bottomMargin = marginBottom;
            rule = 12;
        }
        lp.addRule(rule);

        // On TAH_FULL and LAND_PAD the indicator bar goes into the rotatable container; on other
        // types it goes into the scene layout, and the tips always do.
        if (R.id.indicator_bar == view.getId()) {
            if (uiType == UiType.TAH_FULL
                || uiType == UiType.LAND_PAD) {
                addToRotatableContainer(view, lp);
            } else {
                sceneLayout.addView(view, lp);
            }
        } else {
            sceneLayout.addView(view, lp);
        }

        if (R.id.indicator_bar == view.getId()) {
            // A swap runs only when marginsSwapped differs from whether uiType is ALT_FOLD:
            // entering ALT_FOLD mirrors the bar, leaving it mirrors the bar back, and repeated
            // layouts under the same type change nothing.
            if ((marginsSwapped
                    && uiType != UiType.ALT_FOLD)
                    || (!marginsSwapped
                    && uiType == UiType.ALT_FOLD)) {
                // Reverses child order in both groups, then exchanges the start and end margins of
                // the indicator and smart mode children; for example, start 8 and end 24 become
                // start 24 and end 8.
                AltProductUtil.reverseChildViews((ViewGroup) view.findViewById(R.id.camera_indicator_view));
                AltProductUtil.reverseChildViews((ViewGroup) view.findViewById(R.id.smart_mode_view));
                LinearLayout.LayoutParams indicatorBarParams = view.findViewById(R.id.showing_smart_switch_indicator).getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) view.findViewById(R.id.showing_smart_switch_indicator).getLayoutParams() : null;
                int leftMarginTmp = indicatorBarParams.getMarginStart();
                int rightMarginTmp = indicatorBarParams.getMarginEnd();
                // Both left/right and start/end are written, so the swapped values hold whichever
                // pair the layout resolves.
                indicatorBarParams.setMargins(rightMarginTmp, 0, leftMarginTmp, 0);
                indicatorBarParams.setMarginStart(rightMarginTmp);
                indicatorBarParams.setMarginEnd(leftMarginTmp);
                view.findViewById(R.id.showing_smart_switch_indicator).setLayoutParams(indicatorBarParams);

                LinearLayout.LayoutParams smartModeParams = view.findViewById(R.id.smart_mode).getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) view.findViewById(R.id.smart_mode).getLayoutParams() : null;
                int leftSmartModeMarginTmp = smartModeParams.getMarginStart();
                int rightSmartModeMarginTmp = smartModeParams.getMarginEnd();
                smartModeParams.setMargins(rightSmartModeMarginTmp, 0, leftSmartModeMarginTmp, 0);
                smartModeParams.setMarginStart(rightSmartModeMarginTmp);
                smartModeParams.setMarginEnd(leftSmartModeMarginTmp);
                view.findViewById(R.id.smart_mode).setLayoutParams(smartModeParams);
                // Flipped once per swap so the next call compares against the arrangement now in
                // place.
                marginsSwapped = !marginsSwapped;
            }
        }
        if (sceneLayout != null) {
            sceneLayout.refresh();
        }
    }

    /**
     * Only on LAND_PAD with a rotatable container: orientation 0 or 180 lifts it by
     * status_mode_margin_topbar (40 px gives translationY -40), and 90 or 270 set 0.
     */
    private void updateRotatableTranslation() {
        if (!(rotatableContainer == null || uiType != UiType.LAND_PAD)) {
            float translationY = 0.0f;
            if (orientation % 180 == 0) {
                translationY = -AppUtil.getDimensionPixelSize(R.dimen.status_mode_margin_topbar);
            }
            rotatableContainer.setTranslationY(translationY);
        }
    }

    private void setSceneAlpha(float alpha) {
        // Optional.ofNullable skips whichever view is missing, so alpha can be set even when the
        // stub was not found.
        Optional.ofNullable(sceneLayout).ifPresent(new SceneLayoutAlphaSetter(alpha));
        Optional.ofNullable(rotatableContainer).ifPresent(new ViewGroupAlphaSetter(alpha));
    }

    /**
     * Null views are ignored, and views are only recorded while the layout exists; a duplicate is
     * placed again but recorded once.
     */
    public void addExternalView(View view) {
        if (view == null) {
            return;
        }
        if (sceneLayout != null) {
            // Detached from any current parent before placement, as in the relayout paths.
            UiUtil.removeParentView(view);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(lp);
            }
            if (!externalViews.contains(view)) {
                externalViews.add(view);
            }
            placeExternalView(view, lp);
        }
    }

    /**
     * enterAnimEnd and exitAnimCancel both return enterAnimRunnable, and exitAnimStart returns
     * exitAnimRunnable; each call hands out the instance made in the constructor.
     */
    public Optional<Runnable> enterAnimEnd(UiType from, UiType to) {
        return Optional.of(enterAnimRunnable);
    }

    public Optional<Runnable> exitAnimCancel(UiType from, UiType to) {
        return Optional.of(enterAnimRunnable);
    }

    public Optional<Runnable> exitAnimStart(UiType from, UiType to) {
        return Optional.of(exitAnimRunnable);
    }

    public View getView() {
        return sceneLayout;
    }

    public void onOrientationChanged(int orientation, boolean animated) {
        // -1 is ignored, as is every call while compositionTips is null, which is the case when
        // the stub was missing.
        if (orientation != -1 && compositionTips != null) {
            this.orientation = orientation;
            sceneLayout.setOrientation(orientation);
            updateRotatableTranslation();
            // While shown is true, both smart assistant views are laid out again; otherwise only
            // the indicator bar is reattached when a mode is active, or the work waits for
            // handleAutoSwitchEnter.
            if (shown) {
                relayoutSmartAssistantViews(this.orientation);
            } else if (smartSwitchState != 0) {
                reattachSmartAssistantViews(this.orientation);
            } else if (smartSwitchState == 0) {
                pendingAutoSwitch = true;
            }
            if (uiType == UiType.TAH_FULL
                || uiType == UiType.LAND_PAD) {
                compositionTips.updateMargin(this.orientation);
            }
            if (uiType == UiType.PHONE
                || uiType == UiType.ALT_MULTI_WINDOW) {
                compositionTips.setRotation(0.0f);
            }
        }
    }

    public void onUiType(UiType uiType, boolean animated) {
        // The padding gap is only cleared when the layout exists.
        if (sceneLayout != null && Objects.equals(this.uiType, UiType.PHONE) && Objects.equals(uiType, UiType.ALT_FOLD)) {
            sceneLayout.setPaddingRectGap(new Rect());
        }
        // Stored before the loop because placeExternalView and layoutSmartAssistantView choose
        // parents and rules from it.
        this.uiType = uiType;
        updateRotatableTranslation();
        if (sceneLayout == null) {
            Log.error(TAG, "refreshUi layout is null");
            return;
        }

        // Every recorded view is detached and placed again with new params under the new type.
        for (int i = 0; i < externalViews.size(); i++) {
            View view = (View) externalViews.get(i);
            UiUtil.removeParentView(view);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(lp);
            }
            placeExternalView(view, lp);
        }
    }

    /**
     * Each view is pulled from every possible parent before the list is cleared, so no view stays
     * attached after it is dropped from the list.
     */
    public void removeAllExternalViews() {
        Log.debug(TAG, "removeAllExternalViews, do remove views");
        for (int i = 0; i < externalViews.size(); i++) {
            removeFromExternalScenes((View) externalViews.get(i));
        }
        externalViews.clear();
    }

    /**
     * Also accepts a view that was never recorded; the list removal then changes nothing.
     */
    public void removeExternalView(View view) {
        removeFromExternalScenes(view);
        externalViews.remove(view);
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> elements) {
        // elements is ignored; on ALT_FOLD each update resets the padding gap.
        if (sceneLayout != null && Objects.equals(uiType, UiType.ALT_FOLD)) {
            sceneLayout.setPaddingRectGap(new Rect());
        }
    }

    /**
     * The resolution callback of an IntelligenceSceneArea; TaskRunnable2 0 reads the area through
     * owner to lay the smart assistant views out again after a resolution change.
     */
    abstract static class ExitAnimTask extends ResolutionService.ResolutionCallback {
        final IntelligenceSceneArea owner;

        ExitAnimTask(IntelligenceSceneArea owner) {
            this.owner = owner;
        }
    }
}
