package com.huawei.util;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Feature: add and print native library paths of a class loader.
 * @see ClassLoader
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("DP_DO_INSIDE_DO_PRIVILEGED")
public class ClassLoaderUtil {
    private static final String TAG = "ClassLoaderUtil";

   /**
     * Feature: add a native library directory to the class loader's path list.
     * @FunctionName addNativePath
     * @Description put the directory first in the native library directories and rebuild the native library
     *              path elements.
     * @param classLoader class loader
     * @param path native library directory to add
     * @throws IllegalAccessException field can't access
     * @throws NoSuchFieldException field not exist in class
     * @throws NoSuchMethodException method not exist in class
     * @throws InvocationTargetException InvocationTargetException
     */
    public static void addNativePath(ClassLoader classLoader, String path)
            throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // pathList is declared on BaseDexClassLoader, so the loader passed in must be one of
        // those, or get fails.
        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object dexPathList = pathListField.get(classLoader);

        Field nativeLibraryDirectoriesField = dexPathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);
        List<File> nativeLibraryDirectories = (List<File>) nativeLibraryDirectoriesField.get(dexPathList);
        if (nativeLibraryDirectories == null) {
            // A fresh list is not written back to the field; it only feeds the rebuilt path
            // elements below.
            nativeLibraryDirectories = new ArrayList<>(2);
        }
        File pathToAdd = new File(path);
        Iterator<File> iterator = nativeLibraryDirectories.iterator();
        // Removes an existing copy so the directory appears once and moves to the front.
        while (iterator.hasNext()) {
            if (pathToAdd.equals(iterator.next())) {
                iterator.remove();
                break;
            }
        }
        // Putting the directory first makes it searched before the other app and system
        // directories.
        nativeLibraryDirectories.add(0, pathToAdd);

        Field systemNativeLibraryDirectoriesField = dexPathList.getClass().getDeclaredField(
                "systemNativeLibraryDirectories");
        systemNativeLibraryDirectoriesField.setAccessible(true);
        List<File> systemNativeLibraryDirectories = (List<File>) systemNativeLibraryDirectoriesField
                .get(dexPathList);
        if (systemNativeLibraryDirectories == null) {
            systemNativeLibraryDirectories = new ArrayList<>(2);
        }

        // One slot more than the two lists hold.
        int sizeLibraryDirCollection = nativeLibraryDirectories.size() +
                systemNativeLibraryDirectories.size() + 1;
        List<File> librarySearchPathsCollection = new ArrayList<>(
                sizeLibraryDirCollection);
        // App directories go before system directories, keeping the added path ahead of both.
        librarySearchPathsCollection.addAll(nativeLibraryDirectories);
        librarySearchPathsCollection.addAll(systemNativeLibraryDirectories);
        Method makeLibrarySearchPathsMethod = dexPathList.getClass().getDeclaredMethod("makePathElements",
                        List.class);
        makeLibrarySearchPathsMethod.setAccessible(true);

        Object[] elements = (Object[]) makeLibrarySearchPathsMethod.invoke(dexPathList,
                librarySearchPathsCollection);
        Field nativeLibraryPathElementsField = dexPathList.getClass().getDeclaredField("nativeLibraryPathElements");
        nativeLibraryPathElementsField.setAccessible(true);
        // Loading reads the rebuilt elements, so editing the directory list alone would not change
        // which libraries are found.
        nativeLibraryPathElementsField.set(dexPathList, elements);
    }

    /**
     * Feature: get the calling ClassLoader from VMStack and print its native library path.
     * @param title print content.
     * @see ClassLoader
     */
    public static void printCallingClassLoader(String title) {
        Object object = new ReflectClass("dalvik.system.VMStack").invokeS("getCallingClassLoader");
        if (object instanceof ClassLoader) {
            printNativeLibraryPath((ClassLoader) object, title);
        }
    }

    /**
     * Feature: print the native library path elements of a class loader.
     * @param classLoader ClassLoader instance to print.
     * @param title print title.
     * @see ClassLoader
     */
    public static void printNativeLibraryPath(ClassLoader classLoader, String title) {
        try {
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryPathElementsField = dexPathList.getClass().getDeclaredField(
                    "nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object array = nativeLibraryPathElementsField.get(dexPathList);
            // Throws if the field is null; only missing fields and access errors are caught.
            int length = Array.getLength(array);
            StringBuilder elementString = new StringBuilder();
            for (int i = 0; i < length; i++) {
                elementString.append(Array.get(array, i)).append("(").append(i + 1).append(")")
                        .append(System.lineSeparator());
            }
            Log.debug(TAG, title + " classLoader=" + dexPathList.hashCode() + " " + classLoader);
            Log.debug(TAG, title + " nativeLibraryPathElements" + "(" + length + ")=" + dexPathList.hashCode()
                    + "\n" + elementString);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.debug(TAG, "printNativeLibraryPath failed. " + e.getMessage());
        }
    }
}
