package com.cyrero.music5.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.util.AsyncQueryMosaicArtworkHandler;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * A media row: title, subtitle and artwork, with the menu button reported as a click of its own.
 * Views a row layout doesn't have are null.
 */
public class MediaViewHolder extends ClickableViewHolder {

    public final TextView mediaTitleTextView;
    public final TextView mediaSubtitleTextView;
    public final ImageView mediaArtworkImageView;
    public final ImageView contextMenuImageButton;
    public final TextView mediaTrackNumberTextView;
    public final ImageView mediaPlayView;
    public final View indicatorPlaytItemView;
    public final View selectedLayout;
    /**
     * The title colour of the layout, for rows that are no longer highlighted.
     */
    public final int defaultTextColor;

    private AsyncQueryMosaicArtworkHandler mQueryArtwork;

    public MediaViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        mediaTitleTextView = (TextView) itemView.findViewById(R.id.media_title);
        mediaSubtitleTextView = (TextView) itemView.findViewById(R.id.media_subtitle);
        mediaArtworkImageView = (ImageView) itemView.findViewById(R.id.media_artwork);
        contextMenuImageButton = (ImageView) itemView.findViewById(R.id.item_menu_image_button);
        mediaTrackNumberTextView = (TextView) itemView.findViewById(R.id.media_track_number);
        mediaPlayView = (ImageView) itemView.findViewById(R.id.media_play_view);
        indicatorPlaytItemView = itemView.findViewById(R.id.media_playing_indicator);
        selectedLayout = itemView.findViewById(R.id.media_selected_layout);
        defaultTextColor = mediaTitleTextView != null ? mediaTitleTextView.getCurrentTextColor() : 0;
        if (contextMenuImageButton != null) {
            contextMenuImageButton.setOnClickListener(this);
        }
    }

    /**
     * Icon of the row of the track being played: playing or paused.
     */
    public void setPlayingIcon(boolean playing) {
        if (mediaPlayView != null) {
            mediaPlayView.setImageResource(playing ? R.drawable.ic_eq : R.drawable.ic_pause);
        }
    }

    /**
     * Keeps the artwork query started for this row; the query of the row it showed before is
     * cancelled, so a late answer can't land on the recycled row.
     */
    public void setQueryArtwork(AsyncQueryMosaicArtworkHandler queryArtwork) {
        if (mQueryArtwork != null && mQueryArtwork != queryArtwork) {
            mQueryArtwork.cancelOperation(0);
        }
        mQueryArtwork = queryArtwork;
    }
}
