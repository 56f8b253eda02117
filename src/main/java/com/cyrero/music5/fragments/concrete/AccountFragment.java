/*
 * Shows the Deezer account state on an account screen and, on a tap, either opens a logged-in view
 * or starts a login. onViewCreated reads the stored user info into mDeezerUserBean, restores a
 * saved session into a new DeezerConnect, and sets the check box and name label from
 * MusicUtils.isLogin. A tap on the row swaps in a DeezerLoggedAccountFragment, shows
 * AlertDialogActivity when DeezerUtil.isMobileDataButWiFiOnly holds, or launches WebActivity for a
 * result. onActivityResult and onStart rebuild the label from stored user info, and the login path
 * locks the screen orientation until a result arrives.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.WebActivity;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.PlfUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.objects.DeezerUserBean;
import com.evlevan.common.remote.DeezerUtil;
import com.evlevan.common.widgets.AlertDialogActivity;
import com.ralsadex.framework.log.NLog;

public class AccountFragment extends Fragment {
  private static final String TAG = "AccountFragment";
  /**
   * Passed to Activity.setRequestedOrientation, where 1 is portrait and -1 (UNSPECIFIED) lets the
   * system choose again.
   */
  private final int ORIENTATION = 1;
  private final int UNSPECIFIED = -1;

  private CheckBox deezerAccountCheck;
  private TextView deezerAccountName;
  private ProgressDialog mProgressDialog;
  protected DeezerConnect mDeezerConnect = null;
  /**
   * Starts non-null because stringToBean is called on this instance, and its return value then
   * replaces the field.
   */
  private DeezerUserBean mDeezerUserBean = new DeezerUserBean();
  /**
   * Implement {@link com.deezer.sdk.network.connect.event.DialogListener} to handle Deezer login
   * result.
   */
  private DialogListener mDeezerDialogListener = new DialogListener() {

    @Override
    public void onComplete(Bundle values) {
      // Saving the SessionStore
      if (getActivity() != null) {
        // Persists the session held by mDeezerConnect, so that restore in onViewCreated can reload
        // it on a later visit.
        SessionStore sessionStore = new SessionStore();
        sessionStore.save(mDeezerConnect, getActivity());
        getActivity().setRequestedOrientation(UNSPECIFIED);
      }
    }

    @Override
    public void onException(Exception exception) {
      if (getActivity() != null) {
        Toast.makeText(getActivity(), R.string.deezer_error_during_login, Toast.LENGTH_LONG)
          .show();
        getActivity().setRequestedOrientation(UNSPECIFIED);
      }

    }

    @Override
    public void onCancel() {
      if (getActivity() != null) {
        Toast.makeText(getActivity(), R.string.deezer_login_cancelled, Toast.LENGTH_LONG).show();
        getActivity().setRequestedOrientation(UNSPECIFIED);
      }
    }

  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
               Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_account, container, false);


    return rootView;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The stored user info is read before the label is built, so name and status reflect the last
    // saved login.
    mDeezerUserBean = mDeezerUserBean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
    // prepare deezer SDK
    mDeezerConnect = new DeezerConnect(getActivity().getApplicationContext(), "YOUR_DEEZER_APP_ID");
    // Fills the new DeezerConnect from the saved session, if one exists, before any login is
    // started.
    new SessionStore().restore(mDeezerConnect, getActivity());
    boolean hasAuth = MusicUtils.isLogin(getActivity());
    RelativeLayout mRlDeezerContent = (RelativeLayout) view.findViewById(R.id.deezer_logger_frame);
    deezerAccountCheck = (CheckBox) view.findViewById(R.id.deezer_logged_check);
    deezerAccountCheck.setChecked(hasAuth);
    // The check box only mirrors login state, so taps fall through to the surrounding row and its
    // click listener.
    deezerAccountCheck.setClickable(false);
    deezerAccountName = (TextView) view.findViewById(R.id.deezer_log_name);
    String DeezerName;
    // When logged in with an empty stored name, the label keeps its layout default, and the check
    // box is already checked from the earlier setChecked.
    if (hasAuth) {
      if (!TextUtils.isEmpty(mDeezerUserBean.name)) {
        DeezerLoggedAccountFragment deezerLoggedAccount = new DeezerLoggedAccountFragment();
        // Name and status text are joined with no space: name "x" and a status that getUserStatus
        // maps to "y" give "x(y)".
        DeezerName = mDeezerUserBean.name + "(" + deezerLoggedAccount.getUserStatus(mDeezerUserBean.status) + ")";
        deezerAccountName.setText(DeezerName);
        deezerAccountCheck.setChecked(true);
      }
    } else if (PlfUtils.getBoolean(getActivity(), "def_Music_for_cricket")) {
      deezerAccountName.setText(R.string.sign_in);
    }


    mRlDeezerContent.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        NLog.i(TAG, "Deezer login");
        // Login state is checked again at click time instead of reusing hasAuth, because a login
        // can finish after the view was created.
        if (MusicUtils.isLogin(getActivity())) {

          DeezerLoggedAccountFragment deezerLogout = new DeezerLoggedAccountFragment();
          deezerLogout.setUserName(mDeezerUserBean.name);
          deezerLogout.setUserStatus(mDeezerUserBean.status);
          // No back stack entry is added, so the replaced fragment in that container is not
          // restored by Back.
          getFragmentManager().beginTransaction().replace(R.id.sliding_up_external_container, deezerLogout).commit();

        } else {
          if (DeezerUtil.isMobileDataButWiFiOnly(getActivity())) {
            if (MvApplication.isInBackground()) {

            } else {

            }
            // FLAG_ACTIVITY_NEW_TASK is set on this start, and no login is attempted on this path.
            getActivity().startActivity(new Intent(getActivity(), AlertDialogActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          } else {
            deezerLogin();
          }
        }

      }
    });

  }

  private void deezerLogin() {

    // Locks the orientation while login runs; onActivityResult sets it back to UNSPECIFIED.
    getActivity().setRequestedOrientation(ORIENTATION);
    Intent intentLogin = new Intent(getActivity(), WebActivity.class);
    intentLogin.putExtra("ACTION_DEEZER_LOGIN", true);
    // Started from the fragment, so the result comes back to this fragment's onActivityResult
    // under REQUEST_LOGIN.
    startActivityForResult(intentLogin, WebActivity.REQUEST_LOGIN);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Refreshes the label whenever the fragment becomes visible again, such as after returning
    // from another screen.
    if (mDeezerUserBean != null && MusicUtils.isLogin(getActivity())) {
      mDeezerUserBean = mDeezerUserBean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
      String DeezerName;
      DeezerLoggedAccountFragment deezerLoggedAccount = new DeezerLoggedAccountFragment();
      DeezerName = mDeezerUserBean.name + "(" + deezerLoggedAccount.getUserStatus(mDeezerUserBean.status) + ")";
      // The label is written only when it has been looked up, so a null field is left alone.
      if (deezerAccountName != null) {
        deezerAccountName.setText(DeezerName);
      }
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // get the result from certain activity
    if (requestCode == WebActivity.REQUEST_LOGIN) {
      // The activity may already be gone when the result arrives, so the orientation reset is
      // skipped in that case.
      if (getActivity() != null) {
        getActivity().setRequestedOrientation(UNSPECIFIED);
      }
      // A successful login re-reads the stored user info and shows it, a failed one shows the
      // failure text, and other codes are ignored.
      switch (resultCode) {
        case WebActivity.RESULT_LOGIN_SUCCESS:
          mDeezerUserBean = mDeezerUserBean.stringToBean(MusicUtils.getDeezerUserInfo(getActivity()));
          String DeezerName;
          DeezerLoggedAccountFragment deezerLoggedAccount = new DeezerLoggedAccountFragment();
          DeezerName = mDeezerUserBean.name + "(" + deezerLoggedAccount.getUserStatus(mDeezerUserBean.status) + ")";
          // Relies on the views found in onViewCreated, so this path expects the view to still
          // exist.
          deezerAccountName.setText(DeezerName);
          deezerAccountCheck.setChecked(true);
          NLog.d("qingjing", "DeezerName =" + DeezerName);
          break;
        case WebActivity.RESULT_LOGIN_FAILED:
          NLog.i(TAG, "deezer login unparsed fail");
          deezerAccountName.setText(R.string.deezer_login_fail);
          Toast.makeText(getActivity(), R.string.deezer_login_fail,
            Toast.LENGTH_LONG).show();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // A dialog that is still showing is dismissed when the view is torn down, so it is not left on
    // screen without its view.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

}
