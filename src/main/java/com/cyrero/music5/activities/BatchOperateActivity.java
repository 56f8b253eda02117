/*
 * Hosts a multi-select screen for songs. onCreate reads the launching intent's action and picks a
 * query made of a URI, columns, where clause, arguments and sort order. It wraps that query in a
 * LocalQueryMediaInfo and passes it as the arguments of a BatchOperateFragment placed in
 * main_container. Each branch also sets the header title, the button labels, and the codes kept in
 * mOperateType and mDeleteType. Clicks on the bottom bar forward those codes to the fragment, and
 * deletes first go through a confirmation dialog. setCheckAll and setBatchOperate are public hooks
 * that update the select-all label and the enabled state of both buttons.
 */
package com.cyrero.music5.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.cyrero.music5.fragments.concrete.BatchOperateFragment;
import com.cyrero.music5.objects.LocalQueryMediaInfo;
import com.cyrero.music5.providers.MediaContentProvider;
import com.cyrero.music5.util.ActivitiesManager;
import com.cyrero.music5.util.DialogMenuUtils;

public class BatchOperateActivity extends ActionBarActivity implements
        View.OnClickListener {
    /**
     * Created in onCreate before any branch runs, so every branch can attach its arguments to it;
     * this one instance is both added to the container and driven by onClick.
     */
    private BatchOperateFragment mOperateFragenent;
    private final static String TAG = "BatchOperateActivity";

    /**
     * Bundle key under which each branch stores its LocalQueryMediaInfo for the fragment.
     */
    private static final String ARG_DATA_INFO = "data_info";
    /**
     * Code passed to DoSomeOperate when button_operate is tapped; set by whichever intent branch
     * matched, and left at 0 if none did.
     */
    private int mOperateType;
    /**
     * Code passed to DeleteSelectSong after a confirmed delete; like mOperateType it stays 0 when
     * no branch matched.
     */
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
    private static final int OPERATE_ADD_TO_PLAYLIST = 1;
    /**
     * The favorite and general download codes both equal 2, so DoSomeOperate receives the same
     * value from the favorites, recent-play and playlist modes.
     */
    private static final int OPERATE_DOWNLOAD_FAVORITE_SONG = 2;
    private static final int OPERATE_DOWNLOAD_SONG = 2;

    /**
     * Delete codes are a separate number space from the operate codes; they only travel through
     * DeleteSelectSong, so sharing values such as 1 with OPERATE_ADD_TO_PLAYLIST causes no clash.
     */
    private static final int OPERATE_DELETE_LOCAL_SONG = 1;
    private static final int OPERATE_DELETE_RECENT_SONG = 2;
    private static final int OPERATE_DELETE_FAVORITE_SONG = 3;
    private static final int OPERATE_DELETE_FROM_PLAYLIST = 4;

    /**
     * Parsed from the intent's id extra in startPlayList; stays 0 for every other action.
     */
    private int mPlaylistId;

    /**
     * Returns the current playlist id, which is 0 unless the screen was opened in playlist mode.
     */
    public int getPlaylistID() {
        return mPlaylistId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with ActivitiesManager; onDestroy pops it, so the two calls stay
        // paired.
        ActivitiesManager.pushActivity(this);
        setContentView(R.layout.activity_batch_operate);

        // The custom header must exist before any branch calls setTitleName, which looks up its
        // text view inside customView.
        drawActionbar();
        mOperateFragenent = new BatchOperateFragment();

        // Buttons are bound here, before the intent branches set their labels; running the
        // branches first would hit null fields.
        initView();

        // 得到intent
        Intent data = getIntent();
        if (data != null) {

            // The action string alone decides which list is shown, and matching ignores case. An
            // action that matches no branch still gets the fragment added below, but without
            // arguments or operation codes.
            String action = data.getAction();
            // 本地音乐界面点击多选按钮

            if (action.equalsIgnoreCase("com.cyrero.music5.local.operate")) {
                buttonOperate.setText(getString(R.string.add_to_song_list));
                setTitleName(getString(R.string.local_music));
                // 构建查询条件
                String where = "source_type <= ?";
                // Selects media rows whose source_type is at most 1, sorted by title_key.
                String[] args = new String[]{
                        String.valueOf(1)
                };
                // 查询的数据来源
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, where, args,
                        "title_key");
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选的音乐进行添加到歌单的操作
                mOperateType = OPERATE_ADD_TO_PLAYLIST;
                // 表示对所以选中的音乐文件进行删除操作
                mDeleteType = OPERATE_DELETE_LOCAL_SONG;
                // 将查询的数据封装到Fragment中
                mOperateFragenent.setArguments(arg);
            }
            // 最近播放点击多选按钮
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.recently.operate")) {
                // Recent-play mode uses download as the main operation and relabels the delete
                // button. The query appends the path segment 2 to the playlist-songs URI and
                // passes no where clause, arguments or sort order, so any filtering comes from the
                // URI.
                buttonOperate.setText(getString(R.string.download));
                setTitleName(getString(R.string.recent_play));
                DeleteButton.setText(getString(R.string.delete));
                // 构建查询条件
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI
                                .buildUpon()
                                .appendPath(
                                        String.valueOf(2))
                                .build(),
                        MediaContentProvider.defaultMediaColumns, null, null,
                        null);
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对批量操作中的文件执行下载操作
                mOperateType = OPERATE_DOWNLOAD_SONG;
                // 表示对表中的某些项进行删除操作
                mDeleteType = OPERATE_DELETE_RECENT_SONG;
                mOperateFragenent.setArguments(arg);
            }
            // 专辑界面点击多选按钮
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.album.operate")) {
                buttonOperate.setText(getString(R.string.add_to_song_list));
                // The album and artist modes take both the header title and the filter value from
                // the title and id extras, so the intent must carry both.
                setTitleName(data.getExtras().getString("title"));
                // 建立查询条件
                String where = "album_id = ?";
                // The id extra is passed unchanged as a string selection argument for album_id.
                String[] args = new String[]{data.getExtras().getString("id")};
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, where, args,
                        null);
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选中的音乐文件进行添加到歌单的操作
                mOperateType = OPERATE_ADD_TO_PLAYLIST;
                //　表示对选中的音乐文件进行删除操作
                mDeleteType = OPERATE_DELETE_LOCAL_SONG;
                mOperateFragenent.setArguments(arg);
            }
            // 艺术家界面点击多选按钮
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.artist.operate")) {
                buttonOperate.setText(getString(R.string.add_to_song_list));
                setTitleName(data.getExtras().getString("title"));
                // 构建查询条件
                String where = "artist_id = ?";
                // Same shape as the album branch, but filtered on artist_id.
                String[] args = new String[]{data.getExtras().getString("id")};
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, where, args,
                        null);
                Bundle arg = new Bundle();
                // 添加查询数据
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对选中的音乐文件进行添加到歌单操作
                mOperateType = OPERATE_ADD_TO_PLAYLIST;
                // 表示对选中的音乐文件进行删除操作
                // 本地音乐界面删除操作的宏定义
                mDeleteType = OPERATE_DELETE_LOCAL_SONG;
                mOperateFragenent.setArguments(arg);
            }
            // 我的收藏界面点击多选按钮
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.favorite.operate")) {
                // Favorites are media rows whose favorite column equals "1". Like recent play,
                // this mode relabels the delete button and uses download as the main operation.
                setTitleName(getString(R.string.my_favorite));
                buttonOperate.setText(getString(R.string.download));
                DeleteButton.setText(getString(R.string.delete));
                String where = "favorite = ?";
                String[] args = new String[]{"1"};
                LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                        MusicMediaDatabaseHelper.Media.CONTENT_URI,
                        MediaContentProvider.defaultMediaColumns, where, args,
                        null);
                Bundle arg = new Bundle();
                arg.putParcelable(ARG_DATA_INFO, mediaInfo);
                // 表示对所选中的歌曲进行下载操作
                mOperateType = OPERATE_DOWNLOAD_FAVORITE_SONG;
                // 表示对歌曲进行删除操作
                mDeleteType = OPERATE_DELETE_FAVORITE_SONG;
                mOperateFragenent.setArguments(arg);
            }

            // 近期添加
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.lastadded.operate")) {
                // The last-added, playlist and folder cases are built in helper methods that set
                // the same title, labels, codes and arguments as the inline branches.
                startLastAdded();
            }

            // 歌单
            else if (action
                    .equalsIgnoreCase("com.cyrero.music5.playlist.operate")) {
                startPlayList(data);
            }
            // 设备
            else if (action.equalsIgnoreCase("com.cyrero.music5.folder.operate")) {
                startFolder(data);
            }
            // Committed after setArguments, so the fragment has its query when it is created.
            // replace swaps out any fragment already in main_container, and TAG lets the fragment
            // be found by tag.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, mOperateFragenent,
                            BatchOperateActivity.TAG).commit();
        }
    }

    // 播放列表多选
    private void startPlayList(Intent data) {
        // Playlist mode stores the id extra parsed as an int in mPlaylistId; a non-numeric id
        // makes parseInt throw. It queries playlist-song rows with the playlist-song column set
        // rather than the media columns used elsewhere.
        setTitleName(data.getExtras().getString("title"));
        buttonOperate.setText(getString(R.string.download));
        DeleteButton.setText(getString(R.string.remove_from_recentplayed));
        mPlaylistId = Integer.parseInt(data.getExtras().getString("id"));
        String where = "playlist_id = ?";
        String[] args = new String[]{data.getExtras().getString("id")};
        LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI,
                MediaContentProvider.defaultPlaylistSongsColumns, where, args,
                null);
        Bundle arg = new Bundle();
        mOperateType = OPERATE_DOWNLOAD_SONG;
        // Delete code 4 is used only by this mode; onClick also switches to the playlist
        // confirmation dialog when the intent action is the playlist one.
        mDeleteType = OPERATE_DELETE_FROM_PLAYLIST;
        arg.putParcelable(ARG_DATA_INFO, mediaInfo);
        mOperateFragenent.setArguments(arg);
    }

    // 设备
    private void startFolder(Intent data) {
        // Folder mode uses the foldername extra as both the header title and the folder_name
        // filter value; this path never sets the delete button's label, so it keeps the layout's
        // text.
        setTitleName(data.getExtras().getString("foldername"));
        buttonOperate.setText(getString(R.string.add_to_song_list));
        String where = "folder_name = ?";
        String[] args = new String[]{data.getExtras().getString("foldername")};
        LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                MusicMediaDatabaseHelper.Media.CONTENT_URI,
                MediaContentProvider.defaultMediaColumns, where, args, null);
        Bundle arg = new Bundle();
        mOperateType = OPERATE_ADD_TO_PLAYLIST;
        mDeleteType = OPERATE_DELETE_LOCAL_SONG;
        arg.putParcelable(ARG_DATA_INFO, mediaInfo);
        mOperateFragenent.setArguments(arg);
    }

    // 近期添加
    private void startLastAdded() {
        setTitleName(getString(R.string.last_added));
        buttonOperate.setText(getString(R.string.add_to_song_list));
        // The cutoff is the current epoch seconds minus numdays whole days. With numdays of 7, 7 *
        // 86400 = 604800 seconds are subtracted, and only rows with date_add after that instant
        // are listed, sorted by date_add.
        LocalQueryMediaInfo mediaInfo = new LocalQueryMediaInfo(
                MusicMediaDatabaseHelper.Media.CONTENT_URI, MediaContentProvider.defaultMediaColumns,
                "date_add > ?",
                new String[]{String.valueOf(System.currentTimeMillis() / 1000
                        - (86400 * getResources().getInteger(
                        R.integer.numdays)))},
                "date_add");
        Bundle arg = new Bundle();
        arg.putParcelable(ARG_DATA_INFO, mediaInfo);

        mOperateType = OPERATE_ADD_TO_PLAYLIST;
        mDeleteType = OPERATE_DELETE_LOCAL_SONG;
        mOperateFragenent.setArguments(arg);
    }

    /**
     * Writes into the header inflated by drawActionbar; calling it before drawActionbar would
     * dereference a null customView.
     */
    private void setTitleName(String title) {
        TextView tx = (TextView) customView.findViewById(R.id.second_header_view);
        tx.setText(title);
    }

    /**
     * Hides the default title, home-as-up and logo and shows only a custom view. The header is
     * inflated against a throwaway LinearLayout so its layout params resolve, but it is not
     * attached there.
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
     * Both action buttons start disabled, and only setBatchOperate enables them. The radio button
     * cannot be clicked itself; selection is toggled through the text_select_all label.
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
                // The radio's checked state drives the toggle. Unchecked means select all with
                // setSelect(1) and switch the label to cancel; checked means clear with
                // setSelect(0) and switch the label back.
                if (!mSelectAll.isChecked()) {
                    mSelectAll.setChecked(true);
                    mOperateFragenent.setSelect(1);
                    textSelectAll.setText(getString(R.string.cancle_select_all));
                } else {
                    mSelectAll.setChecked(false);
                    mOperateFragenent.setSelect(0);
                    textSelectAll.setText(getString(R.string.select_all));
                }
                break;

            // The cancel_select_all view closes the whole screen rather than just clearing the
            // selection.
            case R.id.cancle_select_all:
                finish();
                break;

            case R.id.button_operate:
                // Passes the code chosen in onCreate; what it does is decided inside the fragment.
                mOperateFragenent.DoSomeOperate(mOperateType);

                break;
            case R.id.button_delete:

                // Reads the action again from the launching intent. The playlist action gets its
                // own confirmation text and dialog helper, and every other action gets the generic
                // delete confirmation.
                if (getIntent().getAction()
                        .equalsIgnoreCase(
                                "com.cyrero.music5.playlist.operate")) {
                    DialogMenuUtils
                            .displayConfirmDialogForPlaylist2(
                                    this, getResources().getString(
                                            R.string.confirmation_playlist_remove),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Only the positive button triggers the delete, and
                                            // refresh follows it.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                mOperateFragenent
                                                        .DeleteSelectSong(mDeleteType);
                                                mOperateFragenent.refresh();
                                                // 刷新界面
                                            }

                                        }
                                    });
                } else {
                    DialogMenuUtils.displaySimpleConfirmDialog(
                            BatchOperateActivity.this,
                            getResources().getString(R.string.confirmation_delete),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Here refreshFragment runs before DeleteSelectSong and
                                        // refresh runs after it. The playlist path skips
                                        // refreshFragment, so keep each path's order when editing.
                                        mOperateFragenent.refreshFragment();
                                        // 进行删除操作
                                        mOperateFragenent
                                                .DeleteSelectSong(mDeleteType);
                                        mOperateFragenent.refresh();
                                        // 刷新界面
                                    }

                                }
                            });
                }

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
        // DialogMenuUtils keeps the last dialog in a static field; a confirmation still showing is
        // dismissed when the activity pauses.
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
        // Pops before super.onDestroy, mirroring the push in onCreate.
        ActivitiesManager.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Updates the radio and its label without calling setSelect, so it changes only the header
     * display, not the fragment's selection.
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
     * Enables or disables both bottom buttons together; they start disabled in initView.
     */
    public void setBatchOperate(boolean isenable) {
        buttonOperate.setEnabled(isenable);
        DeleteButton.setEnabled(isenable);
    }


}
