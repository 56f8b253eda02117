package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.cyrero.music5.R;
import com.evlevan.common.service.MixEngineActivity;

/**
 * The songs of one item of the online catalogue (an album, a singer), above the play bar: the
 * item's name as title, its counts as subtitle (none when empty) and its list of songs. The item
 * comes in the extras the subclass names; without an item id the screen closes at once.
 */
public abstract class OnlineDetailActivity extends MixEngineActivity {

    /** The extra holding the item's id. */
    protected abstract String getIdExtra();

    /** The extra holding the item's name. */
    protected abstract String getNameExtra();

    /** The subtitle made from the counts in the extras; empty for none. */
    protected abstract CharSequence getCounts(Intent intent);

    /** The list of the item's songs. */
    protected abstract Fragment newSongList(String id, String name);

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_online_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MixEngineActivity leaves for the welcome screen while permissions are missing.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        String id = intent.getStringExtra(getIdExtra());
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        String name = intent.getStringExtra(getNameExtra());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(TextUtils.isEmpty(name) ? getString(R.string.unknown) : name);
            CharSequence counts = getCounts(intent);
            if (counts.length() > 0) {
                actionBar.setSubtitle(counts);
            }
        }
        // After a recreation the fragment manager has put the list back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.online_detail_container, newSongList(id, name)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
