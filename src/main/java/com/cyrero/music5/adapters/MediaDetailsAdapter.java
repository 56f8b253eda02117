/*
 * Binds cursor track rows to MediaViewHolder rows and highlights the row whose audio_id matches
 * the queue's current media. mPlayState decides the playing icon and has two sources: the automix
 * listener callback and the "com.cyrero.music5.sendstate" broadcast. The constructor registers
 * both, or starts the welcome activity instead of the listener when there is no MixSession.
 * unRegisterListener undoes both registrations and must be called before the adapter is dropped.
 */
package com.cyrero.music5.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.activities.Music5WelcomeActivity;
import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.cyrero.music5.util.MixUtil;
import com.bumptech.glide.Glide;
import com.evlevan.common.adapters.RecyclerViewCursorAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

public class MediaDetailsAdapter extends RecyclerViewCursorAdapter<ClickableViewHolder> implements MixAutoEngine.AutomixStateListener{
    /**
     * Read only when a holder is created, so setSimpleAdapter must run before rows are first
     * created to hide their context menu buttons.
     */
    boolean mIsSimple = false;
    /**
     * Shared by every bind; only the row of the currently playing track shows it.
     */
    private boolean mPlayState = false;
    private MyBroadcastReceive myBroadcast = new MyBroadcastReceive();

    protected LayoutInflater mInflater;

    private Context context;

    public MediaDetailsAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);    

        // Without a mix session the welcome activity starts and the automix listener is not
        // registered, but the broadcast receiver below is still registered.
        if (MixSession.getInstance() == null) {
            Intent intent = new Intent(context.getApplicationContext() ,
                    Music5WelcomeActivity.class);
            context.startActivity(intent);
        }else{
            MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyrero.music5.sendstate");
        // Registered on mContext from the base class; unRegisterListener must unregister it on the
        // same context.
        mContext.registerReceiver(myBroadcast, intentFilter);
    }


    @Override
    public void onBindCursorToViewHolder(ClickableViewHolder viewHolder, int position) {

        final MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;

        // The base class has already moved the cursor to this row, so the title, artist and album
        // columns are read from it.
        String trackTitle = mCursor.getString(mCursor.getColumnIndex("title"));
        String trackArtist = mCursor.getString(mCursor.getColumnIndex("artist"));
        String trackAlbum = mCursor.getString(mCursor.getColumnIndex("album"));


        if(trackArtist != null){
        	// Replaces the literal "<unknown>" artist with the localized string; a null artist is
        	// left as it is.
        	if(trackArtist.equals("<unknown>")) {
        		trackArtist = context.getResources().getString(R.string.unknown);
        	}
        }
        if(trackAlbum == null){
        	trackAlbum = context.getResources().getString(R.string.unknown);
        }

        
        String artworkpath = mCursor.getString(mCursor.getColumnIndex("artwork"));
        String artistPortrait = mCursor.getString(mCursor.getColumnIndex("artist_portrait"));

        mediaViewHolder.mediaTitleTextView.setText(MixUtil.getSongNameWithNoSuffix(trackTitle));
        // Track numbers start at 1: position 0 shows "1", position 4 shows "5".
        mediaViewHolder.mediaTrackNumberTextView.setText(String.valueOf(position+1));
        mediaViewHolder.mediaSubtitleTextView.setText(trackArtist + " "+ trackAlbum);

        // Fall back to the artist portrait when the track has no artwork
        if (artworkpath == null) {
        	artworkpath=artistPortrait;
        }
        // The placeholder stays when both the artwork and the portrait are null.
        Glide.with(context).load(artworkpath).placeholder(R.drawable.default_cover_menu).into(mediaViewHolder.mediaArtworkImageView);

        MediaInfo currentMedia = null;
        // The static current-media queue may be null when nothing is queued, which leaves
        // currentMedia null so no row is highlighted.
        if(MediaQueue.currentMedia != null){
            currentMedia  =  MediaQueue.currentMedia.getCurrentMedia();
        }
        long mediaId = mCursor.getLong(mCursor.getColumnIndex("audio_id"));
        // Matches on audio_id, so a track that appears twice in the cursor is highlighted on both
        // rows.
        boolean isTrackPlaying = currentMedia != null && currentMedia.audioId == mediaId;
        if(isTrackPlaying) {
        	// The playing row shows the shared play state. Other rows set every view explicitly,
        	// because recycled holders may still carry the highlighted look.
        	mediaViewHolder.setPlayingIcon(mPlayState);
            mediaViewHolder.mediaPlayView.setVisibility(View.VISIBLE);
            mediaViewHolder.mediaTitleTextView.setTextColor(context.getResources().getColor(R.color.base_title_select_color));
            mediaViewHolder.mediaSubtitleTextView.setTextColor(context.getResources().getColor(R.color.base_title_select_color));
        } else {
        	mediaViewHolder.setPlayingIcon(false);
        	mediaViewHolder.mediaPlayView.setVisibility(View.INVISIBLE);
        	mediaViewHolder.mediaTitleTextView.setTextColor(context.getResources().getColor(R.color.base));
            mediaViewHolder.mediaSubtitleTextView.setTextColor(context.getResources().getColor(R.color.shallow));
        }

    }

    @Override
    public void onBindViewTypeToViewHolder(ClickableViewHolder viewHolder, int position, int viewType) {
    }

    public void setSimpleAdapter(boolean isSimpleAdapter) {
        mIsSimple = isSimpleAdapter;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                  RecyclerView.LayoutManager currentRecyclerLayoutManager) {

            ViewGroup parentView = (ViewGroup) mInflater.inflate(R.layout.row_details_item, parent, false);

            MediaViewHolder mvh = new MediaViewHolder(parentView,this);

            if (mIsSimple  &&  mvh.contextMenuImageButton != null) {
                mvh.contextMenuImageButton.setVisibility(View.GONE);
            }

            return mvh;
    }

    @Override
    public void automixStateChanged(boolean automixStarted) {
        // Only stores the state; rows already shown change on their next bind.
        mPlayState = automixStarted;
    }
    
    public void unRegisterListener() {
    	if (MixSession.getInstance() != null) {
    	    MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    	}
        // Android's unregisterReceiver throws if the receiver is not registered, so this method
        // should run once per adapter.
        mContext.unregisterReceiver(myBroadcast);
    }
    
    private class MyBroadcastReceive extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                if("com.cyrero.music5.sendstate".equals(action)){
                    int state = intent.getIntExtra("state", 0);

                    // A state of 1 means playing; any other value, or a missing extra (default 0),
                    // means not playing. All rows are then redrawn.
                    mPlayState = state == 1 ? true : false;
                    notifyDataSetChanged();
                }               
        }
    }
}
