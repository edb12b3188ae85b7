package com.huawei.camera2.utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * The camera's file input stream, a java.io.FileInputStream of a path or a file.
 */
public class FileInputStream extends java.io.FileInputStream {
    /**
     * Opens a file of a path.
     *
     * @param name the path
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileInputStream(String name) throws FileNotFoundException {
        // Also throws when the path names a directory or cannot be read.
        super(name);
    }

    /**
     * Opens a file.
     *
     * @param file the file
     * @throws FileNotFoundException when the file cannot be opened
     */
    public FileInputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }

    /**
     * Reads an open file descriptor.
     *
     * @param fdObj the file descriptor
     */
    public FileInputStream(FileDescriptor fdObj) {
        // Nothing is opened here; closing this stream closes the descriptor too.
        super(fdObj);
    }
}
