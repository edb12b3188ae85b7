/*
 * Builds and searches a horizontal row of scene icons. addIcons rebuilds the row from a list of
 * scene values. Each icon view takes its scene value as its view id, and findIconView depends on
 * that to find a scene's view later. A size of 25 dp is used both for each square icon and for the
 * gap between icons, with 16 dp at the two outer edges.
 */
package norrato;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Util to handle smart capture ui.
 */
public final class NorraToIconUtil {
    /**
     * Used both as the icon's width and height and as the start margin between neighbouring icons.
     */
    private static final int REMOVE_DP = 25;
    private static final int START_OR_END_REMOVE_DP = 16;

    /**
     * Add all leaf scene icons to a layout.
     *
     * @param leafScene    leaf scene list
     * @param iconsParent the parent of every imageView
     */
    public static void addIcons(List<Integer> leafScene, LinearLayout iconsParent) {
        if (leafScene == null || iconsParent == null) {
            return;
        }
        if (leafScene.size() == 0) {
            Log.debug("NorraToIconUtil", "addIcon: size is 0 !");
            return;
        }
        // Existing children are cleared only after the list has passed the null and empty checks.
        iconsParent.removeAllViews();
        // Starts at index 1, so the first element never gets an icon. A one-element list therefore
        // leaves the row empty.
        for (int i = 1; i < leafScene.size(); i++) {
            int[] iconArray = ModeIconTable.getIcons(leafScene.get(i));
            // Scenes that have no entry in the icon table are logged and skipped without stopping
            // the loop.
            if (iconArray == null || iconArray.length == 0) {
                Log.debug("NorraToIconUtil",
                        "error! no this scene in map! error scene is: " + String.valueOf(leafScene.get(i)));
                continue;
            }
            ImageView iconImageView = new ImageView(AppUtil.getContext());
            // The scene value becomes the view id, which lets findIconView match it later.
            iconImageView.setId(leafScene.get(i));
            iconImageView.setLayoutParams(new LinearLayout.LayoutParams(
                    AppUtil.dpToPixel(REMOVE_DP), AppUtil.dpToPixel(REMOVE_DP)));
            ViewGroup.LayoutParams params = iconImageView.getLayoutParams();
            LinearLayout.LayoutParams linearLayoutParams = null;
            if (params instanceof LinearLayout.LayoutParams) {
                linearLayoutParams = (LinearLayout.LayoutParams) params;
            }
            if (linearLayoutParams == null) {
                return;
            }
            // For a list of 3 elements, index 1 gets a 16 dp start margin and index 2 gets a 25 dp
            // start margin and a 16 dp end margin. With 2 elements, the single icon gets 16 dp on
            // both sides.
            if (i == 1) {
                linearLayoutParams.setMarginStart(AppUtil.dpToPixel(START_OR_END_REMOVE_DP));
            } else {
                linearLayoutParams.setMarginStart(AppUtil.dpToPixel(REMOVE_DP));
            }
            if (i == leafScene.size() - 1) {
                linearLayoutParams.setMarginEnd(AppUtil.dpToPixel(START_OR_END_REMOVE_DP));
            }
            linearLayoutParams.gravity = Gravity.CENTER;
            iconImageView.setLayoutParams(linearLayoutParams);
            // Only the first resource in the scene's icon array is shown.
            iconImageView.setImageResource(iconArray[0]);
            iconsParent.addView(iconImageView);
        }
    }

    /**
     * get the view still in the layout by scene value.
     *
     * @param scene    scene
     * @param linearLayout the layout to find the view
     * @return found view
     */
    public static View findIconView(int scene, LinearLayout linearLayout) {
        if (linearLayout == null) {
            return null;
        }
        Log.debug("NorraToIconUtil", "getView:" + scene);

        // Checks only direct children, in order, and returns the first view whose id equals the
        // scene, or null if none matches.
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = linearLayout.getChildAt(i);
            if (view.getId() == scene) {
                return view;
            }
        }
        return null;
    }
}
