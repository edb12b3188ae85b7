/*
 * A Consumer that sets its fixed alpha on the IntelligenceSceneLayout it receives; in
 * setSceneAlpha it runs through Optional.ifPresent, so there it receives only a non-null layout.
 */
package app.ui.container;

import com.huawei.camera2.ui.container.IntelligenceSceneLayout;

import java.util.function.Consumer;

/** Lambda for use in setSceneAlpha. */
public final class SceneLayoutAlphaSetter implements Consumer<IntelligenceSceneLayout> {
    public final float alpha;
    public SceneLayoutAlphaSetter(float alpha) {
        this.alpha = alpha;
    }
    @Override
    public void accept(IntelligenceSceneLayout sceneLayout) {
        sceneLayout.setAlpha(alpha);
    }
}
