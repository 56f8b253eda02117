/*
 * Keeps a media-button listener alive so that a button press can start the separate MusicService
 * in background-play mode. Each onStartCommand recreates the listener: a MediaSession on Lollipop
 * and later, otherwise remoteControlClientManager registered as a broadcast receiver. When a press
 * launches MusicService, the listener is released, and onDestroy releases it too before starting
 * this service again. The ServiceConnection binds to MusicService and tells it to quit when it
 * reports being in the background.
 */
package com.cyrero.music5.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.evlevan.common.service.IMusicService;
import com.evlevan.common.utils.RemoteControlClientManager;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class MyMusicService extends Service {

	private static final String TAG = "MyMusicService";
	/**
	 * Used only on Lollipop and later; null until initSession first runs there.
	 */
	private MediaSession mMediaSession;
	/**
	 * On versions before Lollipop this is the registered media-button receiver and is also passed
	 * to registerMediaControlClient.
	 */
	private RemoteControlClientManager remoteControlClientManager = new RemoteControlClientManager();
	
	@Override
	public void onCreate() {
		super.onCreate();
		NLog.i(TAG, "onCreate()");
	}	
	
	@SuppressLint("NewApi")
	private void doStartService(boolean needContinue) {
		// MusicService is launched only when it is not already running, so a repeat press just
		// logs; after a launch this service stops listening for buttons until initSession runs
		// again.
		if (!isServiceRunning(getApplicationContext(), MusicService.class.getName())) {
			Intent mIntent = new Intent(this, MusicService.class);
			mIntent.setAction("action_mix_play_bg");
			// The button callback always passes true for needContinue.
			mIntent.putExtra("mix_play_bg", needContinue);
			startService(mIntent);
			NLog.i(TAG, "---startService(MusicService)---");
			//release MediaSession
			releaseSession();
		}
	}
	
	private void doStopService() {
		// "action_quit" is sent only while MusicService is running, so a stopped service is not
		// started just to be told to quit.
		if (isServiceRunning(getApplicationContext(), MusicService.class.getName())) {
			Intent mIntent = new Intent(getApplicationContext(), MusicService.class);
			mIntent.setAction("action_quit");
			startService(mIntent);
			NLog.i(TAG, "doStopService() ---ACTION_QUIT---");
		}
	}

	/***
	 * release MediaSession
	 */
	@SuppressLint("NewApi")
	private void releaseSession() {
		// unregisterReceiver throws if the receiver is not registered, for example when this runs
		// twice; that exception is caught and logged.
		if(Utils.hasLollipop()) {
			if(mMediaSession != null) {
				mMediaSession.release();
			}
		}else {
			if(remoteControlClientManager != null) {
				try {
					unregisterReceiver(remoteControlClientManager);
					remoteControlClientManager.unRegisterMediaControlClient(this);
				} catch (Exception e) {
					NLog.e(TAG, "msg : " +e.getMessage());
				}
			}
			
		}
	}
	
	@SuppressLint("NewApi")
	private void initSession() {
		if(Utils.hasLollipop()) {
			NLog.i(TAG, "initSession() is Lollipop" );
			// Releasing any earlier session first leaves one active session after repeated
			// onStartCommand calls, not several.
			if(mMediaSession != null) {
				mMediaSession.release();
			}
			mMediaSession = new MediaSession(getApplicationContext(),"MixListener");
			mMediaSession.setCallback(new MediaSession.Callback() {
				@Override
				public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
					NLog.i(TAG, "---onMediaButtonEvent---" );
					Bundle bundle = mediaButtonIntent.getExtras();
					Object extra = bundle.get(Intent.EXTRA_KEY_EVENT);
					// Only key-down starts MusicService and the matching key-up is ignored, so one
					// press triggers one start attempt.
					if(((KeyEvent) extra).getAction() == KeyEvent.ACTION_DOWN) {
						doStartService(true);
					}
					
					return super.onMediaButtonEvent(mediaButtonIntent);
				}
			});
			mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mMediaSession.setActive(true);
		} else {
			NLog.i(TAG, "initMediaSession() is not Lollipop" );
			if(remoteControlClientManager != null) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
				// The priority orders this receiver ahead of lower-priority ones, and the category
				// limits matches to media-button intents carrying this package name.
				filter.setPriority(10000);
				filter.addCategory(getApplication().getPackageName());
			    registerReceiver(remoteControlClientManager, filter);
			    remoteControlClientManager.registerMediaControlClient(this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NLog.i(TAG, "onStartCommand()");
		initSession();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand and so initSession again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		NLog.i(TAG, "onDestroy()");
		releaseSession();
		super.onDestroy();
        // Starting the service again after teardown brings it back, and its onStartCommand
        // re-registers the listener.
        startService(new Intent(this,MyMusicService.class));
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The connection is unbound after this single check in every branch, so each bind
			// answers one question and ends.
			IMusicService sevice = IMusicService.Stub.asInterface(service);
			if(null != sevice) {
				try {
					if(sevice.isInBackground()) {
						doStopService();
					} 
				} catch (RemoteException e) {
					NLog.e(TAG, "Exception : " + e.getMessage());
				}finally{
					unbindService(conn);
				}
				
			}else{
				unbindService(conn);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	private void connectToMusicService(Context mContext) {
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates MusicService if needed; the reply comes back in
		// conn.onServiceConnected.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 120 running services are examined, and names are compared case-insensitively
		// against the full class name, such as MusicService.class.getName().
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(120);
		if (serviceList != null && serviceList.size() > 0) {
			for (int i=0; i<serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equalsIgnoreCase(className)) {
					isRunning = true;
					break;
				}
			}
		}
		NLog.i(TAG, "isServiceRunning() name:" + className + " result:" + isRunning);
		return isRunning;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
