/*
 * Routes on-screen tip requests to bound tip views. Each public show method wraps its request in a
 * Tip whose integer type picks the path, and posts it to the main thread, where showTip sends it
 * to the toast, hint, text, single-image or two-image handling. Views arrive later through the
 * bind methods, so state set before binding (the shown toast, the shown tip text, the bottom text,
 * resource id and size) is replayed when the matching view is bound. Plain toasts and toasts with
 * a view each use a waiting queue and one shown slot: Toast and ToastWithView fade in, wait the
 * tip's duration, fade out and call doEnd, which clears the slot and polls the next queued tip.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.api.plugin.core.TipView;
import com.huawei.camera2.ui.element.CustTipsLayout;
import com.huawei.camera2.ui.element.TipViewImpl;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provide interface to display different types of tips.
 *
 */
public class TipManager implements TipService {
    /**
     * Fade-in and fade-out time in ms for every alpha animation here except the quick fade used by
     * Toast.end.
     */
    private static final long ANIMATE_DURATION = 400;
    private static final String TAG = TipManager.class.getSimpleName();
    /**
     * Default display time in ms for a Tip built without an explicit duration; Toast posts its
     * hide this many ms after it shows.
     */
    private static final int TOAST_DURATION = 2500;
    // record last show toast tip
    private Tip shownToastTip;
    /**
     * Tip holding the toast-with-view slot; while it is non-null, showNextToastWithView leaves the
     * queue alone.
     */
    private Tip shownToastTipWithView;
    /**
     * Last ToastWithView started, kept so that a newer tip or a "hide" key can cancel it.
     */
    private ToastWithView shownToastWithView;
    /**
     * Tip text currently shown, or waiting for tipTextView; bindTipView replays it when that view
     * arrives.
     */
    private Tip shownTipText;
    private Tip shownHintTip;
    /**
     * Toast object running for shownToastTip; a new toast cancels it and hideToast ends it early.
     */
    private Toast shownToast;
    /**
     * Main-looper handler. The Toast, ToastWithView and image animation runnables are posted here
     * so their view work runs on the UI thread, and removeCallbacks only finds runnables posted
     * through this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Plain toasts waiting for the shown one to end; showNextToast polls it once shownToastTip is
     * cleared.
     */
    private Queue<Tip> waitingTips = new ConcurrentLinkedQueue<>();
    private Queue<Tip> waitingTipsBottom = new ConcurrentLinkedQueue<>();
    private Queue<Tip> waitingTipsWithView = new ConcurrentLinkedQueue<>();
    /**
     * The TipViewImpl fields are set by bindTipView according to the view's type; each show path
     * returns early while its view is still null.
     */
    private TipViewImpl tipViewToast;
    private TipViewImpl tipViewHint;
    private TipViewImpl tipTextView;
    private TipViewImpl tipTextWithView;
    private TipViewImpl tipImageView;
    private TipViewImpl tip2ImageView;
    private TextView tipsBottomView;
    /**
     * String resource id saved by showBottomTextTip(int, int) before the bottom view is bound; -1
     * means none, and bindBottomTipView resolves it only when it is greater than 0.
     */
    private int id = -1;
    /**
     * Bottom text size in px; -1 means unset, and bindBottomTipView then takes the view's own text
     * size.
     */
    private int textSize = -1;
    /**
     * Last bottom text, replayed by bindBottomTipView.
     */
    private String text;
    private LinearLayout recommendTipsLayout;
    /**
     * Text colors captured from the bottom view when it is bound, put back when a bottom tip does
     * not follow the theme.
     */
    private ColorStateList oldColors;
    /**
     * Alpha applied to the bottom view every time its text is shown, so a change takes effect at
     * the next show.
     */
    private float tipAlpha = 1f;

    /**
     * Shows the treasure box guide toast once, right after the tab bar item was clicked.
     *
     * @param context context
     */
    private void doBoxGuide(Context context) {
        if (null == context) {
            Log.warn(TAG, "do box guide failed,context is null.");
            return;
        }
        boolean isBoxGuideShown = TreasureBoxUtil.isBoxGuideShown();
        // Runs at the end of every plain toast. The guide toast is shown only when the tab bar
        // item was just clicked, the guide is not yet recorded as shown and the arrow needs a
        // hint; the shown status is persisted before the toast is requested.
        if (TreasureBoxUtil.isTabBarItemJustClicked(context) && !isBoxGuideShown && TreasureBoxUtil.isArrowNeedHint()) {
            TreasureBoxUtil.persistBoxGuideShownStatus();
            // The guide goes through showOnScreenToast like any caller's toast, with key
            // "box_guide_toast" and 4000 ms, so it is queued and dispatched on the main thread,
            // and its own end runs this check again.
            showOnScreenToast(context.getString(R.string.box_drawer_first_guide_toast),
                "box_guide_toast", 4000);
            TreasureBoxUtil.promptBoxForUser(context, 3000);
        } else {
            Log.debug(TAG, "do box guide failed, get tabbar item whether is justClicked:"
                    + TreasureBoxUtil.isTabBarItemJustClicked(context) + "isBoxGuideShown:" + isBoxGuideShown
                    + "isArrowNeedHint: " + TreasureBoxUtil.isArrowNeedHint());
        }
    }

    /**
     * To end toast.
     *
     * @param type {link TipConfiguration.Type}
     */
    private synchronized void doEnd(TipConfiguration.Type type) {
        // Called from the end runnables of Toast and ToastWithView with the type of their view.
        // The slot must be cleared first, because both showNext methods poll only while their slot
        // is null; any other type does nothing.
        if (type == TipConfiguration.Type.TIP_TOAST) {
            shownToastTip = null;
            showNextToast();
        } else if (type == TipConfiguration.Type.TIP_TOAST_WITH_VIEW) {
            shownToastTipWithView = null;
            showNextToastWithView();
        }
    }

    /**
     * To show hint tip.
     *
     * @param tip {link Tip}
     */
    private void doShowHintTip(Tip tip) {
        if (tip == null || tipViewHint == null) {
            return;
        }

        // Only one hint is kept: the earlier one is hidden unconditionally, since a null message
        // skips the message match in hideHintTip.
        if (shownHintTip != null) {
            hideHintTip(null);
        }

        shownHintTip = tip;
        tipViewHint.showHint(tip.getMessage());
    }

    /**
     * To show toast tip.
     *
     * @param tip {link Tip}
     */
    private void doShowToastTip(Tip tip) {
        // A tip whose message equals what the toast view already holds is dropped, but only while
        // nothing is queued; for example, repeating the message on screen with an empty queue is
        // ignored.
        if (isNeedDiscard(tipViewToast, waitingTips, tip)) {
            return;
        }

        // Waiting toasts are kept only when the new tip has the same non-"default" key as the
        // shown toast; any other toast clears the whole queue, so the newest unrelated toast
        // replaces everything pending.
        if (shownToastTip != null && !"default".equals(shownToastTip.getToastKey())
            && tip.getToastKey().equals(shownToastTip.getToastKey())) {
        } else {
            waitingTips.clear();
        }

        // Cancelling removes the old toast's pending show and hide runnables and marks it, so its
        // end action skips doEnd; the new tip then takes the slot directly without being queued.
        if (shownToast != null) {
            // dequeue the previous toast & view
            shownToast.cancel();
        }

        // save as the (latest) shown toast
        shownToastTip = tip;
        // If tipViewToast is not bound yet, nothing appears, but the tip stays in shownToastTip
        // and showToastTipOnBindTipView replays it.
        showToastTip(tip);
    }

    private void doShowToastWithViewTip(Tip tip) {
        // The key "hide" is a command, not a tip. It cancels the running toast with a view and is
        // never queued; that cancel runs endWithViewRunnable, whose doEnd brings up the next
        // queued tip.
        if ("hide".equals(tip.getToastKey())) {
            Log.debug(TAG, "hide toast tip");
            if (shownToastWithView != null) {
                shownToastWithView.cancel();
            }
            return;
        }

        // Same discard rule as plain toasts, checked against tipTextWithView and its queue.
        if (isNeedDiscard(tipTextWithView, waitingTipsWithView, tip)) {
            return;
        }

        // moveToEnd drops any queued tip with the same message or the same non-"default" key, then
        // appends this one, so a repeated request replaces its older copy and moves to the back.
        moveToEnd(waitingTipsWithView, tip);
        // The queue is non-empty because moveToEnd just added to it. Tip.equals is true only for
        // the same instance, so the head is removed only when it is the exact Tip object already
        // shown.
        Tip head = waitingTipsWithView.iterator().next();
        if (head != null && head.equals(shownToastTipWithView)) {
            waitingTipsWithView.remove(head);
        }
        // The cancel is posted, so it runs later; until then the slot is still set and the
        // showNextToastWithView call below does nothing. The cancel's doEnd clears the slot and
        // polls the queue. With no toast shown, the call below shows the head at once.
        if (shownToastWithView != null) {
            // dequeue the previous toast & view
            shownToastWithView.cancel();
        }
        showNextToastWithView();
    }

    /**
     * To get default margin bottom.
     *
     * @return The value of margin bottom
     */
    private int getDefaultMarginBottom() {
        // Foldable products with a full display take priority over landscape products; all others
        // use the regular bottom margin.
        return AppUtil.getDimensionPixelSize(ProductTypeUtil.isFoldProductWithFullDisp() ? R.dimen.tips_bottom_margin_with_delta
            : (ProductTypeUtil.isLandScapeProduct() ? R.dimen.tips_bottom_margin_land : R.dimen.tips_bottom_margin));
    }

    /**
     * To hide 2 image view tip.
     *
     * @param tip {link Tip}
     */
    private synchronized void hide2ImageView(Tip tip) {
        // Only null is checked on the tip; the fade-out is posted to the main handler, and hideTip
        // runs after the ANIMATE_DURATION alpha animation ends.
        if (tip == null) {
            return;
        }

        if (tip2ImageView == null) {
            Log.debug(TAG, "tipImageView is null, not hide");
            return;
        }
        handler.post(this::fadeOut2ImageView);
    }

    /**
     * To hide hint tip.
     *
     * @param message The string of tip message
     */
    private void hideHintTip(String message) {
        Log.debug(TAG, "hideHintTip message=" + message);
        if (tipViewHint == null) {
            return;
        }
        // With a message, the hint is hidden only if it still shows that message, so a late hide
        // request for an older hint leaves a newer one on screen; null hides whatever is shown.
        if (message != null && !message.equals(tipViewHint.getMessage())) {
            return;
        }
        tipViewHint.hideTip();
        shownHintTip = null;
    }

    /**
     * To hide image view tip.
     *
     * @param tip {link Tip}
     */
    private synchronized void hideImageView(Tip tip) {
        if (tip == null) {
            return;
        }
        // The hide is posted to the main handler and the view is hidden only when the fade to
        // alpha 0 completes.
        if (tipImageView == null) {
            Log.debug(TAG, "tipImageView is null, not hide");
            return;
        }
        handler.post(this::animateHideImageView);
    }

    /**
     * To hide tip text tip.
     */
    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    private void hideTipText() {
        // The slot is cleared even when the view is unbound, so a later bindTipView does not
        // replay a text that was hidden.
        shownTipText = null;
        if (tipTextView == null) {
            return;
        }
        tipTextView.hideTip();
    }

    /**
     * To check if need to discard the tip
     *
     * @param tipViewImpl The implement of tip view
     * @param queue The queue of tip
     * @param tip {link Tip}
     * @return if the tip need to be discarded return true. Otherwise, return false.
     */
    private boolean isNeedDiscard(TipViewImpl tipViewImpl, Queue<Tip> queue, Tip tip) {
        // A null tip is always discarded.
        if (tip == null) {
            return true;
        }
        // Both must hold: the view is bound and already shows this message, and nothing is waiting
        // in the queue.
        return (tipViewImpl != null && tipViewImpl.getMessage().equals(tip.getMessage())) && queue.isEmpty();
    }

    /**
     * Static entry point that forwards to the instance fade-out of the two-image view.
     */
    static void doFadeOut2ImageView(TipManager tipManager) {
        tipManager.fadeOut2ImageView();
    }

    /**
     * Fades to transparent first and hides only in the end action; the next show sets alpha back
     * to 1 through its own animation.
     */
    private void fadeOut2ImageView() {
        tip2ImageView.animate().withLayer().alpha(0f).setDuration(ANIMATE_DURATION)
            .withEndAction(this::hideTip2ImageView);
    }

    private void hideTip2ImageView() {
        if (tip2ImageView != null) {
            tip2ImageView.hideTip();
        }
    }

    /**
     * Clears the text and, when the view implements VisibleConflictable, also turns it invisible
     * through that interface.
     */
    private void hideBottomTextView() {
        if (tipsBottomView != null) {
            tipsBottomView.setText("");
            if (tipsBottomView instanceof VisibleConflictable) {
                ((VisibleConflictable) tipsBottomView).setVisible(false, 2);
            }
        }
    }

    private void hideTipImageView() {
        if (tipImageView != null) {
            tipImageView.hideTip();
        }
    }

    /**
     * Same fade-then-hide order as the two-image view, for the single-image view.
     */
    private void animateHideImageView() {
        tipImageView.animate().withLayer().alpha(0f).setDuration(ANIMATE_DURATION)
            .withEndAction(this::hideTipImageView);
    }

    /**
     * The four dispatch methods differ only in which makeTip overload posts them; each forwards
     * with normal style off, so only showTipOnMain passes a caller's normalStyle.
     */
    private void dispatchTipShowAlt(Tip tip) {
        showTip(tip, false);
    }

    private void dispatchTipShowThird(Tip tip) {
        showTip(tip, false);
    }

    private void dispatchTipShowFourth(Tip tip) {
        showTip(tip, false);
    }

    private void dispatchTipShow(Tip tip) {
        showTip(tip, false);
    }

    private void showTipOnMain(Tip tip, boolean normalStyle) {
        showTip(tip, normalStyle);
    }

    /**
     * Size and text are stored before the view check, so a bottom tip requested before binding is
     * still replayed by bindBottomTipView.
     */
    private void showBottomTextTipOnMain(String text, int size, int margin, boolean isFollowTheme) {
        textSize = size;
        this.text = text;
        if (tipsBottomView != null) {
            ViewGroup.LayoutParams layoutParams = tipsBottomView.getLayoutParams();
            // The margin is applied only when the layout params support margins, and requestLayout
            // makes it take effect.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = margin;
                tipsBottomView.requestLayout();
            }
            tipsBottomView.setAlpha(tipAlpha);
            tipsBottomView.setText(text);

            // Following the theme uses the selector color list; otherwise the colors captured at
            // bind are put back, undoing an earlier themed tip.
            ColorStateList color = isFollowTheme ? AppUtil.getContext().getResources()
                .getColorStateList(R.color.config_panel_item_selector) : oldColors;
            tipsBottomView.setTextColor(color);
            // The size is in pixels, matching the getTextSize value that bindBottomTipView
            // captures.
            tipsBottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (tipsBottomView instanceof VisibleConflictable) {
                ((VisibleConflictable) tipsBottomView).setVisible(true, 2);
            }
        }
    }

    /**
     * Ends at alpha 1, undoing an earlier fade to 0; the drawable and message are set in the start
     * action, so the content changes just as the fade-in begins.
     */
    private void animateShowImageView(Tip tip) {
        tipImageView.animate().withLayer().alphaBy(0f).alpha(1f)
            .setDuration(ANIMATE_DURATION).withStartAction(() -> showImageViewContent(tip));
    }

    private void showImageViewContent(Tip tip) {
        tipImageView.showImageView(tip.getViewDrawable(), tip.getMessage());
    }

    private void showTipsWith2ImageViewContent(Tip tip) {
        tip2ImageView.showTipsWith2ImageView(tip.getViewDrawableLeft(), tip.getViewDrawableRight(), tip.getMessage());
    }

    private void animateShowTipsWith2ImageView(Tip tip) {
        tip2ImageView.animate().withLayer().alphaBy(0f).alpha(1f)
            .setDuration(ANIMATE_DURATION).withStartAction(() -> showTipsWith2ImageViewContent(tip));
    }

    /**
     * Each makeTip overload builds a Tip with a type code and defers the dispatch through
     * HandlerThreadUtil.runOnMainThread, so showTip and its view work run on the main thread.
     */
    private void makeTip(int action, Drawable imageViewLeft, Drawable imageViewRight, String message) {
        Tip tip = new Tip(action, imageViewLeft, imageViewRight, message);
        HandlerThreadUtil.runOnMainThread(() -> dispatchTipShowAlt(tip));
    }

    private void makeTip(int action, Drawable imageView, String message) {
        Tip tip = new Tip(action, imageView, message);
        HandlerThreadUtil.runOnMainThread(() -> dispatchTipShowThird(tip));
    }

    /**
     * The type code comes from the caller; showOnScreenHint passes 1.
     */
    private void makeTip(String message, int action) {
        Log.debug(TAG, "makeTip message=" + message + ", type=" + action);
        Tip tip = new Tip(action, message);
        HandlerThreadUtil.runOnMainThread(() -> dispatchTipShowFourth(tip));
    }

    /**
     * The only overload that carries normalStyle through to showTip.
     */
    private void makeTip(String message, int action, boolean normalStyle) {
        Log.debug(TAG, "makeTip message=" + message + ", type=" + action);
        Tip tip = new Tip(action, message);
        HandlerThreadUtil.runOnMainThread(() -> showTipOnMain(tip, normalStyle));
    }

    /**
     * Key and duration matter for toasts: type 0 is a plain toast and type 5 a toast with a view.
     */
    private void makeTip(String message, String toastKey, int durationMs, int type, Drawable imageView) {
        Log.debug(TAG, "makeTip message=" + message + ", type=" + type);
        Tip tip = new Tip(type, toastKey, message, durationMs, imageView);
        HandlerThreadUtil.runOnMainThread(() -> dispatchTipShow(tip));
    }

    /**
     * To move the tip to the end of the queue.
     *
     * @param queue The queue of tip
     * @param tip {link Tip}
     */
    private synchronized void moveToEnd(Queue<Tip> queue, Tip tip) {
        // Matches on message first, then on key; "default" keys never match, so two default toasts
        // with different messages both stay queued. Example: queue [A("x", key "k1"), B("y",
        // "default")] plus C("z", "k1") removes A, leaving [B, C].
        Tip found = null;
        Iterator<Tip> iterator = queue.iterator();
        while (iterator.hasNext()) {
            Tip temp = iterator.next();
            String message = temp.getMessage();
            if (message != null && message.equals(tip.getMessage())) {
                found = temp;
                break;
            }
            String key = temp.getToastKey();
            if (key != null && !"default".equals(key) && key.equals(tip.getToastKey())) {
                found = temp;
                break;
            }
        }

        if (found != null) {
            queue.remove(found);
        }
        // The new tip is appended whether or not an older match was found.
        queue.add(tip);
    }

    /**
     * To show bottom text tip.
     *
     * @param message The string of tip message
     * @param size The size of tip
     * @param margin The margin of tip
     * @param isFollowTheme The follow theme of tip
     */
    private void showBottomTextTip(String message, int size, int margin, boolean isFollowTheme) {
        Log.debug(TAG, "showBottomTextTip text=" + message + ", size=" + size + ", marginBottom=" + margin
            + ", isSelectorColor=" + isFollowTheme);
        // bindBottomTipView calls this with text that stays null until a bottom text has been
        // shown or a resource id resolved, so nothing is shown in that case.
        if (message == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> showBottomTextTipOnMain(message, size, margin, isFollowTheme));
    }

    /**
     * To show image view tip.
     *
     * @param tip {link Tip}
     *
     */
    private synchronized void showImageView(Tip tip) {
        // The fade-in is posted to the main handler and reads the drawable and message from the
        // tip when it starts.
        if (tip == null) {
            return;
        }
        if (tipImageView == null) {
            Log.debug(TAG, "tipImageView is null, not show");
            return;
        }
        handler.post(() -> animateShowImageView(tip));
    }

    /**
     * Show the next toast.
     */
    private synchronized void showNextToast() {
        // Polls only when no toast is shown. The polled tip becomes shownToastTip before it is
        // shown, so with the view unbound it waits there for bindTipView.
        if (shownToastTip == null && !waitingTips.isEmpty()) {
            shownToastTip = waitingTips.poll();
            showToastTip(shownToastTip);
        }
    }

    private synchronized void showNextToastWithView() {
        if (shownToastTipWithView == null && !waitingTipsWithView.isEmpty()) {
            shownToastTipWithView = waitingTipsWithView.poll();
            showToastTipWithView(shownToastTipWithView);
        }
    }

    /**
     * To show tip.
     *
     * @param tip {link Tip}
     * @param isNormalStyle The style of tip
     */
    private synchronized void showTip(Tip tip, boolean isNormalStyle) {
        // Type codes come from the public methods: 0 plain toast, 1 hint, 5 toast with a view, 6
        // single image, 7 two images. Everything else, meaning 3 and 4 from showOnScreenTipText,
        // becomes tip text, with 4 selecting the effect style.
        int tipsType = tip.getTipsType();
        switch (tipsType) {
            case 0:
                doShowToastTip(tip);
                break;
            case 1:
                doShowHintTip(tip);
                break;
            case 6:
                // A type 6 tip with no drawable is a hide request.
                if (tip.getViewDrawable() == null) {
                    Log.info(TAG, "hide toast image");
                    hideImageView(tip);
                } else {
                    showImageView(tip);
                }
                break;
            case 5:
                doShowToastWithViewTip(tip);
                break;
            case 7:
                // Both drawables are needed to show; if either is null, the two-image view is
                // hidden instead.
                if (tip.getViewDrawableLeft() == null || tip.getViewDrawableRight() == null) {
                    Log.info(TAG, "hide toast 2 image");
                    hide2ImageView(tip);
                } else {
                    showTipsWith2ImageView2(tip);
                }
                break;
            default:
                showTipText(tip, isNormalStyle, tip.getTipsType() == 4);
                break;
        }
    }

    /**
     * To show tip text.
     *
     * @param tip {link Tip}
     * @param isNormalStyle The normal style of tip text
     * @param isEffectStyle The effect style of tip text
     */
    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    private void showTipText(Tip tip, boolean isNormalStyle, boolean isEffectStyle) {
        // hideTipText clears the slot and hides the view before the new tip takes the slot.
        if (shownTipText != null) {
            hideTipText();
        }
        shownTipText = tip;

        if (shownTipText != null && tipTextView != null) {
            tipTextView.showTipText(shownTipText.getMessage(), isNormalStyle, isEffectStyle);
        }
    }

    private synchronized void showTipsWith2ImageView2(Tip tip) {
        // Same checks and main-thread post as showImageView, for the two-image view.
        if (tip == null) {
            return;
        }
        if (tip2ImageView == null) {
            Log.debug(TAG, "tipImageView is null, not show");
            return;
        }
        handler.post(() -> animateShowTipsWith2ImageView(tip));
    }

    /**
     * To show toast tip.
     *
     * @param tip {link Tip}
     */
    private void showToastTip(Tip tip) {
        if (tip == null) {
            return;
        }
        // With no toast view bound, the tip remains as shownToastTip for
        // showToastTipOnBindTipView.
        if (tipViewToast == null) {
            Log.debug(TAG, "tipViewToast is null, show later");
            return;
        }
        // The key is set on the view before readToast is given the key and message.
        tipViewToast.setToastKey(tip.getToastKey());
        Log.debug(TAG, "showToastTip " + tip.getMessage());
        tipViewToast.readToast(tip.getToastKey(), tip.getMessage());
        // offset the ar_position toast when the fold state is 3
        boolean needOffset = AppUtil.getFoldState() == 3 && "ar_position".equals(tip.getToastKey());
        tipViewToast.setTranslationY(needOffset ? AppUtil.getDimensionPixelSize(R.dimen.ar_facebeauty_toast_text_root_height) : 0);
        // A new Toast per tip: show posts the fade-in and a hide after the tip's duration, for
        // example 2500 ms with the default.
        shownToast = new Toast(tipViewToast, tip.getMessage(), tip.getDuration());
        shownToast.show();
    }

    /**
     * Show toast tip on bind tipView
     */
    private synchronized void showToastTipOnBindTipView() {
        // Replays only the shown toast; queued toasts still wait for its end.
        if (shownToastTip != null) {
            Log.debug(TAG, "show toast tip on bindTipView");
            showToastTip(shownToastTip);
        }
    }

    private void showToastTipWithView(Tip tip) {
        if (tip == null) {
            return;
        }
        // Returns with shownToastTipWithView left set, so the tip keeps the slot.
        if (tipTextWithView == null) {
            Log.debug(TAG, "tipTextWithView is null, show later");
            return;
        }
        shownToastWithView = new ToastWithView(tipTextWithView, tip.getMessage(), tip.getDuration(), tip.getViewDrawable());
        shownToastWithView.show();
    }

    @Override
    public void bindBottomTipView(TextView tipsBottom) {
        // The colors are captured again at every bind, from whatever view is given.
        tipsBottomView = tipsBottom;
        if (tipsBottomView != null) {
            oldColors = tipsBottomView.getTextColors();
        }
        // A resource id saved before binding is resolved now; a size saved with it is kept,
        // otherwise the view's current text size is used.
        if (tipsBottomView != null && id > 0) {
            CharSequence format = tipsBottomView.getResources().getText(id);
            if (format instanceof String) {
                text = (String) format;
                if (textSize == -1) {
                    textSize = (int) tipsBottomView.getTextSize();
                }
            }
        }
        // show the current one
        showBottomTextTip(text, textSize);
    }

    @Override
    public void bindRecommendTipLayout(LinearLayout recommendTips) {
        this.recommendTipsLayout = recommendTips;
    }

    @Override
    public synchronized void bindTipView(TipView tipView) {
        if (tipView == null) {
            return;
        }
        // Only TipViewImpl instances are stored; any other TipView is ignored.
        if (tipView instanceof TipViewImpl) {
            switch (tipView.getType()) {
                case TIP_TOAST:
                    tipViewToast = (TipViewImpl) tipView;
                    // Binding the toast view replays the toast that was requested while it was
                    // missing.
                    showToastTipOnBindTipView();
                    break;
                case TIP_HINT:
                    tipViewHint = (TipViewImpl) tipView;
                    break;
                case TIP_TEXT_VIEW:
                    tipTextView = (TipViewImpl) tipView;
                    // show the current one
                    if (shownTipText != null) {
                        // The replay always uses both style flags off, whatever style the text was
                        // first shown with.
                        tipTextView.showTipText(shownTipText.getMessage(), false, false);
                    }
                    break;
                case TIP_IMAGEVIEW:
                    tipImageView = (TipViewImpl) tipView;
                    break;
                case TIP_2_IMAGEVIEW:
                    tip2ImageView = (TipViewImpl) tipView;
                    break;
                default:
                    // The toast-with-view type is matched by an explicit comparison in the default
                    // branch.
                    if (tipView.getType().equals(TipConfiguration.Type.TIP_TOAST_WITH_VIEW)) {
                        tipTextWithView = (TipViewImpl) tipView;
                    }
                    break;
            }
        }
    }

    @Override
    public synchronized void clearWaitingTipsBottom() {
        Log.debug(TAG, "clearWaitingTipsBottom ");
        waitingTipsBottom.clear();
    }

    @Override
    public synchronized void clearWaitingToast() {
        // Empties all three queues but leaves toasts already on screen running.
        waitingTips.clear();
        waitingTipsBottom.clear();
        waitingTipsWithView.clear();
    }

    @Override
    public String getBottomTextTip() {
        // Returns an empty string while the bottom view is unbound.
        if (tipsBottomView != null) {
            return tipsBottomView.getText().toString();
        }
        return "";
    }

    @Override
    public ViewGroup getRecommendTipsLayout() {
        return recommendTipsLayout;
    }

    @Override
    public TextView getToastMessageView() {
        // Null until the toast view is bound.
        return tipViewToast == null ? null : tipViewToast.getMessageView();
    }

    @Override
    public void hideBottomTextTip() {
        Log.debug(TAG, "hideBottomTextTip");
        // The clearing runs on the main thread, after any bottom text posted before it.
        HandlerThreadUtil.runOnMainThread(this::hideBottomTextView);
    }

    @Override
    public void hideCustView(View tipsView) {
        Log.debug(TAG, "hideCustView");
        // Removes the given view; the layout itself is hidden only when it is a CustTipsLayout.
        if (recommendTipsLayout == null) {
            return;
        }
        recommendTipsLayout.removeView(tipsView);
        if (recommendTipsLayout instanceof CustTipsLayout) {
            ((CustTipsLayout) recommendTipsLayout).hide();
        }
    }

    @Override
    public void hideHintTemp() {
        if (tipViewHint == null) {
            return;
        }
        // Changes only alpha, so shownHintTip and the view's message stay and restoreHintFromTemp
        // can bring the hint back.
        tipViewHint.setAlpha(0f);
    }

    public void hideOnScreenChanged() {
        // Leaves the added views in the layout and only calls hide on it.
        if (recommendTipsLayout == null) {
            return;
        }
        ((CustTipsLayout) recommendTipsLayout).hide();
    }

    @Override
    public void hideOnScreenHint(String message) {
        hideHintTip(message);
    }

    @Override
    public void hideOnScreenTipText() {
        hideTipText();
    }

    @Override
    public void hideToast() {
        // Unlike cancel, end runs the full end path: a 50 ms fade, then endRunnable with the box
        // guide check and doEnd, so the next queued toast follows.
        if (shownToast != null) {
            shownToast.end();
        }
    }

    @Override
    public void restoreHintFromTemp() {
        if (tipViewHint == null) {
            return;
        }
        tipViewHint.setAlpha(1f);
    }

    @Override
    public void setBottomTipAlpha(float alpha) {
        // Stored only; the bottom view picks it up at its next showBottomTextTip.
        this.tipAlpha = alpha;
    }

    @Override
    public void showBottomTextTip(int resStringId, int size) {
        // Before binding, the id and size are saved for bindBottomTipView; an id of -1 means
        // nothing is shown.
        if (tipsBottomView == null) {
            id = resStringId;
            textSize = size;
        }
        if (tipsBottomView == null || resStringId == -1) {
            return;
        }
        CharSequence format = tipsBottomView.getResources().getText(resStringId);
        // Only plain String resources are shown; styled text that comes back as another
        // CharSequence is skipped.
        if (format instanceof String) {
            showBottomTextTip((String) format, size);
        }
    }

    @Override
    public void showBottomTextTip(String message, int size) {
        // Uses the product-dependent default margin.
        showBottomTextTip(message, size, getDefaultMarginBottom());
    }

    @Override
    public void showBottomTextTip(String message, int size, int margin) {
        // Does not follow the theme, so the colors captured at bind are used.
        showBottomTextTip(message, size, margin, false);
    }

    @Override
    public void showBottomTextTip(String message, int size, boolean isFollowTheme) {
        // Same default margin as the two-argument form, with the theme choice passed through.
        showBottomTextTip(message, size, getDefaultMarginBottom(), isFollowTheme);
    }

    @Override
    public void showCustViewWithMargins(View tipsView, int horizontalMargin, int verticalMargin) {
        Log.debug(TAG, "showCustView");
        if (recommendTipsLayout == null) {
            return;
        }

        // Removing first keeps addView from throwing when the view already has this layout as its
        // parent, and moves it to the end.
        recommendTipsLayout.removeView(tipsView);
        recommendTipsLayout.addView(tipsView);

        ViewGroup.LayoutParams params = recommendTipsLayout.getLayoutParams();
        // Margins are set only when the layout sits in a RelativeLayout; the rotation is reset to
        // 0 at the same time.
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.rightMargin = horizontalMargin;
            layoutParams.bottomMargin = verticalMargin;
            recommendTipsLayout.setLayoutParams(layoutParams);
            recommendTipsLayout.setRotation(0f);
        }
        ((CustTipsLayout) recommendTipsLayout).show();
    }

    @Override
    public void showOnScreenHint(String message) {
        // Type 1 routes to doShowHintTip.
        makeTip(message, 1);
    }

    @Override
    public void showOnScreenImageView(Drawable imageView, String desc) {
        // Type 6; a null drawable turns this into a hide request.
        makeTip(6, imageView, desc);
    }

    @Override
    public void showOnScreenTipText(String message, boolean normalStyle, boolean effectStyle) {
        // The effect style selects type 4, otherwise 3; both reach showTipText.
        makeTip(message, effectStyle ? 4 : 3, normalStyle);
    }

    @Override
    public void showOnScreenTipsWith2ImageView(Drawable left, Drawable right, String desc) {
        // Type 7; if either drawable is null, this hides the two-image view.
        makeTip(7, left, right, desc);
    }

    @Override
    public void showOnScreenToast(String message, int duration) {
        // The "default" key never matches by key in moveToEnd or doShowToastTip.
        showOnScreenToast(message, "default", duration);
    }

    @Override
    public void showOnScreenToast(String message, String toastKey, int duration) {
        // Type 0 with no drawable.
        makeTip(message, toastKey, duration, 0, null);
    }

    @Override
    public void showOnScreenToastWithView(String message, String toastKey, int duration, Drawable image) {
        // Type 5; the key "hide" cancels the running toast with a view instead of showing.
        makeTip(message, toastKey, duration, 5, image);
    }

    /**
     * Tips class
     */
    public static class Tip {
        /**
         * Multiplier used by hashCode.
         */
        private static final int HASH_CODE_PREFIX = 31;
        // save message
        private String message;
        private Drawable viewDrawable;
        private Drawable viewDrawableLeft;
        private Drawable viewDrawableRight;
        /**
         * Kept by every constructor that takes no duration.
         */
        private int duration = TOAST_DURATION;
        private int tipsType; // 0:Toast,1:hint
        private final String toastKey;

        public Tip(int tipsType, Drawable viewDrawableLeft, Drawable viewDrawableRight, String message) {
            // Constructors without a key use "default", which never matches by key.
            toastKey = "default";
            this.tipsType = tipsType;
            this.viewDrawableLeft = viewDrawableLeft;
            this.viewDrawableRight = viewDrawableRight;
            this.message = message;
        }

        public Tip(int tipsType, Drawable viewDrawable, String message) {
            toastKey = "default";
            this.tipsType = tipsType;
            this.viewDrawable = viewDrawable;
            this.message = message;
        }

        public Tip(int tipsType, String message) {
            toastKey = "default";
            this.tipsType = tipsType;
            this.message = message;
        }

        public Tip(int tipsType, String toastKey, String message, int duration) {
            this.tipsType = tipsType;
            this.toastKey = toastKey;
            this.message = message;
            this.duration = duration;
        }

        public Tip(int tipsType, String toastKey, String message, int duration, Drawable imageView) {
            this.tipsType = tipsType;
            this.toastKey = toastKey;
            this.message = message;
            this.duration = duration;
            viewDrawable = imageView;
        }

        @Override
        public boolean equals(Object obj) {
            // True only for the same instance; any other object, even an identical Tip, is
            // unequal.
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return false;
        }

        /**
         * Get the duration of this tip.
         *
         * @return duration of this tip
         */
        public int getDuration() {
            return duration;
        }

        /**
         * Get the message.
         *
         * @return message of tips
         */
        public String getMessage() {
            return message;
        }

        /**
         * Get the tip type
         *
         * @return tip type, 0 for toast, 1 for hint...
         */
        public int getTipsType() {
            return tipsType;
        }

        public String getToastKey() {
            return toastKey;
        }

        /**
         * Get the view drawable.
         *
         * @return view drawable of tips
         */
        public Drawable getViewDrawable() {
            return viewDrawable;
        }

        /**
         * Get the view drawable left.
         *
         * @return view drawable left of tips
         */
        public Drawable getViewDrawableLeft() {
            return viewDrawableLeft;
        }

        /**
         * Get the view drawable right.
         *
         * @return view drawable right of tips
         */
        public Drawable getViewDrawableRight() {
            return viewDrawableRight;
        }

        @Override
        public int hashCode() {
            // Example: type 0, null message, duration 2500 gives (0 + 0) * 31 + 2500 = 2500.
            int hashValue = tipsType * HASH_CODE_PREFIX;
            hashValue = (hashValue + (message != null ? message.hashCode() : 0)) * HASH_CODE_PREFIX + duration;
            return hashValue;
        }
    }

    /**
     * One plain toast's lifecycle: show posts a fade-in whose start action writes the text, and a
     * hide after the duration; the hide fades out, and endRunnable hides the view, runs the box
     * guide check and calls doEnd.
     */
    class Toast {
        private final Runnable showRunnable =  new Runnable() {
            @Override
            public void run() {
                if (toastView == null) {
                    return;
                }
                // Ends at alpha 1 so the toast is visible even after an earlier fade to 0.
                toastView.animate().withLayer().alpha(1f).setDuration(ANIMATE_DURATION)
                        .withStartAction(startRunnable);
            }
        };

        private final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                toastView.showToast(message, duration);
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (toastView == null) {
                    return;
                }
                toastView.animate().withLayer().alpha(0f).setDuration(ANIMATE_DURATION)
                        .withEndAction(endRunnable);
            }
        };

        private final Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                // A cancelled toast's fade can still finish; returning here keeps it from calling
                // doEnd while its replacement holds the slot.
                if (isCancelled) {
                    return;
                }

                toastView.hideTip();
                Context context = toastView == null ? null : toastView.getContext();
                doBoxGuide(context);

                TipConfiguration.Type type = toastView.getType();
                // Cleared before doEnd so any later run of this Toast's runnables returns early.
                toastView = null;
                doEnd(type);
            }
        };

        private boolean isCancelled;
        /**
         * Fade time used only by end, shorter than the normal ANIMATE_DURATION fade.
         */
        private static final long END_ANIMATION_DURATION_MS = 50L;
        private String message;
        private int duration;
        private TipViewImpl toastView;

        Toast(TipViewImpl toastView, String message, int duration) {
            this.toastView = toastView;
            this.message = message;
            this.duration = duration;
        }

        /**
         * Removes only runnables still pending; an animation already running still finishes, and
         * isCancelled turns its end action into a no-op.
         */
        public void cancel() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            // make already queued in message loop to skip
            isCancelled = true;
        }

        /**
         * Replaces the scheduled hide with an immediate short fade that still reaches endRunnable.
         */
        public void end() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            handler.post(this::fadeOutToast);
        }

        /**
         * The hide delay counts from this call, so the fade-in time is part of the duration.
         */
        public void show() {
            handler.post(showRunnable);
            handler.postDelayed(hideRunnable, duration);
        }

        private void fadeOutToast() {
            if (toastView == null) {
                return;
            }
            toastView.animate().withLayer().alpha(0f).setDuration(END_ANIMATION_DURATION_MS)
                .withEndAction(endRunnable);
        }
    }

    /**
     * Like Toast, but it shows a drawable beside the text and keeps its animators, so that cancel
     * can stop them and run the end step at once.
     */
    class ToastWithView {
        private String message;
        private int duration;
        private Drawable viewDrawable;
        private TipViewImpl toastWithView;
        private ViewPropertyAnimator showAnimator;
        private ViewPropertyAnimator endAnimator;
        private final Runnable endWithViewRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing toastWithView makes this run at most once per object, whether it is
                // reached by cancel or by the fade's end action.
                if (toastWithView != null) {
                    toastWithView.hideTip();
                    TipConfiguration.Type type = toastWithView.getType();
                    // doEnd runs before the fields are cleared; it may start the next
                    // ToastWithView, which is a separate object.
                    doEnd(type);
                    toastWithView = null;
                    showAnimator = null;
                    endAnimator = null;
                }
            }
        };

        private final Runnable withViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (toastWithView == null) {
                    return;
                }
                // Scheduled by show after the duration; the end step runs only when the fade-out
                // completes.
                endAnimator = toastWithView.animate().withLayer().alpha(0f).setDuration(ANIMATE_DURATION)
                    .withEndAction(endWithViewRunnable);
            }
        };

        private final Runnable animateWithViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (toastWithView == null) {
                    return;
                }
                // The content is written in the start action, as the fade-in begins.
                showAnimator = toastWithView.animate().withLayer().alphaBy(0f).alpha(1f)
                    .setDuration(ANIMATE_DURATION).withStartAction(startWithViewRunnable);
            }
        };

        private final Runnable startWithViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (toastWithView == null) {
                    return;
                }
                toastWithView.showTipTextWithView(message, viewDrawable);
            }
        };

        ToastWithView(TipViewImpl toastWithView, String message, int duration, Drawable viewDrawable) {
            this.toastWithView = toastWithView;
            this.message = message;
            this.duration = duration;
            this.viewDrawable = viewDrawable;
        }

        public void cancel() {
            // Posted, so it runs after any show posted earlier; it removes the scheduled fade-out,
            // stops both animators and ends immediately.
            handler.post(() -> {
                handler.removeCallbacks(withViewRunnable);
                if (showAnimator != null) {
                    showAnimator.cancel();
                }
                if (endAnimator != null) {
                    endAnimator.cancel();
                }
                endWithViewRunnable.run();
            });
        }

        public void show() {
            handler.post(() -> {
                animateWithViewRunnable.run();
                // The fade-out is scheduled only once show runs on the main thread, so the
                // duration counts from there.
                handler.postDelayed(withViewRunnable, duration);
            });
        }
    }

    /**
     * Static form of hideBottomTextView, called by the dispatch runnables.
     */
    public static void hideBottomTextView(TipManager target) {
        target.hideBottomTextView();
    }

    /**
     * Static form of hideTip2ImageView, called by the dispatch runnables.
     */
    public static void hideTip2ImageView(TipManager target) {
        target.hideTip2ImageView();
    }

    /**
     * Static form of showImageViewContent, called by the dispatch runnables.
     */
    public static void showImageViewContent(TipManager target, Tip tip) {
        // Sets the drawable and message directly, without the fade-in, so the view's alpha is left
        // unchanged.
        target.showImageViewContent(tip);
    }
}
