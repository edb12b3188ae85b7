/*
 * Dialog button listener that performs one of two actions chosen by actionType: type 0 finishes
 * the Activity held in payload, and every other type runs payload as a Runnable.
 */
package app.shortcut;

import android.app.Activity;
import android.content.DialogInterface;

import com.huawei.camera2.utils.SecurityUtil;

/**
 * Public class for launching an action.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener
{
    public final Object payload;

    public final int actionType;

    public ActionClickListener(Object payload, int actionType)
    {
        this.actionType = actionType;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (actionType)
        {
            case 0:
                SecurityUtil.safeFinishActivity((Activity) payload);
                break;
            default:
                // The payload must match the type or the cast fails; a null Runnable makes the
                // click do nothing.
                Runnable runnable = (Runnable) payload;
                if (runnable != null)
                {
                    runnable.run();
                }
                break;
        }
    }
}
