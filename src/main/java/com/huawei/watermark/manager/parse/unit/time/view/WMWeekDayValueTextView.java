package com.huawei.watermark.manager.parse.unit.time.view;

import com.huawei.camera2.utils.LocalizeUtil;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * TextView for watermark <day of month> define, for example : 13/14/15...
 */
public class WMWeekDayValueTextView extends WMWeekText {
    /**
     * constructor method for WMWeekDayValueTextView overwrite the WMText
     *
     * @param parser definition for watermark xml parser
     */
    public WMWeekDayValueTextView(XmlPullParser parser) {
        super(parser);
    }

    @Override
    protected void consRealDayInMonthValue() {
        // Fields are set in year, month, week-of-month, weekday order. The day of month is
        // resolved from that combination, so it can fall in an adjacent month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        int monthValue = calendar.get(Calendar.DAY_OF_MONTH);
        // The number is passed through LocalizeUtil rather than written as plain digits.
        mDayValue = LocalizeUtil.getLocalizeNumber(monthValue);
    }
}
