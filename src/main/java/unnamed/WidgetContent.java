/*
 * Defines widget text sources: each subclass reads the public formatKey to pick its output and
 * reports realtime, value and subscription behaviour.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class WidgetContent {
    public String formatKey;
    
    public HealthStore healthStore;

    public WidgetContent() {
    }

    public abstract String getText(Context context);

    public abstract boolean isRealtime();

    public abstract void setValue(String key, @NonNull String value);
    
    public abstract boolean isSubscribed();
}
