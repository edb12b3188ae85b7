package com.jalravik.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileOperator {
    /**
     * Write data from the buffer to the file at the given location .
     * 
     * @param imgData
     *            ByteBuffer object with all the data in the buffer
     * @param path
     *            String of the path and name of the file
     */
    public static void outputData(ByteBuffer imgData, String path) {
        File file = new File(path);
        FileChannel fc = null;
        try {
            fc = new FileOutputStream(file).getChannel();
            fc.write(imgData);
        }
        catch (FileNotFoundException fe) {
            fe.printStackTrace();
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
        finally {
            // fc stays null if opening the stream failed, so there is nothing to close then.
            if (fc != null) {
                try {
                    fc.close();
                }
                catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
}
