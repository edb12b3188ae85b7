/*
 * Wraps one of two boolean-driven calls as a Runnable. The constructor used fixes which call run
 * makes and which type target is cast to.
 */
package audiofeedback;

import app.ui.container.FooterBarContainer;

import android.content.Context;

import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.PluginContext;

public final class SoundRunnable implements Runnable {
    public final int action;
    public final boolean enabled;
    public final Object target;

    /**
     * Sets action 0, so run casts the plugin context to Context and passes it with the flag to
     * setBurstSoundEnabled. A non-Context object would fail with ClassCastException.
     */
    public SoundRunnable(boolean boolValue, PluginContext object) {
        this.action = 0;
        this.enabled = boolValue;
        this.target = object;
    }

    /**
     * Sets action 1, which reaches the default branch and hands the container and flag to
     * updateFooterBarLayout.
     */
    public SoundRunnable(FooterBarContainer container, boolean boolValue) {
        this.action = 1;
        this.target = container;
        this.enabled = boolValue;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                SoundClips.setBurstSoundEnabled((Context) target, enabled);
                break;
            default:
                FooterBarContainer.updateFooterBarLayout((FooterBarContainer) target, enabled);
        }
    }
}
