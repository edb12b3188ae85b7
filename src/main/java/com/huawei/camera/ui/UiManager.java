/*
 * Coordinates the camera screen's UI layers through a fixed array indexed by LayerId, with one
 * Layer per slot. The constructor fills every slot with an EmptyLayer placeholder and builds the
 * preview layer. The remaining layers are built only after onCreate creates the page factories and
 * calls initialize. Parameter and capture-state events from the camera context are forwarded to
 * every layer on the UI thread, and menu open and close events (values 1 and 2 of
 * UiDisplayEventParameter) hide or restore groups of layers. A color-text mode swaps the
 * preview-related layers for the color-text layer and forces flash off, keeping the earlier flash
 * mode in shared fields so it can be restored later, and a navigation-bar broadcast is relayed to
 * registered listeners between onCreate and onDestroy.
 */
package com.huawei.camera.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.LockScreenPostActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.beautyme.MeiwoPageFactory;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.ui.element.ImageButtonGroup;
import com.huawei.camera.ui.element.RapidToast;
import com.huawei.camera.ui.layer.AssistLayer;
import com.huawei.camera.ui.layer.ColorEffectLayer;
import com.huawei.camera.ui.layer.ColorTextLayer;
import com.huawei.camera.ui.layer.DesignAssistantLayer;
import com.huawei.camera.ui.layer.EmptyLayer;
import com.huawei.camera.ui.layer.FrontTimerLayer;
import com.huawei.camera.ui.layer.GLPreviewLayer;
import com.huawei.camera.ui.layer.IndicatorLayer;
import com.huawei.camera.ui.layer.JiongJiongPromptLayer;
import com.huawei.camera.ui.layer.Layer;
import com.huawei.camera.ui.layer.MainLayer;
import com.huawei.camera.ui.layer.MakeupColorEffectLayer;
import com.huawei.camera.ui.layer.MeiwoLayer;
import com.huawei.camera.ui.layer.MenuLayer;
import com.huawei.camera.ui.layer.ReviewLayer;
import com.huawei.camera.ui.layer.SavingBarLayer;
import com.huawei.camera.ui.layer.ShutterButtonLayer;
import com.huawei.camera.ui.layer.TipsLayer;
import com.huawei.camera.ui.layer.WaterMarkLayer;
import com.huawei.camera.ui.menu.EffectLevelParameter;
import com.huawei.camera.ui.menu.Menu;
import com.huawei.camera.ui.menu.ZalnoRiaManualMenu;
import com.huawei.camera.ui.page.AssistPageFactory;
import com.huawei.camera.ui.page.ColorTextPageFactory;
import com.huawei.camera.ui.page.FrontTimerPageFactory;
import com.huawei.camera.ui.page.JiongJiongPromptPageFactory;
import com.huawei.camera.ui.page.MainPageFactory;
import com.huawei.camera.ui.page.ReviewPageFactory;
import com.huawei.camera.ui.page.ShutterButtonFactory;
import com.huawei.camera.ui.page.WaterMarkFactory;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages various UI layers like menu layers, review layers, etc.
 */
public class UiManager implements TimerEventListener, CameraEventNotifier {
    private static final String TAG = "CAMERA3_" + UiManager.class.getSimpleName();

    /**
     * True from onCreate until onDestroy; isCreated reports it.
     */
    private boolean mIsCreated;
    private Context mContext;
    private AssistPageFactory mAssistPageFactory;
    private MainPageFactory mMainPageFactory;
    private ReviewPageFactory mReviewPageFactory;
    private WaterMarkFactory mWaterMarkFactory;
    private FrontTimerPageFactory mFrontTimerFactory;
    private JiongJiongPromptPageFactory mJiongJiongPromptPageFactory;
    private MeiwoPageFactory mMeiwoPageFactory;
    private ShutterButtonFactory mShutterButtonFactory;
    private ColorTextPageFactory mColorTextPageFactory;
    private ViewInflater mInflater;

    /**
     * Sized to LayerId.MAX.ordinal(), so every LayerId except MAX owns one slot, addressed by its
     * ordinal; adding a layer means adding an enum constant before MAX.
     */
    private Layer[] mLayers = new Layer[LayerId.MAX.ordinal()];
    private CaptureState mCaptureState;
    private CameraContext mCameraContext;
    private RapidToast mRapidToast;
    /**
     * Set by handleUiEvent on a menu-open event and cleared on menu-close; onResume uses it to
     * close a menu left open across a pause.
     */
    private boolean mMenuOpened = false;
    private boolean mEffectPageShown = false;
    /**
     * These page flags are set when the matching menu page is shown and are reset by hideMenu,
     * hideMenuNoAnimation and, for light painting and effect, onPause.
     */
    private boolean mWaterMarkMenuPageShown = false;
    private boolean mLightPaintingShown = false;
    /**
     * Tracks the self-timer through the TimerEventListener callbacks; while true, showEffectMenu
     * does nothing.
     */
    private boolean mIsTiming = false;
    /**
     * True while color-text mode replaces the preview; it defers capture-state dispatch and drives
     * the flash override.
     */
    private boolean mIsColorTextShown = false;
    /**
     * Text typed by the user, cleared to "" whenever showPreviewScreenOnPost or
     * showPreviewScreenOnBack returns to preview, and pushed to the review page by
     * setReviewPageInputText.
     */
    private String mInputText = "";
    /**
     * Flash mode saved before color-text mode forces flash to "off"; it is written back only while
     * mIsFlashUpdateByColor is true.
     */
    private String mFlashMode = "auto";
    /**
     * True while flash has been overridden to "off" by color-text mode and not yet restored by
     * setFlashMode(true) or setFlashModeOnPause.
     */
    private boolean mIsFlashUpdateByColor = false;
    /**
     * Set when a capture-state change arrived during color-text mode and was not passed to the
     * layers; leaving color-text mode replays mCaptureState when this is set.
     */
    private boolean mNeedUpdateLayerCapturestate = false;

    private ZalnoRiaManualMenu mManualBarController;

    /**
     * Last visibility taken from the navigation-bar broadcast; it reads VISIBLE until the first
     * broadcast arrives.
     */
    private int mNavigationBarVisibility = View.VISIBLE;
    private IntentFilter mNavigationBarIntentFilter = new IntentFilter(
            "com.huawei.navigationbar.statuschange");
    private List<NavigationBarVisibilityListener> mNavigationBarListeners = new ArrayList<NavigationBarVisibilityListener>();

    public interface NavigationBarVisibilityListener {
        /**
         * Called when navigation bar visibility changed
         *
         * @param visibility indicate if navigation bar is visible or not
         */
        public void onNavigationBarVisibilityChanged(int visibility);
    }

    /**
     * Enum listing all layers managed by Ui Manager
     */
    public enum LayerId {
        /**
         * The order here is the dispatch order of every loop over mLayers, so PREVIEW is notified
         * first and COLORTEXT last, and onBackPressed offers the back key to earlier layers first.
         * MAX is only a count and has no layer.
         */
        PREVIEW, SHUTTER_BUTTON, EFFECT, MAKEUP_EFFECT, INDICATOR, MAIN, FRONT_TIMER, FRONT_TIMER_PROMPT, ASSIST, WATER_MARK, BEAUTY_ME, TIPS, SAVINGBAR, DESIGN_ASSISTANT, REVIEW, MENU, COLORTEXT, MAX
    }

	public boolean isCreated() {
        return mIsCreated;
    }

	/**
     * Class constructor.
     */
    public UiManager(Activity context) {
        Log.begin(TAG, "UiManager");
        mContext = context;

        // The activity must be a CameraActivity whose camera context is a CameraManager, or these
        // casts throw; registering here is what keeps mIsTiming updated.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        ((CameraManager) mCameraContext).addTimerEventListener(this);

        // Placeholders let the lifecycle loops and getLayer run without null checks before
        // initialize() installs the real layers.
        for (int i = 0; i < LayerId.MAX.ordinal(); i++) {
            mLayers[i] = new EmptyLayer();
        }

        mContext = context;

		mInflater = new ViewInflater(mContext);
        // Only the preview layer is built now, because the other layers take factories that are
        // not created until onCreate.
        initializePreview();
        Log.end(TAG, "UiManager");
    }
    
    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    /**
     * Initialize all factories
     */
    public void initializeFactory() {
        // Each factory gets this manager and the shared inflater; this must run before
        // initialize(), which hands these factories to the layers.
        Log.begin(TAG, "UiManager initializeFactory");

        mShutterButtonFactory = new ShutterButtonFactory(this, mInflater);
        mColorTextPageFactory = new ColorTextPageFactory(this, mInflater);
        mMainPageFactory = new MainPageFactory(this, mInflater);
	    mAssistPageFactory = new AssistPageFactory(this, mInflater);
        mReviewPageFactory = new ReviewPageFactory(this, mInflater);
        mWaterMarkFactory = new WaterMarkFactory(this, mInflater);
        mFrontTimerFactory = new FrontTimerPageFactory(this, mInflater);
		mJiongJiongPromptPageFactory = new JiongJiongPromptPageFactory(this,
                mInflater);
        mMeiwoPageFactory = new MeiwoPageFactory(this, mInflater);
		// The manual menu takes the context as an Activity, so this cast must hold.
		mManualBarController = new ZalnoRiaManualMenu(
                (Activity) mContext);
        Log.end(TAG, "UiManager initializeFactory");
    }

    /**
     * Order matters: the receiver registered here is unregistered in onDestroy, and the factories
     * must exist before initialize() builds the layers. The goto-preview view is hidden when the
     * entry parameter exists and is not a lock-screen post intent. It is shown, given the reply
     * name and the flash mode saved when that parameter exists with a non-empty member to reply
     * to. With no entry parameter neither branch runs.
     */
    public void onCreate() {
        mIsCreated = true;
        mContext.registerReceiver(mNavigationBarBroadcastReceiver,
                mNavigationBarIntentFilter);
        initializeFactory();
        initialize();
        if ((mCameraContext.getParameter(CameraEntryParameter.class) != null)
                && (!mCameraContext.getParameter(CameraEntryParameter.class)
                        .isLockScreenPostIntent())) {
            hideViews(R.id.goto_preview_screen_after_photo);
        } else if ((mCameraContext.getParameter(CameraEntryParameter.class) != null)
                && !TextUtils.isEmpty(mCameraContext
                        .getParameter(CameraEntryParameter.class)
                        .getMembertoReply())) {
            showViews(R.id.goto_preview_screen_after_photo);
            mMainPageFactory.setReplyName(mCameraContext
                    .getParameter(CameraEntryParameter.class)
                    .getMembertoReply());
            // Snapshot of the current flash mode so a later restore has a prior value to write
            // back.
            mFlashMode = getFlashMode();
        }
    }

    /**
     * Fold all visible group buttons.
     */
    public void foldAllGroupButton() {
        // Starts the fold from the middle-buttons container; if the current layout has no such
        // view nothing is folded.
        RelativeLayout middleLayout = (RelativeLayout) findViewById(R.id.main_UI_middle_buttons);
        if (middleLayout != null) {
            foldAllGroupButtonAccordingParent(middleLayout);
        }
    }

    /**
     * Depth-first walk over visible children only, so invisible subtrees are skipped; an
     * ImageButtonGroup is folded and not descended into, while other ViewGroups are searched
     * recursively.
     */
    private void foldAllGroupButtonAccordingParent(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                if (childView instanceof ImageButtonGroup) {
                    foldGroupButton(childView);
                } else if (childView instanceof ViewGroup) {
                    foldAllGroupButtonAccordingParent((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * A view that is also a Menu supplies its group through getView(); folding only happens when
     * the group is unfolded, so repeated calls change nothing.
     */
    private void foldGroupButton(View viewTemp) {
        ImageButtonGroup groupButton;
        if (viewTemp instanceof Menu) {
            groupButton = (ImageButtonGroup) ((Menu) viewTemp).getView();
        } else {
            groupButton = (ImageButtonGroup) viewTemp;
        }
        if (groupButton != null && !groupButton.isFold()) {
            groupButton.fold();
        }
    }

    public void initManualBarController() {
        mManualBarController.init();
    }

    /**
     * Called when application resumes. All managed layers will be notified.
     */
    public void onResume() {
        // Every slot is notified in LayerId order, including EmptyLayer placeholders.
        for (Layer layer : mLayers) {
            layer.onResume();
        }

        // A menu left open at pause is closed without animation, and the nine layers that a
        // menu-open event hides are shown again.
        if (mMenuOpened) {
            MenuLayer layer = (MenuLayer) mLayers[LayerId.MENU.ordinal()];
            layer.hideMenuNoAnimation();
            showLayers();
        }

        // Color-text mode is still active after resume, so the flash override is applied again,
        // which also stores the current flash mode in mFlashMode.
        if (mIsColorTextShown) {
            setFlashMode(false);
        }
    }

    /**
     * Called when application pause. All managed layers will be notified.
     */
    public void onPause() {
        // Groups are folded before the layers pause so the screen does not come back with an
        // expanded group.
        foldAllGroupButton();
        for (Layer layer : mLayers) {
            layer.onPause();
        }
    // The rapid toast is created lazily in showRapidToast, so it is null until the first toast.
    if (mRapidToast != null) {
            mRapidToast.onPause();
        }
        // Page and timer flags are reset here, while mMenuOpened and mIsColorTextShown are kept so
        // onResume can act on them.
        mLightPaintingShown = false;
        mEffectPageShown = false;
        mIsTiming = false;
    }

    private void showLayers() {
        // Exactly the nine layers hidden by the full menu-open branch of handleUiEvent; the
        // menu-close event and onResume rely on this list matching that one.
        showLayers(LayerId.SHUTTER_BUTTON, LayerId.MAIN, LayerId.EFFECT,
                LayerId.MAKEUP_EFFECT, LayerId.INDICATOR, LayerId.ASSIST,
                LayerId.WATER_MARK, LayerId.DESIGN_ASSISTANT, LayerId.TIPS);
    }

    /**
     * Called when application destroys. Releases the page factories.
     */
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so onDestroy must follow an
        // onCreate.
        mContext.unregisterReceiver(mNavigationBarBroadcastReceiver);
        mMainPageFactory.release();
        mAssistPageFactory.release();
        mReviewPageFactory.release();
        mWaterMarkFactory.release();
        mShutterButtonFactory.release();
        mManualBarController.release();
        mColorTextPageFactory.release();
        mIsCreated = false;
    }

    private void initializePreview() {
        Log.begin(TAG, "initializePreview");
		// The preview layer needs only the inflater and camera context, which is why it can be
		// built in the constructor.
		mLayers[LayerId.PREVIEW.ordinal()] = new GLPreviewLayer(mInflater,
                mCameraContext);
        Log.end(TAG, "initializePreview");
    }
    
    /**
     * Replaces the placeholders with real layers; the factory fields must already be set by
     * initializeFactory, or null factories are passed in.
     */
    public void initialize() {
        Log.begin(TAG, "UiManager.initialize");

        mLayers[LayerId.COLORTEXT.ordinal()] = new ColorTextLayer(
                mColorTextPageFactory);
        mLayers[LayerId.SHUTTER_BUTTON.ordinal()] = new ShutterButtonLayer(
                mShutterButtonFactory);
        mLayers[LayerId.INDICATOR.ordinal()] = new IndicatorLayer(
                (CameraActivity) mContext);
        mLayers[LayerId.MAIN.ordinal()] = new MainLayer(mMainPageFactory);
        mLayers[LayerId.FRONT_TIMER.ordinal()] = new FrontTimerLayer(
                mFrontTimerFactory);
        mLayers[LayerId.FRONT_TIMER_PROMPT.ordinal()] = new JiongJiongPromptLayer(
                mJiongJiongPromptPageFactory);
        mLayers[LayerId.ASSIST.ordinal()] = new AssistLayer(mAssistPageFactory);
        mLayers[LayerId.WATER_MARK.ordinal()] = new WaterMarkLayer(mWaterMarkFactory);
        mLayers[LayerId.TIPS.ordinal()] = new TipsLayer(mInflater);
		mLayers[LayerId.MENU.ordinal()] = new MenuLayer(this, mInflater);
        mLayers[LayerId.REVIEW.ordinal()] = new ReviewLayer(mReviewPageFactory);
        mLayers[LayerId.SAVINGBAR.ordinal()] = new SavingBarLayer(this,
                mInflater);
        mLayers[LayerId.DESIGN_ASSISTANT.ordinal()] = new DesignAssistantLayer(
                mCameraContext);
        mLayers[LayerId.EFFECT.ordinal()] = new ColorEffectLayer(mInflater,
                mCameraContext);
        mLayers[LayerId.MAKEUP_EFFECT.ordinal()] = new MakeupColorEffectLayer(
                mInflater, mCameraContext);
        mLayers[LayerId.BEAUTY_ME.ordinal()] = new MeiwoLayer(mMeiwoPageFactory,
                mCameraContext);
        // The shutter and both effect layers start hidden and are shown later through showLayers.
        hideLayers(LayerId.SHUTTER_BUTTON);
        hideLayers(LayerId.EFFECT);
        hideLayers(LayerId.MAKEUP_EFFECT);

        Log.end(TAG, "UiManager.initialize");
    }

    /**
     * This method is called when a setting is modified.
     */
    @Override
    public void onParameterChanged(final Parameter parameter,
            boolean setToDeviceImmediately) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layers are only notified when the activity still has a camera context. Each
                // layer receives true for setToDeviceImmediately whatever the caller passed, and
                // UI display events are handled after all layers have seen them.
                if (((CameraActivity) mContext).getCameraContext() != null) {
                    for (Layer layer : mLayers) {
                        layer.onParameterChanged(parameter, true);
                    }

                    if (parameter instanceof UiDisplayEventParameter) {
                        handleUiEvent((UiDisplayEventParameter) parameter);
                    }
                }
            }
        });
    }

    /**
     * Handle UI events like menu opened (1), menu closed (2), etc.
     *
     * @param parameter event to be handled
     */
    private void handleUiEvent(UiDisplayEventParameter parameter) {
        // Value 1 opens and 2 closes the menu; any other value is ignored. When the light-painting
        // page is the one opening, only the indicator, assist and tips layers are hidden, so the
        // shutter and main layers stay on screen; showLightPaintingMenu sets mLightPaintingShown
        // before publishing 1 to reach this branch.
        if (mLightPaintingShown && parameter.get().intValue() == 1) {
            Log.d(TAG, "handleUiEvent: MENU_OPEN");
            hideLayers(LayerId.INDICATOR,
                    LayerId.ASSIST, LayerId.TIPS);
            mMenuOpened = true;
        } else if (parameter.get().intValue() == 1) {
            Log.d(TAG, "handleUiEvent: MENU_OPEN");

            hideLayers(LayerId.SHUTTER_BUTTON, LayerId.MAIN, LayerId.EFFECT,
                    LayerId.MAKEUP_EFFECT,
                    LayerId.INDICATOR, LayerId.ASSIST, LayerId.WATER_MARK,
                LayerId.DESIGN_ASSISTANT, LayerId.TIPS);

            mMenuOpened = true;
        } else if (parameter.get().intValue() == 2) {
            // Closing restores all nine layers from showLayers(), whichever open branch ran
            // before.
            Log.d(TAG, "handleUiEvent: MENU_CLOSE");
            showLayers();
            mMenuOpened = false;
        }
    }

    /**
     * Called when capture state changed.
     */
    @Override
    public void onCaptureStateChanged(final CaptureState captureState) {
        // Stored before the UI-thread hop so a deferred change can be replayed later and so
        // showPreviewScreenOnPost can test for PhotoReviewState.
        mCaptureState = captureState;
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // In color-text mode the layers are not notified: the activity, which must then be
                // a LockScreenPostActivity, is told the color-text screen is on and the change is
                // flagged for replay. If the camera context pauses mid-loop, run returns at once,
                // and the flag reset after the loop is skipped too.
                if (!mIsColorTextShown) {
                    for (Layer layer : mLayers) {
                        if (mCameraContext.isPaused())
                            return;
                        layer.onCaptureStateChanged(captureState);
                    }
                    mNeedUpdateLayerCapturestate = false;
                } else {
                    ((LockScreenPostActivity) mContext)
                            .setOnColorTextScreenOn(mIsColorTextShown);
                    mNeedUpdateLayerCapturestate = true;
            }
            }
        });
    }

    /**
     * Dispatches to every layer without the color-text and pause checks, and leaves mCaptureState
     * and the replay flag unchanged.
     */
    public void onCaptureStateChangedForced(final CaptureState captureState) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (Layer layer : mLayers) {
                    layer.onCaptureStateChanged(captureState);
                }
            }
        });
    }

    /**
     * All managed layers will be notified when back key is pressed.
     *
     * @return true if back key event has been handled
     */
    public boolean onBackPressed() {
        // The first layer that returns true consumes the key, and later layers are not asked.
        for (Layer layer : mLayers) {
            if (layer.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * UI manager will take action when colortext it clicked.
     */
    public void onColorTextClick() {
        // Toggles color-text mode and requires a LockScreenPostActivity context. Leaving shows the
        // preview cluster and side menus again, replays any deferred capture state and restores
        // the saved flash mode. Entering refreshes the color, hides the preview cluster and side
        // menus, shows the color-text and main layers and forces flash off.
        if (mIsColorTextShown == true) {
            showViews(R.id.goto_preview_screen_after_photo);
            hideLayers(LayerId.COLORTEXT);
            showLayers(LayerId.PREVIEW, LayerId.INDICATOR, LayerId.ASSIST,
                    LayerId.TIPS, LayerId.WATER_MARK);
            showViews(R.id.left_layout);
            showViews(R.id.main_menu);
            mIsColorTextShown = false;

            // onCaptureStateChanged posts its work to the UI thread, so it runs after this method
            // has cleared mIsColorTextShown and the layers receive the replayed state.
            if (mNeedUpdateLayerCapturestate) {
                onCaptureStateChanged(mCaptureState);
            }
            ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(mIsColorTextShown);
            ((LockScreenPostActivity) mContext)
                    .setOnColorTextScreenOn(mIsColorTextShown);
            // Writes the saved flash mode back only if the color-text override had been applied.
            setFlashMode(true);
        } else {
            hideViews(R.id.goto_preview_screen_after_photo);

            ((ColorTextLayer) getLayer(LayerId.COLORTEXT)).updateColor();

            hideLayers(LayerId.PREVIEW, LayerId.INDICATOR, LayerId.ASSIST,
                    LayerId.TIPS, LayerId.WATER_MARK);
            showLayers(LayerId.COLORTEXT);
            showLayers(LayerId.MAIN);
            hideViews(R.id.left_layout);
            hideViews(R.id.main_menu);
            mIsColorTextShown = true;
            ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(mIsColorTextShown);
            ((LockScreenPostActivity) mContext)
                    .setOnColorTextScreenOn(mIsColorTextShown);
            // Saves the current flash mode, then sets flash to "off".
            setFlashMode(false);
        }
    }

    /**
     * Falls back to "auto" when the camera context has no current flash parameter.
     */
    public String getFlashMode() {
        FlashParameter flashParameter = mCameraContext
                .getCurrentParameter(FlashParameter.class);
        if (flashParameter == null) {
            return "auto";
        } else {
            return flashParameter.get();
        }
    }

    /**
     * forcedOn true ends the override: if it is active, mFlashMode is written back to the device,
     * otherwise the current mode is just saved. false saves the current mode and forces "off". For
     * example, with flash "on", setFlashMode(false) leaves mFlashMode "on", the flash "off" and
     * the flag true. setFlashMode(true) then sets the flash back to "on" and clears the flag.
     * Nothing happens without a flash parameter.
     */
    public void setFlashMode(boolean forcedOn) {
        FlashParameter flashParameter = mCameraContext
                .getCurrentParameter(FlashParameter.class);
        if (flashParameter != null) {
            if (forcedOn) {
                if (mIsFlashUpdateByColor) {
                    flashParameter.set(mFlashMode);
                    mCameraContext.setParameter(flashParameter, true);
                } else {
                    mFlashMode = flashParameter.get();
                }
                mIsFlashUpdateByColor = false;
            } else {
                mFlashMode = flashParameter.get();
                flashParameter.set("off");
                mIsFlashUpdateByColor = true;
                mCameraContext.setParameter(flashParameter, true);
            }
        }
    }

    /**
     * Same restore as setFlashMode(true), but passes false for setToDeviceImmediately.
     */
    public void setFlashModeOnPause() {
        FlashParameter flashParameter = mCameraContext
                .getCurrentParameter(FlashParameter.class);
        if (flashParameter != null) {
            if (mIsFlashUpdateByColor) {
                flashParameter.set(mFlashMode);
                mCameraContext.setParameter(flashParameter, false);
            } else {
                mFlashMode = flashParameter.get();
            }
            mIsFlashUpdateByColor = false;
        }
    }

    /**
     * In PhotoReviewState, color-text mode is left through onColorTextClick. Otherwise the review
     * and color-text layers are swapped for preview, main and shutter with flash restored, and
     * then the review capture is stopped. In other states only an active color-text mode is left,
     * with the same steps as onColorTextClick. The input text is cleared in every case.
     */
    public void showPreviewScreenOnPost() {
        if (mCaptureState instanceof PhotoReviewState) {
        if (mIsColorTextShown == true) {
            onColorTextClick();
        } else {
            showViews(R.id.goto_preview_screen_after_photo);
            hideLayers(LayerId.REVIEW);

            hideLayers(LayerId.COLORTEXT);
            showLayers(LayerId.PREVIEW);
            showLayers(LayerId.MAIN);
            showLayers(LayerId.SHUTTER_BUTTON);
        
            ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(false);
            setFlashMode(true);
        }
        // Stops the capture of the review state after the screen has been switched back.
        mCaptureState.stopCapture();
    } else {

            // Same steps as the leaving branch of onColorTextClick, including the capture-state
            // replay and flash restore.
            if (mIsColorTextShown == true) {
                showViews(R.id.goto_preview_screen_after_photo);
                hideLayers(LayerId.COLORTEXT);
                showLayers(LayerId.PREVIEW, LayerId.INDICATOR, LayerId.ASSIST,
                        LayerId.TIPS, LayerId.WATER_MARK);
                showViews(R.id.left_layout);
                showViews(R.id.main_menu);
                mIsColorTextShown = false;

                if (mNeedUpdateLayerCapturestate) {
                    onCaptureStateChanged(mCaptureState);
                }

                ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(mIsColorTextShown);
                ((LockScreenPostActivity) mContext)
                        .setOnColorTextScreenOn(mIsColorTextShown);
                setFlashMode(true);
            }
        }
        setInputText("");
    }

    /**
     * After a failed post, color-text mode keeps the left layout hidden; otherwise the flash
     * override is ended.
     */
    public void showPreviewScreenOnPostFail() {
        if (mIsColorTextShown == true) {
            hideViews(R.id.left_layout);
        } else {
            setFlashMode(true);
        }
    }

    public void showPreviewScreenOnBack() {
        if (mCaptureState instanceof PhotoReviewState) {
        if (mIsColorTextShown == true) {
            mIsColorTextShown = false;
            onColorTextClick();
        } else {
            showViews(R.id.goto_preview_screen_after_photo);
            hideLayers(LayerId.REVIEW);

            hideLayers(LayerId.COLORTEXT);
            showLayers(LayerId.PREVIEW);
            showLayers(LayerId.MAIN);
            showLayers(LayerId.SHUTTER_BUTTON);
           ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(false);
            setFlashMode(true);
        }
        mCaptureState.stopCapture();
    } else {

            if (mIsColorTextShown == true) {
                showViews(R.id.goto_preview_screen_after_photo);
                hideLayers(LayerId.COLORTEXT);
                showLayers(LayerId.PREVIEW, LayerId.INDICATOR, LayerId.ASSIST,
                        LayerId.TIPS, LayerId.WATER_MARK);
                showViews(R.id.left_layout);
                showViews(R.id.main_menu);
                mIsColorTextShown = false;

                if (mNeedUpdateLayerCapturestate) {
                    onCaptureStateChanged(mCaptureState);
                }
                ((ShutterButtonLayer)getLayer(LayerId.SHUTTER_BUTTON)).onColorTextAction(mIsColorTextShown);
                ((LockScreenPostActivity) mContext)
                        .setOnColorTextScreenOn(mIsColorTextShown);
                setFlashMode(true);
            }
        }
        setInputText("");
    }

    /**
     * Passes straight to the color-text factory, so it needs initializeFactory to have run.
     */
    public void updateOnlyColor() {
        mColorTextPageFactory.updateOnlyColor();
    }

    /**
     * UI manager will take action when colorEffect is clicked.
     */
    public void onColorEffectClick() {
        // Toggles the effect bar with animation according to isEffectShow; before initialize()
        // this slot is an EmptyLayer and the cast throws.
        ColorEffectLayer coloreffectlayer = (ColorEffectLayer) mLayers[LayerId.EFFECT.ordinal()];
        if (coloreffectlayer.isEffectShow()) {
            coloreffectlayer.hideDoAnimation();
        } else {
            coloreffectlayer.showDoAnimation();
        }
    }

    /**
     * Restores the shown state of the color effect layer.
     */
    public void restoreColorEffectShownState() {
        ColorEffectLayer coloreffectlayer = (ColorEffectLayer) mLayers[LayerId.EFFECT.ordinal()];
        coloreffectlayer.restoreColorEffectShownState();
    }

    /**
     * Unlike onColorEffectClick, this always shows the makeup bar and never toggles it.
     */
    public void showMakeupColorEffectBar() {
        MakeupColorEffectLayer coloreffectlayer = (MakeupColorEffectLayer) mLayers[LayerId.MAKEUP_EFFECT
                .ordinal()];
        coloreffectlayer.showDoAnimation();
    }

    public void restoreMakeupColorEffectShownState() {
        MakeupColorEffectLayer coloreffectlayer = (MakeupColorEffectLayer) mLayers[LayerId.MAKEUP_EFFECT
                .ordinal()];
        coloreffectlayer.restoreMakeupColorEffectShownState();
    }

    /**
     * Open menu.
     */
    public void showMenu() {
        ((MenuLayer) mLayers[LayerId.MENU.ordinal()]).showMenu();
        // Needs a current UiDisplayEventParameter. Value 1 is the menu-open code that
        // handleUiEvent acts on when the change comes back through onParameterChanged.
        Parameter parameter = mCameraContext
                .getCurrentParameter(UiDisplayEventParameter.class);
        // 1 = menu open
        parameter.set(1);
        mCameraContext.setParameter(parameter, true);
    }

    /**
     * Close menu.
     */
    public void hideMenu() {
        // Resets the page flags but does not publish the close value 2; hideMenuNoAnimation does.
        MenuLayer menuLayer = (MenuLayer) mLayers[LayerId.MENU.ordinal()];
        menuLayer.hideMenu();
        mEffectPageShown = false;
        mWaterMarkMenuPageShown = false;
        mLightPaintingShown = false;
    }

    public void hideMenuNoAnimation() {
        // Acts only while a menu is open; publishing 2 lets handleUiEvent restore the hidden
        // layers and clear mMenuOpened.
        if (mMenuOpened) {
            ((MenuLayer) mLayers[LayerId.MENU.ordinal()]).hideMenuNoAnimation();
            Parameter parameter = mCameraContext
                    .getCurrentParameter(UiDisplayEventParameter.class);
            // 2 = menu close
            parameter.set(2);
            mCameraContext.setParameter(parameter, true);
            mEffectPageShown = false;
            mWaterMarkMenuPageShown = false;
            mLightPaintingShown = false;
        }
    }

    public void showMoreMenu(boolean showInfoBar) {
        MenuLayer menuLayer = (MenuLayer) mLayers[LayerId.MENU.ordinal()];
        menuLayer.showMoreMenu(showInfoBar);
    }

    public void showDetailMenu(String info, boolean showInfoBar) {
        MenuLayer menuLayer = (MenuLayer) mLayers[LayerId.MENU.ordinal()];
        menuLayer.showDetailMenu(info, showInfoBar);
    }

    /**
     * Show on screen hint.
     *
     * @param resId of the hint text
     */
    public void showOnScreenHint(int resId) {
        ((TipsLayer) getLayer(LayerId.TIPS)).showOnScreenHint(resId);
    }

    /**
     * Show on screen hint.
     *
     * @param hint text
     */
    public void showOnScreenHint(String hint) {
        ((TipsLayer) getLayer(LayerId.TIPS)).showOnScreenHint(hint);
    }

    /**
     * Hide on screen hint.
     */
    public void hideOnScreenHint(int type) {
        ((TipsLayer) getLayer(LayerId.TIPS)).hideOnScreenHint(type);
    }

    /**
     * Show bottom text tip.
     *
     * @param resId of the bottom text tip.
     */
    public void showBottomTextTip(int resId) {
        ((TipsLayer) getLayer(LayerId.TIPS)).showBottomTextTip(resId);
    }

    /**
     * Hide bottom text tip.
     *
     * @param resId of the bottom text tip.
     */
    public void hideBottomTextTip(int resId) {
        ((TipsLayer) getLayer(LayerId.TIPS)).hideBottomTextTip(resId);
    }

    /**
     * Hide top on screen hint.
     *
     * @param hint top on screen hint which to hide.
     */
    public void hideOnScreenHint(String hint) {
        ((TipsLayer) getLayer(LayerId.TIPS)).hideOnScreenHint(hint);
    }

    /**
     * Show on screen toast.
     *
     * @param resId of the on screen toast.
     */
    public void showOnScreenToast(int resId) {
        // The tips layer is still an EmptyLayer before initialize(), can't show toast
        if (!(getLayer(LayerId.TIPS) instanceof EmptyLayer)) {
            ((TipsLayer) getLayer(LayerId.TIPS)).showOnscreenToast(resId);
        }
    }

    /**
     * Unlike showOnScreenToast(int), there is no EmptyLayer check, so it must not be called before
     * initialize().
     */
    public void showOnScreenToast(int resId, int duration) {
        ((TipsLayer) getLayer(LayerId.TIPS)).showOnscreenToast(resId, duration);
    }

    /**
     * Also casts without an EmptyLayer check and so also needs initialize() to have run.
     */
    public void showOnScreenToastOnceInShowingState(int resId) {
        ((TipsLayer) getLayer(LayerId.TIPS))
                .showOnScreenToastOnceInShowingState(resId);
    }

    /**
     * show on screen toast.
     *
     * @param text to be toasted.
     */
    public void showOnScreenToast(String text) {
        ((TipsLayer) getLayer(LayerId.TIPS)).showOnscreenToast(text);
    }

    /**
     * Show RapidToast.
     *
     * @param orientation toast orientation
     * @param elapsed elapsed time to show
     */
    public void showRapidToast(int orientation, double elapsed) {
        // Created on first use and then reused; onPause forwards to it only once it exists.
        if (mRapidToast == null) {
            mRapidToast = new RapidToast(mInflater, mCameraContext);
        }
        mRapidToast.showToast(orientation, elapsed);
    }

    /**
     * Show layers according to layer IDs.
     *
     * @param layerIds show
     */
    public void showLayers(LayerId... layerIds) {
        // Layers are shown in the order given. Passing MAX indexes one past the array and throws
        // ArrayIndexOutOfBoundsException.
        for (LayerId id : layerIds) {
            mLayers[id.ordinal()].show();
            Log.d(TAG, "show layer : " + id);
        }
    }

    /**
     * Hide layers according to layer IDs.
     *
     * @param layerIds to hide
     */
    public void hideLayers(LayerId... layerIds) {
        for (LayerId id : layerIds) {
            mLayers[id.ordinal()].hide();
            Log.d(TAG, "hide layer : " + id);
        }
    }

    /**
     * Find view object by resource Id.
     *
     * @param id of the view
     * @return View object with given resource Id.
     */
    public View findViewById(int id) {
        // Needs a CameraActivity context; the result can be null when the id is not in the current
        // layout.
        return ((CameraActivity) mContext).findViewById(id);
    }

    /**
     * Show views according to resource IDs.
     *
     * @param resourceIds
     */
    public void showViews(int... resourceIds) {
        // Ids with no view in the current layout are skipped without error.
        for (int resId : resourceIds) {
            View view = ((CameraActivity) mContext).findViewById(resId);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                Log.d(TAG, "show view : " + view.toString());
            }
        }
    }

    /**
     * Hide view according to resource IDs.
     *
     * @param resourceIds
     */
    public void hideViews(int... resourceIds) {
        for (int resId : resourceIds) {
            View view = ((CameraActivity) mContext).findViewById(resId);
            if (view != null) {
                // Uses INVISIBLE, not GONE, so hidden views keep their layout space.
                view.setVisibility(View.INVISIBLE);
                Log.d(TAG, "hide view : " + view.toString());
            }
        }
    }

    /**
     * The same Animation instance is started on each view that is found.
     */
    public void startViewsAnimation(Animation animation, int... resourceIds) {
        for (int resId : resourceIds) {
            View view = ((CameraActivity) mContext).findViewById(resId);
            if (view != null) {
                view.startAnimation(animation);
                Log.d(TAG, "startViewsAnimation : " + view.toString());
            }
        }
    }

    /**
     * get layer with certain Id.
     *
     * @param id layer Id
     */
    public Layer getLayer(LayerId id) {
        // Returns an EmptyLayer for any layer not yet built, so callers that cast the result need
        // initialize() to have run.
        return mLayers[id.ordinal()];
    }
    
    /**
     * Shortcut that always shows the info bar.
     */
    public void showDetailMenu(String category) {
        showDetailMenu(category, true);
    }
    
    public int getNavigationBarVisibility() {
        return mNavigationBarVisibility;
    }

    public void addNavigationBarVisibilityListener(
            NavigationBarVisibilityListener listener) {
        // A listener already present is not added again; listeners are called in the order they
        // were added.
        if (!mNavigationBarListeners.contains(listener)) {
            mNavigationBarListeners.add(listener);
        }
    }

    public void removeNavigationBarVisibilityListener(
            NavigationBarVisibilityListener listener) {
        mNavigationBarListeners.remove(listener);
    }

    /**
     * Active between onCreate and onDestroy. A true "minNavigationBar" extra maps to INVISIBLE,
     * while false or a missing extra maps to VISIBLE. Each listener is notified on every
     * broadcast, even when the value did not change.
     */
    private BroadcastReceiver mNavigationBarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.huawei.navigationbar.statuschange")) {
                mNavigationBarVisibility = intent.getBooleanExtra(
                        "minNavigationBar", false) ? View.INVISIBLE
                        : View.VISIBLE;
                for (NavigationBarVisibilityListener listener : mNavigationBarListeners) {
                    listener.onNavigationBarVisibilityChanged(mNavigationBarVisibility);
                }
            }
        }
    };

    /**
     * Skipped while the self-timer runs or while the menu-open value 1 is current; a missing
     * parameter counts as not open. This method does not publish 1 itself.
     */
    public void showEffectMenu() {
        Parameter parameter = mCameraContext
                .getCurrentParameter(UiDisplayEventParameter.class);
        if (!mIsTiming
                && (parameter == null || ((Integer) parameter.get()).intValue() != 1)) {
            Log.begin(TAG, "showEffectMenu");
            mEffectPageShown = true;
            ((MenuLayer) mLayers[LayerId.MENU.ordinal()]).showEffectMenu();
            Log.end(TAG, "showEffectMenu");
        }
    }

    /**
     * Runs only when the capture mode parameter holds the LightPaintingMode class name, and that
     * parameter must exist. The flag is set before 1 is published so that handleUiEvent takes its
     * light-painting branch and keeps the shutter and main layers.
     */
    public void showLightPaintingMenu() {
        if (LightPaintingMode.class.getName().equals(
                mCameraContext.getParameter(
                        CaptureModeParameter.class).get())) {
            Log.begin(TAG, "showLightPaintingMenu");
            ((MenuLayer) mLayers[LayerId.MENU.ordinal()])
                    .showLightPaintingPage();
            mLightPaintingShown = true;
            Parameter parameter = mCameraContext
                    .getCurrentParameter(UiDisplayEventParameter.class);
            parameter.set(1);
            mCameraContext.setParameter(parameter, true);
            Log.end(TAG, "showLightPaintingMenu");
        }
    }

    public boolean isEffectPageShown() {
        return mEffectPageShown;
    }

    /**
     * Shows the page unconditionally, then publishes 1 so the other layers are hidden like any
     * open menu.
     */
    public void showWaterMarkMenu() {
        Log.begin(TAG, "showWaterMarkMenu");
        mWaterMarkMenuPageShown = true;
        ((MenuLayer) mLayers[LayerId.MENU.ordinal()]).showWaterMarkMenu();
        Parameter parameter = mCameraContext.getCurrentParameter(UiDisplayEventParameter.class);
        parameter.set(1);
        mCameraContext.setParameter(parameter, true);
        Log.end(TAG, "showWaterMarkMenu");
    }

    public boolean isWaterMarkMenuPageShown() {
        return mWaterMarkMenuPageShown;
    }

    @Override
    public void onTimerStart() {
        // The flag is cleared again by stop, cancel or onPause.
        mIsTiming = true;
    }

    @Override
    public void onTimerStop() {
        mIsTiming = false;
    }

    @Override
    public void onTimerCancel() {
        mIsTiming = false;
    }

    /**
     * Opens the pro page with true and publishes the menu-open value 1 like the other menu pages.
     */
    public void showProMenu() {
        ((MenuLayer) mLayers[LayerId.MENU.ordinal()]).showProMenu(true);
        Parameter parameter = mCameraContext.getCurrentParameter(UiDisplayEventParameter.class);
        parameter.set(1);
        mCameraContext.setParameter(parameter, true);
    }

    /**
     * Shows the edit text layout only when the effect level parameter exists and is supported and
     * an effect other than "none" is set; otherwise nothing changes.
     */
    public void showEffectLevelView() {
        EffectLevelParameter effectLevelParameter = mCameraContext.getParameter(EffectLevelParameter.class);
        if (effectLevelParameter != null && effectLevelParameter.isSupported()) {
            EffectParameter effectParameter = mCameraContext.getParameter(EffectParameter.class);
            if (effectParameter == null || "none".equals(effectParameter.get())) {
                return;
            }
            showViews(R.id.edit_text_layout);
        }
    }
    
    public void setInputText(String aInputText) {
        mInputText = aInputText;
    }
    
    public String getInputText() {
        return mInputText;
    }
    
    /**
     * Does nothing before initializeFactory has created the review factory.
     */
    public void setReviewPageInputText() {
        if (mReviewPageFactory != null) {
        mReviewPageFactory.setReviewPageInputText(mInputText);
    }
    }
    
    /**
     * Acts only while the stored capture state is a PhotoReviewState and the review factory
     * exists.
     */
    public void setEnteredInputText() {
        if ((mCaptureState instanceof PhotoReviewState) && ((mReviewPageFactory != null))) {
            mReviewPageFactory.setEnteredInputText();
        }
    }
    
    /**
     * Reports whether color-text mode currently replaces the preview.
     */
    public boolean isColourTextscreen() {
        return mIsColorTextShown;
    }
}
