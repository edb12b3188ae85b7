package com.huawei.camera2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class LocalizeUtil {
    public static final int LOCALIZE_TYPE_INTEGER = 0;
    public static final int LOCALIZE_TYPE_FLOAT = 1;
    public static final int LOCALIZE_TYPE_FLOAT_ONE_DECIMAL = 2;
    private static final String TAG = "LocalizeUtil";
    private static final String FRACTIONAL_SYMBOL = "/";
    private static final String ARABIC_LANGUAGE = "";
    private static final String ENGLISH_LANGUAGE = "";
    private static final String GERMAN_LANGUAGE = "";
    private static final String FRENCH_LANGUAGE = "";
    private static final String RUSSIA_LANGUAGE = "";
    private static final String ITALIAN_LANGUAGE = "";
    private static final String BELARUS_LANGUAGE = "";
    private static final String UIGHUR_LANGUAGE = "";
    private static final String TIBETAN_LANGUAGE = "";
    private static final String MAORI_LANGUAGE = "";
    private static final String FORMAT_SYMBOL_NUMBER = "";
    private static final String BRAZIL_LANGUAGE = "";

    private static final String GEORGIA_LANGUAGE = "";
    private static final String CHINESE_LANGUAGE = "";
    private LocalizeUtil() {
    }

    /**
     * get the String by current local language
     * @param prefix the format string
     * @param args the String we will translate
     * @return String
     */
    public static String getLocalizeString(@NonNull String prefix, Object... args) {
        return String.format(Locale.getDefault(Locale.Category.DISPLAY), prefix, args);
    }

    public static String getLocalizeString(@NonNull Context context, @StringRes int resId, Object... args) {
        return getLocalizeString(context.getString(resId), getLocalString(args));
    }

    public static String getLocalizeNumber(int number) {
        return NumberFormat.getInstance().format(number);
    }

    public static String getLocalizeDecimal(float number) {
        NumberFormat formatter = NumberFormat.getInstance();
        return formatter.format(number);
    }

    /**
     * number format for FLOAT show
     * @param number the number to be formatted
     * @param digits the minimum number of digits after the decimal point
     * @param cycleLength the maximum number of digits after the decimal point
     * @return String after formatting
     */
    public static String getLocalizeDecimal(float number, int digits, int cycleLength) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(digits);
        formatter.setMaximumFractionDigits(cycleLength);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(number);
    }
    
    public static String getLocalizeDecimalByDown(float number, int digits, int cycleLength) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(digits);
        formatter.setMaximumFractionDigits(cycleLength);
        formatter.setRoundingMode(RoundingMode.DOWN);
        return formatter.format(number);
    }

    /**
     * get the String by current local language
     *  also handles fractions such as 10/10
     * @param string the String we will translate
     * @param type the string that num format type
     * @return String
     */
    public static String getLocalizeDigits(String string, int type) {
        String result = string;
        if (result == null){
            return result;
        }
        try {
            if (result.contains(FRACTIONAL_SYMBOL)) {
                String[] param = result.split(FRACTIONAL_SYMBOL);
                if (isArabic()){
                    result = getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[0]))
                            + ""
                            + getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[1]));
                }else{
                    result= getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[0]))
                            + FRACTIONAL_SYMBOL
                            + getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[1]));
                }
                return result;
            }

            if (type == LOCALIZE_TYPE_INTEGER) {
                return result= getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(result));
            } else if (type == LOCALIZE_TYPE_FLOAT) {
                return result= getLocalizeDecimal(Float.parseFloat(result));
            } else if (type == LOCALIZE_TYPE_FLOAT_ONE_DECIMAL){
                return result = getLocalFloatNumber(Float.parseFloat(result), 1,1,null);
            } else {
                Log.debug(TAG, "type " + type + " is not needed to transfer");
            }
        } catch (NumberFormatException e) {
            Log.debug(TAG, "String can't be format to Integer");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.debug(TAG, "arrar index out of bounds");
        }
        return result;
    }

    /**
     * number format that  display same number can be formated to same String
     * @param input the string to be formatted
     * @param leastBits the minimum digits
     * @param maxBits the maximum digits
     * @param symbolFlag boolean to judge whether add symbol
     * @return String after formatting
     */
    public static String getLocalizeDigits(String input, int leastBits, int maxBits, boolean symbolFlag) {
        if (input == null){
            return input;
        }

        String output;
        boolean symbolSign = false;
        try {
            if (input.contains(FRACTIONAL_SYMBOL)) {
                String[] param = input.split(FRACTIONAL_SYMBOL);

                if (Integer.parseInt(param[0]) > 0) {
                    symbolSign = true;
                }
                if (isArabic()){
                    output = getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[0]))
                            + ""
                            + getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[1]));
                } else {
                    output = getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[0]))
                            + FRACTIONAL_SYMBOL
                            + getLocalizeString(FORMAT_SYMBOL_NUMBER, Integer.parseInt(param[1]));
                }
            } else {
                float num = Float.parseFloat(input);
                //Default without adding a plus sign
                if (!("0".equals(input)) && num > 0) {
                    symbolSign = true;
                }
                output = getLocalFloatNumber(num, leastBits, maxBits, null);
            }
        } catch (NumberFormatException e) {
            Log.debug(TAG, "String can't be format to Integer");
            return input;
        }

        if (symbolFlag && symbolSign){
            if (isArabic()){
                output = "" + "+" + output;
            } else {
                output = "+" + output;
            }
        }

        return output;
    }

    /**
     * number format
     * @param decimal the float number to be formatted
     * @param leastBits the minimum digits
     * @param maxBits the maximum digits
     * @param rounding rounding
     * @return String after formatting
     */
    public static String getLocalFloatNumber(float decimal, int leastBits, int maxBits, RoundingMode rounding) {
        NumberFormat formatter = NumberFormat.getInstance();
        if(rounding != null){
            formatter.setRoundingMode(rounding);
        }
        //The number of minimum set number bits
        formatter.setMinimumFractionDigits(leastBits);
        //The maximum number of digits set number of bits
        formatter.setMaximumFractionDigits(maxBits);
        formatter.setGroupingUsed(false);
        //Format processing
        String newNum = formatter.format(new BigDecimal(Float.toString(decimal)).doubleValue());
        //To determine whether it is Arabic
        if(isArabic()){
            return "" + newNum;
        }else{
            return newNum;
        }
    }

    /**
     * get the percent String by current local language
     * @param number the double number that need format
     * @param bits the format digits
     * @return String
     */
    public static String getPercentString(double number, int bits) {
        String result;
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(bits);
        boolean uighurFlag = isUighur();
        if (uighurFlag) {
            result = "" + percentFormat.format(number);
        } else {
            result = percentFormat.format(number);
        }
        return result;
    }

    public static boolean isEnglish() {
        return ENGLISH_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isGerman() {
        return GERMAN_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isFrench() {
        return FRENCH_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isRussian() {
        return RUSSIA_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isItalian() {
        return ITALIAN_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isBelarus() {
        return BELARUS_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isUighur() {
        return UIGHUR_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isTibetan() {
        return TIBETAN_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isMaori() {
        return MAORI_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isBrazil() {
        return BRAZIL_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isArabic(){
        return ARABIC_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    public static boolean isGeorgia() {
        return GEORGIA_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }

    /**
     * get the String by current local language
     * @param args the String we will translate
     * @return Object[]
     */
    public static Object[] getLocalString(Object... args) {
        if (args == null || args.length <= 0) {
            return args;
        }
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            if (object instanceof Float) {
                result[i] = getLocalizeDecimal((Float) object, 1, 1);
            } else if (object instanceof String) {
                result[i] = (String)object;
            } else {
                result[i] = getLocalizeString("", object);
            }
        }
        return result;
    }

    public static String getEnglishString(@NonNull Context context, @StringRes int id) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        Context englishContext = context.createConfigurationContext(config);
        Resources resources = englishContext.getResources();
        if (resources != null) {
            try {
                return resources.getString(id);
            } catch (Resources.NotFoundException e) {
                Log.warn(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
        Log.warn(TAG, "get english string failed");
        return "";
    }

    /**
     * whether language is Chinese, include Simplified and Traditional
     *
     * @return true if language is Chinese Simplified and Traditional
     */
    public static boolean isChineseSimplifiedAndTraditional() {
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        return !TextUtils.isEmpty(currentLanguage) && currentLanguage.contains(CHINESE_LANGUAGE);
    }

    /**
     * whether language belong to Chinese area
     *
     * @return true if language belong to Chinese area
     */
    public static boolean isChineseAreaLanguage() {
        return isChineseSimplifiedAndTraditional() || isTibetan() || isUighur();
    }

    /**
     * concatenate String to adapt to the direction of language layout
     *
     * @param content String to be concatenated
     * @return the string can adapt to the direction of layout
     */
    public static String getStringInLocalDirection(String content) {
        return AppUtil.isLayoutDirectionRtl()? ("" + content) : content;
    }
}
