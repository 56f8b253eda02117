package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.R;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.cyrero.music5.util.DBUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    @Rule
    public final OnlineServers servers = new OnlineServers();

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        DownloadManager.getInstance(servers.catalogue == null ? null : org.robolectric.RuntimeEnvironment.getApplication()).getDownloader().startMusicDownload("s1");
        OnlineServers.await("dl", () -> { DownloadTask t = DBUtils.getDownloadTaskManager(org.robolectric.RuntimeEnvironment.getApplication(), null).findById("s1"); return t != null && t.mStatus == 3; });
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownloadManagerActivity.class).putExtra("page", "downloaded");
        ActivityController<DownloadManagerActivity> c = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup();
        DownloadManagerActivity a = c.get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        ListView list = (ListView) a.findViewById(R.id.listview_downloaded);
        System.out.println("DOWNLOADED COUNT " + list.getAdapter().getCount());
        c.newIntent(new Intent(intent).putExtra("page", "downloading"));
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("PAGE " + ((com.cyrero.music5.fragments.PagerNetWorkFragment)a.getSupportFragmentManager().findFragmentById(R.id.sliding_up_external_container)).mPager.getCurrentItem());
    }
}
