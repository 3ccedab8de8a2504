/*
 * Downloads one URL with a single HTTP request and appends the response body to a local file. It
 * reports to an OnItemThreadListener on whichever thread calls run. Only a 200 response is read;
 * any other code or an IOException ends in onError, and a completed read ends in onFinish. kill
 * may be called from another thread and sets a volatile flag that run checks after each chunk.
 */
package com.pelbefen.century.downloader;

import com.pelbefen.century.utils.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class SingleTask implements Runnable, IKillble {

    private String urlStr;
    private File localFile;
    private long startPos;
    private long endPos;
    private OnItemThreadListener mListener;

    private volatile boolean kill;

    public SingleTask(String url, File localFile,
                      long startPos, long endPos, OnItemThreadListener listener) {
        this.urlStr = url;
        this.localFile = localFile;
        this.startPos = startPos;
        this.endPos = endPos;
        this.mListener = listener;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            NetUtil.setConnectionProperty(conn, urlStr, 0, 0);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                System.out.println("TAG DownloadTask -> conn.getResponseCode() = " + conn.getResponseCode());
                // getContentLength gives -1 when the length is unknown, and progress is then never
                // reported.
                int length = conn.getContentLength();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                try {

                //防止内存溢出，定义缓冲区
                byte[] buffer = new byte[4096];
                int len = -1;
                RandomAccessFile raf = new RandomAccessFile(localFile, "rwd");
                try {
                // Writing starts at the file's current end, so existing bytes are kept. "rwd"
                // makes each write reach storage before it returns.
                raf.seek(localFile.length());
                long cur = 0;
                while ((len = bis.read(buffer)) != -1) {
                    // Returning here still runs both finally blocks, closing the file, stream and
                    // connection, but calls neither onFinish nor onError.
                    if (kill) {
                        return;
                    }
                    cur += len;
                    //通知外界当前下载大小
                    if (length > 0) {
                        // Example: 2048 of 8192 bytes gives 25. The percentage is reported before
                        // this chunk is written.
                        mListener.onProgress(threadName(),
                                (int) (cur * 100 / length));
                    }
                    raf.write(buffer, 0, len);
                }
                } finally {
                    raf.close();
                }
                } finally {
                    bis.close();
                    conn.disconnect();
                }

                mListener.onFinish();
            } else {
                conn.disconnect();
                mListener.onError(new RuntimeException(threadName() + "---下载出现问题!"));
            }
        } catch (IOException e) {
            mListener.onError(e);
        }
    }

    private String threadName() {
        return Thread.currentThread().getName();
    }


    @Override
    public void kill() {
        this.kill = true;
    }
}
