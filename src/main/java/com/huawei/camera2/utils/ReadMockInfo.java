/*
 * Looks up one setting in a text file at the root of external storage. getMockedValue opens the
 * file, and getHintValue scans it line by line for the first line containing the hint and returns
 * the text after the first '='. A missing or unreadable file, a path outside the storage root, or
 * no matching line all yield the fixed string "mock_read_null".
 */
package com.huawei.camera2.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ReadMockInfo {
    private static final int MAX_STR_LEN = 128;
    private static final int ERR_CODE = -1;
    private static final String TAG = ReadMockInfo.class.getName();

    private String hint;

    private String mockFileName;

    public ReadMockInfo(String mockFileName, String hint) {
        this.hint = hint;
        this.mockFileName = mockFileName;
    }

    /**
     * Reads one character at a time, and a line is tested only once its '\n' arrives, so a last
     * line with no trailing newline is never matched. For hint "mode", the line "mode=on" gives
     * "on" and "mode=a=b" gives "a".
     */
    private String getHintValue(BufferedReader reader) throws IOException {
        StringBuffer buffer = new StringBuffer(MAX_STR_LEN);
        int strData = ERR_CODE;
        while (true) {
            strData = reader.read();
            if (strData == ERR_CODE) {
                return null;
            } else if ((char) strData == '\n') {
                String line = buffer.toString();
                if (line.contains(hint)) {
                    return line.split("=")[1];
                }
                buffer.delete(0, buffer.length());
                continue;
            } else if (buffer.length() >= MAX_STR_LEN) {
                Log.error(TAG, "get hint value: invalid file.");
                throw new IOException();
            }
            buffer.append((char) strData);
        }
    }

    public String getMockedValue() {
        String mockedValue = "mock_read_null";
        BufferedReader reader = null;
        String path = Environment.getExternalStorageDirectory() + "/";
        String fileName = path + mockFileName;

        try {
            File mockFile = new File(fileName);
            // Resolves the name, including any ".." parts, and refuses it unless the canonical
            // path still contains the storage root prefix.
            if (!mockFile.getCanonicalPath().contains(path)) {
                Log.warn(TAG, "get mocked value invalid file path");
                return mockedValue;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(mockFile), StandardCharsets.UTF_8));
            String readValue = getHintValue(reader);
            if(readValue != null) {
                mockedValue = readValue;
            }
        } catch (IOException e) {
            Log.error(TAG, "ReadMockInfo io exception");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.error(TAG, "ReadMockInfo io exception when close");
                }
            }
        }

        return mockedValue;
    }
}
