/*
 * Image view that, while its dim flag is set (it starts true), draws its image at alpha 102 of 255
 * when disabled and at full alpha 255 when enabled.
 */
package app.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DimmableImageView extends ImageView {
    private boolean dimOnDisabled = true;

    public DimmableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.dimOnDisabled) {
            setImageAlpha(102);
            if (enabled) {
                setImageAlpha(255);
            } else {
                setImageAlpha(102);
            }
        }
    }
}
