/*
 * Reacts to connectivity changes and to a custom launch action, unless the app is in lite mode. It
 * asks DeezerUtil.showChargeWarningOrMobileDataDialog for a result code and tells the
 * NetWrokChangeManager singleton whether the network can be used. For code 1 with the app in the
 * foreground, it schedules a message on a static handler; three seconds later the handler either
 * opens AuditiontDialogActivity while a non-local track plays or shows a centred warning toast. A
 * new event within that delay cancels the pending message, so only the last one fires.
 */
package com.cyrero.music5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.AuditiontDialogActivity;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Counts scheduled warnings; used only for logging.
	 */
	static   int count=0;
	public static final String TAG ="ConnectionChangeReceiver";
    private final String LAUNCH_ACTION="com.cyrero.music5.LAUNCH";

    private NetWrokChangeManager mNetWrokChangeManager;
    
    /**
     * Static, so a pending message survives this receiver instance and a later broadcast can
     * cancel it.
     */
    private static NetworkStatusHandler mHandler = new NetworkStatusHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Utils.isModeLite(context)){
            return;
        }
        mNetWrokChangeManager = NetWrokChangeManager.getInstance(context);
        // A null intent is ignored.
        if (intent == null) {
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())||LAUNCH_ACTION.equals(intent.getAction())) {
            int resultCase = DeezerUtil.showChargeWarningOrMobileDataDialog(context);
            // Only code 2 marks the network unusable; 0, 1 and any other value mark it usable.
            switch (resultCase) {
                case 0:
                    mNetWrokChangeManager.netWorkCanWork();
                    break;
                case 1:
                    mNetWrokChangeManager.netWorkCanWork();
            
                    if(!MvApplication.isInBackground()){
                    	// Debounces: three qualifying broadcasts within 3 seconds leave only the
                    	// last message to be handled.
                    	mHandler.removeMessages(0);
                    	Message msg = new Message();  
            			// The handler reads the context from obj.
            			msg.obj=context;  
            	        msg.what = 0;  
            	        mHandler.sendMessageDelayed(msg, 3000); 
            	        count++;
                    	
                    	NLog.d(TAG,String.valueOf(count)); 
                    }
                    break;
                case 2:
                    mNetWrokChangeManager.netWorkCannotWork();
                	
                	if(!MvApplication.isInBackground()){
                		
                		
                	}
                    break;
                default:
                    mNetWrokChangeManager.netWorkCanWork();
                    break;
            }
        }
    }

    static class NetworkStatusHandler extends Handler{
         
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The context that onReceive put in obj.
			Context context=(Context) msg.obj;

			if(CurrentMedia.isPlaying()){
				MediaInfo mediaInfo = MediaQueue.getInstance().getCurrent();
				if(mediaInfo != null && !mediaInfo.isLocal()){
	    	
					// FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity.
					context.startActivity(new Intent(context, AuditiontDialogActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// Returns so the toast is not shown as well.
					return;
				}
			}

    		Toast toast = null;

            toast = Toast.makeText(context, context.getString(R.string.extra_warning_msg), Toast.LENGTH_LONG);

        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
		}
			
		
    }
    
 


}
