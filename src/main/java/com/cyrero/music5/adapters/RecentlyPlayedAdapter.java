/*
 * Lists recently played songs from a cursor, binding each row as a song and highlighting it when
 * its media id matches the current media in the shared play queue. Every position reports the
 * media_content view type, so getPositionForContent is the identity and onCreateViewHolder throws
 * for any other type. A first-launch tip flag is read from the default shared preferences under
 * "tip_banner_present" and checked by the span lookup. A nested tip holder can fill a welcome or
 * sign-in prompt and clear that flag when its button is pressed.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.MusicPlayerActivity;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.fragments.concrete.AccountFragment;
import com.cyrero.music5.fragments.generic.TabRecyclerViewFragment;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.cyrero.music5.util.MusicUtils;
import com.cyrero.music5.util.ViewHolderBindingUtil;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.image.ImageFetcher;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

public class RecentlyPlayedAdapter extends AbstractMediaAdapter {

    /**
     * Starts true and is replaced by the stored preference; it is cleared when the tip's got-it
     * button is pressed.
     */
    private boolean tipBannerPresent = true;

    /**
     * Set only when the stored flag says the banner has been dismissed.
     */
    private boolean showShuffleButton = false;

    private boolean mDisplayRecentlyPlayedTracks;

    public RecentlyPlayedAdapter(Context context, Cursor c, ImageFetcher imageFetcher, boolean displayRecentlyPlayedTracks) {
        super(context, c, imageFetcher,new int[]{R.id.media_content});

        mDisplayRecentlyPlayedTracks = displayRecentlyPlayedTracks;

        tipBannerPresent = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("tip_banner_present", true);
        if (!tipBannerPresent){
            showShuffleButton = true;
        }
        // Stable ids rely on getItemIdForViewType, which defers to the superclass for every type.
        setHasStableIds(true);
    }

    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {
        MediaViewHolder mvh = (MediaViewHolder) viewHolder;
        ViewHolderBindingUtil.bindSong(mContext, mvh, mCursor, mImageFetcher);

        // Highlight the item that is currently playing
        long mediaId = mCursor.getLong(LibraryNavigationUtil.getColumnIdIndex(mCursor, "media_id"));
        MediaInfo currentMedia = MediaQueue.currentMedia.getCurrentMedia();
        // With no current media, neither the indicator nor the title color is changed.
        if (currentMedia != null) {
            mvh.indicatorPlaytItemView.setVisibility(mediaId == currentMedia.Id ? View.VISIBLE : View.GONE);
            // Non-matching rows go back to the holder's default color, so a recycled row loses an
            // earlier highlight.
            mvh.mediaTitleTextView.setTextColor(mediaId == currentMedia.Id ? mContext.getResources().getColor(R.color.green_4d) : mvh.defaultTextColor);
        }
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookUp() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans the full width only if its type is not media_content and a
                // banner or shuffle flag is set. Because getItemViewType always returns
                // media_content, every row takes one column.
                if (position == 0 && getItemViewType(0) != R.id.media_content && (tipBannerPresent || showShuffleButton)) {
                    return TabRecyclerViewFragment.SPAN_SIZE;
                }
                return 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                int numCols = TabRecyclerViewFragment.SPAN_SIZE;

                // With a full-width first row, later rows are counted from 0 again: with 3
                // columns, position 4 gets (4-1)%3 = 0. Otherwise the index is position % columns,
                // so position 4 gets 1.
                return (getItemViewType(0) != R.id.media_content && (tipBannerPresent || showShuffleButton)) ? position == 0 ? 0 : (position - 1) % numCols : position % numCols;
            }
        };
    }

    @Override
    public int getItemCountFor(int itemViewType) {
        int itemCountFor = 0;
        switch (itemViewType) {

            // Only the content section has rows; any other type counts zero.
            case R.id.media_content:

                itemCountFor = super.getItemCountFor(itemViewType);

                break;
        }
        return itemCountFor;
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int itemViewType) {

        // Tip holders get either the welcome text in lite mode or a sign-in prompt; every other
        // holder is bound by the superclass.
        if (viewHolder instanceof FirstLaunchViewHolder) {

            FirstLaunchViewHolder flvh = (FirstLaunchViewHolder) viewHolder;
            if (MusicUtils.isModeLite(mContext)) {
                flvh.signIn.setText(mContext.getResources().getString(R.string.start_personalize_your_favorite_tracks));
                flvh.tipContext.setText(mContext.getResources().getString(R.string.welcome_to_onetouch_mix));
            } else {
                String rdio = "Deezer";
                String text = mContext.getResources().getString(R.string.sign_in_with_your_deezer_account);
                SpannableString spannableText = new SpannableString(text);
                ClickableSpan rdioSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tap acts only inside the player activity: it puts an account
                        // fragment into the sliding-up container and switches the activity's
                        // action bar.
                        if (mContext instanceof MusicPlayerActivity) {
                            AccountFragment fragment = new AccountFragment();
                            FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.sliding_up_external_container, fragment).commit();

                            if (mContext instanceof MusicPlayerActivity) {
                                MusicPlayerActivity musicPlayerActivity = (MusicPlayerActivity) mContext;
                                musicPlayerActivity.setAccountActionBar();
                            }
                        }
                    }
                };
                // Only the last occurrence of the word in rdio is made clickable. The localized
                // string must contain that word, since a missing word makes lastIndexOf return -1
                // and gives an invalid span start.
                spannableText.setSpan(rdioSpan, text.lastIndexOf(rdio), text.lastIndexOf(rdio) + rdio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                flvh.signIn.setText(spannableText);
                LinkMovementMethod linkMethod = (LinkMovementMethod) LinkMovementMethod.getInstance();
                // LinkMovementMethod passes taps on the TextView to the clickable span.
                flvh.signIn.setMovementMethod(linkMethod);
            }

        } else {
            super.onBindViewTypeToViewHolder(viewHolder, position, itemViewType);
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType, RecyclerView.LayoutManager currentLayoutManager) {
        ClickableViewHolder holder;
        // Only media_content holders can be created; any other type throws.
        switch (viewType) {
            case R.id.media_content:
                holder = super.onCreateViewHolder(parent, viewType, currentLayoutManager);
                break;
            default:
                throw new IllegalArgumentException("View type is not recognized, cannot create a view Holder ");
        }
        return holder;
    }

    @Override
    public long getItemIdForViewType(int position, int itemViewType) {
        long id = 0;
        switch (itemViewType) {
            case R.id.media_content:
            default:
                id = super.getItemIdForViewType(position, itemViewType);
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Every position, 0 included, is a content row.
        viewType = R.id.media_content;

        return viewType;
    }

    @Override
    public int getPositionForContent(int position) {

        // No leading rows exist, so adapter and cursor positions are the same.
        return position;
    }

    /**
     * Holder for the first-launch tip, with a got-it button, a sign-in text and a tip text; it
     * registers itself as the button's click listener.
     */
    private class FirstLaunchViewHolder extends ClickableViewHolder {
        Button gotItBtn;
        TextView signIn;
        TextView tipContext;

        public FirstLaunchViewHolder(View itemView, OnViewHolderClickListener onVhClickListener) {
            super(itemView, onVhClickListener);
            gotItBtn = (Button) itemView.findViewById(R.id.got_it_btn);
            gotItBtn.setOnClickListener(this);
            signIn = (TextView) itemView.findViewById(R.id.sign_in_text_view);
            tipContext = (TextView) itemView.findViewById(R.id.tip_context);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.got_it_btn) {
                // The dismissal is saved with commit, so later adapters read false and start with
                // the shuffle flag set. Row 0 is then reported as removed.
                tipBannerPresent = false;
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                sharedPrefs.edit().putBoolean("tip_banner_present", tipBannerPresent).commit();
                notifyItemRemoved(0);
            }
        }
    }
}
