/*
 * Builds a row of scene icons in a LinearLayout from a list of scene values, slices off the part
 * of a scene list that is newer than an older list, and finds a child view by id. addIcon turns
 * each list entry after the first into an ImageView whose drawable comes from
 * NorraToSceneUtil.getResources and whose view id is the scene value itself, which is how getView
 * later finds that icon in the same container.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Generates the Scene icons supported by the smart capture scene.
 */
public class NorraToIconUtil {
    private static final String TAG = "NorraToIconUtil";
    /**
     * Size in dp, used for both icon width and height and for the start gap before every icon
     * after the first.
     */
    public static final int SIZE = 25;
    /**
     * In dp: the start margin of the first drawn position and the end margin of the last list
     * position.
     */
    public static final int MARGIN_LEFT = 16;
    /**
     * Entry 0 of the scene list is never drawn; icons start from this index.
     */
    private static final int INDEX_BEGIN = 1;

    private NorraToIconUtil() {
    }

    /**
     * Add current scene's Icon.
     *
     * @param currenSriptes the current scene list
     * @param container     the container layout
     */
    public static void addIcon(List<Integer> currenSriptes, LinearLayout container) {
        if (currenSriptes == null || container == null) {
            return;
        }

        if (currenSriptes.size() == 0) {
            Log.debug(TAG, "addIcon: size is 0 !");
            return;
        }
        // Clearing happens only after the null and empty checks, so an empty list leaves the
        // previous icons on screen.
        container.removeAllViews();
        int size = currenSriptes.size();
        int[] resources;
        for (int index = INDEX_BEGIN; index < size; index++) {
            resources = NorraToSceneUtil.getResources(currenSriptes.get(index));
            // An unknown scene adds no view, but margins still follow list positions, so if index
            // 1 is skipped no icon gets the 16dp start margin.
            if (resources == null || resources.length == 0) {
                Log.debug(TAG, "error! no this scene in map! error scene is: " + currenSriptes.get(index));
                continue;
            }
            LinearLayout.LayoutParams params;
            ImageView imageView = new ImageView(AppUtil.getContext());
            imageView.setId(currenSriptes.get(index));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    AppUtil.dpToPixel(SIZE), AppUtil.dpToPixel(SIZE)));
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) layoutParams;
            } else {
                params = null;
            }
            if (params == null) {
                return;
            }
            // For [m, a, b] the size is 3: a gets a 16dp start margin, and b gets a 25dp start and
            // a 16dp end; in a two-entry list the single icon gets 16dp on both sides.
            if (index == INDEX_BEGIN) {
                params.setMarginStart(AppUtil.dpToPixel(MARGIN_LEFT));
            } else {
                params.setMarginStart(AppUtil.dpToPixel(SIZE));
            }

            if (index == size - 1) {
                params.setMarginEnd(AppUtil.dpToPixel(MARGIN_LEFT));
            }
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setImageResource(resources[0]);
            container.addView(imageView);
        }
    }

    /**
     * fetching two list differences
     *
     * @param crrentSceneList currently recognized scene list
     * @param lastSceneList   previously recognized scene list
     * @return List the diff between two list.
     */
    public static List<Integer> getDiff(List<Integer> crrentSceneList, List<Integer> lastSceneList) {
        if(crrentSceneList == null || lastSceneList == null) {
            return null;
        }
        // lastSceneList must not be longer than crrentSceneList or subList throws; for current [1,
        // 2, 3, 4] and last [1, 2] the result is [3, 4], a view backed by the current list.
        return crrentSceneList.subList(lastSceneList.size(), crrentSceneList.size());
    }

    /**
     * get view specified viewId
     *
     * @param container the container layout.
     * @param value the view's id
     * @return the view.
     */
    public static View getView(ViewGroup container, int value) {
        if (container == null) {
            return null;
        }
        Log.debug(TAG, "getView:" + value);
        int childCount = container.getChildCount();
        // Linear scan that returns the first child whose id matches, or null; the ids set by
        // addIcon are scene values.
        for (int index = 0; index < childCount;index++) {
            View itemView = container.getChildAt(index);
            if (itemView.getId() == value) {
                return itemView;
            }
        }
        return null;
    }
}
