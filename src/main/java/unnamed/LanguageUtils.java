package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * The language group the watermark texts and previews follow: 0 Chinese, 1 English, 2 any other
 * language (which is shown the English texts and previews).
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /**
     * The language group of the context's configuration.
     *
     * @param context the context
     * @return 0 Chinese, 1 English, 2 other
     */
    public static int getLanguageType(Context context) {
        // Only the first locale of the configuration's list counts.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // A missing locale falls into group 2.
        String language = locale == null ? "" : locale.getLanguage();
        // Only the language code is compared, so every Chinese region gives 0.
        if ("zh".equals(language)) {
            return 0;
        }
        if ("en".equals(language)) {
            return 1;
        }
        return 2;
    }
}
