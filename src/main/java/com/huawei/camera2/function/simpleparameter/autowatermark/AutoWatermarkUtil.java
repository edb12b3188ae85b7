/*
 * Finds and reads the auto watermark XML configuration. getAutoWatermarkConfigXml searches the
 * policy directories for a product-specific path, then a generic one. getAutoWatermarkConfig opens
 * the chosen file, lets parseXml fill an AutoWatermarkConfig from its tags, and closes the stream.
 */
package com.huawei.camera2.function.simpleparameter.autowatermark;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileInputStream;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoWatermarkUtil {

    private static final String TAG = AutoWatermarkUtil.class.getSimpleName();
    private static final String MARKET_NAME = StringUtil.removeWhitespace(CustomConfigurationUtil.getProductMarketName());
    /**
     * The market name has its whitespace removed; when it is empty this path equals the generic
     * one, so both checks in the search loop test the same file.
     */
    private static final String CAMERA_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME = "".equals(MARKET_NAME)
            ? "/camera/watermark/param.xml" : "/camera/" + MARKET_NAME + "/watermark/param.xml";


    public static String getAutoWatermarkConfigXml() {
        String[] cfgFileList = Util.getHwCfgPolicyDir(0);
        if (cfgFileList != null) {
            // Walks the directory list from the end, so a later directory wins; within one
            // directory the market-specific file beats the generic one. A null list or no match
            // returns null.
            for (int i = cfgFileList.length - 1; i >= 0; --i) {
                File cfgFile = new File(cfgFileList[i] + CAMERA_WATERMARK_CONFIG_FILE_NAME_MARKET_NAME);
                if (cfgFile.exists()) {
                    return cfgFile.getPath();
                }

                cfgFile = new File(cfgFileList[i] + "/camera/watermark/param.xml");
                if (cfgFile.exists()) {
                    return cfgFile.getPath();
                }
            }
        }
        return null;
    }

    /**
     * Returns null only when the file cannot be opened; parse errors still yield a config holding
     * whatever was read before the error.
     */
    public static AutoWatermarkConfig getAutoWatermarkConfig(String filePath) {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found, " + filePath + "\n" + e.getMessage());

            return null;
        }

        AutoWatermarkConfig config = parseXml(inputStream);

        // A close failure is only logged and does not discard the parsed config.
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.d(TAG, "Close input stream error.\n" + e.getMessage());
        }

        return config;
    }

    private static AutoWatermarkConfig parseXml(InputStream inputStream) {
        AutoWatermarkConfig info = new AutoWatermarkConfig();

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // With namespace processing off, getName returns the tag's raw name, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(inputStream, null);

            // Only start tags named remark or default_option are read, each from its "value"
            // attribute, and a later tag overwrites an earlier one. A missing attribute gives a
            // null remark or false; default_option must read exactly "on" to be true.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "remark":
                            String remark = parser.getAttributeValue(null, "value");
                            info.setRemark(remark);
                            break;

                        case "default_option":
                            String defaultOption = parser.getAttributeValue(null, "value");
                            info.setDefaultOn(Objects.equals("on", defaultOption));
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "XmlPullParser exception.\n" + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Parse IO Exception.\n" + e.getMessage());
        }

        return info;
    }
}
