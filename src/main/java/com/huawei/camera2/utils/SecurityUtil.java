package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

/**
 * Static helpers that turn parsing, URI, settings and activity failures into a log line plus a
 * fallback result instead of a thrown exception.
 */
public class SecurityUtil {
    private static final String TAG = "SecurityUtil";

    /**
     * Returned by parseInt2 on bad input, so callers can tell failure from a parsed 0 only when -1
     * is not a valid value for them.
     */
    private static final int INVALID_VALUE = -1;

    // keep the first few and last few letters of an id
    private static int MASK_KEEP_LENGTH = 3;

    private SecurityUtil() {
    }

    /**
     * Parsing String to a double safety.
     *
     * @param text string to parse
     * @return parsed double
     */
    public static double doubleValueOf(String text) {
        // Null input throws NullPointerException from Double.valueOf, which is not caught here;
        // unparsable text yields 0.
        double result = 0;
        try {
            result = Double. valueOf(text);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "double ValueOf exception.");
        }
        return result;
    }

    /**
     * Parsing String to a float safety.
     *
     * @param value String value to parse
     * @return parsed float
     */
    public static float floatValueOf(String value) {
        float result = 0;
        try {
            result = Float. valueOf(value);
        } catch (NumberFormatException exception) {
            Log.error(TAG, " float valueOf exception. ");
        } catch ( UnsupportedOperationException exception) {
            Log.error(TAG, " float valueOf unsupportedOperationException.");
        }
        return result;
    }

    /**
     * get exception message
     * @param ex exception
     * @return exception message
     */
    public static String getExceptionMessage(Object ex) {
        String exceptionMessageStr = "";
        // This test is false only for null, so null is the only input that gets the null message.
        if (!(ex instanceof Object)) {
            return "Null exception message.";
        }
        if (ex instanceof FileNotFoundException) {
            exceptionMessageStr = "Invalid file.";
        } else if (ex instanceof JarException) {
            exceptionMessageStr = "Invalid JAR.";
        } else if (ex instanceof MissingResourceException) {
            exceptionMessageStr = "Invalid resource.";
        } else if ("java.security.acl.NotOwnerException".equals(ex.getClass().getName())) {
            exceptionMessageStr = "Invalid owner.";
        } else if (ex instanceof ConcurrentModificationException) {
            exceptionMessageStr = "Detected concurrent modification.";
        } else if (ex instanceof BindException) {
            exceptionMessageStr = "Bind fail.";
        } else if (ex instanceof OutOfMemoryError) {
            exceptionMessageStr = "Internal error.";
        } else if (ex instanceof StackOverflowError) {
            exceptionMessageStr = "Internal error.";
        } else if (ex instanceof SQLException) {
            exceptionMessageStr = "Database error.";
        } else if (ex instanceof ActivityNotFoundException) {
            exceptionMessageStr = "Activity not found.";
        } else if (ex instanceof Exception) {
            // The message of a plain exception may itself be null, so callers can get null back
            // from this branch.
            exceptionMessageStr = ((Exception) ex).getMessage();
        } else {
            return "Unknown error.";
        }
        return exceptionMessageStr;
    }

    /**
     * To get boolean data from URI safely .
     *
     * @param uri data source
     * @param key key
     * @param defaultValue  default value
     * @return boolean uri data
     */
    public static boolean getSafeUriBooleanParameter(@NonNull Uri uri, @NonNull String key, boolean defaultValue) {
        // Any runtime failure inside the query lookup falls back to defaultValue rather than
        // propagating.
        boolean result = defaultValue;
        try {
            result = uri.getBooleanQueryParameter(key, defaultValue);
        } catch (RuntimeException ex) {
            Log.error(TAG, "get uri data error ! " + key);
        }
        return result;
    }

    /**
     * To get data from URI safely .
     *
     * @param uri data source
     * @param key key
     * @return String uri data
     */
    public static String getSafeUriParameter(@NonNull Uri uri, @NonNull String key) {
        // Null is returned both when the key is absent and when the lookup throws, so callers
        // cannot tell the two apart.
        String result = null;
        try {
            result = uri.getQueryParameter(key);
        } catch (RuntimeException ex) {
            Log.error(TAG, "get uri data error ! " + key);
        }
        return result;
    }

    /**
     * Masks an id for logging: ids of 4 or more chars keep the first and last MASK_KEEP_LENGTH
     * chars, e.g. "0123456" becomes "012***456"; shorter ids become all stars, e.g. "12" becomes
     * "**". Null and empty give "".
     */
    public static String maskedID(String cameraIdContainsPrivacyData) {
        String maskedID = "";
        if (cameraIdContainsPrivacyData == null) {
            return maskedID;
        }

        if (cameraIdContainsPrivacyData.isEmpty()) {
            return maskedID;
        }

        int idLength = cameraIdContainsPrivacyData.length();
        // keep the leading and trailing letters only when the id is longer than MASK_KEEP_LENGTH
        if (idLength >= (1 + MASK_KEEP_LENGTH)) {
            String formattedID = cameraIdContainsPrivacyData.substring(0, MASK_KEEP_LENGTH) + "***"
                    + cameraIdContainsPrivacyData.substring(idLength - MASK_KEEP_LENGTH, idLength);
            return formattedID;
        }

        // A new char array is filled with '\0', so replacing each '\0' yields exactly idLength
        // stars.
        maskedID = new String(new char[idLength]).replace("\0", "*");
        return maskedID;
    }

    /**
     * Parsing String to a Byte safety.
     *
     * @param text string to parse.
     * @return parsed byte.
     */
    public static Byte parseByte(String text) {
        // Out-of-range text such as "200" also throws NumberFormatException and so yields 0.
        Byte result = ((byte) 0);
        try {
            result = Byte.parseByte(text);
        } catch (NumberFormatException exception) {
            Log.error(TAG, " Byte parse exception. ");
        }
        return result;
    }

    /**
     * parse double
     * @param value value to parse
     * @return value after parse
     */
    public static double parseDouble(@NonNull String value) {
        double temp = 0;
        try {
            temp = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            Log.error(TAG, " int parse exception. ");
        } catch (UnsupportedOperationException ex) {
            Log.error(TAG, " int parse unsupportedOperationException.");
        }
        return temp;
    }

    /**
     * parse float
     * @param value value to parse
     * @return value after parse
     */
    public static float parseFloat(@NonNull String value) {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.error(TAG, "float parse exception");
        }
        return result;
    }

    /**
     * parse integer
     * @param value value to parse
     * @return value after parse
     */
    public static int parseInt(@NonNull String value) {
        int temp = 0;
        try {
            // Overflowing text such as "3000000000" is a NumberFormatException and yields 0, the
            // same as a real "0".
            temp = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            Log.error(TAG, " int parse exception. ");
        } catch (UnsupportedOperationException ex) {
            Log.error(TAG, " int parse unsupportedOperationException.");
        }
        return temp;
    }

    /**
     * parse integer. return -1 when exception.
     * @param value value to parse
     * @return value after parse
     */
    public static int parseInt2(@NonNull String value) {
        int temp = INVALID_VALUE;
        try {
            temp = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            Log.error(TAG,"NumberFormatException: " + getExceptionMessage(ex));
            temp = INVALID_VALUE;
        }
        return temp;
    }

    /**
     * parse long
     * @param value value to parse
     * @return value after parse
     */
    public static long parseLong(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.error(TAG, " long parse exception. ");
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, " long parse unsupportedOperationException.");
        }
        return result;
    }

    /**
     * Parsing String to a Short safety.
     *
     * @param text string to parse.
     * @return parsed Short value
     */
    public static Short parseShort(String text) {
        // Text outside -32768..32767 yields 0.
        short temp = 0;
        try {
            temp = Short.parseShort(text);
        } catch (NumberFormatException exception) {
            Log.error(TAG, " Short parse exception. ");
        }
        return temp;
    }

    /**
     * Writing secure settings needs WRITE_SECURE_SETTINGS; without it the write is skipped with
     * only a log line.
     */
    public static void putSetting(Context context, String key, String tag) {
        try {
            Settings.Secure.putString(context.getContentResolver(), key, tag);
        } catch (SecurityException exception) {
            Log.error(TAG, "WRITE_SECURE_SETTINGS permission is not granted");
        }
    }

    /**
     * Null activity is logged and ignored; any exception from finish is logged, not rethrown.
     */
    public static void safeFinishActivity (Activity activity) {
        if (activity == null) {
            Log.error(TAG, "activity is null");
            return;
        }
        String errorDetail = "";
        try {
            Log.debug(TAG, "safeFinishActivity");
            activity.finish();
            return;
        } catch (BadParcelableException e) {
            errorDetail = "BadParcelableException";
        } catch (Exception e) {
            errorDetail = "Exception" + CameraUtil.getExceptionMessage(e);
        }
        Log.error(TAG, errorDetail);
    }

    /**
     * Only ActivityNotFoundException is caught; other failures from startActivity still propagate.
     */
    public static void safeStartActivity(@NonNull Activity activity, Intent newIntent){
        try {
            activity.startActivity(newIntent);
        } catch (ActivityNotFoundException exception) {
            Log.error(TAG, "Exception" + CameraUtil.getExceptionMessage(exception));
        }
    }

    public static void safeStartActivity(@NonNull Context context, Intent newIntent){
        try {
            context.startActivity(newIntent);
        } catch (ActivityNotFoundException exception) {
            Log.error(TAG, "Exception" + CameraUtil.getExceptionMessage(exception));
        }
    }
}
