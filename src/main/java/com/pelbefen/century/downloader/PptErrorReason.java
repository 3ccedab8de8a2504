package com.pelbefen.century.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ppt下载错误类型
 */
public class PptErrorReason {

    /**
     * 网络不可用
     */
    public static final int NETWORK_DENIED = 12001;

    /**
     * 客户端错误
     */
    public static final int CLIENT_ERROR = 12002;

    /**
     * 服务器错误
     */
    public static final int SERVER_ERROR = 12003;

    /**
     * 文件错误
     */
    public static final int FILE_ERROR = 12004;

    /**
     * ppt下载错误类型
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PptError{}

}
