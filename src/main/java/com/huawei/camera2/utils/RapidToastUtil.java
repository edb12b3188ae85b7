/*
 * Builds and shows the rapid-capture toast, which shows the capture rate as two digit images, and
 * its rotated preview background. The caller first adds the views to a parent with inflate or
 * inflatePreviewBackground, then passes the view it gets back to showPrettyToast or
 * showPrettyPreviewBackground. Both show methods look up children by id inside that view and make
 * them visible. The toast layout depends on the zone, the default locale and the launch source.
 * Its position and rotation follow the device orientation in degrees, and -1 leaves the current
 * placement as it is.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.commonui.RotateLayout;

import java.util.Locale;

public class RapidToastUtil {
    /**
     * The drawable names are this prefix plus one digit character taken from the capture rate,
     * looked up at run time with getIdentifier.
     */
    private static final String NUMBER_PREFIX = "toast_number_";

    /**
     * True only in the Chinese zone when the app was not started from global, and only if the
     * default language is English or the locale is exactly Chinese with China's country code;
     * getLayoutId uses this to pick between the two toast layouts.
     */
    private static boolean isNeedOldLayout() {
        boolean isChineseOrEnglish = (Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())
                || (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())
                        && Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())));
        return CustomConfigurationUtil.isChineseZone() && isChineseOrEnglish && !Util.isStartFromGlobal();
    }

    public static int getLayoutId() {
        return isNeedOldLayout() ? R.layout.reset_level_3015_capture_rapid_toast
                : R.layout.reset_level_3015_capture_rapid_toast_all;
    }

    public static View inflate(Context mContext, ViewGroup parentViewGroup) {
        int layoutId = getLayoutId();
        // With a non-null parent, View.inflate attaches the new view and returns the parent
        // itself, so the new toast is fetched as the parent's last child.
        View.inflate(mContext, layoutId, parentViewGroup);
        return parentViewGroup.getChildAt(parentViewGroup.getChildCount() - 1);
    }

    public static View inflatePreviewBackground(Context mContext, ViewGroup parentViewGroup) {
        // Unlike inflate, this returns what View.inflate returns, which is the parent group;
        // showPrettyPreviewBackground then searches that group by id.
        return View.inflate(mContext, R.layout.reset_level_3015_capture_rapid_preview_background,
                parentViewGroup);
    }

    public static void showPrettyToast(View rapidView, int degrees, double captureFPS) {
        View rapidToastView = rapidView.findViewById(R.id.uniontoast);

        String captureFPSStr = Double.toString(captureFPS);
        Log.i("RapidToast", "showRapidToast2 : " + captureFPSStr);

        // Double.toString always gives at least three characters, so this keeps the first digit,
        // the point and the next character. For example, 7.5 gives "7.5", and the drawables become
        // toast_number_7 and toast_number_5.
        captureFPSStr = captureFPSStr.substring(0, 3);
        Log.i("RapidToast", "showRapidToast2 : " + captureFPSStr);
        String mDrawableName1 = NUMBER_PREFIX + captureFPSStr.substring(0, 1);
        Log.i("RapidToast", "showRapidToast2 mDrawableName1 : " + mDrawableName1);
        int resID1 = rapidView.getResources().getIdentifier(mDrawableName1, "drawable",
                "com.huawei.camera");
        String mDrawableName2 = NUMBER_PREFIX + captureFPSStr.substring(2, 3);
        Log.i("RapidToast", "showRapidToast2 mDrawableName2 : " + mDrawableName2);
        int resID2 = rapidView.getResources().getIdentifier(mDrawableName2, "drawable",
                "com.huawei.camera");
        // getIdentifier returns 0 when no drawable has that name, so the second digit falls back
        // to a fixed drawable instead of an empty image.
        if (resID2 == 0) {
            resID2 = R.drawable.toast_number_64;
        }

        ImageView mToastNumber1 = (ImageView) rapidToastView.findViewById(R.id.imgcompat1);
        mToastNumber1.setImageResource(resID1);
        ImageView mToastNumber2 = (ImageView) rapidToastView.findViewById(R.id.imgcompat2);
        mToastNumber2.setImageResource(resID2);

        TextView rapidCaptureText = (TextView) rapidToastView.findViewById(R.id.transfer_progress_text);
        if (rapidCaptureText != null) {
            setRapidCaptureTypeFace(rapidCaptureText);
        }

        // Placement is done before the toast is made visible, so it does not first show in its old
        // position.
        setOrientation(rapidView, degrees);
        rapidToastView.setVisibility(View.VISIBLE);
    }

    public static void showPrettyPreviewBackground(View rapidView, int degrees, Drawable background) {
        ImageView rapidPreviewBackground = (ImageView) rapidView
                .findViewById(R.id.reset_level_3015_capture_rapid_preview_background);
        RotateLayout rapidPreviewBackgroundRotateLayout = (RotateLayout) rapidView
                .findViewById(R.id.reset_level_3015_capture_rapid_preview_background_RotateLayout);

        rapidPreviewBackground.setBackground(background);
        rapidPreviewBackgroundRotateLayout.setOrientation(degrees, false);
        rapidPreviewBackground.setVisibility(View.VISIBLE);
    }

    private static void setOrientation(View rapidView, int degrees) {
        Log.v("RapidToast", "orientation" + degrees);
        // -1 keeps the rotate layout's current rules, margins and size.
        if (degrees == -1) {
            return;
        }

        RotateLayout rapidLayoutRotateLayout = (RotateLayout) rapidView
                .findViewById(R.id.reset_level_3015_capture_rapid_toast_RotateLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rapidLayoutRotateLayout.getLayoutParams();
        // The same LayoutParams object is reused on every call, so rules from an earlier
        // orientation, such as ALIGN_PARENT_TOP, must be removed before the new ones are added or
        // both sets would apply.
        deleteRule(params);
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = rapidView.getResources().getDimensionPixelSize(R.dimen.rapid_capture_toast_height);
        switch (degrees) {
        case 0:
        case 180:
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            params.setMargins(0, rapidView.getResources().getDimensionPixelSize(R.dimen.rapid_capture_toast_margin_top),
                    0, 0);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.width = width;
            params.height = height;
            rapidLayoutRotateLayout.setLayoutParams(params);
            rapidLayoutRotateLayout.setOrientation(0, false);
            break;
        case 90:
        case 270:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0,
                    rapidView.getResources().getDimensionPixelSize(R.dimen.rapid_capture_toast_margin_right), 0);

            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Width and height are swapped because the content is turned by 270 degrees, so the
            // fixed toast height becomes the on-screen width. Both 90 and 270 use the same
            // right-edge placement and rotation.
            params.height = width;
            params.width = height;
            rapidLayoutRotateLayout.setLayoutParams(params);
            rapidLayoutRotateLayout.setOrientation(270, false);
            break;
        default:
            break;
        }
    }

    private static void deleteRule(RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    }

    private static void setRapidCaptureTypeFace(TextView rapidCaptureText) {
        Configuration tConfiguration = rapidCaptureText.getContext().getResources().getConfiguration();
        Locale loc = tConfiguration.locale;
        String typeFacePath = null;
        // The font is chosen from the configuration's locale language, and the text keeps its
        // current typeface if createTypeface returns null.
        if (loc.getLanguage().endsWith("zh")) {
            typeFacePath = "/system/fonts/slim.ttf";
        } else {
            typeFacePath = "/system/fonts/Roboto-Regular.ttf";
        }
        Typeface typeFace = Util.createTypeface(typeFacePath);
        if (typeFace != null) {
            rapidCaptureText.setTypeface(typeFace);
        }
    }

}
