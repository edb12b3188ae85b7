/*
 * Finds and reads the camera watermark settings, which are an XML parameter file and a PNG image,
 * for the rear or the front camera. Candidate paths are built from the policy directories returned
 * by Util.getHwCfgPolicyDir(0). A variant prefixed with the product market name, whitespace
 * removed, is tried before the plain name. Found paths are cached in static fields, so
 * getWatermarkCfgPath and getWatermarkPngPath scan the file system only while the cached value is
 * empty, and one scan fills both fields for that camera side. getAutoWatermarkConfig opens a given
 * XML file and parseXml maps its tags onto an AutoWatermarkConfig.
 */
package com.huawei.camera2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoWatermarkUtil {

    private static final String CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME = "/camera/watermark/front/param.xml";
    private static final String CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME = "/camera/watermark/front/dm.png";
    public static final String CAMERA_VENDOR_FILE_LOAD_PATH = "/vendor/etc/camera/";
    private static final String CAMERA_WATERMARK_CONFIG_FILE_NAME = "/camera/watermark/param.xml";
    private static final String CAMERA_WATERMARK_CONFIG_PNG_NAME = "/camera/watermark/dm.png";

    private static final String TAG = AutoWatermarkUtil.class.getSimpleName();
    private static final String VALUE_NAME = "value";

    /**
     * Computed once at class load with whitespace removed, so it can serve as a directory segment
     * in the paths below.
     */
    private static final String MARKET_NAME = StringUtil.removeWhitespace(CustomConfigurationUtil.getProductMarketName());
    /**
     * With an empty market name the market variant equals the plain name; otherwise a name such as
     * "Model A" gives "/ModelA/camera/watermark/param.xml".
     */
    private static final String CAMERA_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME = "".equals(MARKET_NAME) ? CAMERA_WATERMARK_CONFIG_FILE_NAME : "/" + MARKET_NAME + CAMERA_WATERMARK_CONFIG_FILE_NAME;
    private static final String CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME = "".equals(MARKET_NAME) ? CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME : "/" + MARKET_NAME + CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME;
    private static final String CAMERA_WATERMARK_CONFIG_PNG_NAME_MARKET_NAME = "".equals(MARKET_NAME) ? CAMERA_WATERMARK_CONFIG_PNG_NAME : "/" + MARKET_NAME + CAMERA_WATERMARK_CONFIG_PNG_NAME;
    private static final String CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME_MARKET_NAME = "".equals(MARKET_NAME) ? CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME : "/" + MARKET_NAME + CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME;

    /**
     * Path for watermark configuration file.
     */
    private static String watermarkCfgPath = "";
    /**
     * Path for watermark png file.
     */
    private static String watermarkPngPath = "";

    /**
     * Path for front watermark configuration file.
     */
    private static String watermarkFrontCfgPath = "";
    /**
     * Path for front watermark png file.
     */
    private static String watermarkFrontPngPath = "";
    /**
     * Held only for callers through the getters and setters; nothing else in this class reads
     * them.
     */
    private static String parameterSwitch = "";
    private static String timeSwitch = "";

    private AutoWatermarkUtil() {
    }

    /**
     * Get watermark configurations from the given xml file.
     *
     * @param configXmlPath Xml path.
     * @return Parsed configurations.
     */
    public static AutoWatermarkConfig getAutoWatermarkConfig(String configXmlPath) {
        // A null path yields null rather than an empty config, so callers must check the result
        // for null.
        if (configXmlPath == null) {
            Log.warn(TAG, "Get auto Watermark config: param is null.");
            return null;
        }
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(configXmlPath);
        } catch (FileNotFoundException e) {
            Log.debug(TAG, "Invalid file");
            return null;
        }
        // parseXml never returns null, so a malformed file still gives a config holding whatever
        // fields were read before the error; the stream is closed afterwards and a close failure
        // is only logged.
        AutoWatermarkConfig config = parseXml(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.debug(TAG, "Close input stream error." + System.lineSeparator() + e.getMessage());
        }
        return config;
    }

    /**
     * Walks the directories from last to first, so later entries win, and in each one it checks
     * the market-named XML before the plain one; returns the first existing path or null, does not
     * check for the PNG and caches nothing; front is unboxed, so it must not be null.
     */
    public static String getAutoWatermarkConfigXml(Boolean front) {
        String[] cfgList = Util.getHwCfgPolicyDir(0);
        if (cfgList != null) {
            for (int index = cfgList.length - 1; index >= 0; index--) {
                File cfgFile = new File(cfgList[index] + getConfigFileNameMarketName(front));
                if (cfgFile.exists()) {
                    return cfgFile.getPath();
                }
                cfgFile = new File(cfgList[index] + getConfigFileName(front));
                if (cfgFile.exists()) {
                    return cfgFile.getPath();
                }
            }
        }
        return null;
    }

    private static String getCfgPath(boolean front) {
        return front ? watermarkFrontCfgPath : watermarkCfgPath;
    }

    private static String getConfigFileName(boolean front) {
        return front ? CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME : CAMERA_WATERMARK_CONFIG_FILE_NAME;
    }

    private static String getConfigFileNameMarketName(boolean front) {
        return front ? CAMERA_FRONT_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME : CAMERA_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME;
    }

    private static String getConfigPngName(boolean front) {
        return front ? CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME : CAMERA_WATERMARK_CONFIG_PNG_NAME;
    }

    private static String getConfigPngNameMarketName(boolean front) {
        return front ? CAMERA_FRONT_WATERMARK_CONFIG_PNG_NAME_MARKET_NAME : CAMERA_WATERMARK_CONFIG_PNG_NAME_MARKET_NAME;
    }

    public static String getParameterSwitch() {
        return parameterSwitch;
    }

    private static String getPngPath(boolean front) {
        return front ? watermarkFrontPngPath : watermarkPngPath;
    }

    public static String getTimeSwitch() {
        return timeSwitch;
    }

    public static String getWatermarkCfgPath() {
        return getWatermarkCfgPath(false);
    }

    /**
     * Get the path of watermark configuration file.
     *
     * @param front Whether the front camera watermark is requested.
     * @return Path of watermark configuration file.
     */
    public static String getWatermarkCfgPath(boolean front) {
        // An empty cached path means the lookup has not yet succeeded, so the scan runs again on
        // each call until it fills the field.
        if (!StringUtil.isEmptyString(getCfgPath(front))) {
            return getCfgPath(front);
        }
        // Fills both the XML and the PNG path for this side, so a later getWatermarkPngPath call
        // is served from the cache.
        getWatermarkFilePath(front);
        return getCfgPath(front);
    }

    /**
     * Returns its result only through setPath; an empty or missing directory list leaves the
     * cached paths as they were, so the getters return an empty string.
     */
    private static void getWatermarkFilePath(boolean front) {
        String[] cfgFileList = Util.getHwCfgPolicyDir(0);
        if (cfgFileList == null || cfgFileList.length == 0) {
            Log.error(TAG, "cfgFileList is null");
            return;
        }
        int cfgFileListLen = cfgFileList.length;
        File cfgFile = null;
        String cfgFileNameMarketName = getConfigFileNameMarketName(front);
        // Holds the PNG name without the market prefix; the market-prefixed PNG name is used only
        // for the first candidate of the forward scan below.
        String pngFileNameMarketName = getConfigPngName(front);
        String cfgFileName = getConfigFileName(front);
        // The two branches differ in direction: here the scan runs backwards, so later directories
        // win, while the else branch takes the first match. With [A, B] both holding the files,
        // this branch picks B and the other picks A.
        if (CustomConfigurationUtil.isShowRealWatermark()) {
            File pngFile = null;
            for (int index = cfgFileListLen - 1; index >= 0; index--) {
                cfgFile = new File(cfgFileList[index] + cfgFileNameMarketName);
                pngFile = new File(cfgFileList[index] + pngFileNameMarketName);
                if (cfgFile.exists() && pngFile.exists()) {
                    break;
                }
                cfgFile = new File(cfgFileList[index] + cfgFileName);
                pngFile = new File(cfgFileList[index] + pngFileNameMarketName);
                if (cfgFile.exists() && pngFile.exists()) {
                    break;
                }
            }

            if (cfgFile == null || pngFile == null) {
                return;
            }
            // Stores the XML and PNG paths of the pair that ended the loop.
            setPath(front, cfgFile.getPath(), pngFile.getPath());
        } else {
            File pngFile = null;
            // Scans forwards through every directory, the last entry included; on a match the loop
            // breaks with cfgFile and pngFile pointing at the existing pair.
            for (int index = 0; index < cfgFileListLen; index++) {
                cfgFile = new File(cfgFileList[index] + cfgFileNameMarketName);
                // Only this candidate pairs the market-named XML with the market-named PNG.
                pngFile = new File(cfgFileList[index] + getConfigPngNameMarketName(front));
                if (cfgFile.exists() && pngFile.exists()) {
                    break;
                }
                cfgFile = new File(cfgFileList[index] + cfgFileName);
                pngFile = new File(cfgFileList[index] + pngFileNameMarketName);
                if (cfgFile.exists() && pngFile.exists()) {
                    break;
                }
            }
            if (cfgFile == null || pngFile == null) {
                return;
            }
            setPath(front, cfgFile.getPath(), pngFile.getPath());
        }
    }

    public static String getWatermarkPngPath() {
        return getWatermarkPngPath(false);
    }

    /**
     * Get the path of watermark png file.
     *
     * @param front Whether the front camera watermark is requested.
     * @return Path of watermark png file.
     */
    public static String getWatermarkPngPath(boolean front) {
        // The same lazy lookup as getWatermarkCfgPath; whichever getter runs first fills both
        // paths.
        if (!StringUtil.isEmptyString(getPngPath(front))) {
            return getPngPath(front);
        }
        getWatermarkFilePath(front);
        return getPngPath(front);
    }

    /**
     * Walks parser events until END_DOCUMENT and reacts only to start tags with known names,
     * whatever their nesting, reading each one's "value" attribute. A repeated tag overwrites the
     * earlier value, and a parse or IO error stops the walk but keeps the fields already set.
     */
    private static AutoWatermarkConfig parseXml(InputStream inputStream) {
        AutoWatermarkConfig config = new AutoWatermarkConfig();
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // With namespace processing off, getName returns the raw tag name and
            // getAttributeValue(null, ...) matches the unprefixed attribute.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration.
            xmlPullParser.setInput(inputStream, null);
            for (int type = xmlPullParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xmlPullParser.next()) {
                String name;
                if (type == XmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();
                    switch (name) {
                        case "default_option":
                            // Only the exact value "on" turns the default on; "ON", any other
                            // value or a missing attribute (null) give false.
                            config.setDefaultOn(
                                    "on".equals(xmlPullParser.getAttributeValue(null, VALUE_NAME)));
                            break;
                        case "param_A":
                            // A tag without a value attribute passes null to the setter.
                            config.setParamA(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "param_B":
                            config.setParamB(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "param_C":
                            config.setParamC(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "param_D":
                            config.setParamD(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "watermark_width":
                            config.setWatermarkWidth(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "watermark_height":
                            config.setWatermarkHeight(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        case "remark":
                            config.setRemark(xmlPullParser.getAttributeValue(null, VALUE_NAME));
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
            }
        } catch (XmlPullParserException ex) {
            Log.debug(TAG, "XmlPullParser exception." + System.lineSeparator() + ex.getMessage());
        } catch (IOException e) {
            Log.debug(TAG, "Parse IO Exception." + System.lineSeparator() + e.getMessage());
        }
        return config;
    }

    public static void setParameterSwitch(String parameterSwitch) {
        AutoWatermarkUtil.parameterSwitch = parameterSwitch;
    }

    /**
     * Writes both fields of one side together, so each getter for that side then finds a non-empty
     * cache.
     */
    private static void setPath(boolean front, String cfgFile, String pngFile) {
        if (front) {
            watermarkFrontCfgPath = cfgFile;
            watermarkFrontPngPath = pngFile;
            helpers.DebugLogger.logAppended(new StringBuilder("watermarkFrontCfgPath:" + getCfgPath(front) +
                    " watermarkFrontPngPath:"), getPngPath(front), TAG);
        } else {
            watermarkCfgPath = cfgFile;
            watermarkPngPath = pngFile;
            helpers.DebugLogger.logAppended(new StringBuilder("watermarkCfgPath:" + getCfgPath(front) +
                    " watermarkPngPath:"), getPngPath(front), TAG);
        }
    }

    public static void setTimeSwitch(String timeSwitch) {
        AutoWatermarkUtil.timeSwitch = timeSwitch;
    }
}
