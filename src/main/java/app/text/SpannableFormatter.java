/*
 * Replaces positional placeholders such as %1$s in text with the matching CharSequence argument.
 * Because it builds on SpannableStringBuilder, any spans in the arguments are kept.
 */
package app.text;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpannableFormatter {
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([0-9]+)\\$s");

    public static SpannableStringBuilder format(String text, Object... args) {
        SpannableStringBuilder formattedText = new SpannableStringBuilder(text);
        int i = 0;
        while (i < formattedText.length()) {
            // A new matcher is made each pass because replace changes the builder's contents.
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(formattedText);
            if (matcher.find(i)) {
                i = matcher.start();
                int end = matcher.end();
                // Placeholders are 1-based
                int index = Integer.parseInt(matcher.group(1)) - 1;
                CharSequence replacement = (CharSequence) args[index];
                formattedText.replace(i, end, replacement);
                // Skips past the inserted text, so placeholder-like text inside an argument is not
                // expanded.
                i += replacement.length();
            } else {
                break;
            }
        }
        return formattedText;
    }
}
