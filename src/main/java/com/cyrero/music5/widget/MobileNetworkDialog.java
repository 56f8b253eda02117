/*
 * Asks whether mobile data may be used and stores the answer as the boolean try_WLAN_only in the
 * app's <package>_preferences file. getInstance must run before the other methods. Each call
 * builds a new instance and dialog and overwrites the static context, manager and dialog, so the
 * latest call wins. showWrapper shows the dialog only on a mobile network without permission.
 * Accepting clears try_WLAN_only and notifies NetWrokChangeManager; declining leaves the
 * preference unchanged, so the prompt can appear again.
 */
package com.cyrero.music5.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.cyrero.music5.util.SystemUtility;
import com.ralsadex.framework.log.NLog;

public class MobileNetworkDialog {
    public static final String TAG = MobileNetworkDialog.class.getSimpleName();
    private static AlertDialog mAlertDialog;
    private static Context mContext;
    private static MobileNetworkDialog instance = null;
    private static NetWrokChangeManager mNetWrokChangeManager;

    public static MobileNetworkDialog getInstance(Context context) {
        instance = new MobileNetworkDialog(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context
                , android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setMessage(context.getString(R.string.extra_warning_msg));
        builder.setPositiveButton(R.string.dialog_mobile_network_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pre = mContext.getSharedPreferences
                        (mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferenceEditor = pre.edit();
                // commit writes synchronously, so isMobileNetWorkOpen already sees the change when
                // the manager is notified below.
                sharedPreferenceEditor.putBoolean("try_WLAN_only", false);
                sharedPreferenceEditor.commit();
                dialog.dismiss();
                /*Noticing NetworkChangeManager work*/
                mNetWrokChangeManager.netWorkCanWork();
                showToast(R.string.dialog_mobile_network_allowed_toast);
            }
        });
        builder.setNegativeButton(R.string.dialog_mobile_network_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast(R.string.dialog_mobile_network_ban_toast);
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        return instance;
    }

    private MobileNetworkDialog(Context context) {
        mContext = context;
        mNetWrokChangeManager = NetWrokChangeManager.getInstance(context);
    }

    public boolean isMobileNetWorkOpen() {
        SharedPreferences pre = mContext.getSharedPreferences(mContext.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        // A missing key defaults to true, so mobile data counts as not allowed until the user
        // accepts.
        return  !pre.getBoolean("try_WLAN_only",true);
    }

    public boolean shouldShow() {
        return SystemUtility.getNetworkType() == SystemUtility.NetWorkType.mobile
                && !isMobileNetWorkOpen();
    }

    /**
     * Returns true only when the dialog was shown; otherwise it logs an error and returns false.
     */
    public boolean showWrapper() {
        boolean result = false;
        if (shouldShow()) {
            mAlertDialog.show();
            result = true;
        } else {
            NLog.e(TAG,"Conditions is not met,Dialog won't show");
        }
        return result;
    }

    /**
     * Uses the context saved by the most recent getInstance call.
     */
    static void showToast(int resourcesId) {
        Toast toast = Toast.makeText(mContext, mContext.getString(resourcesId),
                        Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
