/*
 * Hosts the settings screen: an activity with a custom action-bar header whose content frame
 * switches between a preference list and a download-quality page. The inner preference fragment
 * loads its entries from XML and wires click handlers. When the quality entry is tapped, the
 * fragment swaps the frame itself and sends a broadcast; the activity's receiver then sets
 * pageMode and retitles the header. pageMode decides which page onStart shows and whether back or
 * home returns to the list or leaves. The fragment keeps summaries in step with shared preferences
 * between onResume and onPause, and configures the update manager before each version check.
 */
package com.cyrero.music5.fragments.concrete;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.QualityDefaultFragment;
import com.cyrero.music5.util.ActivitiesManager;
import com.cyrero.music5.util.NetWrokChangeManager;
import com.cyrero.music5.widget.updatedialog.CustomLatestDialog;
import com.cyrero.music5.widget.updatedialog.CustomUpdateDialog;
import com.evlevan.common.utils.Connectivity;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.base.ConfigureListener;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateManager;
import com.ralsadex.update.dialog.CustomDialog;

import java.util.concurrent.TimeUnit;

public final class PreferencesActivity extends ActionBarActivity {

    /**
     * Header title view taken from the custom action-bar layout in onCreate; the receiver and the
     * back handler both retitle it.
     */
    private TextView tx;
    /**
     * True while the quality page fills the content frame; only the receiver sets it true, and
     * back, home and other menu items clear it.
     */
    private boolean pageMode = false;

    /**
     * Listens for the custom action that the fragment sends when the quality entry is tapped. A
     * broadcast whose pageMode extra is false or missing clears the flag but leaves the header
     * text as it is.
     */
    private BroadcastReceiver mreceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.settings.fragment.state")) {
                pageMode = intent.getBooleanExtra("pageMode",false);
                if (pageMode) {
                    tx.setText(getResources().getString(R.string.quality_download_default));
                    // Uses a larger size for the quality title; onKeyDown sets it back to 16 when
                    // returning to the list.
                    tx.setTextSize(18);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared activity stack; onDestroy pops it again, so the
        // two calls must stay paired.
        ActivitiesManager.pushActivity(this);
        setContentView(R.layout.layout_preferences_with_actionbar);
        final ActionBar actionBar = getSupportActionBar();

        // Hides the default title, up arrow and logo so that only the custom header view below is
        // shown.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // setDisplayOptions with a single flag replaces every display flag, leaving custom-view
        // display as the only one on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The throwaway LinearLayout is only a parent for resolving layout params; attachToRoot is
        // false, so the header is not added to it.
        View customView = inflater.inflate(R.layout.second_view_header, new LinearLayout(this), false);
        actionBar.setCustomView(customView);
        tx = (TextView) customView.findViewById(R.id.second_header_view) ;
        tx.setText(getResources().getString(R.string.settings));
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.settings.fragment.state");
        // The receiver is registered for the activity's whole lifetime and is unregistered in
        // onDestroy.
        registerReceiver(mreceive, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start commits a fresh fragment for whichever page pageMode names, so returning from
        // the background restores the quality page if it was open.
        if(pageMode){
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new QualityDefaultFragment()).commit();
        }else{
            getFragmentManager().beginTransaction().replace(R.id.content_frame ,new PreferencesFragment()).commit();
        }

    }

    /**
     * Home while the quality page is open returns to the list; home on the list finishes the
     * activity. Any other item also resets to the list before deferring to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if(pageMode){
                    // Unlike onKeyDown, this path leaves the header text and size unchanged.
                    pageMode = false;
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new PreferencesFragment()).commit();
                    retVal = super.onOptionsItemSelected(item);
                } else {
                    finish();
                }
                break;
            default:
                pageMode = false;
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new PreferencesFragment()).commit();
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        // Back while the quality page is open returns to the list and restores the settings title
        // at size 16. Any other key, or back on the list, goes to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&pageMode){
            pageMode = false;
            tx.setTextSize(16);
            tx.setText(getResources().getString(R.string.settings));
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new PreferencesFragment()).commit();

        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesManager.popActivity(this);
        // Unregisters the receiver added in onCreate; it is only registered once, so this call is
        // matched.
        unregisterReceiver(mreceive);
    }

    /**
     * Inner fragment to contain preferences.
     * A preferences self in declared in xml format in preferences.xml
     */
    public static final class PreferencesFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Static, so it is shared by every instance of this fragment; each onCreate reassigns it
         * from the singleton before any listener can use it.
         */
        private static NetWrokChangeManager mNetWrokChangeManager;
        private Preference mAnalysePreference;
        private Preference mSetTimePreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Removes this saved entry before super.onCreate runs, so the superclass never sees it
            // during restoration.
            if (savedInstanceState != null) {
                savedInstanceState.remove("Android:support:fragments");
            }
            mNetWrokChangeManager = NetWrokChangeManager.getInstance(getActivity());
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.preferences);               //Load the preferences from an XML resource
            // Each lookup below needs its key to exist in the XML loaded above; a missing key
            // yields null before the listener is set.
            Preference tryWlanOnly = this.getPreferenceManager().findPreference("try_WLAN_only");
            tryWlanOnly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Re-evaluates the network gate from the stored value, which defaults to
                    // false. With the option on, the manager is told traffic cannot run only when
                    // Wi-Fi is off and mobile data is on. If Wi-Fi is connected, nothing is
                    // called. Turning the option off always calls netWorkCanWork.
                    boolean bUsingWlanonly = PreferenceManager.getDefaultSharedPreferences(PreferencesFragment.this.getActivity().getApplicationContext()).getBoolean("try_WLAN_only", false);
                    if (bUsingWlanonly) {
                        if (!Connectivity.isConnectedWifi(getActivity()) && Connectivity.isConnectedMobile(getActivity()))
                            mNetWrokChangeManager.netWorkCannotWork();
                    } else {
                        mNetWrokChangeManager.netWorkCanWork();
                    }
                    // Returning false lets the preference's default click handling continue.
                    return false;
                }
            });
            Preference mListeningAndDownload = this.getPreferenceManager().findPreference("listening_and_download");
            mListeningAndDownload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PreferencesFragment.this.getActivity().getApplicationContext());
                    settings.getBoolean("listening_and_download", false);
                    return false;
                }
            });
            final Preference mQualityDefault = (Preference) this.getPreferenceManager().findPreference("quality_download_default");
            // Shows the stored quality choice as a summary; getDefaultMode maps the stored int to
            // a label.
            mQualityDefault.setSummary(getDefaultMode());
            mQualityDefault.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Swaps the frame from inside the fragment, but the activity's pageMode does
                    // not change on its own. The broadcast below is what sets pageMode and the
                    // quality title, so that back and home later return to the list.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new QualityDefaultFragment()).commit();

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.settings.fragment.state");
                    intent.putExtra("pageMode",true);
                    getActivity().sendBroadcast(intent);
                    return false;
                }
            });

            String qualityDownloadSumarry = getResources().getString(R.string.quality_download_default);
            SpannableString SpannablequalityDownloadSumarry = new SpannableString(qualityDownloadSumarry);
            // Tints the whole title text, from index 0 to its length, with the unselected title
            // colour.
            SpannablequalityDownloadSumarry.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_title_unselect_color)),
                    0, SpannablequalityDownloadSumarry.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mQualityDefault.setTitle(SpannablequalityDownloadSumarry);

            Preference mlyricsOnLockScreen = (Preference) this.getPreferenceManager().findPreference("screen_locker_lyric");
            mlyricsOnLockScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceManager.getDefaultSharedPreferences(PreferencesFragment.this.getActivity().getApplicationContext()).getBoolean("screen_locker_lyric", false);
                    return false;
                }
            });
            findPreference("version_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Installs the custom dialogs and listener on the shared UpdateManager before
                    // checkVersion runs, so the check uses them. Returning true marks the click as
                    // fully handled.
                    setDialogUpdateConfirmer();
                    UpdateManager.getInstance(getActivity()).checkVersion(getActivity());
                    return true;
                }
            });
            // Runs after every listener is attached, filling initial summaries for the whole tree.
            initSummary(getPreferenceScreen());
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Refreshes the summary for this one key right away, the same way a real change would.
            onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "preference_dj_mode");
            // The list view exists only after the view is created, so the divider drawable and its
            // 3-pixel height are applied here rather than in onCreate.
            ListView mTextView =(ListView) this.getView().findViewById(android.R.id.list);
            mTextView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
            mTextView.setDividerHeight(3);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops change callbacks while the fragment is not visible; this pairs with the
            // registration in onResume.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys with no preference on this screen give null, and updatePrefSummary's instanceof
            // checks all fail for null, so such changes are ignored.
            Preference connectionPref = findPreference(key);
            updatePrefSummary(connectionPref);
        }

        /**
         * Adds or removes the BPM-analysis and record-time entries in the DJ category to match the
         * flag. Each one is checked by key first, so it is never added twice or removed when
         * absent. If the category is missing, nothing happens.
         */
        private void manageCrossFadeVisibility(boolean djModeAllowed) {
            final PreferenceCategory preferencesDj = (PreferenceCategory) findPreference("preference_dj");
            if (preferencesDj != null) {
                if (djModeAllowed) {
                    if (preferencesDj.findPreference("preference_analyse_bpm") == null) {
                        preferencesDj.addPreference(mAnalysePreference);
                    }
                    if (preferencesDj.findPreference("preference_record_time") == null) {
                        preferencesDj.addPreference(mSetTimePreference);
                    }
                } else {
                    if (preferencesDj.findPreference("preference_analyse_bpm") != null) {
                        preferencesDj.removePreference(mAnalysePreference);
                    }
                    if (preferencesDj.findPreference("preference_record_time") != null) {
                        preferencesDj.removePreference(mSetTimePreference);
                    }
                }
            }
        }

        /**
         * Walks the tree depth-first: groups recurse into each child, and leaves get their summary
         * set. For example, screen → category → list preference reaches the list preference.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) p;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    initSummary(pGrp.getPreference(i));
                }
            } else {
                updatePrefSummary(p);
            }

        }

        /**
         * The three checks are independent; a preference matching none of them keeps its summary
         * from XML.
         */
        private void updatePrefSummary(Preference p) {
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            }
            if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                // A title containing "assword", such as "Password", is masked as six asterisks
                // instead of showing the stored text.
                if (p.getTitle().toString().contains("assword")) {
                    p.setSummary("******");
                } else {
                    p.setSummary(editTextPref.getText());
                }
            }
            if (p instanceof MultiSelectListPreference) {
                MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) p;
                // Shows the selected set in its toString form, for example "[a, b]".
                p.setSummary(multiSelectPref.getValues().toString());
            }
        }

        /**
         * Builds the dialog factory and the config listener and registers both on the
         * UpdateManager singleton. Each call replaces the previous pair.
         */
        private void setDialogUpdateConfirmer() {
            DialogUpdateConfirmer dialogUpdateConfirmer = new DialogUpdateConfirmer() {
                @Override
                public CustomDialog getCustomDialog(NewVersionInfo newVersionInfo, Context context, DialogInterface.OnClickListener onClickListener) {
                    CustomUpdateDialog customUpdateDialog = new CustomUpdateDialog(newVersionInfo, context, onClickListener);
                    // The update dialog is shown here, before it is returned to the update
                    // manager.
                    customUpdateDialog.show();
                    return customUpdateDialog;
                }

                @Override
                protected Dialog getCustomLoadingDialog(Context context) {
                    return super.getCustomLoadingDialog(context);
                }

                @Override
                protected Dialog getCustomTipDialog(Context context, String s) {
                    // The tip dialog ignores the message s. Both this dialog and the
                    // latest-version dialog use a click listener that does nothing.
                    CustomLatestDialog customLatestDialog = new CustomLatestDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    return customLatestDialog;
                }

                @Override
                protected Dialog getCustomLatestDialog(Context context) {
                    CustomLatestDialog customLatestDialog = new CustomLatestDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    return customLatestDialog;
                }
            };

            UpdateManager.getInstance(getActivity()).setExitAppListener(new ConfigureListener() {
                @Override
                public void exitApp() {
                }

                @Override
                public boolean isUseWebLanguage() {
                    return false;
                }

                @Override
                public long getCheckTimeSpan() {
                    // Sets the check time span: 10 seconds converts to 10000 ms.
                    return TimeUnit.SECONDS.toMillis(10);
                }

                @Override
                public void setNewVersion(boolean foundNewVersion, NewVersionInfo newVersionInfo) {
                }
            });
            UpdateManager.getInstance(getActivity()).setUpdateConfirmer(dialogUpdateConfirmer);
        }

        /**
         * Maps the stored int to a label: 0 (also the default) is auto, 1 is standard and 2 is
         * high quality. Any other value, such as 3, returns null.
         */
        public String getDefaultMode() {

            int defaultMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("quality_download_default", 0);
            String mode = null;
            switch (defaultMode) {
                case 0:
                    mode = getString(R.string.auto_download);
                    break;
                case 1:
                    mode = getString(R.string.standard_download);
                    break;
                case 2:
                    mode = getString(R.string.high_quality);
                    break;

            }
            return mode;


        }


    }


}
