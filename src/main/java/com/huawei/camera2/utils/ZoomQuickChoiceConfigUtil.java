/*
 * Loads zoom quick-choice presets from an XML configuration file and serves them by scene mode and
 * camera facing. The first call to getZoomQuickChoice(int, boolean) runs a one-time lazy load.
 * getPath asks a customization policy class, found by reflection, for candidate files, and the
 * last one that exists is parsed with a pull parser. Each ZoomQuickChoice element becomes a
 * four-entry list stored under a "facing_scene" key. A second list, set by setZoomQuickChoice and
 * returned by the no-argument getter, is separate shared state that the parser never touches.
 */
package com.huawei.camera2.utils;

import android.util.Xml;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZoomQuickChoiceConfigUtil {

    /**
     * Config type passed as the cfgType argument of the reflective file-list lookup that getPath
     * performs.
     */
    private static final int CUST_TYPE_CONFIG = 0;
    private static final String ZOOM_QUICK_CHOICE_XML = "hw_zoomquickchoice_config.xml";
    private static final String TAG = ZoomQuickChoiceConfigUtil.class.getSimpleName();
    /**
     * Parsed presets keyed by getZoomQuickChoiceKey output, such as "1_5". Only
     * readCaptureDelayTimeConfig writes to it.
     */
    private static Map<String, List<ZoomChoice>> zoomQuickChoiceMap = new HashMap();
    private static List<ZoomChoice> zoomQuickChoice = new ArrayList();
    /**
     * Guards the one-time lazy load in getZoomQuickChoice(int, boolean).
     */
    private static boolean isMapInitialized = false;
    /**
     * Number of values taken from each quickChoices attribute; the parser's loop is bounded by it.
     */
    public static final int ZOOM_MID_LENGTH = 4;

    private ZoomQuickChoiceConfigUtil() {
    }

    /***
     * Get file list according to the cust type.
     * @param flag relative file path
     * @param cfgType config type
     * @return list
     */
    private static ArrayList<File> getHwCfgFileList(String flag, int cfgType) {
        // Starts empty, so every failure path below returns an empty list rather than null.
        ArrayList<File> list = new ArrayList<>();
        try {
            // Looked up by reflection so the code still runs where the class is absent. Each
            // reflective failure is logged and the empty list is returned.
            Method method = Class.forName("com.huawei.cust.HwCfgFilePolicy").getMethod("getCfgFileList",
                    new Class[]{String.class, int.class});
            // The static method is invoked with a null receiver. Its result replaces the empty
            // list only when it is an ArrayList.
            if (method.invoke(null, flag, cfgType) instanceof ArrayList) {
                list = (ArrayList<File>) method.invoke(null, flag, cfgType);
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException.");
        } catch (NoSuchMethodException e2) {
            Log.error(TAG, "NoSuchMethodException ");
        } catch (UnsupportedOperationException e3) {
            Log.error(TAG, "UnsupportedOperationException.");
        } catch (InvocationTargetException e4) {
            Log.error(TAG, "InvocationTargetException.");
        } catch (IllegalArgumentException e5) {
            Log.error(TAG, "IllegalArgumentException.");
        } catch (IllegalAccessException e6) {
            Log.error(TAG, "IllegalAccessException.");
        } catch (NoClassDefFoundError e7) {
            Log.error(TAG, "NoClassDefFoundError: HwCfgFilePolicy fileList not exists.");
        }
        return list;
    }

    /***
     * get the path of target file with file name.
     * @param filePath file name
     * @return path
     */
    public static String getPath(String filePath) {
        // Makes the lookup relative to an xml directory; for example,
        // hw_zoomquickchoice_config.xml becomes xml/hw_zoomquickchoice_config.xml.
        ArrayList<File> files = getHwCfgFileList("xml/" + filePath, CUST_TYPE_CONFIG);
        if (files != null && files.size() > 0) {
            Log.debug(TAG, "getHwCfgFileList, files.size = " + files.size());
            // take the last existing file in the list
            for (int i = files.size() - 1; i >= 0; i--) {
                File file = files.get(i);
                // Null entries and files that don't exist are skipped. If none qualifies, the
                // empty string is returned, which initZoomQuickChoiceMap treats as no
                // configuration.
                if (file != null && file.exists()) {
                    Log.debug(TAG, "get file path success.");
                    return file.getPath();
                }
            }
        }
        return "";
    }

    /**
     * public method get zoom quick choice for user to get the zoom quick choice list from ZoomChoice list.
     *
     * @return quick choice
     */
    public static List<ZoomChoice> getZoomQuickChoice() {
        // Returns whatever setZoomQuickChoice last stored, starting as an empty list; the
        // XML-loaded map is not consulted.
        return zoomQuickChoice;
    }

    /**
     * get zoom quick choice with scene mode and is front.
     *
     * @param sceneMode           mode
     * @param isFrontCameraPicker is front camera
     * @return quick choice
     */
    public static List<ZoomChoice> getZoomQuickChoice(int sceneMode, boolean isFrontCameraPicker) {
        // Starts empty so a caller gets a non-null list when the key is not configured.
        List<ZoomChoice> result = new ArrayList<>();
        // if map not initialized, initialize map
        if (!isMapInitialized) {
            initZoomQuickChoiceMap();
        }
        // if no entry is configured, an empty list is returned
        if (zoomQuickChoiceMap.get(getZoomQuickChoiceKey(sceneMode, isFrontCameraPicker)) != null) {
            // The stored list itself is handed out, so changes a caller makes to it are seen by
            // later callers with the same key.
            result = zoomQuickChoiceMap.get(getZoomQuickChoiceKey(sceneMode, isFrontCameraPicker));
            Log.debug(TAG, "Get zoomQuickChoices succeed. capture scene: " + sceneMode);
        } else {
            Log.error(TAG, "Get zoomQuickChoices failed.");
        }
        return result;
    }

    /**
     * Puts the facing flag before the scene. For example, front camera with scene 5 gives "1_5"
     * and back camera gives "0_5". The loader and the getter both build keys here, so their keys
     * match.
     */
    private static String getZoomQuickChoiceKey(int sceneMode, Boolean isFrontCameraPicker) {
        String result = "";
        result += isFrontCameraPicker ? "1" : "0";
        result += "_" + sceneMode;
        return result;
    }

    private static void initZoomQuickChoiceMap() {
        // Set before any early return, so a missing file or a parse error leaves the map empty or
        // partly filled, and no later call retries the load.
        isMapInitialized = true;
        String filePath = getPath(ZOOM_QUICK_CHOICE_XML);
        if (StringUtil.isEmptyString(filePath)) {
            return;
        }
        InputStream in = null;
        try {
            File configFile = new File(filePath);
            in = new FileInputStream(configFile);
            XmlPullParser parser = Xml.newPullParser();
            // Decodes the stream as UTF-8. The finally block below closes the stream whether
            // parsing succeeds or fails.
            parser.setInput(in, "UTF-8");
            readCaptureDelayTimeConfig(parser);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "hw_zoomquickchoice_config.xml FileNotFoundException");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "hw_zoomquickchoice_config.xml XmlPullParserException");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.error(TAG, "hw_zoomquickchoice_config.xml IOException");
                }
            }
        }
    }

    /**
     * Walks the pull-parser events until END_DOCUMENT, turning each ZoomQuickChoice start tag into
     * a map entry and passing over every other event.
     */
    private static void readCaptureDelayTimeConfig(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.info(TAG, "Start parse hw_zoomquickchoice_config.xml");
                        break;
                    case XmlPullParser.START_TAG:
                        if ("ZoomQuickChoice".equals(parser.getName())) {
                            // sceneModeId must parse as an integer. face counts as true only for
                            // "true" in any letter case, so face="true" with sceneModeId="3" gives
                            // "1_3". A missing or non-numeric sceneModeId throws
                            // NumberFormatException, which the catch below handles by ending the
                            // whole parse with earlier entries kept.
                            String key = getZoomQuickChoiceKey(
                                    Integer.parseInt(parser.getAttributeValue(null, "sceneModeId")),
                                    Boolean.parseBoolean(parser.getAttributeValue(null, "face")));
                            String quickChoice = parser.getAttributeValue(null, "quickChoices");

                            // quickChoices is a comma-separated list of floats, for example
                            // "1,2,5,10".
                            List<String> choiceList = StringUtil.split(quickChoice, ",");
                            int size = choiceList.size();
                            // there must be 4 quickChoice
                            if (size < 4) {
                                // Returning here ends the parse of the whole document, not just
                                // this element; entries stored before it stay in the map.
                                return;
                            }
                            // A later element with the same key replaces this list when it is put
                            // into the map.
                            List<ZoomChoice> possibleChoices = new ArrayList<>();
                            // take the first four values as quick choices
                            String choice1 = choiceList.get(0);
                            possibleChoices.add(new ZoomChoice(Float.parseFloat(choice1), ""));
                            // Indices 1 to 3 complete the set of four, so extra values are
                            // ignored: "1,2,3,5,10" stores 1, 2, 3 and 5. A value that isn't a
                            // float ends the parse through the NumberFormatException catch.
                            for (int i = 1; i < ZOOM_MID_LENGTH; i++) {
                                String choice = choiceList.get(i);
                                possibleChoices.add(new ZoomChoice(Float.parseFloat(choice), ""));
                            }
                            // push values to map
                            zoomQuickChoiceMap.put(key, possibleChoices);
                            break;
                        }
                        break;
                }
                // Advances to the next event. Malformed XML or an IOException here lands in the
                // catches below and stops the parse.
                eventType = parser.next();
            }
            Log.info(TAG, "End parse hw_zoomquickchoice_config.xml");
        } catch (XmlPullParserException e) {
            Log.error(TAG, "XmlPullParserException");
        } catch (NumberFormatException e) {
            Log.error(TAG, "Invalid configuration value input.");
        } catch (IOException e) {
            Log.error(TAG, "hw_zoomquickchoice_config.xml IOException");
        }
    }

    /**
     * set quick choice.
     *
     * @param quickChoice list of zoomChoice
     */
    public static void setZoomQuickChoice(List quickChoice) {
        // Stores the caller's list reference as is; it replaces the list the no-argument getter
        // returns.
        zoomQuickChoice = quickChoice;
    }
}
