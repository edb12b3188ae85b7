package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a guide dialog built by a subclass, and the messages and content view it lists. The
 * content view is a vertical list whose first row is the header text; item rows follow it.
 */
public class GuideDialogHandle {
    private static final String TAG = "GuideDialogHandle";

    protected final Activity activity;
    protected AlertDialog dialog;
    /**
     * addMessages keeps this free of empty and repeated entries, in first-seen order.
     */
    protected final List<String> messages = new ArrayList<>();
    private LinearLayout contentView;

    /**
     * Creates the handle.
     *
     * @param activity the activity that shows the dialog
     */
    public GuideDialogHandle(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the messages to list; empty ones and repeats are left out.
     *
     * @param newMessages the messages
     */
    protected void addMessages(String[] newMessages) {
        // A null array throws NullPointerException. Null elements are skipped, since
        // TextUtils.isEmpty treats null as empty.
        for (String message : newMessages) {
            if (!TextUtils.isEmpty(message) && !messages.contains(message)) {
                messages.add(message);
            }
        }
    }

    /**
     * Returns the content view, building it with its header text on first use.
     *
     * @return the content view
     */
    protected View getContentView() {
        // Built once with the header added first, so the header is row 0 and item rows follow it.
        if (contentView == null) {
            contentView = new LinearLayout(activity);
            contentView.setOrientation(LinearLayout.VERTICAL);
            TextView header = new TextView(activity);
            header.setId(R.id.numeric_message_list_dialog_text);
            contentView.addView(header);
        }
        return contentView;
    }

    /**
     * Creates an item row.
     *
     * @return the new row
     */
    protected TextView createItemView() {
        return new TextView(activity);
    }

    /**
     * Appends an item row to the content view.
     *
     * @param itemView the row
     */
    protected void addItemView(TextView itemView) {
        ((LinearLayout) getContentView()).addView(itemView);
    }

    /**
     * Shows the dialog unless it was not built or the activity is finishing.
     */
    public void show() {
        // Showing a dialog for a finishing activity can fail on Android, so it is skipped with a
        // warning.
        if (dialog == null || activity == null || activity.isFinishing()) {
            Log.warn(TAG, "dialog cannot be shown");
            return;
        }
        dialog.show();
    }

    /**
     * Dismisses the dialog when it is showing.
     */
    public void dismiss() {
        // Repeated calls do nothing once the dialog is hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
