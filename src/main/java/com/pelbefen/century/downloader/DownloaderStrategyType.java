package com.pelbefen.century.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 下载器对应的策略类型
 */
public class DownloaderStrategyType {

    /**
     * 视频下载类型
     */
    public static final int VIDEO = 0x00;

    /**
     * 音频下载类型
     */
    public static final int AUDIO = 0x01;

    /**
     * ppt下载类型
     */
    public static final int PPT = 0x02;

    /**
     * 下载器策略类型
     * 0x00 视频
     * 0x01 音频
     * 0x02 PPT
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface StrategyType {
    }
}
