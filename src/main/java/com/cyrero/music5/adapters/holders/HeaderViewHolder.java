package com.cyrero.music5.adapters.holders;

import android.view.View;

import com.cyrero.music5.R;
import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * Header of a collection's details: play all, the selection screen, adding songs and the header
 * menu, each reported as a click of its own view. The header itself takes no click.
 */
public class HeaderViewHolder extends ClickableViewHolder {

    public final View playAllBtn;
    public final View addtoList;
    public final View mRlNormalMusicInformation;
    public final View mLlRadioMusicInformation;

    public HeaderViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
        super(itemView, onViewHolderClickListener);
        itemView.setClickable(false);
        playAllBtn = itemView.findViewById(R.id.play_all_btn);
        addtoList = itemView.findViewById(R.id.add_songs_to_playlist);
        mRlNormalMusicInformation = itemView.findViewById(R.id.header_normal_information);
        mLlRadioMusicInformation = itemView.findViewById(R.id.header_radio_information);
        playAllBtn.setOnClickListener(this);
        addtoList.setOnClickListener(this);
        itemView.findViewById(R.id.title_text_view).setOnClickListener(this);
        itemView.findViewById(R.id.subtitle_text_view).setOnClickListener(this);
        itemView.findViewById(R.id.item_menu_image_button).setOnClickListener(this);
    }
}
