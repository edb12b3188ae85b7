/*
 * Two reflective helpers work on the internal path list of an Android BaseDexClassLoader. One
 * moves a directory to the front of the native library search path and rebuilds the stored element
 * array; the other logs that array. isValidProvider is a separate check: it accepts the package
 * behind a content URI's authority if it shares this app's signature, shares the signature of one
 * fixed other package, or is a system app. The helpers share no state.
 */
package app.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.LogMessageHelper;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import dalvik.system.BaseDexClassLoader;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressFBWarnings("DP_DO_INSIDE_DO_PRIVILEGED")
public final class NativeLibraryPathHelper {

    public static final int defaultValue = 0;

    // Moves the given directory to the front of the class loader's native library search path.
    public static void addNativeLibraryPath(ClassLoader classLoader, String targetNativeLibraryPath)
        throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // pathList is a private field of BaseDexClassLoader, so the loader passed in must be an
        // instance of it. Every reflective failure is thrown to the caller, and a failure after
        // the list edits below leaves those edits in place.
        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object value = pathListField.get(classLoader);
        Field nativeLibraryDirectoriesField = value.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);
        List<File> nativeLibraryDirectories = (List<File>) nativeLibraryDirectoriesField.get(value);
        // A list created here because the field was null is used only to build the element array;
        // it is not stored back on the path list.
        if (nativeLibraryDirectories == null) {
            nativeLibraryDirectories = new ArrayList<>(2);
        }
        File cpuTypeDir = new File(targetNativeLibraryPath);

        // Removes only the first entry equal to the target and then inserts the target at index 0.
        // For [a, x, b] with target x the list becomes [x, a, b]; a target that is not in the list
        // is simply added at the front.
        Iterator<File> directoryIterator = nativeLibraryDirectories.iterator();
        while (directoryIterator.hasNext()) {
            final File curDir = directoryIterator.next();
            if (cpuTypeDir.equals(curDir)) {
                directoryIterator.remove();
                break;
            }
        }
        nativeLibraryDirectories.add(0, cpuTypeDir);
        Field systemNativeLibraryDirectoriesField = value.getClass().getDeclaredField("systemNativeLibraryDirectories");
        systemNativeLibraryDirectoriesField.setAccessible(true);
        List<File> systemNativeLibraryDirectories = (List<File>) (systemNativeLibraryDirectoriesField.get(value));
        if (systemNativeLibraryDirectories == null) {
            systemNativeLibraryDirectories = new ArrayList<>(2);
        }
        // App directories come first, then system ones. The rebuilt array replaces the stored
        // nativeLibraryPathElements, so the new order applies to later lookups that go through
        // that array.
        int size = nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1;
        List<File> allNativeLibraryDirectories = new ArrayList<>(size);
        allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
        allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
        // makePathElements is looked up by the exact (List) signature; if the path list class
        // lacks it, NoSuchMethodException reaches the caller.
        Method makeElementsMethod = value.getClass().getDeclaredMethod("makePathElements", List.class);
        makeElementsMethod.setAccessible(true);
        Object[] allNativeLibraryPathElements =
            (Object[]) makeElementsMethod.invoke(value, allNativeLibraryDirectories);
        Field nativeLibraryPathElementsField = value.getClass().getDeclaredField("nativeLibraryPathElements");
        nativeLibraryPathElementsField.setAccessible(true);
        nativeLibraryPathElementsField.set(value, allNativeLibraryPathElements);
    }

    /**
     * Each missing link (context, package manager, resolved provider, its application info,
     * package name) logs an error and returns false. An authority that no installed provider
     * answers to also returns false.
     */
    public static boolean isValidProvider(@NonNull Uri uri) {
        Context app = AppUtil.getApplicationContext();
        if (app == null) {
            Log.error("k", "isValid: context is null!");
            return false;
        }
        PackageManager packageManager = app.getPackageManager();
        if (packageManager == null) {
            Log.error("k", "isValid: packageManager is null!");
            return false;
        }
        ProviderInfo providerInfo = packageManager.resolveContentProvider(uri.getAuthority(), 0);
        if (providerInfo == null) {
            Log.error("k", "isValid: providerInfo is null!");
            return false;
        }
        ApplicationInfo applicationInfo = providerInfo.applicationInfo;
        if (applicationInfo == null) {
            Log.error("k", "isValid: applicationInfo is null!");
            return false;
        }
        String targetPackageName = applicationInfo.packageName;
        String s = "Target provider service's package name is : ";
        LogMessageHelper.logWithValue(s, targetPackageName, "k");
        if (targetPackageName == null) {
            Log.error("k", "isValid: packageName is null!");
            return false;
        }

        // Any one of three checks is enough: the provider package's signatures match this app's,
        // they match those of the one fixed package named here, or the provider is flagged as a
        // system app.
        return packageManager.checkSignatures(app.getPackageName(), targetPackageName)
            == PackageManager.SIGNATURE_MATCH
            || packageManager.checkSignatures("com.huawei.homevision.settings", targetPackageName)
            == PackageManager.SIGNATURE_MATCH
            || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Used only for logging. Field-lookup and access failures are caught and logged rather than
     * thrown, and the second argument is placed before each part of the message.
     */
    public static void printNativeLibraryPath(ClassLoader classLoader, String fix) {
        try {
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object value = pathListField.get(classLoader);
            Field nativeLibraryPathElementsField = value.getClass().getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object nativeLibraryPathElements = nativeLibraryPathElementsField.get(value);
            int nativeLibraryPathElementsLength = Array.getLength(nativeLibraryPathElements);
            StringBuilder elementsString = new StringBuilder();
            // Elements are numbered from 1, one per line; two elements log as first(1) and
            // second(2).
            for (int i = 0; i < nativeLibraryPathElementsLength; i += 1) {
                elementsString.append(Array.get(nativeLibraryPathElements, i));
                elementsString.append("(").append(i + 1).append(")");
                elementsString.append(System.lineSeparator());
            }
            // The same path-list hash code is printed for the class loader and for the element
            // array.
            String msg = fix + " classLoader=" + value.hashCode() + " " + classLoader + ", "
                + fix + "nativeLibraryPathElements" + "(" + nativeLibraryPathElementsLength
                + ")=" + value.hashCode() + System.lineSeparator() + elementsString;
            Log.debug("k", msg);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.debug("k", "printNativeLibraryPath failed. " + e.getMessage());
        }
    }
}
