package com.huawei.watermark.manager.parse.unit.time.view;

import com.huawei.camera2.utils.StringUtil;

import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * TextView for watermark <day title> define, for example : MON/TUS/WED...
 */
public class WMWeekDayTitleTextView extends WMWeekText {
    /**
     * constructor method for WMWeekDayTitleTextView overwrite the WMText
     *
     * @param parser definition for watermark xml parser
     */
    public WMWeekDayTitleTextView(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected void consRealDayInMonthValue() {
        // The calendar starts from the current time, so hour, minute and any field not set below
        // keep today's values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        // The short weekday name follows the device locale. Upper-casing uses Locale.US so the
        // result does not depend on locale-specific case rules.
        String dayValue = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        if (!StringUtil.isEmptyString(dayValue)) {
            mDayValue = dayValue.toUpperCase(Locale.US);
        }
    }
}
