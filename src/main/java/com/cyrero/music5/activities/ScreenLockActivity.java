package com.cyrero.music5.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.ScreenLockFragment;
import com.cyrero.music5.fragments.concrete.ScreenLockFragmentGap;

/**
 * The lock-screen player, shown over the keyguard. MusicService starts it when the screen comes on
 * while something plays and the "screen_locker_lyric" setting is on. Its pager holds the empty
 * ScreenLockFragmentGap, then ScreenLockFragment, which it opens on; swiping the player away to
 * the gap closes it.
 */
public class ScreenLockActivity extends FragmentActivity {

    private static final int PAGE_GAP = 0;
    private static final int PAGE_PLAYER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_lock);

        ViewPager pager = (ViewPager) findViewById(R.id.screen_lock_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == PAGE_GAP ? new ScreenLockFragmentGap() : new ScreenLockFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.setCurrentItem(PAGE_PLAYER, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_GAP) {
                    finish();
                }
            }
        });
    }
}
