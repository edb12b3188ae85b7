package norrato;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.huawei.camera2.function.smartcapturescene.NorraToTip2;

/**
 * A holder for the smart capture tip view.
 */
public final class NorraToTipHolder {

    private boolean tipShown = false;

    private NorraToTip2 tipView;

    /**
     * Release smart capture tip view.
     */
    public final void dismiss() {
        // Does nothing unless show was called since the last dismiss.
        if (tipShown) {
            tipShown = false;
            tipView = null;
        }
    }

    /**
     * Provide smart capture tip view. It is null until {@link #show(Context)} is called.
     *
     * @return smart capture tip view
     */
    public final NorraToTip2 getTipView() {
        // Becomes null again after dismiss.
        return tipView;
    }

    /**
     * Prepare smart capture tip view before attached into layout.
     *
     * @param context the context
     */
    public final void show(@NonNull Context context) {
        // Repeated calls keep the first inflated view, so callers can hold on to it across show
        // calls.
        if (!tipShown) {
            tipShown = true;
            // Inflated with no parent and not attached, so the caller must add it to a layout.
            tipView = (NorraToTip2) LayoutInflater.from(context).inflate(2131558773,
                    null, false);
        }
    }
}
