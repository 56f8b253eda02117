/*
 * Shows a one-time overlay window that asks the user to log in to Deezer or, for a free account
 * past its trial, to pay, drawn through the WindowManager above the root activity. The constructor
 * restores the Deezer session and inflates a first view; onResume then either shows the tip at
 * once or first requests trial days and price, and the handler shows it when the reply arrives.
 * showTips picks the layout and setButtons wires its buttons. The isAdd flag is shared by
 * onResume, onPause and every button, and any button press records the tip as shown so isFirstTime
 * stops it from returning.
 */
package com.cyrero.music5.activities.tipactivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.activities.WebActivity;
import com.cyrero.music5.fragments.concrete.AccountFragment;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PlfUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.ralsadex.framework.log.NLog;

public class DeezerPlayedTip {
    private Context mContext = null;
    private View mContentView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private FragmentManager fragmentManager = null;
    /**
     * Passed to setButtons: true makes the main button open the account fragment, false makes it
     * open the payment web page.
     */
    private final boolean GO_TO_LOGIN = true;
    private final boolean GO_TO_PAYMENT = false;
    private LinearLayout mLlTipDeezerLogin;
    private ProgressDialog mProgressDialog = null;

    /**
     * Set as soon as onResume commits to showing the tip, even before the async reply, and cleared
     * by onPause or a dismissing button, so repeated onResume calls never add the view twice.
     */
    private boolean isAdd;

    /**
     * Runs on the thread that built this object; what == 0 carries the price and trial length in
     * its data bundle, and any other value is treated as a failed request.
     */
    private Handler mGetDaysAndCostHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The reply is used only while the loading dialog is still up, so one arriving
                    // after onDestroy dismissed it is dropped without showing the tip.
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        Bundle bundle = msg.getData();
                        // Missing keys fall back to a fixed price string and a 30-day trial.
                        String displayed_amount = bundle.getString("displayed_amount", "\u00a39.99");
                        int try_and_buy = bundle.getInt("try_and_buy", 30);
                        // When this platform flag is on, the dialog closes but no tip is shown.
                        if (!PlfUtils.getBoolean(mContext, "def_Music_for_cricket")) {
                            showTips(displayed_amount, try_and_buy);
                        }
                    }
                    break;
                default:
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.request_deezer_tip_fail),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public DeezerPlayedTip(Activity activity) {
        isAdd = false;
        Activity act = activity;
        // Climbs to the top-level activity so the overlay, the fragment manager and the payment
        // intent all use the outermost context.
        while (act.getParent() != null) {
            act = act.getParent();
        }
        // Restores the saved Deezer session into a connection that is only local to this
        // constructor.
        DeezerConnect mDeezerConnect = new DeezerConnect(
                act.getApplicationContext(), "156511");
        SessionStore s = new SessionStore();
        s.restore(mDeezerConnect, act);

        mContext = act;
        // Requires the root activity to be a FragmentActivity; any other type makes this cast
        // throw.
        fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mContentView = View.inflate(mContext, R.layout.tip_deezer_layout, null);
        mLlTipDeezerLogin = (LinearLayout) mContentView.
                findViewById(R.id.ll_tip_deezer_space);
        // Wires the first inflated view; showTips later inflates and wires a fresh view before
        // adding it.
        setButtons(GO_TO_LOGIN);


    }

    public void onPause() {
        isAdd = false;
        // Removing a view the WindowManager does not hold throws, so this runs only while the tip
        // is attached.
        if(null != mContentView && mContentView.isAttachedToWindow()) {
            mWindowManager.removeView(mContentView);
        }
    }

    public void onResume() {
        NLog.i("Deezer OnResume", "will begin");
        if (isFirstTime(mContext) && !isAdd) {
            NLog.i("Deezer OnResume", "begin");
            isAdd = true;
            // In landscape the login spacer is hidden to save height.
            if (mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                mLlTipDeezerLogin.setVisibility(View.GONE);
            }
            else {
                mLlTipDeezerLogin.setVisibility(View.VISIBLE);
            }

            // fetch the trial days and cost before showing the tip
            if(MusicUtils.isLogin(mContext) && MusicUtils.isFreeDeezerUser(mContext)){
                // The dialog also gates the handler: its reply is ignored once the dialog is gone.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getResources().getText(R.string.loading_));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                MusicUtils.getDaysAndCostByToken(mContext, mGetDaysAndCostHandler);
            }
            else if(!MusicUtils.isLogin(mContext) || MusicUtils.isFreeDeezerUser(mContext)){
                showTips("", 0);
            }
        }
    }

    public boolean isAdd(){
        return isAdd;
    }

    private LayoutParams getWindowParams() {
        if (mWindowParams == null) {
            mWindowParams = new LayoutParams();

            // A phone-level overlay window; FLAG_NOT_TOUCH_MODAL passes touches outside the tip to
            // the windows behind it, and NOT_FOCUSABLE keeps keys with the activity.
            mWindowParams.type = LayoutParams.TYPE_PHONE;
            mWindowParams.format = PixelFormat.RGBA_8888;
            mWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | LayoutParams.FLAG_FULLSCREEN;

            // Created once and reused on each addView.
            mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        }

        return mWindowParams;
    }

    public static boolean isFirstTime(Context context) {
        return !MusicUtils.isTipShowed(context, MusicUtils.StrTipDeezerPlayed);
    }

    /**
     * Logged out, or free and still in trial, gives the login layout; logged in and paying gives
     * the login layout with only the Got it button; free after trial gives the payment layout with
     * price text.
     */
    private void showTips(String displayed_amount, int try_and_buy) {
        NLog.i("Deezer OnResume", "begin");
        isAdd = true;

        if (!MusicUtils.isLogin(mContext)
                || (MusicUtils.isFreeDeezerUser(mContext) && MusicUtils.inFreeTrailTime(mContext))) {

            // Replacing mContentView means the constructor's view is never added, so buttons must
            // be wired again here.
            mContentView = View.inflate(mContext, R.layout.tip_deezer_layout, null);
            setButtons(GO_TO_LOGIN);
        } else if (MusicUtils.isLogin(mContext)) {
            if (!MusicUtils.isFreeDeezerUser(mContext)) {
                mContentView = View.inflate(mContext, R.layout.tip_deezer_layout, null);
                setButtons(GO_TO_LOGIN);
            } else if (MusicUtils.isFreeDeezerUser(mContext) && !MusicUtils.inFreeTrailTime(mContext)) {
                // The payment layout must contain the same four ids setButtons looks up, or it
                // fails on a null view.
                mContentView = View.inflate(mContext, R.layout.tip_another_deezer_layout, null);
                TextView moreInfoView = (TextView) mContentView.findViewById(R.id.tip_tv);

                // With try_and_buy 30 and a price string, the intro string is formatted with 30
                // and the info string with the price, then the two are joined.
                StringBuffer more_info = new StringBuffer(mContext
                        .getString(R.string.tip_another_deezer_intr, try_and_buy));
                more_info.append(mContext.getString(R.string.tip_another_deezer_info, displayed_amount));
                String info = more_info.toString();

                moreInfoView.setText(info);
                setButtons(GO_TO_PAYMENT);
            }
        }

        mWindowManager.addView(mContentView, getWindowParams());
        NLog.i("Deezer OnResume", "Done");
    }

    /**
     * isLoginNotPay picks what the main button does; login state picks which buttons and the
     * sign-up link are visible.
     */
    private void setButtons(final boolean isLoginNotPay) {
        boolean hasAuth = MusicUtils.isLogin(mContext);
        TextView no_account_link = (TextView) mContentView.findViewById(R.id.no_account_link);
        Button getStartedBtn = (Button) mContentView.findViewById(R.id.tip_deezer_login);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each dismissing control stores this flag, so isFirstTime returns false on later
                // resumes.
                MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipDeezerPlayed, true);

                if(isLoginNotPay) {
                    AccountFragment fragment = new AccountFragment();
                    // The overlay is removed before the fragment swap so the account screen is not
                    // covered.
                    mWindowManager.removeView(mContentView);
                    isAdd = false;
                    fragmentManager.beginTransaction()
                            .replace(R.id.sliding_up_external_container, fragment).commit();

                    if(mContext instanceof MusicPlayerActivity){
                        MusicPlayerActivity musicPlayerActivity =
                                (MusicPlayerActivity)mContext;
                        musicPlayerActivity.setAccountActionBar();
                    }
                } else {
                    // Opening payment leaves the overlay attached and isAdd true; it stays until
                    // onPause or another button.
                    Intent payIntent = new Intent(mContext, WebActivity.class);
                    payIntent.putExtra("ACTION_DEEZER_PAYMENT", true);
                    mContext.startActivity(payIntent);
                }

            }
        });
        Button getNotBtn = (Button) mContentView.findViewById(R.id.tip_deezer_no);
        getNotBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipDeezerPlayed, true);
                isAdd = false;
                mWindowManager.removeView(mContentView);
            }
        });

        Button gotItBtn = (Button) mContentView.findViewById(R.id.tip_deezer_got_it);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipDeezerPlayed, true);
                isAdd = false;
                mWindowManager.removeView(mContentView);
            }
        });
        // A logged-in user on the login layout sees only Got it; every other case shows Get
        // started and No, plus the sign-up link.
        if (hasAuth && isLoginNotPay) {
            gotItBtn.setVisibility(View.VISIBLE);
            getStartedBtn.setVisibility(View.GONE);
            getNotBtn.setVisibility(View.GONE);
        } else {
            gotItBtn.setVisibility(View.GONE);
            getStartedBtn.setVisibility(View.VISIBLE);
            getNotBtn.setVisibility(View.VISIBLE);

            setLink();
        }
        no_account_link.setVisibility(hasAuth ? View.GONE : View.VISIBLE);
    }

    private void setLink() {
        // clickable link that opens the account fragment
        ClickableSpan rdioSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MusicUtils.setTipShowStatus(mContext, MusicUtils.StrTipDeezerPlayed, true);
                AccountFragment fragment = new AccountFragment();
                mWindowManager.removeView(mContentView);
                isAdd = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.sliding_up_external_container, fragment).commit();

                if(mContext instanceof MusicPlayerActivity){
                    MusicPlayerActivity musicPlayerActivity =
                            (MusicPlayerActivity)mContext;
                    musicPlayerActivity.setAccountActionBar();
                }
            }
        };
        String text = mContext.getResources().getString(R.string.tip_no_account_yet);
        SpannableString spannableText = new SpannableString(text);
        // The span covers the whole string, so any tap on the text acts as the link.
        spannableText.setSpan(rdioSpan, 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView no_account_link = (TextView) mContentView.findViewById(R.id.no_account_link);
        no_account_link.setText(spannableText);
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        LinkMovementMethod linkMethod = (LinkMovementMethod) LinkMovementMethod.getInstance();
        no_account_link.setMovementMethod(linkMethod);
    }

    public void onDestroy() {
        // Dismissing here also makes a late handler reply skip showTips, because it checks
        // isShowing.
        if ( null != mProgressDialog && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
        }

    }
}
