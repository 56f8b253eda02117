/*
 * Saves a URL to a file. send moves the work to a pool thread, where download creates the parent
 * folder, announces the file and runs an HttpClient whose FileHandler writes each piece to the
 * file. The fetch result then picks the success or failure callbacks, all made on that pool
 * thread. FileHandler keeps the stream, the byte counts and the last I/O error between
 * HttpClient's prepare, handle and complete calls.
 */
package com.ralsadex.framework.network.http;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.utils.thread.TCLThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a URL into a file on a pool thread. The callback hears readyToDownload, then
 * onDownloadProgress for each piece, then downloadFinish and onSuccess, or onFailed (the partly
 * written file is deleted).
 */
public class FileEntityProvider {

    private static final String TAG = "FileEntityProvider";

    public interface IDownloadCallBack extends IProviderCallback<File> {

        void readyToDownload(File file);

        void onDownloadProgress(long total, long current);

        void downloadFinish(File savePath);

        void downloadCancel(File file);
    }

    private final IDownloadCallBack mCallback;
    private final File mFile;
    private final String mUrl;

    public FileEntityProvider(IDownloadCallBack callback, File file, String url) {
        mCallback = callback;
        mFile = file;
        mUrl = url;
    }

    public void send() {
        TCLThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        File dir = mFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mCallback.readyToDownload(mFile);
        FileHandler handler = new FileHandler();
        HttpClient client = new HttpClient();
        client.setContentHandler(handler);
        // Start 0 and end -1 send no Range header, so the whole body is fetched and written from
        // the start of the file.
        int cause = client.fetchInternetResource(mUrl, 0, -1L);
        if (cause == 0) {
            mCallback.downloadFinish(mFile);
            mCallback.onSuccess(mFile);
        } else {
            // complete has already closed the stream by the time fetchInternetResource returns,
            // and the partial file is removed before onFailed.
            mFile.delete();
            // mError is null unless the file could not be opened or written; after an HTTP status
            // error, for example, it stays null.
            mCallback.onFailed(cause, "download failed: " + mUrl, handler.mError);
        }
    }

    private class FileHandler implements ContentHandler {

        FileOutputStream mOut;
        long mTotal;
        long mCurrent;
        IOException mError;

        @Override
        public boolean prepare(long curpos, long total) {
            try {
                // Opening the stream truncates any earlier file of that name.
                mOut = new FileOutputStream(mFile);
                // total is -1 when the server gives no length, and the progress callback passes it
                // on unchanged.
                mTotal = total;
                mCurrent = 0;
                return true;
            } catch (IOException e) {
                mError = e;
                return false;
            }
        }

        @Override
        public boolean handle(byte[] datas, int offset, int len) {
            try {
                mOut.write(datas, offset, len);
            } catch (IOException e) {
                mError = e;
                return false;
            }
            mCurrent += len;
            mCallback.onDownloadProgress(mTotal, mCurrent);
            return true;
        }

        @Override
        public void complete(int cause, int curpos) {
            // complete is called for every outcome, even when prepare never ran, which is why the
            // stream may be null.
            if (mOut != null) {
                try {
                    mOut.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
                mOut = null;
            }
        }
    }
}
