/*
 * Routes a click either to StoryTemplatePlayer.turnMusicOff, when actionId is 0, or to a
 * ToggleGroupLayout's onToggleClicked. The target is cast to the type the chosen branch expects.
 */
package app.nordaren;

import android.view.View;

import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

public final class ToggleClickListener implements View.OnClickListener {
    public final Object target;
    public final int actionId;

    public ToggleClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                StoryTemplatePlayer.turnMusicOff((StoryTemplatePlayer) this.target);
                return;
            }
            // Every actionId other than 0 ends here, so the target must be a ToggleGroupLayout,
            // which receives the clicked view.
            default: {
                ((ToggleGroupLayout) this.target).onToggleClicked(view);
                return;
            }
        }
    }
}
