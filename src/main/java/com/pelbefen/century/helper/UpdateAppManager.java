/*
 * Downloads an APK from a given URL, shows progress in a dialog and installs the file when the
 * download finishes. The constructor chooses the target directory and reads the force_update
 * preference. Either update method then builds a multi-thread or single-thread downloader.
 * Progress and error callbacks are posted to the main thread. Completion closes the dialog, posts
 * a close-page event and installs. The dialog's cancel and background buttons come back through
 * this class as its listener.
 */
package com.pelbefen.century.helper;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;

import com.pelbefen.century.app.AppApplication;
import com.pelbefen.century.base.BaseActivity;
import com.pelbefen.century.dialog.DownloadApkDialog;
import com.pelbefen.century.downloader.MultiThreadDownloader;
import com.pelbefen.century.downloader.OnDownloadListener;
import com.pelbefen.century.downloader.SingleThreadDownloader;
import com.pelbefen.century.exts.ToastEx;
import com.pelbefen.century.model.OnCloseUpdatePage;
import com.pelbefen.century.utils.EventBusUtil;
import com.pelbefen.century.utils.IOUtil;

public class UpdateAppManager implements DownloadApkDialog.OnClickActionListener {

    private Context mContext;
    private MultiThreadDownloader mDownloader;
    private ProgressDialog mProgressDialog;
    private String mDownloadUrl;

    /**
     * Read once in the constructor; when true, cancelling also exits the process.
     */
    private Boolean forceUpdate = false;
    /**
     * Static and reassigned by each constructor, so the newest instance's choice applies to all
     * instances.
     */
    private static String FILE_DIR = IOUtil.ROOT_PATH + "/update/";
    private static String FILE_NAME = "pelbefen.apk";
    /**
     * Stays empty until a constructor runs; downloadComplete installs from this path.
     */
    private static String FILE_PATH = "";

    private DownloadApkDialog apkDialog;
    private SingleThreadDownloader mSingleDownloader;

    public UpdateAppManager(Context mActivity, String url) {
        this.mContext = mActivity;
        this.mDownloadUrl = url;

        // If external storage is not writable, the external cache dir is used, or the internal
        // cache dir when that is null.
        if (IOUtil.isExternalStorageWritable())
            FILE_DIR = IOUtil.ROOT_PATH + "/update/";
        else {
            File cacheDir = mActivity.getExternalCacheDir();
            FILE_DIR = (cacheDir != null ? cacheDir : mActivity.getCacheDir()).getPath() + "/update/";
        }

        // FILE_DIR ends in a slash, so plain joining gives e.g. ".../update/pelbefen.apk".
        FILE_PATH = FILE_DIR+ FILE_NAME;

        forceUpdate = AndroidKit.getBoolPreference("force_update", false);
    }

    /**
     * Same as update(true): it always takes the multi-thread path.
     */
    public void update() {
        showWaitDialog();

        mDownloader = new MultiThreadDownloader(mDownloadUrl, FILE_DIR, FILE_NAME, 4,
                new OnDownloadListener() {
                    @Override
                    public void onFileSize(long filesize) {
                    }

                    @Override
                    public void onIntegrate() {
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Posted to the main thread because the dialog is a UI object and the
                        // callback can arrive on a worker thread.
                        AppApplication.getInstance().execute_main(0, () -> updateProgress(progress));

                    }

                    @Override
                    public void onComplete() {
                        // Completion is not posted to the main thread, so downloadComplete runs on
                        // whatever thread the downloader calls it from.
                        downloadComplete();
                    }

                    @Override
                    public void onError(Exception ex) {
                        System.out.println("TAG    onError  ->  ex.getMessage() ==" + ex.getMessage());
                        // After an error the dialog stays open; only a toast reports it.
                        AppApplication.getInstance().execute_main(0, () -> ToastEx.show("下载出问题:" + ex.getMessage()));
                    }
                });

    }
    /**
     * true picks the multi-thread downloader and false the single-thread one. Each is kept in its
     * own field so kill can stop either.
     */
    public void update(boolean is_Multi_download) {

        showWaitDialog();
        if (is_Multi_download) {
            mDownloader = new MultiThreadDownloader(mDownloadUrl, FILE_DIR, FILE_NAME, 4,
                    new OnDownloadListener() {

                        @Override
                        public void onFileSize(long filesize) {
                        }

                        @Override
                        public void onIntegrate() {
                        }

                        @Override
                        public void onProgress(int progress) {
                            AppApplication.getInstance().execute_main(0, () -> updateProgress(progress));
                        }

                        @Override
                        public void onComplete() {
                            downloadComplete();
                        }

                        @Override
                        public void onError(Exception ex) {
                            System.out.println("TAG    onError  ->  ex.getMessage() ==" + ex.getMessage());
                            AppApplication.getInstance().execute_main(0, () -> ToastEx.show("下载出问题:" + ex.getMessage()));
                        }
                    });
        } else {
            mSingleDownloader = new SingleThreadDownloader(mDownloadUrl, FILE_DIR, FILE_NAME, new OnDownloadListener() {
                @Override
                public void onProgress(int progress) {
                    AppApplication.getInstance().execute_main(0, () -> updateProgress(progress));
                }

                @Override
                public void onFileSize(long filesize) {
                }

                @Override
                public void onIntegrate() {
                }

                @Override
                public void onComplete() {
                    downloadComplete();
                }

                @Override
                public void onError(Exception ex) {
                    System.out.println("TAG    onError  ->  ex.getMessage() ==" + ex.getMessage());
                    AppApplication.getInstance().execute_main(0, () -> ToastEx.show("下载出问题:" + ex.getMessage()));
                }
            });
        }
    }

    /**
     * mContext is cast to BaseActivity, so a context of any other type makes this throw
     * ClassCastException.
     */
    private void showWaitDialog() {
        //使用自定义弹窗
        apkDialog = DownloadApkDialog.Companion.newInstance();
        // Registering this class routes the dialog's buttons to cancelDownload and backDownload.
        apkDialog.setClickActionListener(this);
        apkDialog.show((BaseActivity) mContext);
    }

    void updateProgress(int prog) {
        // apkDialog is null after dismissal, so progress that arrives after backgrounding is
        // dropped.
        if (apkDialog!=null) {

            apkDialog.updateProgress(prog);
        }
    }

    void downloadComplete() {
        cancelWaitDialog();
        closeUpdatePage();
        // Installs from the static FILE_PATH, which the latest constructor set.
        FunctorHelper.installApk(AppApplication.getInstance(), FILE_PATH);
    }

    @Override
    public void cancelDownload() {
        cancel();
    }

    @Override
    public void backDownload() {
        updateBackground();
    }

    /**
     * The downloaders are not killed here, so the download keeps running and still installs when
     * it completes.
     */
    private void updateBackground() {
        ToastEx.show("下载操作已转入后台!");
        cancelWaitDialog();
        closeUpdatePage();
    }


    private void cancelWaitDialog() {
        // The reference is cleared only when the dialog is showing.
        if (apkDialog != null && apkDialog.isShow()) {
            apkDialog.dismiss();
            apkDialog = null;
        }
    }

    /**
     * Downloads are stopped before the UI closes. A forced update cannot be declined, so the flag
     * is cleared and the app exits.
     */
    private void cancel() {
        kill();
        cancelWaitDialog();
        closeUpdatePage();
        if (forceUpdate) {
            // commit, not apply: the process is killed right after, before an apply would reach disk.
            AndroidKit.getSharedPreferences().edit().remove("force_update").commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void kill() {
        if (mDownloader != null) {
            mDownloader.kill();
        }

        // Both fields can be set if update ran in both modes, so both are checked independently.
        if ( mSingleDownloader!=null) {
            mSingleDownloader.kill();
        }
    }

    private void closeUpdatePage() {
        // Sent over the event bus because this class holds no reference to the update page; any
        // subscriber to OnCloseUpdatePage can react.
        EventBusUtil.post(new OnCloseUpdatePage());
    }

}
