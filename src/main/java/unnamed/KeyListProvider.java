package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The text sources of the watermark templates and the tag keys each one serves. A tag such as
 * "{STEPS}" is resolved by the first subscribed source, so the date source, which serves every
 * other key, comes last.
 */
public final class KeyListProvider {
    /**
     * Each key list is unmodifiable, so no caller can change the lists that other callers share.
     */
    private static final List<String> LOCATION_KEYS = Collections.unmodifiableList(Arrays.asList(
            "LOCATION", "LOCATION1", "LONGITUDE", "LONGITUDE_TEXT", "LATITUDE", "LATITUDE_TEXT", "ALTITUDE",
            "USER_EDIT"));

    private static final List<String> WEATHER_KEYS = Collections.unmodifiableList(Arrays.asList(
            "TEMPERATURE", "TEMPERATURE_LOW", "TEMPERATURE_HIGH", "TEMPERATURE_UNIT", "WIND_SPEED",
            "WIND_DIRECTION", "WEATHER", "WEATHER_ICON"));

    private static final List<String> HEALTH_KEYS = Collections.unmodifiableList(Arrays.asList("STEPS", "CALORIE"));

    private static final List<String> TIME_KEYS = Collections.unmodifiableList(Arrays.asList(
            "SEASON", "MEAL", "eee", "CNH"));

    /**
     * The text sources, in the order they are asked.
     */
    public static final List<WidgetContent> widgetContents = Collections.unmodifiableList(Arrays.asList(
            new WeatherLocationData(), new WeatherDayData(), new StepCountText(), new SeasonMealText(),
            new DateText()));

    private KeyListProvider() {
    }

    /**
     * The keys of one group: 1 location, 2 weather, 3 health, 4 season and meal time.
     *
     * @param group the group
     * @return its keys, or null for an unknown group
     */
    public static List<String> getKeys(int group) {
        // The only groups are 1 to 4. Callers must handle null for any other number.
        switch (group) {
            case 1:
                return LOCATION_KEYS;
            case 2:
                return WEATHER_KEYS;
            case 3:
                return HEALTH_KEYS;
            case 4:
                return TIME_KEYS;
            default:
                return null;
        }
    }
}
