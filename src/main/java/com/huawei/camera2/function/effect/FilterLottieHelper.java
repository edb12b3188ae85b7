/*
 * Chooses and plays the Lottie animation for the filter icon, based on the previous filter type
 * and the requested one. The first request, or the first after reset or a background change, plays
 * a fixed entry animation for the requested type. Later requests play a transition looked up in a
 * table indexed by enum ordinals. resolvePath swaps some paths for device- and background-specific
 * variants before playback. The helper keeps the last type and the background flag between calls,
 * so each instance should serve one view.
 */
package com.huawei.camera2.function.effect;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * FilterLottieHelper.
 */
public final class FilterLottieHelper {
    /**
     * Rows are indexed by the previous type's ordinal and columns by the new one. For example,
     * LEICA_STANDARD (0) to LEICA_VIVID (2) gives "filter/leica_standard_to_vivid.json".
     */
    private static String[][] animationPaths = {
            // leica standard
            {"filter/filter_off_on.json",
                    "filter/leica_standard_to_smooth.json",
                    "filter/leica_standard_to_vivid.json",
                    "filter/leica_standard_filter.json",
                    "filter/leica_standard_filter_off.json"},
            // leica smooth
            {"filter/leica_smooth_to_standard.json",
                    "filter/filter_off_on.json",
                    "filter/leica_smooth_to_vivid.json",
                    "filter/leica_smooth_filter.json",
                    "filter/leica_smooth_filter_off.json"},
            // leica vivid
            {"filter/leica_vivid_to_standard.json",
                    "filter/leica_vivid_to_smooth.json",
                    "filter/filter_off_on.json",
                    "filter/leica_vivid_filter.json",
                    "filter/leica_vivid_filter_off.json"},
            // Filter on
            { "filter/leica_filter_standard.json",
                    "filter/leica_filter_smooth.json",
                    "filter/leica_filter_vivid.json",
                    "filter/filter_off_on.json",
                    "filter/filter_on_off.json"},
            // Filter off
            { "filter/off_to_leica_standard.json",
                    "filter/off_to_leica_smooth.json",
                    "filter/off_to_leica_vivid.json",
                    "filter/filter_off_on.json",
                    "filter/filter_off_on.json"}};

    /**
     * enum for filter lottie type
     */
    public enum FilterType {
        /**
         * The declaration order fixes the ordinals that index animationPaths, so reordering these
         * constants changes which animation plays.
         */
        LEICA_STANDARD, LEICA_SMOOTH, LEICA_VIVID, FILTER_ON, FILTER_OFF
    }

    /**
     * Null means no animation has been played yet, which selects the fixed entry animations.
     */
    private FilterType lastFilterType = null;

    private boolean antiColorBlackBg = false;

    /**
     * Tablets keep the path unchanged. With a black background and the light-leak mask off, the
     * on/off paths are swapped for front variants. The Bali black variant is therefore reached
     * only when the mask is on, or for a path the first rule did not match.
     */
    private String resolvePath(String path) {
        if (AppUtil.isTabletProduct()) {
            return path;
        }
        if (antiColorBlackBg && !CustomConfigurationUtil.isLightLeakMaskEnabled()) {
            if ("filter/filter_on_off.json".equals(path)) {
                return "filter/filter_front_on_off.json";
            } else if ("filter/filter_off_on.json".equals(path)) {
                return "filter/filter_front_off_on.json";
            }
        }
        if (antiColorBlackBg && ProductTypeUtil.isBaliProduct() && "filter/filter_off_on.json".equals(path)) {
            return "filter/black_filter_off_on.json";
        }
        return path;
    }

    /**
     * reset lastFilterType
     */
    public void reset() {
        // The next applyAnimation takes the entry branch, even for the type last shown.
        lastFilterType = null;
    }

    /**
     * set the animation of lottie view, with no placeholder drawable
     *
     * @param lottieView the lottie view
     * @param type       the filter type
     * @param isAntiColorBlackBg is anti color black bg
     */
    public void setAnimation(LottieShadowView lottieView, FilterType type, boolean isAntiColorBlackBg) {
        setAnimation(lottieView, type, isAntiColorBlackBg, null);
    }

    /**
     * set the animation of lottie view
     *
     * @param lottieView the lottie view
     * @param type       the filter type
     * @param isAntiColorBlackBg is anti color black bg
     * @param callback       the drawable passed to the lottie view
     */
    public void setAnimation(LottieShadowView lottieView, FilterType type, boolean isAntiColorBlackBg,
                             Drawable callback) {
        // Delegates with repeat set to true.
        applyAnimation(lottieView, type, isAntiColorBlackBg, true, callback);
    }

    /**
     * set the animation of lottie view
     *
     * @param lottieView the lottie view
     * @param type       the filter type
     * @param isAntiColorBlackBg is anti color black bg
     * @param repeat     flag passed to the lottie view for transition animations
     * @param callback   the drawable passed to the lottie view
     */
    public void applyAnimation(LottieShadowView lottieView, FilterType type, boolean isAntiColorBlackBg,
                               boolean repeat, Drawable callback) {
        if (lottieView == null) {
            return;
        }
        // A repeat request with the same type and background is skipped, so the animation is not
        // restarted.
        if (type.equals(lastFilterType) && this.antiColorBlackBg == isAntiColorBlackBg) {
            return;
        }
        // A background change clears the last type, which makes the request below play an entry
        // animation rather than a transition.
        if (this.antiColorBlackBg != isAntiColorBlackBg) {
            this.antiColorBlackBg = isAntiColorBlackBg;
            lastFilterType = null;
        }
        String filterDebugInfo = "setAnimation: " + lastFilterType + " => " + type
                + "; isAntiColorBlackBg = ";
        Log.debug("FilterLottieHelper", filterDebugInfo + this.antiColorBlackBg);

        String path;
        // The entry branch always passes true to the view and leaves its visibility unchanged.
        if (null == lastFilterType) {
            switch (type) {
                case LEICA_STANDARD:
                    path = "filter/leica_filter_standard.json";
                    break;
                case LEICA_SMOOTH:
                    path = "filter/leica_filter_smooth.json";
                    break;
                case LEICA_VIVID:
                    path = "filter/leica_filter_vivid.json";
                    break;
                case FILTER_ON:
                    path = "filter/filter_off_on.json";
                    break;
                case FILTER_OFF:
                    path = "filter/filter_on_off.json";
                    break;
                default:
                    path = "filter/filter_off_on.json";
                    break;
            }
            String resolvePath = resolvePath(path);
            Log.debug("FilterLottieHelper", "setAnimation path =" + resolvePath);
            lottieView.setAndPlayAnimation(resolvePath, true, callback);
            Log.info("FilterLottieHelper", "Filter toggle view visibility =" + lottieView.getVisibility());
        } else {
            int lastTypeIndex = lastFilterType.ordinal();
            int typeIndex = type.ordinal();
            // Out-of-range ordinals fall back to the off-on animation instead of indexing past the
            // table.
            if (lastTypeIndex >= animationPaths[0].length
                    || typeIndex >= 5 || lastTypeIndex == typeIndex) {
                path = "filter/filter_off_on.json";
            } else {
                path = animationPaths[lastTypeIndex][typeIndex];
            }
            String resolvePath = resolvePath(path);
            Log.debug("FilterLottieHelper", "setAnimation path =" + resolvePath);
            // Transitions use the caller's repeat flag and force the view visible.
            lottieView.setAndPlayAnimation(resolvePath, repeat, callback);
            lottieView.setVisibility(View.VISIBLE);
        }
        // Recorded only after playback, so the next call transitions from this type.
        lastFilterType = type;
    }
}
