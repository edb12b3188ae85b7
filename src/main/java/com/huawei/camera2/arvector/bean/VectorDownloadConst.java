/*
 * Collects the fixed strings and numbers used to build and check requests for downloadable
 * content. It also holds six static settings that stay null until their setters run and are then
 * read back through the matching getters. The constants give form and JSON key names, fixed field
 * values and service status codes. The settings hold interface addresses and an application name
 * and title that are filled in at runtime. Readers must run after the setters, since nothing here
 * supplies a default.
 */
package com.huawei.camera2.arvector.bean;

public class VectorDownloadConst {

    public static final String NO_MUSIC = "noMusic";
    public static final String HAS_MUSIC = "hasMusic";
    public static final int SCENE_TYPE_VALUE_RSDZ = 2;

    /**
     * Status codes are kept as strings, so they must be compared with equals against the received
     * text, not parsed as numbers. Two different codes, 112 and 3, both carry a service-not-found
     * name.
     */
    public static final String NSP_STATUS_ERROR_CODE_TOKEN_TIMEOUT = "6";
    public static final String NSP_STATUS_ERROR_CODE_INVALID_SESSION = "102";
    public static final String NSP_STATUS_ERROR_CODE_PARAM_ERROR = "105";
    public static final String NSP_STATUS_ERROR_CODE_ACCESS_FORBIDDEN = "403";
    public static final String NSP_STATUS_ERROR_CODE_SERVICE_NOT_FOUND = "112";
    public static final String NSP_STATUS_ERROR_CODE_SERVICE_BUSY = "111";
    public static final String NSP_STATUS_ERROR_CODE_SERVICE_NOT_FOUND_3 = "3";
    public static final String NSP_STATUS_ERROR_CODE_SERVICE_FAILED = "113";
    public static final String NSP_STATUS_ERROR_CODE_SERVICE_UNREACHABLE = "114";
    public static final String NSP_STATUS_ERROR_CODE_UNKNOWN_ERROR = "199";

    /**
     * Only key names are defined here; no values for these keys are held in this class.
     */
    public static final String NSP_STATUS_HEADER_STRING = "nsp_status";
    public static final String CERT_STRING = "certificate";
    public static final String ACCESS_TOKEN_STRING = "access_token";
    public static final String APP_ID_STRING = "appId";
    public static final String NSP_SVC_STRING = "nsp_svc";
    public static final String REQ_STRING = "req";

    // request body
    public static final String PAGE_COUNT_STRING = "pageCount";
    /**
     * These names, with the page count key above, are the JSON keys that BaseRequest's fields
     * serialize under, so renaming one changes what is sent.
     */
    public static final String MAX_REQ_COUNT_STRING = "maxReqCount";
    public static final String CONTENT_ID_STRING = "contentId";
    public static final String GROUP_ID_STRING = "groupId";
    public static final String FILE_TYPE_STRING = "fileType";
    public static final String SCENE_TYPE_STRING = "sceneType";
    public static final String SCENE_CONTENT_ID_STRING = "sceneContentId";

    public static final String FILE_TYPE_VALUE_RSDZ = "rsdz";
    public static final String GROUP_ID = "arcosplay";

    public static final String APPLICATION_NAME = "HwCamera";

    // application attr
    private static String qmojiContentListInterface;
    /**
     * These static fields, with the one above, are shared by every caller in the process and start
     * as null; each setter replaces its value whole.
     */
    private static String qmojiZipUrlInterface;
    private static String cosplayContentListInterface;
    private static String cosplayZipUrlInterface;
    private static String applicationName;
    private static String applicationTitle;

    public static final int LEFT_FOOT = 4;
    public static final int RIGHT_FOOT = 7;

    public static final String QMOJI_VECTOR_NAME = "313b51id2g3c115da345bc652ihd46c5`6hefeafce2fi4aiehfi`c625fdcad53";
    public static final String QMOJI_VECTOR_TITLE = "}x|}~u}|~";

    public static String getQmojiContentListInterface() {
        return qmojiContentListInterface;
    }

    public static void setQmojiContentListInterface(String qmojiContentListInterface) {
        VectorDownloadConst.qmojiContentListInterface = qmojiContentListInterface;
    }

    public static String getQmojiZipUrlInterface() {
        return qmojiZipUrlInterface;
    }

    public static void setQmojiZipUrlInterface(String qmojiZipUrlInterface) {
        VectorDownloadConst.qmojiZipUrlInterface = qmojiZipUrlInterface;
    }

    public static String getCosplayContentListInterface() {
        return cosplayContentListInterface;
    }

    /**
     * Stores the value read by getCosplayContentListInterface, despite the shorter setter name.
     */
    public static void setCosplayContentInterface(String cosplayContentListInterface) {
        VectorDownloadConst.cosplayContentListInterface = cosplayContentListInterface;
    }

    public static String getCosplayZipUrlInterface() {
        return cosplayZipUrlInterface;
    }

    public static void setCosplayZipUrlInterface(String cosplayZipUrlInterface) {
        VectorDownloadConst.cosplayZipUrlInterface = cosplayZipUrlInterface;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static void setApplicationName(String applicationName) {
        VectorDownloadConst.applicationName = applicationName;
    }

    public static String getApplicationTitle() {
        return applicationTitle;
    }

    public static void setApplicationTitle(String applicationTitle) {
        VectorDownloadConst.applicationTitle = applicationTitle;
    }
}
