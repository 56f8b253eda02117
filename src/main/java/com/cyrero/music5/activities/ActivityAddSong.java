/*
 * Screen for choosing local songs to add. It hosts a batch-operation fragment that lists media
 * with source_type up to 1, sorted by title key, under a header showing the selected count. The
 * select-all button toggles bFlag and tells the fragment to select all (1) or none (0) before
 * redrawing it. The save button asks the fragment to run operation 10. Public methods let other
 * code update the count, the select-all label and whether that button is enabled.
 */
package com.cyrero.music5.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.BatchOperateFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;

public class ActivityAddSong extends ActionBarActivity implements View.OnClickListener {
    private static final String ARG_DATA_INFO = "data_info";
    private static final int OPERATE_ADD_SAVE_SON = 10;
    private static final String TAG = "ActivityAddSong";
    private BatchOperateFragment mOperateFragenent;
    private Button save;
    private Button select;
    private TextView textview;
    /**
     * True while the button offers to cancel select-all, that is, after everything was selected.
     */
    private boolean bFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        getSupportActionBar().hide();
        this.mOperateFragenent = new BatchOperateFragment();
        this.textview = (TextView) findViewById(R.id.has_select);
        this.textview.setText(getResources().getString(R.string.download_selected) + "(0)");
        this.select = (Button) findViewById(R.id.add_select_all);
        this.select.setOnClickListener(this);
        this.save = (Button) findViewById(R.id.add_save);
        // Save stays disabled until refreshTitle reports at least one selected item.
        this.save.setEnabled(false);
        this.save.setOnClickListener(this);
        initFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_select_all:
                // Each click flips the state: from false it selects all and switches the label to
                // cancel, and from true it clears the selection and restores the label.
                if (this.bFlag) {
                    this.mOperateFragenent.setSelect(0);
                    this.select.setText(getResources().getString(R.string.select_all));
                    this.bFlag = false;
                } else {
                    this.mOperateFragenent.setSelect(1);
                    this.select.setText(getResources().getString(R.string.cancle_select_all));
                    this.bFlag = true;
                }
                this.mOperateFragenent.refreshView();
                return;
            case R.id.add_save:
                this.mOperateFragenent.DoSomeOperate(OPERATE_ADD_SAVE_SON);
                return;
            default:
                return;
        }
    }

    /**
     * Passing true disables the select-all button, and false enables it.
     */
    public void refreshSelect(boolean bflag) {
        this.select.setEnabled(!bflag);
    }

    /**
     * Shows the count in parentheses and enables save only for a non-zero count, so 3 gives (3)
     * with an enabled button, while 0 disables it.
     */
    public void refreshTitle(int nums) {
        this.textview.setText(getResources().getString(R.string.download_selected) + "(" + nums + ")");
        if (nums == 0) {
            this.save.setEnabled(false);
        } else {
            this.save.setEnabled(true);
        }
    }

    /**
     * Passing true restores the select-all label and resets bFlag, so the next click selects
     * everything; false shows the cancel label and sets bFlag.
     */
    public void showSelectAllText(boolean bflag) {
        if (bflag) {
            this.select.setText(getResources().getString(R.string.select_all));
            this.bFlag = false;
            return;
        }
        this.select.setText(getResources().getString(R.string.cancle_select_all));
        this.bFlag = true;
    }

    private void initFragment() {
        // The placeholder is bound to 1, so the query returns only rows whose source_type is at
        // most 1.
        String media_selection = "source_type <= ?";
        String[] media_selectionArgs = {String.valueOf(1)};
        LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(MusicMediaDatabaseHelper.Media.CONTENT_URI, MediaContentProvider.defaultMediaColumns, media_selection, media_selectionArgs, "title_key");
        Bundle MusicInforQueryArguments = new Bundle();
        MusicInforQueryArguments.putParcelable(ARG_DATA_INFO, mediaInfo);
        // Arguments are set before the commit, since a fragment's arguments cannot be changed once
        // it is added and its state saved.
        this.mOperateFragenent.setArguments(MusicInforQueryArguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, this.mOperateFragenent, TAG).commit();
    }
}
