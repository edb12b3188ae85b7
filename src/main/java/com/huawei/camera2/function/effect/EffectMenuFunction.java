/*
 * Drives a full-screen color-effect picker for the camera, exposing a fixed "on"/"off" value set
 * whose only effect is to open the menu. The menu opens once the camera is available and a preview
 * size is known. It stays transparent until its first preview frame arrives, then fades in; hiding
 * fades the grid items out, and only the fade-out end removes the full-screen view. A ColorEffects
 * instance per context lives in a static map under a static lock: it is created on first attach
 * and destroyed when the activity is destroyed. Selections go to ColorEffectService and either
 * hide or relabel the effect-level feature, while bus events keep preview size and camera
 * availability current.
 */
package com.huawei.camera2.function.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ColorEffectService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectMenuFunction extends FunctionBase implements EffectMenu.OnEffectValueChangedListener {
    private static final String TAG = "OSGI_NCAM_" + EffectMenuFunction.class.getSimpleName();

    private EffectMenu mEffectMenu; // the ui shown
    private boolean mInEffectView = false; // is on the menu or not
    private boolean mIsCameraAvailable; // is camera available or not
    private int previewWidth; // preview width
    private int previewHeight; // preview height

    /**
     * Keyed by context, so every instance of this function attached to the same activity shares
     * one ColorEffects; all reads and writes happen under mSyncObject.
     */
    private static Map<Context, ColorEffects> colorEffectsMap = new HashMap<Context, ColorEffects>();
    /**
     * True from the first fade-in animation start to its end; hideEffectMenu refuses to hide while
     * it is set.
     */
    private boolean mHasFadeInAnimation = false; //fadeIn animation is in process
    private static final Object mSyncObject = new Object();
    private ColorEffectService mColorEffectService = null;
    private MenuConfigurationService menuConfigurationService;
    private TipsPlatformService tipService = null;
    private UiController uiController;
    /**
     * Set by the destroy listener and never cleared here, so an initColorEffects call that loses
     * the race with destruction does not put a new entry back into the map.
     */
    private boolean bDestroyed = false;
    private boolean mIsAttached = false;
    /**
     * True from showEffectMenu until the first-frame runnable runs; onPrepareBegin and
     * onPrepareEnd on the effect service bracket this window.
     */
    private boolean mIsWaittingFirstFrame = false;
    /**
     * Services and ColorEffects are fetched only on the first attach; later attach calls reuse
     * them.
     */
    private boolean hasInit = false;

    /**
     * Builds at most one ColorEffects per context, and runs init() while holding the lock, so a
     * concurrent destroy cannot interleave with it.
     */
    private void initColorEffects() {
        synchronized (mSyncObject) {
            Log.begin(TAG, "initColorEffects");
            if (colorEffectsMap.containsKey(env.getContext())) {
                Log.d(TAG, "EffectInitThread, ColorEffects has inited, context: " + env.getContext());
                return;
            }
            final ColorEffects colorEffects = new ColorEffects();
            colorEffects.init();
            Log.d(TAG, "context bDestroyed = " + bDestroyed);
            if (!bDestroyed) {
                colorEffectsMap.put(env.getContext(), colorEffects);
            }
            Log.end(TAG, "initColorEffects");
        }
    }

    /**
     * While shown, the main UI and preview areas are hidden; back press goes to hideEffectMenu and
     * is always reported as consumed, even when hiding is refused.
     */
    private class EffectViewFullScreen extends SimpleFullScreenView {
        public EffectViewFullScreen(View view) {
            super(view);
        }

        @Override
        public boolean onBackPressed() {
            hideEffectMenu();
            return true;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideAears = new ArrayList<>();
            hideAears.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            hideAears.add(FullScreenView.MainUiAears.PREVIEW_AEARS);
            return hideAears;
        }
    }

    /**
     * Holds the same lock as initColorEffects, destroys this context's ColorEffects, and removes
     * it from the map so later menus skip view-group init.
     */
    private ActivityCallbackInterface.OnActivityDestroyListener mActivityDestroyListener =
            new ActivityCallbackInterface.OnActivityDestroyListener() {
                @Override
                public void onDestroy() {
                    synchronized (mSyncObject) {
                        bDestroyed = true;
                        if (colorEffectsMap.get(env.getContext()) != null) {
                            colorEffectsMap.get(env.getContext()).destroy();
                            colorEffectsMap.remove(env.getContext());
                            Log.d(TAG, "ColorEffects destroy finished");
                        }
                    }
                }
            };

    /**
     * Must run after initMenuView, because it uses mEffectMenu and tipService, and
     * getCurrentEffectId reads the menu's current effect; the listener and exit runnable are wired
     * before init().
     */
    private void updateMenuView() {
        mEffectMenu.inflateView();
        mEffectMenu.setEffectValueChangedListener(this);
        mEffectMenu.setExitEffectMenuRunnable(new Runnable() {
            @Override
            public void run() {
                hideEffectMenu();
            }
        });
        mEffectMenu.init();
        ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
            @Override
            public void run() {
                tipService.showBottomTextTip(getCurrentEffectId());
            }
        });
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FILTER_EFFECT_MENU;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Both values share the same icon and description, so the button looks the same whichever
        // value is current.
        return new FixedUiElements()
                .add(new UiElement().setValue("on").setIconId(R.drawable.btn_effect_camera_shutter).setDescId(R.string.accessibility_effects))
                .add(new UiElement().setValue("off").setIconId(R.drawable.btn_effect_camera_shutter).setDescId(R.string.accessibility_effects))
                .setViewId(R.id.feature_effect_menu);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    /**
     * Reports "off" for every conflict parameter.
     */
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return "off";
    }

    /**
     * The value is ignored and true is always returned; the menu opens either on a user set while
     * attached, or on an attach-driven set when no effect has been selected yet.
     */
    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        if (mIsAttached && fromUser) {
            showEffectMenu();
        }
        if (fromAttach && mEffectMenu != null && !mEffectMenu.isEffectSelected()) {
            showEffectMenu();
        }
        return true;
    }

    /**
     * The order matters: initMenuView needs the ColorEffects entry and menuConfigurationService,
     * and updateMenuView needs the menu and tipService. mIsAttached is set last, so user sets
     * before then do not open the menu.
     */
    @Override
    public void attach(FunctionEnvironmentInterface env) {
        super.attach(env);
        if (!hasInit) {
            initColorEffects();
            mColorEffectService = env.getPlatformService().getService(ColorEffectService.class);
            menuConfigurationService = env.getPlatformService().getService(MenuConfigurationService.class);
            uiController = env.getPlatformService().getService(UiController.class);
            hasInit = true;
        }
        env.getUiService().addOnActivityDestroyListener(mActivityDestroyListener);
        initMenuView();
        updateMenuView();
        env.getUiService().addUiTypeCallback(mReArrangeOnUiTypeChanged);
        env.getBus().register(this);

        mIsAttached = true;
    }

    private void initMenuView() {
        // The configuration service object is passed as the menu's configuration listener by
        // casting it.
        mEffectMenu = new EffectMenu(env.getContext(), 3, 48, null, (MenuConfigurationService.MenuConfigurationListener) menuConfigurationService);
        mEffectMenu.initSelectedEffect(3, 48, null, env.getCharacteristics());
        // The effect view group is initialised only while this context still has a ColorEffects
        // entry; after destruction this step is skipped.
        synchronized (mSyncObject) {
            if (colorEffectsMap.get(env.getContext()) != null) {
                Log.d(TAG, " initMenuView ");
                mEffectMenu.getEffectViewGroup()
                        .init(env.getMode(), env.getCharacteristics(), colorEffectsMap.get(env.getContext()), true);
            }
        }
        tipService = env.getPlatformService().getService(TipsPlatformService.class);
    }

    /**
     * Hiding first lets the menu fade out while the listener, bus and rearrange callback are still
     * registered; hideEffectMenu does nothing if a first frame or fade-in is still pending, so
     * detach then removes the full-screen view itself.
     */
    @Override
    public void detach(boolean forever) {
        hideEffectMenu();
        if (mInEffectView) {
            // Balances the onPrepareBegin from showEffectMenu, because the first-frame callback
            // that would normally end it no longer leads to a fade-in.
            if (mIsWaittingFirstFrame && mColorEffectService != null) {
                ((ColorEffectService.ColorEffectCallback) mColorEffectService).onPrepareEnd();
            }
            mIsWaittingFirstFrame = false;
            mHasFadeInAnimation = false;
            mEffectMenu.onHide();
            uiController.hideFullScreenView();
        }
        mInEffectView = false;
        // Cleared so that selections made after detach no longer reach the effect service.
        mEffectMenu.setEffectValueChangedListener(null);
        env.getBus().unregister(this);
        ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
            }
        });
        env.getUiService().removeUiTypeCallback(mReArrangeOnUiTypeChanged);
        mIsAttached = false;
        super.detach(forever);
    }

    /**
     * Returns false whenever the new-UX flag equals 1. Otherwise the device must report at least
     * one color effect mode: a null or empty array gives false.
     */
    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        Byte isNewEffectSupported = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_NEW_UX_SUPPORTED);
        if (isNewEffectSupported != null && isNewEffectSupported == 1) {
            return false;
        }
        byte[] supportedByDevice = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        return supportedByDevice != null && supportedByDevice.length >= 1;
    }

    /**
     * Shows the menu only if the camera is available, the menu is not already shown, and both
     * preview dimensions are non-zero. For example, before the first PreviewSizeChanged event the
     * width is 0, so the call only logs. Alpha 0 keeps the menu invisible until
     * mOnFirstPreviewFrameListener fades it in.
     */
    private void showEffectMenu() {
        Log.d(TAG, "showEffectMenu");

        if (mIsCameraAvailable && !mInEffectView && previewWidth != 0 && previewHeight != 0) {
            mInEffectView = true;
            Log.d(TAG, "showFullScreenView");
            mEffectMenu.setAlpha(0.f);
            mIsWaittingFirstFrame = true;
            if (mColorEffectService != null) {
                ((ColorEffectService.ColorEffectCallback) mColorEffectService).onPrepareBegin();
            }
            uiController.showFullScreenView(new EffectViewFullScreen(mEffectMenu));
            mEffectMenu.onShow(mOnFirstPreviewFrameListener);
            mEffectMenu.setInitEffectSelected();
        } else {
            Log.d(TAG, "mIsCameraAvailable=" + mIsCameraAvailable
                    + "  previewWidth=" + previewWidth
                    + "  previewHeight=" + previewHeight
                    + "  mInEffectView=" + mInEffectView);
        }
    }

    /**
     * The effect name is read from the view group's current effect, not derived from
     * selectedIndex. The name "none" hides FILTER_EFFECT_LEVEL; any other name is passed to it as
     * special info, with this feature as the source.
     */
    @Override
    public void onEffectValueChanged(int selectedIndex) {
        Log.d(TAG, "onEffectValueChanged: " + selectedIndex);
        mColorEffectService.setEffectValueIndex(selectedIndex);
        Log.d(TAG, "onEffectValueChanged: getCurrentEffectName = " + getCurrentEffectName());
        if ("none".equals(getCurrentEffectName())) {
            env.getUiService().setConflictParam(FeatureId.FILTER_EFFECT_LEVEL, new ConflictParam().hide(), FeatureId.FILTER_EFFECT_MENU);
        } else {
            env.getUiService().setConflictParam(FeatureId.FILTER_EFFECT_LEVEL,
                    new ConflictParam().specialInfo(getCurrentEffectName()), FeatureId.FILTER_EFFECT_MENU);
        }
    }

    /**
     * Refuses while the first frame is pending or a fade-in is running, so back presses during the
     * fade-in are ignored. Otherwise it clears mInEffectView at once, so a repeated call does
     * nothing, and leaves removal of the full-screen view to the fade-out listener.
     */
    private void hideEffectMenu() {
        if (mIsWaittingFirstFrame) {
            Log.d(TAG, "waiting first frame");
        } else if (mHasFadeInAnimation) {
            Log.d(TAG, "mHasFadeInAnimation");
        } else if (!mInEffectView) {
            Log.d(TAG, "not in effect view");
        } else {
            Log.d(TAG, "hideEffectMenu");
            mEffectMenu.onHide();
            effectMenuFadeOut(mEffectMenu);
            mInEffectView = false;
            ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
                @Override
                public void run() {
                    tipService.showBottomTextTip(getCurrentEffectId());
                }
            });
        }
    }

    /**
     * When the menu is GONE no animation starts, so the fade-out listener never removes the
     * full-screen view. Each grid item gets a hardware layer and an animation that receives its
     * index and the selected item's index.
     */
    private void effectMenuFadeOut(EffectMenu effectMenu) {
        Log.d(TAG, "effectMenuFadeOut");

        if (effectMenu.getVisibility() != View.GONE) {
            List<View> gridViews = effectMenu.getGridItemViews();
            if (gridViews != null) {
                int sizeValue = gridViews.size();
                for (int i = 0; i < sizeValue; ++i) {
                    View currentView = gridViews.get(i);
                    currentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    EffectAnimation
                            .effectItemsFadeOut(currentView, i, effectMenu.getCurrentItemIndex(), mAnimationFadeOutListener, mTranslateListener, null);
                    mEffectMenu.textAndBackgroundAnimation(currentView, false, i == effectMenu.getCurrentItemIndex());
                }
            }
        }
    }

    /**
     * Restores the alpha that showEffectMenu set to 0, makes items and their backgrounds ready,
     * then starts a per-item fade-in with the selected item marked.
     */
    private void effectMenuFadeIn(EffectMenu effectMenu) {
        Log.d(TAG, "effectMenuFadeIn");
        mEffectMenu.setAlpha(1.f);
        List<View> gridViews = effectMenu.getGridItemViews();

        if (gridViews != null) {
            mEffectMenu.findViewById(2131886645).setVisibility(View.VISIBLE);
            effectMenu.setEffectViewItemShown();
            effectMenu.setItemBackground(false);
            int sizeValue = gridViews.size();
            for (int i = 0; i < sizeValue; ++i) {
                View currentView = gridViews.get(i);
                currentView.setAlpha(1.f);
                currentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                EffectAnimation
                        .effectItemsFadeIn(currentView, i, effectMenu.getCurrentItemIndex(), mAnimationFadeInListener);
                mEffectMenu.textAndBackgroundAnimation(currentView, true, i == effectMenu.getCurrentItemIndex());
            }
        }
    }

    private byte getCurrentEffectValue() {
        // Falls back to effect byte 0x00 when no menu exists yet; both lookups below map this byte
        // through ALL_COLOR_EFFECTS.
        return mEffectMenu == null ? 0x00 : mEffectMenu.getEffectViewGroup().getOldEffect();
    }

    private String getCurrentEffectName() {
        EffectSupport effectSupport = EffectUtil.ALL_COLOR_EFFECTS.get(getCurrentEffectValue());
        return effectSupport.getName();
    }

    private int getCurrentEffectId() {
        EffectSupport effectSupport = EffectUtil.ALL_COLOR_EFFECTS.get(getCurrentEffectValue());
        return effectSupport.getTitle();
    }

    /**
     * Stores the size for the guard in showEffectMenu. Animation geometry is updated only while
     * the menu is hidden, so a shown menu keeps the parameters its animations started with.
     */
    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event != null) {
            previewWidth = event.getSize().getWidth();
            previewHeight = event.getSize().getHeight();
            Log.d(TAG, "onPreviewSizeChanged  previewWidth=" + previewWidth
                    + "  previewHeight=" + previewHeight);
            if (!mInEffectView) {
                EffectAnimation.setAnimationParameters(event.getSize());
            }
            if (mEffectMenu != null && mEffectMenu.getEffectViewGroup() != null) {
                mEffectMenu.getEffectViewGroup().onPreviewSizeChanged(event);
            }
        }
    }

    /**
     * When the camera becomes available while attached and no effect has been chosen yet, the menu
     * is opened on the main thread; the view group always receives the event first.
     */
    @Subscribe
    public void onCameraServiceAvailable(CameraEvent.CameraServiceAvailable event) {
        if (event != null) {
            Log.d(TAG, "onCameraAvailable  " + event.isAvailable());
            mIsCameraAvailable = event.isAvailable();
            if (mEffectMenu != null && mEffectMenu.getEffectViewGroup() != null) {
                mEffectMenu.getEffectViewGroup().onCameraServiceAvailable(event);
                if (mIsCameraAvailable && mIsAttached) {
                    if (!mEffectMenu.isEffectSelected()) {
                        HandlerThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // need show when enter effect mode
                                showEffectMenu();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Re-lays out the menu, if one exists, after the UI service rearranges its own layout.
     */
    private IReArrangeable mReArrangeableCallback = new IReArrangeable() {
        @Override
        public void reArrangeLayout() {
            if (mEffectMenu != null) {
                mEffectMenu.reArrangeLayout();
            }
        }
    };

    /**
     * The UI service rearranges its layout when the UI type changes; the menu follows then.
     */
    private final OnUiTypeChangedCallback mReArrangeOnUiTypeChanged =
        (uiType, isFoldProductDisplayed) -> mReArrangeableCallback.reArrangeLayout();

    /**
     * Posted to the menu's message queue: it ends the waiting state, closes the prepare bracket on
     * the effect service, then starts the fade-in.
     */
    private EffectViewGroup.OnFirstPreviewFrameListener mOnFirstPreviewFrameListener = new EffectViewGroup.OnFirstPreviewFrameListener() {
        @Override
        public void onFirstPreviewFrame() {
            mEffectMenu.post(new Runnable() {
                @Override
                public void run() {
                    mIsWaittingFirstFrame = false;
                    if (mColorEffectService != null) {
                        ((ColorEffectService.ColorEffectCallback) mColorEffectService).onPrepareEnd();
                    }
                    effectMenuFadeIn(mEffectMenu);
                }
            });
        }
    };

    /**
     * Hides item backgrounds and the back button as the fade-out begins; at the end it removes the
     * full-screen view and tells the menu it has faded out.
     */
    Animation.AnimationListener mAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener start");
            mEffectMenu.setItemBackground(false);
            ImageButton effectBackIcon = (ImageButton) mEffectMenu.findViewById(R.id.effect_back);
            effectBackIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener end");
            uiController.hideFullScreenView();
            mEffectMenu.onMenuFadeOut();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do
        }
    };

    /**
     * When the translate part of the fade-out ends, the menu background turns transparent and the
     * service, cast to its fade-out callback, is told the alpha fade is beginning.
     */
    private Animation.AnimationListener mTranslateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "Translate animation start");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "Translate animation end");
            mEffectMenu.setBackgroundColor(Color.TRANSPARENT);
            if (mColorEffectService != null) {
                ((ColorEffectService.ColorEffectFadeOutCallback) mColorEffectService).onFadeOutAlphaAnimationBegin();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do
        }
    };

    /**
     * During the fade-in the background is black and the pager ignores touches and scrolls; the
     * end restores touch, item backgrounds and the back button, and clears the flag that blocks
     * hiding.
     */
    Animation.AnimationListener mAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener start");
            mHasFadeInAnimation = true;
            mEffectMenu.setBackgroundColor(Color.BLACK);
            MyViewPager menuViewPager = (MyViewPager) mEffectMenu.findViewById(R.id.effect_viewpager);
            menuViewPager.setCanHandleTouch(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener end");
            mHasFadeInAnimation = false;
            MyViewPager menuViewPager = (MyViewPager) mEffectMenu.findViewById(R.id.effect_viewpager);
            menuViewPager.setCanHandleTouch(true);
            mEffectMenu.setItemBackground(true);
            ImageButton effectBackIcon = (ImageButton) mEffectMenu.findViewById(R.id.effect_back);
            effectBackIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do
        }
    };
}
