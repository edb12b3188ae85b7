/*
 * Reads the versionCode attribute of the plugin element in a stored plugin-info.xml with an XPath
 * query, returning 0 whenever the file is missing or the value cannot be parsed;
 * PluginFileUtils.needsUpdate compares this against a cloud version.
 */
package plugin.market;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

/**
 * parse xml
 */

public final class PluginXmlParser {
    private static final String TAG = "PluginMarket_".concat(PluginXmlParser.class.getSimpleName());

    private PluginXmlParser() {
    }

    /**
     * read version code from xml file
     *
     * @param xmlFile xml file
     * @return version code
     */
    static long readVersionCode(String xmlFile) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        // 0 is the result on every failure path.
        long versionCode = 0;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(xmlFile);
            // XPath returns the attribute as text; an absent attribute or non-numeric text makes
            // parseLong throw NumberFormatException, which is logged and leaves 0.
            versionCode = Long
                    .parseLong(xPath.evaluate("/plugin-info/plugin/@versionCode", new InputSource(fileInputStream)));

            LogUtil.d(TAG, "xml version code {}", versionCode);
        } catch (FileNotFoundException e) {
            LogUtil.w(TAG, "xml file is not found.");
        } catch (XPathExpressionException | NumberFormatException e) {
            LogUtil.w(TAG, "xml parse failed.");
        } finally {
            // The stream is closed on every path, including parse failure.
            PluginFileUtils.closeQuietly(fileInputStream);
        }
        return versionCode;
    }
}
