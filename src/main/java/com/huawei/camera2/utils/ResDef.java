/*
 * Parses and formats resolution strings of the form WIDTHxHEIGHT with optional
 * underscore-separated attributes. from(String) strips the ai_altra and up_to_integer markers
 * wherever they occur, builds a MessageFormat pattern with one placeholder per remaining
 * underscore, parses width, height and trailing parts, and records the markers first and the
 * parsed parts after. toString reverses this, joining size and non-blank attributes with
 * underscores and optionally dropping recommend.
 */
package com.huawei.camera2.utils;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ResDef {
    private static final String TAG = ResDef.class.getSimpleName();
    public static final String SEPARATOR = "_";
    public static final String TYPE_RECOMMEND = "recommend";
    public static final String TYPE_AI_ULTRA = "ai_altra";
    public static final String TYPE_UP_TO_INTEGER = "up_to_integer";
    private static final int RESOLUTION_ELEMENT_COUNT = 2;
    /**
     * Order matters: toString looks only at the first entry to decide whether any attributes are
     * appended.
     */
    private final List<String> attributes = new ArrayList(10);
    private final Size size;

    private ResDef(Size size2) {
        this.size = size2;
    }

    private ResDef(Size size2, String type) {
        this.size = size2;
        this.attributes.add(type);
    }

    @NonNull
    public static ResDef from(Size size2) {
        return new ResDef(size2);
    }

    @NonNull
    public static ResDef from(Size size2, String type) {
        return new ResDef(size2, type);
    }

    /**
     * Returns null for null input or text that does not parse. Example:
     * "4000x3000up_to_integer_recommend" becomes "4000x3000_recommend", giving size 4000x3000 with
     * attributes [up_to_integer, recommend].
     */
    @Nullable
    public static ResDef from(String resItem) {
        if (resItem == null) {
            return null;
        }
        String aiAttribute = null;
        String skipAIResString = resItem;
        // Because markers are removed wherever they occur, their own underscores never reach the
        // separator count below.
        if (resItem.contains(TYPE_AI_ULTRA)) {
            skipAIResString = skipAIResString.replace(TYPE_AI_ULTRA, "");
            aiAttribute = TYPE_AI_ULTRA;
        }
        String scaleAttribute = null;
        String resolutionString = skipAIResString;
        if (skipAIResString.contains(TYPE_UP_TO_INTEGER)) {
            resolutionString = resolutionString.replace(TYPE_UP_TO_INTEGER, "");
            scaleAttribute = TYPE_UP_TO_INTEGER;
        }
        return buildResDefInfo(resolutionString, aiAttribute, scaleAttribute);
    }

    @Nullable
    private static ResDef buildResDefInfo(String resolutionString, String aiUltraAttribute, String upToIntegerAttribute) {
        int nextAttributeId = 0;
        try {
            StringBuilder patternStr = new StringBuilder("{0}x{1}");
            int resolutionStringLength = resolutionString.length();
            int charIndex = 0;
            int attributeId = 0;
            // The loop counts underscores; nextAttributeId and attributeId hold the same count, advanced once
            // per underscore.
            while (charIndex < resolutionStringLength) {
                if (SEPARATOR.equals(String.valueOf(resolutionString.charAt(charIndex)))) {
                    patternStr.append(SEPARATOR);
                    patternStr.append("{");
                    // Placeholders 0 and 1 are width and height, so the nth underscore gets
                    // placeholder n+1: "640x480_a_b" yields the pattern "{0}x{1}_{2}_{3}".
                    patternStr.append(attributeId + 2);
                    patternStr.append("}");
                    nextAttributeId = attributeId + 1;
                } else {
                    nextAttributeId = attributeId;
                }
                charIndex++;
                attributeId = nextAttributeId;
            }
            MessageFormat messageFormat = new MessageFormat(patternStr.toString());
            // MessageFormat throws ParseException when the start of the text does not match the
            // pattern; the catch below turns that into null.
            Object[] parsed = messageFormat.parse(resolutionString);
            Object widthObj = parsed[0];
            Object heightObj = parsed[1];
            if (!(widthObj instanceof String) || !(heightObj instanceof String)) {
                return null;
            }
            Size size = new Size(Integer.valueOf((String) widthObj).intValue(), Integer.valueOf((String) heightObj).intValue());
            ResDef resDef = new ResDef(size);
            if (aiUltraAttribute != null) {
                resDef.addAttribute(aiUltraAttribute);
            }
            if (upToIntegerAttribute != null) {
                resDef.addAttribute(upToIntegerAttribute);
            }
            if (!resolutionString.contains(SEPARATOR)) {
                return resDef;
            }
            // Starting at 2 skips width and height; parts are added in string order after any
            // markers added above.
            for (int i = 2; i < parsed.length; i++) {
                Object attribute = parsed[i];
                if (attribute instanceof String) {
                    resDef.addAttribute((String) attribute);
                }
            }
            return resDef;
        } catch (ParseException e) {
            Log.error(TAG, Log.Domain.MISC, "Parse failed, resString = " + resolutionString);
            return null;
        }
    }

    /**
     * Null is ignored, but empty or blank strings are stored; toString skips them when appending.
     */
    public void addAttribute(String type) {
        if (type == null) {
            return;
        }
        this.attributes.add(type);
    }

    /**
     * The internal list itself is returned, so changes made by the caller alter this ResDef.
     */
    public List<String> getAttributes() {
        return this.attributes;
    }

    public Size getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * A null size gives "0x0". If the first attribute is null or blank, only WIDTHxHEIGHT is
     * returned even when later attributes exist. Example: 1920x1080 with [recommend, ai_altra]
     * gives "1920x1080_ai_altra" when containRecommend is false.
     */
    public String toString(boolean containRecommend) {
        if (this.size == null) {
            Log.error(TAG, "size is null");
            return "0x0";
        } else if (this.attributes.size() == 0 || this.attributes.get(0) == null || this.attributes.get(0).trim().length() == 0) {
            return this.size.getWidth() + "x" + this.size.getHeight();
        } else {
            StringBuilder targetStringBuilder = new StringBuilder(this.size.getWidth() + "x" + this.size.getHeight());
            for (String s : this.attributes) {
                if (s != null) {
                    if (s.trim().length() != 0) {
                        if (containRecommend || !TYPE_RECOMMEND.equals(s)) {
                            targetStringBuilder.append(SEPARATOR);
                            targetStringBuilder.append(s);
                        }
                    }
                }
            }
            return targetStringBuilder.toString();
        }
    }
}
