package app.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.ActionClickListener;
import app.text.LayoutSwitchRunnable;
import app.text.OwnerClickListener;

import com.huawei.camera2.utils.Log;

/**
 * A panel that shows either its primary view or, in its place, a message text
 * ({@link LayoutSwitchRunnable}); a click on the message ({@link ActionClickListener},
 * {@link OwnerClickListener}) brings the primary view back.
 */
public final class MessagePanel {
    private static final String TAG = "MessagePanel";

    public final Context context;

    public final ViewGroup panelLayout;

    public final View primaryView;

    public final View messageView;

    public final TextView messageText;

    /**
     * Creates the panel over its views.
     *
     * @param context a context, for the message strings
     * @param panelLayout the panel holding both views
     * @param primaryView the view shown normally
     * @param messageView the view holding the message
     * @param messageText the text of the message
     */
    public MessagePanel(Context context, ViewGroup panelLayout, View primaryView, View messageView,
        TextView messageText) {
        this.context = context;
        this.panelLayout = panelLayout;
        this.primaryView = primaryView;
        this.messageView = messageView;
        this.messageText = messageText;
    }

    /**
     * Handles a click on the message: the message goes away and the primary view shows again.
     *
     * @param owner the panel
     */
    public static void handleClick(MessagePanel owner) {
        // The panel's views are used without checks, so the owner must be non-null.
        Log.debug(TAG, "message clicked, show primary view");
        // GONE rather than INVISIBLE, so the message gives up its space in the layout and the
        // primary view takes it back.
        owner.messageView.setVisibility(View.GONE);
        owner.primaryView.setVisibility(View.VISIBLE);
    }
}
