/*
 * Wraps an Activity, held both strongly and through a weak reference, and resolves colors against
 * its theme; the activity doubles as the Listener when it implements that interface.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
    public Activity activity;
    public WeakReference<Context> contextRef;
    public Activity hostActivity;
    public Listener listener;

    public ContextHolder(final Activity activity) {
        this.activity = activity;
        contextRef = new WeakReference<>(this.activity);
        hostActivity = activity;

        // listener stays null unless the activity implements Listener.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    public final int getColor2(int id) {
        return activity.getResources().getColor(id, activity.getTheme());
    }

    public interface Listener {
        void onReady();
    }
}
