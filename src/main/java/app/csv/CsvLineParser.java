/*
 * Splits one physical line of comma-separated text into fields, keeping state between calls so
 * that a quoted field left open at line end continues on the next line. A quote toggles quoted
 * mode, inside which commas are data. A doubled quote, or a backslash before a quote or a
 * backslash, yields that character. Calling with null flushes any pending field.
 */
package app.csv;

import java.util.ArrayList;
import java.util.List;

public final class CsvLineParser {
    // Text of a quoted field left open at the end of the previous line.
    private String pending;
    /**
     * Set whenever a character is appended and toggled at each quote; together with quoted mode it
     * decides whether a pair of quotes is read as one literal quote.
     */
    private boolean inQuote = false;

    public final boolean hasPending() {
        return this.pending != null;
    }

    /**
     * Example: the line "a""b",c gives [a"b, c]. The first quote opens the field, the pair inside
     * becomes one quote, the next quote closes it, and the comma ends the field.
     */
    public final String[] parseLine(String nextLine) {
        String[] result;
        if (nextLine == null) {
            if (this.pending != null) {
                String pendingValue = this.pending;
                this.pending = null;
                result = new String[]{pendingValue};
            } else {
                result = new String[0];
            }

            return result;
        } else {
            char separatorCharRegexVar = ',';
            List<String> tokensOnThisLine = new ArrayList<>(10);
            StringBuilder sb = new StringBuilder(nextLine.length() + 128);
            boolean multiToken;
            if (this.pending != null) {
                sb.append(this.pending);
                this.pending = null;
                multiToken = true;
            } else {
                multiToken = false;
            }

            int nextLineLength = nextLine.length();

            for(int i = 0; i < nextLineLength; ++i) {
                char c = nextLine.charAt(i);
                if (c == '\\') {
                    boolean doubleQuo = (multiToken || this.inQuote) && nextLine.length() > i + 1 && nextLine.charAt(i + 1) == '"';
                    // A backslash not followed by a qualifying character is dropped.
                    if (doubleQuo || (nextLine.length() > i + 1 && nextLine.charAt(i + 1) == '\\')) {
                        ++i;
                        sb.append(nextLine.charAt(i));
                    }
                } else if (c == '"') {
                    boolean quotecharRegexVar = (multiToken || this.inQuote) && nextLine.length() > i + 1 && nextLine.charAt(i + 1) == '"';
                    if (quotecharRegexVar) {
                        ++i;
                        sb.append(nextLine.charAt(i));
                    } else {
                        multiToken = !multiToken;
                        boolean matchedValue2;
                        // A quote past the third character, with no comma on either side and not
                        // last on the line, is kept as text. If only whitespace precedes it in the
                        // field, that whitespace is discarded instead, so x, "y" gives [x, y].
                        if (i > 2 && nextLine.charAt(i - 1) != separatorCharRegexVar && nextLine.length() > i + 1 && nextLine.charAt(i + 1) != separatorCharRegexVar) {
                            matchedValue2 = true;
                        } else {
                            matchedValue2 = false;
                        }

                        if (matchedValue2) {
                            if (sb.length() > 0 && sb.toString().matches("\\s*")) {
                                sb.setLength(0);
                            } else {
                                sb.append(c);
                            }
                        }
                    }

                    this.inQuote = !this.inQuote;
                } else if (c == separatorCharRegexVar && !multiToken) {
                    tokensOnThisLine.add(sb.toString());
                    sb.setLength(0);
                    this.inQuote = false;
                } else {
                    sb.append(c);
                    this.inQuote = true;
                }
            }

            String lastTokenVar;
            // While still quoted, the partial field plus a newline is saved as pending and only
            // the completed fields are returned; the next call resumes in quoted mode.
            if (multiToken) {
                this.pending = sb.append('\n').toString();
                lastTokenVar = null;
            } else {
                this.inQuote = false;
                lastTokenVar = sb.toString();
            }

            if (lastTokenVar != null) {
                tokensOnThisLine.add(lastTokenVar);
            }

            result = new String[tokensOnThisLine.size()];
            result = tokensOnThisLine.toArray(result);
            return result;
        }
    }
}
