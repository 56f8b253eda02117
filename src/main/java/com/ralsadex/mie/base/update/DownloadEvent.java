/*
 * Message published for each download stage: event holds a DE_ code, and extra holds a percentage
 * or a failure cause.
 */
package com.ralsadex.mie.base.update;

public class DownloadEvent {
    public static final int ERROR_FILE_IO = 100001;

    public static final int DE_START = 0;
    public static final int DE_PROGRESS = 1;
    public static final int DE_FAIL = 2;
    public static final int DE_COMPLETE = 3;

    public URLParams params;
    public int event;
    public int extra;

}
