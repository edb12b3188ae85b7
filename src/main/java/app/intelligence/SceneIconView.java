/*
 * Image view for the scene icon that reports its on-screen bounds as the tips location while it is
 * visible.
 */
package app.intelligence;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.function.intelligencescene.IntelligenceSceneView;

public final class SceneIconView extends ImageView implements IntelligenceSceneView {
    private RectF tipsRect = new RectF();

    public SceneIconView(Context context) {
        super(context);
    }

    @Override
    public final RectF getTipsLocation() {
        // An icon that is invisible or gone has no location, so callers get null.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The rect runs from the screen position to position plus size. For example, at (100, 200)
        // with a size of 48x48 it is (100, 200, 148, 248). The same RectF is overwritten on each
        // call.
        this.tipsRect.set((float) location[0], (float) location[1], ((float) location[0]) + ((float) getWidth()), ((float) location[1]) + ((float) getHeight()));
        return this.tipsRect;
    }
}
