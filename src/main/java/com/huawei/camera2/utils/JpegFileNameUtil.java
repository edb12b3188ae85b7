package com.huawei.camera2.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The JPEGs this camera process waits for: a JPEG whose name is not registered here belongs to another process.
 * A two-pictures capture gives two files of one name; the name goes when both arrived.
 */
public final class JpegFileNameUtil {
    private static final String TAG = "JpegFileNameUtil";

    private static final int TWO_PICTURES = 2;

    /**
     * All three collections are read and changed only in the synchronized methods, under the class
     * lock.
     */
    private static final Set<String> FILE_NAMES = new HashSet<>();

    private static final Map<String, Integer> FILE_ORIENTATIONS = new HashMap<>();

    private static final Map<String, Set<String>> TWO_PICTURES_RECEIVED = new HashMap<>();

    private JpegFileNameUtil() {
    }

    /**
     * Registers a JPEG that this process waits for.
     *
     * @param fileName the JPEG's name (title)
     */
    public static synchronized void addJpegFileName(String fileName) {
        if (fileName != null) {
            // Registering a name twice is the same as once; one removeJpegFileName forgets it.
            FILE_NAMES.add(fileName);
        }
    }

    /**
     * Keeps the orientation a JPEG was taken at.
     *
     * @param fileName the JPEG's name
     * @param orientation the orientation in degrees
     */
    public static synchronized void addJpegFileOrientation(String fileName, int orientation) {
        if (fileName != null) {
            FILE_ORIENTATIONS.put(fileName, orientation);
        }
    }

    /**
     * Whether this process waits for a JPEG.
     *
     * @param fileName the JPEG's name
     * @return true when registered
     */
    public static synchronized boolean checkIfJpegFileNameExist(String fileName) {
        return fileName != null && FILE_NAMES.contains(fileName);
    }

    /**
     * Forgets a JPEG that arrived.
     *
     * @param fileName the JPEG's name
     */
    public static synchronized void removeJpegFileName(String fileName) {
        if (fileName == null) {
            return;
        }
        FILE_NAMES.remove(fileName);
        FILE_ORIENTATIONS.remove(fileName);
        // The two-pictures tally goes too, so a name reused later counts from zero.
        TWO_PICTURES_RECEIVED.remove(fileName);
    }

    /**
     * Notes one file of a two-pictures capture; the name is forgotten when both files arrived.
     *
     * @param fileName the capture's name
     * @param filePath the file that arrived
     */
    public static synchronized void removeJpegFileNameForTwoPictures(String fileName, String filePath) {
        if (fileName == null) {
            return;
        }
        // Paths are kept in a set: the same path arriving twice counts once, so two different
        // paths are needed.
        Set<String> received = TWO_PICTURES_RECEIVED.computeIfAbsent(fileName, name -> new HashSet<>());
        received.add(filePath);
        // For example, paths A and B of one name: after B the name, its orientation and its tally
        // are all removed.
        if (received.size() >= TWO_PICTURES) {
            Log.info(TAG, "both pictures of " + fileName + " received");
            removeJpegFileName(fileName);
        }
    }
}
