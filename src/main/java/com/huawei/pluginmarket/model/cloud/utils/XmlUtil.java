package com.huawei.pluginmarket.model.cloud.utils;

import com.huawei.camera2.utils.Log;

import common.util.log.helper.LogHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class XmlUtil {

    /**
     * app package xml path
     */
    public static final String TAG_PLUGIN_INFO = "/plugin-info";

    /**
     * app package version name
     */
    public static final String TAG_PLUGIN_INFO_VER_NAME = "/plugin-info/plugin/@versionName";

    /**
     * app package version code
     */
    public static final String TAG_PLUGIN_INFO_VER_CODE = "/plugin-info/plugin/@versionCode";

    /**
     * app package icon path
     */
    public static final String TAG_PLUGIN_INFO_ICON = "/plugin-info/app-extend/icon";

    /**
     * app package size path
     */
    public static final String TAG_PLUGIN_INFO_PACK_SIZE = "/plugin-info/size";

    /**
     * app package release date path
     */
    public static final String TAG_PLUGIN_INFO_RELEASE_DATE = "/plugin-info/release-date";

    /**
     * app package name path
     */
    public static final String TAG_PLUGIN_INFO_NAME = "/plugin-info/plugin/@name";

    /**
     * app package default language path
     */
    public static final String TAG_DEFAULT_LANG = "/plugin-info/default-language/@name";


    /**
     * app package language path
     */
    public static final String TAG_LANG = "/plugin-info/language";

    /**
     * app package language path child: Label
     */
    public static final String TAG_LANG_CHILD_LABEL = "describe/@label";

    /**
     * app package language brief
     */
    public static final String TAG_LANG_CHILD_BRIEF = "describe/brief";

    /**
     * app package language detail
     */
    public static final String TAG_LANG_CHILD_DETAIL = "describe/detail";

    /**
     * app package Pictures path
     */
    public static final String TAG_PICTURES = "/plugin-info/app-extend/pictures";

    public static final String TAG_PICTURES_CHILD = "picture";

    /**
     * app package Videos path
     */
    public static final String TAG_VIDEOS = "/plugin-info/app-extend/videos";

    public static final String TAG_VIDEOS_CHILD = "video";


    private static final String TAG = LogHelper.tagFor(XmlUtil.class, LogHelper.newBuilder("PluginMarket_"));

    private XmlUtil() {
    }


    /**
     * Get downloaded app package version
     *
     * @param localPkgXmlPath Information saving path
     * @return package version code
     */
    static long getXmlResVersionCode(String localPkgXmlPath) {
        FileInputStream xmlInputSteam = null;
        long versionCode = 0;

        try {
            XPathFactory factory = XPathFactory.newInstance();
            XPath xPath = factory.newXPath();

            xmlInputSteam = new FileInputStream(localPkgXmlPath);
            // XPath string evaluation yields an empty string for a missing attribute, which
            // parseLong then rejects with NumberFormatException.
            String tag = xPath.evaluate(TAG_PLUGIN_INFO_VER_CODE, new InputSource(xmlInputSteam));
            // Parsed as long, so a value beyond the long range also counts as a parse failure and
            // gives 0.
            versionCode = Long.parseLong(tag);
            Log.debug(TAG, "xml version code {}", versionCode);
        } catch (FileNotFoundException e) {
            Log.warn(TAG, "xml file is not found.");
        } catch (XPathExpressionException | NumberFormatException e) {
            Log.warn(TAG, "xml parse failed.");
        } finally {
            PluginFileUtil.close(xmlInputSteam);
        }

        return versionCode;
    }
}
