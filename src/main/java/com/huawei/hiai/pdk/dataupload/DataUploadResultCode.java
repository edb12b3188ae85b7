/*
 * Lists result codes for uploading, deleting and destroying the service, and for general input
 * checks. Each constant pairs an int code with an English message. The constants with positive
 * codes are 100, 101, 200 and 300. Upload failures use -1001 to -1004 and delete failures use
 * -2001 to -2003. Destroy uses -3001, and parameter, image and cache size failures use -4001 to
 * -4005.
 */
package com.huawei.hiai.pdk.dataupload;

/**
 * DataUploadResultCode
 *
 */
public enum DataUploadResultCode {
    /** 上传数据成功 **/
    SUCCESS_UPLOAD_DATA(100, "Upload data successfully."),
    /** 数据为空，不用上传 **/
    ERROR_NO_DATA_UPLOAD(101, "There is no data to upload."),
    /** 上传失败，参数无效 **/
    ERROR_INVALID_UPLOAD_PARAMETER(-1001, "Invalid upload parameter."),
    /** 上传失败，网络异常 **/
    ERROR_UPLOAD_NETWORK_EXCEPTION(-1002, "Upload network exception."),
    /** 上传数据失败 **/
    ERROR_UPLOAD_DATA(-1003, "Failed to upload data."),
    /** 获取Token异常 **/
    ERROR_TOKEN_EXCEPTION(-1004, "Obtain token occurs exception."),
    /** 删除数据成功 **/
    SUCCESS_DELETE_DATA(200, "Delete data successfully."),
    /** 删除数据失败，参数无效 **/
    ERROR_INVALID_DELETE_PARAMETER(-2001, "Invalid delete parameter."),
    /** 删除数据失败，网络异常 **/
    ERROR_DELETE_NETWORK_EXCEPTION(-2002, "Delete network exception."),
    /** 删除数据失败 **/
    ERROR_DELETE_DATA(-2003, "Failed to delete data."),
    /** 注销服务成功 **/
    SUCCESS_DESTROY_SERVICE(300, "Destroy service successfully."),
    /** 注销服务失败，参数无效 **/
    ERROR_INVALID_DESTROY_PARAMETER(-3001, "Invalid destroy parameter."),
    /** 参数无效 **/
    ERROR_INVALID_PARAMETER(-4001, "Invalid parameter."),
    /** 图片数据无效 **/
    ERROR_UPLOAD_IMAGE_INVALID(-4002, "Invalid upload image."),
    /** 单个图片数据过大 **/
    ERROR_SINGLE_IMAGE_TOO_LARGE(-4003, "Single image is too large."),
    /** 图片总数据过大 **/
    ERROR_TOTAL_IMAGE_TOO_LARGE(-4004, "Total image is too large."),
    /** 缓存数据过大 **/
    ERROR_CACHE_DATA_TOO_LARGE(-4005, "Cache data is too large.");

    private String mMessage; //返回码信息
    private int mCode; //返回码

    /**
     * Each constant passes its code first and its message second, matching this parameter order.
     */
    DataUploadResultCode(int code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }
}
