/*
 * Main three-tab screen: a ViewPager holds local, live and search fragments, and a custom
 * action-bar header with three labels switches between them and highlights the current one.
 * onCreate clears tracked activities. Then, unless permissions must first be requested, it builds
 * the header and pager, registers the in-app update dialogs and starts listening for database
 * sync. Each page change rebuilds the header, recolors its labels, refreshes the local list on
 * page 0 and moves focus into or out of the search box. onDestroy clears the shared queue map,
 * stops the update manager and stops listening for database sync.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.LiveMusicFragment;
import com.cyrero.music5.fragments.concrete.LocalMusicFragment;
import com.cyrero.music5.fragments.search.OnlineSearchInputFragment;
import com.cyrero.music5.services.MusicService;
import com.cyrero.music5.util.ActivitiesManager;
import com.cyrero.music5.util.AppContext;
import com.cyrero.music5.util.DatabaseSyncRegister;
import com.cyrero.music5.util.FixedSpeedScroller;
import com.cyrero.music5.util.PermissionsUtil;
import com.cyrero.music5.widget.updatedialog.CustomLatestDialog;
import com.cyrero.music5.widget.updatedialog.CustomUpdateDialog;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.service.MixEngineActivity;
import com.evlevan.common.service.MixEngineService;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.base.ConfigureListener;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateManager;
import com.ralsadex.update.dialog.CustomDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseMusicPlayerActivity extends MixEngineActivity {

    private final static String TAG = "BaseMusicPlayerActivity";
    private TextView local;
    private TextView online;
    private TextView search;
    /**
     * Index of the page shown first; 0 opens the local tab.
     */
    private int pageMode = 0;
    private ViewPager viewPager;
    private View customView;

    /**
     * Holds the pager's fragments by position (0 local, 1 live, 2 search). The casts by index in
     * BaseChangeListner depend on this order.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    SharedPreferences sharedPrefs;
    private DatabaseSyncRegister mRegister;

    @Override
    protected void setContetView() {
        setContentView(R.layout.activity_base);
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivitiesManager.clearActivities(true);
        super.onCreate(savedInstanceState);
        // When permissions still need to be requested, onCreate stops here. No header, pager,
        // update check or sync listener is set up, and mRegister stays null, which onDestroy
        // allows for.
        if (PermissionsUtil.shouldRequestPermissions(this)) {
            return;
        }
        initActionBar();
        initViewPager();

        startUpgrade();
        mRegister = DatabaseSyncRegister.getInstance(getApplicationContext());
        mRegister.startListeningDBSync();

    }
    /**
     * Builds the dialogs the update manager shows and the listener it consults. startUpgrade calls
     * this before handing the activity to the manager.
     */
    private void setDialogUpdateConfirmer() {
        DialogUpdateConfirmer dialogUpdateConfirmer = new DialogUpdateConfirmer() {
            @Override
            public CustomDialog getCustomDialog(final NewVersionInfo newVersionInfo, Context context, DialogInterface.OnClickListener onClickListener) {
                NLog.d(TAG, "getCustomDialog versionInfo = " + newVersionInfo);
                CustomUpdateDialog customUpdateDialog = new CustomUpdateDialog(newVersionInfo, context, onClickListener);
                customUpdateDialog.show();

                // The file name packageName + "_preferences" is the one Android's default shared
                // preferences use. commit() writes synchronously, before the dialog is returned.
                SharedPreferences sharedPreferences = BaseMusicPlayerActivity.this.getSharedPreferences(BaseMusicPlayerActivity.this.getPackageName() + "_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("version_update", newVersionInfo.versionName);
                editor.commit();

                return customUpdateDialog;
            }

            @Override
            protected Dialog getCustomLoadingDialog(Context context) {
                return super.getCustomLoadingDialog(context);
            }

            // This dialog ignores the message argument and, like the latest-version dialog below,
            // uses a click listener that does nothing.
            @Override
            protected Dialog getCustomTipDialog(Context context, String message) {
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

        // setNewVersion and exitApp are empty, so a found version or an exit request triggers
        // nothing in this activity, and web language use is turned off.
        UpdateManager.getInstance(this).setExitAppListener(new ConfigureListener() {
            @Override
            public void setNewVersion(boolean isSuccess, NewVersionInfo newVersionInfo) {

            }

            @Override
            public long getCheckTimeSpan() {
                // one day in milliseconds
                return 86400000L;
            }

            @Override
            public boolean isUseWebLanguage() {
                return false;
            }

            @Override
            public void exitApp() {

            }


        });
        UpdateManager.getInstance(this).setUpdateConfirmer(dialogUpdateConfirmer);
    }

    public void startUpgrade(){
        setDialogUpdateConfirmer();
        Context context = this.getApplicationContext();
        // Runs last, after the confirmer and the configure listener are registered.
        UpdateManager.getInstance(context).setActivity(this);
    }

    public void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each call inflates a fresh header and replaces the custom view, then initView rebinds
        // the three label fields to it. onPageSelected calls this again, so local, online and
        // search always point at the latest header.
        customView = inflater.inflate(R.layout.base_view_header, new LinearLayout(this), false);
        actionBar.setCustomView(customView);

        initView();
    }

    private void initView() {
        local = (TextView) customView.findViewById(R.id.header_local);
        online = (TextView) customView.findViewById(R.id.hearder_online);
        search = (TextView) customView.findViewById(R.id.hearder_search);

        // One listener class serves all three labels and chooses the page from the clicked view's
        // id.
        local.setOnClickListener(new PageChangeClick());
        online.setOnClickListener(new PageChangeClick());
        search.setOnClickListener(new PageChangeClick());
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.base_viewpager);
        Fragment local = new LocalMusicFragment();
        fragmentList.add(local);
        Fragment online = new LiveMusicFragment();
        fragmentList.add(online);
        Fragment search = new OnlineSearchInputFragment();
        fragmentList.add(search);

        // The adapter shares fragmentList rather than copying it, so the entries instantiateItem
        // writes back are the ones BaseChangeListner reads.
        viewPager.setAdapter(new BaseMusicAdapter(getSupportFragmentManager(), fragmentList));
        // This runs before the listener is attached, so no onPageSelected fires for the first
        // page, and the labels keep their layout colors until a page changes.
        viewPager.setCurrentItem(pageMode);
        viewPager.setOnPageChangeListener(new BaseChangeListner());
        // ViewPager treats limits below 1 as 1, so the neighbouring pages stay created.
        viewPager.setOffscreenPageLimit(0);
        setViewPagerScrollSpeed();
    }

    // swaps the ViewPager's private scroller for one with a fixed scroll speed
    private void setViewPagerScrollSpeed() {
        Field mScroller = null;
        try {
            // The field name must match ViewPager's private member, and setAccessible lets set()
            // replace it on this pager instance only.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // keep the default scroller
        }
    }

    private class PageChangeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Ids map to positions 0, 1 and 2, matching the order in initViewPager; any other id
            // does nothing.
            switch (view.getId()) {
                case R.id.header_local:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.hearder_online:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.hearder_search:
                    viewPager.setCurrentItem(2);
                    break;
            }

        }
    }

    private class BaseMusicAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public BaseMusicAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position when one
            // exists, such as after recreation. Storing it keeps list entries pointing at the
            // attached instances rather than those built in initViewPager.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            list.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    private class BaseChangeListner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
           // The header is rebuilt on every selection, so the colors set next go onto the newly
           // inflated labels.
           initActionBar();
            setTextColor(position);
            // Example: selecting position 0 refreshes the local list and, since 0 is not 2, clears
            // focus from the search field. Selecting 2 requests focus there instead.
            if (position == 0) {
                LocalMusicFragment localMusicFragment = (LocalMusicFragment) fragmentList.get(0);
                if (localMusicFragment != null) {
                    localMusicFragment.refresh();
                }
            }
            if(position != 2){
                OnlineSearchInputFragment onlineSearchInputFragment = (OnlineSearchInputFragment)fragmentList.get(2);
                if(onlineSearchInputFragment != null){
                    onlineSearchInputFragment.etSearchEditTextClearfocus();
                }
            }else {
                OnlineSearchInputFragment onlineSearchInputFragment = (OnlineSearchInputFragment)fragmentList.get(2);
                if(onlineSearchInputFragment != null){
                    onlineSearchInputFragment.etSearchEditTextRequestfocus();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * id is a page position. The selected label gets base_title_select_color and the other two get
     * base_title_unselect_color; for example, id 1 colors online as selected and local and search
     * as unselected. Values outside 0 to 2 only log an error.
     */
    private void setTextColor(int id) {
        int white = getResources().getColor(R.color.base_title_unselect_color);
        int orange = getResources().getColor(R.color.base_title_select_color);
        if (id == 0) {
            local.setTextColor(orange);
            online.setTextColor(white);
            search.setTextColor(white);
        } else if (id == 1) {
            local.setTextColor(white);
            online.setTextColor(orange);
            search.setTextColor(white);
        } else if (id == 2){
            local.setTextColor(white);
            online.setTextColor(white);
            search.setTextColor(orange);
        }
        else {
            NLog.e(TAG,"id number is error");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected Class<? extends MixEngineService> getMusicServiceClass() {
        return MusicService.class;
    }

    @Override
    protected void doSomeMixSessionInit() {
        if (MixSession.getInstance() != null) {
            MixSession.getInstance().juce().activityStarted(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop() {
        if (MixSession.getDjMixInstance() != null && MixSession.getInstance() != null)
            MixSession.getInstance().juce().activityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queueMap is reached through the AppContext class, so clearing it empties the one shared
        // map, not a copy held by this activity.
        if (AppContext.queueMap != null) {
            AppContext.queueMap.clear();
        }

        UpdateManager.getInstance(this).stopUpgrade();
        // mRegister is null when onCreate returned early for permissions, hence the check.
        if (mRegister != null) {
            mRegister.stopListeningDBSync();
        }
    }

}
