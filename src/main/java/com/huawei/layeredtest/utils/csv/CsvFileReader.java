package com.huawei.layeredtest.utils.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple CSV file reader.
 * This class is not thread safe.
 */
public class CsvFileReader {
    /**
     * Only one character is peeked, so a read-ahead limit of 2 is enough for reset to succeed.
     */
    private static final int LIMIT_READ_AHEAD = 2;
    private static final int DEFAULT_BUFFER_SIZE = 2 * 1024;
    private static final int ERR_CODE = -1;
    private boolean isHasNext = true;

    private BufferedReader bufferedReader;
    private CsvParser parser;

    /**
     * Constructor with Reader.
     * @param reader must not be null
     */
    public CsvFileReader(Reader reader) {
        bufferedReader = new BufferedReader(reader, DEFAULT_BUFFER_SIZE);
        parser = new CsvParser();
    }

    /**
     * Combine two arrays to one.
     * @param array1 input the string array 1
     * @param array2 input the string array 2
     * @return {@code String[]}
     */
    private String[] combineStringArrays(String[] array1, String[] array2) {
        String[] tmpArray = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, tmpArray, array1.length, array2.length);
        return tmpArray;
    }

    /**
     * Returns null once the stream is exhausted and clears the has-next flag, which ends
     * readAllRecord.
     */
    private String getNextRecord() throws IOException {
        if (isClosed()) {
            this.isHasNext = false;
            return null;
        }
        String nextRecordTmp = this.bufferedReader.readLine();
        if (nextRecordTmp == null) {
            this.isHasNext = false;
        }
        return this.isHasNext ? nextRecordTmp : null;
    }

    /**
     * Peeks one character without consuming it; end of stream or an I/O error both count as
     * closed.
     */
    private boolean isClosed() {
        try {
            this.bufferedReader.mark(LIMIT_READ_AHEAD);
            int value = this.bufferedReader.read();
            this.bufferedReader.reset();
            return value == ERR_CODE;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads physical lines until the parser no longer reports a pending quoted field, so one
     * record can span several lines; fields from each line are appended together.
     */
    private String[] readNextRecord() throws IOException {
        String[] rawResult = null;
        do {
            if (!this.isHasNext) {
                break;
            }
            String nextRecord = getNextRecord();
            String[] tmpResult = parser.readRecordMulti(nextRecord);
            if (tmpResult.length > 0) {
                if (rawResult != null) {
                    tmpResult = combineStringArrays(rawResult, tmpResult);
                }
                rawResult = tmpResult;
            }
        } while (parser.isPending());
        return rawResult;
    }

    /**
     * Close this reader.
     * @throws IOException if got an I/O error
     */
    public void close() throws IOException {
        this.bufferedReader.close();
    }

    /**
     * Read all records from the file which input reader pointed to.
     * @return {@code List<String[]>}
     * @throws IOException if got an I/O error
     */
    public List<String[]> readAllRecord() throws IOException {
        List<String[]> rawResult = new ArrayList<>(10);
        while (isHasNext) {
            String[] result = readNextRecord();
            if (result != null) {
                rawResult.add(result);
            }
        }
        return rawResult;
    }
}
