/*
 * Works out a lowercase language tag for the current default locale, preferring a value mapped in
 * a system language-list XML and otherwise using language plus country. chooseLanguage builds
 * three candidate keys from the locale and fetches the config file list through a reflected system
 * class. It then parses each file with an XmlPullParser. Each language element's name attribute is
 * compared with the candidates, and its default attribute supplies the value: an exact locale
 * match wins at once, then a language-script prefix, then a language-only prefix. All state is
 * local to each call.
 */
package com.huawei.pluginmarket.model.cloud.utils;

import com.huawei.camera2.utils.Log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml file handle util class
 *
 */
public class LanguageUtil {

    /**
     * Match ranks from findMatchedLang, in priority order: FIRST is the full locale tag, SECOND
     * the language-script prefix such as "zh-hans-", THIRD the language-only prefix such as "zh-";
     * NO_LANG means no candidate matched.
     */
    private static final int NO_LANG = -1;

    private static final int FIRST_LANG = 1;

    private static final int SECOND_LANG = 2;

    private static final int THIRD_LANG = 3;

    private static final String TAG = "PluginMarket_" + LanguageUtil.class.getSimpleName();

    private LanguageUtil() {
    }

    /**
     * Get Text language from xml
     *
     * @return Text language
     */
    public static String chooseLanguage() {
        // For a zh-Hans-CN locale this is "zh-hans-cn"; for en-US it is "en-us".
        String languageRegion = getLanguageRegion();
        // Without a script this collapses to "en-", the same as the next value, so SECOND_LANG
        // always catches that name first.
        String splitStringNocountry =
            getLanguageScriptDivider(true);

        String defaultLanguage = getLanguageScriptDivider(false);

        // Arguments bind by position: the callee's second parameter receives the script prefix and
        // its third the language-only prefix, whatever the parameter names say.
        String xmlLanguageValue = getLanguageFromSystemXml(languageRegion,
            splitStringNocountry, defaultLanguage);

        // isEmpty covers null (no file list or a reflection failure) and "" (files parsed without
        // a match); either way the result is language plus country, e.g. "en-us", without the
        // script.
        String currentLanguageValue =
            TextUtils.isEmpty(xmlLanguageValue) ? getLanguage() : xmlLanguageValue;
        Log.info(TAG, "current system xmlLanguageValue {}", xmlLanguageValue);
        return currentLanguageValue;
    }

    /**
     * Candidates are checked in rank order with case-insensitive equality, so the first equal one
     * decides; a null current equals none and yields NO_LANG.
     */
    private static int findMatchedLang(String current, String secondLang, String thirdLang,
        String fourthLang) {
        if (secondLang.equalsIgnoreCase(current)) {
            Log.debug(TAG, "findMatchedLang first match language name = {}", current);
            return FIRST_LANG;
        }
        if (thirdLang.equalsIgnoreCase(current)) {
            Log.debug(TAG, "findMatchedLang second match language name = {}", current);
            return SECOND_LANG;
        }
        if (fourthLang.equalsIgnoreCase(current)) {
            Log.debug(TAG, "findMatchedLang third match language name = {}", current);
            return THIRD_LANG;
        }
        return NO_LANG;
    }

    /**
     * Returns the default of the first exact-match element at once; otherwise keeps the last
     * SECOND and THIRD defaults seen and returns SECOND's if non-empty, else THIRD's, else "".
     */
    private static String getDisplayLanguage(InputStream inputStream, String secondLang,
        String thirdLang, String fourthLang) {
        String secondLanguage = null;
        String thirdLanguage = null;
        try {
            XmlPullParser xmlPullParser =
                XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, null);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("language".equalsIgnoreCase(name)) {
                            int matchAttributeCount = xmlPullParser.getAttributeCount();
                            int matchLanguageId = NO_LANG;
                            // Attributes are read in document order, so a default counts only when
                            // it follows the name in the same element; one that comes first meets
                            // NO_LANG and is logged as an unknown key.
                            for (int i = 0; i < matchAttributeCount; i++) {
                                if ("name".equals(xmlPullParser.getAttributeName(i))) {
                                    String currentLanguage = xmlPullParser.getAttributeValue(i);
                                    matchLanguageId =
                                        findMatchedLang(currentLanguage, secondLang, thirdLang,
                                            fourthLang);

                                    // Leaves the attribute loop for a non-matching element, so its
                                    // default is never read.
                                    if (matchLanguageId == NO_LANG) {
                                        break;
                                    }
                                } else if ("default".equals(xmlPullParser.getAttributeName(i))) {
                                    // Lowercasing with the ENGLISH locale keeps the result
                                    // independent of the device locale's case rules.
                                    String xmlDefaultValue = xmlPullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH);
                                    Log.info(TAG, "{} language matched xml default lang {}", matchLanguageId, xmlDefaultValue);

                                    if (matchLanguageId == FIRST_LANG) {
                                        return xmlDefaultValue;
                                    } else if (matchLanguageId == SECOND_LANG) {
                                        // Overwrites any earlier value, so the last SECOND_LANG
                                        // element in the file is kept.
                                        secondLanguage = xmlDefaultValue;
                                    } else if (matchLanguageId == THIRD_LANG) {
                                        thirdLanguage = xmlDefaultValue;
                                    } else {
                                        Log.info(TAG, "unknown key");
                                    }
                                    // Reset so a second default attribute in the same element is
                                    // not credited to the same name.
                                    matchLanguageId = NO_LANG;
                                } else {
                                    Log.info(TAG, "not excepted attr name {}",
                                        xmlPullParser.getAttributeName(i));
                                }
                            }
                            // This break exits the switch, not the attribute loop.
                            break;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException ite) {
            // A malformed document stops parsing, but the SECOND and THIRD values gathered before
            // the error are still returned below.
            Log.error(TAG, "getDisplayLanguage Exception " + ite.getMessage());
        }

        if (!TextUtils.isEmpty(secondLanguage)) {
            return secondLanguage;
        } else if (!TextUtils.isEmpty(thirdLanguage)) {
            return thirdLanguage;
        }
        return "";
    }

    /**
     * 获取当前线程地区语言
     *
     * @return 地区语言
     */
    private static String getLanguage() {
        // Unlike getLanguageRegion this ignores the script; a locale with no country yields a
        // trailing hyphen, such as "en-".
        String curLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String curCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        Log.debug(TAG, "getLanguage language = {}", curLanguage);
        return (curLanguage + "-" +
            curCountry).toLowerCase(Locale.ENGLISH);
    }

    private static String getLanguageFromSystemXml(String languageRegion, String defaultLanguage,
        String splitStringNocountry) {
        Log.debug(TAG, "getLanguageFromSystemXml, secondLang {}, thirdLang {}",
            defaultLanguage, splitStringNocountry);
        String defaultLanguageXML = null;
        try {
            Class<List> clzList = List.class;
            // The class is loaded by name at run time, so where it is absent the catch block runs
            // and the method returns null.
            Class clz = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            Method method = clz.getMethod("getCfgFileList", String.class, Integer.TYPE);
            // getCfgFileList is called on a fresh instance; a result that is not a List makes the
            // cast throw into the catch block.
            List filesList = clzList.cast(method.invoke(clz.newInstance(),
                "xml/hwouc_languagelist.xml", 0));
            if (filesList != null) {
                // Each File is parsed and its result replaces the previous one, so the last file
                // decides, even if it yields "" after an earlier file matched; non-File entries
                // are skipped.
                for (Object filesInfo : filesList) {
                    if (filesInfo instanceof File) {
                        defaultLanguageXML =
                            parseConfigFile((File) filesInfo, languageRegion,
                                defaultLanguage, splitStringNocountry);
                    }
                }
            }
        } catch (ClassNotFoundException | ClassCastException | NoClassDefFoundError
            | NoSuchMethodException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | InstantiationException e) {
            Log.error(TAG, "getLanguageFromXml Exception is " + e.getMessage());
        }
        Log.info(TAG, "getLanguageFromXml defaultLanguage {}", defaultLanguageXML);
        return defaultLanguageXML;
    }

    /**
     * 获取当前线程地区语言
     *
     * @return 地区语言
     */
    private static String getLanguageRegion() {
        String curLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String curCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String desLocale = "";
        String curScript = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(curScript)) {
            desLocale = (curLanguage + "-" +
                curScript + "-" +
                curCountry).toLowerCase(Locale.ENGLISH);
        } else {
            desLocale = (curLanguage + "-" +
                curCountry).toLowerCase(Locale.ENGLISH);
        }

        return desLocale;
    }

    /**
     * 获取语言地区
     *
     * @param containScript params
     * @return 语言地区
     */
    private static String getLanguageScriptDivider(boolean containScript) {
        String curLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String curScript = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        String result;
        // The script is added only when requested and present; otherwise both calls return the
        // same language-only prefix.
        if (containScript && !TextUtils.isEmpty(curScript)) {
            result = (curLanguage + "-"
                + curScript + "-").toLowerCase(Locale.ENGLISH);
        } else {
            result = (curLanguage + "-").toLowerCase(Locale.ENGLISH);
        }
        Log.info(TAG,
            "getLanguageScriptDivider containScript = {}; language = {}; script = {}; result = {}",
            containScript, curLanguage, curScript, result);
        return result;
    }

    private static String parseConfigFile(File file, String languageRegion,
        String defaultLanguage, String splitStringNocountry) {
        String defaultLanguageXML = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            defaultLanguageXML =
                getDisplayLanguage(inputStream, languageRegion, defaultLanguage,
                    splitStringNocountry);
            // The result is assigned before this call, so an IOException from getCanonicalPath
            // still returns the parsed value; only a missing file returns null.
            Log.debug(TAG, "parseConfigFile file Path {}", file.getCanonicalPath());
        } catch (FileNotFoundException e) {
            Log.error(TAG, "parseConfigFile defaultLanguageXML error");
        } catch (IOException e) {
            Log.error(TAG, "parseConfigFile defaultLanguageXML Exception");
        } finally {
            PluginFileUtil.close(inputStream);
        }

        return defaultLanguageXML;
    }
}
