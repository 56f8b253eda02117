package com.cyrero.music5.network;

import java.util.List;

/**
 * Receives a song's details fetched for a download, on the main thread, together with the two
 * flags the request was started with.
 */
public interface IDownloadData {

    void onLoadSuccess(int dataType, List datas, boolean isBatchDownload, boolean isDownloadMusic);

    void onLoadFail(int dataType, String message);
}
