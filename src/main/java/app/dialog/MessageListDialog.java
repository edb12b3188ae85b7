/*
 * Builds a non-cancelable alert dialog with a fixed title and a negative button, and fills it with
 * the given messages. The inherited handle's addMessages call turns the array into its messages
 * list. The content view is attached only when that list ends up non-empty: a plural-aware count
 * header plus one bullet-prefixed, styled row per message. With an empty array or an empty list,
 * the dialog gets a null view and shows only its title and button.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class MessageListDialog extends GuideDialogHandle {
    public MessageListDialog(Activity activity, String[] strArr) {
        super(activity);
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(2131887064)
                .setNegativeButton(2131886314, new NegativeButtonListener(this)).create();
        // Back presses and outside touches do not close the dialog, so it closes through its
        // button.
        dialog.setCancelable(false);
        this.dialog = dialog;
        // The view stays null unless at least one message survives addMessages, so an empty list
        // leaves the dialog without a custom body.
        View view = null;
        if (strArr.length > 0) {
            addMessages(strArr);
            if (this.messages.size() > 0) {
                TextView textView = (TextView) getContentView().findViewById(2131363526);
                int size = this.messages.size();
                // The quantity string picks its plural form from size and also formats size into
                // the text. For example, three messages select the form for 3 and insert "3".
                textView.setText(this.activity.getResources().getQuantityString(2131755031, size, new Object[]{Integer.valueOf(size)}));
                for (String str : this.messages) {
                    TextView itemView = createItemView();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each row is the "·" bullet followed directly by the message text, with no
                    // space.
                    stringBuilder.append("·");
                    stringBuilder.append(str);
                    itemView.setText(stringBuilder.toString());
                    itemView.setTextColor(this.activity.getColor(2131101088));
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(2131167032));
                    addItemView(itemView);
                }
                view = getContentView();
            }
        }
        dialog.setView(view);
    }
}
