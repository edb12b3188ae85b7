/*
 * Writes error-level log lines under a tag that has a fixed prefix, sending the text either
 * unchanged or masked. The private mask routine does both: with the flag off it copies the text,
 * and with it on it replaces every second matching character with '*'. Each public method first
 * skips null or empty input, so empty messages are never logged.
 */
package util.logging;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SafeLog {
    /**
     * Applied to one character at a time, so it matches any single character belonging to one of
     * its three bracket classes.
     */
    private static final Pattern maskPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[一-龥]*");

    private static String mask(final String text, final boolean flag) {
        final char mask = '*';
        // Null or empty text leaves the builder empty and returns "".
        StringBuilder sB = new StringBuilder(512);
        if (!TextUtils.isEmpty(text)) {
            if (!flag || TextUtils.isEmpty(text)) {
                sB.append(text);
            } else {
                final int length = text.length();
                // A one-character text is masked whole, since alternation would otherwise leave
                // that single character visible.
                if (1 == length) {
                    sB.append(mask);
                } else {
                    // pos counts only matching characters, so spaces do not shift the alternation:
                    // "abcd ef" gives a(1) b(2→*) c(3) d(4→*) space e(5) f(6→*), which is "a*c*
                    // e*".
                    for (int i = 0, pos = 1; i < length; i++) {
                        char ch = text.charAt(i);
                        final String regex = String.valueOf(ch);
                        final Matcher matcher = maskPattern.matcher(regex);
                        // 匹配的字符中每隔一个替换为掩码，其余字符原样保留
                        if (matcher.matches()) {
                            if (pos % 2 == 0) {
                                ch = mask;
                            }
                            pos++;
                        }
                        sB.append(ch);
                    }
                }
            }
        }
        return sB.toString();
    }

    /**
     * 写入带SafeLog格式的activity not found
     *
     * @param throwable ActivityNotFoundException of start activity earlier
     */
    public static void logActivityNotFound(final ActivityNotFoundException throwable) {
        if (TextUtils.isEmpty("safeStartActivity: ActivityNotFoundException ")) {
            return;
        }
        // Logs the fixed message together with the throwable's message under the prefixed
        // IntentUtils tag.
        Log.e("SecurityComp10105307: ".concat("IntentUtils"), "safeStartActivity: ActivityNotFoundException "
                + " , throwable message : " + throwable.getMessage());
    }

    /**
     * 写入不带掩码的SafeLog格式的安全日志
     *
     * @param tag 日志标签
     *
     * @param text 需要写日志的字符串
     */
    public static void logPlain(final String tag, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With the flag false, mask returns the text unchanged.
        Log.e("SecurityComp10105307: ".concat(tag), mask(text, false));
    }

    /**
     * 写入带掩码的SafeLog格式的安全日志
     *
     * <pre>
     * <code>
     * 例如：“张三” -> “张*”
     *       “abcd ef” ->”a*c* e*”
     * </code>
     * </pre>
     * @param tag 日志标签
     * @param text 需要日志的字符串
     */
    public static void logMasked(final String tag, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With the flag true, every second matching character of the text is replaced before
        // logging.
        Log.e("SecurityComp10105307: ".concat(tag), mask(text, true));
    }
}
