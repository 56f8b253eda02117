/*
 * Shows each playlist as a grid cell with its name and an artwork mosaic that loads in the
 * background. updateData replaces the whole list, and getView reads it by position. Position 0 is
 * the favorites cell: its mosaic is built from media rows with a positive favorite flag. Every
 * other position builds its mosaic from its playlist's songs. Cells reuse their views through a
 * ListHolder stored in the view tag.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.AsyncQueryMosaicArtworkHandler;
import com.cyrero.music5.util.PlaylistInfo;
import com.evlevan.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistAdapt  extends BaseAdapter {
	
	/**
	 * Owned by the adapter: updateData copies the elements in, so later changes to the caller's
	 * list do not show here until the next updateData call.
	 */
	private List<PlaylistInfo> mData= new ArrayList<PlaylistInfo>();
	private Cursor mCursor;
	private Context mContext;
	private Boolean mShowHiddenTracks;
	
	public LocalPlaylistAdapt(Context context) {
		mContext = context;
	}
	
    /**
     * Clears and refills the existing list rather than replacing the reference, then asks the view
     * to redraw every cell.
     */
    public void updateData(List<PlaylistInfo>data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }
    
    public void updateCursor(Cursor mediaCur) {
    	mCursor = mediaCur;
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0) ;
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position itself, not the playlist id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;

        // A new cell inflates the layout once and stores its two views in the tag, so a recycled
        // cell skips the findViewById lookups.
        if(convertView==null) {
        	holder = new ListHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.playlist_gridview_item, parent, false);
            holder.ListImage = (ImageView) convertView.findViewById(R.id.playlist_image);
            holder.ListText=(TextView)convertView.findViewById(R.id.playlist_name);

            convertView.setTag(holder);
        }
        else {
        	holder=(ListHolder) convertView.getTag();
        }

        holder.ListText.setText(mData.get(position).name);
       
        ImageView imageView = holder.ListImage;
        // The header image size in pixels is passed to the fetcher as the target artwork size.
        int mArtworkHeightPixels = mContext.getResources().getDimensionPixelSize(R.dimen.header_image_size);
		if(position == 0) {
			// The first entry is the favorites list
			ImageFetcher favoriteFetcher = new ImageFetcher(mContext, mArtworkHeightPixels, R.drawable.default_artwork_favorite);
			AsyncQueryMosaicArtworkHandler favoriteQueryHandler = new AsyncQueryMosaicArtworkHandler(mContext, mContext.getContentResolver(), imageView, favoriteFetcher, R.drawable.picto_favorite);
			// Asks for distinct artwork values of favorite media, sorted by title_key, with token
			// 0 and the position as cookie.
			favoriteQueryHandler.startQuery(0, position, MusicMediaDatabaseHelper.Media.CONTENT_URI.buildUpon().appendQueryParameter("distinct","true").build(), new String[] {"artwork"}, "favorite > 0",null,"title_key");
		}  else {
			ImageFetcher playlistFetcher = new ImageFetcher(mContext, mArtworkHeightPixels, R.drawable.default_cover_list);
			AsyncQueryMosaicArtworkHandler playListQueryHandler = new AsyncQueryMosaicArtworkHandler(mContext, mContext.getContentResolver(), imageView, playlistFetcher, R.drawable.picto_myplaylist, 1);
			// The playlist id goes in as a bound string argument, and songs are sorted by
			// play_order; for example, id 12 is sent as "12".
			playListQueryHandler.startQuery(0, position, MusicMediaDatabaseHelper.PlaylistSongs.CONTENT_URI.buildUpon().appendQueryParameter("distinct","true").build(), new String[]{"artwork", "artist_portrait"}, "playlist_id = ?", new String[]{mData.get(position).id + ""}, "play_order");
		}
		return convertView;
	}
	
	/**
	 * Holds a cell's image and name views so they can be reused when the cell is recycled.
	 */
	static final class ListHolder {
		ImageView ListImage;
        TextView ListText;
    }

}
