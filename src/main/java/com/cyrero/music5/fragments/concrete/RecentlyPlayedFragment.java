/*
 * Shows recently played tracks in a tab's recycler view and offers play-all, batch-operate and a
 * per-row action dialog. onActivityCreated reads and clears a first-launch preference, then
 * restarts loader 0. onLoadFinished builds or refreshes the cursor adapter and shows the header or
 * the no-data view depending on the row count. Row taps and the dialog's buttons build parameters,
 * menu items or a MediaInfo and pass them to LibraryNavigationUtil. mDisplayRecentlyPlayedTracks
 * is set during loading and read both when the adapter is created and when a row is tapped.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BatchOperateActivity;
import com.cyrero.music5.adapters.RecentlyPlayedAdapter;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.loaders.RecentlyPlayedLoader;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.RemoteMediaUtils;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.db.PlaylistManager;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.Utils;

public class RecentlyPlayedFragment extends TabRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Starts from the first-launch preference, then is overwritten by the loader's
	 * hasRecentlyPlayedTracks result; it picks the adapter's display mode and which parameters a
	 * row tap plays.
	 */
	private boolean mDisplayRecentlyPlayedTracks;
	/**
	 * Header with the play-all and batch-operate controls; onLoadFinished shows it only when the
	 * loaded cursor has at least one row.
	 */
	private RelativeLayout batchOperatorLayout;
	public RecentlyPlayedFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FragmentActivity activity = getActivity();
		if (activity == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
		batchOperatorLayout = (RelativeLayout)rootView.findViewById(R.id.play_all_title);
		batchOperatorLayout.setVisibility(View.VISIBLE);
		ImageView playAll = (ImageView)rootView.findViewById(R.id.play_all_image);
		// The image and the text next to it run the same action: the playlist whose id is the
		// current session id, started at index 0 in shuffle mode.
		playAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
				parameters.addType = PlaylistManager.AddTypes.PLAYLIST;
				parameters.id = SessionManager.getInstance(getActivity()).getSessionId();
				LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.SHUFFELIZE_QUEUE);
			}
		});
		TextView playAllText = (TextView)rootView.findViewById(R.id.play_all);
		playAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
				parameters.addType = PlaylistManager.AddTypes.PLAYLIST;
				parameters.id = SessionManager.getInstance(getActivity()).getSessionId();
				LibraryNavigationUtil.addAndPlayNow(parameters, 0, getActivity(), MediaQueue.QueueMode.SHUFFELIZE_QUEUE);
			}
		});
		TextView operate = (TextView)rootView.findViewById(R.id.batch_operate);
		operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BatchOperateActivity.class);
				// The intent carries no extras, so this action string is the only thing that marks
				// the launch as coming from this list.
				intent.setAction("com.cyrero.music5.recently.operate");
				startActivity(intent);
			}
		});
		RelativeLayout playAllTitleV2 = (RelativeLayout) rootView.findViewById(R.id.play_all_title_v2);
		// Only the first header variant is used here; the v2 header in the shared layout stays
		// hidden.
		playAllTitleV2.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference defaults to true when missing, so on the very first launch the flag
		// starts false; after the write below, every later launch starts with it true.
		mDisplayRecentlyPlayedTracks = !sharedPrefs.getBoolean(Utils.SETTING_FIRST_LAUNCH, true);
		// commit() writes synchronously, so any later read of the preference already sees false.
		sharedPrefs.edit().putBoolean(Utils.SETTING_FIRST_LAUNCH, false).commit();
		// restartLoader drops any existing loader 0 and its data, so every activity creation
		// triggers a fresh load.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return !mDisplayRecentlyPlayedTracks
				? new RecentlyPlayedLoader(getActivity())
				: new RecentlyPlayedLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader instanceof RecentlyPlayedLoader) {
			// The loader's own result replaces the preference-based value before the adapter is
			// created.
			mDisplayRecentlyPlayedTracks = ((RecentlyPlayedLoader) loader).hasRecentlyPlayedTracks();
		}
		// The adapter is created once, with the first cursor and flag; later loads only swap its
		// cursor, so the flag value passed here stays fixed for that adapter.
		if (mAdapter == null) {
			setRecyclerAdapter(new RecentlyPlayedAdapter(getActivity(), data, mImageFetcher, mDisplayRecentlyPlayedTracks));
		} else {
			((RecyclerViewCursorAdapter) mAdapter).changeCursor(data);
		}
		// A null cursor or a cursor with zero rows hides the header and shows the no-data view.
		if (data != null && data.getCount() > 0) {
			batchOperatorLayout.setVisibility(View.VISIBLE);
			manageEmptyView(false);
		} else {
			batchOperatorLayout.setVisibility(View.GONE);
			manageEmptyNoDataView(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the adapter from the cursor the loader is releasing, so the list no longer
		// reads from it.
		if (mAdapter != null) {
			((RecyclerViewCursorAdapter) mAdapter).changeCursor(null);
		}
	}

	@Override
	protected void onRecyclerItemClick(RecyclerView.ViewHolder viewHolder, int position, View v) {
		super.onRecyclerItemClick(viewHolder, position, v);
		v.getId();

		// getPositionForContent turns the adapter position into a content index before playback
		// starts. With recent tracks, the session playlist plays from that index; otherwise
		// AddTypes.ALL with id 0 and a limit of 7 is queued.
		if (mDisplayRecentlyPlayedTracks) {
			PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
			parameters.addType = PlaylistManager.AddTypes.PLAYLIST;
			parameters.id = SessionManager.getInstance(getActivity()).getSessionId();

			position = mAdapter.getPositionForContent(position);
			LibraryNavigationUtil.addAndPlayNow(parameters, position, getActivity(), MediaQueue.QueueMode.NORMAL);
		} else {
			PlaylistManager.AddPlaylistParameter parameters = new PlaylistManager.AddPlaylistParameter();
			parameters.addType = PlaylistManager.AddTypes.ALL;
			parameters.id = 0;
			parameters.limit = 7;

			position = mAdapter.getPositionForContent(position);
			LibraryNavigationUtil.addAndPlayNow(parameters, position, getActivity(), MediaQueue.QueueMode.NORMAL);
		}
	}

	@Override
	protected void onPopulatePopupMenu(MenuInflater menuInflater, final Menu menu, RecyclerView.ViewHolder itemViewHolder, int position) {
		// The one-row copy keeps this row's values for the dialog's listeners even if the
		// adapter's cursor moves or is swapped by a reload.
		final Cursor c = copyCurrentRow(((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position));
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_localmedia, null);
		// source_type 3 or 4 marks an online row, which gets the recent_online layout; for
		// example, 4 selects recent_online and 1 keeps dialog_localmedia.
		if ((c.getInt(c.getColumnIndex("source_type")) == 3) || (c.getInt(c.getColumnIndex("source_type")) == 4)){
			view = LayoutInflater.from(getActivity()).inflate(R.layout.recent_online, null);
		}
		
		TextView favorite_playlist = (TextView)view.findViewById(R.id.favorite_playlist);
		TextView action_play_next = (TextView)view.findViewById(R.id.action_play_next);
		TextView action_add_to_playlist = (TextView)view.findViewById(R.id.action_add_to_playlist);
		TextView action_go_to_artist = (TextView)view.findViewById(R.id.action_go_to_artist);
		TextView action_go_to_album = (TextView)view.findViewById(R.id.action_go_to_album);
		TextView action_as_ringtone = (TextView)view.findViewById(R.id.action_as_ringtone);
		TextView action_remove = (TextView)view.findViewById(R.id.action_remove);
		// All eight views are looked up in whichever layout was inflated, and every one is used
		// below, so both layouts must contain all eight ids.
		TextView action_add_to_queue = (TextView)view.findViewById(R.id.action_add_to_queue);

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

		mBuilder.setView(view);
		final AlertDialog mLocalMediaDialog = mBuilder.create();
		mLocalMediaDialog.show();

		final Menu menu1 = menu;
		// Inflating the menu supplies MenuItems whose ids match the dialog's buttons, so each
		// button can pass the matching item to manageMenuItem.
		menuInflater.inflate(R.menu.all_songs_menu, menu);
		if ((c.getInt(c.getColumnIndex("source_type")) != 3) && (c.getInt(c.getColumnIndex("source_type")) != 4)){
			// Local rows pass c, a one-row copy taken when the dialog opens, so later changes to
			// the adapter's cursor do not affect it.
			View.OnClickListener dialogListener = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Each case looks up the menu item with the tapped view's id, and the dialog
					// is dismissed after any tap.
					MenuItem item = menu1.findItem(R.id.favorite_playlist);
					switch (v.getId()) {
						case R.id.favorite_playlist:
							item= menu1.findItem(R.id.favorite_playlist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_play_next:
							item= menu1.findItem(R.id.action_play_next);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_add_to_playlist:
							item= menu1.findItem(R.id.action_add_to_playlist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_go_to_artist:
							item= menu1.findItem(R.id.action_go_to_artist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_go_to_album:
							item= menu1.findItem(R.id.action_go_to_album);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_as_ringtone:
							item= menu1.findItem(R.id.action_as_ringtone);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_remove:
							item= menu1.findItem(R.id.action_remove);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
						case R.id.action_add_to_queue:
							item= menu1.findItem(R.id.action_add_to_queue);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
							break;
					}
					mLocalMediaDialog.dismiss();
				}
			};
			favorite_playlist.setOnClickListener(dialogListener);
			action_play_next.setOnClickListener(dialogListener);
			action_add_to_playlist.setOnClickListener(dialogListener);
			action_go_to_artist.setOnClickListener(dialogListener);
			action_go_to_album.setOnClickListener(dialogListener);
			action_as_ringtone.setOnClickListener(dialogListener);
			action_remove.setOnClickListener(dialogListener);
			action_add_to_queue.setOnClickListener(dialogListener);
		}else {
			// The MediaInfo is built once when the dialog opens, from the copied row, and every
			// online action reuses it.
			final MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(
					getActivity(), RemoteMediaUtils.parseCursorToRemoteMediaDesc(c), 3);
			View.OnClickListener dialogListenerOnline = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					MenuItem item;
					switch (v.getId()) {
						case R.id.favorite_playlist:
							item= menu1.findItem(R.id.favorite_playlist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
						case R.id.action_play_next:
							item= menu1.findItem(R.id.action_play_next);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
						case R.id.action_add_to_playlist:
							item= menu1.findItem(R.id.action_add_to_playlist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
						case R.id.action_go_to_artist:
							item= menu1.findItem(R.id.action_go_to_artist);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
						case R.id.action_go_to_album:
							item= menu1.findItem(R.id.action_go_to_album);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
						case R.id.action_as_ringtone:
							// Not available for online media
							menu1.findItem(R.id.action_as_ringtone);
							break;
						case R.id.action_remove:
							// Not available for online media
							menu1.findItem(R.id.action_remove);
							break;
						case R.id.action_add_to_queue:
							item= menu1.findItem(R.id.action_add_to_queue);
							LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
							break;
					}
					mLocalMediaDialog.dismiss();
				}
			};
			
			action_play_next.setOnClickListener(dialogListenerOnline);
			action_add_to_playlist.setOnClickListener(dialogListenerOnline);
			action_add_to_queue.setOnClickListener(dialogListenerOnline);
			favorite_playlist.setOnClickListener(dialogListenerOnline);
			action_play_next.setOnClickListener(dialogListenerOnline);
			action_add_to_playlist.setOnClickListener(dialogListenerOnline);
			action_go_to_artist.setOnClickListener(dialogListenerOnline);
			action_go_to_album.setOnClickListener(dialogListenerOnline);
			// Ringtone and remove get no listener for online rows and are disabled instead.
			action_as_ringtone.setEnabled(false);
			action_remove.setEnabled(false);
			action_add_to_queue.setOnClickListener(dialogListenerOnline);
		}
	}

	@Override
	protected boolean onPopupMenuItemSelected(MenuItem item, RecyclerView.ViewHolder itemViewHolder, int position) {
		// handled stays false if the cursor is null or the content index is past its end; for
		// example, with 5 rows and a mapped index of 5, nothing runs.
		boolean handled = false;
		// Unlike the dialog path, this reads the live adapter cursor rather than a copy.
		final Cursor c = ((RecyclerViewCursorAdapter) mAdapter).getCursorAtAdapterPosition(position);
		if ((c != null) && (mAdapter.getPositionForContent(position) < c.getCount())) {
			// Online rows are first turned into a MediaInfo; if that gives null, the item is
			// reported as not handled.
			if ((c.getInt(c.getColumnIndex("source_type")) == 3) || (c.getInt(c.getColumnIndex("source_type")) == 4) ) {
				MediaInfo info = RemoteMediaUtils.getMediaInfoFromRemoteMedia(getActivity(), RemoteMediaUtils.parseCursorToRemoteMediaDesc(c), 3);
				if (info == null) {
					handled = false;
				} else {
					handled = LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), info);
				}
			} else {
				handled = LibraryNavigationUtil.manageMenuItem(LibraryNavigationUtil.ItemMediaType.SINGLE_MEDIA, item, getActivity(), c);
			}
		}
		return handled;
	}

	/**
	 * Copies the row at c's current position into a one-row MatrixCursor with the same column
	 * names, so c must already be on a valid row. Each value keeps its storage type: integers
	 * become Long, floats Double, blobs byte[], nulls stay null, and anything else is read as a
	 * String.
	 */
	public static Cursor copyCurrentRow(Cursor c) {
		String[] columns = c.getColumnNames();
		MatrixCursor copy = new MatrixCursor(columns, 1);
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			switch (c.getType(i)) {
				case Cursor.FIELD_TYPE_NULL:
					row[i] = null;
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					row[i] = c.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					row[i] = c.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					row[i] = c.getBlob(i);
					break;
				default:
					row[i] = c.getString(i);
					break;
			}
		}
		copy.addRow(row);
		// A new MatrixCursor starts before its first row, so moving there lets callers read values
		// at once.
		copy.moveToFirst();
		return copy;
	}
}
