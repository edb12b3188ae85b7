/*
 * Loads one plugin's market details from an XML file into fields and serves them through the
 * getters of the abstract provider. The constructor only stores the file path, language and
 * context and copies the category list; nothing is read until init() runs. init() parses the file
 * with external entities turned off, fills the fields that do not depend on language, then picks a
 * language element (the requested one, else the file's default) for the display texts. If
 * setExtendResourcePath was called before init(), it also collects the picture and video files
 * that exist on disk. The getters wrap single values in Optional and return the internal lists
 * themselves.
 */
package com.huawei.pluginmarket.model.cloud.info.provider;

import common.util.text.helper.LogHelper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.model.cloud.utils.PluginFileUtil;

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
 * XML provider to get plugin information from XML file
 */
public class XmlPluginInfoProvider extends PluginInfoProvider {
    /**
     * Log tag shared by every message of this class, built once when the class loads.
     */
    private static final String TAG
            = LogHelper.tag(XmlPluginInfoProvider.class, LogHelper.text("PluginMarket_"));

    /**
     * XPath 1.0 has no lower-case function, so translate maps each capital in the name attribute
     * to its lower-case letter. Only the attribute is folded, not the language being searched for:
     * a name of "EN-US" matches the language "en-us", but a requested "EN-US" matches nothing.
     */
    private static final String LANGUAGE_NAME_LOWER_CASE
            = "translate(@name, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')";

    private static final String PICTURE = "picture";

    private static final String VIDEO = "video";

    /**
     * Multiplier from seconds to milliseconds for the release date, which the XML gives in
     * seconds.
     */
    private static final int ONE_MILLIS = 1000;

    private static final int INIT_CAPACITY = 2;

    /**
     * Used only by getIcon to reach the resources for the drawable.
     */
    private Context mContext;

    private String mXmlPath;

    /**
     * Base directory for picture and video paths; stays null unless setExtendResourcePath runs
     * before init, and then parseExtendResource skips its work.
     */
    private String mExtendSourceDir;

    private String mPluginName;

    private String mVersionName;

    /**
     * Stays 0 if the XML has no versionCode or its text is not a number.
     */
    private long mVersionCode;

    private Date mReleaseDate;

    private long mPluginPackageSize;

    /**
     * Copy of the constructor's list, so later changes to the caller's list do not reach this
     * provider.
     */
    private List<String> mCategoryList;

    private String mDisplayName;

    private String mBriefDescription;

    private String mDetailDescription;

    private String mDeveloper;

    private String mPrice;

    private String mPrivacyPolicy;

    private List<String> mPictureList;

    private List<String> mVideoPathList;

    private List<String> mTagList;

    private String mChangeLog;

    /**
     * Holds the absolute path of an icon file that existed when init ran, not decoded image data.
     */
    private String mIcon;
    /**
     * Language asked for; compared as given against the lower-cased name attribute.
     */
    private String mLanguage;

    /**
     * Construct a new {@link XmlPluginInfoProvider} using the detail xml path and language
     *
     * @param aXmlPath   detail xml file path
     * @param aLanguage  language
     * @param aContext   context
     * @param aCategorys plugin category
     */
    public XmlPluginInfoProvider(
            @NonNull String aXmlPath, @NonNull String aLanguage, @NonNull Context aContext,
            @NonNull List<String> aCategorys) {
        mXmlPath = aXmlPath;
        mLanguage = aLanguage;
        mContext = aContext;

        // Picture, video and tag lists start empty and only grow; init appends to them, so a
        // second init adds the same entries again.
        mPictureList = new ArrayList<>(INIT_CAPACITY);
        mVideoPathList = new ArrayList<>(INIT_CAPACITY);

        mCategoryList = new ArrayList<>(aCategorys.size());
        mCategoryList.addAll(aCategorys);

        mTagList = new ArrayList<>(INIT_CAPACITY);
    }

    @Override
    public boolean init() {
        // The base implementation always returns true; the check keeps any future base rule in
        // force.
        if (!super.init()) {
            return false;
        }

        // create xpath object
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        FileInputStream inputStream = null;
        try {
            // A missing or unreadable file throws here and ends up in the IOException branch, so
            // init returns false.
            inputStream = new FileInputStream(mXmlPath);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Must run before newDocumentBuilder, since the features are read when the builder is
            // created.
            disableExternalEntities(builderFactory);
            Document document =
                    builderFactory.newDocumentBuilder()
                            .parse(new InputSource(inputStream));

            // Language-free values are stored before the language lookup, so they stay set even if
            // init then returns false.
            parseNonLangAttribute(xpath, document);

            // Resources are read only when a language element was found; a failed lookup leaves
            // the picture and video lists empty.
            if (parseLangAttribute(xpath, document)) {
                parseExtendResource(xpath, document);
                return true;
            } else {
                // no default language configuration found in xml, not support current language,
                // parse fail
                return false;
            }
        } catch (IOException ex) {
            Log.warn(TAG, "invalid xml file.");
            return false;
        } catch (XPathExpressionException
                | ParserConfigurationException
                | SAXException
                | NumberFormatException ex) {
            Log.warn(TAG, "xml parse failed " + ex.getMessage());
            return false;
        } finally {
            // Runs on every path, including the early returns inside the try block.
            PluginFileUtil.close(inputStream);
        }
    }

    // keep the parser from loading external entities and DTDs where the parser supports it
    private static void disableExternalEntities(DocumentBuilderFactory builderFactory) {
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    private static void trySetFeature(DocumentBuilderFactory builderFactory, String feature, boolean value) {
        // A parser that does not know a feature keeps its default for it, and parsing still goes
        // ahead.
        try {
            builderFactory.setFeature(feature, value);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
    }

    @Override
    public void setExtendResourcePath(String path) {
        // Has an effect only if called before init, because parseExtendResource reads this field
        // during init.
        mExtendSourceDir = path;
    }

    @Override
    public Optional<String> getPluginName() {
        return Optional.ofNullable(mPluginName);
    }

    @Override
    public int getApiLevel() {
        // Fixed at 1 for this provider; it is not read from the XML.
        return 1;
    }

    @Override
    public Optional<String> getVersionName() {
        return Optional.ofNullable(mVersionName);
    }

    @Override
    public Optional<Date> getReleaseDate() {
        return Optional.ofNullable(mReleaseDate);
    }

    @Override
    public List<String> getCategory() {
        // The returned list is the internal copy, so changes made by a caller show up in later
        // calls.
        return mCategoryList;
    }

    @Override
    public long getVersionCode() {
        return mVersionCode;
    }

    @Override
    public long getPluginPackageSize() {
        return mPluginPackageSize;
    }

    @Override
    public Optional<String> getDisplayName() {
        return Optional.ofNullable(mDisplayName);
    }

    @Override
    public Optional<String> getBriefDescription() {
        return Optional.ofNullable(mBriefDescription);
    }

    @Override
    public Optional<String> getDetailDescription() {
        return Optional.ofNullable(mDetailDescription);
    }

    @Override
    public Optional<String> getDeveloper() {
        return Optional.ofNullable(mDeveloper);
    }

    @Override
    public Optional<String> getPrice() {
        return Optional.ofNullable(mPrice);
    }

    @Override
    public Optional<String> getPrivacyPolicy() {
        return Optional.ofNullable(mPrivacyPolicy);
    }

    @Override
    public List<String> getPictures() {
        return mPictureList;
    }

    @Override
    public List<String> getVideoPaths() {
        return mVideoPathList;
    }

    @Override
    public List<String> getTags() {
        return mTagList;
    }

    @Override
    public Optional<String> getChangeLog() {
        return Optional.ofNullable(mChangeLog);
    }

    @Override
    public Optional<Drawable> getIcon() {
        // No icon path is stored when the XML names none or the file did not exist when init ran.
        if (mIcon == null) {
            return Optional.empty();
        }

        // Each call builds a new drawable from the file path, so the image is decoded again every
        // time.
        return Optional.of(new BitmapDrawable(mContext.getResources(), mIcon));
    }

    private void parseNonLangAttribute(XPath xpath, Document doc)
            throws XPathExpressionException {
        // evaluate returns an empty string when the path matches nothing, so an absent attribute
        // and an empty one are handled the same way.
        String pluginNameRett = xpath.evaluate("/plugin-info/plugin/@name", doc).trim();
        // An empty value keeps the field's current value (null on the first init) instead of
        // clearing it.
        mPluginName = TextUtils.isEmpty(pluginNameRett) ? mPluginName : pluginNameRett;

        String versionNameRett = xpath.evaluate("/plugin-info/plugin/@versionName", doc).trim();
        mVersionName = TextUtils.isEmpty(versionNameRett) ? mVersionName : versionNameRett;

        String strVersionCode = xpath.evaluate("/plugin-info/plugin/@versionCode", doc).trim();
        // A value that is not a number turns into 0 through parseLong instead of throwing.
        mVersionCode = TextUtils.isEmpty(strVersionCode) ? mVersionCode : parseLong(strVersionCode);

        String releaseDateRett = xpath.evaluate("/plugin-info/release-date", doc).trim();
        // The file gives seconds: "1500" becomes new Date(1500 * 1000), i.e. 1,500,000 ms after
        // the epoch. An unparseable value gives 0 and so the epoch itself, not an absent date.
        mReleaseDate = TextUtils.isEmpty(releaseDateRett) ? mReleaseDate : new Date(
                parseLong(releaseDateRett) * ONE_MILLIS);

        String strSize = xpath.evaluate("/plugin-info/size", doc).trim();
        mPluginPackageSize = TextUtils.isEmpty(strSize) ? mPluginPackageSize : parseLong(strSize);

        // parse icon path
        String strIconPath = xpath.evaluate("/plugin-info/app-extend/icon", doc).trim();
        // The icon path in the XML is relative to the folder holding the XML file, unlike pictures
        // and videos, which are relative to mExtendSourceDir.
        if (!TextUtils.isEmpty(strIconPath)) {
            Path xmlParentPath = Paths.get(mXmlPath).getParent();
            // A bare file name has no parent; the icon is then skipped, which is safe to return on
            // because it is the last step here.
            if (xmlParentPath == null) {
                return;
            }
            Path iconPath = Paths.get(xmlParentPath.toString(), strIconPath);
            // A path that does not exist leaves mIcon as it was, so getIcon returns empty on the
            // first init.
            if (Files.exists(iconPath)) {
                mIcon = iconPath.toString();
            }
        }
    }

    /**
     * Turns any number-format failure into 0 with an error log, so callers never see the
     * exception.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // do not need to handle , return default
            Log.error(TAG, " long parse exception. ");
        } catch (UnsupportedOperationException e) {
            // do not need to handle , return default
            Log.error(TAG, " long parse unsupportedOperationException.");
        }

        return 0;
    }

    private boolean parseLangAttribute(XPath xpath, Document doc)
            throws XPathExpressionException {
        // Looks for the language element whose lower-cased name equals mLanguage and takes the
        // first match as a Node, or null if there is none.
        Object langNodeRett = xpath.evaluate(
                LogHelper.appendAndGet(LogHelper.text("/plugin-info/language[" + LANGUAGE_NAME_LOWER_CASE + "='"),
                        mLanguage, "']"), doc, XPathConstants.NODE);

        // Fallback: read the name given in default-language and search for that language element
        // instead.
        if (langNodeRett == null) {
            String lang = xpath.evaluate("/plugin-info/default-language/@name", doc).trim();
            Log.info(TAG,
                    String.format(Locale.ENGLISH, "lang %s is not found in xml, change to default lang %s.",
                            mLanguage, lang));

            // Without a default name there is nothing left to try, so the file counts as unusable
            // for this language.
            if (TextUtils.isEmpty(lang)) {
                // should never happen, if happen is due to plugin xml file
                Log.error(TAG, "default language is not defined in xml.");
                return false;
            }

            // The default name is matched the same way, so it too must be written in lower case to
            // find its element.
            langNodeRett = xpath.evaluate(
                    LogHelper.join("/plugin-info/language[" + LANGUAGE_NAME_LOWER_CASE + "='", lang,
                            "']"), doc, XPathConstants.NODE);
        } else {
            Log.info(TAG, String.format(Locale.ENGLISH, "lang %s is found in plugin-info xml", mLanguage));
        }

        // Also covers a default name that names no existing language element; then no display
        // texts are set and init fails.
        if (langNodeRett instanceof Node) {
            // language related configuration is not a mandatory
            parseLangNode(xpath, (Node) langNodeRett);
            return true;
        } else {
            Log.error(TAG, "default language element is not found.");
            return false;
        }
    }

    private void parseExtendResource(XPath xpath, Document doc)
            throws XPathExpressionException {
        // Without a base directory the relative media paths cannot be resolved, so both lists stay
        // empty.
        if (mExtendSourceDir == null) {
            Log.info(TAG, "no need to parse since extended path is null");
            return;
        }

        // get pictures node
        String pictureNodeLoc = "/plugin-info/app-extend/pictures";
        Object pictureNodeObject
                = xpath.evaluate(pictureNodeLoc, doc, XPathConstants.NODE);
        if (pictureNodeObject instanceof Node) {
            List<String> pictureList = parseChildNode((Node) pictureNodeObject, PICTURE);
            for (String picture : pictureList) {
                Log.debug(TAG, "find picture path {} in xml", new String[]{picture});
                // Each entry is resolved against mExtendSourceDir; for example a directory
                // "/data/p" and entry "shot1.png" give "/data/p/shot1.png".
                Path picturePath = Paths.get(mExtendSourceDir, picture);
                // Only files that exist are kept, so entries in the XML can be dropped without
                // warning beyond the debug log.
                if (Files.exists(picturePath)) {
                    mPictureList.add(picturePath.toString());
                }
            }
        }

        // get video node
        String videoNodeLoc = "/plugin-info/app-extend/videos";
        Object videoNodeObject = xpath.evaluate(videoNodeLoc, doc, XPathConstants.NODE);
        // Handled the same way as pictures: relative to mExtendSourceDir, existing files only.
        if (videoNodeObject instanceof Node) {
            List<String> videoList = parseChildNode((Node) videoNodeObject, VIDEO);
            for (String video : videoList) {
                Log.debug(TAG, "find video path {} in xml ", new String[]{video});
                Path videoPath = Paths.get(mExtendSourceDir, video);
                if (Files.exists(videoPath)) {
                    mVideoPathList.add(videoPath.toString());
                }
            }
        }
    }

    /**
     * Returns the trimmed text of direct child elements with the given name, in document order;
     * deeper descendants, other names and empty texts are left out.
     */
    private List<String> parseChildNode(Node node, String childNodeName) {
        NodeList childNodeList = node.getChildNodes();
        List<String> childPicList = new ArrayList<>(0);
        for (int idx = 0; idx < childNodeList.getLength(); ++idx) {
            Node childNode = childNodeList.item(idx);
            // Skips the text and comment nodes that whitespace between elements creates.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = childNode.getNodeName();
                String nodeText = childNode.getTextContent().trim();
                if (childNodeName.equals(nodeName)) {
                    if (!TextUtils.isEmpty(nodeText)) {
                        childPicList.add(nodeText);
                    }
                }
            }
        }
        return childPicList;
    }

    private void parseLangNode(XPath xpath, Node node) throws XPathExpressionException {
        // Paths start from the chosen language node, so texts from other language elements are
        // never mixed in. These values are not trimmed, unlike the language-free ones.
        String displayNameRett = xpath.evaluate("./describe/@label", node);
        // Empty results keep the old value, so a language element without describe leaves the
        // display texts null.
        mDisplayName = TextUtils.isEmpty(displayNameRett) ? mDisplayName : displayNameRett;

        String briefDescriptionRett = xpath.evaluate("./describe/brief", node);
        mBriefDescription =
                TextUtils.isEmpty(briefDescriptionRett) ? mBriefDescription : briefDescriptionRett;

        String detailDescriptionRett = xpath.evaluate("./describe/detail", node);
        mDetailDescription =
                TextUtils.isEmpty(detailDescriptionRett) ? mDetailDescription : detailDescriptionRett;
    }

    @Override
    public String toString() {
        StringBuilder infoBuilder = new StringBuilder();
        // Platform line separator, so the output matches the system it runs on.
        final String seperater = System.lineSeparator();
        infoBuilder.append(seperater);
        infoBuilder.append("Info From xml provider");
        infoBuilder.append(seperater);

        infoBuilder.append("Api Level:").append(getApiLevel());
        infoBuilder.append(seperater);

        // Optional values are written only when present, so absent fields leave no empty label
        // lines.
        getPluginName()
                .ifPresent((value) -> LogHelper.appendLine(infoBuilder, "PluginName:", value, seperater));
        getVersionName()
                .ifPresent(
                        (value) -> LogHelper.appendLine(infoBuilder, "VersionName:", value, seperater));

        infoBuilder.append("VersionCode:").append(getVersionCode());
        infoBuilder.append(seperater);

        getReleaseDate()
                .ifPresent(
                        (value) -> infoBuilder.append("Date:").append(value).append(seperater));

        infoBuilder.append("PluginSize:").append(getPluginPackageSize());
        infoBuilder.append(seperater);

        infoBuilder.append("category:");
        for (String category : getCategory()) {
            infoBuilder.append(category).append(".");
        }
        // Removes the dot after the last category, so categories "a" and "b" print as "a.b".
        infoBuilder.deleteCharAt(infoBuilder.length() - 1).append(seperater);

        getDisplayName()
                .ifPresent(
                        (vaue) -> LogHelper.appendLine(infoBuilder, "DisplayName:", vaue, seperater));
        getBriefDescription()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "BriefDescription:", value, seperater));

        getDetailDescription()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "DetailDescription:", value, seperater));

        getDeveloper()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "Developer:", value, seperater));
        getPrice()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "Price:", value, seperater));
        getPrivacyPolicy()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "PrivacyPolicy:", value, seperater));

        // Reads the field directly, while videos and tags go through their getters; all three
        // return the internal lists.
        for (String value : mPictureList) {
            LogHelper.appendLine(infoBuilder, "Picture:", value, seperater);
        }

        for (String value : getVideoPaths()) {
            LogHelper.appendLine(infoBuilder, "Video:", value, seperater);
        }

        for (String value : getTags()) {
            LogHelper.appendLine(infoBuilder, "Tag:", value, seperater);
        }

        getChangeLog()
                .ifPresent(
                        (value) ->
                                LogHelper.appendLine(infoBuilder, "Changelog:", value, seperater));

        // getIcon decodes the icon file again just to print it.
        getIcon()
                .ifPresent(
                        (value) ->
                                infoBuilder.append("Icon:").append(value).append(seperater)
                );

        return infoBuilder.toString();
    }
}
