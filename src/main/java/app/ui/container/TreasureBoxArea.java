/*
 * Manages the treasure box container, which keeps its items in a portrait TreasureBoxLayout and,
 * when the root has one, in a TreasureBoxLandscapeLayout. The constructor wires both layouts, an
 * optional lifecycle callback and a HalfFoldNotifier. UI-type changes come through onUiType, or
 * through the notifier's no-animation callback, and reach applyUiType. applyUiType compares the
 * cached uiType with the new one to move items between the two layouts and offset the landscape
 * box. A mode change is cached in currentMode and later pushed into the portrait layout by
 * refreshTreasureBox.
 */
package app.ui.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mode3.ModePluginWrap;
import app.shortcut.AltProductUtil;

import com.huawei.camera.R;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.hm.UiActionRunnable;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class TreasureBoxArea implements Container, ContainerAdapterInterface {
    private static final String TAG = "Z";
    public static final int defaultIndex = 0;
    private TreasureBoxLayout treasureBoxLayout;
    private TreasureBoxLandscapeLayout landscapeLayout;
    /**
     * Last type passed to applyUiType, and null until the first call. It is read before being
     * overwritten so that applyUiType can tell entering landscape from leaving it.
     */
    private UiType uiType;
    private ViewGroup parentView;
    /**
     * Set by setCurrentMode and read by refreshTreasureBox; it stays null until a mode is set.
     */
    private ModePluginWrap currentMode = null;
    private final UiServiceImpl uiService;

    /**
     * Moves the landscape box to the right position after half-fold animations.
     */
    class HalfFoldNotifier implements IfHalfFoldAnimNotify {
        /**
         * Exposes the outer area so that IndexedTaskRunnable kind 0 can call applyUiType through
         * the notifier it receives.
         */
        final TreasureBoxArea treasureBoxArea = TreasureBoxArea.this;

        /**
         * All four animation end and cancel hooks return the same move-back task, so the landscape
         * box is repositioned whether the animation finished or was cancelled.
         */
        @Override
        public Optional<Runnable> enterAnimEnd(UiType endFrom, UiType endTo) {
            Log.info(TAG, "treasurebox half-fold enter anim is end, move to right position.");
            return makeMoveBackRunnable(TreasureBoxArea.this);
        }

        @Override
        public Optional<Runnable> enterAnimCancel(UiType cancelFrom, UiType cancelTo) {
            Log.info(TAG, "treasurebox half-fold enter anim is canceled,move to right position.");
            return makeMoveBackRunnable(TreasureBoxArea.this);
        }

        @Override
        public Optional<Runnable> exitAnimEnd(UiType endFrom, UiType endTo) {
            Log.info(TAG, "treasurebox half-fold exit anim is end, move to right position.");
            return makeMoveBackRunnable(TreasureBoxArea.this);
        }

        @Override
        public Optional<Runnable> exitAnimCancel(UiType cancelFrom, UiType cancelTo) {
            Log.info(TAG, "treasurebox half-fold exit anim is canceled,move to right position.");
            return makeMoveBackRunnable(TreasureBoxArea.this);
        }

        /**
         * Called for switches without animation. The returned callback wraps this notifier, so the
         * new type is applied on the main thread through IndexedTaskRunnable kind 0.
         */
        @Override
        public Optional<OnUiTypeChangedCallback> withNoAnim(UiType from, UiType to) {
            OnUiTypeChangedCallback callback = new HalfFoldUiTypeCallback(this);
            return Optional.of(callback);
        }
    }

    private final PlatformService platformService;

    /**
     * init treasure box.
     *
     * @param root            root view
     * @param uiService       uiService
     * @param platformService PlatformService
     * @param bus             Bus
     */
    public TreasureBoxArea(@NonNull ViewGroup root, @NonNull UiServiceImpl uiService,
            @NonNull PlatformService platformService, @NonNull Bus bus) {
        Log.info(TAG, "TreasureBoxArea");
        this.parentView = root;
        this.uiService = uiService;
        this.platformService = platformService;
        // Both views are looked up in root. The landscape layout may be absent, which is why later
        // code checks landscapeLayout for null while treasureBoxLayout is used directly.
        this.treasureBoxLayout = (TreasureBoxLayout) root.findViewById(R.id.area_treasure_box);
        this.landscapeLayout = root.findViewById(R.id.box_landscape_layout);
        CameraService cameraControllerService = ActivityUtil
            .getCameraEnvironment(root.getContext()).get(CameraService.class);
        // Without a CameraController the constructor stops here. No lifecycle callback, layout
        // init or half-fold notifier is set up, although both views are already assigned.
        if (!(cameraControllerService instanceof CameraController)) {
            return;
        }
        // lifeCycleCallback already exists here because field initializers run before the
        // constructor body. It is added only on Bali products, and its onDestroy removes it again.
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null && ProductTypeUtil.isBaliProduct()) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        Context context = this.treasureBoxLayout.getContext();
        Log.info(TAG, "initTreasureBoxLayout");
        // The portrait layout is initialized before the landscape layout because the landscape
        // layout is handed it in initialize.
        treasureBoxLayout.init(context, bus, this.platformService, uiService);
        if (this.landscapeLayout != null) {
            this.landscapeLayout.initialize(bus, uiService, treasureBoxLayout);
        }
        // Registers for half-fold animation events; the notifier reaches this area through its
        // outer reference.
        uiService.getResourceReleaser().registerNotify(new HalfFoldNotifier());
    }

    @Override
    public void addExternalView(View externalView) {
        // not need to be implemented for now
    }

    @Override
    public void removeAllExternalViews() {
        // not need to be implemented for now
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> list) {
        // Elements are added to the portrait layout synchronously, between two landscape tasks
        // posted to the main thread. The second task carries the same list.
        if (landscapeLayout != null) {
            landscapeLayout.getClass();
            HandlerThreadUtil.runOnMainThread(true, new SwitchedActionTask(landscapeLayout, 24));
        }
        treasureBoxLayout.addElements(parentView, list);
        if (landscapeLayout != null) {
            landscapeLayout.getClass();
            HandlerThreadUtil.runOnMainThread(false, new UiActionRunnable(8, landscapeLayout, list));
        }
    }

    @Override
    public void removeExternalView(View externalView) {
        // not need to be implemented for now
    }

    @Override
    public void onOrientationChanged(int previous, boolean withAnimation) {
        // not need to be implemented for now
    }

    @Override
    public void onUiType(UiType uiType, boolean withAnimation) {
        Log.info(TAG, "onUiType" + uiType);
        // Collaboration conflict parameters are set on every UI-type change, before any layout is
        // touched.
        if (Util.allNotNull(uiService, treasureBoxLayout, treasureBoxLayout.getContext())) {
            Log.debug(TAG, "onUiType try to set conflict param of collaboration" + uiType + " start");
            ProductTypeUtil.baliSetConflictParamOfCollaboration(uiService, treasureBoxLayout.getContext());
            Log.debug(TAG, "onUiType try to set conflict param of collaboration" + uiType + " end");
        }
        // On in-fold products with a landscape front camera, this method neither changes the
        // layouts nor updates the cached uiType.
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            applyUiType(uiType);
        }
        // The Teton margin is reset for PHONE on Teton products and for ALT_MULTI_WINDOW on any
        // product, whether or not the type was applied above.
        if (null != landscapeLayout &&
            ((ProductTypeUtil.isTetonProduct() && Objects.equals(UiType.PHONE, uiType))
            || Objects.equals(UiType.ALT_MULTI_WINDOW, uiType))) {
            landscapeLayout.resetTetonMarginStart();
        }
    }

    /**
     * Apply ui type.
     *
     * @param uiType ui type
     */
    final void applyUiType(UiType uiType) {
        // Visibility and panel state follow the new type on every call, even when the type is
        // unchanged; only the item move below depends on a change.
        boolean isLandscape = UiUtil.isLandscapeMode(uiType);
        if (null != landscapeLayout && isLandscape) {
            landscapeLayout.updateBoxLayout(uiType);
        }
        this.treasureBoxLayout.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        this.treasureBoxLayout.onPanelStateChanged(isLandscape);
        // Both flags are computed from the previous type before this.uiType is overwritten below.
        // For example, if the same landscape type is applied twice, neither flag is set the second
        // time and the items are not moved again.
        boolean enterLandscape = this.uiType != uiType && isLandscape;
        boolean exitLandscape = UiUtil.isLandscapeMode(this.uiType) && this.uiType != uiType;
        // Each switch flag is true for a switch in either direction between its named pair of
        // types.
        boolean inAltSwitch = false;
        if ((this.uiType == UiType.TAH_FULL && uiType == UiType.ALT_FOLD)
            || (uiType == UiType.TAH_FULL && this.uiType == UiType.ALT_FOLD)) {
            inAltSwitch = true;
        }
        boolean inBaliSwitch = false;
        if ((this.uiType == UiType.PHONE && uiType == UiType.BAL_FOLD)
            || (uiType == UiType.PHONE && this.uiType == UiType.BAL_FOLD)) {
            inBaliSwitch = true;
        }
        // Leaving ALT_MULTI_WINDOW for PHONE closes an open slide panel first, before the cached
        // type changes.
        if (this.uiType == UiType.ALT_MULTI_WINDOW && uiType == UiType.PHONE
            && treasureBoxLayout.getSlidePanelHolder().isPanelShown()) {
            treasureBoxLayout.getSlidePanelHolder().closePanel(false, false);
        }
        this.uiType = uiType;

        if (enterLandscape || exitLandscape) {
            // Without a landscape layout there is nowhere to move items, so only the visibility
            // and panel updates above take effect.
            if (landscapeLayout == null) {
                return;
            }
            if (isLandscape) {
                if (!inAltSwitch || !inBaliSwitch) {
                    // Items move from the portrait layout into the landscape one. A recycler
                    // rebuild is then posted to the main thread, and the landscape box is offset
                    // for the fold type.
                    this.treasureBoxLayout.removeTreasureBoxView();
                    this.landscapeLayout.reattachBoxLayoutItems();
                }
                TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.treasureBoxLayout.getSlidePanelHolder();
                treasureBoxSlidePanelHolder.getClass();
                HandlerThreadUtil.runOnMainThread(false,
                    () -> TreasureBoxSlidePanelHolder.rebuildRecyclerView(treasureBoxSlidePanelHolder, true));
                // Runs after this.uiType is set, so the cached-type null check inside passes on
                // this path.
                updateLandscapeTranslationY(uiType);
                Log.info(TAG, "update land layout");
            } else {
                // Leaving landscape reverses the move: the landscape layout drops its items and
                // the portrait container is refreshed.
                this.landscapeLayout.removeBoxLayoutItems();
                this.treasureBoxLayout.refreshContainer();
                Log.info(TAG, "update treasure box layout");
            }
        }
    }

    /**
     * Offsets the landscape box vertically for the given type. ALT_FOLD and BAL_FOLD also require
     * the cached uiType to be non-null; otherwise the box goes back to 0.
     */
    private void updateLandscapeTranslationY(UiType currentUiType) {
        Log.info(TAG, "moveInAltHalfFold type:" + currentUiType);
        if (currentUiType == UiType.ALT_FOLD && null != uiType) {
            // ALT_FOLD example: a half main view height of 1000 px, a box height of 300 px and a
            // button space of 20 px give a translation of 680 px.
            float distance = (float) AltProductUtil.getHalfMainViewHeight(treasureBoxLayout.getContext())
                 - landscapeLayout.getBoxHeight(currentUiType)
                 - AppUtil.getDimensionPixelSize(R.dimen.box_layout_button_space);
            this.landscapeLayout.setTranslationY(distance);
            Log.debug(TAG, "landLayout set TranslationY is " + distance);
        } else if (currentUiType == UiType.BAL_FOLD && null != uiType && null != treasureBoxLayout.getContext()) {
            BaseUiModel baseUiModel = BaseUiModel.from(treasureBoxLayout.getContext());
            UiInfo uiInfo = baseUiModel.getUiInfo().get();
            // BAL_FOLD uses half of the larger main view side, so 2000 x 1200 gives 1000. Without
            // UiInfo the translation is 0.
            float translationY = uiInfo != null
                 ? MathUtil.max(uiInfo.mainViewHeight, uiInfo.mainViewWidth) / 2f : 0f;
            this.landscapeLayout.setTranslationY(translationY);
        } else {
            this.landscapeLayout.setTranslationY(0);
        }
        this.landscapeLayout.requestLayout();
    }


    /**
     * refresh treasure box.
     */
    private void refreshTreasureBox() {
        // Skipped when the portrait layout is missing. Otherwise it pushes the cached mode, which
        // is still null if setCurrentMode was never called.
        if (treasureBoxLayout != null) {
            this.treasureBoxLayout.onCurrentModeChanged(currentMode);
        }
    }

    /**
     * set current mode.
     *
     * @param modePluginWrap mode plugin
     */
    public final void setCurrentMode(ModePluginWrap modePluginWrap) {
        // The mode is stored before the task is posted, so anything the posted task reads from
        // currentMode is already current.
        this.currentMode = modePluginWrap;
        HandlerThreadUtil.runOnMainThread(
            new DispatchRunnable2(this, 21));
    }

    /**
     * return view.
     *
     * @return treasure box layout view
     */
    @Override
    public View getView() {
        return treasureBoxLayout;
    }

    /**
     *  is visibilty of BOX_LAYOUT_HOLDER.
     *
     * @param boxLayoutHidden boxLayoutHidden
     */
    public final void setLandscapeLayoutState(boolean boxLayoutHidden) {
        if (landscapeLayout != null) {
            landscapeLayout.setLayoutHolderHidden(boxLayoutHidden);
        }
    }

    /**
     * get landscapeLayout MarginStart.

     * @return landscapeLayout MarginStart
     */
    public final int getLandscapeLayoutHeight() {
        // Returns the landscape box's margin start, or 0 when there is no landscape layout.
        return landscapeLayout != null ? landscapeLayout.getBoxLayoutMarginStart() : 0;
    }

    /**
     * get getLandscapeLayout.

     * @return getLandscapeLayout
     */
    public final TreasureBoxLandscapeLayout getLandscapeLayout() {
        return landscapeLayout;
    }

    /**
     * Sets the alpha of the treasure box layout.
     *
     * @param alpha alpha value
     */
    public final void setTreasureBoxAlpha(float alpha) {
        if (treasureBoxLayout == null) {
            return;
        }
        treasureBoxLayout.setAlpha(alpha);
    }

    /**
     * Sets the portrait layout's translation Z to 100 while the event reports a positive margin
     * and the product is not an out-fold without front camera, otherwise to 0. For example, a
     * margin of 40 on other products gives 100. Layouts without MarginLayoutParams are left
     * untouched.
     */
    public static void updateTranslationZ(TreasureBoxArea boxArea, GlobalChangeEvent.FullScreenNarrowEvent event) {
        if (boxArea.treasureBoxLayout == null) {
            return;
        }
        if (boxArea.treasureBoxLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            boxArea.treasureBoxLayout.setTranslationZ(event.getMarginWidth() > 0 && !ProductTypeUtil.isOutFoldWithoutFrontCamera() ? 100f : 0f);
        }
    }

    /**
     * Static form of refreshTreasureBox, for callers outside the instance.
     */
    public static void refreshTreasureBox(TreasureBoxArea boxArea) {
        boxArea.refreshTreasureBox();
    }

    /**
     * Reads the current type from the activity's ui service rather than the cached field. If the
     * field is still null, updateLandscapeTranslationY falls back to translation 0.
     * ContainerTaskRunnable calls this for any kind other than 0.
     */
    public static void refreshUiType(TreasureBoxArea boxArea) {
        UiType currUiType = ActivityUtil.getUiService(boxArea.treasureBoxLayout.getContext()).getUiType();
        boxArea.updateLandscapeTranslationY(currUiType);
    }

    /**
     * Each call builds a new ThreadRunnable of kind 2 on the given area and wraps it, so the
     * half-fold hooks return a present Optional.
     */
    static Optional makeMoveBackRunnable(TreasureBoxArea container) {
        container.getClass();
        return Optional.of(new ThreadRunnable(container, 2));
    }

    /**
     * Set only when the constructor gets past the CameraController check; onDestroy uses it to
     * unregister.
     */
    private ActivityLifeCycleService lifeCycleService;

    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // On resume, only BAL_FOLD with a landscape layout is handled: the box layout is
            // updated for BAL_FOLD and a recycler rebuild is posted to the main thread.
            UiType currUiType = uiService.getUiType();
            if (currUiType == UiType.BAL_FOLD && landscapeLayout != null) {
                landscapeLayout.updateBoxLayout(UiType.BAL_FOLD);
                TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = treasureBoxLayout.getSlidePanelHolder();
                treasureBoxSlidePanelHolder.getClass();
                HandlerThreadUtil.runOnMainThread(false,
                    () -> TreasureBoxSlidePanelHolder.rebuildRecyclerView(treasureBoxSlidePanelHolder, true));
            }
        }

        @Override
        public void onDestroy() {
            // Unregisters itself, and does nothing if the service was never obtained.
            if (lifeCycleService == null) {
                return;
            }
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
    };
}
