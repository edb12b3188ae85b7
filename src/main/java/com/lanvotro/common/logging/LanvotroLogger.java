package com.lanvotro.common.logging;

import java.util.logging.Logger;

/**
 * The loggers of the test library.
 */
public final class LanvotroLogger {
    /**
     * Logger names form a hierarchy, so level and handlers can be set for this name apart from
     * other loggers.
     */
    private static final Logger USER_LOGGER = Logger.getLogger("com.lanvotro.user");

    private LanvotroLogger() {
    }

    /**
     * Returns the logger for messages meant for the library's user (the test writer).
     *
     * @return the user logger
     */
    public static Logger getUserLogger() {
        return USER_LOGGER;
    }
}
