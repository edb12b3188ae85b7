/*
 * Maps the system font scale to seven levels and uses them to cap text sizes and margins and to
 * show an enlarged popup while a view is long pressed. Every level and size helper reads the scale
 * through getFontScale, which falls back to the application context when none is given. The
 * long-press helpers only install listeners: each press re-checks the level, builds the card in
 * showPopup, and a touch listener on the pressed view dismisses it when that gesture ends.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.ixdezo.audio.AudioSwitcherLayout;
import com.huawei.camera2.ui.element.LottieShadowView;

/**
 * Helpers for users of extra large fonts: the font size level of the system, text sizes limited so that the UI
 * still fits, and an enlarged view of an icon or text shown while it is long pressed.
 */
public final class SuitableAgingUtil {
    private static final String TAG = "SuitableAgingUtil";

    /**
     * Lower bounds of the font scale for each level, tested from the largest down in
     * getCurrentFrontType, so a scale exactly equal to a bound belongs to the higher level.
     */
    private static final float SCALE_BIG = 1.15f;

    private static final float SCALE_LARGE = 1.3f;

    private static final float SCALE_EXTRA_LARGE = 1.45f;

    private static final float SCALE_EXTRA_LARGE_ONE = 1.75f;

    private static final float SCALE_EXTRA_LARGE_TWO = 2.0f;

    private static final float SCALE_EXTRA_LARGE_THREE = 3.2f;

    /**
     * Cap on the font scale for limited texts; it equals the first extra large bound, so at scales
     * of 2.0 or 3.2 text is sized as if the scale were 1.75.
     */
    private static final float MAX_TEXT_SCALE = SCALE_EXTRA_LARGE_ONE;

    /**
     * Base sizes in sp, which limitedSp multiplies by the capped font scale and the display
     * density.
     */
    private static final float LANDSCAPE_TEXT_SIZE_SP = 12f;

    private static final float MODE_NAME_TEXT_SIZE_SP = 14f;

    private static final float VLOG_MUSIC_TEXT_SIZE_SP = 12f;

    private static final float TIPS_TEXT_SIZE_SP = 14f;

    private static final float SCROLL_BAR_TEXT_SIZE_SP = 12f;

    /**
     * Right margin of the mode switcher in dp, before any font scaling.
     */
    private static final float MODE_SWITCHER_MARGIN_DP = 24f;

    /**
     * Icon edge and text size in the popup; the text is set in sp, so it still grows with the full
     * system font scale.
     */
    private static final float LARGE_ICON_DP = 64f;

    private static final float LARGE_TEXT_SP = 24f;

    private static final float POPUP_PADDING_DP = 16f;

    private static final float POPUP_CORNER_DP = 16f;

    /**
     * Popup background colour in ARGB, a translucent black.
     */
    private static final int POPUP_BACKGROUND = 0xCC000000;

    /**
     * The font size levels of the system.
     */
    public enum FrontSizeType {
        /**
         * Declared in ascending order; isExtraLargeFrontSize compares ordinals, so reordering
         * these changes which levels count as extra large.
         */
        NORMAL, BIG_SIZE, LARGE_SIZE, EXTRA_LARGE_SIZE, EXTRA_LARGE_SIZE_ONE, EXTRA_LARGE_SIZE_TWO,
        EXTRA_LARGE_SIZE_THREE
    }

    private SuitableAgingUtil() {
    }

    /**
     * A null context falls back to the application context; if that is also null the scale is
     * taken as 1, which maps to NORMAL.
     */
    private static float getFontScale(Context context) {
        Context target = context == null ? AppUtil.getApplicationContext() : context;
        return target == null ? 1f : target.getResources().getConfiguration().fontScale;
    }

    /**
     * Returns the font size level of the system.
     *
     * @param context a context
     * @return the level
     */
    public static FrontSizeType getCurrentFrontType(Context context) {
        float scale = getFontScale(context);
        // Example: a scale of 1.5 fails the 3.2, 2.0 and 1.75 tests and stops at 1.45, giving
        // EXTRA_LARGE_SIZE; 1.1 falls through to NORMAL.
        if (scale >= SCALE_EXTRA_LARGE_THREE) {
            return FrontSizeType.EXTRA_LARGE_SIZE_THREE;
        }
        if (scale >= SCALE_EXTRA_LARGE_TWO) {
            return FrontSizeType.EXTRA_LARGE_SIZE_TWO;
        }
        if (scale >= SCALE_EXTRA_LARGE_ONE) {
            return FrontSizeType.EXTRA_LARGE_SIZE_ONE;
        }
        if (scale >= SCALE_EXTRA_LARGE) {
            return FrontSizeType.EXTRA_LARGE_SIZE;
        }
        if (scale >= SCALE_LARGE) {
            return FrontSizeType.LARGE_SIZE;
        }
        if (scale >= SCALE_BIG) {
            return FrontSizeType.BIG_SIZE;
        }
        return FrontSizeType.NORMAL;
    }

    /**
     * Whether the font is at one of the aging extra large levels.
     *
     * @return true when extra large
     */
    public static boolean isExtraLargeFrontSize() {
        // Reads the application context's scale; true for any scale from 1.75 up, that is
        // EXTRA_LARGE_SIZE_ONE, TWO or THREE.
        return getCurrentFrontType(null).ordinal() >= FrontSizeType.EXTRA_LARGE_SIZE_ONE.ordinal();
    }

    /**
     * Whether the font is at the first or the second extra large level.
     *
     * @return true at those levels
     */
    public static boolean isExtraLargeTwoOrOneFrontSize() {
        FrontSizeType type = getCurrentFrontType(null);
        // True for scales from 1.75 up to, but not including, 3.2.
        return type == FrontSizeType.EXTRA_LARGE_SIZE_ONE || type == FrontSizeType.EXTRA_LARGE_SIZE_TWO;
    }

    /**
     * Whether the font is at the second or the third extra large level.
     *
     * @return true at those levels
     */
    public static boolean isExtraLargeTwoOrThreeFrontSize() {
        return isExtraLargeTwoOrThreeFrontSize(null);
    }

    /**
     * Whether the font of a context is at the second or the third extra large level.
     *
     * @param context a context
     * @return true at those levels
     */
    public static boolean isExtraLargeTwoOrThreeFrontSize(Context context) {
        FrontSizeType type = getCurrentFrontType(context);
        // True for any scale of 2.0 or more.
        return type == FrontSizeType.EXTRA_LARGE_SIZE_TWO || type == FrontSizeType.EXTRA_LARGE_SIZE_THREE;
    }

    /**
     * Whether the GIF editor's text is to be drawn extra large.
     *
     * @return true when the font is extra large
     */
    public static boolean isARGifExtraLargeFontSize() {
        return isExtraLargeFrontSize();
    }

    /**
     * Converts sp to pixels as the platform would, but with the font scale capped at
     * MAX_TEXT_SCALE; for example, 14 sp at scale 2.0 and density 3 gives 14 × 1.75 × 3 = 73.5 px
     * rather than 84.
     */
    private static float limitedSp(Context context, float sizeSp) {
        // Either the given context or the application context must be non-null here, because its
        // resources supply the density.
        Context target = context == null ? AppUtil.getApplicationContext() : context;
        float scale = Math.min(getFontScale(target), MAX_TEXT_SCALE);
        return sizeSp * scale * target.getResources().getDisplayMetrics().density;
    }

    private static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero instead of rounding, and the context must be non-null.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the text size, in pixels, of landscape texts with an extra large font.
     *
     * @param context a context
     * @return the size in pixels
     */
    public static int getExtraLargeSizeLandScape(Context context) {
        // Rounds to the nearest pixel; for example, 12 sp at scale 1.3 and density 2.75 gives
        // 42.9, which becomes 43.
        return Math.round(limitedSp(context, LANDSCAPE_TEXT_SIZE_SP));
    }

    /**
     * Returns the text size, in pixels, of mode names with an extra large font.
     *
     * @param context a context
     * @return the size in pixels
     */
    public static int getModeNameExtraLargeTextSize(Context context) {
        return Math.round(limitedSp(context, MODE_NAME_TEXT_SIZE_SP));
    }

    /**
     * Returns the text size, in pixels, of the vlog music tips with an extra large font.
     *
     * @param context a context
     * @return the size in pixels
     */
    public static int getVlogMusicLargeTextSize(Context context) {
        return Math.round(limitedSp(context, VLOG_MUSIC_TEXT_SIZE_SP));
    }

    /**
     * Returns the right margin, in pixels, of the mode switcher on landscape screens, larger with an extra large
     * font.
     *
     * @param context a context
     * @param uiType the UI type
     * @return the margin in pixels
     */
    public static int getModeSwitcherLandTvRightPixel(Context context, UiType uiType) {
        // The margin grows only once the application context's level is extra large, and then by
        // at most 1.75; for example, 24 dp at density 3 is 72 px, and times 1.75 that is 126.
        float scale = isExtraLargeFrontSize() ? Math.min(getFontScale(context), MAX_TEXT_SCALE) : 1f;
        return (int) (dpToPx(context, MODE_SWITCHER_MARGIN_DP) * scale);
    }

    /**
     * Sets the text size of a tip, limited for extra large fonts.
     *
     * @param textView the tip's text
     * @param context a context
     */
    public static void setTipsTextSize(TextView textView, Context context) {
        if (textView != null) {
            // Pixel units stop the platform from applying the font scale again on top of
            // limitedSp's capped one.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedSp(context, TIPS_TEXT_SIZE_SP));
        }
    }

    /**
     * Sets the text size of a scroll bar item, limited for extra large fonts.
     *
     * @param textView the item's text
     * @param context a context
     */
    public static void setScrollBarTextSize(TextView textView, Context context) {
        if (textView != null) {
            // Pixel units again, so the capped size is used exactly.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedSp(context, SCROLL_BAR_TEXT_SIZE_SP));
        }
    }

    /**
     * Limits a text size, in pixels, that grew with the font scale to what the largest allowed scale gives.
     *
     * @param textView the text
     * @param context a context
     * @param size the size in pixels, grown with the font scale
     */
    public static void limitationViewSize(TextView textView, Context context, float size) {
        if (textView == null) {
            return;
        }
        // Uses the text view's own context when none is given.
        float scale = getFontScale(context == null ? textView.getContext() : context);
        // Divides out the actual scale and applies the cap; for example, 84 px at scale 2.0
        // becomes 84 × 1.75 / 2.0 = 73.5 px, while sizes at scales of 1.75 or below are kept.
        float limited = scale > MAX_TEXT_SCALE ? size * MAX_TEXT_SCALE / scale : size;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limited);
    }

    /**
     * Limits a text size, in pixels, that grew with the font scale to what the largest allowed scale gives.
     *
     * @param textView the text
     * @param size the size in pixels, grown with the font scale
     */
    public static void limitationViewSize(TextView textView, float size) {
        limitationViewSize(textView, null, size);
    }

    /**
     * Shows the icon or text of a view enlarged while the view is long pressed, when the font is extra large.
     *
     * @param info what to show
     */
    public static void showLargeAtLongPress(SuitableAgingInfo info) {
        if (info == null || info.getView() == null) {
            Log.warn(TAG, "showLargeAtLongPress: no view");
            return;
        }
        // Replaces any earlier long-click listener. The level is checked at each press rather than
        // now, so a later font change still takes effect; returning false leaves the long click
        // unconsumed.
        info.getView().setOnLongClickListener(view -> {
            if (!isExtraLargeFrontSize()) {
                return false;
            }
            showPopup(info);
            return true;
        });
    }

    /**
     * Shows the animation's current picture enlarged while it is long pressed.
     *
     * @param context a context
     * @param lottieView the animation
     * @param title the title to show, may be null
     */
    public static void showLargeAtLongPressLottieView(Context context, LottieShadowView lottieView, String title) {
        // Tints the picture by default.
        showLargeAtLongPressLottieView(context, lottieView, title, true);
    }

    /**
     * Shows the animation's current picture enlarged while it is long pressed.
     *
     * @param context a context
     * @param lottieView the animation
     * @param title the title to show, may be null
     * @param isChangeColor whether the picture is tinted with the text colour
     */
    public static void showLargeAtLongPressLottieView(Context context, LottieShadowView lottieView, String title,
            boolean isChangeColor) {
        if (lottieView == null) {
            return;
        }
        // The animation view itself becomes the view that is long pressed.
        showLargeAtLongPressLottieView(context, lottieView, lottieView, title, isChangeColor);
    }

    /**
     * Shows an animation's current picture enlarged while a layout is long pressed.
     *
     * @param context a context
     * @param layout the layout that is long pressed
     * @param lottieView the animation
     * @param title the title to show, may be null
     * @param isChangeColor whether the picture is tinted with the text colour
     */
    public static void showLargeAtLongPressLottieView(Context context, AudioSwitcherLayout layout,
            LottieShadowView lottieView, String title, boolean isChangeColor) {
        // The cast picks the private View overload; without it, this call would resolve to this
        // same method.
        showLargeAtLongPressLottieView(context, (View) layout, lottieView, title, isChangeColor);
    }

    private static void showLargeAtLongPressLottieView(Context context, View anchor, LottieShadowView lottieView,
            String title, boolean isChangeColor) {
        if (anchor == null || lottieView == null) {
            return;
        }
        anchor.setOnLongClickListener(view -> {
            if (!isExtraLargeFrontSize()) {
                return false;
            }
            // The drawable is read at press time, so the popup shows the frame current at that
            // moment, and the context falls back to the pressed view's.
            showPopup(new SuitableAgingInfo(context == null ? view.getContext() : context, view,
                    lottieView.getDrawable(), title, null).setChangeColor(isChangeColor));
            return true;
        });
    }

    /**
     * Builds a vertical, centred, rounded dark card holding the optional icon, title and toast,
     * shows it centred over the pressed view's window, and ties its dismissal to the end of the
     * same touch gesture.
     */
    private static void showPopup(SuitableAgingInfo info) {
        Context context = info.getContext() == null ? info.getView().getContext() : info.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dpToPx(context, POPUP_PADDING_DP);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(POPUP_BACKGROUND);
        background.setCornerRadius(dpToPx(context, POPUP_CORNER_DP));
        content.setBackground(background);
        Drawable drawable = info.getDrawable();
        if (drawable != null) {
            ImageView icon = new ImageView(context);
            // A copy made from the constant state is mutated so the tint below does not reach
            // drawables that share that state; drawables without a constant state are turned into
            // a bitmap by snapshot.
            Drawable copy = drawable.getConstantState() == null ? snapshot(context, drawable)
                    : drawable.getConstantState().newDrawable().mutate();
            if (info.isChangeColor()) {
                // SRC_IN keeps the icon's alpha shape and fills it with the text colour.
                copy.setColorFilter(info.getTextColor(), PorterDuff.Mode.SRC_IN);
            }
            icon.setImageDrawable(copy);
            int iconSize = dpToPx(context, LARGE_ICON_DP);
            content.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        // The title uses the info's text colour and the toast is always white; addText skips
        // either when it is null or empty.
        addText(content, info.getTitle(), info.getTextColor());
        addText(content, info.getToast(), Color.WHITE);
        // Created without focus, so it does not take key focus from the window beneath it.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        // The root view supplies the window to attach to; CENTER with zero offsets centres the
        // card.
        popup.showAtLocation(info.getView().getRootView(), Gravity.CENTER, 0, 0);
        // This replaces any touch listener on the view, and it removes itself after dismissing, so
        // the next long press installs a fresh one; returning false lets the view still handle the
        // touch.
        info.getView().setOnTouchListener((view, event) -> {
            int action = event.getActionMasked();
            // CANCEL also dismisses, so a gesture taken over by a parent, for example by a scroll,
            // does not leave the popup showing.
            if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
                popup.dismiss();
                view.setOnTouchListener(null);
            }
            return false;
        });
    }

    /**
     * Draws a drawable without a constant state into a bitmap at its intrinsic size, using 64 dp
     * for any side that reports none, such as a width of -1.
     */
    private static Drawable snapshot(Context context, Drawable drawable) {
        int size = dpToPx(context, LARGE_ICON_DP);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The original bounds are saved and restored afterwards, so the source view still draws
        // the drawable where it did before.
        Rect bounds = drawable.copyBounds();
        // Drawing follows the bounds, so they are set to fill the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Appends one centred line of text at 24 sp, which, unlike the limited sizes above, scales
     * with the full system font scale.
     */
    private static void addText(LinearLayout content, String text, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView textView = new TextView(content.getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LARGE_TEXT_SP);
        content.addView(textView);
    }
}
