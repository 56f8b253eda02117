/*
 * Keeps one process-wide instance that holds a list of listeners. Callers add or remove listeners,
 * and wantToPlaySomething calls each registered listener's wantToPlay in the order they were
 * added. The context from the first getInstance call is the one stored.
 */
package com.cyrero.music5.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class WantToPlay {

	
	public interface WantToPlayListener{
		public void wantToPlay();
	}

	private static String TAG = "WantToPlay";
	private static volatile WantToPlay mWantToPlay = null;
	private ArrayList<WantToPlayListener> mWantToPlayObvList;
	private Context mContext;
	
	private WantToPlay(Context context) {
		mContext = context;
		mWantToPlayObvList = new ArrayList<WantToPlayListener>();
		mWantToPlayObvList.clear();
	}
	
	/**
	 * Synchronized so only one instance is created; the context passed on any later call is
	 * ignored.
	 */
	public static synchronized WantToPlay getInstance(Context context) {
		if (mWantToPlay == null) {
			mWantToPlay = new WantToPlay(context);
		}
		return mWantToPlay;
	}
	
	public void registWantToPlayObv(WantToPlayListener obv) {
		if (mWantToPlayObvList == null){
			Log.d(TAG, " mWantToPlayObvList == null");
		}
		// A listener already in the list, as judged by equals, is not added again, so it is
		// notified once per broadcast.
		if (mWantToPlayObvList != null && mWantToPlayObvList.contains(obv)){
			Log.d(TAG, " already register");
			return;
		}
		mWantToPlayObvList.add(obv);
	}
	
	public void unregistWantToPlayObv(WantToPlayListener obv) {
		if (mWantToPlayObvList == null){
			Log.d(TAG, " mWantToPlayObvList == null");
		}
		// Removing a listener that was never registered does nothing.
		if (mWantToPlayObvList != null && mWantToPlayObvList.contains(obv)){
			mWantToPlayObvList.remove(obv);
		}
	}
	
	public void wantToPlaySomething(){
		if (mWantToPlayObvList == null){
			Log.d(TAG, " mNetworkChangeObvList == null");
		}else{
			// With no listeners registered, the loop body never runs.
			for(int i = 0; i < mWantToPlayObvList.size(); i++){
				mWantToPlayObvList.get(i).wantToPlay();
			}
		}
		
	}
}
