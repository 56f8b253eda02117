/*
 * Base screen that shows details for one library item, with an artwork header above a detail
 * fragment that the subclass supplies. onCreate reads the launching intent and lets the subclass
 * pull its own extras. It then builds the detail fragment with the item type and info and sets a
 * custom action bar title. A scroll listener on the fragment's list moves the artwork along with
 * the list header, and a global layout listener keeps the artwork height and image fetch size in
 * step. The image fetcher is told to exit early on pause, resumed on resume and released on
 * destroy.
 */
package com.cyrero.music5.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.MediaDetailsAdapterWrapper;
import com.cyrero.music5.fragments.generic.AbsMusicDetailFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.service.MixEngineActivity;
import com.ralsadex.framework.log.NLog;

public abstract class AbsMusicInformationActivity<T> extends MixEngineActivity {
    private static final String TAG = AbsMusicInformationActivity.class.getSimpleName();
    protected static float ARTWORK_ASPECT_RATIO = 1.7777777F;
    public static String QUERY_INFO_INTENT_KEY = "query_info";
    public static String ARTWORK_BIG_PATH_INTENT_KEY = "artwork_big";
    public static String ARTWORK_PATH_INTENT_KEY = "artwork";
    public static String HEADER_TITLE_INTENT_KEY = "header_title";
    public static String HEADER_SUBTITLE_INTENT_KEY = "header_subs";
    public static String HEADER_SUBTITLE_BIS_INTENT_KEY = "header_subs_bis";
    public static String HEADER_SONG_NUMBER = "header_song_num";
    public static String HEADER_ARTIST_ID = "header_artist_id";
    public static String ITEM_TYPE = "item_type";
    public static String ITEM_INFO = "item_info";
    /**
     * Fixed artwork height in pixels, read from a dimension resource in onCreate and written back
     * onto the artwork container on each layout pass.
     */
    protected int mArtworkHeightPixels;
    private View mArtworkContainer;
    protected ImageFetcher mImageFetcher;
    protected ImageView mArtworkImageView;
    /**
     * Item info taken from the ITEM_INFO extra; onCreate throws if it is absent, so it is non-null
     * once creation succeeds.
     */
    public Parcelable mItemInfo;
    protected AbsMusicDetailFragment<T> mDetailFragment;
    private RelativeLayout mFrameActivity;
    protected MediaDetailsAdapterWrapper.HeaderDescription mHeaderDesc;
    /**
     * Set from the need_enter_multi_mode extra, and false when that extra is missing.
     */
    protected boolean mNeedEnterMultiMode;
    private RecyclerView.OnScrollListener mRecyclerViewListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Position 0 is the list header. Its top goes negative as the list scrolls up, and the
            // artwork container is shifted by the same amount, so a top of -120 moves the artwork
            // 120 px up. Once the header is off screen no holder is found, and the last
            // translation stays.
            RecyclerView.ViewHolder headerVh = recyclerView.findViewHolderForPosition(0);
            if (headerVh != null) {
                int scrollY = headerVh.itemView.getTop();
                AbsMusicInformationActivity.this.mArtworkContainer.setTranslationY(scrollY);
            }
        }
    };
    /**
     * Fires on each layout of the main container, so the artwork metrics follow the current view
     * width.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            AbsMusicInformationActivity.this.recomputeArtworkAndScrollingMetrics();
        }
    };
    private View customView;

    @Override
    protected void onStart() {
        super.onStart();
        // The mix engine is told about start and stop only when both session instances exist;
        // otherwise these lifecycle calls do nothing extra.
        if (MixSession.getDjMixInstance() != null && MixSession.getInstance() != null) {
            MixSession.getInstance().juce().activityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MixSession.getDjMixInstance() != null && MixSession.getInstance() != null) {
            MixSession.getInstance().juce().activityStopped(this);
        }
    }

    protected abstract void retrieveIntentInformation(Intent intent);

    protected void recomputeArtworkAndScrollingMetrics() {
        // Sets the fetcher's decode size to the image view's current width by the fixed artwork
        // height.
        this.mImageFetcher.setImageSize(this.mArtworkImageView.getWidth(), this.mArtworkHeightPixels);
        ViewGroup.LayoutParams lp = this.mArtworkContainer.getLayoutParams();
        // The height is written back only when it differs, because setting layout params requests
        // another layout, which would fire the global layout listener again.
        if (lp.height != this.mArtworkHeightPixels) {
            lp.height = this.mArtworkHeightPixels;
            this.mArtworkContainer.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void setContetView() {
        setContentView(R.layout.music_information_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent informationIntent = getIntent();
        // With no intent there is no item to show, so creation fails at once.
        if (informationIntent == null) {
            throw new IllegalArgumentException("Activity launched without informationIntent !");
        }
        this.mNeedEnterMultiMode = informationIntent.getBooleanExtra("need_enter_multi_mode", false);
        // The artwork height also sizes the image fetcher before any layout has run.
        this.mArtworkHeightPixels = getResources().getDimensionPixelSize(R.dimen.artwork_content_height);
        this.mImageFetcher = new ImageFetcher(this, this.mArtworkHeightPixels, R.drawable.default_cover_home);
        this.mArtworkImageView = (ImageView) findViewById(R.id.artwork_image_view);
        // Called after the fetcher and artwork view are set, so subclasses can use them while
        // reading their extras.
        retrieveIntentInformation(informationIntent);
        // Enum.valueOf throws if the ITEM_TYPE extra is missing or does not name a constant.
        LibraryNavigationUtil.ItemMediaType itemType = LibraryNavigationUtil.ItemMediaType.valueOf(informationIntent.getStringExtra(ITEM_TYPE));
        this.mItemInfo = informationIntent.getParcelableExtra(ITEM_INFO);
        if (this.mItemInfo == null) {
            throw new IllegalArgumentException("You must specify a Media Info for item you want to reach");
        }
        // The subclass supplies the fragment, which gets the scroll listener and item data before
        // it is added below.
        this.mDetailFragment = getMusicDetailFragment();
        this.mDetailFragment.setRecyclerScrollListener(this.mRecyclerViewListener);
        this.mDetailFragment.setItemTypeAndInfo(itemType, this.mItemInfo);
        String title = getCustomTitle();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating against a throwaway LinearLayout without attaching gives the header view
        // layout params for a linear parent.
        this.customView = inflater.inflate(R.layout.second_view_header, new LinearLayout(this), false);
        TextView tx = (TextView) this.customView.findViewById(R.id.second_header_view);
        // The literal <unknown> title is replaced by the localized string; a null title passes
        // through unchanged.
        if (title != null && title.equals("<unknown>")) {
            title = getResources().getString(R.string.unknown);
        }
        tx.setText(title);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(this.customView);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        // Passing this flag alone replaces all earlier display flags, so only the custom title
        // view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(-460552));
        this.mArtworkContainer = findViewById(R.id.artwork_music_container);
        this.mArtworkContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.sliding_up_external_container, this.mDetailFragment);
        // Allows the commit even if instance state was already saved, where a plain commit would
        // throw.
        ft.commitAllowingStateLoss();
        this.mFrameActivity = (RelativeLayout) findViewById(R.id.main_container);
        ViewTreeObserver vto = this.mFrameActivity.getViewTreeObserver();
        // A dead observer cannot take listeners; the same check guards removal in onDestroy.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(this.mGlobalLayoutListener);
        }
    }

    /**
     * The default action bar title is empty; subclasses override it.
     */
    protected String getCustomTitle() {
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFrameActivity is set only at the end of onCreate, so if creation threw earlier, none of
        // this cleanup runs.
        if (this.mFrameActivity != null) {
            if (this.mArtworkImageView != null) {
                this.mArtworkImageView.setImageDrawable(null);
                this.mArtworkImageView = null;
            }
            if (this.mImageFetcher != null) {
                NLog.d(TAG, "AbsMusicInformationActivity onDestroy ");
                // Pending fetch tasks are removed before the fetcher is recycled and dropped.
                this.mImageFetcher.removeAllTask(true);
                this.mImageFetcher.recyle();
                this.mImageFetcher = null;
            }
            ViewTreeObserver vto = this.mFrameActivity.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnGlobalLayoutListener(this.mGlobalLayoutListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets fetch tasks run normally again after onPause set them to exit early.
        this.mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pause flag and marks tasks to exit early while the screen is hidden; onResume
        // undoes the second flag.
        this.mImageFetcher.setPauseWork(false);
        this.mImageFetcher.setExitTasksEarly(true);
    }

    /**
     * Whether the launching intent asked for multi-select mode.
     */
    public boolean needEnterMultiMode() {
        return this.mNeedEnterMultiMode;
    }

    /**
     * Creates the detail fragment for this item; called once in onCreate.
     */
    protected abstract AbsMusicDetailFragment<T> getMusicDetailFragment();
}
