/*
 * Downloads a URL into a local file, resuming from params.currentSize, and publishes start,
 * progress, failure and completion events through NotificationCenter. download() runs on the
 * caller's thread. It first decides whether an earlier download already finished or must restart,
 * then encodes the URL, installs a fresh ResumableContentHandler on the shared HttpClient and
 * fetches from the resume offset. The handler writes each chunk at its file offset and keeps the
 * sizes in mParams current, so a later call can resume from them. cancel() sets a flag that both
 * download() and the handler check, and also cancels the client.
 */
package com.ralsadex.mie.base.update;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.framework.network.http.ContentHandler;
import com.ralsadex.framework.network.http.HttpClient;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

public class ApkDownloader implements URLDownloader {

    private static final String TAG = "ApkDownloader";

    /**
     * Shared with the handler, which writes totalSize and currentSize back into the caller's
     * object.
     */
    URLParams mParams;

    /**
     * Volatile so that a cancel() made on another thread is seen by the thread running download().
     */
    volatile boolean mDownloading;
    volatile boolean mCancelled;
    HttpClient mClient = new HttpClient();

    private class ResumableContentHandler implements ContentHandler {

        File mCacheFile;

        long mCurrentLength = 0;
        long mTotalLength = 0;

        RandomAccessFile mAccessFile;

        @Override
        public boolean prepare(long curpos, long total) {

            NLog.v(TAG, "prepare total = %d, curpos = %d", total, curpos);

            // Only totals above 204800 bytes (200 KiB) are accepted; smaller or unknown sizes
            // return false before any file is touched.
            if (!(total > 200 * 1024))
                return false;

            String path = mParams.pathFile.getAbsolutePath();

            mCacheFile = new File(path);
            if (!mCacheFile.exists()) {
                try {
                    FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(), total);
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                    onDownloadFileError();
                    return false;
                }
            } else if (mCacheFile.length() != total) {
                mCacheFile.delete();
                try {
                    FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(), total);
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                    onDownloadFileError();
                    return false;
                }

            }

            try {
                mAccessFile = new RandomAccessFile(mCacheFile, "rw");
                // Writing starts at the resume offset, so bytes already on disk are kept.
                mAccessFile.seek(curpos);

                mCurrentLength = curpos;
                mTotalLength = total;

                // Recording both sizes in the params lets a later download() call resume from
                // currentSize.
                mParams.totalSize = mTotalLength;
                mParams.currentSize = mCurrentLength;

                onDownloadStart();
                return true;

            } catch (IOException e) {
                NLog.printStackTrace(e);
                onDownloadFileError();
                return false;
            }
        }

        @Override
        public boolean handle(byte[] datas, int offset, int len) {
            // If prepare failed, mAccessFile is null and incoming data is ignored.
            if (mAccessFile == null)
                return true;

            if (len <= 0)
                return true;

            try {
                mAccessFile.write(datas, offset, len);
                mCurrentLength += len;
                mParams.currentSize = mCurrentLength;

                // For example, 512000 of 1024000 bytes gives 50. prepare only accepts totals above
                // 200 KiB, so mTotalLength is never zero here.
                int progress = (int) (mCurrentLength * 100 / mTotalLength);

                onDownloadProgress(progress);

                // Cancellation is checked after each chunk has been written and counted, so the
                // stored currentSize matches the bytes on disk.
                if (wasCancelled())
                    return false;

            } catch (IOException e) {
                onDownloadFileError();
                return false;
            }

            return true;
        }

        @Override
        public void complete(int cause, int curpos) {

            NLog.v(TAG, "complete cause = %d, length = %d", cause, curpos);

            // After the first call mAccessFile is null, so a repeated complete() does nothing.
            if (mAccessFile != null) {
                try {
                    mAccessFile.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
                mAccessFile = null;
                NLog.d(TAG, "cache file path: %s ", mCacheFile.getName());
                mCacheFile = null;
            }

        }
    }

    /**
     * Can be called before download(); the flag then makes download() return -5 without fetching.
     */
    public void cancel() {
        mCancelled = true;
        mClient.cancel();

    }

    public int download(URLParams params) {
        mDownloading = true;

        this.mParams = params;

        File file = mParams.pathFile;

        // With no file on disk, any stale sizes are cleared so the fetch starts at offset 0.
        if (!file.exists()) {
            mParams.currentSize = 0;
            mParams.totalSize = 0;
        }

        int cause = 0;

        // Used as a block that break can leave, so that every exit path still reaches the event
        // and reset code below.
        do {

            // If the sizes mark the download as finished and the file is complete, the method
            // returns 0 without any network request. Otherwise the file is discarded and the
            // download restarts from zero.
            if (mParams.currentSize == mParams.totalSize && mParams.totalSize > 0) {
                if (file.length() == mParams.totalSize) {
                    cause = 0;
                    break;
                }

                if (file.exists())
                    file.delete();

                mParams.currentSize = 0;
                mParams.totalSize = 0;
            }

            ContentHandler handler = new ResumableContentHandler();
            mClient.setContentHandler(handler);

            if (wasCancelled()) {
                cause = -5;
                break;
            }

            try {
                String url = params.url;
                // Only the last path segment is encoded, which keeps the scheme, host and slashes
                // intact. A URL with no '/' fails with -1.
                int i = url.lastIndexOf("/");
                if (i == -1) {

                    cause = -1;
                    break;

                } else {
                    String lastPath = url.substring(i + 1);
                    String prePath = url.substring(0, i + 1);
                    String lastPathEncoded = URLEncoder.encode(lastPath, "UTF-8");
                    url = prePath + lastPathEncoded;
                }

                // URLEncoder turns spaces into '+', e.g. "my app.apk" becomes "my+app.apk" and
                // then "my%20app.apk".
                url = url.replaceAll("\\+", "%20");
                url = HostNameResolver.resovleURL(url);

                // The fetch starts at params.currentSize, and its return value becomes the cause
                // code.
                cause = mClient.fetchInternetResource(url, params.currentSize, -1L);

            } catch (Exception e) {
                NLog.printStackTrace(e);
                cause = -4;
                break;
            }

        } while (false);

        // Cancellation takes precedence over whatever cause the fetch returned.
        if (wasCancelled()) {
            onDownloadCancel();

        } else {
            onComplete(cause);
        }

        // Both flags are reset so the same instance can be used again.
        mCancelled = false;
        mDownloading = false;

        return cause;

    }

    private boolean wasCancelled() {
        return mCancelled;
    }

    private void onComplete(int cause) {

        NLog.v(TAG, "onComplete cause = %d", cause);

        // Causes: 0 means done, -5 means cancelled, and any other value, such as -1, -4 or one
        // returned by the client, is reported as an error.
        if (cause == -5) {
            onDownloadCancel();
        } else if (cause == 0) {
            onDownloadOver();
        } else {
            onDownloadError(cause);
        }

    }

    void onDownloadStart() {

        int progress = 0;
        if (mParams.totalSize > 0) {
            // On a resume this starts above zero, e.g. 300000 of 1200000 bytes gives 25.
            progress = (int) (mParams.currentSize * 100 / mParams.totalSize);
        }

        notifyDownloadEvent(DownloadEvent.DE_START, progress);
    }

    void onDownloadCancel() {
        // A cancel is published as DE_FAIL, with -5 in extra.
        notifyDownloadEvent(DownloadEvent.DE_FAIL, -5);
    }

    void onDownloadProgress(int progress) {
        notifyDownloadEvent(DownloadEvent.DE_PROGRESS, progress);
    }

    void onDownloadError(int cause) {
        notifyDownloadEvent(DownloadEvent.DE_FAIL, cause);
    }

    void onDownloadFileError() {
        onDownloadError(DownloadEvent.ERROR_FILE_IO);
    }

    void onDownloadOver() {
        notifyDownloadEvent(DownloadEvent.DE_COMPLETE, 0);
    }

    private void notifyDownloadEvent(int event, int extra) {
        DownloadEvent e = new DownloadEvent();
        e.event = event;
        // Subscribers receive the live params object, not a snapshot of it.
        e.params = mParams;
        e.extra = extra;

        NotificationCenter.defaultCenter().publish(e);
    }

}
