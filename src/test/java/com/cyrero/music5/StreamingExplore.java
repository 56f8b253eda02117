package com.cyrero.music5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.music5.activities.DeezerCricketActivity;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.activities.MusicSearchActivity;
import com.cyrero.music5.activities.WebActivity;
import com.cyrero.music5.util.RemoteMediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Scratch: not a test (no *Test name). */
@RunWith(RobolectricTestRunner.class)
public class StreamingExplore {
    @Rule
    public final StreamingService library = new StreamingService();

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " text=" + ((TextView) v).getText();
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void account() throws Exception {
        ShadowLog.stream = System.out;
        MusicPlayerActivity a = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent(library.app, MusicPlayerActivity.class).putExtra("AccountFlag", "true")).setup().get();
        PlaylistLibrary.settle();
        dump(a.findViewById(R.id.sliding_up_external_container), "");
        a.findViewById(R.id.deezer_logger_frame).performClick();
        PlaylistLibrary.settle();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("NEXT " + next);
        WebActivity w = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        dump(w.getWindow().getDecorView(), "");
    }

    @Test
    public void search() throws Exception {
        ShadowLog.stream = System.out;
        MusicSearchActivity a = Robolectric.buildActivity(MusicSearchActivity.class,
                new Intent(library.app, MusicSearchActivity.class).putExtra("isDeezerFragment", true)).setup().get();
        PlaylistLibrary.settle();
        SearchView sv = (SearchView) a.getSupportActionBar().getCustomView().findViewById(R.id.SearchView);
        sv.setQuery("rock", true);
        for (int i = 0; i < 50; i++) { PlaylistLibrary.settle(); Thread.sleep(20); }
        dump(a.findViewById(R.id.sliding_up_external_container), "");
    }

    @Test
    public void content() throws Exception {
        ShadowLog.stream = System.out;
        MusicPlayerActivity a = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        RemoteMediaUtils.startDeezerFragement(R.id.provider_deezer, a.getSupportFragmentManager());
        for (int i = 0; i < 50; i++) { PlaylistLibrary.settle(); Thread.sleep(20); }
        dump(a.findViewById(R.id.sliding_up_external_container), "");
    }

    @Test
    public void cricket() throws Exception {
        ShadowLog.stream = System.out;
        DeezerCricketActivity a = Robolectric.buildActivity(DeezerCricketActivity.class).setup().get();
        dump(a.getWindow().getDecorView(), "");
    }

    @Test
    public void details() throws Exception {
        ShadowLog.stream = System.out;
        for (int type : new int[]{11000, 11002, 11003, 11006}) {
            java.util.Map<String, String> props = new java.util.HashMap<>();
            props.put("artist", "Someone");
            com.evlevan.common.objects.RemoteMediaDesc d = new com.evlevan.common.objects.RemoteMediaDesc("Album X", "302127", props);
            Intent i = new Intent(library.app, DeezerMusicInformationActivity.class)
                    .putExtra(com.cyrero.music5.activities.AbsMusicInformationActivity.ITEM_INFO, d)
                    .putExtra(com.cyrero.music5.activities.AbsMusicInformationActivity.HEADER_TITLE_INTENT_KEY, "Album X")
                    .putExtra("deezer_type", type).putExtra(com.cyrero.music5.activities.AbsMusicInformationActivity.HEADER_ARTIST_ID, 27L)
                    .putExtra(com.cyrero.music5.activities.AbsMusicInformationActivity.ITEM_TYPE, "REMOTE_FOLDER");
            DeezerMusicInformationActivity a = Robolectric.buildActivity(DeezerMusicInformationActivity.class, i).setup().get();
            for (int k = 0; k < 30; k++) { PlaylistLibrary.settle(); Thread.sleep(20); }
            System.out.println("TYPE " + type);
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view);
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            dump(a.getWindow().getDecorView(), "");
        }
    }

    @Test
    public void loggedIn() throws Exception {
        ShadowLog.stream = System.out;
        android.preference.PreferenceManager.getDefaultSharedPreferences(library.app).edit().putBoolean("isLogin", true)
            .putString("deezerUserInfo", "{\"id\":5,\"name\":\"Ann\",\"status\":0}").commit();
        MusicPlayerActivity a = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent(library.app, MusicPlayerActivity.class).putExtra("AccountFlag", "true")).setup().get();
        PlaylistLibrary.settle();
        dump(a.findViewById(R.id.sliding_up_external_container), "");
        a.findViewById(R.id.deezer_logger_frame).performClick();
        PlaylistLibrary.settle();
        dump(a.findViewById(R.id.sliding_up_external_container), "");
        a.findViewById(R.id.btn_deezer_subscribe).performClick();
        System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.account_log_out).performClick();
        PlaylistLibrary.settle();
        dump(a.findViewById(R.id.sliding_up_external_container), "");
        android.preference.PreferenceManager.getDefaultSharedPreferences(library.app).edit().putBoolean("isLogin", true).commit();
        RemoteMediaUtils.startDeezerFragement(R.id.provider_deezer, a.getSupportFragmentManager());
        for (int i = 0; i < 50; i++) { PlaylistLibrary.settle(); Thread.sleep(20); }
        com.cyrero.music5.fragments.concrete.PagerFragment pf = (com.cyrero.music5.fragments.concrete.PagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.sliding_up_external_container);
        System.out.println("PAGES " + ((android.support.v4.view.PagerAdapter) pf.getView().findViewById(R.id.view_pager).getClass().getMethod("getAdapter").invoke(pf.getView().findViewById(R.id.view_pager))).getCount());
        ((android.support.v4.view.ViewPager) pf.getView().findViewById(R.id.view_pager)).setCurrentItem(4);
        for (int i = 0; i < 50; i++) { PlaylistLibrary.settle(); Thread.sleep(20); }
        dump(a.findViewById(R.id.sliding_up_external_container), "");
        View flow = a.findViewById(R.id.start_flow);
        System.out.println("FLOW " + flow);
        if (flow != null) { flow.performClick(); PlaylistLibrary.settle(); }
    }

    @Test
    public void tip() throws Exception {
        ShadowLog.stream = System.out;
        MusicPlayerActivity a = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        com.cyrero.music5.activities.tipactivities.DeezerPlayedTip t = new com.cyrero.music5.activities.tipactivities.DeezerPlayedTip(a);
        t.onResume();
        PlaylistLibrary.settle();
        System.out.println("ADDED " + t.isAdd() + " views " + shadowOf((android.view.WindowManager) a.getSystemService(android.content.Context.WINDOW_SERVICE)));
        t.onPause();
    }
}
