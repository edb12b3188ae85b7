package com.huawei.camera2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A util class of view to support some function.
 */

public class ViewUtil {

    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * Caches the locale language so the special titles are loaded only again after the language
     * changes.
     */
    private static String lastLanguage = "";

    private static String slowMotionTitle = "";
    private static List<String> brazilTitles = new ArrayList<>();

    private ViewUtil() {

    }

    /**
     * Finds the visible child under the given point
     *
     * @param recyclerView the target view
     * @param x            the x axis of point
     * @param y            the y axis of point
     * @return The visible child under point or null if no matching child is found
     */
    @Nullable
    public static View findChildViewUnder(@NonNull RecyclerView recyclerView, int x, int y) {
        // Only logs the RecyclerView's own hit test, using local coordinates; the result comes
        // from the loop below, which uses screen coordinates.
        Rect rect = new Rect();
        recyclerView.getGlobalVisibleRect(rect);
        Log.info(TAG, "child view under rawX " + x + " rawY " + y + " under rect:" + rect + " is"
                + recyclerView.findChildViewUnder(x - rect.left, y - rect.top) + " child count:"
                + recyclerView.getChildCount());
        int childCount = recyclerView.getChildCount();
        // Children are checked in index order, so where children overlap the lowest index wins.
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (isPointInsideView(x, y, child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Given a view and a point on a screen, find out if it's on that view or not
     *
     * @param pointX the on-screen x
     * @param pointY the on-screen y
     * @param view   the view under test
     * @return true if the point is on the view
     */
    public static boolean isPointInsideView(int pointX, int pointY, View view) {
        // Compares against the visible part on screen only, so a point over a clipped or hidden
        // part is outside.
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(pointX, pointY);
    }

    /**
     * Remove view from container.
     */
    public static void removeViewFromParent(@Nullable View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Reset the hyphenation frequency of some special titles, for example slow-motion in Belarus.
     *
     * @param cardText the title text view.
     * @param context  the context used to load the special titles.
     * @param isDisable a flag to disable hyphen.
     */
    public static void resetHyphenationIfNeed(TextView cardText, final Context context, final boolean isDisable) {
        // Makes sure the cached titles match the current language before comparing.
        updateSpacialTitle(context);
        String originalTextFromCardText = cardText.getText().toString();
        boolean isBelarus2EnableFun = LocalizeUtil.isBelarus()
                && slowMotionTitle.equals(originalTextFromCardText);
        boolean isBrazilLandscape2EnableFun = LocalizeUtil.isBrazil() && ProductTypeUtil.isLandScapeProduct() &&
                brazilTitles.contains(originalTextFromCardText);
        // Hyphenation is only changed for the special titles; other text keeps its current
        // setting.
        if (isBelarus2EnableFun || isBrazilLandscape2EnableFun) {
            cardText.setHyphenationFrequency(isDisable ? Layout.HYPHENATION_FREQUENCY_NONE :
                    Layout.HYPHENATION_FREQUENCY_NORMAL);
        }
    }

    /**
     * Set the background image translucent which specify the translucent. if the background image is null,
     * set the view' translucent.
     *
     * @param view  background view
     * @param alpha from 0 to 1,from transparent to opaque.
     */
    public static void setBackGroundAlpha(@NonNull View view, float alpha) {
        Drawable drawable = view.getBackground();
        if (drawable == null) {
            view.setAlpha(alpha);
        } else {
            // mutate() stops the alpha change from reaching other views that share the same
            // drawable state. Example: alpha 0.5 gives (int) 127.5 = 127.
            drawable.mutate().setAlpha((int) (255F * alpha));
        }
    }

    private static void updateSpacialTitle(Context context) {
        if (context == null) {
            Log.info(TAG, "context is null !");
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        // brazilTitles is added to, never cleared, so each language change adds entries;
        // contains() still works, but the list keeps growing.
        if (!lastLanguage.equals(Locale.getDefault().getLanguage())) {
            slowMotionTitle = resources.getString(2131886642);
            brazilTitles.add(resources.getString(2131886621));
            brazilTitles.add(resources.getString(2131886615));
            lastLanguage = Locale.getDefault().getLanguage();
        }
    }
}
