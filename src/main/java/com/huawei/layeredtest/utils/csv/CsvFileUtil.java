/*
 * Reads CSV files into lists of string arrays, checks and turns those rows into header-keyed maps,
 * and creates or reopens a CSV file so rows can be appended through a CsvFileWriter. Reading goes
 * through CsvFileReader over a UTF-8 InputStreamReader, and writing goes through CsvFileWriter
 * over a UTF-8 OutputStreamWriter. initCsvFile must be called first to get the writer that
 * writeRecord then uses, and the caller owns that writer and must close it. Most I/O failures are
 * logged rather than thrown, so callers get results such as an empty list or a null writer instead
 * of an exception.
 */
package com.huawei.layeredtest.utils.csv;

import shared.util.log.helper.LogHelper;

import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class of {@link CsvFileReader} and {@link CsvFileWriter}
 */
public class CsvFileUtil {
    /**
     * One log tag shared by every message this class writes.
     */
    private static final String TAG = LogHelper.buildTag(CsvFileUtil.class,  LogHelper.newMessage("LayeredTest_"));

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private CsvFileUtil() {
    }

    /**
     * check command table format, whether it match headers or not
     * @param rawRecords records need to be checked
     * @param headers headers
     * @return {@code true} if it matches successfully.
     */
    public static boolean checkRawRecord(final List<String[]> rawRecords, final List<String> headers) {
        // Null arguments are treated as a failed check rather than raising an exception.
        if (rawRecords == null || headers == null) {
            return false;
        }

        // An empty table, or one whose first row is null, has no header row to compare and fails
        // at once.
        if (rawRecords.size() == 0 || rawRecords.get(0) == null) {
            return false;
        }

        // The first row is taken as the file's header row and must equal headers element by
        // element and in the same order; for example, headers [id, cmd] against a first row [cmd,
        // id] fail.
        List<String> headersInFile = Arrays.asList(rawRecords.get(0));
        if (!Arrays.deepEquals(headers.toArray(), headersInFile.toArray())) {
            Log.error(TAG, String.format(Locale.ENGLISH,
                    "CommandTable headers does not match!!!" +
                            " headers:%s," +
                            " Headers read from file:%s",
                    headers, headersInFile));
            return false;
        }

        // Every row, the header row included, must have exactly headers.size() fields, so a short
        // row such as [7] under [id, cmd] rejects the whole table.
        for(String[] record : rawRecords) {
            if (record.length != headers.size()) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "Argument size did not match!!!" +
                                " headers.size:%s," +
                                " record.size:%s",
                        headersInFile.size(), record.length));
                return false;
            }
        }
        return true;
    }

    /**
     * Close stream helper.
     * @param csvFileWriter input csvFileWriter
     * @param outputStreamWriter input outputStreamWriter
     * @param fileOutputStream input fileOutputStream
     */
    private static void closeStreamAfterInit(CsvFileWriter csvFileWriter,
                                             OutputStreamWriter outputStreamWriter, FileOutputStream fileOutputStream) {
        // Only the outermost stream that was created is closed: CsvFileWriter.close flushes and
        // closes its OutputStreamWriter, and that closes the FileOutputStream beneath it, so the
        // inner streams need no separate close.
        if (csvFileWriter != null) {
            try {
                csvFileWriter.close();
            } catch (IOException e) {
                Log.error(TAG, "IOException on csvFileWriter.");
            }
        } else if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.error(TAG, "IOException on outputStreamWriter.");
            }
        } else if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Log.error(TAG, "IOException on fileOutputStream.");
            }
        } else {
            Log.debug(TAG, "no need to close stream");
        }
    }

    /**
     * Convert the record list which read from the file to a {@link List}<{@link Map}<{@link String}, {@link String}>> object.
     * @param rawRecords input records
     * @param headers the table headers
     * @return {@code List<Map<String, String>>} rows of records with headers
     */
    public static List<Map<String, String>> convertRawRecordToMapList(final List<String[]> rawRecords, final List<String> headers) {
        List<Map<String, String>> list = new ArrayList<>(10);
        // Null input gives an empty list rather than an exception.
        if (rawRecords == null || headers == null) {
            return list;
        }
        // Every entry is converted and none is skipped, so a list taken straight from
        // getAllRecordsFromFile also yields a map for its first row.
        for (String[] line : rawRecords) {
            List<String> record = Arrays.asList(line);
            // One row of the wrong length aborts the whole conversion with
            // IllegalArgumentException, and no partial list is returned.
            if (headers.size() != record.size()) {
                throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                        "Argument size did not match!!!" +
                                " headers.size:%s," +
                                " record.size:%s",
                        headers.size(), record.size()));
            }
            Map<String, String> map = new HashMap<>(30);

            for (String key : headers) {
                // Each header's value comes from the column at that header's first index; with
                // headers [id, cmd] and row [7, run] the map is {id=7, cmd=run}, and a repeated
                // header name always reads its first column.
                map.put(key, record.get(headers.indexOf(key)));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Load all records from file specified by the fileName.
     * @param fileName The file to be read.
     * @return {@code List<String[]>} all records get from file specified.
     */
    public static List<String[]> getAllRecordsFromFile(final String fileName) {
        List<String[]> records = new ArrayList<>(10);
        if (fileName == null) {
            return records;
        }
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        CsvFileReader csvReader = null;
        // Any IOException, including a missing file, is logged and the empty list is returned,
        // because records is replaced only after readAllRecord completes.
        try {
            File csvFile = new File(fileName);
            fileInputStream = new FileInputStream(csvFile);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            csvReader = new CsvFileReader(inputStreamReader);
            records = csvReader.readAllRecord();
        } catch (IOException e) {
            Log.error(TAG, "Read records from file. Exception!!! " + e.toString());
        } finally {
            // Closing the outermost object that was created releases the whole chain:
            // CsvFileReader closes its BufferedReader, which closes the InputStreamReader and then
            // the FileInputStream.
            if (csvReader != null) {
                try {
                    csvReader.close();
                } catch (IOException e) {
                    Log.error(TAG, LogHelper.newMessage("Read records from file->Stream close. Exception!!! ").append(e.toString()).toString());
                }
            } else if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.error(TAG, LogHelper.newMessage("Read records from file->Stream close.Exception!!! ").append(e.toString()).toString());
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.error(TAG, LogHelper.newMessage("Read records from file->Stream close.Exception!!! ").append(e.toString()).toString());
                }
            } else {
                Log.debug(TAG, "finally");
            }
        }
        return records;
    }

    /**
     * Init a CSV file.
     * @param fileName init a new file
     * @param headers the table headers
     * @return {@code CsvFileWriter} object created
     */
    public static CsvFileWriter initCsvFile(final String fileName, final List<String> headers) {
        CsvFileWriter csvFileWriter = null;
        if (fileName == null || headers == null) {
            return null;
        }

        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            List<String[]> records = new ArrayList<>(10);
            File csvFile = new File(fileName);
            // A new file is seeded with the header row. A failed createNewFile is only logged,
            // because the FileOutputStream opened below also creates a file that does not exist.
            if (!csvFile.exists()) {
                if (!csvFile.createNewFile()) {
                    Log.error(TAG, "File create failed!!!");
                }
                records.add(headers.toArray(new String[0]));
            } else {
                // The rows of an existing file are read back as they are, without being checked
                // against headers, so an existing empty file gets no header row. The reader is
                // closed before the file is reopened for writing.
                CsvFileReader csvReader = new CsvFileReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"));
                try {
                    records.addAll(csvReader.readAllRecord());
                } finally {
                    csvReader.close();
                }
            }
            // Opening FileOutputStream without append empties the file, which is why the existing
            // rows were read into records first; writing them back keeps the content and leaves
            // the writer after the last row.
            fileOutputStream = new FileOutputStream(csvFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            csvFileWriter = new CsvFileWriter(outputStreamWriter);
            for (String[] record : records) {
                csvFileWriter.writeNextRecord(record);
            }
            // Flushing puts the header or the restored rows into the file before the writer is
            // handed to the caller.
            csvFileWriter.flush();
        } catch (IOException e) {
            Log.error(TAG, "csvFileWriter IOException " + e.toString());
            // The stream is closed only on failure; on success the returned writer stays open.
            closeStreamAfterInit(csvFileWriter, outputStreamWriter, fileOutputStream);
        }
        return csvFileWriter;
    }

    /**
     * Write a record to an already opened file.
     * @param csvFileWriter the file need to write
     * @param map the map of key-value pair
     * @param headers the table headers
     */
    public static void writeRecord(final CsvFileWriter csvFileWriter, final Map<String, String> map, final List<String> headers) {
        // Nothing is written when any argument is null.
        if (csvFileWriter == null || map == null || headers == null) {
            return;
        }

        List<String> writeList = new ArrayList<>(10);
        // Fields follow the order of headers, not of the map; for a header missing from map,
        // map.get gives null, which CsvFileWriter writes as an empty, unquoted field.
        for (String key : headers) {
            writeList.add(map.get(key));
        }
        try {
            csvFileWriter.writeNextRecord(writeList.toArray(new String[0]));
            // Each row is flushed at once, so it reaches the file even if the caller never flushes
            // or closes.
            csvFileWriter.flush();
        } catch (IOException e) {
            Log.error(TAG, LogHelper.newMessage("WriteRecord Exception!!! ").append(e.toString()).toString());
            // After a failed write the writer is closed; close flushes first and can fail again,
            // hence the inner catch.
            try {
                csvFileWriter.close();
            } catch (IOException ex) {
                Log.error(TAG, LogHelper.newMessage("WriteRecord->Stream close. Exception!!! ").append(ex.toString()).toString());
            }
        }
    }
}
