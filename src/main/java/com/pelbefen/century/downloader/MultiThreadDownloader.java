/*
 * Downloads one URL in parallel byte ranges into a preallocated file. The constructor submits
 * start to a pool of threadCount+1 threads. start asks for the length, sizes the file and submits
 * one RangeTask per range. Each RangeTask streams its range into place, reporting bytes through
 * the synchronized onBytes and its end through onPartDone. The first failure goes through fail,
 * which kills every task and reports once. Completion and error exclude each other through mFailed
 * and killed, which are checked in the synchronized onPartDone and fail.
 */
package com.pelbefen.century.downloader;

import com.pelbefen.century.utils.IOUtil;
import com.pelbefen.century.utils.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程下载器
 * <p>
 * Like SingleThreadDownloader, the download starts from the constructor. The file size is asked
 * for first; then threadCount threads each fetch one byte range straight into its place in the
 * file. Listener callbacks run on worker threads.
 */
public class MultiThreadDownloader implements IKillble {

    private final String mUrl;
    private final String mDirStr;
    private final String mFilename;
    private final int mThreadCount;
    private final OnDownloadListener mListener;
    private final ExecutorService mExecutor;
    private final List<RangeTask> mTasks = new ArrayList<>();

    private volatile boolean killed;
    private long mFileSize;
    private long mDownloaded;
    private int mFinished;
    private int mLastProgress = -1;
    private boolean mFailed;

    public MultiThreadDownloader(String url, String dirStr, String filename, int threadCount,
                                 OnDownloadListener listener) {
        this.mUrl = url;
        this.mDirStr = dirStr;
        this.mFilename = filename;
        // A count below 1, such as 0, becomes 1, so the block division in start never divides by
        // zero.
        this.mThreadCount = Math.max(threadCount, 1);
        this.mListener = listener;
        // The extra thread runs start, so all range tasks can run at once while start is still
        // submitting.
        this.mExecutor = Executors.newFixedThreadPool(mThreadCount + 1);
        // Work begins here, so listener callbacks may arrive before the constructor's caller has
        // the object back.
        mExecutor.submit(this::start);
    }

    @Override
    public void kill() {
        // Set first, so start stops submitting and neither fail nor onPartDone reports anything
        // further.
        killed = true;
        // Locked because start may be adding a task at the same moment.
        synchronized (mTasks) {
            for (RangeTask task : mTasks) {
                task.kill();
            }
        }
        // shutdownNow drops queued tasks and interrupts running ones; tasks already streaming also
        // stop at their next buffer through their own kill flag.
        mExecutor.shutdownNow();
    }

    private void start() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Passes 0 and 0 as the range, the same call the tasks make with their real bounds.
            NetUtil.setConnectionProperty(conn, mUrl, 0, 0);
            conn.connect();
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            conn.disconnect();
            // Without a 200 and a positive length no ranges can be computed; the exception goes to
            // fail like any other.
            if (code != HttpURLConnection.HTTP_OK || length <= 0) {
                throw new IOException("文件大小未知!");
            }
            mFileSize = length;
            mListener.onFileSize(length);

            File file = IOUtil.createNewFile(mDirStr, mFilename);
            // setLength preallocates the whole file, so each task can seek to its start and the
            // ranges can be written in any order.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(length);
            }
            // Length 10 with 3 threads gives a block of 3 and the ranges 0-2, 3-5 and 6-9; the
            // last range takes the remainder.
            long block = length / mThreadCount;
            // A kill during this loop stops further submission; tasks already added are reached
            // through mTasks.
            for (int i = 0; i < mThreadCount && !killed; i++) {
                long startPos = i * block;
                long endPos = i == mThreadCount - 1 ? length - 1 : startPos + block - 1;
                RangeTask task = new RangeTask(file, startPos, endPos);
                synchronized (mTasks) {
                    mTasks.add(task);
                }
                mExecutor.submit(task);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private synchronized void onBytes(int count) {
        mDownloaded += count;
        // The percent is an integer, so 1500 of 4000 bytes gives 37. The listener hears only when
        // the percent changes, which is at most 101 calls.
        int progress = (int) (mDownloaded * 100 / mFileSize);
        if (progress != mLastProgress) {
            mLastProgress = progress;
            mListener.onProgress(progress);
        }
    }

    private synchronized void onPartDone() {
        mFinished++;
        // Success is reported only when all mThreadCount tasks have ended with no failure and no
        // kill.
        if (mFinished == mThreadCount && !mFailed && !killed) {
            // Every part is written in place, so the file is whole once the last part ends.
            mListener.onIntegrate();
            mListener.onComplete();
            // shutdown, unlike shutdownNow, lets the task that called this return normally.
            mExecutor.shutdown();
        }
    }

    private synchronized void fail(Exception e) {
        // Only the first failure is reported; later ones, and any that come after a kill, are
        // dropped.
        if (mFailed || killed) return;
        mFailed = true;
        // Killing before reporting makes the other tasks stop at their next buffer.
        kill();
        mListener.onError(e);
    }

    /**
     * Fetches bytes startPos to endPos (inclusive) into the same positions of the file.
     */
    private class RangeTask implements Runnable, IKillble {
        private final File file;
        private final long startPos;
        private final long endPos;
        private volatile boolean kill;

        RangeTask(File file, long startPos, long endPos) {
            this.file = file;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                try {
                    NetUtil.setConnectionProperty(conn, mUrl, startPos, endPos);
                    conn.connect();
                    // A ranged request must be answered with 206; a 200 would mean the server
                    // ignored the range and is sending the whole file.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException(Thread.currentThread().getName() + "---下载出现问题!");
                    }
                } catch (IOException e) {
                    // Disconnects here because the finally below covers only the streaming part.
                    conn.disconnect();
                    throw e;
                }
                try (InputStream in = new BufferedInputStream(conn.getInputStream());
                     RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    // Each task opens its own RandomAccessFile, so seeks made by different threads
                    // do not interfere.
                    raf.seek(startPos);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Checked after each read: the bytes just read are dropped and onPartDone
                        // is not called, so a killed download never completes.
                        if (kill) return;
                        raf.write(buffer, 0, len);
                        onBytes(len);
                    }
                } finally {
                    conn.disconnect();
                }
                // Reached only after the stream has ended without a kill.
                onPartDone();
            } catch (IOException e) {
                // Errors raised after a kill are not reported.
                if (!kill) fail(e);
            }
        }

        @Override
        public void kill() {
            kill = true;
        }
    }
}
