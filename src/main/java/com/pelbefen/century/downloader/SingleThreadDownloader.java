/*
 * Runs one SingleTask on its own single-thread executor to download a URL into a newly created
 * file, and forwards the task's callbacks to an OnDownloadListener.
 */
package com.pelbefen.century.downloader;

import com.pelbefen.century.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程下载器
 */
public class SingleThreadDownloader {

    private String mDirStr;
    private ExecutorService mExecutor;
    private OnDownloadListener mListener;
    private File mSourceFile;
    private IKillble killble;

    private String mFilename;

    /**
     * The download starts from the constructor. Listener callbacks run on the executor's worker
     * thread, not the caller's, except a failure to create the file.
     */
    public SingleThreadDownloader(String url, String dirStr, String filename,
                                  OnDownloadListener listener) {
        this.mDirStr = dirStr;
        this.mFilename = filename;
        this.mListener = listener;
        this.mExecutor = Executors.newSingleThreadExecutor();
        init(url);
    }

    public void kill() {
        // 下载完成后任务已被释放
        if (killble != null) {
            killble.kill();
        }
    }


    private void init(String url) {
        try {
            mSourceFile = IOUtil.createNewFile(mDirStr, mFilename);
        } catch (IOException e) {
            // Without the file nothing is downloaded: the listener is told here, on the caller's
            // thread.
            e.printStackTrace();
            mListener.onError(e);
            return;
        }

        // Both offsets are 0; the task writes from the end of the newly created file.
        SingleTask task = new SingleTask(url, mSourceFile, 0, 0, new OnItemThreadListener() {
            @Override
            public void onProgress(String threadName, int progress) {
                SingleThreadDownloader.this.updateProgress(progress);
            }

            @Override
            public void onFinish() {
                SingleThreadDownloader.this.complete();
            }

            @Override
            public void onError(Exception e) {
                SingleThreadDownloader.this.onError(e);
            }
        });
        mExecutor.submit(task);
        // killble is kept so that kill can stop the task. It stays null if file creation failed,
        // and kill then does nothing.
        killble = task;
    }

    /**
     * The progress is a 0 to 100 percentage and arrives only when the server sent a content
     * length.
     */
    private void updateProgress(int progress) {
        mListener.onProgress(progress);
    }

    private void onError(Exception e) {
        mListener.onError(e);
    }

    private void complete() {
        mListener.onComplete();
        // Clearing killble after completion makes later kill calls do nothing; an error leaves it
        // set.
        killble = null;
    }

}
