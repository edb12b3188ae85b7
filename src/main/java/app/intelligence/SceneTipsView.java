/*
 * Text view for the scene tips that reports its on-screen bounds as the tips location while it is
 * visible.
 */
package app.intelligence;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.function.intelligencescene.IntelligenceSceneView;

public final class SceneTipsView extends TextView implements IntelligenceSceneView {
    private RectF tipsRect = new RectF();

    public SceneTipsView(Context context) {
        super(context);
    }

    @Override
    public final RectF getTipsLocation() {
        // Tips that are invisible or gone have no location, so callers get null.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The rect runs from the screen position to position plus size. For example, at (10, 40)
        // with a size of 300x60 it is (10, 40, 310, 100). The same RectF is overwritten on each
        // call.
        this.tipsRect.set((float) location[0], (float) location[1], ((float) location[0]) + ((float) getWidth()), ((float) location[1]) + ((float) getHeight()));
        return this.tipsRect;
    }
}
