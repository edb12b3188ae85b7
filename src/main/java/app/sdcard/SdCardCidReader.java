package app.sdcard;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class to obtain SD card information
 */
public final class SdCardCidReader {
    public static final int DEFAULT_VALUE = 0;

    private static boolean sdCardErrorFlag;

    /**
     * Gets the SD card cid info.
     *
     * @return the SD card cid info
     */
    public static String readSdCardCid() {
        // Look for the single "mmc1:xxxx" card entry under the mmc1 host
        File fileMmc1 = new File("/sys/class/mmc_host/mmc1");
        // listFiles returns null if the directory is missing or unreadable, which leaves
        // filesValid false.
        File[] files = fileMmc1.listFiles(new Mmc1NameFilter());

        // Flag to check files are valid
        boolean filesValid = files != null && files.length == 1;

        String cidInfo = "";

        if (filesValid) {
            File cidFile = new File(files[0], "cid");
            // Stays null when the cid file cannot be read
            cidInfo = null;
            FileInputStream fileStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                fileStream = new FileInputStream(cidFile);
                inputStreamReader = new InputStreamReader(fileStream, "utf-8");
                reader = new BufferedReader(inputStreamReader);
                // An empty cid file also yields null here, since readLine returns null at end of
                // stream.
                cidInfo = reader.readLine();
            } catch(IOException exception) {
                Log.error("b", "read line exception:" + exception.getMessage());
            } finally {
                // Each stream is closed separately; if one close throws, the closes after it are
                // skipped.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (IOException e) {
                    Log.error("b", "reader.close IOException");
                } catch (Exception e) {
                    Log.error("b", "reader.close Exception");
                }
            }
        }

        return cidInfo;
    }

    /**
     * Set sdcard error flag to true
     */
    public static void notifySdCardError() {
        sdCardErrorFlag = true;
        LogHelper.logBoolean(new StringBuilder("sd card error notify flag : "), sdCardErrorFlag, "b");
    }

    private static final class Mmc1NameFilter implements FilenameFilter {
        /**
         * Instantiates a new mmc 1 name filter.
         */
        Mmc1NameFilter() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept(@NonNull File dir,
                @NonNull String name) {
            // Nine characters is the five-character "mmc1:" prefix plus a four-character suffix,
            // e.g. "mmc1:0001".
            return name.length() == 9 && name.startsWith("mmc1:");
        }
    }
}
