package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

public final class StyleContextWrapper {
    private static final int[] themeAttrs = {android.R.attr.theme, 2130969794};
    private static final int[] styleAttrs = {2130969471};

    /**
     * Wraps the context with the overlay theme read from the given attributes and applies
     * the theme attribute on top of it.
     *
     * @param context    context
     * @param attrs      attrs
     * @param defStyleAttr   defStyle
     * @param defStyleRes defStyleRes
     * @return the wrapped context, or the given context when there is no overlay or it is already applied
     */
    @NonNull
    public static Context resolveThemedContext(@NonNull Context context, @Nullable AttributeSet attrs,
                                               @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // The overlay theme id comes from the first entry of styleAttrs, resolved against
        // defStyleAttr and defStyleRes. A result of 0 means no overlay was set.
        final TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        final int themeId = a.getResourceId(0, 0);
        a.recycle();
        // If the context already carries this overlay, wrapping it again would stack the same
        // theme twice. The context is returned unchanged in that case.
        final boolean alreadyWrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId == 0 || alreadyWrapped) {
            return context;
        } else {
            ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, themeId);
            // The theme attributes are read from the original context, not from the wrapped one.
            // Index 0 is android:theme and index 1 is the second entry of themeAttrs.
            final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
            final int styleId = ta.getResourceId(0, 0);
            final int compatStyleId = ta.getResourceId(1, 0);
            ta.recycle();
            // android:theme takes precedence. The second attribute is applied only when
            // android:theme is absent. Both are applied with force=true, so they override the
            // overlay's values.
            if (styleId != 0) {
                wrappedContext.getTheme().applyStyle(styleId, true);
            } else if (compatStyleId != 0) {
                wrappedContext.getTheme().applyStyle(compatStyleId, true);
            }
            return wrappedContext;
        }
    }
}
