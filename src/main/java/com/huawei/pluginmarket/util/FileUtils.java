package com.huawei.pluginmarket.util;

import android.content.Context;

import com.huawei.camera.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * to convert file kb size to mb
 */
public class FileUtils {

    private static final int FILE_BASIC_UNIT_SIZE = 1024;

    private static final String DECIMAL_FORMATTING_TEMPLATE = "##0.0";

    private FileUtils() {
    }

    /**
     * convert kb to mb
     *
     * @param kBsize kBsize
     * @param context context
     * @return the string representing the format of the given file size properly
     */
    public static String convertKbToMb(long kBsize, Context context) {
        // A null context makes the method return null, so callers must handle a null label.
        if (context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(10);
        // Sizes of 1024 KB and up are shown in MB with one decimal place; smaller sizes stay whole
        // KB.
        if (kBsize >= FILE_BASIC_UNIT_SIZE) {
            DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMATTING_TEMPLATE);
            String size = context.getString(R.string.plugin_size_unit_mb);
            // The float division keeps the fraction, so 1536 KB gives "1.5" and 1024 KB gives
            // "1.0".
            return stringBuilder.append(decimalFormat.format((float) kBsize / (float) FILE_BASIC_UNIT_SIZE)).
                    append(PluginMarketConstant.SPACE).append(size).toString();
        } else {
            String size = context.getString(R.string.plugin_size_unit_kb);
            // This uses the default locale's grouping and digits, unlike the fixed pattern used
            // for MB.
            return stringBuilder.append(NumberFormat.getInstance().format(kBsize)).
                    append(PluginMarketConstant.SPACE).append(size).toString();
        }
    }
}
