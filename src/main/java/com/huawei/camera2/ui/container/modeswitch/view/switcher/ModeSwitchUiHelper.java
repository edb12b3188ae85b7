package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.List;

/**
 * an assistant for mode name view/style setting
 */
public class ModeSwitchUiHelper {
    private static final String TAG = "ModeSwitchUiHelper";
    private static final int DOUBLE = 2;
    private static final float DOUBLE_FLOAT = 2f;
    private static final int GRAVITY_LEFT = 3;
    private static final float ALPHA = 0.8f;
    private static final int MAX_LINES_NUM = 2;

    /**
     * Maps the current aging font size level to a left margin; any level not listed falls back to
     * the 64dp margin.
     */
    private int getExtraLargeSizeLeftMargin(@NonNull Context context) {
        int resourcesId;

        switch (SuitableAgingUtil.getCurrentFrontType(context)) {
            case BIG_SIZE:
                resourcesId = R.dimen.mode_list_margin_left_70dp;
                break;
            case LARGE_SIZE:
                resourcesId = R.dimen.mode_list_margin_left_86dp;
                break;
            case EXTRA_LARGE_SIZE:
                resourcesId = R.dimen.mode_list_margin_left_74dp;
                break;
            case EXTRA_LARGE_SIZE_ONE:
            case EXTRA_LARGE_SIZE_TWO:
            case EXTRA_LARGE_SIZE_THREE:
                resourcesId = R.dimen.mode_list_margin_left_78dp;
                break;
            default:
                resourcesId = R.dimen.mode_list_margin_left_64dp;
        }
        return context.getResources().getDimensionPixelSize(resourcesId);
    }

    private LinearLayout.LayoutParams getLayoutParams(boolean shouldHide) {
        LinearLayout.LayoutParams modeViewParams;
        if (shouldHide) {
            modeViewParams = new LinearLayout.LayoutParams(0, 0);
        } else {
            modeViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return modeViewParams;
    }

    /**
     * Largest allowed translateX: the first view's centre sits at the list centre, adjusted by its
     * left margin. Example: width 1080, first view 200 wide, margin 64 gives 540 - 100 - 64 = 376.
     * Empty or null list gives 0.
     */
    private int getMaxX(List<TextView> modeViewList, int modeListWidth) {
        if (CollectionUtil.isEmptyCollection(modeViewList)) {
            return 0;
        }
        View firstView = modeViewList.get(0);
        LinearLayout.LayoutParams firstViewLayoutParams = (LinearLayout.LayoutParams) firstView.getLayoutParams();
        // Integer halving drops odd pixels, so a 201px view counts as 100.
        return modeListWidth / DOUBLE - firstView.getWidth() / DOUBLE - firstViewLayoutParams.leftMargin;
    }

    /**
     * Smallest allowed translateX: the last view's centre reaches the list centre, offset by a
     * simple-mode-dependent margin plus the view's right margin. Empty or null list gives 0.
     */
    private int getMinX(List<TextView> modeViewList, View modeListView, int modeListWidth) {
        if (CollectionUtil.isEmptyCollection(modeViewList)) {
            return 0;
        }
        View lastView = modeViewList.get(modeViewList.size() - 1);
        int marginRight = AppUtil.getDimensionPixelSize(ActivityUtil.isNewSimpleModeOn()
                        ? R.dimen.mode_list_margin_left_68dp : R.dimen.mode_list_margin_left_64dp);
        LinearLayout.LayoutParams lastViewLayoutParams = (LinearLayout.LayoutParams) lastView.getLayoutParams();
        // modeListView width minus half the last view is how far the last view's centre lies from
        // the list's left edge.
        return modeListWidth / DOUBLE - (modeListView.getWidth() - lastView.getWidth() / DOUBLE)
                + marginRight + lastViewLayoutParams.rightMargin;
    }

    /**
     * mark the mode name view as selected or not and update its typeface
     *
     * @param modeTitle the mode name view
     * @param isHighlight the highLight value
     */
    public static void setModeTitleSelected(TextView modeTitle, boolean isHighlight) {
        if (modeTitle == null) {
            return;
        }
        if (isHighlight) {
            Log.debug(TAG, "selectMode:|" + modeTitle.getText());
            modeTitle.setSelected(true);
            modeTitle.setTypeface(TypefaceUtil.getHeavyTypeface());
        } else {
            modeTitle.setSelected(false);
            modeTitle.setTranslationY(0);
            modeTitle.setTypeface(TypefaceUtil.getRegularTypeface());
            modeTitle.setContentDescription(modeTitle.getText());
        }
        modeTitle.invalidate();
    }

    /**
     * get the mode name view that nearest to center of the mode shelf
     *
     * @param modeViewList modeName views list, contain parent view and all the child view
     * @param screenWidth the window content width
     * @return the mode name view that nearest to center of the mode shelf
     */
    public TextView findNearestViewToCenter(List<TextView> modeViewList, int screenWidth) {
        // The tag of every view must be a Float set by updateCenterValueForViews, or the cast
        // throws. An empty list returns null.
        if (modeViewList == null) {
            return null;
        }
        TextView nearestView = null;
        // Ties keep the earlier view, since only a strictly smaller distance replaces the current
        // one.
        float minDistance = Integer.MAX_VALUE;
        for (TextView currentView : modeViewList) {
            float distance = Math.abs((float) currentView.getTag() - 0.5f * screenWidth);
            if (distance < minDistance) {
                nearestView = currentView;
                minDistance = distance;
            }
        }
        return nearestView;
    }

    /**
     * get index of mode title in mode view list
     *
     * @param modeViewList modeSelect views list, contain parent view and all the child view
     * @param modeTitle modeTitle for mode switch
     * @return index of mode title in mode view list
     */
    public int getIndexByTitle(List<TextView> modeViewList, String modeTitle) {
        // Returns the first matching position, or -1 when the title is absent or either argument
        // is null.
        int index = -1;
        if (modeTitle != null && modeViewList != null) {
            String title;
            int listSize = modeViewList.size();

            for (int i = 0; i < listSize; i++) {
                // Null entries or null text are treated as non-matching rather than throwing.
                title = (modeViewList.get(i) != null) && (modeViewList.get(i).getText() != null)
                        ? modeViewList.get(i).getText().toString() : null;
                if (modeTitle.equals(title)) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     *  get a valid mode index
     *
     * @param minIndex the minimum index in current views list
     * @param maxIndex the maximum index in current views list
     * @param index the potential index
     * @return a valid mode index
     */
    public int getValidIndex(int minIndex, int maxIndex, int index) {
        if (index >= maxIndex) {
            return maxIndex;
        }
        if (index <= minIndex) {
            return minIndex;
        }
        return index;
    }

    /**
     * get the valid value of mode bar translateX
     *
     * @param translateX the original translateX value
     * @param modeViewList modeSelect views list, contain parent view and all the child view
     * @param modeListView the temp view that show current mode name view
     * @param modeListWidth the view's width of getting a valid value
     * @return the real translateX value
     */
    public float getValidTranslateX(float translateX, List<TextView> modeViewList,
                                    View modeListView, int modeListWidth) {
        // minX is checked first, so if minX > maxX the result is always minX.
        int minX = getMinX(modeViewList, modeListView, modeListWidth);
        int maxX = getMaxX(modeViewList, modeListWidth);
        if (translateX < minX) {
            return minX;
        }
        if (translateX > maxX) {
            return maxX;
        }
        return translateX;
    }

    /**
     * get the modeView with modeTitle
     *
     * @param modeViewList modeSelect views list, contain parent view and all the child view
     * @param modeTitle modeTitle for mode switch
     * @return the modeView with modeTitle
     */
    public TextView getViewByTitle(List<TextView> modeViewList, String modeTitle) {
        if (modeTitle == null || modeViewList == null) {
            return null;
        }
        String title;
        // Unlike getIndexByTitle, a null element here would throw.
        for (TextView textView : modeViewList) {
            title = (textView.getText() != null) ? textView.getText().toString() : null;
            if (modeTitle.equals(title)) {
                return textView;
            }
        }
        return null;
    }

    /**
     * set child view selected after update value selected
     *
     * @param modeViewList modeSelect views list, contain parent view and all the child view
     * @param modeTitle modeTitle for mode switch
     * @param context the context for get color resource
     */
    public void setChildViewSelected(List<TextView> modeViewList, String modeTitle, Context context) {
        String title;
        ValueUtil.debugLog("setChildViewSelected: ", modeTitle, TAG);
        if (modeViewList == null) {
            return;
        }
        for (TextView textView : modeViewList) {
            title = (textView.getText() != null) ? textView.getText().toString() : null;
            setModeTitleSelected(textView, (modeTitle != null) && modeTitle.equals(title));
        }
    }

    /**
     * change modeName title layout for Landscape mode, used in function {@code setModeTitleViewParamsLandscape}
     *
     * @param view modeName title view
     * @param modeViewParams layoutParams of modeName title view
     * @param orientation orientation of system
     */
    public void setModeTitleForLandScapeMode(View view, LinearLayout.LayoutParams modeViewParams, int orientation) {
        if (!(view instanceof VerticalTextView)) {
            return;
        }
        int gravityId;
        VerticalTextView verticalTextView = (VerticalTextView) view;
        if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
            // single gravity measure by length
            modeViewParams.height = (int) UiUtil.measureSingleLineTextWidth((TextView) view);
            // single line layout
            modeViewParams.width = AppUtil.getDimensionPixelSize(R.dimen.mode_switch_view_width_18dp);
            // single line gravity configure
            gravityId = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            // GRAVITY_LEFT is 3, matching Gravity.LEFT.
            modeViewParams.gravity = GRAVITY_LEFT;
            modeViewParams.height = AppUtil.getDimensionPixelSize(ProductTypeUtil.isFoldProductWithFullDisp() ?
                    R.dimen.mode_switch_two_line_height_fold : R.dimen.mode_switch_two_line_height);
            modeViewParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            // Non-Chinese titles may wrap to two lines and are ellipsized at the end.
            verticalTextView.setMaxLines(2);
            verticalTextView.setEllipsize(TextUtils.TruncateAt.END);
            verticalTextView.setSingleLine(false);
            verticalTextView.setAllCaps(true);
            verticalTextView.setIncludeFontPadding(false);
            verticalTextView.lockScroll();

            // Only exactly 90 uses left gravity; every other orientation uses right.
            if (orientation == 90) {
                gravityId = Gravity.BOTTOM | Gravity.LEFT;
            } else {
                gravityId = Gravity.BOTTOM | Gravity.RIGHT;
            }
        }
        verticalTextView.setGravity(gravityId);
    }

    /**
     * layout modeViews except the current template options mode.
     *
     * @param uiType uiType of current configuration
     * @param view modeName title view
     * @param parentLayoutWidth the width of parent layout of modeName title view
     * @param shouldHide should modeName view be hidden
     * @param marginLeftEnable true to drop the left margin of modeViews
     */
    public void setModeTitleViewParams(UiType uiType, @NonNull View view, int parentLayoutWidth,
                                       boolean shouldHide, boolean marginLeftEnable) {
        // Hidden views get 0x0 params; the margin and measured width below still apply to them.
        LinearLayout.LayoutParams modeViewParams = getLayoutParams(shouldHide);

        // marginLeftEnable true means no left margin at all.
        int marginLeft = 0;
        if (!marginLeftEnable) {
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                if (!ActivityUtil.isNewSimpleModeOn()) {
                    marginLeft = getExtraLargeSizeLeftMargin(view.getContext());
                } else {
                    marginLeft = view.getResources().getDimensionPixelSize(R.dimen.mode_list_margin_left_68dp);
                }
            } else {
                marginLeft = view.getResources().getDimensionPixelSize(
                        ActivityUtil.isNewSimpleModeOn() ? R.dimen.mode_list_margin_left_68dp
                                : R.dimen.mode_list_margin_left_64dp);
            }
        }
        if (view instanceof TextView) {
            int singlelineTextWidth = (int) UiUtil.measureSingleLineTextWidthForHighAbstractText((TextView) view);
            // A non-positive measurement keeps WRAP_CONTENT, or 0 when hidden.
            if (singlelineTextWidth > 0) {
                modeViewParams.width = singlelineTextWidth;
            }
        }
        modeViewParams.setMargins(marginLeft, 0, 0, 0);
        view.setLayoutParams(modeViewParams);
    }

    /**
     * layout modeViews except the current template options mode.
     *
     * @param uiType uiType of current configuration
     * @param view modeName title view
     * @param orientation the orientation of window
     * @param shouldHide should modeName view be hidden
     * @param marginLeftEnable true to drop the left margin of modeViews
     */
    public void setModeTitleViewParamsLandscape(UiType uiType, @NonNull View view, int orientation, boolean shouldHide,
                                                boolean marginLeftEnable) {
        // Titles are vertical on TAH_FULL always, and on LAND_PAD only at 90 or 270 degrees.
        boolean isVerticalModeTitle = (uiType == UiType.TAH_FULL
                || (uiType == UiType.LAND_PAD && orientation % 180 != 0));
        LinearLayout.LayoutParams modeViewParams = getLayoutParams(shouldHide);

        int marginLeft = 0;
        int marginRight = 0;
        if (!marginLeftEnable) {
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                if (!ActivityUtil.isNewSimpleModeOn()) {
                    marginLeft = getExtraLargeSizeLeftMargin(view.getContext());
                } else {
                    marginLeft = view.getResources().getDimensionPixelSize(R.dimen.mode_list_margin_left_68dp);
                }
            } else {
                marginLeft = view.getResources().getDimensionPixelSize(
                        ActivityUtil.isNewSimpleModeOn() ? R.dimen.mode_list_margin_left_68dp
                                : R.dimen.mode_list_margin_left_64dp);
            }
        }

        if (view instanceof TextView) {
            int singlelineTextWidth = (int) UiUtil.measureSingleLineTextWidthForHighAbstractText((TextView) view);
            if (singlelineTextWidth > 0) {
                if (isVerticalModeTitle) {
                    if (AppUtil.isLayoutDirectionRtl()) {
                        marginRight = SuitableAgingUtil.getModeSwitcherLandTvRightPixel(view.getContext(), uiType);
                    }
                    // Vertical titles drop the left margin; in RTL they get a right margin
                    // instead.
                    setModeTitleForLandScapeMode(view, modeViewParams, orientation);
                    marginLeft = 0;
                } else {
                    modeViewParams.width = singlelineTextWidth;
                    modeViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
            }
        }
        modeViewParams.setMargins(marginLeft, 0, marginRight, 0);
        view.setLayoutParams(modeViewParams);
    }

    /**
     * update textSize and gravity for the modeViews so that the direction match the Locale
     *
     * @param uiType uiType of current configuration
     * @param view the modeName title view
     * @param tag the string of the modeName title view
     * @param isTemplateOption whether the modeName view is selected
     * @param isLandscape whether it is in landscape mode
     */
    public void setTextType(@NonNull UiType uiType, @NonNull TextView view, @Nullable String tag, boolean isTemplateOption,
                            boolean isLandscape) {
        int textSize;

        // Single line is set before the text; setModeTitleForLandScapeMode may later reset it for
        // vertical non-Chinese titles.
        view.setSingleLine();
        view.setText(tag);

        // non-Chinese mode titles on TAH_FULL may break and hyphenate
        if (!LocalizeUtil.isChineseSimplifiedAndTraditional()
                && uiType == UiType.TAH_FULL) {
            view.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            view.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
            if (LocalizeUtil.isRussian()) {
                textSize = AppUtil.getDimensionPixelSize(
                        ActivityUtil.isNewSimpleModeOn() ? R.dimen.mode_switch_text_size_14sp
                                : R.dimen.mode_switch_text_size_12sp);
            } else {
                textSize = AppUtil.getDimensionPixelSize(
                        ActivityUtil.isNewSimpleModeOn() ? R.dimen.mode_switch_text_size_14sp
                                : R.dimen.mode_switch_text_size_10sp);
            }
        } else if (!LocalizeUtil.isChineseSimplifiedAndTraditional()
                && !LocalizeUtil.isEnglish()
                && uiType == UiType.LAND_PAD) {
            int textSizeId = ActivityUtil.isNewSimpleModeOn() ? R.dimen.mode_switch_text_size_14sp : R.dimen.mode_switch_text_size_9sp;
            textSize = AppUtil.getDimensionPixelSize(textSizeId);
        } else {
            boolean isNewSimpleModeOn = ActivityUtil.isNewSimpleModeOn();
            if (isLandscape) {
                textSize = isNewSimpleModeOn ? AppUtil.getDimensionPixelSize(R.dimen.mode_switch_text_size_14sp)
                        : SuitableAgingUtil.getExtraLargeSizeLandScape(view.getContext());
            } else {
                textSize = !isNewSimpleModeOn ? SuitableAgingUtil.getModeNameExtraLargeTextSize(view.getContext()) :
                        AppUtil.getDimensionPixelSize(R.dimen.mode_switch_text_size_14sp);
            }
        }
        // The dimension is already in pixels, so it is applied as PX to avoid scaling twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
        // setTextAppearance can override size and color, so the text color is set again right
        // after it; size is not.
        view.setTextAppearance(2131952143);
        view.setTextColor(view.getResources().getColorStateList(R.color.template_option_set, null));
        // Selection runs last so its typeface wins over the typeface from the text appearance.
        setModeTitleSelected(view, isTemplateOption);
    }

    /**
     * update offset of modeViews for their 'centerValue'. centerValue of a view is
     * positionVectorOnX after the view get to the exact center
     *
     * @param offset the offset of view
     * @param modeViewList modeName views list, contain parent view and all the child view
     * @param isLandscape whether it is in landscape mode
     */
    public void updateCenterValueForViews(float offset, List<TextView> modeViewList, boolean isLandscape) {
        // Stores each view's centre X, shifted by offset, as a Float tag; findNearestViewToCenter
        // depends on this.
        if (CollectionUtil.isEmptyCollection(modeViewList)) {
            return;
        }

        float viewWidth;
        for (TextView textView : modeViewList) {
            viewWidth = textView.getWidth();
            if (isLandscape && !LocalizeUtil.isChineseSimplifiedAndTraditional()) {
                // In landscape non-Chinese titles, the measured text width replaces the view
                // width, which may differ from the rotated or wrapped text.
                viewWidth = UiUtil.measureTextWidthForLandScapMode(textView);
            }
            // Example: x 300, offset -50, width 120 gives tag 310.
            textView.setTag(textView.getX() + offset + viewWidth / DOUBLE_FLOAT);
        }
    }
}
