/*
 * Static helpers for a music player that keep small flags and strings in the default
 * SharedPreferences (tip flags, login state, access token, user info, last played title) and read
 * them back. getAmbianceId sorts a track's genre into one of four ambiance ids, and
 * manageArkamysAmbiance broadcasts the id only when it changes. Subscribe, log-in and preview
 * dialogs are built from these flags, and one preview dialog at a time is kept in a static field.
 * The HTTP fetches each run on a new thread, build the query with getTargetUrl, and send exactly
 * one Handler message: what 0 with a payload on success, -1 otherwise. Content-provider queries
 * count local songs, recent plays and finished downloads.
 */
package com.cyrero.music5.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.WebActivity;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.loaders.DeezerMediaLoader;
import com.deezer.sdk.model.AImageOwner;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Track;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.objects.RemoteMediaDesc;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicUtils {
	private final static String TAG = "MusicUtils";
	/**
	 * Opened with ACTION_VIEW by startUriActivity when the platform flag def_Music_for_cricket is
	 * set.
	 */
	public static final String URI_TO_DEEZER_SUBSCRIBE = "http://www.deezer.com/operator/soon/cricketus";
	public static final String TRACK_ALREADY_EXISTS_IN_FAV_DEEZER_PLAYLIST = "Track already exists";
	public static final String TRACK_ALREADY_EXISTS_IN_DEEZER_PLAYLIST = "Wrong parameter: songs (This song already exists in this playlist)";
	public static final String ADD_TO_DEEZER_PLAYLIST_SUCCESS = "Unable to parse JSON to Deezer object";
	/**
	 * Used both as a JSON key in the offers response and as a Bundle key in the message sent by
	 * getDaysAndCostByToken.
	 */
	public static final String TIP_TRY_AND_BUY = "try_and_buy";
	public static final String TIP_DISPLAYED_AMOUNT = "displayed_amount";
	public static final String DEEZER_USER_FREE = "Free";
	public static final String DEEZER_USER_PREMIUM = "Premium";
	public static final String DEEZER_USER_PREMIUM_ADD = "Premium+";
	/** The All songs list */
	public static final int ALL_SONGS = 1;
	/** The recent play list */
	public static final int RECENT_PLAYLIST = 2;
	/** The Playlists */
	public static final int PLAYLISTS = 3;

	/**
	 * The multi mode request code
	 */
	public final static int MULTI_MODE_REQUEST_CODE = 0x6e;

	public final static String NEED_ENTER_MULTI_MODE = "need_enter_multi_mode";

	/**
	 * Modes 0 to 3 choose the text and buttons in showSubsrcibeDialog; modes 4 and 5 choose the
	 * commit button in showDeezerPreviewDialog.
	 */
	public final static int FREE_TRIAL_WILL_END_DIALOG = 0;
	public final static int FREE_TRIAL_AREADY_END_DIALOG = 1;
	public final static int FREE_USER_ALARM_DIALOG = 2;
	public final static int NO_LOGIN_USER_ALARM_DIALOG = 3;
	public final static int FREE_USER_DEEZER_PREVIEW_DIALOG = 4;
	public final static int NO_LOGIN_USER_DEEZER_PREVIEW_DIALOG = 5;

	/**
	 * Holds at most one preview dialog; showDeezerPreviewDialog dismisses any earlier one before
	 * it replaces this field.
	 */
	private static AlertDialog mDeezerPreviewAlertDialog;
	/**
	 * These strings are the preference keys read by isTipShowed and written by setTipShowStatus.
	 */
	public static String StrTipRecentlyPlayed = "TipRecentlyPlayed";
	public static String StrTipNowplaying = "TipNowplaying";
	public static String StrTipDjMix = "TipDjMix";
	public static String StrNowplayingActivityHasStarted = "NowplayingActivityHasStarted";
	public static String StrTipRdioFirstChoose = "TipRdioFirstChoose";
	public static String StrTipOnlineTrackDisable = "TipOnlineTrackDisable";
	public static String StrTipRdioUnsignedIn = "TipRdioUnsignedIn";
	public static String StrTipDeezerPlayed = "TipDeezerPlayed";

	/**
	 * Both maps are filled once by the static blocks below and turn an English bank or effect name
	 * into a string resource id for getBankname and getFxName.
	 */
	public static HashMap<String, Integer /* Resource ID */> bankNameHash = new HashMap<String, Integer>();
	public static HashMap<String, Integer /* Resource ID */> fxNameHash = new HashMap<String, Integer>();
	// songMinDuration is 10s
	final static String LOCAL_MEDIA_MIN_DURATION = "10000";
	// songMinSize is 100kb
	final static String LOCAL_MEDIA_MIN_SIZE = "102400";
	/**
	 * These suffixes are put straight into NOT LIKE clauses in getSongCount, so a display name
	 * ending in any of them is not counted.
	 */
	final static String LOCAL_MEDIA_NOTMATCH_FORMAT1 = "OGG";
	final static String LOCAL_MEDIA_NOTMATCH_FORMAT2 = "ogg";
	final static String LOCAL_MEDIA_NOTMATCH_FORMAT3 = "amr";
	final static String LOCAL_MEDIA_NOTMATCH_FORMAT4 = "AMR";
	final static String LOCAL_MEDIA_NOTMATCH_FORMAT5 = "m4a";

	// Arkamys Ambiance
	static final int AMBIANCE_NATURAL_ID = 10;
	/**
	 * The ambiance id chosen by getAmbianceId is sent as the "ambiance" extra of the broadcast in
	 * setArkamysAmbiance.
	 */
	static final int AMBIANCE_POP_ROCK_ID = 12;
	static final int AMBIANCE_SOUL_ID = 14;
	static final int AMBIANCE_ELECTRONIC_ID = 16;

	// Genre tags mapped to each Arkamys ambiance
	static final String[] Ambiance_Natural = { "Oldies", "Other", "Industrial",
			"Soundtrack", "Vocal", "Classical", "Game",
			"Sound Clip", "Gospel", "Noise", "Space", "Meditative",
			"Ethnic", "Comedy", "Top 40", "Showtunes", "Trailer",
			"Lo-Fi", "Polka", "Musical", "Latin", "Revival",
			"Celtic", "Avantgarde", "Big Band", "Easy Listening",
			"Humour", "Speech", "Chanson", "Opera",
			"Chamber Music", "Sonata", "Symphony", "Primus",
			"Satire", "Tango", "Samba", "Folklore", "Ballad",
			"Power Ballad", "Freestyle", "Duet", "Terror", "Beat",
			"Crossover", "Contemporary C", "Merengue", "Salsa",
			"Anime" };

	/**
	 * Lists are checked in the order natural, pop/rock, soul, electronic, and the first list
	 * holding the genre wins.
	 */
	static final String[] Ambiance_POP_Rock = { "Classic Rock", "Country",
			"Grunge", "Metal", "New Age", "Pop", "Rock",
			"Alternative", "Ska", "Death Metal",
			"Alternative Rock", "Punk", "Instrumental Pop",
			"Instrumental Rock", "Gothic", "Darkwave", "Pop-Folk",
			"Southern Rock", "Cult", "Pop/Funk", "New Wave",
			"Psychadelic", "Acid Punk", "Rock & Roll", "Hard Rock",
			"Folk", "Folk-Rock", "National Folk", "Swing",
			"Gothic Rock", "Progressive Rock",
			"Psychedelic Rock", "Symphonic Rock", "Slow Rock",
			"Acoustic", "Punk Rock", "BritPop", "Negerpunk",
			"Polsk Punk", "Heavy Metal", "Black Metal",
			"Christian Rock", "Thrash Metal", "JPop", "SynthPop" };

	static final String[] Ambiance_Soul = { "Blues", "Disco", "Funk", "Hip-Hop",
			"Jazz", "R&B", "Rap", "Reggae", "Pranks", "Trip-Hop",
			"Jazz+Funk", "Gangsta", "Christian Rap", "Native US",
			"Cabaret", "Acid Jazz", "Retro", "Bebob", "Bluegrass",
			"Chorus", "Booty Bass", "Porn Groove", "Slow Jam",
			"Rhytmic Soul", "Acapella", "Indie",
			"Christian Gangsta" };

	static final String[] Ambiance_Electronic = { "Dance", "Techno",
			"Euro-Techno", "Ambient", "Fusion", "Trance",
			"Instrumental", "Acid", "House", "Bass",
			"Techno-Industrial", "Electro", "Electronic",
			"Eurodance", "Dream", "Jungle", "Rave", "Tribal",
			"Fast Fusion", "Club", "Drum Solo", "Euro-House",
			"Dance Hall", "Goa", "Drum & Bass", "Club-House",
			"Hardcore" };

	static {
		// Keys must match the names callers pass to getBankname exactly, since HashMap lookup is
		// case-sensitive.
		bankNameHash.put("Dancefloor", R.string.Dancefloor);
		bankNameHash.put("Dubstep", R.string.Dubstep);
		bankNameHash.put("Dubstep Drums", R.string.Dubstep_Drums);
		bankNameHash.put("Essentials", R.string.Essentials);
		bankNameHash.put("FxShots", R.string.FxShots);
		bankNameHash.put("Hip Hop Drums", R.string.Hip_Hop_Drums);
		bankNameHash.put("House Drums", R.string.House_Drums);
		bankNameHash.put("Party Sounds", R.string.Party_Sounds);
		bankNameHash.put("Scratch", R.string.Scratch);
		bankNameHash.put("Space", R.string.Space);
		bankNameHash.put("Synths", R.string.Synths);
		bankNameHash.put("Vocals", R.string.Vocals);
		bankNameHash.put("Your own samples", R.string.Your_own_samples);
		bankNameHash.put("Drum Loops", R.string.Drum_Loops);
		bankNameHash.put("Drum Loops 2", R.string.Drum_Loops_2);
	}

	static {
		// Keys must match the names callers pass to getFxName exactly.
		fxNameHash.put("Low-Pass", R.string.Low_Pass);
		fxNameHash.put("Hi-Pass", R.string.Hi_Pass);
		fxNameHash.put("Delay", R.string.Delay);
		fxNameHash.put("Echo", R.string.Echo);
		fxNameHash.put("Phaser", R.string.Phaser);
		fxNameHash.put("X-Phaser", R.string.X_Phaser);
		fxNameHash.put("Flanger", R.string.Flanger);
		fxNameHash.put("Jet", R.string.Jet);
		fxNameHash.put("Cut", R.string.Cut);
		fxNameHash.put("Chopper", R.string.Chopper);
		fxNameHash.put("Crush", R.string.Crush);
		fxNameHash.put("Bliss", R.string.Bliss);
		fxNameHash.put("Bi-Filter", R.string.Bi_Filter);
		fxNameHash.put("Brake", R.string.Brake);
		fxNameHash.put("Roll", R.string.Roll);

	}

	/**
	 * @return True if the current device is in portrait orientation.
	 */
	public static boolean isPortraint(Resources res) {
		// Any orientation other than ORIENTATION_PORTRAIT, including an undefined one, gives
		// false.
		return res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Judge tip showed or not
	 * 
	 * @return if showed will return true
	 */
	public static boolean isTipShowed(Context context, String tipName) {
		// A tip that has never been stored reads as false, so each tip counts as not shown until
		// setTipShowStatus writes true.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(tipName, false);
	}

	/**
	 * Set tip showed status
	 */
	public static void setTipShowStatus(Context context, String tipName,
			boolean showFlag) {
		// commit() writes to disk synchronously, so this blocks the calling thread until the write
		// is done.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(tipName, showFlag);
		ed.commit();
	}

	/**
	 * Clears only five tip keys; the Rdio and online-track tip keys keep whatever value they had.
	 */
	public static void resetAllTips(Context context) {
		
		setTipShowStatus(context, StrTipRecentlyPlayed, false);
		setTipShowStatus(context, StrTipNowplaying, false);
		setTipShowStatus(context, StrTipDjMix, false);
		setTipShowStatus(context, StrNowplayingActivityHasStarted, false);
		setTipShowStatus(context, StrTipDeezerPlayed, false);
	}

	/**
	 * The "isLogin" flag read by isLogin and inFreeTrailTime; an unset key reads as false.
	 */
	public static void setLogin(Context context, boolean isSuccess) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putBoolean("isLogin", isSuccess);
		mEditor.commit();
	}

	public static boolean isLogin(Context context) {
		boolean isLogin = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("isLogin", false);
		return isLogin;
	}

	/**
	 * The token stored here is sent as access_token by getDaysAndCostByToken and
	 * getDeezerPlaylistsByHttps; the search and album requests get their own token from getToken
	 * instead.
	 */
	public static void setAccessToken(Context context, String str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("accessToken", str);
		mEditor.commit();
	}

	/**
	 * Returns an empty string, never null, when no token was saved, so callers that URL-encode it
	 * do not hit a null value.
	 */
	public static String getAccessToken(Context context) {
		String accessToken = PreferenceManager.getDefaultSharedPreferences(
				context).getString("accessToken", "");
		return accessToken;
	}

	/**
	 * The stored string is turned back into a DeezerUserBean by isFreeDeezerUser and
	 * inFreeTrailTime through stringToBean.
	 */
	public static void setDeezerUserInfo(Context context, String str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("deezerUserInfo", str);
		mEditor.commit();
	}

	public static String getDeezerUserInfo(Context context) {
		String accessToken = PreferenceManager.getDefaultSharedPreferences(
				context).getString("deezerUserInfo", "");
		return accessToken;
	}

	public static void setQueueListenerActivityLastMediaTitle(
			final Context context, final String title) {
		// The commit runs on a new thread so the caller does not wait for the disk write; a read
		// right after this call can still return the earlier title.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor mEditor = sp.edit();
				mEditor.putString("QueueListenerActivityLastMediaTitle", title);
				mEditor.commit();
			}
		}).start();
	}

	/**
	 * An empty string means no title has been stored yet.
	 */
	public static String getQueueListenerActivityLastPlaying(Context context) {
		String title = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("QueueListenerActivityLastMediaTitle", "");
		return title;
	}

	public static void setPlayedFromManualMode(final Context context,
			final boolean isPlayed) {
		// Like the title setter, the write happens off the calling thread, so
		// isPlayedFromManualMode may briefly return the old value.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor mEditor = sp.edit();
				mEditor.putBoolean("isPlayedFromManualMode", isPlayed);
				mEditor.commit();
			}
		}).start();
	}

	public static boolean isPlayedFromManualMode(Context context) {
		boolean playingFromManual = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"isPlayedFromManualMode", false);

		return playingFromManual;
	}

	/**
	 * Stores under "isShowDeezerPreviewDialog", but a true value makes showDeezerPreviewDialog
	 * skip the dialog; the caller passes the state of the dialog's check box.
	 */
	public static void setNoShowDeezerPreviewDialog(Context context,
			boolean isShow) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putBoolean("isShowDeezerPreviewDialog", isShow);
		mEditor.commit();
	}

	/**
	 * Defaults to false, so the preview dialog is shown until a button is pressed with the check
	 * box ticked.
	 */
	public static boolean isNoShowDeezerPreviewDialog(Context context) {
		boolean isPlayed = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("isShowDeezerPreviewDialog", false);

		return isPlayed;
	}

	/* Arkamys method */
	private static int mPreviousAmbianceId = -1;

	/**
	 * Matching is case-insensitive on the whole genre string: for example genre "rock" equals
	 * "Rock" in the pop/rock list and returns 12. A null media, an empty genre or a genre in no
	 * list falls through to the electronic id, 16.
	 */
	private static int getAmbianceId(MediaInfo media) {
		int ambianceId = AMBIANCE_ELECTRONIC_ID;
		if (media != null) {
			String genresTag = media.genre;
			if (!TextUtils.isEmpty(genresTag)) {
				for (String tag : Ambiance_Natural) {
					if (tag.equalsIgnoreCase(genresTag)) {
						return AMBIANCE_NATURAL_ID;
					}
				}

				for (String tag : Ambiance_POP_Rock) {
					if (tag.equalsIgnoreCase(genresTag)) {
						return AMBIANCE_POP_ROCK_ID;
					}
				}

				for (String tag : Ambiance_Soul) {
					if (tag.equalsIgnoreCase(genresTag)) {
						return AMBIANCE_SOUL_ID;
					}
				}

				for (String tag : Ambiance_Electronic) {
					if (tag.equalsIgnoreCase(genresTag)) {
						return AMBIANCE_ELECTRONIC_ID;
					}
				}
			}
		}
		return ambianceId;
	}

	/**
	 * Sends a broadcast with the action string and an int "ambiance" extra; nothing comes back,
	 * and if no receiver is registered the broadcast simply goes unheard.
	 */
	protected static void setArkamysAmbiance(Context context, int ambiance) {
		Intent audioeffectintent = new Intent(
				"jrdcom.arkamys.ambiance.change");
		audioeffectintent.putExtra("ambiance", ambiance);
		context.sendBroadcast(audioeffectintent);
	}

	/**
	 * mPreviousAmbianceId starts at -1, which no ambiance id equals, so the first call always
	 * broadcasts; after that, tracks with the same ambiance send nothing. The field is static and
	 * unsynchronized, shared by all callers.
	 */
	public static void manageArkamysAmbiance(Context context, MediaInfo media) {
		int ambianceId = MusicUtils.getAmbianceId(media);
		if (mPreviousAmbianceId != ambianceId) {
			mPreviousAmbianceId = ambianceId;
			setArkamysAmbiance(context, ambianceId);
		}
	}

	/**
	 * The unboxing of the map lookup throws NullPointerException for a name missing from
	 * bankNameHash, so callers must pass one of the keys listed in the static block.
	 */
	public static String getBankname(Context context, String bankName) {
		String strBackname = null;
		int id = bankNameHash.get(bankName);
		strBackname = context.getResources().getString(id);
		return strBackname;
	}

	/**
	 * Same rule as getBankname: a name not in fxNameHash makes the unboxing throw
	 * NullPointerException.
	 */
	public static String getFxName(Context context, String fxName) {
		String strFxName = null;
		int id = fxNameHash.get(fxName);
		strFxName = context.getResources().getString(id);
		return strFxName;
	}

	/**
	 * Check current mode is lite or not.
	 * 
	 * @param mContext
	 *            The mContext.
	 */
	public static boolean isModeLite(Context mContext) {
		// Lite mode holds only when the self_music_mode string resource equals "MODE_LITE"
		// ignoring case; any exception while reading it is logged and yields false.
		boolean mIsLiteMode = false;
		try {
			String appMode = mContext.getResources().getString(
					R.string.self_music_mode);
			if (appMode != null && "MODE_LITE".equalsIgnoreCase(appMode)) {
				mIsLiteMode = true;
			}
		} catch (Exception ex) {
			NLog.d(TAG, "isModeLite Exception message ="
					+ ex.getMessage());
		}
		return mIsLiteMode;
	}
	
	public static boolean isModeLite1(Context mContext) {
		return true;
	}

	/**
	 * True only in lite mode when the platform flag def_Music_for_deezer is false.
	 */
	public static boolean isLiteForDeezer(Context mContext){
		boolean mIsLiteForDeezer = false;
		if (isModeLite(mContext)) {
			if (!PlfUtils.getBoolean(mContext,
					"def_Music_for_deezer")) {
				mIsLiteForDeezer = true;
			}
		}
		return mIsLiteForDeezer;
	}
	
	public static void startUriActivity(Context context) {
		Uri uri = Uri.parse(URI_TO_DEEZER_SUBSCRIBE);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	public static void startWebActivity(Context context) {
		// The boolean extra ACTION_DEEZER_PAYMENT is what WebActivity gets here; the log-in
		// dialogs pass ACTION_DEEZER_LOGIN instead.
		Intent intentLogin = new Intent(context, WebActivity.class);
		intentLogin.putExtra("ACTION_DEEZER_PAYMENT", true);
		context.startActivity(intentLogin);
	}

	public static void showSubsrcibeDialog(final Context context, int mode) {
		// The positive button chosen here opens the subscribe page, either by URI or through
		// WebActivity, depending on the def_Music_for_cricket platform flag; the negative button
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setPositiveButton(R.string.subsrcibe_title,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (PlfUtils.getBoolean(context,"def_Music_for_cricket")) {
                                    startUriActivity(context);
                                } else {
                                    startWebActivity(context);
                                }
							}
						}).setNegativeButton(R.string.subscribe_later_btn, null);
		// Only the two trial modes set a title. A mode not listed here shows the dialog with
		// buttons but no title or message.
		switch (mode) {
		case FREE_TRIAL_WILL_END_DIALOG:
			builder.setTitle(R.string.subsrcibe_title).setMessage(
					R.string.subsrcibe_before_end_msg);
			break;
		case FREE_TRIAL_AREADY_END_DIALOG:
			builder.setTitle(R.string.subsrcibe_title).setMessage(
					R.string.subsrcibe_end_msg);
			break;
		case FREE_USER_ALARM_DIALOG:
			builder.setMessage(R.string.subsrcibe_for_radio_msg);
			break;
		case NO_LOGIN_USER_ALARM_DIALOG:
			builder.setMessage(R.string.subsrcibe_for_radio_msg);
			// Calling setPositiveButton again replaces the subscribe button set above, so a user
			// who is not logged in gets a log-in button instead.
			builder.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentLogin = new Intent(context, WebActivity.class);
					intentLogin.putExtra("ACTION_DEEZER_LOGIN", true);
					context.startActivity(intentLogin);
				}
			});
			break;
		}

		builder.create().show();
	}

	public static void showDeezerPreviewDialog(final Context context, int mode) {
		// When the user has chosen not to see the dialog again, nothing is shown and any dialog
		// already open is left alone.
		if (!isNoShowDeezerPreviewDialog(context)){
			// Dismissing first keeps the static field pointing at one live dialog, so a second
			// call never leaves an earlier dialog open and out of reach.
			dismissDeezerPreviewDialog();
			View mDeezerPreviewDialogView = LayoutInflater.from(context)
					.inflate(R.layout.dialog_deezer_preview, null);
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
			mBuilder.setView(mDeezerPreviewDialogView);
			mDeezerPreviewAlertDialog = mBuilder.create();

			Button btnDialogDeezerPreviewLater = (Button) mDeezerPreviewDialogView
					.findViewById(R.id.btn_dialog_deezer_preview_later);
			Button btnDialogDeezerPreviewCommit = (Button) mDeezerPreviewDialogView
					.findViewById(R.id.btn_dialog_deezer_preview_commit);
			final CheckBox mCheckBoxDialogDeezerPreview = (CheckBox) mDeezerPreviewDialogView
					.findViewById(R.id.check_box_dialog_deezer_preview);
			
			// The "later" button saves the check box state before closing, so ticking it and
			// pressing later stops the dialog for good.
			btnDialogDeezerPreviewLater
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setNoShowDeezerPreviewDialog(context,
									mCheckBoxDialogDeezerPreview.isChecked());
							mDeezerPreviewAlertDialog.dismiss();
						}
					});
			// For any mode other than 4 or 5 the commit button keeps its layout text and has no
			// click listener.
			switch (mode) {
			case FREE_USER_DEEZER_PREVIEW_DIALOG:
				btnDialogDeezerPreviewCommit.setText(R.string.subsrcibe_title);
				btnDialogDeezerPreviewCommit
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (PlfUtils.getBoolean(context,"def_Music_for_cricket")) {
									MusicUtils.startUriActivity(context);
		                        } else {
		                        	MusicUtils.startWebActivity(context);
		                        }
								// Each commit branch saves the check box state and dismisses the
								// dialog after starting the next activity.
								setNoShowDeezerPreviewDialog(context,
										mCheckBoxDialogDeezerPreview.isChecked());
								mDeezerPreviewAlertDialog.dismiss();
							}
						});
				break;
			case NO_LOGIN_USER_DEEZER_PREVIEW_DIALOG:
				btnDialogDeezerPreviewCommit.setText(R.string.log_in);
				btnDialogDeezerPreviewCommit
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentLogin = new Intent(context,
										WebActivity.class);
								intentLogin.putExtra(
										"ACTION_DEEZER_LOGIN", true);
								context.startActivity(intentLogin);
								setNoShowDeezerPreviewDialog(context,
										mCheckBoxDialogDeezerPreview.isChecked());
								mDeezerPreviewAlertDialog.dismiss();
							}
						});
				break;

			}

			mDeezerPreviewAlertDialog.show();
		}
	}

	/**
	 * Clearing the field after dismiss lets a later call start fresh and makes a second call here
	 * do nothing.
	 */
	public static void dismissDeezerPreviewDialog() {
		if (mDeezerPreviewAlertDialog != null) {
			mDeezerPreviewAlertDialog.dismiss();
			mDeezerPreviewAlertDialog = null;
		}
	}

	/**
	 * Parses the saved user info and returns true only when its status is 0; how an empty saved
	 * string parses depends on stringToBean.
	 */
	public static boolean isFreeDeezerUser(Context context) {
		DeezerUserBean bean = new DeezerUserBean();
		bean = bean.stringToBean(getDeezerUserInfo(context));
		return (bean.status == 0);
	}

	/**
	 * method to get the deezer userdays information
	 */
	public static void getDaysAndCostByToken(final Context context,
			final Handler handler) {
		// The Message is obtained on the calling thread and filled on the worker thread. The
		// finally block sends it once whatever happens: what is 0 with the amount and trial days
		// in its Bundle on a 200 reply that parses, otherwise -1 with no data.
		final Message msg = handler.obtainMessage();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer targetUrl = new StringBuffer(
						DeezerUtil.getServerUrl(context) + "infos");

				List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
				paramList.add(new BasicNameValuePair("access_token",
						getAccessToken(context)));
				// The stored access token is appended as the only query parameter, for example
				// ".../infos?access_token=..." with the value URL-encoded.
				targetUrl = getTargetUrl(paramList, targetUrl.toString());

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(targetUrl.toString());
				msg.what = -1;
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						NLog.d(TAG,
								"getDaysAndCostByToken strResult = "
										+ strResult);
						JSONObject allResult;
						allResult = new JSONObject(strResult);
						String displayed_amount = null;
						// Trial days default to 30; the first entry of "offers" overrides both
						// values, and an empty array uses a fixed amount string with 30 days.
						int try_and_buy = 30;
						JSONArray jsonOffers = allResult.getJSONArray("offers");
						if (jsonOffers.length() > 0) {
							JSONObject PremiumAddOffer = (JSONObject) jsonOffers
									.get(0);
							displayed_amount = PremiumAddOffer
									.getString(TIP_DISPLAYED_AMOUNT);
							try_and_buy = PremiumAddOffer.getInt(TIP_TRY_AND_BUY);
							NLog.d(TAG, "displayed_amount = "
									+ displayed_amount);
							NLog.d(TAG, "try_and_buy = " + try_and_buy);
						} else {
							displayed_amount = "\u00a39.99";
							try_and_buy = 30;
						}
						
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString(TIP_DISPLAYED_AMOUNT, displayed_amount);
						bundle.putInt(TIP_TRY_AND_BUY, try_and_buy);
						msg.setData(bundle);
					}
				} catch (Exception ex) {
					NLog.i(TAG, ex.toString());
				} finally {
					handler.sendMessage(msg);
				}
			}

		}, "getDaysAndCostByToken");
		thread.start();

	}

	/**
	 * method to load the tracks of a deezer playlist into remoteMediaDescList
	 */
	public static void getDeezerPlaylistsByHttps(final List<RemoteMediaDesc> remoteMediaDescList,
			final Context context, final Handler handler, final long playlistId) {
		// Parsed tracks are appended to the caller's list, and that same list is sent as msg.obj;
		// if parsing fails partway, tracks added before the failure stay in the list while what is
		// -1.
		NLog.d(TAG, "getDeezerPlaylistsByHttps function ~~~");
					final Message msg = handler.obtainMessage();
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					StringBuffer targetUrl = new StringBuffer(
							DeezerUtil.getServerUrl(context) + "playlist/").append(playlistId);
					List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
					paramList.add(new BasicNameValuePair("access_token",
							getAccessToken(context)));
					targetUrl = getTargetUrl(paramList, targetUrl.toString());

					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(targetUrl.toString());
					msg.what = -1;
					try {
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse
									.getEntity());
							JSONObject allResult = new JSONObject(strResult);
							JSONObject tracksObject = allResult.getJSONObject("tracks");
							JSONArray array = tracksObject.getJSONArray("data");
							NLog.d(TAG, "getDeezerPlaylistsByHttps function ~~~ array.length() = " + array.length());
							for (int i = 0; i < array.length(); i++) {
								JSONObject aTrackObj = (JSONObject) array
										.get(i);
								Track tracks = new Track(aTrackObj);
								RemoteMediaDesc remoteMediaDesc = DeezerMediaLoader
										.parseTrackToRemoteMediaDesc(tracks);
								// Each track records the playlist id it came from under
								// "transitionId", as a string.
								remoteMediaDesc.getProperties().put("transitionId", String.valueOf(playlistId));
								remoteMediaDescList.add(remoteMediaDesc);
							}
							msg.what = 0;
							msg.obj = remoteMediaDescList;
				            }
						
					} catch (Exception ex) {
						NLog.i(TAG, ex.toString());
						msg.what = -1;
					} finally {
						handler.sendMessage(msg);
					}
				}

			}, "getDeezerPlaylistsByHttps");
			thread.start();
	}

	/**
	 * method to search deezer playlists matching the given key
	 */
	public static void searchForDeezerPlaylists(final Context context,
			final Handler handler, final String key) {
		// Sends one message: what 0 with a new list of playlists as msg.obj on success, or -1 on a
		// non-200 status or any exception.
		final Message msg = handler.obtainMessage();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer targetUrl = new StringBuffer(
						DeezerUtil.getServerUrl(context) + "search/playlist");
				List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
				paramList.add(new BasicNameValuePair("q", key));
				// getToken makes a blocking network call here on the worker thread; when it fails
				// it returns an empty string and the query ends in "access_token=".
				paramList.add(new BasicNameValuePair("access_token", getToken()));

				targetUrl = getTargetUrl(paramList, targetUrl.toString());

				// the access token is masked in the log
				NLog.d(TAG, "searchForDeezerPlaylists start------targetUrl = "
						+ targetUrl.toString().replaceAll("access_token=[^&]*", "access_token=***"));

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(targetUrl.toString());
				msg.what = -1;
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						NLog.d(TAG, "searchForDeezerPlaylists strResult = "
								+ strResult);
						JSONObject allResult;
						allResult = new JSONObject(strResult);
						JSONArray array = allResult.getJSONArray("data");
						List<RemoteMediaDesc> playlistRemoteMediaDesc = new ArrayList<RemoteMediaDesc>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject playlistObj = (JSONObject) array.get(i);
							Playlist playlist = new Playlist(playlistObj);
							// "artist" holds the playlist title, and "nb_tracks" is read as a
							// string straight from the raw JSON object rather than from the
							// Playlist model.
							Map<String, String> properties = new HashMap<String, String>();
							properties.put("artworkUrl",
									playlist.getPictureUrl());
							properties.put("artist", playlist.getTitle());
							properties.put("nb_tracks",
									playlistObj.getString("nb_tracks"));
							// The descriptor's name is the playlist title and its id is the
							// playlist id as a string, so callers can pass it to
							// getDeezerPlaylistsByHttps after parsing it back to a long.
							RemoteMediaDesc mediadesc = new RemoteMediaDesc(playlist.getTitle(),String.valueOf(playlist.getId()),properties);
							playlistRemoteMediaDesc.add(mediadesc);
						}
						msg.what = 0;
						msg.obj = playlistRemoteMediaDesc;
					}
				} catch (Exception ex) {
					NLog.i(TAG, ex.toString());
				} finally {
					handler.sendMessage(msg);
				}
			}

		}, "searchForDeezerPlaylists");
		thread.start();

	}

	// Requests an app access token with the client credentials grant
	private static String getToken() {
		// Blocking call, so it must run off the main thread. The response lines are joined until
		// readLine returns null or an empty line. It returns the access_token field, or an empty
		// string when the field is missing or any URL, I/O or JSON error occurs.
		final String URLAccessToken = DeezerUtil.getServerUrl(Music5Application.getInstance()) + "oauth/access_token.php?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&output=json";
		HttpURLConnection hc = null;
		BufferedReader br = null;
		try {
			URL mUrlAccessToken = new URL(URLAccessToken);
			hc = (HttpURLConnection) mUrlAccessToken
					.openConnection();
			hc.connect();
			InputStream is = hc.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String sResult = "";
			StringBuffer sb = new StringBuffer();
			// TextUtils.isEmpty is true for both null and "", so reading stops at end of stream
			// and also at the first blank line.
			while (!TextUtils.isEmpty(sResult = br.readLine())) {
				sb.append(sResult);
			}
			sResult = sb.toString();
			JSONObject obj = new JSONObject(sResult);
			String access_token = "";
			if (obj.has("access_token")) {
				access_token = obj.getString("access_token");
				return access_token;
			}

		} catch (MalformedURLException e) {
			NLog.i(TAG, e.toString());
		} catch (IOException e) {
			NLog.i(TAG, e.toString());
		} catch (JSONException e) {
			NLog.i(TAG, e.toString());
		} finally {
			// Closing the reader and disconnecting run in finally, so they happen on the token
			// return path as well as on errors.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					NLog.i(TAG, e.toString());
				}
			}
			if (hc != null) {
				hc.disconnect();
			}
		}

		return "";
	}

	/**
	 * Loads the albums of the given artist and sends them to the handler.
	 */
	public static void getAlbumByArtist(final Context context,
			final Handler handler, final long artistId) {
		// Asks for up to 1000 albums in one request with an app token from getToken. It sends what
		// 0 with a list of album descriptors as msg.obj, or -1 on a non-200 status or any
		// exception.
		final Message msg = handler.obtainMessage();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer targetUrl = new StringBuffer(
						DeezerUtil.getServerUrl(context) + "artist/");
				targetUrl.append(artistId).append("/albums");
				List<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
				paramList.add(new BasicNameValuePair("limit", "1000"));
				paramList.add(new BasicNameValuePair("access_token", getToken()));
				targetUrl = getTargetUrl(paramList, targetUrl.toString());

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(targetUrl.toString());
				msg.what = -1;
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						
						NLog.d(TAG, "getAlbumByArtist strResult = " + strResult);
						
						JSONObject allResult;
						allResult = new JSONObject(strResult);
						JSONArray jsonOffers = allResult.getJSONArray("data");
						List<RemoteMediaDesc> tmpList = new ArrayList<RemoteMediaDesc>();
						for (int i = 0; i < jsonOffers.length(); i++) {

							Album album = new Album(
									jsonOffers.getJSONObject(i));
							tmpList.add(parseAlbumToRemoteMediaDesc(context,
									album));
						}
						
						msg.what = 0;
						msg.obj = tmpList;
					}
				} catch (Exception exception) {
					NLog.e(TAG, "Exception e: " + exception.getMessage());
				} finally {
					handler.sendMessage(msg);
				}
			}

		}, "getAlbumByArtist");
		thread.start();

	}

	/**
	 * Converts a deezer album into a browsable RemoteMediaDesc.
	 */
	private static RemoteMediaDesc parseAlbumToRemoteMediaDesc(Context context,
			Album tmpAlbum) {

		// Builds a browsable folder entry: both container flags are true, and the download id and
		// path are empty because an album is not a playable file. Artist and album are stored as
		// empty strings.
		boolean mightContainSubItems = true;
		boolean mightContainSubFolders = true;
		String fullpath = "";
		String downloadID = "";

		String name = tmpAlbum.getTitle();
		String trackUniqueID = "" + tmpAlbum.getId();

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("artist", "");
		properties.put("title", tmpAlbum.getTitle());
		properties.put("album", "");
		properties.put("albumID", "" + tmpAlbum.getId());
		// The album duration is multiplied by 1000 before Utils formats it into a readable string.
		String durationRet = Utils.convertTimeToPresentableString(
				tmpAlbum.getDuration() * 1000, true);

		properties.put("duration", durationRet);
		properties.put("permalink", tmpAlbum.getLink());
		String artworkUrl = tmpAlbum.getImageUrl(AImageOwner.ImageSize.big);
		// An image URL under the https API base has each "https" replaced with "http"; other URLs
		// are kept as they are.
		if (artworkUrl.startsWith("https://api.deezer.com/2.0")) {
			artworkUrl = artworkUrl.replace("https", "http");
		}

		String artworkUrlBig = tmpAlbum.getImageUrl(AImageOwner.ImageSize.big);
		if (artworkUrlBig.startsWith("https://api.deezer.com/2.0")) {
			artworkUrlBig = artworkUrl.replace("https", "http");
		}

		properties.put("artworkUrl", artworkUrl);
		properties.put("artworkUrl-big", artworkUrlBig);

		RemoteMediaDesc remoteMediaDesc = new RemoteMediaDesc(name,
				downloadID, trackUniqueID, fullpath, mightContainSubItems,
				mightContainSubFolders, properties);

		return remoteMediaDesc;
	}

	/**
	 * Appends each pair in list order, the first after "?" and the rest after "&". Values are
	 * URL-encoded as UTF-8, names are not. For example base ".../search/playlist" with q="a b" and
	 * access_token="x" gives ".../search/playlist?q=a+b&access_token=x". The base must not already
	 * hold a query string.
	 */
	private static StringBuffer getTargetUrl(
			List<BasicNameValuePair> paramList, String targetUrl) {
		StringBuffer StringBufferUrl = new StringBuffer(targetUrl);
		for (int i = 0; i < paramList.size(); i++) {
			NameValuePair nowPair = paramList.get(i);
			String value = nowPair.getValue();
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (Exception exception) {
				NLog.e(TAG, "Exception e: " + exception.getMessage());
			}
			if (i == 0) {
				StringBufferUrl.append("?").append(nowPair.getName())
						.append("=").append(value);
			} else {
				StringBufferUrl.append("&").append(nowPair.getName())
						.append("=").append(value);
			}
		}
		// the access token is masked in the log
		NLog.d(TAG, "targetUrl = " + StringBufferUrl.toString()
				.replaceAll("access_token=[^&]*", "access_token=***"));

		return StringBufferUrl;
	}

	/**
	 * @return true if the user is not logged in or still within 15 days after
	 *         the inscription date
	 */
	public static boolean inFreeTrailTime(Context mContext) {
		// A user who is not logged in always counts as in the trial. A logged-in user with no
		// inscription date counts as out of it. Otherwise the trial lasts until 15 days after the
		// inscription date, measured against the device clock.
		boolean result = true;
		if (!isLogin(mContext)) {
			NLog.d(TAG, "not login");
		} else {
			DeezerUserBean mDeezerUserBean = new DeezerUserBean();
			mDeezerUserBean = mDeezerUserBean
					.stringToBean(getDeezerUserInfo(mContext));
			NLog.d(TAG, "login user :" + mDeezerUserBean);

			String inscriptionDate = mDeezerUserBean.inscriptionDate;
			if (TextUtils.isEmpty(inscriptionDate)) {
				NLog.d(TAG, "user's inscriptionDate is null");
				result = false;
			} else {
				// Dashes become slashes so that the Date(String) constructor, which parses
				// slash-separated dates, can read the stored value.
				inscriptionDate = inscriptionDate.replaceAll("-", "/");
				Calendar c = Calendar.getInstance();
				c.setTime(new Date(inscriptionDate));
				// The lenient Calendar carries overflow into the next month: day 20 plus 15 gives
				// day 35, which rolls over to the following month.
				c.set(Calendar.DATE, c.get(Calendar.DATE) + 15);
				long trialDeadLineEnd = c.getTime().getTime();
				long now = System.currentTimeMillis();
				if (now > trialDeadLineEnd) {
					result = false;
				}
			}
		}
		return result;
	}
	
	//Get available media count
	public static int getSongCount(Context context) {
		// Counts external audio rows longer than 10000 ms, larger than 102400 bytes, without an
		// excluded suffix in their display name, and whose path does not match the
		// "/storage/emulated/0/Android/%" pattern bound to the subquery's "?". A null cursor gives
		// 0.
		int SongCount = 0;
		String file_from_android = "/storage/emulated/0/Android/%";

		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID }, 
				Media.DATA + " not in " + "(select " + Media.DATA + " from " 
						 + "audio" + " where " 
						 + Media.DATA + " like ?" + ") AND " + Media.DURATION + " > " + LOCAL_MEDIA_MIN_DURATION 
						 + " AND " + Media.SIZE + " > " + LOCAL_MEDIA_MIN_SIZE 
						 + " AND " + AudioColumns.DISPLAY_NAME + " NOT LIKE '%" + LOCAL_MEDIA_NOTMATCH_FORMAT1 + "' AND "
						 + AudioColumns.DISPLAY_NAME + " NOT LIKE '%" + LOCAL_MEDIA_NOTMATCH_FORMAT2 + "' AND "
						 + AudioColumns.DISPLAY_NAME + " NOT LIKE '%" + LOCAL_MEDIA_NOTMATCH_FORMAT3 + "' AND "
						 + AudioColumns.DISPLAY_NAME + " NOT LIKE '%" + LOCAL_MEDIA_NOTMATCH_FORMAT4 + "' AND "
						 + AudioColumns.DISPLAY_NAME + " NOT LIKE '%" + LOCAL_MEDIA_NOTMATCH_FORMAT5 + "'",
				new String[]{file_from_android},
				null);
		
		if (cursor != null) {
			SongCount = cursor.getCount();
			cursor.close();
		}
		return SongCount;
	}

	//Get recent media count
	public static int getRecentsCount(Context context) {
		// Counts the rows of the app's own recently-played playlist in its provider; a null cursor
		// gives 0.
		int recentCount = 0;
		// The recently played playlist, under the app's own playlist-songs URI.
		Uri contentUri = MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(MusicMediaDatabaseHelper.RECENTLY_PLAYED_PLAYLIST_ID)).build();

		Cursor cursor = context.getContentResolver().query(contentUri, new String[]{AudioColumns._ID}, null, null, null);
		if (cursor != null) {
			recentCount = cursor.getCount();
			cursor.close();
		}
		return recentCount;
	}

	//Get the downloaded media count
	public static int getDownloadedCount(Context context) {
		// Loads download tasks whose mStatus is 3, ordered by finish time. Any task whose file is
		// gone, or that is a lyric, is deleted through the downloader and dropped from the list,
		// so the count is of the audio files still on disk. A null result from findAll gives 0.
		EntityManager<DownloadTask> dbManager = DBUtils
				.getDownloadTaskManager(
						Music5Application.getInstance(), null);
		Selector selector = Selector.create().where(
				"mStatus", "=",
				Integer.valueOf(3));
		selector.orderBy(
				"mDownloadFinishtime", true);
		IDownloader downloader = DownloadManager.getInstance(
				context).getDownloader();
		List<DownloadTask> downloadedTaskList = dbManager
				.findAll(selector);
		if (downloadedTaskList != null
				&& !downloadedTaskList.isEmpty()) {
			for (int i = 0; i < downloadedTaskList.size(); i++) {
				if (!fileIsExists(downloadedTaskList.get(i)
						.getFinalFilePath())
						|| downloadedTaskList.get(i).isLyric) {
					downloader.deleteDownload(downloadedTaskList
							.get(i));
					downloadedTaskList.remove(i);
					// Stepping the index back after remove(i) makes sure the element that slid
					// into slot i is checked too.
					i--;
				}

			}
		}
		return downloadedTaskList == null ? 0 : downloadedTaskList.size();
	}

	/**
	 * A null path makes the File constructor throw, which is caught and returns false, the same as
	 * a missing file.
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static void d(String className, String message) {
		// Every message goes under the fixed "MusicMix" tag, with the given class name placed
		// inside the message text.
		Log.d("MusicMix", ": "+className+": "+message);
	}
	
	/**
	 * Static list shared by all callers; setSongDetailData stores the caller's list reference
	 * itself, so later changes the caller makes to that list show up here.
	 */
	public static List<SongDetailBean> mDataList = new ArrayList<SongDetailBean>();

	public static void setSongDetailData(List<SongDetailBean> data){
		mDataList = data;
	}
	
	public static List<SongDetailBean> getSongDetailData(){
		return mDataList;
	}
}
