/*
 * Runs the app's playback service on top of the mix engine service. On creation it starts a
 * background media-database sync on first launch, connects to the Bluetooth A2DP proxy and
 * registers broadcast receivers; on destruction it undoes these and writes state 0 through the
 * content resolver. It supplies the engine with queue-mode cycling, allowed mix modes, a widget
 * class, a session initializer and the playback notification. A second chain fills in missing
 * lyrics and artist pictures. A broadcast starts a walk over the local media table, and each row
 * is checked against local files. A debounced keyword search and a song-detail request then start
 * downloads, and every outcome advances the cursor until the last row.
 */
package com.cyrero.music5.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.BaseMusicPlayerActivity;
import com.cyrero.music5.activities.ScreenLockActivity;
import com.cyrero.music5.app.Music5Application;
import com.cyrero.music5.bean.LiveMusicSearchSongBean;
import com.cyrero.music5.bean.SongDetailBean;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.fragments.concrete.PortraintPlayerViewPageFragment;
import com.cyrero.music5.network.IDownloadData;
import com.cyrero.music5.network.ILoadData;
import com.cyrero.music5.network.LiveMusicSearchSongByKeywordTask;
import com.cyrero.music5.network.LiveMusicSongTaskForLyric;
import com.cyrero.music5.providers.WidgetProvider;
import com.cyrero.music5.receiver.WavesIntentReceiver;
import com.cyrero.music5.util.Booth_SessionManager;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.FileManager;
import com.cyrero.music5.util.MixUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PermissionsUtil;
import com.cyrero.music5.util.PlfUtils;
import com.cyrero.music5.util.RemoteViewsUtils;
import com.cyrero.music5.util.Util;
import com.cyrero.music5.widget.striptab.CustomToast;
import com.evlevan.common.djmix.DjMixSession;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.service.MixEngineService;
import com.evlevan.common.utils.BluetoothUtils;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.base.util.DownloadManager;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.IDownloader;
import com.ralsadex.mie.downloader.MusicDownloader;
import com.ralsadex.mie.downloader.util.DLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MusicService extends MixEngineService {

	/**
	 * Static so getBluetoothA2dpReference can read it without an instance. The field stays null
	 * until registerA2dpServiceListener runs with the Bluetooth toggle enabled. Inside, the
	 * reference holds null until the proxy connects, and again after it disconnects.
	 */
	private static AtomicReference<BluetoothA2dp> mBluetoothA2dp;

	private WavesIntentReceiver mWavesIntentReceiver = new WavesIntentReceiver();

	/**
	 * Public and cached. The compat branch of buildNotification creates it once and later only
	 * swaps its views, extras and flags, while the default branch rebuilds it on every call.
	 */
	public Notification notification = null;

	@Override
	public void onCreate() {
		super.onCreate();
		NLog.d("MusicService", "MusicService onCreate");

		Booth_SessionManager.create(this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The sync runs only while SETTING_FIRST_LAUNCH is unset or true. Where runtime
		// permissions are checked, it also needs external-storage read permission, so a first
		// launch without that permission skips the sync here.
		if (PermissionsUtil.shouldCheckPermissions()) {
			if (sharedPrefs.getBoolean(Utils.SETTING_FIRST_LAUNCH, true) 
					&& PermissionsUtil.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) 
			{
				syncDatabase();
			}
		} else {
			if (sharedPrefs.getBoolean(Utils.SETTING_FIRST_LAUNCH, true)) {
				syncDatabase();	
			}
		}

		// Returns at once unless the Bluetooth toggle is enabled, in which case the proxy arrives
		// later through a callback.
		registerA2dpServiceListener();
		// All three actions are handled by mReceive. This registration must be matched by
		// unregisterReceiver in onDestroy, which throws if the receiver is not registered.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.ACTION_SCREEN_ON_LOCK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.intent.action.downloadLyricPicture");
		registerReceiver(mReceive, intentFilter);
		// The receiver is given the service before it is registered, and onDestroy calls destory
		// before unregistering it, keeping the reverse order.
		mWavesIntentReceiver.init(this);
		registerReceiver(mWavesIntentReceiver, new IntentFilter("com.tct.waves.server"));
	}
	
	/**
	 * Runs the default sync on a new plain thread so onCreate returns without waiting on database
	 * work. No reference to the thread is kept.
	 */
	private void syncDatabase() {		
		new Thread(){			    	
      public void run() {
          super.run(); 
          DatabaseSyncRegister mDBRegister = DatabaseSyncRegister.getInstance(getApplicationContext());
          mDBRegister.syncDatabaseDefault();         
      }
      
    }.start();		
	}

	@Override
	public void onDestroy() {
		Booth_SessionManager.destroy();
		// Goes through the play/pause toggle only when something is playing, since toggling while
		// idle would start playback instead of stopping it.
		if (MixSession.isAnythingPlaying()) {
			MixSession.handlePlayPauseRequest();
		}
		WidgetProvider.updateWidget(this, 0.0);

		unRegisterA2dpServiceListener();

		unregisterReceiver(mReceive);
		mWavesIntentReceiver.destory();
		unregisterReceiver(mWavesIntentReceiver);

		// Before the superclass tears down, writes state 0 into the row with _id 1 at mUri.
		ContentValues values = new ContentValues();
		values.put("state", 0);
		getContentResolver().update(mUri, values, "_id=1", null);

		super.onDestroy();

	}

	static {
		// Loads the native library once, when the class is loaded; the native initializer methods
		// doInitialisation, getRemoteMediaConfiguration and getUniqueAppId depend on it.
		System.loadLibrary("engineInitializer");
	}

	@Override
	protected DjMixSession.DjMixInitializer getDjMixInitializer() {
		return musicDjMixInitializer;
	}

    @Override
    protected void setNextQueueMode() {
        QueueModes.setNextQueueMode();
    }

    @Override
    protected int getCurrentQueueMode() {
        return QueueModes.getCurrentModeIndex();
    }

    @Override
    protected void setCurrentQueueMode(int modeIndex) {
        // In MANUAL mode the request is ignored. Otherwise the index maps through QueueModes, e.g.
        // 1 selects SHUFFELIZE_QUEUE; any index outside 0 to 2 throws when the array is read.
        if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {

            MediaQueue mediaQueue = MediaQueue.getInstance();
            if (mediaQueue != null) {
                mediaQueue.setMode(QueueModes.getModeForIndex(modeIndex));
            }

        }
    }
	
	@Override
	public void onCurrentMediaChanged(MediaInfo media, int deckIndex) {
			// The superclass runs first. Then a toast appears only when the loader reports a
			// nonzero error string id for that deck. A null media skips the toast but is still
			// passed to the ambiance helper.
			super.onCurrentMediaChanged(media, deckIndex);

			NLog.d("MusicService",
					"onCurrentMediaChanged deckIndex:" + deckIndex 
					+ " title:" + (media != null ? media.title + ","
									+ media.durationMs : ""));

			if (media != null) {
				int loadErrorString = MixSession.getInstance().mediaLoader().getLoadErrorString(deckIndex);
				if (loadErrorString != 0) {
					Utils.showToast(this, loadErrorString);
				}
			}

			MusicUtils.manageArkamysAmbiance(this, media);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected Notification buildNotification() {
		// Returns null without a context, or when a queue exists but is empty; a null queue does
		// not stop the build.
		if (this.getApplicationContext() == null) {
			return null;
		}
		if (MediaQueue.getInstance() != null) {
			if (MediaQueue.getInstance().getCount() <= 0){
				return null;
			}
		}
		MediaInfo mediaInfo =null;

        // With no current media, mediaInfo stays null and the default branch shows the mode title
        // instead of track details.
        if(MediaQueue.currentMedia!=null){
        	  mediaInfo = MediaQueue.currentMedia.getCurrentMedia();
        }


        // Two layouts: the platform MediaStyle builder when PlfUtils selects the default
        // notification, otherwise a compat builder with custom RemoteViews.
        if (PlfUtils.useDefaultNotification( this ) ){

    		Notification.Builder mBuilder = new Notification.Builder( this );
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            mBuilder.setSmallIcon(R.drawable.icon_notification);
            
            // Each action gets its own request code: 1 for play or pause, which share it because
            // only one is added, 2 for next, 3 for previous and 4 for quit. Distinct codes keep
            // the pending intents from replacing each other.
            PendingIntent stopIntent = createPendingAction("action_quit", this,4, MusicService.class);
    		mBuilder.setDeleteIntent(stopIntent);

            Intent resultIntent = new Intent(getApplicationContext(), BaseMusicPlayerActivity.class);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            // Ongoing only while playing, so a paused notification can be swiped away, which fires
            // the quit intent set as delete intent above.
            mBuilder.setOngoing(MixSession.isAnythingPlaying());
            mBuilder.setShowWhen(false);
            mBuilder.setContentIntent(resultPendingIntent);
 	        if (mediaInfo != null) {
 	        	mBuilder.setContentTitle(mediaInfo.title);
 	        	
	            String artist = mediaInfo.artist;
	            // The literal "<unknown>" artist is replaced by the localized unknown string; a
	            // null artist is passed through unchanged.
	            if (artist!= null && artist.equals("<unknown>")) {
	            	artist = getResources().getString(R.string.unknown);
	            }
 	        	mBuilder.setContentText(artist);
 	        	String artworkPath = mediaInfo.artworkPath;
 	    		// A null or empty path uses the default cover. Otherwise the file is decoded
 	    		// directly, and an unreadable file yields a null bitmap.
 	    		if (TextUtils.isEmpty(artworkPath)){
 	    			mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_cover_list));
 	    		}else{
 	    			mBuilder.setLargeIcon(BitmapFactory.decodeFile(artworkPath));
 	    		}

            	Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            	// Indices 0, 1 and 2 refer to actions in the order they are added below: previous,
            	// play or pause, next. Adding or reordering actions must keep these indices valid.
            	mediaStyle.setShowActionsInCompactView(0,1,2);
            	mBuilder.setStyle(mediaStyle);
 	            
 	            PendingIntent previousPendingIntent2 = createPendingAction("action_previous", this,3, MusicService.class);
                mBuilder.addAction(R.drawable.notification_previous_white,"Previous", previousPendingIntent2);


    			// Exactly one of pause or play is added, so compact slot 1 is always the toggle.
    			if (MixSession.isAnythingPlaying()) {
                    PendingIntent pausePendingIntent = createPendingAction("action_pause", this,1, MusicService.class);
                    mBuilder.addAction(R.drawable.notification_pause_white, "Pause", pausePendingIntent);
                } else {
                    PendingIntent playPendingIntent = createPendingAction("action_play", this,1, MusicService.class);
                    mBuilder.addAction(R.drawable.notification_play_white, "Play", playPendingIntent);
                }

                PendingIntent nextPendingIntent = createPendingAction("action_next", this,2, MusicService.class);
                mBuilder.addAction(R.drawable.notification_next_white,"Next", nextPendingIntent);
 	            
            } else {
 	        		// With no current media, the title is the application name and the text
 	        		// formats the current mode name into dj_mode_title. Only one action exists, so
 	        		// the compact view shows index 0.
 	        		mBuilder.setContentTitle(DjMixSession.getApplicationName());
 	                mBuilder.setContentText(String.format(this.getApplicationContext().getResources().getString(R.string.dj_mode_title), MixSession.getCurrentModeName(this) ));

	                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_cover_list));

            		Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
                	mediaStyle.setShowActionsInCompactView(0);
                	mBuilder.setStyle(mediaStyle);
                    if (MixSession.isAnythingPlaying()) {
                        PendingIntent pausePendingIntent = createPendingAction("action_pause", this,1, MusicService.class);
                        mBuilder.addAction(R.drawable.notification_pause_white, "Pause", pausePendingIntent);
                    } else {
                        PendingIntent playPendingIntent = createPendingAction("action_play", this,1, MusicService.class);
                        mBuilder.addAction(R.drawable.notification_play_white, "Play", playPendingIntent);
                    }

 	        }
            notification =  mBuilder.build();

        } else {
			// The compat notification is built only once; later calls reuse it and refresh its
			// parts in the else branch.
			if (notification == null) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setLocalOnly(true)
						.setSmallIcon(R.drawable.icon_notification)
						.setOngoing(MixSession.getInstance().autoMixEngine().isAutomixStarted());
				
				if (Utils.hasLollipop()) {
					mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	
					mBuilder.setCategory(Notification.CATEGORY_TRANSPORT);
					if (mediaInfo != null && mediaInfo.artworkPath != null) {
						mBuilder.setLargeIcon(BitmapFactory.decodeFile(mediaInfo.artworkPath));
						Bundle extras = new Bundle();
						// Artwork is set as the large icon and also passed as the background image
						// URI extra.
						extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, mediaInfo.artworkPath);
						mBuilder.setExtras(extras);
					}
				}

				notification = mBuilder.build();
	
				// Both layouts are filled by the same helper from mediaInfo, which may be null.
				RemoteViews bigViews = new RemoteViews(getPackageName(),R.layout.layout_notification_big);
				RemoteViewsUtils.updateMusic5RemoteViews(notification, bigViews, this, mediaInfo, 0, false);
	
				RemoteViews views = new RemoteViews(getPackageName(),R.layout.layout_notification);
				RemoteViewsUtils.updateMusic5RemoteViews(notification, views, this, mediaInfo, 0, false);
	
				Intent resultIntent = new Intent(getApplicationContext(),BaseMusicPlayerActivity.class);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1,resultIntent, PendingIntent.FLAG_IMMUTABLE);
				PendingIntent stopIntent = createPendingAction("action_quit", this,4, MusicService.class);
	
				notification.bigContentView = bigViews;
				notification.contentView = views;
				notification.contentIntent = resultPendingIntent;
				notification.deleteIntent = stopIntent;
			} else {
				// Both views are inflated fresh and refilled with the current media.
				notification.contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
				notification.bigContentView = new RemoteViews(getPackageName(), R.layout.layout_notification_big);
				RemoteViewsUtils.updateMusic5RemoteViews(notification, notification.bigContentView, this, mediaInfo, 0, false);
				RemoteViewsUtils.updateMusic5RemoteViews(notification, notification.contentView, this, mediaInfo, 0, false);
	
				// Extras are replaced only when artwork is known; otherwise the extras from an
				// earlier call stay in place.
				if (Utils.hasLollipop() && (mediaInfo != null) && (mediaInfo.artworkPath != null)) {
					Bundle extras = new Bundle();
					extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, mediaInfo.artworkPath);
					notification.extras = extras;
				}
	
				if (MixSession.isAnythingPlaying()) {
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
				} else {
					notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
				}

				// force update
				notification.when = System.currentTimeMillis();
			}

		}
		return notification;
	}

	private MusicDjMixInitializer musicDjMixInitializer = new MusicDjMixInitializer(this);

	/**
	 * Queue modes cycle in array order LOOPED, SHUFFELIZE_QUEUE, REPEAT_ONETRACK and back to
	 * LOOPED; a mode's index is its position in this array.
	 */
	public static class QueueModes {
		private static final String TAG = PortraintPlayerViewPageFragment.TAG;
		private static MediaQueue.QueueMode[] queueModes = { MediaQueue.QueueMode.LOOPED,
				MediaQueue.QueueMode.SHUFFELIZE_QUEUE, MediaQueue.QueueMode.REPEAT_ONETRACK };

		public static MediaQueue.QueueMode getNextMode() {
			// From REPEAT_ONETRACK at index 2, the next index is 3, which is not less than the
			// length 3, so it wraps to 0 and returns LOOPED. A mode absent from the array gives
			// index -1, so the next one is LOOPED too.
			int nextModeIndex = getCurrentModeIndex() + 1;

			if (nextModeIndex >= queueModes.length) {
				nextModeIndex = 0;
			}
			return queueModes[nextModeIndex];

		}

		public static int getCurrentModeIndex() {
			// Calls getMode on MediaQueue.getInstance() directly, so a queue instance must exist
			// before this is called.
			MediaQueue.QueueMode queueMode = MediaQueue.getInstance().getMode();
			return Arrays.asList(queueModes).indexOf(queueMode);
		}

		public static MediaQueue.QueueMode getModeForIndex(int index) {
			return queueModes[index];
		}
		
		public static void setNextQueueMode(){
			  NLog.d(TAG, "setNextQueueMode = " + MixSession.getCurrentMode() );
			  // In MANUAL mode the queue mode is left as it is; otherwise a null queue is skipped.
			  if (MixSession.getCurrentMode() != MixSession.Mode.MANUAL) {
		
				MediaQueue mediaQueue = MediaQueue.getInstance();
		
				NLog.d(TAG, "setNextQueueMode queue = " + mediaQueue );
				if (mediaQueue != null) {
					NLog.d(TAG, "setNextQueueMode getNextMode()");
					mediaQueue.setMode(QueueModes.getNextMode());
				}
		
			  }
			}

	}

	/**
	 * Session hooks for the mix engine. initMixSessionClass sets the sample folders and record
	 * folder, initMixSessionInstance applies preferences and engine parameters, and
	 * exitMixSessionInstance drops the preference listener that the instance hook registered.
	 */
	private class MusicDjMixInitializer implements DjMixSession.DjMixInitializer,
			SharedPreferences.OnSharedPreferenceChangeListener {

		private Context context;

		public MusicDjMixInitializer(Context context) {
			super();
			this.context = context;
		}

		@Override
		public native void doInitialisation();

		@Override
		public void initMixSessionClass() {

			// The folder names are passed as plain names, not paths.
			String[] specialFolders = new String[] { "Samples", "DrumLoops" };
			MixSession.setSampleDirs(specialFolders);
			MixSession.setRecordDir("MixRecords");
		}

		@Override
		public void initMixSessionInstance() {
			SharedPreferences sharedPrefs = PreferenceManager .getDefaultSharedPreferences(context);

			// Apply arkamys ambiance preference on auto engine
			onSharedPreferenceChanged(sharedPrefs, "preference_arkamys_ambiance");	
			// Register auto engine parameterized by arkamys ambiance preference
			sharedPrefs.registerOnSharedPreferenceChangeListener(this);

			// Engine parameters are applied only when both the DJ-mix instance and its engine
			// exist. Decks 0 and 1 get the same pitch range.
			if (MixSession.getDjMixInstance() != null && MixSession.getDjMixInstance().engine() != null) {

				MixSession.getDjMixInstance().engine().setSyncMode(4);
				double default_pitch_range = 1;
				MixSession.getDjMixInstance().player().setPlayerParameter(0, IMixPlayer.Parameters.PITCH_RANGE, default_pitch_range);
				MixSession.getDjMixInstance().player().setPlayerParameter(1, IMixPlayer.Parameters.PITCH_RANGE, default_pitch_range);

				MixSession.getDjMixInstance().analyser().setAnalysisFlags(0, 8, false);
				MixSession.getDjMixInstance().analyser().setAnalysisFlags(0, 16, false);

				MixSession.getDjMixInstance().analyser().setAnalysisFlags(1, 64, true);
				MixSession.getDjMixInstance().analyser().setAnalysisFlags(0, 64, true);

				MixSession.getDjMixInstance().mediaLoader().setSetAutoCue(false);

				MixSession.getDjMixInstance().recorder().setLimitDuration(true);
				// The master volume goes through MixSession.getInstance() rather than the DJ-mix
				// instance used above.
				MixSession.getInstance().mixer().setMixerParameter(IMixMixer.Parameters.MASTER_VOL, 1.0);
			}
		}

		@Override
		public void exitMixSessionInstance() {
			SharedPreferences sharedPrefs = PreferenceManager .getDefaultSharedPreferences(context);
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public native String[][] getRemoteMediaConfiguration();

		@Override
		public String getMode() {
			// Returns the same resource string that getMixSessionModesAllowedMode compares
			// against.
			return context.getResources().getString(R.string.self_music_mode);
		}

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
		}

		@Override
		public native String getUniqueAppId();

	}


	public static boolean isArkamysAvailable(final Context context) {
		// Returns false for any context.
		return false;
	}

	public static boolean isRemoteProviderAvailable(final Context context) {
		// Returns false for any context, so the two checks below return false before reading
		// platform settings.
		return false;
	}
	
	public static boolean isSoundcloudEnabled(final Context context) {
        if (!isRemoteProviderAvailable(context)) {
            return false;
        }

        return PlfUtils.getBoolean(context, "def_Music_Soundcloud_support");
    }

    public static boolean isRdioEnabled(final Context context) {
        if (!isRemoteProviderAvailable(context)) {
            return false;
        }
        return PlfUtils.getBoolean(context, "def_Music_Rdio_support");
    }

	private void registerA2dpServiceListener() {
		if (!BluetoothUtils.isToggleEnabled()) {
			return;
		}
		// A new reference is made on each registration; the listener callbacks read the static
		// field when they fire.
		mBluetoothA2dp = new AtomicReference<BluetoothA2dp>();

		// Establish connection to the proxy.
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(MusicService.this, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				mBluetoothA2dp.set((BluetoothA2dp) proxy);
			}

			@Override
			public void onServiceDisconnected(int profile) {
				mBluetoothA2dp.set(null);
			}
		}, BluetoothProfile.A2DP);
	}

	private void unRegisterA2dpServiceListener() {
		if (!BluetoothUtils.isToggleEnabled()) {
			return;
		}
		// Closes whatever proxy is held, possibly null if it never connected, and then clears the
		// field so getBluetoothA2dpReference returns null.
		BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp.get());
		mBluetoothA2dp = null;
	}

	public static BluetoothA2dp getBluetoothA2dpReference() {
		// Null when the toggle was disabled at registration, before connection, after
		// disconnection or after unregistering.
		return mBluetoothA2dp == null ? null : mBluetoothA2dp.get();
	}

	@Override
	public MixSession.Mode[] getMixSessionModesAllowedMode() {
		// Compared case-insensitively: MODE_NORMAL allows AUTOMIX and NORMAL, MODE_LITE allows
		// only NORMAL, and any other value allows all three modes.
		String appMode = getResources().getString(R.string.self_music_mode);
		MixSession.Mode[] allowedModes;
		if ("MODE_NORMAL".equalsIgnoreCase(appMode)) {
			allowedModes = new MixSession.Mode[] { MixSession.Mode.AUTOMIX, MixSession.Mode.NORMAL };
		} else if ("MODE_LITE".equalsIgnoreCase(appMode)) {
			// The lite mode has no DJ mode
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// This runs on every call in lite mode, and commit writes synchronously before the
			// modes are returned.
			sharedPrefs.edit().putBoolean("preference_dj_mode", false).commit();
			allowedModes = new MixSession.Mode[] { MixSession.Mode.NORMAL };
		} else {
			allowedModes = new MixSession.Mode[] { MixSession.Mode.NORMAL, MixSession.Mode.AUTOMIX,
					MixSession.Mode.MANUAL };
		}
		return allowedModes;
	}
	
    @Override
    protected Class<? extends AppWidgetProvider> getWidgetClass() {
        return WidgetProvider.class;
    }
    
    /**
     * Set by startDownLoad and handed to each keyword search made by sendRequest.
     */
    private ILoadData mListener;
   private IDownloadData mLyricListener1;
	private LiveMusicSearchSongByKeywordTask liveSearchSongTask;
	/**
	 * Fields from mode through lrc hold the current cursor row; startDownloadLyricPicture
	 * overwrites them for each row, and the download callbacks read them later.
	 */
	private int mode = 0;
	private String song_id;
	private String title;
	private String artist;
	private String artworkpath;
	private String lrc;
	// What is missing for the current track and has to be downloaded
	private static final int LYRICMODE = 1;
	private static final int PICTUREMODE = 2;
	/**
	 * LRCPICMODE means both items are missing; a mode of 0 means nothing is missing and the row is
	 * skipped.
	 */
	private static final int LRCPICMODE = 3;
	private List<LiveMusicSearchSongBean> myDatas;
	/**
	 * Holds the noConnectivity extra from the last connectivity broadcast, and is true until one
	 * arrives.
	 */
	private boolean isBreak = true;
	/**
	 * Handles the three actions registered in onCreate; each action leads to one of the branches
	 * below.
	 */
	private BroadcastReceiver mReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.ACTION_SCREEN_ON_LOCK"))
				mHandler.post(mStartActivityRunnable);
			else if(action.equals("android.intent.action.downloadLyricPicture")){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The walk starts only while download_lyric_picture is true. cursorMoveToLast sets
				// it back to false after the last row, so a full pass runs once until the
				// preference is set again.
				boolean two_G_Allowed = sharedPreferences.getBoolean("download_lyric_picture",false);
				if(two_G_Allowed){
					startDownLoad(context);
				}
			}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
				DLog.v("网络变化");
				// A missing extra defaults to false, which is treated as connected.
				isBreak  = intent.getBooleanExtra("noConnectivity", false);
				if(!isBreak){
					Intent intent2 = new Intent();
					intent2.setAction("android.intent.action.downloadLyricPicture");
					// The broadcast returns to mReceive, which still checks the preference, so the
					// walk restarts after reconnecting only when downloads are enabled.
					getApplication().sendBroadcast(intent2);
				}
			}
		}

	};

	Runnable mStartActivityRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(MusicService.this, ScreenLockActivity.class);			
			// NEW_TASK is needed to start an activity from the application context; the other
			// flags bring an existing instance to the top and keep it out of recents.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					 | Intent.FLAG_ACTIVITY_CLEAR_TOP
					 | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
			);
			getApplication().startActivity(intent);
		}
	};

	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads KeyWord when it runs, so the last value set by beginSearch is used.
			sendRequest(KeyWord);
		}
	};

	private String KeyWord;
	private Handler mHandler = new Handler();

	
	/**
	 * Debounces searches: any pending search is removed and a new one is posted 1000 ms later.
	 * Three calls within a second therefore yield one request, made with the last keyword.
	 */
	private void beginSearch(String KeyWords) {

		KeyWord = KeyWords;
		mHandler.removeCallbacks(searchRunnable);
		mHandler.postDelayed(searchRunnable, 1000);

			KeyWord = KeyWords;

	}
	
	private void sendRequest(String searchKeyWord) {
		// The previous search task is cancelled first, so only the latest search should reach
		// mListener.
		cancelTask(liveSearchSongTask);
		liveSearchSongTask = new LiveMusicSearchSongByKeywordTask(
				getApplicationContext(), mListener, searchKeyWord, "1");
		liveSearchSongTask.executeMultiTask();
	}

	protected void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null) {
			task.cancel(true);
		}
	}
	
    /**
     * True only when positioned on the last row; false on an empty cursor.
     */
    public boolean cursorFlag(Cursor cursor) {
		return cursor.isLast();
		
	}
	
	/**
	 * Branches on Util.getNetworkType(), which is read up to three times. Type 0 shows an error
	 * toast and ends the walk. Type 2 ends it with a toast when try_WLAN_only is set, and proceeds
	 * otherwise. Type 1 proceeds, and any other value ends the walk silently.
	 */
	public void netWorkType(Cursor cursors) {
		SharedPreferences sharedPreferences = PreferenceManager .getDefaultSharedPreferences(getApplicationContext());
		if(Util.getNetworkType() == 0){
			CustomToast.showToast(getApplicationContext(),
					R.string.tip_download_network_error, Toast.LENGTH_LONG, 80);
			closeWalkCursor(cursors);
		}else if (Util.getNetworkType() == 2) {
			if(sharedPreferences.getBoolean("try_WLAN_only", false)){
				CustomToast.showToast(getApplicationContext(), R.string.settings_open_WLAN,
						Toast.LENGTH_LONG, 80);
				closeWalkCursor(cursors);
			}else{
				startDownloadLyricPicture(cursors);
			}
		} else if (Util.getNetworkType() == 1) {
			startDownloadLyricPicture(cursors);
		} else {
			closeWalkCursor(cursors);
		}
	}
	
	/**
	 * Reads the current row and looks up the lyric file by title and artist to pick a mode. Both
	 * missing gives LRCPICMODE, a missing portrait alone gives PICTUREMODE, and a missing lyric
	 * alone gives LYRICMODE. For example, a null artist_portrait with an existing lyric gives
	 * PICTUREMODE, and a search by title follows.
	 */
	public void startDownloadLyricPicture(Cursor cursors) {

		// A null or empty cursor ends the walk by closing it.
		if (cursors != null && cursors.getCount() != 0) {
			mode = 0;
			song_id = cursors.getString(cursors.getColumnIndex("audio_id"));
			title = cursors.getString(cursors.getColumnIndex("title"));
			artist = cursors.getString(cursors.getColumnIndex("artist"));
			artworkpath = cursors.getString(cursors.getColumnIndex("artist_portrait"));

			lrc = FileManager.readLrcFileBySongTitleAndArtist(title, artist);
		     if (artworkpath == null && lrc == null) {
					mode = LRCPICMODE;
				}else{
					if(artworkpath == null){
						mode = PICTUREMODE;
					}else if(lrc == null){
						mode = LYRICMODE;
					}
				}
				if (mode != 0) {
					beginSearch(title);
				} else {
					final Cursor nextCursor = cursors;
					// Complete rows advance through a posted message rather than a direct call, so
					// a long run of them does not deepen the stack through cursorMoveToLast and
					// netWorkType.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							cursorMoveToLast(nextCursor);
						}
					});
				}
		} else {
			closeWalkCursor(cursors);
		}
	}

	private void closeWalkCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Advances the walk by one row. On the last row it clears download_lyric_picture and closes
	 * the cursor; otherwise it moves to the next row and checks the network again.
	 */
	public void cursorMoveToLast(Cursor cursor) {
		if (cursorFlag(cursor)) {
			SharedPreferences sPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = sPreferences.edit();
			edit.putBoolean("download_lyric_picture", false);
			edit.commit();
			closeWalkCursor(cursor);
		} else {
			cursor.moveToNext();
			netWorkType(cursor);
		}
	}
	
	
	private void startDownLoad(Context context) {

		
		// artwork is queried but not read; the walk uses audio_id, title, artist and
		// artist_portrait.
		String detail_info[] = {"audio_id", "artwork", "title", "artist", "artist_portrait"};
		
		final Cursor cursor = context.getContentResolver().query(
				MusicMediaDatabaseHelper.Media.CONTENT_URI, detail_info, null, null, null);
		 // The walk starts at the first row, and the listener below captures this cursor for every
		 // later step.
		 cursor.moveToFirst();
		mListener = new ILoadData() {

			@Override
			public void onLoadSuccess(int dataType, @SuppressWarnings("rawtypes") List datas) {
				myDatas = datas;
				DownloadManager.getInstance(
						Music5Application.getInstance()).getDownloader();
				// Only the first result bean is examined; no songs in it means the row is skipped.
				if(myDatas.get(0).songs.size() == 0){
					cursorMoveToLast(cursor);
					return;
				}
				for (int j = 0; j < myDatas.get(0).songs.size(); j++) {
					// The first song whose artist_name exactly equals the row's artist is chosen.
					// return ends the loop so that the cursor advances only from the detail
					// callbacks; no match advances it after the loop.
					if (artist.equals(myDatas.get(0).songs.get(j).artist_name)) {
					
						mLyricListener1 = new IDownloadData() {

							@Override
							public void onLoadSuccess(int dataType,
									@SuppressWarnings("rawtypes") List datas,
									boolean isBatchDownload,
									boolean isDownloadMusic) {
								final List<SongDetailBean> list = datas;
								IDownloader downloader = DownloadManager
										.getInstance(
												Music5Application
														.getInstance())
										.getDownloader();
								// Each branch ends with cursorMoveToLast, so every outcome moves
								// the walk on. Mode 0 never reaches here because such rows skip
								// the search.
								switch (mode) {
								case LYRICMODE:
									// A lyric is fetched only when the detail carries lyric text
									// and no lyric file exists for that song name and artist.
									if (!TextUtils.isEmpty(list.get(0).lyric)) {
										if(!FileManager.isLrcFileExisted2(list.get(0).song_name,list.get(0).artist_name)){
											downloader.startLyricDownload(list.get(0).lyric,
													MixUtil.generateLiricFileName(
															list.get(0).song_name,
															list.get(0).artist_name));
											cursorMoveToLast(cursor);
										}else{
											cursorMoveToLast(cursor);
										}
									}else{
										cursorMoveToLast(cursor);
									}
									break;
								case PICTUREMODE:

									// The picture task copies its fields from the first detail
									// entry, and its URL comes from listen_file through
									// Util.getMediaUrl.
									DownloadTask downloadTask = new DownloadTask();
									downloadTask.mStatus = MusicDownloader.STATUS_PICTURE;
									downloadTask.mKey = list.get(0).song_id;
									downloadTask.mName = list.get(0).song_name;
									downloadTask.song_name = list.get(0).song_name;
									downloadTask.mUrl = Util.getMediaUrl(list
											.get(0).listen_file);
									downloadTask.artist_name = list.get(0).artist_name;
									downloadTask.album_logo = list.get(0).album_logo;
									downloadTask.album_name = list.get(0).album_name;
									downloadTask.artist_logo = list.get(0).artist_logo;
									downloadTask.length = list.get(0).length;
									downloadTask.isLyric = false;
									downloader.startPictureDownload(downloadTask);
									cursorMoveToLast(cursor);
									break;
								case LRCPICMODE:
									// Both are missing, so the picture download starts first,
									// followed by the same lyric check as in LYRICMODE.
									DownloadTask downloadTask2 = new DownloadTask();
									downloadTask2.mStatus = MusicDownloader.STATUS_PICTURE;
									downloadTask2.mKey = list.get(0).song_id;
									downloadTask2.mName = list.get(0).song_name;
									downloadTask2.song_name = list.get(0).song_name;
									downloadTask2.mUrl = Util.getMediaUrl(list
											.get(0).listen_file);
									downloadTask2.artist_name = list.get(0).artist_name;
									downloadTask2.album_logo = list.get(0).album_logo;
									downloadTask2.album_name = list.get(0).album_name;
									downloadTask2.artist_logo = list.get(0).artist_logo;
									downloadTask2.length = list.get(0).length;
									downloadTask2.isLyric = false;
									downloader.startPictureDownload(downloadTask2);
									if (!TextUtils.isEmpty(list.get(0).lyric)) {
										if(!FileManager.isLrcFileExisted2(list.get(0).song_name,list.get(0).artist_name)){
											downloader.startLyricDownload(list.get(0).lyric,
													MixUtil.generateLiricFileName(
															list.get(0).song_name,
															list.get(0).artist_name));
											cursorMoveToLast(cursor);
										}else{
											cursorMoveToLast(cursor);
										}
										}else{
										cursorMoveToLast(cursor);
									}
									break;
								default:
									break;
								}

							}

							@Override
							public void onLoadFail(int dataType,String message) {
								// A failed detail request still advances, so one bad row does not
								// stop the walk.
								cursorMoveToLast(cursor);

							}

						};
						LiveMusicSongTaskForLyric songTask = new LiveMusicSongTaskForLyric(
								getApplicationContext(), mLyricListener1,
								myDatas.get(0).songs.get(j).song_id,
								true, true);
						songTask.executeMultiTask();
						return;
					}
				}
				cursorMoveToLast(cursor);
			}

			@Override
			public void onLoadFail(int dataType,String message) {
				// A failed search also advances to the next row.
				cursorMoveToLast(cursor);
			}

		};
		// Starts the walk at the first row, after mListener is set so the first search has a
		// listener.
		netWorkType(cursor);
		
	}
}
