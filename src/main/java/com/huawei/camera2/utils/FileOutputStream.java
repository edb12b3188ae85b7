package com.huawei.camera2.utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * The camera's file output stream, a java.io.FileOutputStream of a path or a file.
 */
public class FileOutputStream extends java.io.FileOutputStream {
    /**
     * Opens a file of a path for writing.
     *
     * @param name the path
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileOutputStream(String name) throws FileNotFoundException {
        // Creates the file when missing and truncates it to zero length when present; a missing
        // parent directory throws.
        super(name);
    }

    /**
     * Opens a file of a path for writing or appending.
     *
     * @param name the path
     * @param append true to append
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileOutputStream(String name, boolean append) throws FileNotFoundException {
        // With append true, writes go after the file's current end and nothing is truncated.
        super(name, append);
    }

    /**
     * Opens a file for writing.
     *
     * @param file the file
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileOutputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }

    /**
     * Opens a file for writing or appending.
     *
     * @param file the file
     * @param append true to append
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileOutputStream(java.io.File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    /**
     * Writes to an open file descriptor.
     *
     * @param fdObj the file descriptor
     */
    public FileOutputStream(FileDescriptor fdObj) {
        // Writes start at the descriptor's current position; closing this stream closes the
        // descriptor too.
        super(fdObj);
    }
}
