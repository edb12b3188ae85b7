/*
 * Turns string arrays into CSV lines on a wrapped Writer. Each non-null field is wrapped in double
 * quotes, and embedded quotes are doubled. Null fields are left empty, and each line ends with the
 * platform line separator. A line is built in memory and then passed to the Writer in one write
 * call. Write errors are logged, while flush and close pass IOException on to the caller.
 */
package com.huawei.layeredtest.utils.csv;

import shared.util.log.helper.LogHelper;

import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.io.Writer;

/**
 * A simple CSV file writer.
 */
public class CsvFileWriter {
    private static final String TAG = LogHelper.buildTag(CsvFileWriter.class,  LogHelper.newMessage("LayeredTest_"));
    private static final char DEFAULT_SEPARATOR = ',';
    private static final char DEFAULT_QUOTE_CHARACTER = '"';
    private static final char DEFAULT_ESCAPE_CHARACTER = '"';
    private static final int INITIAL_STRING_SIZE = 1024;
    private static final String DEFAULT_LINE_END = System.lineSeparator();
    /**
     * The wrapped Writer; this class only writes to it, flushes it and closes it.
     */
    protected final Writer csvFileWriter;
    protected final char separator = DEFAULT_SEPARATOR;
    protected final char quotechar = DEFAULT_QUOTE_CHARACTER;
    protected final char escapechar = DEFAULT_ESCAPE_CHARACTER;

    /**
     * Constructor with Writer.
     * @param csvFileWriter input csvFileWriter
     */
    public CsvFileWriter(Writer csvFileWriter) {
        this.csvFileWriter = csvFileWriter;
    }

    /**
     * Doubles each double quote so it stays inside a quoted field; a"b becomes a""b and is written
     * as "a""b".
     */
    private void processLine(String nextElement, Appendable appendable) throws IOException {
        for (char nextChar : nextElement.toCharArray()) {
            if (nextChar == '"') {
                appendable.append('"').append(nextChar);
            } else {
                appendable.append(nextChar);
            }
        }
    }

    /**
     * Checks for the quote, the separator or the whole platform line separator; a field that
     * passes none of these contains no quote and needs no doubling.
     */
    private boolean stringContainsSpecialCharacters(String line) {
        return line.contains(String.valueOf(quotechar))
                || line.contains(String.valueOf(separator))
                || line.contains(DEFAULT_LINE_END);
    }

    /**
     * Close this writer.
     * @throws IOException input IO error
     */
    public void close() throws IOException {
        // Flushes before closing so buffered text is written out first.
        flush();
        this.csvFileWriter.close();
    }

    /**
     * Flush this writer
     * @throws IOException input IO error
     */
    public void flush() throws IOException {
        this.csvFileWriter.flush();
    }

    /**
     * Public method to write next array record to the pointed file.
     * @param nextLine input array record
     */
    public void writeNextRecord(String[] nextLine) {
        // A fresh builder for each call keeps text from one record out of the next.
        StringBuilder stringBuilder = new StringBuilder(INITIAL_STRING_SIZE);
        writeNextRecord(nextLine, stringBuilder);
    }

    private void writeNextRecord(String[] nextLine, Appendable appendable) {
        // A null array writes nothing, not even a line end.
        if (nextLine == null) {
            return;
        }

        try {
            for (int i = 0; i < nextLine.length; i++) {
                // The separator goes before every field but the first, null fields included, so
                // ["a", null, "b"] becomes "a",,"b".
                if (i != 0) {
                    appendable.append(separator);
                }
                String nextElement = nextLine[i];
                if (nextElement == null) {
                    continue;
                }
                // Quotes are always added; only the doubling of embedded quotes depends on this
                // check.
                boolean hasSpecialCharacter = stringContainsSpecialCharacters(nextElement);
                appendable.append(quotechar);
                if (hasSpecialCharacter) {
                    processLine(nextElement, appendable);
                } else {
                    appendable.append(nextElement);
                }
                appendable.append(quotechar);
            }
            appendable.append(DEFAULT_LINE_END);
            // The whole line is written in one call. An IOException here is logged and not thrown,
            // so the caller is not told that the record was lost.
            this.csvFileWriter.write(appendable.toString());
        } catch (IOException e) {
            Log.error(TAG, LogHelper.newMessage("Write next record. Exception!!! ").append(e.toString()).toString());
        }
    }
}
