/*
 * Drives layered camera testing, switched on by a configuration flag. Commands come from a CSV
 * command table on external storage and are applied to objects dispatched from camera code. Each
 * result is appended to a result CSV. All state is static and is touched only from the
 * synchronized dispatch. The first dispatch loads the table and opens the result writer; later
 * dispatches reload the table whenever the file's modification time changes.
 */
package com.huawei.layeredtest;

import com.huawei.layeredtest.utils.csv.CsvFileUtil;
import com.huawei.layeredtest.utils.csv.CsvFileWriter;

import android.os.Environment;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.layeredtest.commands.Command;
import com.huawei.layeredtest.utils.LayeredTestUtil;

import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LayeredTestManager {
    private static final String LOG_TAG = "LayeredTest_" + LayeredTestManager.class.getSimpleName();

    /**
     * Keyed by command-id in insertion order, so matching commands run in the order their rows
     * appear in the file.
     */
    private static final LinkedHashMap commandTable = new LinkedHashMap<String, Command>(30);
    private static final String commandTablePath = Paths.get(
            Environment.getExternalStorageDirectory().getPath(), "commandTable.csv").toString();
    private static final String resultTablePath = Paths.get(
            Environment.getExternalStorageDirectory().getPath(), "resultTable.csv").toString();
    private static CommandFactory commandFactory = new CommandFactory();
    private static CsvFileWriter csvWriter;
    /**
     * Set once by the first dispatch; after that, initialization is never repeated.
     */
    private static boolean initialized;
    /**
     * Read once when the class loads; when it is false, every dispatch returns at once and no
     * files are touched.
     */
    private static boolean enabled = CustomConfigurationUtil.testMockEnable();
    /**
     * The lastModified value of the command file at the last load, or 0 when the file was missing.
     * File.lastModified also returns 0 for a missing file, so a file that stays absent never
     * triggers a reload.
     */
    private static long commandTableModified;

    static {
        LogHelper.logDebugWithBuilder(new StringBuilder("Layered test enable:"), enabled, LOG_TAG);
    }

    private LayeredTestManager() {
    }

    /**
     * Synchronized because the command table, the writer and the timestamp are shared static
     * state. A null object or flag is rejected before any initialization.
     */
    public static synchronized void dispatch(Object object, Command.Flag flag) {
        if (!enabled) {
            return;
        }
        Log log = Log.begin(LOG_TAG, "handle(), Object=" + object + ", Flag=" + flag);
        if (object == null || flag == null) {
            Log.error(LOG_TAG, "object or flag should not be null! object=" + object + ", flag=" + flag);
            return;
        }

        // When the command file does not exist yet, the table stays empty and commandTableModified
        // stays 0. The result writer is still created.
        if (!initialized) {
            if (new File(commandTablePath).exists()) {
                loadCommandTable();
            }
            csvWriter = CsvFileUtil.initCsvFile(resultTablePath, LayeredTestUtil.RESULT_KEYS);
            initialized = true;
            Log.info(LOG_TAG, "LayeredTestManager initialized");
        }

        // Right after the initial load the two timestamps are equal, so no second load happens. If
        // the file is later deleted, lastModified drops to 0 and the reload clears the table.
        boolean update = commandTableModified != new File(commandTablePath).lastModified();
        if (update) {
            Log.info(LOG_TAG, "Need update commands from csv file");
            loadCommandTable();
        }

        executeCommands(object, flag);
        log.end();
    }

    /**
     * Every command whose matches returns true runs, not only the first. Each result map gets a
     * local execute-time stamp and is then written as one CSV row, with columns in RESULT_KEYS
     * order.
     */
    private static void executeCommands(Object object, Command.Flag flag) {
        Map resultMap;
        for (java.util.Map.Entry entry : (Set<Map.Entry>) commandTable.entrySet()) {
            Command command = (Command) entry.getValue();
            if (command.matches(object, flag)) {
                resultMap = command.execute(object, flag);
                resultMap.put("execute-time",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date().getTime()));

                // Recreates the writer if the result file was deleted while running or the writer
                // was never set up.
                if ((!new File(resultTablePath).exists()) || csvWriter == null) {
                    Log.info(LOG_TAG, "file is invalid");
                    csvWriter = CsvFileUtil.initCsvFile(resultTablePath, LayeredTestUtil.RESULT_KEYS);
                }
                CsvFileUtil.writeRecord(csvWriter, resultMap, LayeredTestUtil.RESULT_KEYS);
                Log.verbose(LOG_TAG, "write2CsvFile: " + resultMap);
            }
        }
    }

    /**
     * Clears the table first, so commands whose rows were removed from the file disappear.
     */
    private static void loadCommandTable() {
        commandTable.clear();
        if (!new File(commandTablePath).exists()) {
            Log.info(LOG_TAG, "CommandTable file is not exists! ");
            commandTableModified = 0L;
        } else {
            List<Map<String, String>> maps = new ArrayList<>(10);
            List<String[]> rows = CsvFileUtil.getAllRecordsFromFile(commandTablePath);
            // An empty file, or one whose header check fails, leaves maps empty. The table then
            // stays empty, but the timestamp is still recorded, so nothing reloads until the file
            // changes.
            if (!rows.isEmpty()) {
                List<String> headers = LayeredTestUtil.COMMAND_KEYS;
                // the first row holds the column names
                if (CsvFileUtil.checkRawRecord(rows, headers)) {
                    rows.remove(0);
                    List<Map<String, String>> records = new ArrayList<>(10);
                    if (headers != null) {
                        Iterator rowIterator = rows.iterator();
                        while (rowIterator.hasNext()) {
                            List<String> values = Arrays.asList((String[]) rowIterator.next());
                            // A row with a different column count aborts the load with an
                            // exception that leaves dispatch. The table is already cleared and the
                            // timestamp is not updated, so the next dispatch tries again.
                            if (headers.size() != values.size()) {
                                throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                                        "Argument size did not match!!! headers.size:%s, record.size:%s",
                                        headers.size(), values.size()));
                            }
                            Map<String, String> row = new HashMap<>(30);
                            for (String header : headers) {
                                // Each cell is stored under its header name by position; for
                                // example, with headers [command-id, flag], row [c1, X] becomes
                                // {command-id=c1, flag=X}.
                                row.put(header, values.get(headers.indexOf(header)));
                            }
                            records.add(row);
                        }
                    }
                    maps = records;
                }
            }
            Iterator it = maps.iterator();
            while (it.hasNext()) {
                Map<String, String> record = (java.util.Map) it.next();
                String commandId = record.get("command-id");
                // When two rows share a command-id, the first one wins and later ones are ignored.
                if (!commandTable.containsKey(commandId)) {
                    Command command = commandFactory.create(record);
                    // Rows the factory rejects are skipped, so they never reach the table.
                    if (command != null) {
                        commandTable.put(commandId, command);
                        Log.info(LOG_TAG, "Add command to COMMANDS." + "command_id:" + commandId
                                + ", command:" + command);
                    }
                }
            }
            // Recorded only after a complete load, so the next dispatch sees no change until the
            // file is written again.
            commandTableModified = new File(commandTablePath).lastModified();
        }
    }
}
