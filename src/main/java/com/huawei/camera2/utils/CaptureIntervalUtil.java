/*
 * Returns a capture delay in milliseconds for a named capture scene, starting from a built-in
 * default table that the first lookup may override with values from a device configuration XML.
 * getCaptureDelayTime triggers initCaptureDelayTimeMap once, which locates the XML through getPath
 * and then hands a pull parser to readCaptureDelayTimeConfig. getPath asks a platform class,
 * reached by reflection, for candidate files and caches either the chosen path or a not-found
 * marker per file name. The parser only overwrites scenes already in the default table, so the
 * config file cannot add new scene keys. All state is static and shared across callers.
 */
package com.huawei.camera2.utils;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * a utility class for get capture interval time.
 *
 */
public class CaptureIntervalUtil {
    /**
     * Public so callers can use the same 800 ms value that several scenes below get by default.
     */
    public static final int DEFAULT_DELAY_TIME_EIGHT_HUNDRED = 800;
    public static final String BACK_BEAUTY = "BackBeauty";
    public static final String FRONT_BEAUTY = "FrontBeauty";
    public static final String SERVICE_HOST_BEAUTY_SMART_HDR = "ServiceHostBeautySmartHdr";
    public static final String SERVICE_HOST_BEAUTY_MULTI_DENOISE = "ServiceHostBeautyMultiDenoise";
    public static final String HDR_CAPTURE = "HdrCapture";
    public static final String SERVICE_HOST_PHOTO_MULTI_DENOISE = "ServiceHostMultiDenoise";
    public static final String SERVICE_HOST_PHOTO_SMART_HDR = "ServiceHostPhotoSmartHdr";
    public static final String PRO_PHOTO_CAPTURE = "ProPhotoCapture";
    public static final String PHOTO_SMART_HDR = "PhotoSmartHdr";
    public static final String PHOTO_MULTI_DENOISE = "PhotoMultiCapture";
    public static final String PHOTO_RAW_HDR = "PhotoRawHdr";
    public static final String PHOTO_NIGHT_HDR = "PhotoNightHdr";
    public static final String APERTURE_MODE = "ApertureMode";

    /**
     * Passed as the custType argument to the reflective getCfgFileList call.
     */
    private static final int CUST_TYPE_CONFIG = 0;
    private static final String TAG = CaptureIntervalUtil.class.getSimpleName();
    private static final String CAPTURE_DELAY_CONFIG_XML = "hw_capturedelaytime_config.xml";
    /**
     * Marker cached in fileMap when no existing file was found, so later getPath calls for that
     * name return empty without repeating the reflective lookup.
     */
    private static final String FILE_NOT_EXIST = "file_not_exist";
    private static final int DEFAULT_DELAY_TIME_THREE_HUNDRED = 300;
    private static final int DEFAULT_DELAY_TIME_ONE_THOUSAND = 1000;
    /**
     * Default delays per scene; its key set is also the whitelist of scenes the config file may
     * override.
     */
    private static Map<String, Integer> captureDelayTimeMap = new HashMap<>();
    private static Map<String, String> fileMap = new HashMap<>();

    /**
     * Set to true before any parsing, so a missing or broken config file is tried only once and
     * the defaults stay in use.
     */
    private static boolean isMapInitialized = false;

    static {
        captureDelayTimeMap.put(BACK_BEAUTY, DEFAULT_DELAY_TIME_EIGHT_HUNDRED);
        captureDelayTimeMap.put(FRONT_BEAUTY, DEFAULT_DELAY_TIME_THREE_HUNDRED);
        captureDelayTimeMap.put(SERVICE_HOST_BEAUTY_SMART_HDR, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(SERVICE_HOST_BEAUTY_MULTI_DENOISE, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(HDR_CAPTURE, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(SERVICE_HOST_PHOTO_SMART_HDR, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(SERVICE_HOST_PHOTO_MULTI_DENOISE, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(PRO_PHOTO_CAPTURE, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        captureDelayTimeMap.put(PHOTO_SMART_HDR, DEFAULT_DELAY_TIME_EIGHT_HUNDRED);
        captureDelayTimeMap.put(PHOTO_MULTI_DENOISE, DEFAULT_DELAY_TIME_EIGHT_HUNDRED);
        captureDelayTimeMap.put(PHOTO_RAW_HDR, DEFAULT_DELAY_TIME_EIGHT_HUNDRED);
        captureDelayTimeMap.put(PHOTO_NIGHT_HDR, DEFAULT_DELAY_TIME_ONE_THOUSAND);
        // A delay of 0 here returns the same value as an unknown scene, but without the error log.
        captureDelayTimeMap.put(APERTURE_MODE, 0);
    }

    /**
     * provide private constructor for utility class.
     */
    private CaptureIntervalUtil() {
    }

    /**
     * get current CaptureDelayTime.
     *
     * @param captureScene captureScene
     * @return int
     */
    public static int getCaptureDelayTime(String captureScene) {
        // The first call loads the config file; later calls read only the map.
        if (!isMapInitialized) {
            initCaptureDelayTimeMap();
        }
        int captureDelayTime = 0;

        // A scene not in the map yields 0 and an error log. For example, "FrontBeauty" returns 300
        // unless the config file replaced it.
        if (captureDelayTimeMap.get(captureScene) != null) {
            captureDelayTime = captureDelayTimeMap.get(captureScene);
            Log.debug(TAG, "capture scene:" + captureScene + ", capture delay time:" + captureDelayTime);
        } else {
            Log.error(TAG, "Get captureDelayTime failed.");
        }
        return captureDelayTime;
    }

    private static ArrayList<File> getHwCfgFileList(String relativePath, int custType) {
        ArrayList<File> fileList = new ArrayList<>();
        try {
            // The class is looked up by name at runtime; where it is absent,
            // ClassNotFoundException or NoClassDefFoundError is caught and an empty list is
            // returned.
            Class<?> clazz = Class.forName("com.huawei.cust.HwCfgFilePolicy"); // CHECKSTYLE IGNORE
            Method method = clazz.getMethod("getCfgFileList",
                    String.class,
                    int.class);
            // The method is static, so the receiver is null; a result that is not an ArrayList
            // leaves fileList empty.
            if (method.invoke(null, relativePath, custType) instanceof ArrayList) {
                fileList = (ArrayList<File>) method.invoke(null, relativePath, custType);
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException.");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException ");
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "UnsupportedOperationException.");
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException.");
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException.");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException.");
        } catch (NoClassDefFoundError e) {
            Log.error(TAG, "NoClassDefFoundError: HwCfgFilePolicy fileList not exists.");
        }
        return fileList;
    }

    /**
     * get hw_capturedelaytime_config.xml file path.
     *
     * @param fileName file Name.
     * @return Optional<String>.
     */
    public static Optional<String> getPath(String fileName) {
        // A cached entry answers without reflection, whether it holds a path or the not-found
        // marker.
        if (fileMap.containsKey(fileName)) {
            if (FILE_NOT_EXIST.equals(fileMap.get(fileName))) {
                return Optional.empty();
            }
            return Optional.ofNullable(fileMap.get(fileName));
        }
        ArrayList<File> fileList = getHwCfgFileList("xml" + '/' + fileName, CUST_TYPE_CONFIG);
        if (fileList != null) {
            // Scans from the end, so the last existing file wins: for a list [a, b] where both
            // exist, b's path is returned and cached.
            for (int index = fileList.size() - 1; index >= 0; index--) {
                File file = fileList.get(index);
                if (file != null && file.exists()) {
                    Log.debug(TAG, "get file path success.");
                    fileMap.put(fileName, file.getPath());
                    return Optional.ofNullable(file.getPath());
                }
            }
        }
        // Caches the miss, including when the reflective lookup failed and gave an empty list.
        fileMap.put(fileName, FILE_NOT_EXIST);
        return Optional.empty();
    }

    private static void initCaptureDelayTimeMap() {
        // Setting the flag before the lookup means an early return below still marks loading as
        // done.
        isMapInitialized = true;
        Optional<String> filePath = getPath(CAPTURE_DELAY_CONFIG_XML);
        if (!filePath.isPresent()) {
            return;
        }
        InputStream stream = null;
        try {
            File captureDelayTimeConfig = new File(filePath.get());
            stream = new FileInputStream(captureDelayTimeConfig);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // The stream is decoded as UTF-8 regardless of any encoding the XML declares.
            xmlPullParser.setInput(stream, "UTF-8");
            readCaptureDelayTimeConfig(xmlPullParser);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "hw_capturedelaytime_config.xml FileNotFoundException");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "hw_capturedelaytime_config.xml XmlPullParserException");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.error(TAG, "hw_capturedelaytime_config.xml IOException");
                }
            }
        }
    }

    private static void readCaptureDelayTimeConfig(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            return;
        }
        // Element name is matched exactly as spelled here; elements with any other name are
        // ignored.
        String startTag = "CaptureDalayTime";
        String keyForDelayTime = "value";
        String sceneKey = "scene";
        try {
            int eventType = xmlPullParser.getEventType();

            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.info(TAG, "Start parse Capture Delay Time");
                        break;
                    case XmlPullParser.START_TAG:
                        if (startTag.equals(xmlPullParser.getName())) {
                            String scene = xmlPullParser.getAttributeValue(null, sceneKey);
                            // A missing value attribute gives null and a non-numeric one fails to
                            // parse; both throw NumberFormatException, which ends the whole parse.
                            int delayTime = Integer.parseInt(xmlPullParser.getAttributeValue(null, keyForDelayTime));
                            // Only known scenes are replaced. For example, a CaptureDalayTime
                            // element with scene HdrCapture and value 600 changes that scene's
                            // delay from 1000 to 600.
                            if (captureDelayTimeMap.containsKey(scene)) {
                                captureDelayTimeMap.put(scene, delayTime);
                            } else {
                                Log.debug(TAG, "Invalid configuration item input.");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Advancing inside the loop means the END_DOCUMENT check sees every event,
                // including the last.
                eventType = xmlPullParser.next();
            }
            Log.info(TAG, "End parse hw_capturedelaytime_config");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "XmlPullParserException");
        } catch (NumberFormatException e) {
            Log.error(TAG, "Invalid configuration value input.");
        } catch (IOException e) {
            Log.error(TAG, "hw_capturedelaytime_config.xml IOException");
        }
    }
}
