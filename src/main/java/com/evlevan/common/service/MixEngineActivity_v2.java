package com.evlevan.common.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.cyrero.music5.services.MusicService;
import com.evlevan.common.djmix.DjMixSession;

/**
 * Class common to all activities that bind the {@link MixEngineService}.
 * It takes care of binding/unbinding the service when needed and gives access to the binder.
 */
public abstract class MixEngineActivity_v2 extends ActionBarActivity {

    /**
     * Return null to skip starting and binding a service in onCreate.
     */
    protected Class<? extends MixEngineService> getMusicServiceClass(){
        return MusicService.class;
    };

    protected void doSomeMixSessionInit() {
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder serviceBinder) {
            // Non-null only while the service binding is connected.
            mIMusicService = IMusicService.Stub.asInterface(serviceBinder);

            doSomeMixSessionInit();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mIMusicService = null;
        }
    };

    protected IMusicService mIMusicService = null;

    private Intent mBindIntent = null;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Class<? extends MixEngineService> musicServiceClass = getMusicServiceClass();
        // Start the service before binding so it keeps running after unbindService. Binding is
        // skipped when a DjMixSession already exists or startService found no component.
        if (DjMixSession.instance == null && musicServiceClass != null) {
            Intent intent = new Intent(this, musicServiceClass);
            ComponentName name = startService(intent);
            if (name != null) {
                mBindIntent = intent;
                mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mBound && mBindIntent != null) {
            mBound = bindService(mBindIntent, mConnection, BIND_AUTO_CREATE);
        }

    }

    @Override
    protected void onStop() {
        // Unbind only while bound, since unbindService on a connection that is not bound
        // throws.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mIMusicService = null;
        }
        super.onStop();

    }

    protected void cancelTask(AsyncTask task) {
        // A null task is ignored. cancel(true) also interrupts a running task.
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * The Interface for activities that want to use a service connection.
     */
    public static interface MixEngineConnectionListener {
        /**
         * Called when the mix engine is available in the activity.
         */
        public void onMixEngineAvailable();
    }

}
