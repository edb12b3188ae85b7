/*
 * Click listener that cancels all work pending on the extension's handler, then posts a task. That
 * task shows the tips and reports the current scene, but only when tips are not already visible.
 */
package app.intelligence;

import android.view.View;

import com.huawei.camera2.utils.ReporterWrap;

final class SceneClickListener implements View.OnClickListener {
    final IntelligenceSceneExtension extension;

    SceneClickListener(IntelligenceSceneExtension extension) {
        this.extension = extension;
    }

    @Override
    public final void onClick(View v) {
        // A null token removes every callback and message on this handler, so nothing queued
        // before the click runs after it.
        extension.handler.removeCallbacksAndMessages(null);
        extension.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!SceneClickListener.this.extension.tipsVisible) {
                    IntelligenceSceneExtension.showTips(SceneClickListener.this.extension);
                    ReporterWrap.reportSmartAssistant(1214 ,
                        String.valueOf(SceneClickListener.this.extension.currentScene));
                }
            }
        });
    }
}
