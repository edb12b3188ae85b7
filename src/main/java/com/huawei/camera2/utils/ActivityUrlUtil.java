/*
 * Turns an incoming intent URI into an integer request code. A UriMatcher first resolves the
 * authority and path to one of two registered paths. The "source" query parameter, read through
 * SecurityUtil.getSafeUriParameter, then picks the final code. Anything unmatched, and a null URI,
 * gives CODE_NO_MATCH.
 */
package com.huawei.camera2.utils;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * activity url util
 *
 */
public class ActivityUrlUtil {
    /**
     * uri not matched
     */
    public static final int CODE_NO_MATCH = -1;
    /**
     * voice assistant request, default
     */
    public static final int CODE_HW_VOICE_ASSISTANT = 2;
    /**
     * fa card request
     */
    public static final int CODE_FA_CARD = 3;
    /**
     * carUI steering wheel capture
     */
    public static final int CODE_CAR_STEERING_WHEEL_CAPTURE = 4;
    /**
     * capture mode
     */
    public static final int CODE_CAPTURE_MODE = 1;
    private static final String DEFAULT_AUTHORITY = "camera.huawei.com";
    private static final String PATH_CAPTURE_MODE = "/capturemode";
    private static final String PATH_CAR_STEERING_WHEEL_CAPTURE = "/steeringwheel/capture";
    private static final String PARAM_KEY_SOURCE = "source";
    private static final String PARAM_VALUE_FA_CARD = "facard";
    private static final String PARAM_VALUE_STEERING_WHEEL = "steeringwheel";
    /**
     * Any URI that is not registered matches as UriMatcher.NO_MATCH, which is -1, the same value
     * as CODE_NO_MATCH.
     */
    private static final UriMatcher MATCH = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String TAG = ActivityUrlUtil.class.getSimpleName();

    static {
        // Only these two authority and path pairs are registered, so every other path falls
        // through to the default branch.
        MATCH.addURI(DEFAULT_AUTHORITY, PATH_CAPTURE_MODE, CODE_CAPTURE_MODE);
        MATCH.addURI(DEFAULT_AUTHORITY, PATH_CAR_STEERING_WHEEL_CAPTURE, CODE_CAR_STEERING_WHEEL_CAPTURE);
    }

    private ActivityUrlUtil() {

    }

    /**
     * match activity URI
     *
     * @param uri the intent uri
     * @return uri code between -1 to 4
     */
    public static int matchActivityUri(Uri uri) {
        // A null URI gives -1, the CODE_NO_MATCH value, before any matching is attempted.
        if (uri == null || MATCH == null) {
            Log.error(TAG, "matchActivityUri,uri is " + (uri == null ? "empty," : "not empty,") + "MATCH is " + (MATCH == null ? "empty." : "not empty."));
            return -1;
        }

        Log.info(TAG, "MATCH.match = " + MATCH.match(uri) + "; uri = " + uri.toString());
        switch (MATCH.match(uri)) {
            case CODE_CAPTURE_MODE:
                return matchAssistantOrFaCard(uri);
            case CODE_CAR_STEERING_WHEEL_CAPTURE:
                return matchSteeringWheelCapture(uri);
            case CODE_NO_MATCH:
            default:
                return CODE_NO_MATCH;
        }
    }

    /**
     * A source of "facard" gives CODE_FA_CARD, which is 3. Any other value, or no value, gives
     * CODE_HW_VOICE_ASSISTANT, which is 2.
     */
    private static int matchAssistantOrFaCard(Uri uri) {
        String source = SecurityUtil.getSafeUriParameter(uri, PARAM_KEY_SOURCE);
        return PARAM_VALUE_FA_CARD.equals(source) ?
            CODE_FA_CARD : CODE_HW_VOICE_ASSISTANT;
    }

    /**
     * The path alone is not enough here. Only source "steeringwheel" gives 4, and anything else
     * gives -1.
     */
    private static int matchSteeringWheelCapture(Uri uri) {
        String source = SecurityUtil.getSafeUriParameter(uri, PARAM_KEY_SOURCE);
        return PARAM_VALUE_STEERING_WHEEL.equals(source) ?
            CODE_CAR_STEERING_WHEEL_CAPTURE : CODE_NO_MATCH;
    }
}
