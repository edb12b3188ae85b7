/*
 * Inflates and fills the rapid-capture toast, which shows a capture time as two digit images.
 * getLayoutId picks the older layout only for Chinese-zone builds running in English or zh_CN.
 * inflate attaches that layout to a parent and returns it. showPrettyToast sets the digit images
 * and font, places the speed label for the device orientation, and makes the toast visible.
 */
package com.huawei.camera.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.RotateLayout;

import java.util.Locale;

public class RapidToastUtil {

    private static boolean isNeedOldLayout() {
        final Locale systemLocale = Locale.getDefault();
        final String systemLanguage = systemLocale.getLanguage();
        // English matches on language alone, in any country, while Chinese must equal zh_CN
        // exactly; other Chinese locales, such as zh_TW, get the new layout.
        final boolean isSystemLanguageEngOrChinese = ((Locale.ENGLISH.getLanguage()).equals(systemLanguage) || (Locale.CHINA).equals(systemLocale));
        return CustomConfigurationUtil.isChineseZone() && isSystemLanguageEngOrChinese;
    }

    public static int getLayoutId() {
        return isNeedOldLayout() ? R.layout.rapid_capture_toast : R.layout.new_rapid_capture_toast;
    }

    public static View inflate(Context context, ViewGroup viewGroup) {
        int layoutId = getLayoutId();
        // With a non-null parent, View.inflate adds the layout to that parent, so the new view is
        // read back as the parent's last child.
        View.inflate(context, layoutId, viewGroup);
        View rapidCaptureToast = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        return rapidCaptureToast;
    }

    public static void showPrettyToast(View toastBase, int orientation, double timeSecond) {
        // Keeps the first three characters of the decimal text, so timeSecond must be below 10 and
        // not in exponent form. For example, 1.25 becomes "1.2", which selects the drawables
        // toast_number_1 and toast_number_2.
        final String time = Double.toString(timeSecond).substring(0, 3);
        Log.i("RapidToast", "showRapidToast2 : " + time);

        View rapidCaptureToast = toastBase.findViewById(R.id.rapid_capture_toast_layout);

        String mDrawableName1 = "toast_number_" + time.substring(0, 1);
        Log.i("RapidToast", "showRapidToast2 mDrawableName1 : " + mDrawableName1);

        // getIdentifier finds the drawable by name at run time and returns 0 when no such resource
        // exists.
        int resID1 = toastBase.getResources().getIdentifier(mDrawableName1, "drawable",
                "com.huawei.camera");

        String mDrawableName2 = "toast_number_" + time.substring(2, 3);
        Log.i("RapidToast", "showRapidToast2 mDrawableName2 : " + mDrawableName2);

        int resID2 = toastBase.getResources().getIdentifier(mDrawableName2, "drawable",
                "com.huawei.camera");

        ImageView image1 = (ImageView) rapidCaptureToast.findViewById(R.id.time_speed_1);
        image1.setImageResource(resID1);

        ImageView image2 = (ImageView) rapidCaptureToast.findViewById(R.id.time_speed_2);
        image2.setImageResource(resID2);

        TextView tv = (TextView) rapidCaptureToast.findViewById(R.id.textview_s);
        if (null != tv) {
            setRapidCaptureTypeFace(tv);
        }

        setOrientation(toastBase, orientation);
        rapidCaptureToast.setVisibility(View.VISIBLE);
    }

    /**
     * An orientation of -1 leaves the layout as it is. For 0 and 180 the label is centred at the
     * top, with the base height as its height. For 90 and 270 it is centred on the right edge,
     * with that height used as its width, and the label is rotated 270 degrees.
     */
    private static void setOrientation(View toastBase, int orientation) {
        Log.v("RapidToast", "orientation" + orientation);
        if (orientation == -1) {
            return;
        }
        RotateLayout textSpeed = (RotateLayout) toastBase.findViewById(R.id.text_speed_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textSpeed.getLayoutParams();
        // addRule keeps rules added earlier, so the old anchors are cleared first; otherwise top
        // and right alignment could both stay set after a rotation.
        deleteRule(lp);

        final int textSpeedBaseHeight = toastBase.getResources().getDimensionPixelSize(R.dimen.text_speed_base_height);
        switch (orientation) {
        case 0:
        case 180:
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(0,
                          toastBase.getResources().getDimensionPixelSize(R.dimen.text_speed_base_height_padding),
                          0,
                          0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = textSpeedBaseHeight;
            textSpeed.setLayoutParams(lp);
            textSpeed.setOrientation(0, false);
            break;

        case 90:
        case 270:
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0,
                          0,
                          toastBase.getResources().getDimensionPixelSize(R.dimen.text_speed_base_height_padding),
                          0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.width = textSpeedBaseHeight;
            textSpeed.setLayoutParams(lp);
            textSpeed.setOrientation(270, false);
            break;
        }
    }

    private static void deleteRule(RelativeLayout.LayoutParams lp) {
        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    }

    private static void setRapidCaptureTypeFace(TextView textview) {
        Resources resources = textview.getContext().getResources();
        Configuration config = resources.getConfiguration();
        Locale currentLocale = config.locale;
        String language = currentLocale.getLanguage();
        String font = null;

        // Language codes are checked with endsWith, so "zh" gets the slim system font and every
        // other language gets Roboto; a null typeface leaves the current font unchanged.
        if(language.endsWith("zh")) {
            font = "/system/fonts/slim.ttf";
        } else {
            font = "/system/fonts/Roboto-Regular.ttf";
        }

        Typeface typeface = Util.createTypeface(font);
        if (typeface != null) {
            textview.setTypeface(typeface);
        }
    }
}
