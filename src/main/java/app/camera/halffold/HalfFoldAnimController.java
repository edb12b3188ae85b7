/*
 * Drives the animated switch between the ALT_FOLD and TAH_FULL UI types. onTransition records the
 * old and new types, snapshots the registry's notifies and per-view strategies, and starts an exit
 * AnimatorSet for either of those two directions. Other changes between differing types, and
 * repeats of ALT_FOLD or TAH_FULL, skip animation and hand each callback straight to
 * ContextConsumer. The exit set's listener restores views, informs callbacks and posts an
 * ActionRunnable to the main thread. startEnterAnim builds the opposite animator list under a
 * HalfFoldAnimListener, and cancelAnim stops whichever set is running. The type fields, callbacks
 * and view states are package-visible so the helper consumers and listeners read the same
 * transition state.
 */
package app.camera.halffold;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.halffoldanimcontroller.halffoldanimstrategy.HalfFoldAnimStrategy;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class HalfFoldAnimController {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Set on every onTransition call and read by the static notify helpers and by
     * EnterCancelConsumer through the listener's controller.
     */
    UiType oldUiType;

    UiType newUiType;

    /**
     * Replaced on each onTransition with the registry notifies that pass CommandPredicate(0). It
     * starts empty, so forEach calls made before the first transition do nothing.
     */
    List<IfHalfFoldAnimNotify> processCallbacks = new ArrayList<>();

    /**
     * One AnimState per non-null strategy view, rebuilt on each transition. The exit end and
     * cancel handlers walk it to put views back.
     */
    Map<View, AnimState> viewStates = new HashMap<>();

    private AnimatorSet enterAnimSet;

    private AnimatorSet exitAnimSet;

    /**
     * Cleared only by startExitAnim and set only by cancelAnim.
     */
    private boolean animCanceled;

    /**
     * True for TAH_FULL to ALT_FOLD and false for ALT_FOLD to TAH_FULL. It picks which animator
     * list the exit and enter sets build, and it is passed to every strategy.
     */
    private boolean isHalfFold;

    private Map<View, HalfFoldAnimStrategy> strategies;

    /**
     * The static helpers take the controller explicitly. This one pairs the stored old type with
     * the new type passed in, and PayloadConsumer runs only when withNoAnim returns a present
     * value.
     */
    public static void notifyWithNoAnim(HalfFoldAnimController controller, UiType newUiType,
            IfHalfFoldAnimNotify notify) {
        notify.withNoAnim(controller.oldUiType, newUiType).ifPresent(new PayloadConsumer(newUiType, 0));
    }

    public static void notifyPreProcess(HalfFoldAnimController controller, IfHalfFoldAnimNotify notify) {
        notify.preProcessBeforeEnterAnim(controller.oldUiType, controller.newUiType)
                .ifPresent(new UiTypeConsumer(controller, 0));
    }

    public static void notifyUiTypeChanged(HalfFoldAnimController controller, OnUiTypeChangedCallback callback) {
        callback.onUiType(controller.newUiType, true);
    }

    public static void startEnterAnim(HalfFoldAnimController controller) {
        // Callbacks and view states are prepared before the animators are built, so strategies see
        // the updated view positions.
        controller.processCallbacks.forEach(new RangeConsumer(controller, 0));
        controller.viewStates.forEach(new TranslationYCopier());
        // The enter animation plays the opposite direction of the exit animation
        List<Animator> enterAnims = controller.isHalfFold ? controller.buildHalfFoldAnims() : controller.buildFullAnims();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterAnims);
        controller.enterAnimSet = animatorSet;
        animatorSet.addListener(new HalfFoldAnimListener(controller));
        // Started only after the listener is attached, so the listener receives onAnimationStart.
        controller.enterAnimSet.start();
    }

    /**
     * Cancelling is one-shot per animated transition. Once animCanceled is set, later calls return
     * early until the next exit animation starts, and both sets
     * are dropped so their listeners no longer point at live animations.
     */
    public final void cancelAnim() {
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("cancelAnim isAnimCanceled:"), this.animCanceled, "x");
        if (this.animCanceled) {
            return;
        }
        AnimatorSet animatorSet = this.exitAnimSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.exitAnimSet.cancel();
        }
        AnimatorSet animatorSet2 = this.enterAnimSet;
        if (animatorSet2 != null && animatorSet2.isRunning()) {
            this.enterAnimSet.cancel();
        }
        this.exitAnimSet = null;
        this.enterAnimSet = null;
        this.animCanceled = true;
    }

    public final void onTransition(UiType oldUiType, UiType newUiType, HalfFoldAnimRegistry animRegistry) {
        this.oldUiType = oldUiType;
        this.newUiType = newUiType;
        // Both snapshots are rebuilt from the registry before any branch below runs, so even a
        // call that animates nothing refreshes them.
        this.processCallbacks = (List) animRegistry.getNotifies().stream().filter(new CommandPredicate(0))
                .collect(Collectors.toList());
        // toMap needs a merge function even though the keys come from a key set and are already
        // distinct. Null keys are dropped first.
        this.viewStates = (Map) animRegistry.getStrategies().keySet().stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(Function.identity(), new ValueMapper(0), new KeepFirstOperator()));
        this.strategies = animRegistry.getStrategies();
        // When old and new are equal and neither is ALT_FOLD nor TAH_FULL, nothing beyond the
        // assignments above happens.
        if (newUiType == UiType.ALT_FOLD || newUiType == UiType.TAH_FULL || oldUiType != newUiType) {
            if (oldUiType == UiType.TAH_FULL && newUiType == UiType.ALT_FOLD) {
                this.isHalfFold = true;
                startExitAnim();
                return;
            } else if (oldUiType == UiType.ALT_FOLD && newUiType == UiType.TAH_FULL) {
                this.isHalfFold = false;
                startExitAnim();
                return;
            } else {
                Log.info("x", "transPosWithoutAnim newUiType:" + newUiType + ", processCallbacks:" + this.processCallbacks.size());
                // Animations are cancelled only when leaving both fold types. For example,
                // TAH_FULL to TAH_FULL reaches this branch without cancelling.
                if (newUiType != UiType.ALT_FOLD && newUiType != UiType.TAH_FULL) {
                    cancelAnim();
                }
                this.processCallbacks.forEach(new ContextConsumer(0, this, newUiType));
                return;
            }
        }
    }

    private void startExitAnim() {
        // Re-arms cancelAnim for this transition.
        this.animCanceled = false;
        // Example: TAH_FULL to ALT_FOLD sets isHalfFold to true, so the exit set plays the full
        // animators and startEnterAnim later plays the half-fold ones.
        List<Animator> buildFullAnims = this.isHalfFold ? buildFullAnims() : buildHalfFoldAnims();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(buildFullAnims);
        this.exitAnimSet = animatorSet;
        animatorSet.addListener(new ExitAnimHolder(this) {
            // Tracks only this exit set, because a new listener is created for every exit
            // animation.
            private boolean canceled;

            @Override
            public final void onAnimationEnd(Animator animation) {
                Log.info("x", "exit onAnimationEnd");
                HalfFoldAnimController controller = HalfFoldAnimController.this;
                controller.viewStates.forEach(new TranslationYRestorer());
                controller.processCallbacks.forEach(new ExitAnimEndAction(this));
                // The follow-up is posted to the main thread once: by the cancel path after a
                // cancel, otherwise here, so the next step runs even after a cancel.
                if (!canceled) {
                    HandlerThreadUtil.runOnMainThread(false, new ActionRunnable(controller, 0));
                }
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                Log.info("x", "exit onAnimationStart");
                HalfFoldAnimController.this.processCallbacks.forEach(new ExitAnimStartAction(this));
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
                Log.info("x", "exit onAnimationCancel");
                // Android's cancel calls onAnimationCancel and then onAnimationEnd. This flag
                // keeps the end handler from posting ActionRunnable a second time.
                canceled = true;
                HalfFoldAnimController controller = HalfFoldAnimController.this;
                controller.viewStates.forEach(new ViewStateRestorer());
                controller.processCallbacks.forEach(new ExitAnimCancelAction(this));
                HandlerThreadUtil.runOnMainThread(false, new ActionRunnable(controller, 0));
            }
        });
        this.exitAnimSet.start();
    }

    private List<Animator> buildFullAnims() {
        // Each view's strategy returns its animators for the current direction, and StreamMapper
        // flattens them into one list for playTogether.
        return (List) this.strategies.entrySet().stream()
                .map(entry -> entry.getValue().getFullAnim(entry.getKey(), this.isHalfFold))
                .flatMap(new StreamMapper(0)).collect(Collectors.toList());
    }

    private List<Animator> buildHalfFoldAnims() {
        return (List) this.strategies.entrySet().stream()
                .map(entry -> entry.getValue().getHalfFoldAnim(entry.getKey(), this.isHalfFold))
                .flatMap(new ModeGroupMapper(0)).collect(Collectors.toList());
    }

    /**
     * Listener of the exit animation; the exit actions reach the controller through it.
     */
    abstract static class ExitAnimHolder extends AnimatorListenerAdapter {
        final HalfFoldAnimController controller;

        ExitAnimHolder(HalfFoldAnimController controller) {
            this.controller = controller;
        }
    }

    /**
     * Per-view snapshot for one transition. translationY comes from the constructor, and
     * ViewResetConsumer later puts the view back at startY with alpha 1.
     */
    static final class AnimState {
        float startY;
        float translationY;

        AnimState(float translationY) {
            this.translationY = translationY;
        }
    }

    /**
     * Float rectangle whose edges are set only by the constructor and exposed read-only.
     */
    public static final class AnimRect {
        private float bottom;
        private float left;
        private float right;
        private float top;

        public AnimRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public final float getBottom() {
            return this.bottom;
        }

        public final float getTop() {
            return this.top;
        }

        public final float getRight() {
            return this.right;
        }

        public final float getLeft() {
            return this.left;
        }
    }
}
