/*
 * Static helpers that inflate, fill and place the rapid-capture toast and its preview background.
 * showPrettyToast turns the capture time into two digit images, then setOrientation pins the
 * rotating toast to the top in upright orientations or to the right edge when rotated. When ultra
 * snapshot is supported, the margins and sizes come from the preview geometry: the preview top gap
 * from getMarginTop and the preview height from the main view width times the recommended screen
 * ratio. Every geometry helper falls back to a fresh UiInfo when the model or its UiInfo is null.
 */
package com.huawei.camera2.ui.utils;

import com.huawei.rapidcapture.RecommendScreenSizeUtil;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.Util;

import zoom.ZoomCapabilityManager;

import java.util.Locale;

public class RapidToastUtil {

    private static final String TAG = "RapidToast";
    private static final double HALF_DIVIDE = 0.5;
    private static final int INT_2 = 2;
    private static final int INT_3 = 3;
    private static final String NUMBER_PREFIX = "toast_number_";
    private static final int PREVIEW_SURFACE_GAP_PADDING = 2;

    private RapidToastUtil() {
    }

    /**
     * Returns the model's current UiInfo, or a new one built from the context when the model is
     * null or holds no UiInfo.
     */
    private static UiInfo checkValidData(Context context, BaseUiModel model) {
        return (model == null || model.getUiInfo().get() == null) ?
                new UiInfo(context) : model.getUiInfo().get();
    }

    /**
     * A subject of 0 clears each alignment rule that setOrientation may have added before, so
     * switching between upright and rotated does not leave conflicting rules.
     */
    private static void deleteRule(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    }

    private static int getHeight(Context context, BaseUiModel model) {
        UiInfo uiInfo = checkValidData(context, model);
        float ratio = (float) RecommendScreenSizeUtil.getSupportedRecommendScreenRatio(context);

        // With a main view width of 1080 and a ratio of 1.5, the height is ceil(1620.0) = 1620.
        int height = (int) Math.ceil(uiInfo.mainViewWidth * ratio);
        IntLog.debugInt("height = ", height, TAG);
        return height;
    }

    private static int getHorizontalToastTopMargin(Context context, View view, BaseUiModel model) {
        UiInfo uiInfo = checkValidData(context, model);
        // UNSPECIFIED specs let the view report its natural size before it has been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredWidth();

        int marginTop = getMarginTop(context, model);
        float ratio = (float) RecommendScreenSizeUtil.getSupportedRecommendScreenRatio(context);

        // Centres the toast on the preview: half the preview height plus the top gap, minus half
        // the measured width; with a width of 1080, a ratio of 1.5, a gap of 100 and a measured
        // width of 200, the result is ceil(810 + 100 - 100) = 810.
        int toastTopMargin = (int) Math.ceil(uiInfo.mainViewWidth * ratio * HALF_DIVIDE + marginTop -
                height * HALF_DIVIDE);
        IntLog.debugInt("toastTopMargin = ", toastTopMargin, TAG);
        return toastTopMargin;
    }

    private static int getLayoutId() {
        // The old layout is used only when the zone is Chinese, the default language is English or
        // Chinese with country CN, and isStartFromGlobal is false.
        if (isNeedOldLayout()) {
            return R.layout.layout_rapidtoast;
        } else {
            return R.layout.layout_rapidtoast2;
        }
    }

    private static int getMarginTop(Context context, BaseUiModel model) {
        float ratio = (float) RecommendScreenSizeUtil.getSupportedRecommendScreenRatio(context);
        Log.debug(TAG, "ratio = " + ratio);
        int marginTop = PreviewMarginCalculator.calculateMarginTop(model, ratio);
        Log.debug(TAG, "marginTop = " + marginTop);

        int statusBarHeight = PreviewMarginCalculator.getStatusBarHeight(model);
        Log.debug(TAG, "statusBarHeight = " + statusBarHeight);
        // With a margin of 150 and a status bar of 60, this gives 90, which becomes 92; with a
        // margin of 40, the result is -20, which becomes 0.
        int calcuMarginTop = marginTop - statusBarHeight;
        // A positive margin gets the preview surface gap padding added.
        calcuMarginTop = (calcuMarginTop <= 0) ? 0 : calcuMarginTop + PREVIEW_SURFACE_GAP_PADDING;
        IntLog.debugInt("calcuMarginTop = ", calcuMarginTop, TAG);
        return calcuMarginTop;
    }

    public static View inflate(@NonNull Context context, @NonNull ViewGroup parentView) {
        // View.inflate with a parent attaches the layout and returns the parent, so the new layout
        // is taken as the parent's last child.
        View.inflate(context, getLayoutId(), parentView);
        return parentView.getChildAt(parentView.getChildCount() - 1);
    }

    public static View inflatePreviewBackground(Context context, ViewGroup viewGroup) {
        // With a non-null group, View.inflate returns that group rather than the inflated
        // background.
        return View.inflate(context, R.layout.layout_previewbackground, viewGroup);
    }

    private static boolean isNeedOldLayout() {
        boolean isEnglish = Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
        boolean isChinese = Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) &&
                Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
        boolean isChineseLocal = isEnglish || isChinese;
        return CustomConfigurationUtil.isChineseZone() && isChineseLocal && !Util.isStartFromGlobal();
    }

    private static void setOrientation(View view, int orientation, BaseUiModel model) {
        IntLog.debugInt("orientation", orientation, TAG);
        // An unknown orientation leaves the toast's current placement untouched.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        RotateLayout layout = view.findViewById(R.id.rapid_toast);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        deleteRule(lp);
        // This single dimension is the toast band's thickness: its height when upright and its
        // width when rotated.
        int width = view.getResources().getDimensionPixelSize(R.dimen.layout_rapidtoast_margin_height);
        switch (orientation) {
            case 0:
            case 180:
                int margin = view.getResources().getDimensionPixelSize(R.dimen.layout_rapidPicture_margin);
                // With ultra snapshot, the top margin follows the preview's top gap plus a fixed
                // offset; otherwise it is a fixed resource margin.
                int toastAddMargin = ZoomCapabilityManager.isUltraSnapshotSupported() ? getMarginTop(
                        view.getContext(), model) + view.getResources().getDimensionPixelSize(
                                R.dimen.layout_rapidPicture_margin_top2) : margin;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.setMargins(0, toastAddMargin, 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = width;
                layout.setLayoutParams(lp);
                // Both 0 and 180 use rotation 0, so the upright toast is never drawn upside down.
                layout.setOrientation(0, false);
                break;
            case 90:
            case 270:
                int horizontalAddMargin = view.getResources().getDimensionPixelSize(
                        R.dimen.layout_rapidPicture_margin2);
                int toastAddMargin2 = 0;
                // With ultra snapshot, the computed top margin replaces vertical centring and a
                // different right margin is used; otherwise the top margin stays 0 and
                // CENTER_VERTICAL is added below.
                if (ZoomCapabilityManager.isUltraSnapshotSupported()) {
                    toastAddMargin2 = getHorizontalToastTopMargin(view.getContext(), view, model);
                    horizontalAddMargin = view.getResources().getDimensionPixelSize(
                            R.dimen.layout_rapidPicture_margin_top);
                }
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.setMargins(0, toastAddMargin2, horizontalAddMargin, 0);
                if (!ZoomCapabilityManager.isUltraSnapshotSupported()) {
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = width;
                layout.setLayoutParams(lp);
                layout.setOrientation(orientation, false);
                break;
            default:
                break;
        }
    }

    private static void setRapidCaptureTypeFace(TextView textView) {
        // The font depends on the first configured locale: a language ending in "zh" gets the slim
        // font, and any other gets Roboto. When createTypeface yields null, the text keeps its
        // current typeface.
        Locale locale = textView.getContext().getResources().getConfiguration().getLocales().get(0);
        String language = locale != null ? locale.getLanguage() : "";
        Typeface typeface;
        if (language.endsWith("zh")) {
            typeface = Util.createTypeface("/system/fonts/slim.ttf");
        } else {
            typeface = Util.createTypeface("/system/fonts/Roboto-Regular.ttf");
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void showPrettyPreviewBackground(View view, int orientation,
                                                   Drawable drawable, BaseUiModel model) {
        if (view == null) {
            Log.error(TAG, "showPrettyPreviewBackground: view is null!");
            return;
        }
        ImageView imageView = view.findViewById(R.id.pretty_rapid);
        RotateLayout rotateLayout = view.findViewById(R.id.capture_wrap_layout);
        // Only with ultra snapshot is the background's wrapper resized, to the preview height and
        // placed below the preview's top gap, and only if its parent is a RelativeLayout.
        if (ZoomCapabilityManager.isUltraSnapshotSupported() &&
            rotateLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            Context context = view.getContext();
            int gap = getMarginTop(context, model);
            int layoutHeight = getHeight(context, model);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rotateLayout.getLayoutParams();
            layoutParams.topMargin = gap;
            layoutParams.height = layoutHeight;
            rotateLayout.setLayoutParams(layoutParams);
        }
        imageView.setBackground(drawable);
        // As with the toast, 180 maps to rotation 0, while 90 and 270 are passed through.
        if (orientation == 0 || orientation == 180) {
            rotateLayout.setOrientation(0, false);
        } else {
            rotateLayout.setOrientation(orientation, false);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    public static void showPrettyToast(View view, int orientation, double captureTime,
                                       BaseUiModel model) {
        if (view == null) {
            Log.error(TAG, "view is null");
            return;
        }
        // For a capture time of 1.25, the string "1.25" is cut to "1.2", and characters 0 and 2
        // select drawables toast_number_1 and toast_number_2; the middle character is skipped as
        // the decimal point.
        String number = Double.toString(captureTime);
        if (number.length() < INT_3) {
            Log.error(TAG, "elapsed time is incorrect");
            return;
        }
        Log.debug(TAG, "showRapidToast2 : " + number);
        number = number.substring(0, INT_3);
        Log.debug(TAG, "showRapidToast2 : " + number);
        String digitId = NUMBER_PREFIX + number.substring(0, 1);
        Log.debug(TAG, "showRapidToast2 drawableName1 : " + digitId);
        int resId = view.getResources().getIdentifier(digitId, "drawable", "com.huawei.camera");
        // Holds the resource for the seconds digit; unlike the tenths digit, it gets no fallback
        // when the lookup returns 0.
        int digit2 = resId;
        digitId = NUMBER_PREFIX + number.substring(INT_2, INT_3);
        Log.debug(TAG, "showRapidToast2 drawableName2 : " + digitId);
        resId = view.getResources().getIdentifier(digitId, "drawable", "com.huawei.camera");
        // getIdentifier returns 0 when no drawable has that name, so a missing tenths digit shows
        // the empty drawable instead.
        resId = (resId == 0) ? R.drawable.android_notify_empty : resId ;

        View toastLayout = view.findViewById(R.id.pretty_toast);
        ImageView image = toastLayout.findViewById(R.id.pretty_seconds_digit);
        image.setImageResource(digit2);
        ImageView image2 = toastLayout.findViewById(R.id.pretty_tenths_digit);
        image2.setImageResource(resId);

        TextView pointLabel = toastLayout.findViewById(R.id.pretty_point_label);
        if (pointLabel != null) {
            setRapidCaptureTypeFace(pointLabel);
        }

        // The toast is positioned for the current orientation before it becomes visible, so it
        // does not first appear at its old placement.
        setOrientation(view, orientation, model);

        toastLayout.setVisibility(View.VISIBLE);
    }
}
