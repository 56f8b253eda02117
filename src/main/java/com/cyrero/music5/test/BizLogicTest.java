/*
 * Android tests that start each live-music search task with getContext() and this class as the
 * ILoadData callback. Each test returns as soon as executeMultiTask is called; results arrive
 * later in onLoadSuccess or onLoadFail, which only log them. No assertion is made, so a test fails
 * only if building or starting a task throws.
 */
package com.cyrero.music5.test;

import android.test.AndroidTestCase;

import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicSearchAllTask;
import com.cyrero.music5.network.LiveMusicSearchCollectsByKeywordTask;
import com.cyrero.music5.network.LiveMusicSearchHotTask;
import com.cyrero.music5.network.LiveMusicSearchSingerByKeywordTask;
import com.cyrero.music5.network.LiveMusicSearchSongByKeywordTask;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class BizLogicTest extends AndroidTestCase implements ILoadData{

    public static final String TAG = "BizLogicTest";

    @Override
    protected void setUp() throws Exception {
        super.setUp();

    }

    public void testGetSearhcHotWords() throws Exception {
        new LiveMusicSearchHotTask(getContext(),this).executeMultiTask();
    }

    public void testGetSearhcAll() throws Exception {
        // Every keyword test uses the same keyword; the by-keyword tasks also take "1" as a
        // further argument.
        new LiveMusicSearchAllTask(getContext(),this,"liudehua").executeMultiTask();
    }

    public void testGetSearhcCollects() throws Exception {
        new LiveMusicSearchCollectsByKeywordTask(getContext(),this,"liudehua","1").executeMultiTask();
    }

    public void testSearhcSignerByKeyword() throws Exception {
        new LiveMusicSearchSingerByKeywordTask(getContext(),this,"liudehua","1").executeMultiTask();
    }

    public void testSearhcSongByKeyword() throws Exception {
        new LiveMusicSearchSongByKeywordTask(getContext(),this,"liudehua","1").executeMultiTask();
    }

    /**
     * One callback serves every task, and dataType is the only way to tell their results apart;
     * the log text names the collects task for all of them.
     */
    @Override
    public void onLoadSuccess(int dataType, List datas) {
        NLog.i(TAG, "--LiveMusicSearchCollectsByKeywordTask onLoadSuccess datas = " + datas );
    }

    @Override
    public void onLoadFail(int dataType, String message) {
        NLog.i(TAG, "--LiveMusicSearchCollectsByKeywordTask onLoadFail message = " + message );
    }
}
