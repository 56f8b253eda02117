/*
 * Hosts a multi-select screen for grouped collections (albums, artists or folders) rather than
 * single songs, built like BatchOperateActivity. onCreate picks a query from the intent action,
 * wraps it in a LocalQueryMediaInfo, and hands it as arguments to a BatchOperateFragment_v2 placed
 * in main_container. Each branch also writes three boolean preferences marking which collection is
 * active and records operate and delete codes from 1 to 3. Bottom-bar clicks forward those codes
 * to the fragment, and deletes first go through a confirmation dialog.
 */
package com.cyrero.music5.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.BatchOperateFragment_v2;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.ActivitiesManager;
import com.cyrero.music5.util.DialogMenuUtils;

public class BatchOperateFolderActivity extends ActionBarActivity implements
        View.OnClickListener {
    /**
     * Created before the branches so each can set its arguments on it; the same instance is
     * committed and driven by onClick.
     */
    private BatchOperateFragment_v2 mOperateFragenent_v2;
    private final static String TAG = "BatchOperateFolderActivity";

    private static final String ARG_DATA_INFO = "data_info";
    /**
     * Code given to DoSomeOperate; stays 0 if the action matches none of the three branches.
     */
    private int mOperateType;

    private int mDeleteType;

    private TextView cancleSelect;
    private RadioButton mSelectAll;
    private Button buttonOperate;
    private Button DeleteButton;
    private TextView textSelectAll;
    private View customView;
    /****************
     * 操作的宏表示：
     *******************/
    private static final int OPERATE_ADD_ALBUMFOLDER_TO_PLAYLIST = 1;
    private static final int OPERATE_ADD_ARTISTFOLDER_TO_PLAYLIST = 2;
    private static final int OPERATE_ADD_BASEFOLDER_TO_PLAYLIST = 3;

    private static final int OPERATE_DELETE_FROM_ALBUMFOLDER = 1;
    private static final int OPERATE_DELETE_FROM_ARTISTFOLDER = 2;
    private static final int OPERATE_DELETE_FROM_BASEFOLDER=3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.pushActivity(this);
        setContentView(R.layout.activity_batch_operate);

        drawActionbar();
        mOperateFragenent_v2 = new BatchOperateFragment_v2();

        // Views are bound before the branches set labels and titles.
        initView();

        // 得到intent
        Intent data = getIntent();
        if (data != null) {

            // Default shared preferences hold the batch_album, batch_artist and batch_folder
            // flags. Each branch sets exactly one of them true and clears the other two, so a flag
            // from an earlier run cannot linger.
            SharedPreferences mSharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(BatchOperateFolderActivity.this);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            String action = data.getAction();
            // 文件夹界面点击多选按钮
            if (action.equalsIgnoreCase("com.cyrero.music5.localAlbums.operate")) {
                // 添加标记
                editor.putBoolean("batch_album", true);
                editor.putBoolean("batch_artist", false);
                editor.putBoolean("batch_folder", false);
                // commit writes synchronously, so the flags are stored before the fragment
                // transaction below runs.
                editor.commit();

                // Albums are listed from the albums URI with the album columns, no filter, sorted
                // by album_key.
                setTitleName(getString(R.string.album_title));
                buttonOperate.setText(getString(R.string.add_to_song_list));
                // 查询的数据来源
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Albums.CONTENT_URI,
                        MediaContentProvider.defaultAlbumColumns, null, null,
                        "album_key");
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选的音乐进行添加到歌单的操作
                mOperateType = OPERATE_ADD_ALBUMFOLDER_TO_PLAYLIST;
                mDeleteType = OPERATE_DELETE_FROM_ALBUMFOLDER;
                // 将查询的数据封装到Fragment中
                mOperateFragenent_v2.setArguments(arg);
            } else if (action.equalsIgnoreCase("com.cyrero.music5.localArtists.operate")) {
                // 添加标记
                editor.putBoolean("batch_album", false);
                editor.putBoolean("batch_artist", true);
                editor.putBoolean("batch_folder", false);
                editor.commit();

                // Artists use the artists URI and columns, no filter, sorted by artist_key.
                setTitleName(getString(R.string.artist_title));
                buttonOperate.setText(getString(R.string.add_to_song_list));
                // 查询的数据来源
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Artists.CONTENT_URI,
                        MediaContentProvider.defaultArtistColumns, null, null,
                        "artist_key");
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选的音乐进行添加到歌单的操作
                mOperateType = OPERATE_ADD_ARTISTFOLDER_TO_PLAYLIST;
                mDeleteType = OPERATE_DELETE_FROM_ARTISTFOLDER;
                // 将查询的数据封装到Fragment中
                mOperateFragenent_v2.setArguments(arg);
            } else if (action.equalsIgnoreCase("com.cyrero.music5.localFolder.operate")) {
                // 添加标记
                editor.putBoolean("batch_album", false);
                editor.putBoolean("batch_artist", false);
                editor.putBoolean("batch_folder", true);
                editor.commit();

                // Folders use the folders URI and columns with no filter and no sort order,
                // leaving row order to the provider.
                setTitleName(getString(R.string.folders));
                buttonOperate.setText(getString(R.string.add_to_song_list));
                // 查询的数据来源
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Folders.CONTENT_URI,
                        MediaContentProvider.defaultFolderColumns, null, null,
                        null);
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选的音乐进行添加到歌单的操作
                mOperateType = OPERATE_ADD_BASEFOLDER_TO_PLAYLIST;
                mDeleteType = OPERATE_DELETE_FROM_BASEFOLDER;
                // 将查询的数据封装到Fragment中
                mOperateFragenent_v2.setArguments(arg);
            }

            // If no action matched, the fragment is still added without arguments, and the
            // preference flags keep their earlier values because nothing was committed.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, mOperateFragenent_v2,
                            TAG).commit();
        }
    }

    /**
     * Needs customView from drawActionbar, which onCreate runs first.
     */
    private void setTitleName(String title) {
        TextView tx = (TextView) customView.findViewById(R.id.second_header_view);
        tx.setText(title);
    }

    /**
     * Same header setup as BatchOperateActivity: only the custom view shows, inflated against a
     * detached LinearLayout for its layout params.
     */
    private void drawActionbar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final LayoutInflater inflater = LayoutInflater.from(this);
        customView = inflater.inflate(R.layout.second_view_header, new LinearLayout(this),
                false);
        actionBar.setCustomView(customView);
    }


    /**
     * Buttons start disabled until setBatchOperate enables them; the radio cannot be clicked, so
     * selection is driven through text_select_all.
     */
    private void initView() {
        buttonOperate = (Button) findViewById(R.id.button_operate);
        buttonOperate.setOnClickListener(this);
        buttonOperate.setEnabled(false);
        mSelectAll = (RadioButton) findViewById(R.id.select_all);
        mSelectAll.setClickable(false);
        cancleSelect = (TextView) findViewById(R.id.cancle_select_all);
        cancleSelect.setOnClickListener(this);

        DeleteButton = (Button) findViewById(R.id.button_delete);
        DeleteButton.setOnClickListener(this);
        DeleteButton.setEnabled(false);
        textSelectAll = (TextView) findViewById(R.id.text_select_all);
        textSelectAll.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.text_select_all:
                // The checked state decides the toggle: unchecked selects all with setSelect(1),
                // checked clears with setSelect(0), and the label flips to match.
                if (!mSelectAll.isChecked()) {
                    mSelectAll.setChecked(true);
                    mOperateFragenent_v2.setSelect(1);
                    textSelectAll.setText(getString(R.string.cancle_select_all));
                } else {
                    mSelectAll.setChecked(false);
                    mOperateFragenent_v2.setSelect(0);
                    textSelectAll.setText(getString(R.string.select_all));
                }
                break;

            // Closes the screen instead of clearing the selection.
            case R.id.cancle_select_all:
                finish();
                break;

            case R.id.button_operate:
                mOperateFragenent_v2.DoSomeOperate(mOperateType);

                break;
            case R.id.button_delete:

                // Every action here uses the generic confirmation. On the positive button the
                // fragment runs refreshFragment, then DeleteSelectSong with the code from
                // onCreate, then refresh, in that order.
                DialogMenuUtils.displaySimpleConfirmDialog(
                        BatchOperateFolderActivity.this,
                        getResources().getString(R.string.confirmation_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mOperateFragenent_v2.refreshFragment();
                                    // 进行删除操作
                                    mOperateFragenent_v2
                                            .DeleteSelectSong(mDeleteType);
                                    mOperateFragenent_v2.refresh();
                                    // 刷新界面
                                }

                            }
                        });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog held in DialogMenuUtils' static field, if it is showing, when the
        // activity pauses.
        if (DialogMenuUtils.mDialog != null) {
            if (DialogMenuUtils.mDialog.isShowing()) {
                DialogMenuUtils.mDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with pushActivity in onCreate.
        ActivitiesManager.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Changes only the radio and its label, not the fragment's selection, unlike the
     * text_select_all click.
     */
    public void setCheckAll(boolean checkall) {
        mSelectAll.setChecked(checkall);
        if (checkall) {
            textSelectAll.setText(getString(R.string.cancle_select_all));
        } else {
            textSelectAll.setText(getString(R.string.select_all));
        }
    }

    /**
     * Toggles both bottom buttons together.
     */
    public void setBatchOperate(boolean isenable) {
        buttonOperate.setEnabled(isenable);
        DeleteButton.setEnabled(isenable);
    }

}
