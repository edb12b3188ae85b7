/*
 * Static helpers that move tabular data between UTF-8 files and string arrays. readRecords parses
 * a whole file through CsvReader. validateHeaders checks that the first row equals an expected
 * header list and that every row has that many fields. writeHeaderFile and writeRecord build a
 * file for appending: writeHeaderFile leaves its CsvWriter open and returns it, and the caller
 * passes that writer to writeRecord for each row. Every row is flushed at once, and these helpers
 * close the stream only after a failure.
 */
package app.csv;

import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CsvFiles {
    private static final String tag = "LayeredTest_" + CsvFiles.class.getSimpleName();

    private CsvFiles() {
    }

    /**
     * Returns false for a null header list, an empty row list or a null first row. The width loop
     * also checks the header row itself, which passes because it already equals headers. A later
     * row with, say, 3 fields against 4 headers logs and returns false at that row.
     */
    public static boolean validateHeaders(ArrayList<String[]> values, List<String> headers) {
        boolean validate;
        if (headers == null) {
            validate = false;
        } else if (values.size() == 0 || values.get(0) == null) {
            validate = false;
        } else {
            List<String> record = Arrays.asList(values.get(0));
            String logMsg;
            // deepEquals compares element by element, so order and case matter: headers [a, b]
            // against a first row of [b, a] fail.
            if (!Arrays.deepEquals(headers.toArray(), record.toArray())) {
                logMsg = String.format(Locale.ENGLISH, "CommandTable headers does not match!!! headers:%s, Headers read from file:%s", headers, record);
                Log.error(tag, logMsg);
                validate = false;
            } else {
                Iterator iterator = values.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        String[] line = (String[]) iterator.next();
                        if (line.length == headers.size()) {
                            continue;
                        }

                        logMsg = String.format(Locale.ENGLISH, "Argument size did not match!!! headers.size:%s, record.size:%s", record.size(), line.length);
                        Log.error(tag, logMsg);
                        validate = false;
                        break;
                    }

                    validate = true;
                    break;
                }
            }
        }

        return validate;
    }

    /**
     * Closes only the outermost non-null stream of the chain, since closing a wrapping writer also
     * closes the stream beneath it. The CsvWriter's writer is flushed first so buffered text
     * reaches the file. Errors are logged, never thrown.
     */
    private static void closeQuietly(CsvWriter csvFileWriter, OutputStreamWriter outputStreamWriter, FileOutputStream fileOutputStream) {
        String logMsg;
        if (csvFileWriter != null) {
            logMsg = "IOException on csvFileWriter.";

            try {
                Writer localCsvWriter1 = csvFileWriter.writer;
                localCsvWriter1.flush();
                localCsvWriter1.close();
            } catch (IOException e) {
                Log.error(tag, logMsg);
            }
        } else if (outputStreamWriter != null) {
            logMsg = "IOException on outputStreamWriter.";

            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.error(tag, logMsg);
            }
        } else if (fileOutputStream != null) {
            logMsg = "IOException on fileOutputStream.";

            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Log.error(tag, logMsg);
            }
        } else {
            Log.debug(tag, "no need to close stream");
        }

    }

    /**
     * Returns an empty list for a null path, or when opening or parsing fails, because the list is
     * replaced only when readAll completes.
     */
    public static ArrayList<String[]> readRecords(String filePath) {
        ArrayList<String[]> allValuesFromFile = new ArrayList<>(10);
        if (filePath == null) {
            return allValuesFromFile;
        } else {
            Object reader = null;
            Object inputStreamReader = null;
            FileInputStream stream = null;
            String logMessage = "Read records from file->Stream close.Exception!!! ";

            try {
                stream = new FileInputStream(new File(filePath));
                inputStreamReader = new InputStreamReader(stream, "UTF-8");
                reader = new CsvReader((InputStreamReader) inputStreamReader);
                allValuesFromFile = ((CsvReader) reader).readAll();
            } catch (IOException e) {
                Log.error(tag, "Read records from file. Exception!!! " + e.toString());
            } finally {
                // Only the outermost opened stream is closed; it closes the ones it wraps.
                try {
                    if (reader != null) {
                        ((CsvReader) reader).close();
                    } else if (inputStreamReader != null) {
                        ((InputStreamReader) inputStreamReader).close();
                    } else if (stream != null) {
                        stream.close();
                    } else {
                        Log.debug(tag, "finally");
                    }
                } catch (IOException closeException) {
                    String closeMessage = reader != null ? "Read records from file->Stream close. Exception!!! " : logMessage;
                    Log.error(tag, closeMessage + closeException.toString());
                }

            }

            return allValuesFromFile;
        }
    }

    /**
     * Returns null when either argument is null. A new file is seeded with the header row. An
     * existing file's rows are read in full and written back unchanged, without comparing them to
     * headers. The file is then truncated and rewritten, and the returned writer stays open at its
     * end for writeRecord.
     */
    public static CsvWriter writeHeaderFile(String filePath, List<String> headers) {
        CsvWriter csvFileWriter = null;
        if (filePath != null && headers != null) {
            OutputStreamWriter outputStreamWriter = null;
            FileOutputStream fileOutputStream = null;

            try {
                ArrayList<String[]> alOfAllRows = new ArrayList<>(10);
                File csvFile = new File(filePath);
                if (!csvFile.exists()) {
                    // A failed create is only logged. The FileOutputStream below still tries to
                    // open the path and throws if it cannot, which ends in the catch.
                    boolean created = csvFile.createNewFile();
                    if (!created) {
                        Log.error(tag, "File create failed!!!");
                    }

                    alOfAllRows.add(headers.toArray(new String[0]));
                } else {
                    CsvReader csvReader = new CsvReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"));
                    try {
                        alOfAllRows.addAll(csvReader.readAll());
                    } finally {
                        csvReader.close();
                    }
                }

                // Opening in overwrite mode truncates the file, which is why all rows were loaded
                // into memory first.
                fileOutputStream = new FileOutputStream(csvFile);
                outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                csvFileWriter = new CsvWriter(outputStreamWriter);
                Iterator iterator = alOfAllRows.iterator();

                while (iterator.hasNext()) {
                    String[] strings = (String[]) iterator.next();
                    // CsvWriter.writeRecord logs its own write errors, so only the flush below can
                    // reach the catch.
                    csvFileWriter.writeRecord(strings);
                }

                csvFileWriter.writer.flush();
                return csvFileWriter;
            } catch (IOException e) {
                Log.error(tag, "csvFileWriter IOException " + e.toString());
                closeQuietly(csvFileWriter, outputStreamWriter, fileOutputStream);
            }

            // After a failure the returned writer is either null or one already closed by
            // closeQuietly.
            return csvFileWriter;
        } else {
            return null;
        }
    }

    /**
     * Builds one row in header order, taking each value from argValue by header name. A header
     * missing from the map yields null, which CsvWriter writes as an empty field: headers [id,
     * name] with map {name=x} give the line ,"x". Does nothing when the writer or headers is null.
     */
    public static void writeRecord(CsvWriter csvFileWriter, Map<String, String> argValue, List<String> headers) {
        if (csvFileWriter != null) {
            Writer localCsvWriter1 = csvFileWriter.writer;
            if (headers != null) {
                ArrayList<String> alCsvRow = new ArrayList<>(10);
                Iterator<String> iterator = headers.iterator();

                while (iterator.hasNext()) {
                    String strArg = iterator.next();
                    alCsvRow.add(argValue.get(strArg));
                }

                String localStringBuilder = "WriteRecord Exception!!! ";

                try {
                    csvFileWriter.writeRecord(alCsvRow.toArray(new String[0]));
                    // Flushing per row keeps the file current, since this method never closes the
                    // writer on success.
                    localCsvWriter1.flush();
                } catch (IOException e) {
                    Log.error(tag, localStringBuilder + e.toString());

                    // On failure the shared writer is closed, so later writeRecord calls with the
                    // same CsvWriter fail and log.
                    try {
                        localCsvWriter1.flush();
                        localCsvWriter1.close();
                    } catch (IOException closeException) {
                        Log.error(tag, "WriteRecord->Stream close. Exception!!! " + closeException.toString());
                    }
                }

            }
        }
    }
}
