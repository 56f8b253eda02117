/*
 * Runs a batch of track analyses for the media query passed in the launching intent, one track at
 * a time on a worker thread, and shows per-track and overall progress. onCreate builds the views
 * and the worker thread, onStart starts it, and the worker hands each track's path and id to the
 * shared MixSession analyser. It then waits on the thread object until analysisDone or
 * cancelAnalysis notifies it. The worker and the analyser callbacks post every view change to the
 * main looper. Subclasses supply the layout, the text resources and the work done after a track
 * succeeds.
 */
package com.evlevan.common.app;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.IMixAnalyser;
import com.evlevan.common.djmix.MixSession;
import com.cyrero.music5.objects.LocalQueryMediaInfo;

public abstract class AbstractAnalysisActivity extends ActionBarActivity {

    /**
     * Intent extra key under which callers put the LocalQueryMediaInfo parcelable that onCreate
     * reads.
     */
    public static final String ANALYSIS_INFO_KEY = "analysis_info_key";

    protected ProgressBar mGlobalBar;
    protected ProgressBar mTrackBar;
    protected TextView mAnalysisTitleTextView;
    protected TextView mAnalysisTotalTextView;

    /**
     * Title kept while the media loader is already running an analysis; analysisProgression shows
     * it on the next progress update and then clears it.
     */
    protected String mWaitingTrackName;

    protected LocalQueryMediaInfo mAnalysisQueryInfo;
    protected String mCurrentAnalysisAudioId = null;
    protected int mTotalTracksToAnalyse = 0;

    /**
     * Reset when the worker starts and set by cancelAnalysis; the worker checks it before each
     * track and again inside the lock before starting one.
     */
    protected boolean mCanceledByUser = false;
    /**
     * Created in onCreate and started in onStart; it is also the monitor the worker waits on and
     * that analysisDone and cancelAnalysis notify.
     */
    protected Thread mAnalysisThread = null;
    private final Handler mGUIHandler = new Handler(Looper.getMainLooper());

    /**
     * The worker reads rows by these positions, so the query's column list must give id, path,
     * title and duration in this order.
     */
    private static final int TRACK_ID_COL_INDEX = 0;
    private static final int TRACK_PATH_COL_INDEX = 1;
    private static final int TRACK_TITLE_COL_INDEX = 2;
    private static final int TRACK_DURATION_COL_INDEX = 3;

    @Override
    protected void onDestroy() {
        // Skips a second cancel when the user already cancelled, since cancelling again would call
        // the analyser and finish once more.
        if (!mCanceledByUser) {
            cancelAnalysis();
        }
        MixSession.getInstance().analyser().unRegisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start analysis when we are visible
        if (mAnalysisThread.getState() == Thread.State.NEW) {
            // Only a thread still in NEW is started, so a later onStart after the activity was
            // hidden does not call start again, which would throw IllegalThreadStateException.
            mAnalysisThread.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView();

        // If the extra is missing this is null, and the worker then returns at once without
        // querying or finishing the activity.
        mAnalysisQueryInfo = (LocalQueryMediaInfo) getIntent().getParcelableExtra(ANALYSIS_INFO_KEY);

        mGlobalBar = (ProgressBar) findViewById(R.id.analysis_global_progress_bar);
        mTrackBar = (ProgressBar) findViewById(R.id.analysis_track_progress_bar);
        mAnalysisTitleTextView = (TextView) findViewById(R.id.analysis_track_text_view);

        mAnalysisTotalTextView = (TextView) findViewById(R.id.analysis_global_text_view);

        Button cancelAnalysisBtn = (Button) findViewById(R.id.analysis_stop_button);
        cancelAnalysisBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.analysis_stop_button) {
                    cancelAnalysis();
                }
            }
        });

        mAnalysisThread = new Thread() {

            @Override
            public void run() {
                if (mAnalysisQueryInfo == null) {
                    return;
                }

                mCanceledByUser = false;

                final Cursor analysisCursor = getContentResolver().query(
                        mAnalysisQueryInfo.getContentMediaUri(), mAnalysisQueryInfo.getColumnNames(),
                        mAnalysisQueryInfo.getSelectionAndFilterStr(), mAnalysisQueryInfo.getSelectionAndFilterArgs(),
                        mAnalysisQueryInfo.getSortOrder());

                if (analysisCursor != null) {
                    int progress = 0;
                    // The count includes rows later skipped for a non-positive duration; with 10
                    // rows of which 2 have duration 0, the bar max is 10 but progress ends at 8.
                    mTotalTracksToAnalyse = analysisCursor.getCount();
                    mGUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mGlobalBar.setMax(mTotalTracksToAnalyse);
                        }
                    });
                    while (analysisCursor.moveToNext() && !mCanceledByUser) {

                        // Tracks without a positive duration are skipped and not counted in
                        // progress.
                        if (analysisCursor.getLong(TRACK_DURATION_COL_INDEX) <= 0) {
                            continue;
                        }

                        progress++;
                        final int progressStatus = progress;
                        final String trackTitle = analysisCursor.getString(TRACK_TITLE_COL_INDEX);
                        mCurrentAnalysisAudioId = analysisCursor.getString(TRACK_ID_COL_INDEX);

                        Runnable updateWaitingAnalysisRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // If the media loader is busy, shows the running and please-wait
                                // texts and keeps the title for analysisProgression; otherwise
                                // shows the title and a progress line such as 3 of 10.
                                if (MixSession.getInstance() != null) {
                                    boolean isAnalyzing = MixSession.getInstance().mediaLoader().isRunningAnalysis();
                                    if (isAnalyzing) {
                                        mWaitingTrackName = trackTitle;
                                        mAnalysisTotalTextView.setText(getAnalysisCurrentlyRunningTextRes());
                                        mAnalysisTitleTextView.setText(getAnalysisPleaseWaitTextRes());
                                    } else {
                                        String analyzingDesc = getString(getCurrentAnalysisTextRes(), trackTitle);
                                        mAnalysisTitleTextView.setText(analyzingDesc);

                                        String analysisText = getString(getTotalProgressAnalysisTextRes(), progressStatus,
                                                mTotalTracksToAnalyse);
                                        mAnalysisTotalTextView.setText(analysisText);
                                    }
                                }
                            }
                        };

                        mGUIHandler.post(updateWaitingAnalysisRunnable);

                        // Here this is the thread itself, the same object as mAnalysisThread.
                        // Because cancelAnalysis sets the flag under this lock, a cancel made
                        // between the loop test and this block stops the worker before a new
                        // analysis starts and before a wait that no notify would end.
                        synchronized (this) {
                            if (mCanceledByUser) {
                                break;
                            }
                            if (MixSession.getInstance() == null) {
                                break;
                            }
                            // Listeners are registered for each track before analyseTrack, passing
                            // the names of this class's progress and completion methods.
                            MixSession.getInstance().analyser()
                                    .registerListener(IMixAnalyser.ListenableParam.POSITION, "analysisProgression", AbstractAnalysisActivity.this);
                            MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.END, "analysisDone", AbstractAnalysisActivity.this);
                            MixSession.getInstance().analyser()
                                    .analyseTrack(analysisCursor.getString(TRACK_PATH_COL_INDEX), analysisCursor.getString(TRACK_ID_COL_INDEX));
                            try {
                                // Released on analysisDone's notify for any result except 2, or by cancelAnalysis.
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops the loop if the thread's interrupt flag is set after waking.
                        if (isInterrupted()) {
                            break;
                        }

                        mGUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mGlobalBar.setProgress(progressStatus);
                            }
                        });
                    }

                    // Reached when the rows run out, on cancel, or on any break; the cursor is
                    // closed and the activity finished on the main thread.
                    analysisCursor.close();
                    mGUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        };
    }

    public void analysisProgression(double positionMS) {
        // Scales the reported position to the 0 to 100 range of the track bar, e.g. 0.42 becomes
        // 42.
        final int pos = (int) (100.0 * positionMS);
        mGUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mTrackBar.setProgress(pos);
                if (mWaitingTrackName != null) {
                    String analyzingDesc = getString(getCurrentAnalysisTextRes(), mWaitingTrackName);
                    mAnalysisTitleTextView.setText(analyzingDesc);

                    String progressStatus = getString(getTotalProgressAnalysisTextRes(), 1, mTotalTracksToAnalyse);
                    mAnalysisTotalTextView.setText(progressStatus);
                    mWaitingTrackName = null;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button cancels the analysis, which also finishes the activity.
                cancelAnalysis();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected void analysisDone(int analysisResult) {
        // 2: analysis canceled, 1: analysis succeeded
        if (analysisResult != 2) {
            // Taking the worker's monitor makes notify legal and runs onBpmAndKeyAnalyzed before
            // the worker wakes. Result 2 comes from the cancel in cancelAnalysis, which already
            // notifies, so it is ignored here.
            synchronized (mAnalysisThread) {
                if (analysisResult == 1) {
                    onBpmAndKeyAnalyzed();
                }
                mAnalysisThread.notify();
            }
        }
    }

    /**
     * Used to dismiss the analysis dialog and cancel the current analysis
     */
    protected void cancelAnalysis() {
        // The flag is set and the notify made under the lock the worker holds while checking and
        // entering wait, so the wakeup cannot be lost; code 2 is the one analysisDone ignores.
        synchronized (mAnalysisThread) {
            mCanceledByUser = true;
            MixSession.getInstance().analyser().cancelAnalysis(2);
            mAnalysisThread.notify();
            finish();
        }

    }

    /**
     * Called with the worker's monitor held, before the worker moves to the next track.
     */
    public abstract void onBpmAndKeyAnalyzed();

    public abstract int getAnalysisCurrentlyRunningTextRes();

    public abstract int getAnalysisPleaseWaitTextRes();

    /**
     * String resource formatted with the current track title.
     */
    public abstract int getCurrentAnalysisTextRes();

    /**
     * String resource formatted with the progress count and the total track count.
     */
    public abstract int getTotalProgressAnalysisTextRes();

    /**
     * Must set a layout containing the progress bars, text views and stop button looked up in
     * onCreate, since they are found right after this call.
     */
    public abstract void setMainContentView();

}
