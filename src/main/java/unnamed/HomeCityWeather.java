/*
 * Holds forecast data for one selected city: a temperature flag, a unit string, and a SparseArray
 * that maps each day index to its DayDataInfo record. DayDataInfo is a plain mutable record. Its
 * strings start empty and its air-quality numbers start at -1, so values that were never set stay
 * apart from a real zero. Both types only override toString, which flattens their fields into one
 * string.
 */
package unnamed;

import android.util.SparseArray;

/**
 * 所选城市信息实体类
 *
 */
public final class HomeCityWeather
{
    /**
     * 温度单位的标志
     */
    public int tempFlag = 0;

    /**
     * 温度的原始单位，摄氏度或者华氏度
     */
    public String tempUnit = "";

    /**
     * (当前天的索引，当前天的数据)
     */
    public SparseArray<DayDataInfo> forecastDayInfo = new SparseArray<>();

    /**
     * 天气预测中每天的天气情况信息
     *
     */
    public static final class DayDataInfo
    {
        /**
         * 当前天的索引
         */
        public int dayIndex;

        /**
         * 天气的Icon
         */
        public int icon;

        /**
         * 天气情况描述
         */
        public String description = "";

        /**
         * 预测当天的日期
         */
        public long obsDate;

        /**
         * 气温
         */
        public int temperature;

        /**
         * 最高气温
         */
        public int highTemp;

        /**
         * 最低气温
         */
        public int lowTemp;

        /**
         * 预测当天的日出时间
         */
        public long sunrise;

        /**
         * 预测当天的日落时间
         */
        public long sunset;

        /**
         * 空气质量
         */
        public String airQuality = "";

        /**
         * 具体的空气质量指数
         */
        public int airPnum = -1;

        /**
         *  PM25
         */
        public int pm25 = -1;

        /**
         * PM10
         */
        public int pm10 = -1;

        /**
         * 风速等级
         */
        public int windScale;

        /**
         * Stays 0 until it is assigned.
         */
        public int weatherCode;

        /**
         * 空气质量状态
         */
        public String airStatus = "";

        @Override
        public String toString()
        {
            // Leaves out windScale and weatherCode. It prints -1 for airPnum, pm25 and pm10 when
            // they were never assigned.
            return "DayDataInfo [dayIndex=" + dayIndex + ", Icon=" + icon + ",Des="
                    + description + ",ObsDate=" + obsDate + ",Temp=" + temperature + "," +
                    "highTemp=" + highTemp + ",lowTemp=" + lowTemp + ", Sunrise=" + sunrise + "," +
                    "Sunset=" + sunset + ",airQuality=" + airQuality + ", airPnum=" + airPnum + ",PM25=" +
                    pm25 + ",PM10=" + pm10 + ", airStatus=" + airStatus + "]";
        }
    }

    @Override
    public String toString()
    {
        // SparseArray's own toString prints each key=value pair, and each value goes through
        // DayDataInfo.toString.
        return "HomeCityWeather, tempFlag=" + tempFlag + ", tempUnit=" + tempUnit + ", forecastDayInfo=" + forecastDayInfo + "]";
    }
}
