package view;

import android.content.Context;
import android.view.View;

/**
 * An empty view subclass without behaviour of its own.
 */
public final class PlaceholderView extends View {
    /**
     * Only forwards the context to View, so no attributes or style are applied.
     */
    public PlaceholderView(Context context) {
        super(context);
    }
}
