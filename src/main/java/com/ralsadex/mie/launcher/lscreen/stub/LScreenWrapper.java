/*
 * Shows a progress spinner right away, loads the real screen from a plugin, and forwards every
 * LScreen callback to it. getScreenView builds the root FrameLayout once and starts the load
 * through HandlerUtils. The load task asks PluginManager for a factory class, instantiates it,
 * builds the plugin screen, and then posts INIT_OK or INIT_FAIL to a main-thread Handler, which
 * puts the plugin view on screen or hides the spinner. The isDestory flag, shared by that task,
 * the handler and onDestroy, keeps a screen destroyed mid-load from being shown. onStop either
 * kills the process when PluginManager asks for a restart or starts a rate-limited update check.
 */
package com.ralsadex.mie.launcher.lscreen.stub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralsadex.framework.app.AppConfigure;
import com.ralsadex.framework.utils.thread.HandlerUtils;
import com.ralsadex.framework.utils.thread.TCLThreadPool;
import com.ralsadex.mie.launcher.lscreen.ILScreenFactor;
import com.ralsadex.mie.launcher.lscreen.LScreen;
import com.ralsadex.mie.launcher.lscreen.ZoneConfig;
import com.ralsadex.mie.launcher.lscreen.stub.utils.ApkUtil;

public class LScreenWrapper implements LScreen {
    /**
     * Stays null until the load succeeds; each forwarding method checks for null, so callbacks
     * that arrive earlier, onCreate included, are dropped and not replayed.
     */
    private LScreen lScreenPlugin;

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int.
     */
    private static final int UPDATE_TIME = 1000 * 60 * 60 * 24;

    private Context context;

    private FrameLayout root;

    /**
     * Written by onDestroy and read by the load task and the handler, which may run on different
     * threads, hence volatile.
     */
    private volatile boolean isDestory = false;

    private ProgressBar progressBar;

    private static final String UPDATE_SHARED_P = "update";

    private static final String LAST_UPDATE = "lastUpdate";

    public static final int INIT_OK = 0x0;

    private static final int INIT_FAIL = 0x1;

    private ZoneConfig mZoneConfig;

    /**
     * Bound to the main Looper, so the view changes below run on the UI thread whichever thread
     * sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_OK: {
                    if (!isDestory) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        // The plugin view goes on top of the spinner, which is hidden rather than
                        // removed; MATCH_PARENT makes it fill the root.
                        root.addView(lScreenPlugin.getScreenView(), llp);
                    }
                }
                break;
                case INIT_FAIL:
                    if (!isDestory && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public LScreenWrapper(Context context) {
        super();
        this.context = context;
        mZoneConfig = new ZoneConfig(ZoneConfig.Zone.OVERSEA);
    }

    public LScreenWrapper(Context context, ZoneConfig zoneConfig) {
        super();
        this.context = context;
        this.mZoneConfig = zoneConfig;
        if (mZoneConfig == null) {
            mZoneConfig = new ZoneConfig(ZoneConfig.Zone.OVERSEA);
        }
    }

    /**
     * Synchronized so that concurrent first calls create one root and start one load; later calls
     * return that same root whether or not loading has finished.
     */
    public View getScreenView() {
        synchronized (this) {
            if (root == null) {
                root = new FrameLayout(context);
                progressBar = new ProgressBar(context);
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout
                        .LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER;
                root.addView(progressBar, llp);
                initSubView();
            }
            return root;
        }
    }

    private void initSubView() {
        HandlerUtils.runNuiTask(new Runnable() {
            @Override
            public void run() {
                AppConfigure.init(context.getApplicationContext(), ApkUtil.isDebug(context));
                AppConfigure.setLogType(1);

                if (isDestory) {
                    return;
                }

                PluginManager.getInstance(context, mZoneConfig).setContext(context);
                Class<? extends ILScreenFactor> factoryClass = PluginManager.getInstance(context, mZoneConfig)
                        .getFactoryClass();

                try {
                    final ILScreenFactor factor = factoryClass.newInstance();

                    lScreenPlugin = factor.getLScreen(PluginManager.getInstance(context, mZoneConfig).getContext());

                    // onDestroy may have run while the plugin was being built and so found nothing
                    // to destroy; in that case the new plugin is destroyed here and no INIT_OK is
                    // sent.
                    if (isDestory) {
                        lScreenPlugin.onDestroy();
                        return;
                    }

                    handler.sendEmptyMessage(INIT_OK);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(INIT_FAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(INIT_FAIL);
                }
            }
        });


    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if (lScreenPlugin != null) {
            lScreenPlugin.setOnTouchListener(onTouchListener);
        }
    }

    public void onShowScreen() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onShowScreen();
        }
    }

    public void onCreate(Bundle savedInstanceState, Intent intent) {
        if (lScreenPlugin != null) {
            lScreenPlugin.onCreate(savedInstanceState, intent);
        }
    }

    public void onStart() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onStart();
        }
    }

    public void onResume() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onResume();
        }
    }

    public void onPause() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onPause();
        }
    }

    public void onStop() {

        if (lScreenPlugin != null) {
            lScreenPlugin.onStop();
        }

        // When a restart is needed, the whole process is killed as the screen stops, and no update
        // check runs.
        if (PluginManager.getInstance(context, mZoneConfig).needRestart()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // check for a plugin update at most once per UPDATE_TIME
            TCLThreadPool.runOnNonUIThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = context.getSharedPreferences(UPDATE_SHARED_P, Context.MODE_PRIVATE);
                    // The stored time starts at 0, so the first stop always checks. With a stored
                    // time T, a stop at T + 86,400,001 ms checks again, while one at exactly T +
                    // 86,400,000 does not.
                    long lastUpdateTime = sp.getLong(LAST_UPDATE, 0);
                    long now = System.currentTimeMillis();
                    if (now - lastUpdateTime > UPDATE_TIME) {
                        PluginManager.getInstance(context, mZoneConfig).checkUpdate();
                        // Saved only after checkUpdate returns; if checkUpdate throws, the time is
                        // not saved and the next stop tries again.
                        sp.edit().putLong(LAST_UPDATE, now).apply();
                    }
                }
            });
        }
    }

    public void onDestroy() {
        // Set before anything else so that a load still in progress sees it and neither shows its
        // view nor keeps its plugin.
        isDestory = true;
        if (lScreenPlugin != null) {
            lScreenPlugin.onDestroy();
        }
        HandlerUtils.destory();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (lScreenPlugin != null) {
            lScreenPlugin.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (lScreenPlugin != null) {
            lScreenPlugin.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (lScreenPlugin != null) {
            lScreenPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onBackPressed();
        }
    }

    public void onHideScreen() {
        if (lScreenPlugin != null) {
            lScreenPlugin.onHideScreen();
        }
    }

    public void onScroll(float progress) {
        if (lScreenPlugin != null) {
            lScreenPlugin.onScroll(progress);
        }
    }

}
