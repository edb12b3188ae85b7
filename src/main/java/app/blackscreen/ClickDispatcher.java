/*
 * One click listener shared by several screens: the type picks the handler, covering black-screen
 * exit, the clips review confirm, the mode edit confirm and the user guide right button, with any
 * other type handled as a toggle click.
 */
package app.blackscreen;

import android.view.View;

import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

public final class ClickDispatcher
        implements View.OnClickListener
{
    public final int type;
    public final Object target;

    public ClickDispatcher(Object target, int type)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        int type = this.type;
        Object target = this.target;
        // Types 0 to 3 have their own cases and every other value falls to the toggle group, so
        // the target must be of the class its type expects or the cast fails.
        switch (type)
        {
        case 0:
            BlackScreenController.exitOnClick((BlackScreenController)target);
            break;
        case 1:
            ClipsReviewPage.notifyConfirm((ClipsReviewPage)target);
            break;
        case 2:
            ((ModeEditPage) target).handleConfirmClick(view);
            break;
        case 3:
            ((UserGuideLayout) target).onRightButtonClick(view);
            break;
        default:
            ((ToggleGroupLayout) target).onToggleClicked(view);
            break;
        }
    }
}
