package app.drawable;

import androidx.annotation.RestrictTo;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.shape.MaterialShapeDrawable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TextShapeDrawable extends MaterialShapeDrawable implements TextDrawableHelper.TextDrawableDelegate {
    /**
     * Delegate callback for drawable state changes; this body always throws, so any state change
     * reaching it fails.
     */
    @Override // com.google.android.material.internal.TextDrawableHelper.TextDrawableDelegate
    public final boolean onStateChange(int[] stateSet) {
        throw null;
    }

    /**
     * Delegate callback when the text size changes: the drawable redraws with the new text.
     */
    @Override // com.google.android.material.internal.TextDrawableHelper.TextDrawableDelegate
    public final void onTextSizeChange() {
        invalidateSelf();
    }
}
