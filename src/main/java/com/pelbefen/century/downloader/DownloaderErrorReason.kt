/*
 * Describes why a download failed by pairing an error category with an optional throwable. Each
 * category in the nested enum carries a fixed numeric code. The codes run from 10001 to 10058 with
 * no gaps, in declaration order, so a code can be reported or compared without relying on enum
 * names.
 */
package com.pelbefen.century.downloader

/**
 * 功能:下载错误信息
 */
class DownloaderErrorReason {

    /**
     * 下载错误的类型
     */
    var type: ErrorType?

    /**
     * 导致该错误的异常(可能为null)
     */
    var cause: Throwable? = null

    /**
     * Both arguments may be null, and they are stored unchecked in mutable fields. Code reading
     * type or cause must handle null, and either field can be replaced later.
     */
    constructor(type: ErrorType?, cause: Throwable?) {
        this.type = type
        this.cause = cause
    }

    /**
     * Each code is one above the one before it, so every code maps back to exactly one constant.
     * For example, VID_IS_NULL has ordinal 0 and code 10001, so code minus 10001 equals the
     * ordinal only while the declaration order is unchanged.
     */
    enum class ErrorType(val code: Int) {
        VID_IS_NULL(10001),
        NOT_PERMISSION(10002),
        RUNTIME_EXCEPTION(10003),
        VIDEO_STATUS_ERROR(10004),
        M3U8_NOT_DATA(10005),
        QUESTION_NOT_DATA(10006),
        MULTIMEDIA_LIST_EMPTY(10007),
        CAN_NOT_MKDIR(10008),
        DOWNLOAD_TS_ERROR(10009),
        MULTIMEDIA_EMPTY(10010),
        NOT_CREATE_DIR(10011),
        VIDEO_LOAD_FAILURE(10012),
        VIDEO_NULL(10013),
        DOWNLOAD_DIR_IS_NUll(10014),
        HLS_SPEED_TYPE_IS_NULL(10015),
        HLS_15X_URL_ERROR(10016),
        DIR_SPACE_LACK(10017),
        HLS_15X_ERROR(10018),
        GET_VIDEO_INFO_ERROR(10019),
        WRITE_EXTERNAL_STORAGE_DENIED(10020),
        VID_ERROR(10021),
        EXTRA_DIR_IS_NUll(10022),
        NOT_CREATE_EXTRA_DIR(10023),
        CREATE_NOMEDIA_ERROR(10024),
        URL_IS_EMPTY(10025),
        CREATE_M3U8_FILE_ERROR(10026),
        WRITE_M3U8_FILE_ERROR(10027),
        CREATE_VIDEO_JSON_ERROR(10028),
        WRITE_VIDEO_JSON_ERROR(10029),
        QUESTION_FORMAT_JSON_ERROR(10030),
        DELETE_ZIP_FILE_ERROR(10031),
        CREATE_VIDEO_TMP_FILE_ERROR(10032),
        DOWNLOAD_VIDEO_FILE_LENGTH_ERROR(10033),
        VIDEO_HTTP_CODE_ERROR(10034),
        VIDEO_DOWNLOAD_ERROR(10035),
        VIDEO_RENAME_ERROR(10036),
        UNZIP_FILE_ERROR(10037),
        CREATE_ZIP_TMP_FILE_ERROR(10038),
        CREATE_UNZIP_DIR_ERROR(10039),
        DOWNLOAD_ZIP_FILE_LENGTH_ERROR(10040),
        ZIP_HTTP_CODE_ERROR(10041),
        ZIP_DOWNLOAD_ERROR(10042),
        ZIP_RENAME_ERROR(10043),
        NETWORK_DENIED(10044),
        MEDIA_UNKNOWN(10045),
        MEDIA_REMOVED(10046),
        MEDIA_UNMOUNTED(10047),
        MEDIA_CHECKING(10048),
        MEDIA_NOFS(10049),
        MEDIA_MOUNTED_READ_ONLY(10050),
        MEDIA_SHARED(10051),
        MEDIA_BAD_REMOVAL(10052),
        MEDIA_UNMOUNTABLE(10053),
        MEDIA_EJECTING(10054),//媒体状态检测
        VIDEO_BITRATE_NOT_EXIST(10055),
        AUDIO_NOT_EXIST(10056),
        VIDEO_JSON_CLIENT_ERROR(10057),
        VIDEO_JSON_SERVER_ERROR(10058)
    }
}
