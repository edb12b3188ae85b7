/*
 * Reads a plugin description XML file into the fields that PluginInfo exposes. The caller
 * constructs it with the file path, a language code, a Context and a category list, may set a
 * media directory with setExtendPath, and then calls parse2. parse2 builds a DOM and runs
 * parseBaseInfo, parseLanguage and parseExtendedMedia in that order, and each of them fills
 * private fields through XPath queries. The getters then wrap those fields in Optional or hand
 * back the internal lists, and toString renders every present value as one labelled line.
 */
package pluginInfo;

import app.movie.TemplateActionConsumer;

import app.camera.halffold.ContextConsumer;

import plugin.market.PluginFileUtils;
import plugin.market.PluginLog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.uiservice.renderer.MultiTargetConsumer;
import com.huawei.camera2.uiservice.renderer.PriceAndStickerConsumer;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * parse plugin info from xml file
 */
public final class XmlPluginInfo extends PluginInfo {
    /**
     * Default numeric value, read by the log consumers.
     */
    public static final int DEFAULT_VALUE = 0;

    public static final int STATUS_OK = 0;

    /**
     * Constructs with plugin and language and list
     */
    public XmlPluginInfo(@NonNull String xmlPath,
                         @NonNull String alphaLanguage,
                         @NonNull Context context,
                         @NonNull List<String> categories
    ) {
        // pluginPath serves twice: parse2 opens it as the XML file, and parseBaseInfo resolves the
        // icon against its parent directory.
        this.pluginPath = xmlPath;
        this.languageCode = alphaLanguage;
        this.context = context;

        this.pictures = new ArrayList<>(2);
        this.videos = new ArrayList<>(2);
        // The categories are copied into a new list, so later changes to the caller's list do not
        // reach this object; adding to the list returned by getCategories does change it.
        this.categories = new ArrayList<>(categories.size());
        this.categories.addAll(categories);
        this.tags = new ArrayList<>(2);
    }

    /**
     * get all elements as string of the specified parent node
     */
    private static ArrayList<String> getChildTexts(Node node, String elementName) {
        // Only direct children are scanned, not deeper descendants.
        NodeList subNodeList = node.getChildNodes();
        ArrayList<String> elementList = new ArrayList<>(0);
        String trimText;
        for (int i = 0; i < subNodeList.getLength(); i++) {
            Node subNode = subNodeList.item(i);
            // Text, comment and other non-element children are skipped.
            if (subNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String nodeName = subNode.getNodeName();
            trimText = subNode.getTextContent().trim();
            // The name must match exactly, and blank entries are dropped; for example, children "
            // a.png " and an empty picture element yield just ["a.png"].
            if (elementName.equals(nodeName) && !TextUtils.isEmpty(trimText)) {
                elementList.add(trimText);
            }
        }
        return elementList;
    }

    /**
     * parse pictures and videos resource path
     *
     * @throws XPathExpressionException
     */

    private void parseExtendedMedia(XPath xpath, Document doc) throws XPathExpressionException {
        // extendPath stays null until setExtendPath is called, so it must be set before parse2 or
        // no pictures or videos are loaded.
        if (extendPath == null) {
            PluginLog.info(LOG_TAG, "no need to parse since extended path is null");
            return;
        }

        // pictures
        String queryPath = "/plugin-info/app-extend/pictures";
        Object result =
                xpath.evaluate(queryPath, doc, XPathConstants.NODE);
        // With XPathConstants.NODE the result is null when nothing matches, so a missing pictures
        // section is simply skipped.
        if (result instanceof Node) {
            for (String picture : getChildTexts((Node) result, "picture")) {
                PluginLog.debugFormat(LOG_TAG, "find picture path {} in xml", new String[]{picture});
                // Each entry is resolved against extendPath; for example, "ext" and "a.png" give
                // "ext/a.png", which is kept only if that file exists at parse time.
                Path path = Paths.get(extendPath, picture);
                // resource file exists
                if (Files.exists(path)) {
                    this.pictures.add(path.toString());
                }
            }
        }
        // videos
        queryPath = "/plugin-info/app-extend/videos";
        result = xpath.evaluate(queryPath, doc, XPathConstants.NODE);
        if (result instanceof Node) {
            for (String video : getChildTexts((Node) result, "video")) {
                PluginLog.debugFormat(LOG_TAG, "find video path {} in xml ", new String[]{video});
                Path path = Paths.get(extendPath, video);
                // resource file exists
                if (Files.exists(path)) {
                    this.videos.add(path.toString());
                }
            }
        }
    }

    /**
     * get description info of default language
     *
     * @return true if node exists
     */
    private boolean parseLanguage(XPath xpath, Document doc) throws XPathExpressionException {
        // node of the requested language
        String queryPath = new StringBuilder("").append(languageCode).append("']").toString();
        Object result = xpath.evaluate(queryPath, doc, XPathConstants.NODE);
        Node langNode;
        // A null result means the query built from languageCode matched no node, and the code
        // falls back to the language named by the default-language element.
        if (result == null) {
            // if not found, then fallback to default language
            String name = xpath.evaluate("/plugin-info/default-language/@name", doc).trim();
            PluginLog.info(LOG_TAG, String.format(Locale.ENGLISH,
                    "lang %s is not found in xml, change to default lang %s." , languageCode, name));
            if (TextUtils.isEmpty(name)) {
                PluginLog.error(LOG_TAG, "default language is not defined in xml.");
                return false;
            }

            // node of the default language
            queryPath = new StringBuilder("").append(name).append("").toString();
            result = xpath.evaluate(queryPath, doc, XPathConstants.NODE);
        } else {
            PluginLog.info(LOG_TAG, String.format(Locale.ENGLISH,
                    "lang %s is found in plugin-info xml", languageCode));
        }
        // The fallback query can also come back null, and then parsing is reported as failed.
        if (result instanceof Node) {
            langNode = (Node) result;
            // label
            String temp = xpath.evaluate("./describe/@label", langNode);
            // Each value overwrites the field only when it is non-empty, otherwise the earlier
            // value (null at first) is kept. Unlike the base fields, these values are not trimmed.
            this.label = TextUtils.isEmpty(temp) ? this.label : temp;
            // brief
            temp = xpath.evaluate("./describe/brief", langNode);
            this.brief = TextUtils.isEmpty(temp) ? this.brief : temp;
            // detail
            temp = xpath.evaluate("./describe/detail", langNode);
            this.detail = TextUtils.isEmpty(temp) ? this.detail : temp;
            return true;
        }
        PluginLog.error(LOG_TAG, "default language element is not found.");
        return false;
    }

    /**
     * safe parse long
     *
     * @return 0 if parse failed.
     */
    private static long parseLongSafe(String value) {
        try {
            // A non-numeric value such as "abc" falls to the catch and ends as 0, while "1500"
            // returns 1500.
            return Long.parseLong(value);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            PluginLog.error(LOG_TAG, "");
        }
        return 0;
    }

    /**
     * parse name ver-code ver-name release-date size
     *
     * @throws XPathExpressionException throws if an xpath expression cannot be evaluated
     */
    private void parseBaseInfo(XPath xpath, Document doc) throws XPathExpressionException {
        String temp;
        String queryPath;
        // name
        queryPath = "/plugin-info/plugin/@name";
        // Each field below keeps its previous value when its attribute or element is missing,
        // because evaluate then returns "".
        temp = xpath.evaluate(queryPath, doc).trim();
        name = TextUtils.isEmpty(temp) ? name : temp;

        // version name
        queryPath = "/plugin-info/plugin/@versionName";
        temp = xpath.evaluate(queryPath, doc).trim();
        versionName = TextUtils.isEmpty(temp) ? versionName : temp;

        // version code
        queryPath = "/plugin-info/plugin/@versionCode";
        temp = xpath.evaluate(queryPath, doc).trim();
        // A value that is present but not numeric becomes 0 through parseLongSafe.
        versionCode = TextUtils.isEmpty(temp) ? versionCode : parseLongSafe(temp);

        // release date
        queryPath = "/plugin-info/release-date";
        temp = xpath.evaluate(queryPath, doc).trim();
        // The XML value is read as seconds and multiplied by 1000 for Date's milliseconds; for
        // example, "1600000000" gives a Date of 1600000000000 ms.
        releaseDate = TextUtils.isEmpty(temp) ? releaseDate : new Date(parseLongSafe(temp) * 1000L);
        // size
        queryPath = "/plugin-info/size";
        temp = xpath.evaluate(queryPath, doc).trim();
        size = TextUtils.isEmpty(temp) ? size : parseLongSafe(temp);
        // icon
        queryPath = "/plugin-info/app-extend/icon";
        temp = xpath.evaluate(queryPath, doc).trim();
        if (!TextUtils.isEmpty(temp)) {
            // The icon is resolved against the directory holding the XML file, not against
            // extendPath.
            Path parent = Paths.get(pluginPath).getParent();
            // A bare file name such as "info.xml" has no parent, so the icon is skipped.
            if (parent != null) {
                Path iconPath = Paths.get(parent.toString(), temp);
                // iconPath is set only if the file exists at parse time, so getIcon later returns
                // empty for a missing file.
                if (Files.exists(iconPath)) {
                    this.iconPath = iconPath.toString();
                }
            }
        }
    }

    @Override
    public void release() {
        // nothing to release
    }

    @Override
    public Optional<String> getBrief() {
        return Optional.ofNullable(brief);
    }

    @Override
    public ArrayList getCategories() {
        // This and the other list getters return the internal list itself, so callers share and
        // can change this object's state.
        return categories;
    }

    @Override
    public Optional<String> getDeveloper() {
        return Optional.ofNullable(null);
    }

    @Override
    public Optional<String> getDetail() {
        return Optional.ofNullable(detail);
    }

    @Override
    public Optional<String> getPrivacyPolicy() {
        return Optional.ofNullable(null);
    }

    @Override
    public Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    @Override
    public Optional<Drawable> getIcon() {
        if (iconPath == null) {
            return Optional.empty();
        }
        // A new BitmapDrawable is decoded from the file on every call, so repeated calls and
        // toString each read the icon file.
        return Optional.of(new BitmapDrawable(context.getResources(), iconPath));
    }

    @Override
    public ArrayList getPictures() {
        return pictures;
    }

    @Override
    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public Optional<String> getHomepage() {
        return Optional.ofNullable(null);
    }

    @Override
    public Optional<String> getSource() {
        return Optional.ofNullable(null);
    }

    @Override
    public Optional<Date> getReleaseDate() {
        return Optional.ofNullable(releaseDate);
    }

    @Override
    public ArrayList getTags() {
        return tags;
    }

    @Override
    public long getVersionCode() {
        return versionCode;
    }

    @Override
    public Optional<String> getVersionName() {
        return Optional.ofNullable(versionName);
    }

    @Override
    public ArrayList getVideos() {
        return videos;
    }

    @Override
    public void setExtendPath(String path) {
        // Must be called before parse2 to take effect, since parseExtendedMedia reads it only
        // during parsing.
        extendPath = path;
    }

    /**
     * parse plugin-info.xml
     *
     * @return true if xml is valid, otherwise return false
     */
    public boolean parse2() {
        // The three parse steps run in this order over one DOM. Fields set by parseBaseInfo stay
        // set even when a later step fails or false is returned. pictures and videos are not
        // cleared first, so a second call appends the same paths again.
        Document doc = null;
        XPath xpath;
        FileInputStream inStream = null;
        try {
            xpath = XPathFactory.newInstance().newXPath();
            inStream = new FileInputStream(pluginPath);
            // A malformed file throws SAXException here, and control goes to the catch that logs
            // and leads to false.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(inStream));
            // parse base information
            parseBaseInfo(xpath, doc);
            // get description info of specified language
            if (!parseLanguage(xpath, doc)) {
                // A missing language section stops parsing before media paths are read, but the
                // finally block still closes the stream.
                return false;
            }
            // parse pictures resource path
            parseExtendedMedia(xpath, doc);
            return true;

        } catch (IOException e) {
            PluginLog.warn(LOG_TAG, "invalid xml file.");
        } catch (XPathExpressionException |
                ParserConfigurationException | SAXException | NumberFormatException e) {
            PluginLog.warn(LOG_TAG, "xml parse failed " + e.getMessage());
        } finally {
            // Runs on every path, including the early returns, so the file is always closed.
            PluginFileUtils.closeQuietly(inStream);
        }
        // Reached only after an exception was caught.
        return false;
    }

    /**
     * return current info content
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        // The platform line separator ends every entry, and each appender receives the same one.
        final String separator = System.lineSeparator();
        // debug info
        res.append(separator).append("Info From xml provider").append(separator);
        // api level
        res.append("Api Level:1").append(separator);
        //name
        getName().ifPresent(new TemplateActionConsumer(2, res, separator));
        // version name
        getVersionName().ifPresent(new VersionNameAppender(separator, res));
        //version code
        res.append("VersionCode:").append(versionCode).append(separator);
        // get release date
        getReleaseDate().ifPresent(new DateAppender(separator, res));
        // size
        res.append("PluginSize:").append(size).append(separator);
        //categories
        res.append("category:");
        for (String category : categories) {
            res.append(category).append(".");
        }
        // The trailing "." left by the loop is removed, so ["a","b"] gives "category:a.b".
        res.deleteCharAt(res.length() - 1).append(separator);
        // label
        getLabel().ifPresent(new MultiTargetConsumer(1, res, separator));
        // brief
        getBrief().ifPresent(new BriefDescriptionAppender(separator, res));
        // detail
        getDetail().ifPresent(new DetailDescriptionAppender(separator, res));
        // developer
        getDeveloper().ifPresent(new DeveloperAppender(separator, res));
        Optional.ofNullable(null).ifPresent(new PriceAndStickerConsumer(2, res, separator));
        // privacy policy
        getPrivacyPolicy().ifPresent(new PrivacyPolicyAppender(separator, res));
        // picture
        for (String picture : pictures) {
            res.append("Picture:").append(picture).append(separator);
        }
        // video
        for (String video : videos) {
            res.append("Video:").append(video).append(separator);
        }
        // tag
        for (String tag : tags) {
            res.append("Tag:").append(tag).append(separator);
        }
        // source
        getSource().ifPresent(new ContextConsumer(2, res, separator));
        // icon
        getIcon().ifPresent(new IconAppender(separator, res));
        // Getting the icon here decodes its file, so toString does file I/O whenever an icon path
        // was found.
        return res.toString();
    }

    /**
     * context used to load the icon
     */
    private Context context;
    /**
     * directory of extended resources
     */
    private String extendPath;
    /**
     * log tag
     */
    private static final String LOG_TAG = "PluginMarket_" + XmlPluginInfo.class.getSimpleName();
    /**
     * xml full path
     */
    private String pluginPath;
    /**
     * requested language code
     */
    private String languageCode;
    /**
     * plugin basic info
     */
    private String name;
    private String versionName;
    private String label;
    private String brief;
    private String detail;
    /**
     * Stays 0 when the attribute is missing or not numeric.
     */
    private long versionCode;
    private long size;
    /**
     * Built from a seconds value scaled to milliseconds.
     */
    private Date releaseDate;
    /**
     * Holds an absolute path only when the icon file existed during parseBaseInfo; otherwise it
     * stays null.
     */
    private String iconPath;

    /**
     * additional information
     */
    private ArrayList<String> categories;
    private ArrayList<String> pictures;
    private ArrayList<String> videos;
    private ArrayList<String> tags;
}
