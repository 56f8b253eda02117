/*
 * Shows the queue in a QueueFragment and returns the chosen item's position to the caller as an
 * activity result. onCreate can lock the screen to landscape, sets up the action bar and puts the
 * fragment into the main container with the click listener attached. A click on an item's parent
 * view reads that row's play order from the adapter cursor. It converts the play order to a
 * zero-based position, sets RESULT_OK with it under "queue_position" and finishes. Leaving through
 * the home button finishes without a result.
 */
package com.cyrero.music5.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.QueueFragment;
import com.cyrero.music5.objects.QueueAndPlaylistManager;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.fragments.RecyclerViewFragment;

/**
 * Activity to present a Select UI for the user to choose which queue item to play from the context of the queue.
 */
public class QueuePickerActivity extends ActionBarActivity {

    /**
     * Basic onCreate
     * @param savedInstanceState saved bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        Intent starterIntent = getIntent();
        // The orientation changes only when the caller put a "landscape" extra and it is true. The
        // true default of getBooleanExtra never applies because hasExtra is checked first. Without
        // the extra, the activity keeps the orientation declared for it.
        if (starterIntent != null && starterIntent.hasExtra("landscape")) {
            if (starterIntent.getBooleanExtra("landscape", true))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(R.string.queue);
        supportActionBar.setDisplayShowTitleEnabled(true);

        QueueFragment queueFragment = new QueueFragment();
        // The listener is a field initializer, so it already exists when onCreate runs and the
        // fragment never receives null here.
        queueFragment.setItemClickFromFragmentListener(mOnItemClickListener);
        queueFragment.setSimpleAdapter(true);


        // replace swaps out whatever fragment the container holds, so only this QueueFragment is
        // shown in it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, queueFragment).commit();

    }

    /**
     * Handle onDestroy
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private RecyclerViewFragment.ItemClickFromFragmentListener mOnItemClickListener =
            new RecyclerViewFragment.ItemClickFromFragmentListener() {
                @Override
                public boolean onRecyclerItemClick(RecyclerViewFragment fragment, RecyclerView.ViewHolder holder, int pos, View v) {
                    boolean handled = false;

                    // Only clicks on the row's parent view pick an item. Clicks on other child
                    // views return false and are left to other handling.
                    if (v.getId() == R.id.item_recycler_parent_view) {

                        Intent dataIntent = new Intent();
                        RecyclerViewCursorAdapter<?> adapter = (RecyclerViewCursorAdapter<?>) fragment.getRecyclerViewAdapter();
                        Cursor cursor = adapter.getCursorAtAdapterPosition(pos);
                        if (cursor != null) {
                            // Play order is one-based while the returned position is zero-based: a
                            // row with play order 1 yields queue position 0, and play order 5
                            // yields 4.
                            int queueposition = cursor.getInt(cursor.getColumnIndex(QueueAndPlaylistManager.COLUMN_PLAY_ORDER)) - 1;
                            dataIntent.putExtra("queue_position", queueposition);
                            setResult(RESULT_OK, dataIntent);
                            finish();
                        }
                        // The click counts as handled even when no cursor exists at pos. In that
                        // case no result is set and the activity stays open.
                        handled = true;
                    }
                    return handled;
                }
            };

    /**
     * Handle menu item click
     * @param item menu item that was clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Up/home finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED and no "queue_position".
            case android.R.id.home:
            handled = true;
            finish();
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

}
