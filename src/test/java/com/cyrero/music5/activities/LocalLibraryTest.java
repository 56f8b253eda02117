package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.stubs.MediaStoreProvider;
import com.cyrero.music5.util.DatabaseSyncRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {
    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        new DatabaseSyncRegister(RuntimeEnvironment.getApplication()).syncDatabaseDefault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void explore() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseJumpActivity.class).putExtra("name", "pagerFragment");
        BaseJumpActivity a = Robolectric.buildActivity(BaseJumpActivity.class, i).setup().get();
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        System.out.println("RV " + rv + " count " + (rv == null ? -1 : rv.getAdapter() == null ? -2 : rv.getAdapter().getItemCount()) + " children " + (rv==null?0:rv.getChildCount()));
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int c = 0; c < g.getChildCount(); c++) dump(g.getChildAt(c), ind + "  ");
        }
    }
}
