package com.huawei.camera2.utils;

import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

/**
 * The camera's file: a java.io.File whose related files (parent, absolute, canonical, children) are camera files
 * too, so code written against this type keeps it.
 */
public class File extends java.io.File {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a file of a path.
     *
     * @param pathname the path
     */
    public File(String pathname) {
        super(pathname);
    }

    /**
     * Creates a file in a folder.
     *
     * @param parent the folder's path
     * @param child the file's name
     */
    public File(String parent, String child) {
        super(parent, child);
    }

    /**
     * Creates a file in a folder.
     *
     * @param parent the folder
     * @param child the file's name
     */
    public File(java.io.File parent, String child) {
        super(parent, child);
    }

    /**
     * Creates a file of a file URI.
     *
     * @param uri the URI
     */
    public File(URI uri) {
        super(uri);
    }

    /**
     * Returns a camera file as the same instance and passes null through. Any other file is
     * rewrapped by its path, so a relative path stays relative.
     */
    private static File of(java.io.File file) {
        if (file == null || file instanceof File) {
            return (File) file;
        }
        return new File(file.getPath());
    }

    /**
     * listFiles returns null when the path is not a folder or cannot be read, and that null is
     * kept.
     */
    private static File[] of(java.io.File[] files) {
        if (files == null) {
            return null;
        }
        File[] result = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = of(files[i]);
        }
        return result;
    }

    /**
     * These overrides narrow the return types, so callers holding this type never get back a plain
     * java.io.File.
     */
    @Override
    public File getParentFile() {
        return of(super.getParentFile());
    }

    @Override
    public File getAbsoluteFile() {
        return of(super.getAbsoluteFile());
    }

    @Override
    public File getCanonicalFile() throws IOException {
        return of(super.getCanonicalFile());
    }

    @Override
    public File[] listFiles() {
        return of(super.listFiles());
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        return of(super.listFiles(filter));
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        return of(super.listFiles(filter));
    }

    /**
     * Creates an empty file in the default temporary folder.
     *
     * @param prefix the name's prefix
     * @param suffix the name's suffix
     * @return the file
     * @throws IOException when the file cannot be created
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        return of(java.io.File.createTempFile(prefix, suffix));
    }

    /**
     * Creates an empty file in a folder.
     *
     * @param prefix the name's prefix
     * @param suffix the name's suffix
     * @param directory the folder
     * @return the file
     * @throws IOException when the file cannot be created
     */
    public static File createTempFile(String prefix, String suffix, java.io.File directory) throws IOException {
        return of(java.io.File.createTempFile(prefix, suffix, directory));
    }
}
