/*
 * Reads a whole character stream into records, one String[] per logical row, by feeding lines to a
 * single CsvLineParser. While the parser still holds an open quoted field, following lines are
 * parsed and their fields appended to the same record. Once end of input is reached the reader
 * stays inactive, so a later readAll returns an empty list.
 */
package app.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public final class CsvReader {
    private boolean active = true;
    private BufferedReader reader;
    private CsvLineParser parser;

    public CsvReader(InputStreamReader reader) {
        this.reader = new BufferedReader(reader, 2048);
        this.parser = new CsvLineParser();
    }

    public final void close() throws IOException {
        this.reader.close();
    }

    public final ArrayList<String[]> readAll() throws IOException {
        ArrayList<String[]> allValues = new ArrayList<>(10);

        while (this.active) {
            String[] nextLineRecord = null;

            // A record may span several physical lines while a quoted field is still open.
            while (this.active) {
                CsvLineParser localParser = this.parser;
                boolean isEof = false;

                try {
                    // Peeks one character with mark and reset to detect end of input before
                    // readLine. At the end, parseLine(null) flushes any pending field, so a quoted
                    // field still open at end of file becomes the last field of its record.
                    this.reader.mark(2);
                    if (this.reader.read() == -1) {
                        isEof = true;
                    }

                    this.reader.reset();
                } catch (IOException e) {
                    isEof = true;
                }

                String line = null;
                if (isEof) {
                    this.active = false;
                } else {
                    line = this.reader.readLine();
                    if (line == null) {
                        this.active = false;
                    }

                    if (!this.active) {
                        line = null;
                    }
                }

                String[] tokens = localParser.parseLine(line);
                // An empty line parses to one empty field and still adds a record; only a null
                // parse with nothing pending adds none.
                if (tokens.length > 0) {
                    if (nextLineRecord == null) {
                        nextLineRecord = tokens;
                    } else {
                        String[] merged = Arrays.copyOf(nextLineRecord, nextLineRecord.length + tokens.length);
                        System.arraycopy(tokens, 0, merged, nextLineRecord.length, tokens.length);
                        nextLineRecord = merged;
                    }
                }

                if (!this.parser.hasPending()) {
                    break;
                }
            }

            if (nextLineRecord != null) {
                allValues.add(nextLineRecord);
            }
        }

        return allValues;
    }
}
