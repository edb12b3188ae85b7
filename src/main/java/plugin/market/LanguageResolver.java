/*
 * Resolves the language tag for the device by preferring a mapping from language-list XML files
 * over the raw system locale. getLanguage builds three candidates from the default Locale: the
 * full tag, a language-script prefix and a bare language prefix. It asks a configuration-policy
 * class, found by reflection, for the list files and passes each one to parseConfigFile, which
 * delegates to parseLanguageXml. That parser ranks each language element with matchLanguage and
 * returns the default of the best match. When no file yields a value, the result falls back to
 * lowercase language-country.
 */
package plugin.market;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LanguageResolver {
    private static final String LOG_TAG = String.join("_", "PluginMarket", LanguageResolver.class.getSimpleName());

    private LanguageResolver() {
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        String script = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        String language1;
        // e.g. zh, Hans, CN gives "zh-hans-cn"; en, US with no script gives "en-us". This full tag
        // is the rank-1 candidate.
        if (!TextUtils.isEmpty(script)) {
            language1 = language + "-" + script + "-" + country;
        } else {
            language1 = language + "-" + country;
        }
        language1 = language1.toLowerCase(Locale.ENGLISH);
        // For zh-Hans-CN these are "zh-hans-" and "zh-", the rank-2 and rank-3 candidates; with no
        // script both are the bare language plus a hyphen.
        String secondLang = getLanguageScriptDivider(true);
        String thirdLang = getLanguageScriptDivider(false);
        PluginLog.debugFormat(LOG_TAG, "getLanguageFromSystemXml, secondLang {}, thirdLang {}", secondLang, thirdLang);
        String newLanguage = null;
        try {
            // Reflection lets this run where the class is absent; any caught failure leaves
            // newLanguage null and leads to the fallback below.
            Class<?> hwCfgFilePolicy = Class.forName("com.huawei.cust.HwCfgFilePolicy");

            Method getCfgFileList = hwCfgFilePolicy.getMethod("getCfgFileList", String.class, int.class);
            Object hwCfgFilePolicyObject = hwCfgFilePolicy.newInstance();
            Object fileList = getCfgFileList.invoke(hwCfgFilePolicyObject, "xml/hwouc_languagelist.xml", 0);
            // A non-list result lands in the ClassCastException branch.
            List list = List.class.cast(fileList);

            if (list != null) {
                // Each File overwrites newLanguage, so the last File's result is used even if it
                // is empty or null; non-File entries are skipped.
                for (Object o : list) {
                    if (o instanceof File) {
                        newLanguage = parseConfigFile((File) o, language1, secondLang, thirdLang);
                    }
                }
            }
        } catch (ClassNotFoundException | ClassCastException | NoClassDefFoundError
                | NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | InstantiationException e) {
            PluginLog.error(LOG_TAG, "getLanguageFromXml Exception is " + e.getMessage());
        }

        PluginLog.infoFormat(LOG_TAG, "getLanguageFromXml defaultLanguage {}", newLanguage);
        if (!TextUtils.isEmpty(newLanguage)) {
            language1 = newLanguage;
        } else {
            // The fallback drops the script, so zh-Hans-CN becomes "zh-cn".
            String language2 = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            String country2 = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
            PluginLog.debugFormat(LOG_TAG, "getLanguage language = {}", language2);
            language1 = (language2 + "-" + country2).toLowerCase(Locale.ENGLISH);
        }

        PluginLog.infoFormat(LOG_TAG, "current system xmlLanguageValue {}", newLanguage);
        return language1;
    }

    /**
     * Compares name against the three candidates in order, ignoring case: 1 for the full tag, 2
     * for the language-script prefix, 3 for the bare prefix, -1 for none. Matching is exact, so an
     * XML name needs the trailing hyphen to reach rank 2 or 3.
     */
    private static int matchLanguage(String name, String language1, String language11,
            String language2) {
        int result;
        if (language1.equalsIgnoreCase(name)) {
            result = 1;
            PluginLog.debugFormat(LOG_TAG, "findMatchedLang first match language name = {}",
                    name);
        } else if (language11.equalsIgnoreCase(name)) {
            result = 2;
            PluginLog.debugFormat(LOG_TAG, "findMatchedLang second match language name = {}",
                    name);
        } else if (language2.equalsIgnoreCase(name)) {
            result = 3;
            PluginLog.debugFormat(LOG_TAG, "findMatchedLang third match language name = {}",
                    name);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Returns the default of the first rank-1 element at once; otherwise the last rank-2 default,
     * else the last rank-3 default, else an empty string. A parse or read error stops the scan but
     * still returns what was collected.
     */
    private static String parseLanguageXml(FileInputStream in, String language, String language1,
            String language2) {
        String secondLang = null;
        String thirdLang = null;

        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(in, null);
            int evtType = pullParser.getEventType();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = pullParser.getName();
                if (evtType == XmlPullParser.START_TAG && "language".equalsIgnoreCase(tag)) {
                    // matched carries the rank from a name attribute to a later default on the
                    // same element, so name must precede default; a default seen first is only
                    // logged.
                    int matched = -1;

                    for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                        if ("name".equals(pullParser.getAttributeName(i))) {
                            matched = matchLanguage(pullParser.getAttributeValue(i), language,
                                    language1, language2);
                            // A non-matching name ends the attribute loop, skipping this element's
                            // default.
                            if (matched == -1) {
                                break;
                            }
                        } else if ("default".equals(pullParser.getAttributeName(i))) {
                            String lang = pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH);
                            PluginLog.infoFormat(LOG_TAG, "{} language matched xml default lang {}",
                                    matched, lang);
                            if (matched == 1) {
                                return lang;
                            }

                            if (matched == 2) {
                                secondLang = lang;
                            } else if (matched == 3) {
                                thirdLang = lang;
                            } else {
                                PluginLog.info(LOG_TAG, "unknown key");
                            }

                            // Reset so a second default on the same element is not credited to the
                            // earlier name.
                            matched = -1;
                        } else {
                            PluginLog.infoFormat(LOG_TAG, "not excepted attr name {}",
                                    pullParser.getAttributeName(i));
                        }
                    }
                }

                evtType = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            PluginLog.error(LOG_TAG, "getDisplayLanguage Exception " + e.getMessage());
        }

        if (!TextUtils.isEmpty(secondLang)) {
            return secondLang;
        } else {
            return !TextUtils.isEmpty(thirdLang) ? thirdLang : "";
        }
    }

    /**
     * Builds a lowercase prefix ending in a hyphen: language-script- when isIncludeScript is true
     * and a script exists, otherwise language-. For ja-JP both calls give "ja-".
     */
    private static String getLanguageScriptDivider(boolean isIncludeScript) {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String script = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        StringBuilder stringBuilder;
        if (isIncludeScript && !TextUtils.isEmpty(script)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(language).append('-').append(script);
        } else {
            stringBuilder = new StringBuilder(language);
        }
        stringBuilder.append('-');
        String result = stringBuilder.toString().toLowerCase(Locale.ENGLISH);
        PluginLog.infoFormat(LOG_TAG, "getLanguageScriptDivider containScript = {}; language = {}; script = {}; result = {}",
                isIncludeScript, language, script, result);
        return result;
    }

    /**
     * Returns null if the file cannot be opened or parsing throws IOException; the stream is
     * closed either way. If only getCanonicalPath fails, the parsed result is already stored and
     * is still returned.
     */
    private static String parseConfigFile(File file, String language, String language1,
            String language2) {
        String result = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            result = parseLanguageXml(fileInputStream, language, language1, language2);
            PluginLog.debugFormat(LOG_TAG, "parseConfigFile file Path {}",
                    file.getCanonicalPath());
        } catch (FileNotFoundException ignored) {
            PluginLog.error(LOG_TAG, "parseConfigFile defaultLanguageXML error");
        } catch (IOException e) {
            PluginLog.error(LOG_TAG, "parseConfigFile defaultLanguageXML Exception");
        } finally {
            PluginFileUtils.closeQuietly(fileInputStream);
        }
        return result;
    }
}
