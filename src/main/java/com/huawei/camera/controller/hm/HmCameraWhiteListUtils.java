/*
 * Decides whether a third-party package may use the camera feature by reading an XML allow list
 * from the downloaded config location. isInHmCameraWhiteList first rejects empty names, the
 * built-in camera package, and builds where the third-party option is off, then re-reads and
 * parses the file on every call. Parsing descends through three nested loops on one shared
 * XmlPullParser: feature, then function, then enable elements. Each loop returns to its caller
 * when it reaches its closing tag, and the caller then advances past that tag. The resulting map
 * is keyed by function name and holds at most the whitelist function's entries.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.FileUtil;

import android.text.TextUtils;

import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Controller for hosting the white list of the third app
 *
 */
public class HmCameraWhiteListUtils {
    private static final String TAG = "HmCameraWhiteListUtils";

    private static final String FEATURE_NAME_OF_CAMERA_WHITE_LIST = "hmcamera";

    private static final String FUNCTION_NAME_OF_WHITE_LIST = "hmcamerawhitelist";

    private static final String NODE_FEATURES = "features";

    private static final String NODE_FEATURE = "feature";

    private static final String NODE_FUNCTIONS = "functions";

    private static final String NODE_FUNCTION = "function";

    private static final String NODE_ENABLE = "enable";

    private static final String NODE_ATTR_NAME = "name";

    private static final String NODE_ATTR_PACKAGE = "package";

    private static final String NODE_ATTR_VERSION = "version";

    private static final String NODE_ATTR_OPTIONS = "options";

    private static final String WHITE_LIST_DIR = "thirdappfilter";

    private static final String WHITE_LIST_FILE_PATH = "thirdappfilter/third_app_filter.xml";

    private static final String XML_TYPE = "UTF-8";

    private static final String HW_CAMERA_PACKAGE = "com.huawei.camera";

    private HmCameraWhiteListUtils() {
    }

    /**
     * 获取白名单文件
     *
     * @return 白名单文件路径
     */
    private static String getXmlFilePath() {
        // Only the first returned path is used; an empty string stands for "no file" when the
        // lookup returns null or nothing.
        String[] filePaths = HwCfgFilePolicy.getDownloadCfgFile(WHITE_LIST_DIR, WHITE_LIST_FILE_PATH);
        if (filePaths == null || filePaths.length == 0) {
            Log.info(TAG, "loadCotaConfig getDownloadCfgFile return null");
            return "";
        } else {
            String filePath = filePaths[0];
            Log.info(TAG, "getDownloadCfgFile dir:" + filePath);
            return filePath;
        }
    }

    static boolean isHwCameraPackage(String packageName) {
        return HW_CAMERA_PACKAGE.equals(packageName);
    }

    /*
     * 是否是后置三方白名单
     */
    public static boolean isInHmCameraWhiteList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Log.info(TAG, "package name is null");
            return false;
        }

        // The vendor's own camera package is never treated as whitelisted, even if the file lists
        // it.
        if (isHwCameraPackage(packageName)) {
            return false;
        }

        // FeatureOption,仅在支持三方应用使用分布式相机时检查白名单
        if (!CustomConfigurationUtilHelper.isThridAPPSupportDistributeCamera()) {
            return false;
        }

        // A missing file or a parse error yields an empty map, which falls through to the return
        // true below.
        Map<String, List<WhiteAppEntry>> wholeWhiteList = parserThirdAppFilterXml();

        if (wholeWhiteList.containsKey(FUNCTION_NAME_OF_WHITE_LIST)) {
            boolean isThirdApp = false;
            List<WhiteAppEntry> whiteAppEntryList = wholeWhiteList.get(FUNCTION_NAME_OF_WHITE_LIST);
            for (WhiteAppEntry item : whiteAppEntryList) {
                // Matching ignores case, so "Com.Example.App" matches an entry "com.example.app";
                // the name, version and options attributes play no part in the decision.
                if (packageName.equalsIgnoreCase(item.getPackage())) {
                    isThirdApp = true;
                    break;
                }
            }
            return isThirdApp;
        }

        // Reached when the map has no whitelist key, for example when no file was found or no
        // whitelist function element was parsed, so every package other than the built-in camera
        // is accepted.
        return true;
    }

    private static void parserFeaturePart(Map<String, List<WhiteAppEntry>> wholeWhiteList, XmlPullParser parser,
                                          int event) throws IOException, XmlPullParserException {
        // Scans until the closing features tag. Only a feature whose name attribute is hmcamera is
        // handed down, and every other feature is skipped.
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG &&
                    NODE_FEATURE.equals(parser.getName()) &&
                    FEATURE_NAME_OF_CAMERA_WHITE_LIST.equals(parser.getAttributeValue(null, NODE_ATTR_NAME))) {
                // The nested parser consumes events up to and including its closing functions tag,
                // so the next() below resumes after that point.
                parseFunctionsPart(wholeWhiteList, parser, event);
            }

            event = parser.next();
            if (event == XmlPullParser.END_TAG && NODE_FEATURES.equals(parser.getName())) {
                break;
            }
        }
    }

    private static void parseFunctionsPart(Map<String, List<WhiteAppEntry>> wholeWhiteList, XmlPullParser parser,
                                           int event) throws IOException, XmlPullParserException {
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && NODE_FUNCTION.equals(parser.getName())) {
                // Only the function named hmcamerawhitelist is parsed into entries; other function
                // elements are only logged.
                if (parser.getAttributeValue(null, NODE_ATTR_NAME).equals(FUNCTION_NAME_OF_WHITE_LIST)) {
                    parseWhiteAppPart(wholeWhiteList, parser, event);
                } else {
                    // other function may be added to the xml later, parse it here
                    Log.info(TAG, "other function may be added to the xml later, parse it here");
                }
            }

            event = parser.next();
            if (event == XmlPullParser.END_TAG && NODE_FUNCTIONS.equals(parser.getName())) {
                break;
            }
        }
    }

    private static void parseWhiteAppPart(Map<String, List<WhiteAppEntry>> wholeWhiteList,
                                          XmlPullParser parser,
                                          int event) throws IOException, XmlPullParserException {
        // A fresh list is built for each whitelist function element, and it is stored only when
        // the closing function tag is reached. If the document ends first, nothing is stored, and
        // a later whitelist function replaces an earlier one in the map.
        List<WhiteAppEntry> appEntryList = new ArrayList<>();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Every enable element inside the function becomes one entry, even with attributes
            // missing; absent attributes are passed through as returned by the parser.
            if (event == XmlPullParser.START_TAG && NODE_ENABLE.equals(parser.getName())) {
                String name = parser.getAttributeValue(null, NODE_ATTR_NAME);
                String packageName = parser.getAttributeValue(null, NODE_ATTR_PACKAGE);
                String version = parser.getAttributeValue(null, NODE_ATTR_VERSION);
                String options = parser.getAttributeValue(null, NODE_ATTR_OPTIONS);

                WhiteAppEntry whiteAppEntry = new WhiteAppEntry(name, packageName, version, options);
                appEntryList.add(whiteAppEntry);
            }

            event = parser.next();
            if (event == XmlPullParser.END_TAG && NODE_FUNCTION.equals(parser.getName())) {
                wholeWhiteList.put(FUNCTION_NAME_OF_WHITE_LIST, appEntryList);
                break;
            }
        }
    }

    private static Map<String, List<WhiteAppEntry>> parserThirdAppFilterXml() {
        Map<String, List<WhiteAppEntry>> wholeWhiteList = new HashMap<>();
        FileInputStream fileInputStream = null;
        try {
            // getXmlFilePath is resolved on each call, so a newly downloaded file is picked up
            // without a restart.
            File file = new File(getXmlFilePath());
            if (!file.exists()) {
                Log.info(TAG, "file not exists");
                return wholeWhiteList;
            }

            fileInputStream = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The stream is decoded as UTF-8 whatever the document's own declaration says.
            parser.setInput(fileInputStream, XML_TYPE);
            int event = parser.getEventType();
            // The parser starts at START_DOCUMENT and the feature loop walks forward from there.
            parserFeaturePart(wholeWhiteList, parser, event);

        } catch (XmlPullParserException e) {
            Log.error(TAG, " failed on XmlPullParserException.");
        } catch (FileNotFoundException e) {
            Log.error(TAG, " failed on FileNotFoundException.");
        } catch (IOException e) {
            Log.error(TAG, " failed on IOException.");
        } finally {
            // The finally block closes the stream on both success and failure paths, including
            // when parsing throws partway; it stays null if the file check returned early.
            FileUtil.closeSilently(fileInputStream);
        }
        // Entries parsed before an exception are kept, so a truncated file can still yield a
        // partial map.
        return wholeWhiteList;
    }
}
