/*
 * Downloads one fixed app package as an APK through the FileDownloader library and installs it
 * when the file arrives. A single lazily created instance keeps one AppInfo describing the target.
 * Each Download call resets that AppInfo's url, version code, save path and task id. Download
 * checks the network and external storage, then either starts a new task or reattaches the shared
 * listener to a task already in progress. The listener forwards progress percentages, completion
 * and failure to the one registered DownloadListner, and hands a finished .apk file to
 * DownloadHelper.install.
 */
package com.ellera.readingroutine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class FileDownloadManager {
    /**
     * Shared instance returned by getInstance and built on its first call.
     */
    static FileDownloadManager mInstance;
    public static final String PACKAGE_NAME = "com.runnovel.reader";
    public int mStatus = -1;
    /**
     * Holds at most one listener; setDownloadListner replaces the previous one, and null silences
     * the callbacks.
     */
    private DownloadListner mListener;

    public interface DownloadListner {
        public void OnProgress(int progress);

        public void OnComplete();

        public void OnFail();
    }

    private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            // The float cast avoids integer division, which would give 0 until the last byte.
            // Example: 2,500,000 of 10,000,000 bytes gives 0.25, reported as 25.
            final float percent = soFarBytes
                    / (float) totalBytes;

            // The totalBytes check skips the report when the size is unknown or zero, where the
            // ratio would not be a real percentage.
            if (mListener != null && totalBytes > 0) {
                mListener.OnProgress((int) (percent * 100));
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            ToastUtils.showToast("下载失败，请重试");
            if (null != mListener) {
                mListener.OnFail();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);

            final String path = task.getPath();
            // Installs only when the task path ends in .apk and the file exists; Download always
            // adds that suffix because the constructor sets packageName.
            if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
                final File file = new File(path);
                if (file.exists()) {
                    // mAppinfo.path is the path that Download passed to setPath, so for the
                    // current download it names the same file as task.getPath().
                    DownloadHelper.install(AppUtils.getAppContext(), mAppinfo.path);
                }
            }

            if (null != mListener) {
                mListener.OnComplete();
            }
        }
    };
    /**
     * Target description; the constructor fixes its package name and title, and each Download call
     * fills in the rest.
     */
    private AppInfo mAppinfo = new AppInfo();

    public FileDownloadManager() {
        mAppinfo.packageName = PACKAGE_NAME;
        mAppinfo.title = "写小说";
    }

    public static FileDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileDownloadManager();
        }
        return mInstance;
    }

    public long Download(Context mContext, String url, int versionCode) {
        // -1 means no new task was started, including when a running download was only reattached;
        // 0 means a new task was started.
        final long result = -1;
        mStatus = -1;
        mAppinfo.url = url;
        mAppinfo.vc = versionCode;
        // The path is derived from the URL, so the same URL always maps to the same file and,
        // through generateId, to the same task id; that is how a later call finds a running
        // download.
        mAppinfo.path = FileDownloadUtils.getDefaultSaveFilePath(mAppinfo.url);
        if (!TextUtils.isEmpty(mAppinfo.packageName)) {
            mAppinfo.path = mAppinfo.path + ".apk";
        }
        mAppinfo.id = FileDownloadUtils.generateId(mAppinfo.url, mAppinfo.path);

        // Fails early with a toast before touching storage or the downloader.
        if (!isNetworkConnected(mContext)) {
            ToastUtils.showToast("网络连接失败，请查看网络设置");
            return result;
        }
        try {
            if (Environment.getExternalStorageDirectory() == null
                    || !Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                ToastUtils.showToast("检查内存卡是否存在");
                return result;
            }

            // -1 covers every state except actively downloading, so paused, failed or finished
            // tasks are started again under the same id and path.
            if (queryDownloadStatus() == -1) {
                final BaseDownloadTask task = FileDownloader.getImpl().create(mAppinfo.url)
                        .setPath(mAppinfo.path)
                        .setCallbackProgressTimes(100)
                        .setListener(taskDownloadListener);

                task.start();
                return 0;
            } else if (queryDownloadStatus() == 0) {
                // Reattaches the shared listener so that progress from a download started earlier
                // reaches the current mListener.
                FileDownloader.getImpl().replaceListener(mAppinfo.id, taskDownloadListener);
            }
        } catch (Exception e) {
            ToastUtils.showToast("打开浏览器下载");
            e.printStackTrace();
        }
        return result;
    }

    public void cancelDownload() {
        // Pauses the task with the id computed by the last Download call; before any Download
        // call, that id is 0.
        FileDownloader.getImpl().pause(mAppinfo.id);
    }

    public int queryDownloadStatus() {
        // Returns -1 before any Download call, because url is still unset.
        if (mAppinfo == null || TextUtils.isEmpty(mAppinfo.url)) {
            return -1;
        }
        final int status = FileDownloader.getImpl().getStatus(mAppinfo.id, mAppinfo.path);
        // 0 while the downloader is downloading this task, otherwise -1
        return (status == FileDownloadStatus.progress) ? 0 : -1;
    }

    /**
     * True only when an active network exists and reports itself available; a null context gives
     * false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            final ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public void setDownloadListner(DownloadListner listner) {
        this.mListener = listner;
    }
}
