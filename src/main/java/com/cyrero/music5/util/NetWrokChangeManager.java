package com.cyrero.music5.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers whether the app may use the network now (the Wi-Fi-only policy and the
 * connection decide it; see ConnectionChangeReceiver and the settings). Observers are told only
 * when the state changes.
 */
public class NetWrokChangeManager {

    public interface NetworkChangeObv {
        void canUsingNetWork();

        void canNotUsingNetWork();
    }

    private static NetWrokChangeManager sInstance;

    private final List<NetworkChangeObv> mObservers = new ArrayList<NetworkChangeObv>();
    private boolean mCanWork = true;

    public static synchronized NetWrokChangeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetWrokChangeManager();
        }
        return sInstance;
    }

    public synchronized void registNetworkChangeObv(NetworkChangeObv obv) {
        if (obv != null && !mObservers.contains(obv)) {
            mObservers.add(obv);
        }
    }

    public void netWorkCanWork() {
        notifyState(true);
    }

    public void netWorkCannotWork() {
        notifyState(false);
    }

    private void notifyState(boolean canWork) {
        List<NetworkChangeObv> observers;
        synchronized (this) {
            if (mCanWork == canWork) {
                return;
            }
            mCanWork = canWork;
            observers = new ArrayList<NetworkChangeObv>(mObservers);
        }
        for (NetworkChangeObv obv : observers) {
            if (canWork) {
                obv.canUsingNetWork();
            } else {
                obv.canNotUsingNetWork();
            }
        }
    }

    /** Drops the observers and the shared instance (the service's end). */
    public void destoryInstance() {
        synchronized (NetWrokChangeManager.class) {
            synchronized (this) {
                mObservers.clear();
            }
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
