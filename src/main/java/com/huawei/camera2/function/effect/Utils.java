/*
 * Loads animation interpolators for the effect UI from resources through a context stored by init,
 * and falls back to built-in curves when loading fails. init must run before getInterpolator,
 * because loading uses that stored context. A failed load is logged and replaced rather than
 * thrown; this covers the thread-state error, which is caught separately, and any other runtime
 * exception.
 */
package com.huawei.camera2.function.effect;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;

public class Utils {
    private static final float EFFECT_INTERPOLATOR_TYPE_A_1 = 0.51f;
    private static final float EFFECT_INTERPOLATOR_TYPE_A_2 = 0.35f;
    private static final float EFFECT_INTERPOLATOR_TYPE_A_3 = 0.15f;
    private static final float EFFECT_INTERPOLATOR_TYPE_B_1 = 0.53f;
    private static final float EFFECT_INTERPOLATOR_TYPE_B_2 = 0.51f;
    private static final float EFFECT_INTERPOLATOR_TYPE_B_3 = 0.69f;
    private static final float EFFECT_INTERPOLATOR_TYPE_B_4 = 0.99f;
    private static final float EFFECT_INTERPOLATOR_TYPE_C_1 = 0.5f;
    private static final float EFFECT_INTERPOLATOR_TYPE_C_2 = 0.2f;
    private static final float EFFECT_INTERPOLATOR_TYPE_C_3 = 0.55f;
    private static final float EFFECT_INTERPOLATOR_TYPE_C_4 = 0.9f;
    private static final String TAG = (Utils.class.getSimpleName());
    /**
     * Held statically by init and shared by every getInterpolator call.
     */
    private static Context context = null;

    private Utils() {
    }

    public static Interpolator getInterpolator(int resId) {
        Interpolator interpolator;
        try {
            interpolator = AnimationUtils.loadInterpolator(context, resId);
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "IllegalThreadStateException " + e.getMessage());
            interpolator = null;
        } catch (RuntimeException e) {
            Log.error(TAG, "RuntimeException " + e.getMessage());
            interpolator = null;
        }
        // For each of the three known resource ids, the fallback is a cubic Bezier
        // PathInterpolator with control points x1, y1, x2, y2; type A ends with y2 at 1.0. Any
        // other id falls back to an AccelerateInterpolator.
        if (interpolator == null) {
            if (resId == R.anim.effect_interpolator_type_a) {
                return new PathInterpolator(EFFECT_INTERPOLATOR_TYPE_A_1, EFFECT_INTERPOLATOR_TYPE_A_2, EFFECT_INTERPOLATOR_TYPE_A_3, 1.0f);
            } else if (resId == R.anim.effect_interpolator_type_b) {
                return new PathInterpolator(EFFECT_INTERPOLATOR_TYPE_B_1, EFFECT_INTERPOLATOR_TYPE_B_2, EFFECT_INTERPOLATOR_TYPE_B_3, EFFECT_INTERPOLATOR_TYPE_B_4);
            } else if (resId == R.anim.effect_interpolator_type_c) {
                return new PathInterpolator(EFFECT_INTERPOLATOR_TYPE_C_1, EFFECT_INTERPOLATOR_TYPE_C_2, EFFECT_INTERPOLATOR_TYPE_C_3, EFFECT_INTERPOLATOR_TYPE_C_4);
            } else {
                return new AccelerateInterpolator();
            }
        }
        return interpolator;
    }

    public static void init(Context context) {
        Utils.context = context;
    }
}
