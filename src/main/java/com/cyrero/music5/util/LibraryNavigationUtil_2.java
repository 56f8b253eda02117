/*
 * Deletes library items and their audio files. It removes matching entries from the shared play
 * queue and the app's media table, deletes the files listed by a content query, and then deletes
 * the provider rows only when file deletion left the success flag true. deleteAll handles one song
 * row. delete_All_Folder and delete_All_Folder2 read a section row and route it through
 * removeFromFolder or removeFromFolder2, and removeFromFolder2 reports failures as a toast through
 * a main-looper Handler. Every cursor passed in must already be positioned on the row to act on.
 */
package com.cyrero.music5.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.providers.MediaContentProvider;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaPlaylist;
import com.evlevan.common.media.MediaQueue;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryNavigationUtil_2 {
	private static String TAG = "LibraryNavigationUtil_2";
	/**
	 * Picks the branch taken in removeFromFolder and retrieveItemNameFrom. removeFromFolder acts
	 * only on PLAYLIST, ARTIST, ALBUM, FOLDER, SINGLE_MEDIA and REMOTE_MEDIA and returns false for
	 * the rest, while removeFromFolder2 acts only on FOLDER.
	 */
	public enum ItemMediaType {
		SINGLE_MEDIA, ALL_MEDIA, FAVORITE, RECORDS, LASTADD, HIDDEN, ARTIST,
		ALBUM, GENRE, PLAYLIST,REMOTE_FOLDER,REMOTE_MEDIA,FOLDER
	};
	/**
	 * Volume name passed to MediaStore.Files.getContentUri by getFilesContentUri.
	 */
	private static final String EXTERNAL_MEDIA="external";
	
	/**
	 * The cursor must sit on a row with source_type, _id, android_audio_id, title, artist and path
	 * columns. Returns true only when at least one file was deleted and no deletion failed, and
	 * only then is the MediaStore row deleted.
	 */
	public static boolean deleteAll(Context context, Cursor curosr){
		
		
		// Rows with source_type 3 or higher use their own _id as the MediaStore key, and lower
		// values use android_audio_id instead.
		boolean isRdioTrack=(curosr.getInt(curosr.getColumnIndex("source_type")) >= 3);
		String selectionKey = (isRdioTrack ? "_id" : "android_audio_id");
		long keyId = curosr.getLong(curosr.getColumnIndex(selectionKey));
		Uri uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection =  "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(keyId) };
		
		boolean shouldRemoveFromAndroid = true;
		if (curosr != null) {
			curosr.getLong(curosr.getColumnIndex("_id"));
			String title = curosr.getString(curosr.getColumnIndex("title"));
			String artist = curosr.getString(curosr.getColumnIndex("artist"));
			String path = curosr.getString(curosr.getColumnIndex("path"));
			// Each app media entry with the same title and artist is checked. One with no file
			// path is dropped from the media table only, and one whose path equals this row's path
			// is also dropped from the queue. For example, entries at /a and /b checked against a
			// row path of /a lose only the /a entry.
			ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(context, title, artist);
			for (MediaInfo bean : beans) {
				String filePath = bean.filePath;
				if (TextUtils.isEmpty(filePath)) {
					removeFromMedia(context, bean.Id);
				}
				if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(filePath)){
					if (path.equals(filePath)) {
						removeFromQueue(bean.Id);
						removeFromMedia(context, bean.Id);
					}
				}
			}
		}
		boolean tempFlag=true;
		if (shouldRemoveFromAndroid) {
			// Removing items from android Media store using ids
			Cursor c = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection,
					selectionArgs, null);
			NLog.d(TAG, "shouldRemoveFromAndroid.....");

			if (c == null) {
				return false;
			}
			tempFlag = false; // remove from aggregated db if no fail occurs
								// while removing "real file"
			while (c.moveToNext()) {
				String fileToDeletePath = c.getString(0);
				if (!fileIsExists(fileToDeletePath))
					continue;
				File fileToDelete = new File(fileToDeletePath);
				NLog.d(TAG, "delete local file path=....." + fileToDeletePath);

				tempFlag = fileToDelete.delete();
				if (!tempFlag) {
					break; // don't allows android to manage file.
				}
			}
			c.close();
		}
		// The MediaStore row is removed with the same _id selection only after the file step
		// reported success.
		if(tempFlag){		
			context.getContentResolver().delete(uri, selection, selectionArgs);}
		return tempFlag;
		
	}
	
	/**
	 * Returns false for a path that does not exist, or when building or checking the File throws,
	 * such as the NullPointerException from a null path.
	 */
	public static boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a where clause such as "media_id IN (42 )" for Id 42 and applies it to the shared
	 * MediaQueue. Returns false when no queue instance exists.
	 */
	public static boolean removeFromQueue( long Id) {
		boolean flag = false;
		StringBuilder buffer = new StringBuilder();
		String whereClause = null;
		buffer.append("media_id");
		buffer.append(" IN (");
		buffer.append(Id);
		buffer.append(" )");
		whereClause = buffer.toString();
		MediaQueue mediaQueue = MediaQueue.getInstance();
		if (mediaQueue != null) {
			flag=mediaQueue.removeMediaWithSelection(whereClause, null);
		}
		NLog.e(TAG, "removeFromPlayList   Id = "+Id+", result = "+flag);
		return flag;
	}
	/**
	 * Creates a MediaPlaylist over the app's media table for each call and removes the given id
	 * from it.
	 */
	public static boolean removeFromMedia(Context context,long Id) {
		MediaPlaylist Media = new MediaPlaylist(context,
				MusicMediaDatabaseHelper.Media.CONTENT_URI);
		return Media.removeMedia(Id);
	}
	
	
	/**
	 * Reads _id and the section's display name from the positioned cursor. The result of
	 * removeFromFolder is discarded, so this always returns true.
	 */
	public static Boolean delete_All_Folder(ItemMediaType section,Context mContext,Cursor itemCursor){
		NLog.d(TAG, "action_remove section = " + section);

		String key = "_id";
		long itemId = itemCursor.getLong(itemCursor.getColumnIndex(key));

		String itemName = retrieveItemNameFrom(mContext, section, itemCursor);

		removeFromFolder(mContext, itemId, itemName, section, itemCursor);
		return true;
	}
	
	
/**
 * Each case sets the uri and selection used by the file lookup and the final row delete, and may
 * first clear queue and media-table entries. PLAYLIST and REMOTE_MEDIA skip file deletion and
 * delete from the app's tables straight away.
 */
private static boolean removeFromFolder(Context mContext,long itemId, String itemName, ItemMediaType section,Cursor curosr){
		
		Uri uri ;
		String selection;
		String[] selectionArgs;
		boolean shouldRemoveFromAndroid=true;
		switch (section) {
		case PLAYLIST:
			uri=MusicMediaDatabaseHelper.Playlists.CONTENT_URI;
			selection = "_id = ?";
			selectionArgs = new String[] { String.valueOf(itemId) };
			shouldRemoveFromAndroid=false;
			break;
		case ARTIST:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = "artist_id = ?";
			selectionArgs = new String[] { String.valueOf(itemId) };
			shouldRemoveFromAndroid=true;
			if (curosr != null) {
				// The item's id is matched against artist_id here in the app's media table, and
				// below against MediaStore's artist_id column.
				Cursor cursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null, "artist_id= ?", new String[] { String.valueOf(itemId) }, null);
				if(cursor!=null &&cursor.getCount()>0){
					while (cursor.moveToNext()) {
						// Each matching row's title and artist are used to find the entries
						// removed from the queue and the media table.
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String artist = cursor.getString(cursor.getColumnIndex("artist"));
						ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(mContext, title, artist);
						NLog.d(TAG, "onPopupMenuItemSelected find beans in media = "+beans);
						for (MediaInfo bean : beans) {
							removeFromQueue(bean.Id);
							removeFromMedia(mContext, bean.Id);
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				
			
				
			}
			break;
		case ALBUM:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = "album_id = ?";
			selectionArgs = new String[] { String.valueOf(itemId) };
			shouldRemoveFromAndroid=true;
			if (curosr != null) {
				// Same steps as ARTIST, keyed on album_id in both the app table and MediaStore.
				Cursor cursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null, "album_id= ?", new String[] { String.valueOf(itemId) }, null);
				if(cursor!=null &&cursor.getCount()>0){
					while (cursor.moveToNext()) {
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String artist = cursor.getString(cursor.getColumnIndex("artist"));
						ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(mContext, title, artist);
						NLog.d(TAG, "onPopupMenuItemSelected find beans in media = "+beans);
						for (MediaInfo bean : beans) {
							removeFromQueue(bean.Id);
							removeFromMedia(mContext, bean.Id);
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				
				
				
			}
			break;
		case FOLDER:
			uri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
			selection = "folder_name = ?";
			selectionArgs = new String[]{ itemName };
			shouldRemoveFromAndroid=true;
			if (curosr != null) {
				Cursor cursor = mContext.getContentResolver().query(MusicMediaDatabaseHelper.Media.CONTENT_URI, null, "folder_name= ?", new String[] { itemName }, null);
				if(cursor!=null &&cursor.getCount()>0){
					// Only the first row of the folder is read here, so only entries sharing that
					// one title and artist are cleared from the queue and media table. The final
					// delete on folder_name removes the rest of the folder's rows.
					cursor.moveToFirst();
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String artist = cursor.getString(cursor.getColumnIndex("artist"));
					ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(mContext, title, artist);
					NLog.d(TAG, "onPopupMenuItemSelected find beans in media = "+beans);
					for (MediaInfo bean : beans) {
						removeFromQueue(bean.Id);
						removeFromMedia(mContext, bean.Id);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				
				
				
			}
			break;
		case SINGLE_MEDIA:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = "_id = ?";
			selectionArgs = new String[]{ String.valueOf(itemId) };

			shouldRemoveFromAndroid=true;
			// This branch only takes matches out of the queue, using LibraryNavigationUtil's
			// removeFromQueue. It leaves the app media table alone, and the final delete targets
			// MediaStore by _id.
			if (curosr != null) {
				long Id = curosr.getLong(curosr.getColumnIndex("_id"));
				String title = curosr.getString(curosr.getColumnIndex("title"));
				String artist = curosr.getString(curosr.getColumnIndex("artist"));
				NLog.d(TAG, "onPopupMenuItemSelected media _Id = "+Id+", title = "+title+", artist = "+artist);
				ArrayList<MediaInfo> beans = MixUtil.findMediaInfosWithTitleAndArtist(mContext, title, artist);
				NLog.d(TAG, "onPopupMenuItemSelected find beans in media = "+beans);
				for (MediaInfo bean : beans) {
					LibraryNavigationUtil.removeFromQueue(bean.Id);
				}
			}
			break;
		case REMOTE_MEDIA: 
			// Remote entries have no local file, so their app-table row is deleted directly by
			// _id.
			uri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
			selection = "_id = ?";
			selectionArgs = new String[]{ String.valueOf(itemId) };
			shouldRemoveFromAndroid=false;
			break;
		default:
			return false;
		}

		boolean tempFlag = true; // true if aggregated db remove must occur. false if nothing must be done (already done during file deletion)
		if (shouldRemoveFromAndroid) {
			//Removing items from android Media store using ids
			Cursor c = mContext.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, 
					selection, selectionArgs, null);
			NLog.d(TAG, "shouldRemoveFromAndroid.....");
			
			if (c == null) {
				return false;
			}
			tempFlag = false; //remove from aggregated db if no fail occurs while removing "real file"
			// As in deleteAll, missing paths are skipped and a failed delete stops the loop.
			// tempFlag ends true only if some file was deleted and none failed.
			while (c.moveToNext()) {
				String fileToDeletePath = c.getString(0);
				if(!fileIsExists(fileToDeletePath))
					continue;
				File fileToDelete = new File(fileToDeletePath);
				tempFlag = fileToDelete.delete();
				if (!tempFlag) {
					break; //don't allows android to manage file.
				}
			}
		    c.close();
		}
		if (tempFlag) {
		    //real deletion of files done, or it is shouldRemoveFromAndroid is false.
			//removing entryies from aggregated db.
			mContext.getContentResolver().delete(uri , selection, selectionArgs);
			NLog.d(TAG, "delete local file path success.");
			
		}else{
			NLog.d(TAG, "delete local file path failed.");
		}

		return tempFlag;
	}

	/**
	 * Reads the name column that fits the section. FAVORITE, RECORDS, LASTADD and HIDDEN ignore
	 * the cursor and use string resources, and any other section falls back to title.
	 */
	private static String retrieveItemNameFrom(Context mContext,
			ItemMediaType section, Cursor itemCursor) {
		String itemName;
		switch (section) {
		case SINGLE_MEDIA:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("title"));
			break;
		case ALBUM:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("album"));
			break;
		case ARTIST:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("artist"));
			break;
		case PLAYLIST:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("name"));
			// A stored playlist name of "Last added" is replaced by the localized last_added
			// string.
			if ("Last added".equals(itemName)) {
				itemName = mContext.getString(R.string.last_added);
			}
			break;
		case FOLDER:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("folder_name"));
			break;
		case FAVORITE:
			itemName = mContext.getResources().getString(
					R.string.favorite_playlist);
			break;
		case RECORDS:
			itemName = mContext.getResources().getString(R.string.my_records);
			break;
		case LASTADD:
			itemName = mContext.getResources()
					.getString(R.string.last_added);
			break;
		case HIDDEN:
			itemName = mContext.getResources()
					.getString(R.string.hidden_playlist);
			break;
		case GENRE:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("genre"));
			break;
		default:
			itemName = itemCursor.getString(itemCursor
					.getColumnIndex("title"));
			break;
		}
		return itemName;
	}
	
	/**
	 * Removes _id from the playlist at the given uri and returns what MediaPlaylist.removeMedia
	 * reports.
	 */
	public static boolean removeAllFromPlayList(Context ctx, Uri uri, long _id) {
		NLog.e(TAG, "removeFromPlayList itemId = "+_id);
		MediaPlaylist playList = new MediaPlaylist(ctx, uri);
		return playList.removeMedia(_id);
	}
	
	/**
	 * remove item from Favorite playlist.
	 */
	public static boolean removeFromFavorite(Context context, Cursor cursor) {
		ContentResolver cr = context.getContentResolver();
		
		String selection = "";
		// Clears the favorite flag by writing "0" for the row with the cursor's _id. Returns true
		// only when at least one row was updated.
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		ContentValues values = new ContentValues();
		values.put("favorite","0");
		selection+= "_id = ? ";
		String[] selectionArgs=new String[]{ String.valueOf(_id)};
		int rows=0;
		rows=cr.update(MusicMediaDatabaseHelper.Media.CONTENT_URI, values, selection,selectionArgs);
		
		return rows > 0;
	}
	

	
	/**
	 * Uses the folder_name string as the key rather than _id. getColumnIndexOrThrow throws
	 * IllegalArgumentException when that column is missing, and the method always returns true.
	 */
	public static Boolean delete_All_Folder2(ItemMediaType section,Context mContext,Cursor itemCursor){
		NLog.d(TAG, "action_remove section = " + section);

		String key = "folder_name";
		String itemId = itemCursor.getString(itemCursor.getColumnIndexOrThrow(key));

		String itemName = retrieveItemNameFrom(mContext, section, itemCursor);

		removeFromFolder2(mContext, itemId, itemName, section, itemCursor);
		return true;
	}
	
	
/**
 * Only FOLDER does anything. It queries the folder's app-table rows, deletes each file rebuilt
 * under folder_path, and collects the row ids, then deletes the app rows by folder_name and the
 * MediaStore rows by those ids.
 */
private static boolean removeFromFolder2(Context mContext,String itemId, String itemName, ItemMediaType section,Cursor curosr){
		
		Uri uri ;
		String selection;
		String[] selectionArgs;
		boolean shouldRemoveFromAndroid=true;
		// Read before the switch, so the cursor needs a folder_path column whatever the section,
		// or getColumnIndexOrThrow throws.
		String folderPath = curosr.getString(curosr.getColumnIndexOrThrow("folder_path"));
		
		boolean tempFlag = true; 
		switch (section) {
		
		case FOLDER:
			uri = MusicMediaDatabaseHelper.Media.CONTENT_URI;
			selection = "folder_name = ?";
			selectionArgs = new String[]{ String.valueOf(itemId) };
			shouldRemoveFromAndroid=true;
			StringBuilder deleteQuery = new StringBuilder();
			if (shouldRemoveFromAndroid) {
				Cursor c = mContext.getContentResolver().query(uri, MediaContentProvider.defaultMediaColumns, 
						selection, selectionArgs, null);
				// A null cursor leaves the switch with tempFlag false, so no rows are deleted, no
				// toast is posted, and the method returns false.
				if (c == null) {
					tempFlag= false; 
					break;
				}
				// Files already missing are skipped but their ids are still collected. A failed
				// delete stops the loop before that row's id is added and blocks both deletes
				// below.
				tempFlag= false;
				File folder;
				List<Long> deletedIds = new ArrayList<Long>();
				while (c.moveToNext()) {
					// The file path is built from folder_path plus the file name of the row's path,
					// and the row id comes from column 2 of defaultMediaColumns, so that index
					// must track that projection's order.
					String fileToDeletePath = folderPath + "/" + new File(c.getString(c.getColumnIndexOrThrow("path"))).getName();
					if(fileIsExists(fileToDeletePath)){
						folder = new File(fileToDeletePath);
						tempFlag = folder.delete();
						if (!tempFlag) {
							break; 
						}
					}
					Long songID = c.getLong(2); 
					deletedIds.add(songID);
				}
				c.close();
				// Example: collected ids 7 and 9 yield "_id IN (7,9)", which is used as the
				// MediaStore selection.
				deleteQuery.append("_id IN (");
				for (int i = 0; i < deletedIds.size(); i++) {
					deleteQuery.append(deletedIds.get(i));
					if (i < deletedIds.size() - 1) {
						deleteQuery.append(",");
					}
				}
				deleteQuery.append(")");
			}
			// Both deletes run only after the loop succeeded. The ids read from the app table are
			// treated as MediaStore _id values.
			if (tempFlag) {
				mContext.getContentResolver().delete(uri , selection, selectionArgs);
				mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,deleteQuery.toString(),null);
				NLog.d(TAG, "delete local file path success.");
				
			}else{
				// obj must be a Context for the handler to show the toast. Posting to the
				// main-looper handler lets this run from any thread.
				Message msg = new Message();
				msg.what = TOAST_ERROR;
				msg.obj = mContext;
				Bundle b = new Bundle();
				b.putString("itemname",itemName);
				msg.setData(b);
				mHandler.sendMessage(msg);
				NLog.d(TAG, "delete local file path failed.");
			}
			break;
		default:
			return false;
		}

		return tempFlag;
	}
	
	

	private final static int TOAST_ERROR=1;
	/**
	 * Bound to the main looper, so toasts can be requested from any thread. TOAST_ERROR formats
	 * error_remove_library with the item name from the message data.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_ERROR:
				// Skips the toast when the message carries no Context.
				if(msg.obj!=null && msg.getData()!=null)
					Toast.makeText((Context)msg.obj, ((Context)msg.obj).getString(R.string.error_remove_library,
							msg.getData().getString("itemname")), Toast.LENGTH_LONG).show();
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Deletes app media rows whose audio_id equals the id built by Util.getUniqueMediaId from the
	 * song's name, artist, album and id, and whose source_type is 5. A null song does nothing, and
	 * any exception is logged and swallowed.
	 */
	public static void removeMediaInfo(Context context, SongDetailBean song) {
		try {
			if (song != null) {
				ContentResolver cr = context.getContentResolver();
				String selection = "";
				String uniqueMediaId = Util.getUniqueMediaId(song.song_name, song.artist_name, song.album_name,
						song.song_id);
				selection += "audio_id = ? AND source_type = ?";
				String[] selectionArgs = new String[] { uniqueMediaId, String.valueOf(5) };
				cr.delete(MusicMediaDatabaseHelper.Media.CONTENT_URI, selection, selectionArgs);
			}

		} catch (Exception e) {
			NLog.i("--LibraryNavigationUtil--", e.toString());
		}

	}
	

	
	
	
	/**
	 * Looks up bucket_id in the external Files table for the given _id. Returns null when the
	 * resolver or cursor is null or no row matches, and the cursor is always closed in finally.
	 */
	public static String getBucketID(Context context, String songID) {
		String bucketID = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		if(resolver != null){
			c = resolver.query(getFilesContentUri(), new String[]{ "bucket_id" }, 
					MediaStore.Images.ImageColumns._ID + " = ?", new String[]{ songID }, null);
		}
		try{
			if ((c != null) && (c.moveToNext())) {
				bucketID = c.getString(0);
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}
		return bucketID;
	}
	
	private static Uri getFilesContentUri() {
		return MediaStore.Files.getContentUri(EXTERNAL_MEDIA);
	}

}
