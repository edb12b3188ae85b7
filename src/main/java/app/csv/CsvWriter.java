/*
 * Formats a string array as one comma-separated line ended by the platform line separator, and
 * writes it to the wrapped writer in a single call.
 */
package app.csv;

import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class CsvWriter {
    private static final String tag = "LayeredTest_" + CsvWriter.class.getSimpleName();
    private static final String lineSeparator = System.lineSeparator();
    /**
     * Reachable within the package, where CsvFiles flushes and closes it directly.
     */
    protected final Writer writer;

    public CsvWriter(OutputStreamWriter writer) {
        this.writer = writer;
    }

    /**
     * Every non-null field is wrapped in quotes. A null field adds nothing between its commas, so
     * [a, null, b] becomes "a",,"b". Write errors are logged and not thrown, and nothing is
     * flushed here.
     */
    public final void writeRecord(String[] values) {
        StringBuilder sb = new StringBuilder(1024);
        char delimiter = ',';
        char quot = '"';
        if (values != null) {
            try {
                for (int i = 0; i < values.length; ++i) {
                    if (i != 0) {
                        sb.append(delimiter);
                    }

                    String nextElement = values[i];
                    if (nextElement != null) {
                        // Only decides whether the per-character copy runs. Any field holding a
                        // quote takes that path, so a"b is written as "a""b".
                        boolean stringContainsSpecialChar = nextElement.contains(String.valueOf(quot)) || nextElement.contains(String.valueOf(delimiter)) || nextElement.contains(lineSeparator);
                        sb.append('"');
                        if (stringContainsSpecialChar) {
                            // Embedded quotes are escaped by doubling them.
                            char[] chars = nextElement.toCharArray();
                            int charCount = chars.length;

                            for (int j = 0; j < charCount; ++j) {
                                char c2 = chars[j];
                                if (c2 == '"') {
                                    sb.append('"');
                                }

                                sb.append(c2);
                            }
                        } else {
                            sb.append(nextElement);
                        }

                        sb.append('"');
                    }
                }

                sb.append(lineSeparator);
                this.writer.write(sb.toString());
            } catch (IOException e) {
                Log.error(tag, "Write next record. Exception!!! " + e.toString());
            }

        }
    }
}
