/*
 * Produces season, meal-time, weekday-number and spoken-hour text for a widget from the current
 * clock, choosing by formatKey. Unknown keys are returned unchanged. setValue is ignored, and
 * isSubscribed is true only when formatKey is in the key list KeyListProvider returns for 4.
 */
package unnamed;

import com.huawei.camera.R;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class SeasonMealText extends WidgetContent {
    public SeasonMealText() {
    }

    @Override
    public final String getText(Context context) {
        String text = null;
        switch (formatKey) {
            // Calendar.MONTH is zero based. December to February, plus UNDECIMBER, give one
            // character. June to August and September to November each give their own, and the
            // remaining March to May give the default.
            case "SEASON":
                int month = Calendar.getInstance().get(Calendar.MONTH);
                switch (month) {
                    case Calendar.JANUARY:
                    case Calendar.FEBRUARY:
                    case Calendar.DECEMBER:
                    case Calendar.UNDECIMBER:
                        return "冬";
                    case Calendar.JUNE:
                    case Calendar.JULY:
                    case Calendar.AUGUST:
                        return "夏";
                    case Calendar.SEPTEMBER:
                    case Calendar.OCTOBER:
                    case Calendar.NOVEMBER:
                        return "秋";
                    default:
                        return "春";
                }
            case "MEAL":
                // Hours 0–4 and 21–23 both give meal_evening; 5–9 give meal_morning, 10–14
                // meal_noon and 15–20 meal_afternoon.
                int currentHour = (Calendar.getInstance()).get(Calendar.HOUR_OF_DAY);
                if (currentHour >= 0 && currentHour < 5) {
                    return context.getResources().getString(R.string.meal_evening);
                }
                if (currentHour >= 5 && currentHour < 10) {
                    return context.getResources().getString(R.string.meal_morning);
                }
                if (currentHour >= 10 && currentHour < 15) {
                    return context.getResources().getString(R.string.meal_noon);
                }
                if (currentHour >= 15 && currentHour < 21) {
                    return context.getResources().getString(R.string.meal_afternoon);
                }
                if (currentHour >= 21 && currentHour < 24) {
                    return context.getResources().getString(R.string.meal_evening);
                }
                break;
            case "eee":
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                return String.valueOf((Calendar.getInstance()).get(Calendar.DAY_OF_WEEK));
            case "CNH":
                String result = "";
                // Each decimal digit of the 24-hour value has 48 ('0') subtracted to index the
                // digit characters. A leading 1 is dropped before 十, and a final 0 is dropped.
                // Examples: 7 gives 七点, 15 gives 十五点 and 20 gives 二十点.
                String time = String.valueOf((Calendar.getInstance()).get(Calendar.HOUR_OF_DAY));
                String[] mChNum = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
                StringBuffer buffer = new StringBuffer();
                int tmp, len = time.length();
                for (int index = 0; index < len; index++) {
                    tmp = time.charAt(index) - 48;
                    if (index == len - 1 || tmp == 0) {
                        result = TextUtils.equals(mChNum[tmp], "零") ? "" : mChNum[tmp];
                        buffer.append(result);
                    } else {
                        result = TextUtils.equals(mChNum[tmp], "一") ? "" : mChNum[tmp];
                        buffer.append(result).append("十");
                    }
                }
                return buffer.append("点").toString();
            default:
                return formatKey;
        }
        return text;
    }

    @Override
    public final boolean isRealtime() {
        return Boolean.valueOf(false);
    }

    @Override
    public final void setValue(final String key, @NonNull final String value) {
    }

    @Override
    public final boolean isSubscribed() {
        // Returns false for a null key list; otherwise it scans for an exact match of formatKey.
        boolean result = false;
        List<String> keys = KeyListProvider.getKeys(4);
        if (keys == null) {
            return result;
        }

        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals((String) iterator.next(), this.formatKey)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
