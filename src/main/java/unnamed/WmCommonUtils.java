/*
 * Static helpers for the watermark UI: an altitude estimate from two pressure readings, a
 * non-cancelable two-button dialog, an RTL check, a path-traversal string test, a null-or-empty
 * collection test and "{key}" template resolution. resolveTemplate reads and updates items in the
 * shared KeyListProvider.widgetContents list. The methods do not call one another.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import app.shortcut.ActionClickListener;
import app.shortcut.SettingsClickListener;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

public final class WmCommonUtils {
    /**
     * 计算水印海拔高度
     *
     * @param referentialSeaLevelPa
     *            0时刻水平面大气压
     * @param currentEnvironmentPa
     *            当前环境大气压
     * @return 海拔高度
     */
    public static int getAltitude(float referentialSeaLevelPa, float currentEnvironmentPa) {
        // Reference pressures below this tiny positive threshold, zero and negatives included,
        // return 0, so the division below never divides by zero.
        if (referentialSeaLevelPa < 1.1754944e-38F) {
            return 0;
        }
        BigDecimal baseA = new BigDecimal(currentEnvironmentPa);
        BigDecimal powA = new BigDecimal(referentialSeaLevelPa);
        // Both the pressure ratio and the exponent 1/5.255 are floored to four decimals, so the
        // exponent actually used is 0.1902.
        float actualA = baseA.divide(powA, 4, BigDecimal.ROUND_FLOOR).floatValue();
        BigDecimal baseB = new BigDecimal("1.0");
        BigDecimal powB = new BigDecimal("5.255");
        float actualB = baseB.divide(powB, 4, BigDecimal.ROUND_FLOOR).floatValue();
        actualB = (float) Math.pow(actualA, actualB);
        BigDecimal powValue = BigDecimal.valueOf(actualB);
        actualA = new BigDecimal("1.0").subtract(powValue).floatValue();
        // Computes 44330 * (1 - ratio^0.1902), then rounds. Example: equal pressures give ratio 1
        // and altitude 0; 89875 Pa against 101325 Pa gives ratio 0.8869 and about 1000.
        actualB = new BigDecimal("44330.0").multiply(new BigDecimal(actualA)).floatValue();
        return Math.round(actualB);
    }

    /**
     * 创建一个自定义对话框
     *
     * @param activity                                        上下文
     * @param titleResId                                      title资源id
     * @param messageResId                                    message资源
     * @param positiveButtonTextResId                         确定button文字资源id
     * @param negativeButtonTextResId                         取消按钮文字id
     * @param positiveListener
     *            确定点击执行内容
     * @param negativeListener
     *            点击取消执行动作
     * @return AlertDialog
     */
    public static AlertDialog createAlertDialog(Context activity, int titleResId, int messageResId, int positiveButtonTextResId, int negativeButtonTextResId, Runnable positiveListener, RunnableRouter negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the back key and outside touches do not dismiss it; the cancel
        // listener and the negative button both get negativeListener.
        builder.setCancelable(false);
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        builder.setMessage(messageResId);
        builder.setPositiveButton(positiveButtonTextResId, new ActionClickListener(positiveListener, 1)).setOnCancelListener(new DialogCancelListener(negativeListener)).setOnKeyListener(new VolumeKeyListener());
        builder.setNegativeButton(negativeButtonTextResId, new SettingsClickListener(negativeListener, 1));
        LogsUtil.d("WmDialogUtil", "setDialogMessage create");
        return builder.create();
    }

    @TargetApi(17)
    public static boolean isRtlLayout(Context context) {
        // A null context reads as left-to-right; the layout-direction query needs API 17.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean hasPathTraversal(String filePath) {
        // Any "..", "./", ".\.\" or literal "%00" flags the path. Example: "a/b.txt" passes, while
        // "a..b" and "x/./y" are flagged; a null path throws NullPointerException.
        boolean isGlobalPathTraversal = filePath.contains("../") || filePath.contains("..\\") || filePath.contains("..");
        boolean isHomePathTraversal = filePath.contains("./") || filePath.contains(".\\.\\") || filePath.contains("%00");
        return isGlobalPathTraversal || isHomePathTraversal;
    }

    public static <T extends Collection<?>> boolean isEmptyCollection(T collection) {
        return collection == null || collection.size() == 0;
    }

    public static String resolveTemplate(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String templateText = text.trim();
        // Only trimmed text wrapped in braces is a template, e.g. " {time} " gives key "time";
        // anything else is returned untrimmed.
        if (!templateText.startsWith("{") || !templateText.endsWith("}")) {
            return text;
        }
        String srcText = SafeString.substring(templateText, templateText.indexOf("{") + 1, templateText.lastIndexOf("}"));
        String lastKey = srcText;
        Iterator it = KeyListProvider.widgetContents.iterator();
        while (it.hasNext()) {
            WidgetContent widgetContent = (WidgetContent) it.next();
            // Every item visited gets formatKey set to the key, including those before a match.
            // The first subscribed item's text wins when context is non-null; otherwise the bare
            // key is returned.
            widgetContent.formatKey = lastKey;
            if (widgetContent.isSubscribed() && context != null) {
                return widgetContent.getText(context);
            }
        }
        return srcText;
    }
}
