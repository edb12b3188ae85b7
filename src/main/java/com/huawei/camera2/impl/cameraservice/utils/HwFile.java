/*
 * A File subclass that redirects file system work for removable storage paths. A path is treated
 * as external when it starts with "/storage/" but not with "/storage/emulated/". For such a path,
 * construction strips the first "/storage/" and keeps a plain File for the result, and each routed
 * query or change goes to that File instead. Other paths behave exactly like File. getPath, equals
 * and hashCode still use the original path. Listing, parent and absolute or canonical lookups
 * return HwFile objects, so the redirection carries over to them.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File that routes operations on external (non-emulated) storage through
 * the path with the "/storage/" prefix removed.
 */
public class HwFile extends File {
    private static final long serialVersionUID = 1L;

    /**
     * Cached result of the path classification made by isExternalStorage.
     */
    private enum FileMountPoint {EXTERNAL, EMULATED}

    /**
     * Filled in lazily by isExternalStorage; transient, so after deserialization it is null again
     * and is recomputed from the path.
     */
    private transient FileMountPoint mountPoint = null;
    /** The internal path. */
    private String internalPath;
    /** The internals file. */
    private File internalsFile;

    /**
     * Instantiates a new hw file.
     *
     * @param dir  the dir
     * @param name the name
     */
    private HwFile(File dir, String name) {
        // Used for listed children: File joins dir and name first, then the joined path is
        // classified and stripped. Example: "/storage/1234-ABCD" plus "DCIM" gives internal path
        // "1234-ABCD/DCIM".
        super(dir, name);
        if (isExternalStorage()) {
            internalPath = super.getPath().replaceFirst("/storage/", "");
            // internalPath and internalsFile are set only for external paths; otherwise
            // internalsFile stays null and every routed method falls back to File.
            internalsFile = new File(internalPath);
        }
    }

    /**
     * Instantiates a new hw file.
     *
     * @param path the path
     */
    public HwFile(@NonNull String path) {
        // Strips the first "/storage/" of the path as given; the field initializer for mountPoint
        // has already run, so isExternalStorage computes it here.
        super(path);
        if (isExternalStorage()) {
            internalPath = path.replaceFirst("/storage/", "");
            internalsFile = new File(internalPath);
        }
    }

    /**
     * Wrap files.
     *
     * @param parent    the parent
     * @param childName the child name
     * @return the file[]
     */
    private static File[] wrapFiles(File parent, String[] childName) {
        // childName must not be null; an empty array gives an empty result, and each child runs
        // its own classification in its constructor.
        int num = childName.length;
        HwFile[] wrapped = new HwFile[num];
        for (int i = 0; i < num; ++i) {
            wrapped[i] = new HwFile(parent, childName[i]);
        }
        return wrapped;
    }

    /**
     * @return whether the path is on external (non-emulated) storage
     */
    private boolean isExternalStorage() {
        // Decided once and cached, which stays valid because a File's path never changes. Example:
        // "/storage/emulated/0/DCIM" is EMULATED, "/storage/1234-ABCD/DCIM" is EXTERNAL, and
        // "/sdcard/DCIM" is EMULATED.
        if (mountPoint == null) {
            String path = super.getPath();
            boolean result = path.startsWith("/storage/") && !path.startsWith("/storage/emulated/");
            if (!result) {
                mountPoint = FileMountPoint.EMULATED;
            } else {
                mountPoint = FileMountPoint.EXTERNAL;
            }
        }
        return mountPoint == FileMountPoint.EXTERNAL;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#canExecute()
     */
    @Override
    public final boolean canExecute() {
        // The same guard is used by every routed method: the internal File answers only when the
        // path is external and that File exists.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.canExecute();
        }
        return super.canExecute();
    }

    /* (non-Javadoc)
     * @see java.io.File#canRead()
     */
    @Override
    public final boolean canRead() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.canRead();
        }
        return super.canRead();
    }

    /* (non-Javadoc)
     * @see java.io.File#canWrite()
     */
    @Override
    public final boolean canWrite() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.canWrite();
        }
        return super.canWrite();
    }

    /**
     * Creates the file, through the internal path on external storage.
     *
     * @return the boolean
     * @throws IOException the io exception
     */
    @Override
    public final boolean createNewFile() throws IOException {
        if (isExternalStorage() && internalsFile != null) {
            // The returned value comes from the internal file. The F_OK probe on the original
            // canonical path only logs an ErrnoException and never changes the result, while an
            // IOException from getCanonicalPath propagates to the caller.
            boolean wasCreated = internalsFile.createNewFile();
            try {
                Os.access(super.getCanonicalPath(), OsConstants.F_OK);
            } catch (ErrnoException e) {
                Log.error("HwFile", "createNewFile failed." + e.getMessage());
            }
            return wasCreated;
        }
        return super.createNewFile();
    }

    /**
     * Deletes the file, through the internal path on external storage.
     *
     * @return the boolean
     */
    @Override
    public final boolean delete() {
        if (isExternalStorage() && internalsFile != null) {
            // Same probe as createNewFile; here IOException is caught too, since delete cannot
            // throw it.
            boolean wasDeleted = internalsFile.delete();
            try {
                Os.access(super.getCanonicalPath(), OsConstants.F_OK);
            } catch (ErrnoException | IOException e) {
                Log.error("HwFile", "delete failed." + e.getMessage());
            }
            return wasDeleted;
        }
        return super.delete();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#deleteOnExit()
     */
    @Override
    public final void deleteOnExit() {
        // Not routed: File registers the original "/storage/" path for deletion.
        super.deleteOnExit();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        // Not routed: two HwFiles are equal exactly when File considers their original paths
        // equal, whatever their internal paths are.
        return super.equals(obj);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#exists()
     */
    @Override
    public final boolean exists() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.exists();
        }
        return super.exists();
    }

    /**
     * Gets the absolute file.
     *
     * @return the absolute file
     */
    @Override
    public final File getAbsoluteFile() {
        // Rewrapped so the absolute form keeps the redirection; its own classification runs on the
        // absolute path.
        String absolutePath = getAbsolutePath();
        return new HwFile(absolutePath);
    }

    /**
     * Gets the canonical file.
     *
     * @return the canonical file
     * @throws IOException the io exception
     */
    @Override
    public final File getCanonicalFile() throws IOException {
        // getCanonicalPath is File's own method, so canonicalization is done on the original path
        // before rewrapping.
        String canonicalPath = getCanonicalPath();
        return new HwFile(canonicalPath);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#getFreeSpace()
     */
    @Override
    public final long getFreeSpace() {
        // Space queries report on the volume that the internal path resolves to.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.getFreeSpace();
        }
        return super.getFreeSpace();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#getParent()
     */
    @Override
    public final String getParent() {
        // Not routed: the parent of the original path.
        return super.getParent();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#getParentFile()
     */
    @Override
    public final File getParentFile() {
        // Null when the original path has no parent; otherwise the parent is wrapped so it is
        // classified too.
        String parent = this.getParent();
        if (parent == null) {
            return null;
        }
        return new HwFile(parent);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#getTotalSpace()
     */
    @Override
    public final long getTotalSpace() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.getTotalSpace();
        }
        return super.getTotalSpace();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#getUsableSpace()
     */
    @Override
    public final long getUsableSpace() {
        if (isExternalStorage() && internalsFile != null) {

            return internalsFile.getUsableSpace();
        }
        return super.getUsableSpace();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#hashCode()
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#isDirectory()
     */
    @Override
    public final boolean isDirectory() {
        // Type queries follow the same guard as the permission checks.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.isDirectory();
        }
        return super.isDirectory();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#isFile()
     */
    @Override
    public final boolean isFile() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.isFile();
        }
        return super.isFile();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#isHidden()
     */
    @Override
    public final boolean isHidden() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.isHidden();
        }
        return super.isHidden();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#lastModified()
     */
    @Override
    public final long lastModified() {
        // Timestamp and length are read from the internal file for external paths.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.lastModified();
        }
        return super.lastModified();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#length()
     */
    @Override
    public final long length() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.length();
        }
        return super.length();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#list()
     */
    @Override
    public final String[] list() {
        // Names come from the internal directory; as with File.list, null means it is not a
        // readable directory.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.list();
        }
        return super.list();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#listFiles()
     */
    @Override
    public final File[] listFiles() {
        // External listing takes names from list(), which reads the internal directory, then
        // builds children of this HwFile. Their paths therefore stay under "/storage/" and are
        // redirected again.
        if (!isExternalStorage()) {
            return super.listFiles();
        } else {
            String[] names = list();
            if (names == null) {
                return null;
            }
            return wrapFiles(this, names);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#listFiles(java.io.FileFilter)
     */
    @Override
    public final File[] listFiles(FileFilter filter) {
        // The filter sees an HwFile, so its attribute checks are redirected. Accepted names are
        // wrapped again by wrapFiles into new objects, and a null filter keeps every name.
        if (!isExternalStorage()) {
            return super.listFiles(filter);
        } else {
            String[] names = list();
            if (names == null) {
                return null;
            }
            ArrayList<String> result = new ArrayList<>(10);
            for (String path : names) {
                File file = new HwFile(this, path);
                if (filter == null || filter.accept(file)) {
                    result.add(path);
                }
            }
            return wrapFiles(this, result.toArray(new String[0]));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#listFiles(java.io.FilenameFilter)
     */
    @Override
    public final File[] listFiles(FilenameFilter filter) {
        // The filter receives this HwFile and the raw child name, and a null filter keeps every
        // name.
        if (!isExternalStorage()) {
            return super.listFiles(filter);
        } else {
            String[] names = list();
            if (names == null) {
                return null;
            }
            ArrayList<String> result = new ArrayList<>(10);
            for (String path : names) {
                if (filter == null || filter.accept(this, path)) {
                    result.add(path);
                }
            }
            return wrapFiles(this, result.toArray(new String[0]));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#mkdir()
     */
    @Override
    public final boolean mkdir() {
        // Only this single level is routed; the directory is created at the internal path.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.mkdir();
        }
        return super.mkdir();
    }

    /**
     * Renames the file, through the internal paths on external storage.
     *
     * @param dest the dest
     * @return the boolean
     */
    @Override
    public final boolean renameTo(File dest) {
        // ok is false when this path is not external, which leaves internalsFile null, or when
        // dest is null. Either case goes to File.renameTo, which throws NullPointerException for a
        // null dest.
        boolean ok = true;
        if (internalsFile == null || dest == null) {
            ok = false;
        }

        if (!ok || !isExternalStorage()) {
            return super.renameTo(dest);
        } else {
            // dest is rewrapped so an external target is renamed to its internal path. Example:
            // "/storage/1234-ABCD/a.jpg" becomes "1234-ABCD/a.jpg", while an emulated target keeps
            // its original path.
            HwFile destHwFile = new HwFile(dest.getPath());
            File realDest = destHwFile;

            if (destHwFile.isExternalStorage() && destHwFile.internalsFile != null) {
                realDest = destHwFile.internalsFile;
            }

            // The result comes from this rename alone; both probes below only log errors and never
            // change the return value.
            boolean wasRenamed = internalsFile.renameTo(realDest);

            try {
                Os.access(super.getCanonicalPath(), OsConstants.F_OK);
            } catch (ErrnoException | IOException e) {
                Log.error("HwFile", "super renameTo failed." + e.getMessage());
            }

            try {
                Os.access(dest.getCanonicalPath(), OsConstants.F_OK);
            } catch (ErrnoException | IOException e) {
                Log.error("HwFile", "renameTo failed." + e.getMessage());
            }

            return wasRenamed;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#setExecutable(boolean, boolean)
     */
    @Override
    public final boolean setExecutable(boolean executable, boolean ownerOnly) {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.setExecutable(executable, ownerOnly);
        }
        return super.setExecutable(executable, ownerOnly);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#setLastModified(long)
     */
    @Override
    public final boolean setLastModified(long time) {
        // Permission and timestamp changes are applied to the internal file for external paths, so
        // later reads through the same guard see them.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.setLastModified(time);
        }
        return super.setLastModified(time);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#setReadOnly()
     */
    @Override
    public final boolean setReadOnly() {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.setReadOnly();
        }
        return super.setReadOnly();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#setReadable(boolean, boolean)
     */
    @Override
    public final boolean setReadable(boolean readable, boolean ownerOnly) {
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.setReadable(readable, ownerOnly);
        }
        return super.setReadable(readable, ownerOnly);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.File#setWritable(boolean, boolean)
     */
    @Override
    public final boolean setWritable(boolean writable, boolean ownerOnly) {
        // Same routing as setReadable: ownerOnly is passed through unchanged to the chosen File.
        if (isExternalStorage() && internalsFile != null) {
            return internalsFile.setWritable(writable, ownerOnly);
        }
        return super.setWritable(writable, ownerOnly);
    }

}
