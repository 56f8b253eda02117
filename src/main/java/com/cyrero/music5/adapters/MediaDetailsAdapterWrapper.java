/*
 * Puts one header row at position 0 in front of another RecyclerViewAdapter and shifts every
 * content position down by one. Item types, ids, holder creation and binding go to the wrapped
 * adapter for content, while the header uses the R.id.media_header type and a HeaderViewHolder.
 * The wrapped adapter's clicks are routed through this adapter's listener. Data observers are
 * attached to the wrapped adapter, so its change notices reach the RecyclerView directly.
 * HeaderDescription holds the header's values; this class itself only writes artistId into it.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.DeezerMusicInformationActivity;
import com.cyrero.music5.adapters.holders.HeaderViewHolder;
import com.cyrero.music5.fragments.generic.MusicDetailFragment;
import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.ralsadex.framework.log.NLog;

public class MediaDetailsAdapterWrapper extends RecyclerViewAdapter<ClickableViewHolder> implements RecyclerViewAdapter.OnItemClickListener {

    private RecyclerViewAdapter<ClickableViewHolder> mWrappedAdapter;
    /**
     * Public and mutable; setHeaderDescription can replace it, and bindHeaderViewHolder skips the
     * header when it is null.
     */
    public HeaderDescription mHeaderDescription = new HeaderDescription();

    private static final String TAG = MusicDetailFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    /**
     * The most recently created header holder; the header bind sets the information blocks on it,
     * while the buttons are set on the holder passed in.
     */
    private HeaderViewHolder hvh;
    private Context mContext;
    private boolean bAddVisibile = false;

    public MediaDetailsAdapterWrapper(Context context, RecyclerViewAdapter<ClickableViewHolder> wrapped) {
        // Gives the base class the two view types, content and header.
        super(context, new int[]{R.id.media_content, R.id.media_header});
        mContext = context;
        mWrappedAdapter = wrapped;
        // Clicks in content rows reach this wrapper first, then its own listener.
        mWrappedAdapter.setOnItemClickListener(this);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setButtonVisibile(boolean vis) {
    	bAddVisibile = vis;
    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int viewType) {
    }

    @Override
    public long getItemIdForViewType(int position, int viewType) {
        // The header always gets id 0; content ids come from the wrapped adapter at the shifted
        // position.
        return position == 0 ? 0L : mWrappedAdapter.getItemId(getPositionForContent(position));
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                                      RecyclerView.LayoutManager currentRecyclerLayoutManager) {
        ClickableViewHolder holder;
        // Any view type other than the header is created by the wrapped adapter.
        if (viewType != R.id.media_header) {
        	NLog.d(TAG, "onCreateViewHolder media_header");
            holder = mWrappedAdapter.onCreateViewHolder(parent, viewType);

        } else {
        	NLog.d(TAG, "onCreateViewHolder music_information_header");
        	ViewGroup parentView = (ViewGroup) mInflater.inflate(R.layout.music_information_header, parent, false);
        	hvh = new HeaderViewHolder(parentView,this);
        	
        	// On that activity's artist page the header is inflated a second time and the artist
        	// id is stored in the header description.
        	if ((mContext instanceof DeezerMusicInformationActivity))
        	{
        		DeezerMusicInformationActivity activity = (DeezerMusicInformationActivity)mContext;
        		if (activity.isArtistPage()) {
        			parentView = (ViewGroup) mInflater.inflate(R.layout.music_information_header, parent, false);
                	hvh = new HeaderViewHolder(parentView,this);
        			saveArtistId(activity.getmArtistId());
        			
        		}
        	}
            holder = hvh;
        }

        return holder;
    }

    @Override
    public int getPositionForContent(int position) {
        // Example: list position 3 maps to content position 2. Position 0, the header, maps to 0
        // but is never used for content.
        return position > 0 ? position - 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? R.id.media_header : mWrappedAdapter.getItemViewType(getPositionForContent(position));
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) { 
        if (position == 0) {
            // We are looking for a header
            bindHeaderViewHolder((HeaderViewHolder)holder);
        } else {
            // Content rows are bound by the wrapped adapter at the shifted position.
            mWrappedAdapter.onBindViewHolder(holder, getPositionForContent(position));
        }
    }


    private void bindHeaderViewHolder(HeaderViewHolder holder) {
        if (mHeaderDescription != null) {
        	
        	// Only the header is present: hide the music information block
        	if (getItemCount() == 1)
        	{
        		// A total of one row leaves no content under the header.
        		hvh.mRlNormalMusicInformation.setVisibility(View.GONE);
        	}else
        	{
        		// With content present both blocks are shown; the radio block is never hidden
        		// here.
        		hvh.mRlNormalMusicInformation.setVisibility(View.VISIBLE);
        		hvh.mLlRadioMusicInformation.setVisibility(View.VISIBLE);
        	}
        	
            holder.playAllBtn.setEnabled(true);
            // Uses the flag from setButtonVisibile, so that call must come before the header is
            // bound.
            holder.addtoList.setVisibility(bAddVisibile ? View.VISIBLE : View.GONE);
        }
    }

    public void setHeaderDescription(HeaderDescription headerDescription) {
        mHeaderDescription = headerDescription;
    }

    public void notifyEditPlaylistData(HeaderDescription headerDescription) {
    }
    
    public void notifyEditGenreData(HeaderDescription headerDescription) {
    }
    

    public void notifyEditArtistsData(HeaderDescription headerDescription) {
    }

    public void notifyEditAlbumsData(HeaderDescription headerDescription) {
        String subSubtitle = headerDescription.subSubtitleHeader+" - "+mHeaderDescription.numSongs;
    }

    public void saveArtistId(long id){
        // Writes into whichever description is current, so calling setHeaderDescription afterwards
        // drops the stored id.
        mHeaderDescription.artistId = id;
    }
   

    @Override
    public int getItemCount() {
        // Example: a base count of 1 for the header plus 5 wrapped rows gives 6, with positions 1
        // to 5 showing content 0 to 4.
        return super.getItemCount() + mWrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCountFor(int viewType) {
        // Reports one item for the header type and none for any other type.
        return viewType == R.id.media_header?1:0;
    }

    public RecyclerViewAdapter<ClickableViewHolder> getWrappedAdapter() {
        return mWrappedAdapter;
    }



    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position, View view) {
        // Passes the wrapped adapter's click on unchanged, or drops it if no listener is set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(holder, position, view);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers listen to the wrapped adapter, so notifyDataSetChanged on it refreshes this
        // list.
        mWrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        mWrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookUp() {
        // Column spans come from the wrapped adapter.
        return mWrappedAdapter.createSpanSizeLookUp();
    }

    /**
     * Plain holder for header values, all empty or zero by default.
     */
    public static class HeaderDescription {
        public String titleHeader = null;
        public String subtitleHeader = null;
        public String numSongs = null;
        public String subSubtitleHeader = null;
        public boolean showAddIcon = false;
        public int deezerType = 0;
        public long artistId = 0;
    }
}
