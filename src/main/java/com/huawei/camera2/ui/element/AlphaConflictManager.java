/*
 * Sets a view's alpha from several independent requesters, each keyed by an int type. The view
 * always shows the lowest alpha still requested, so the most transparent request wins.
 */
package com.huawei.camera2.ui.element;

import android.view.View;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * AlphaConflictManager
 */

public class AlphaConflictManager {
    private Map<Integer, Float> alphaOperatorMap = new HashMap<>();
    private static final float DELTA = 0.001f;

    /**
     * setAlphaValue
     *
     * @param view              view
     * @param alpha             alpha
     * @param alphaOperatorType alphaOperatorType
     */
    public void setAlphaValue(View view, float alpha, int alphaOperatorType) {
        // For example, if A is 0.3 and B is 0.6, the view shows 0.3; setting A to 1 then shows
        // 0.6.
        alphaOperatorMap.put(alphaOperatorType, alpha);
        float minAlphaValue = getMinAlphaValue();
        view.setAlpha(minAlphaValue);
        if (Math.abs(alpha - 1.0f) < DELTA) {
            // An alpha of 1 is applied first and then dropped, because an opaque entry can never
            // be the minimum.
            alphaOperatorMap.remove(alphaOperatorType);
        }
    }

    private float getMinAlphaValue() {
        float returnValue;
        // With no requests left, the view is fully opaque.
        if (alphaOperatorMap.size() == 0) {
            returnValue = 1.0f;
        } else {
            Collection<Float> alphaCollection = alphaOperatorMap.values();
            Object[] alphaArray = alphaCollection.toArray();
            // The values sort ascending, so the first one is the minimum.
            Arrays.sort(alphaArray);
            returnValue = (float) alphaArray[0];
        }
        return returnValue;
    }
}
