package com.cyrero.music5.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.cyrero.music5.widget.striptab.CustomToast;
import com.evlevan.common.remote.DeezerUtil;

/**
 * Asked before an online track is played (listened to over the network): on mobile data that the
 * settings allow, the user is warned of the data used; on mobile data while only Wi-Fi is allowed,
 * the user is asked whether to allow mobile data, and the track plays only if so. A local track,
 * or an online one over Wi-Fi, plays at once.
 */
public class AuditionAlertDialog {

    public interface OnSelectedListener {
        void onPlay();
    }

    private static AuditionAlertDialog sInstance;

    private final Activity mActivity;
    private AlertDialog mDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private AuditionAlertDialog(Activity activity) {
        mActivity = activity;
    }

    public static AuditionAlertDialog getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new AuditionAlertDialog(activity);
        }
        return sInstance;
    }

    /** Told when the question about mobile data goes away, whatever the answer. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * For a track that is already on its way: only tells about the mobile data.
     */
    public void showWrapper(boolean isLocal) {
        showWrapper(isLocal, null);
    }

    public void showWrapper(boolean isLocal, final OnSelectedListener listener) {
        int policy = isLocal ? 0 : DeezerUtil.showChargeWarningOrMobileDataDialog(mActivity);
        switch (policy) {
            case 1:
                CustomToast.showToast(mActivity, R.string.extra_warning_msg, Toast.LENGTH_LONG, Gravity.CENTER);
                play(listener);
                break;
            case 2:
                askForMobileData(listener);
                break;
            default:
                play(listener);
                break;
        }
    }

    private static void play(OnSelectedListener listener) {
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void askForMobileData(final OnSelectedListener listener) {
        if (mActivity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage(R.string.dialog_mobile_network_allowed_toast)
                .setPositiveButton(R.string.dialog_mobile_network_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                                .putBoolean("try_WLAN_only", false).apply();
                        NetWrokChangeManager.getInstance(mActivity).netWorkCanWork();
                        play(listener);
                    }
                })
                .setNegativeButton(R.string.dialog_mobile_network_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomToast.showToast(mActivity, R.string.dialog_mobile_network_ban_toast,
                                Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                })
                .create();
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.show();
    }
}
