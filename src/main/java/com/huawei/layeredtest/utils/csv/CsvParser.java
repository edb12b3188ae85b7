/*
 * Splits one CSV text line into field tokens, honouring the separator, quote and escape
 * characters. readRecordMulti calls readLine in multi-line mode, so a quoted field still open at
 * the end of a line is kept in mPending with a newline and resumed, inside quotes, on the next
 * call. Passing null flushes any pending text as a single token. mInField carries over between
 * calls and, through inQuotes(boolean), makes escape and doubled-quote handling behave as if
 * inside quotes.
 */
package com.huawei.layeredtest.utils.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Csv parser
 */
public class CsvParser {
    /**
     * Text of an unterminated quoted field, including its trailing newline; non-null means the
     * current record continues on the next line.
     */
    private String mPending;
    private char mSeparator = ',';
    private char mQuotechar = '"';
    private char mEscapechar = '\\';
    /**
     * Flips on each lone quote, is set by ordinary characters, and is cleared at an unquoted
     * separator or when a line ends outside quotes.
     */
    private boolean mInField = false;

    /**
     * Constructor
     */
    public CsvParser() {
    }

    /**
     * is pending
     *
     * @return boolean
     */
    public boolean isPending() {
        return mPending != null;
    }

    /**
     * readRecordMulti
     *
     * @param nextLine line
     * @return String[] tokens of the line
     * @throws IOException IOException
     */
    public String[] readRecordMulti(String nextLine) throws IOException {
        return readLine(nextLine, true);
    }

    protected String[] readLine(String nextLine, boolean multi) throws IOException {
        // In single-line mode a leftover partial field from an earlier call is discarded.
        if (!multi && mPending != null) {
            mPending = null;
        }

        String[] tokens;
        if (nextLine == null) {
            // A null line returns the pending text as one token, or an empty array if nothing is
            // pending.
            if (mPending != null) {
                String s = mPending;
                mPending = null;
                tokens = new String[]{s};
            } else {
                tokens = new String[0];
            }
        } else {
            List<String> tokenList = new ArrayList<>();
            StringBuilder sb = new StringBuilder(nextLine.length() + 128);
            boolean inQuotes = false;
            if (mPending != null) {
                sb.append(mPending);
                mPending = null;
                // A resumed field continues inside the quotes opened on the previous line.
                inQuotes = true;
            }
            int length = nextLine.length();
            for (int i = 0; i < length; i++) {
                char ch = nextLine.charAt(i);
                if (ch == mEscapechar) {
                    // The escape character itself is always dropped; the next character is kept
                    // literally only if it is a quote while in quotes or a field, or another
                    // escape, so a\\b gives a\b.
                    if ((inQuotes(inQuotes) && (nextLine.length() > (i + 1)) && nextLine.charAt(i + 1) == mQuotechar)
                            || ((nextLine.length() > (i + 1)) && nextLine.charAt(i + 1) == mEscapechar)) {
                        i = appendNextCharAndAdvanceLoop(nextLine, sb, i);
                    }
                } else if (ch == mQuotechar) {
                    // A doubled quote inside quotes yields one literal quote: "a""b" gives a"b.
                    if (inQuotes(inQuotes) && (nextLine.length() > (i + 1))
                            && nextLine.charAt(i + 1) == mQuotechar) {
                        i = appendNextCharAndAdvanceLoop(nextLine, sb, i);
                    } else {
                        if (!inQuotes) {
                            inQuotes = true;
                        } else {
                            inQuotes = false;
                        }
                        // A quote past index 2 with no separator on either side is kept as text,
                        // unless the buffer so far is only whitespace, which is then discarded.
                        if (i > 2 && nextLine.charAt(i - 1) != mSeparator
                                && nextLine.length() > (i + 1)
                                && nextLine.charAt(i + 1) != mSeparator) {
                            if (sb.length() > 0 && isWhitespace(sb)) {
                                sb.setLength(0);
                            } else {
                                sb.append(ch);
                            }
                        }
                    }
                    mInField = !mInField;
                } else if (ch == mSeparator && !inQuotes) {
                    tokenList.add(sb.toString());
                    sb.setLength(0);
                    mInField = false;
                } else {
                    sb.append(ch);
                    mInField = true;
                }
            }

            // An open quote at line end is saved for the next line in multi mode and is an error
            // otherwise.
            if (inQuotes) {
                if (!multi) {
                    throw new IOException("Un-terminated quoted field at end of CSV line");
                }
                sb.append('\n');
                mPending = sb.toString();
                sb = null;
            } else {
                mInField = false;
            }
            // When the field is pending, sb is null, so the partial field is not emitted as a
            // token yet.
            if (sb != null) {
                tokenList.add(sb.toString());
            }
            tokens = tokenList.toArray(new String[tokenList.size()]);
        }

        return tokens;
    }

    /**
     * Returns i + 1 so the loop's own increment skips past the consumed character.
     */
    private int appendNextCharAndAdvanceLoop(String nextLine, StringBuilder sb, int i) {
        sb.append(nextLine.charAt(i + 1));
        i++;

        return i;
    }

    private boolean inQuotes(boolean inQuotes) {

        return inQuotes || mInField;
    }

    private boolean isWhitespace(StringBuilder sb) {

        return sb != null && sb.toString().matches("\\s*");
    }
}
