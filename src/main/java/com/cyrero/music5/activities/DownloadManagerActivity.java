/*
 * Hosts the download manager pager fragment in a screen with the action bar hidden, and picks its
 * "downloaded" or "downloading" page from a "page" string extra. onCreate reads the extra and adds
 * the fragment. onResumeFragments then applies the choice once the fragment transaction has run:
 * it moves the pager, rebuilds both tabs with the matching one selected, and clears the value.
 * onNewIntent re-reads the extra for a running instance. Back and the home item first take the
 * fragment out of its batch operation mode, and only otherwise leave the screen.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.DownloadManagerPagerFragment;
import com.evlevan.common.service.MixEngineActivity;
import com.ralsadex.framework.log.NLog;

public class DownloadManagerActivity extends MixEngineActivity {


    private static final String TAG = "DownloadManagerActivity";

    private DownloadManagerPagerFragment downloadManagerPagerFragment;
    /**
     * Requested page from the "page" extra: "downloaded" maps to pager item 0 and "downloading" to
     * item 1, and any other value is ignored. It is reset to null after being applied in
     * onResumeFragments.
     */
    String downloadStatus = null;

    /**
     * Starts the screen with no "page" extra, so the pager keeps its default page.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity,DownloadManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_download_manager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null) {
            downloadStatus = getIntent().getStringExtra("page");
        }
        NLog.d(TAG , downloadStatus);
        downloadManagerPagerFragment = new DownloadManagerPagerFragment();
        // commit() is asynchronous, so the fragment's pager and tabs are not touched here but
        // later, in onResumeFragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_up_external_container,downloadManagerPagerFragment).commit();

        ActionBar bar = getSupportActionBar();

        //to always hide the app bar
        bar.hide();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Both branches remove every tab and add "downloaded" then "downloading", so tab positions
        // stay 0 and 1 to match the pager items. Only the selected flag differs: for
        // "downloading", the pager goes to item 1 and the second tab is added with true.
        if ( downloadStatus != null){
            if(downloadStatus.equals("downloaded")&& downloadManagerPagerFragment != null) {
                downloadManagerPagerFragment.mPager.setCurrentItem(0);
                downloadManagerPagerFragment.mTabLayout.removeAllTabs();
                downloadManagerPagerFragment.mTabLayout.addTab(downloadManagerPagerFragment.mTabLayout.newTab().setText(getString(R.string.downloaded)), true);
                downloadManagerPagerFragment.mTabLayout.addTab(downloadManagerPagerFragment.mTabLayout.newTab().setText(getString(R.string.downloading)), false);
            }
            if(downloadStatus.equals("downloading")&& downloadManagerPagerFragment != null) {
                downloadManagerPagerFragment.mPager.setCurrentItem(1);
                downloadManagerPagerFragment.mTabLayout.removeAllTabs();
                downloadManagerPagerFragment.mTabLayout.addTab(downloadManagerPagerFragment.mTabLayout.newTab().setText(getString(R.string.downloaded)), false);
                downloadManagerPagerFragment.mTabLayout.addTab(downloadManagerPagerFragment.mTabLayout.newTab().setText(getString(R.string.downloading)), true);
            }
            // Clearing makes the selection apply once, so later resumes keep whatever page the
            // user has moved to.
            downloadStatus = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        NLog.d(TAG , "...onNewIntent...downloadStatus="+downloadStatus);
        super.onNewIntent(intent);
        // Null when the new intent has no extra, which leaves the pager alone. Here only the pager
        // moves, but the value stays set, so the onResumeFragments that follows also rebuilds the
        // tabs.
        downloadStatus = intent.getStringExtra("page");
        if ( downloadStatus != null){
            NLog.d("onNewIntent",downloadStatus);
            if(downloadStatus.equals("downloaded")) {
                downloadManagerPagerFragment.mPager.setCurrentItem(0);
            }
            if(downloadStatus.equals("downloading")) {
                downloadManagerPagerFragment.mPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        NLog.d(TAG , "...onResume...");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the fragment is in batch operation mode, Back is consumed and passed to
                // its onBack instead of closing the activity.
                if (downloadManagerPagerFragment.isInALLBatchOperationMode()) {
                    consumed = true;
                    downloadManagerPagerFragment.onBack();
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // The home item mirrors Back: it leaves batch mode if active and otherwise finishes,
        // returning true either way.
        if (item.getItemId() == android.R.id.home) {
            if (downloadManagerPagerFragment.isInALLBatchOperationMode()) {
                consumed = true;
                downloadManagerPagerFragment.onBack();
            } else {
                consumed = true;
                finish();
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

}
