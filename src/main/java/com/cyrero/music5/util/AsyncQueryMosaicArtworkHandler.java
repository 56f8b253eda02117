/*
 * Receives the result of an asynchronous content query and loads the artwork path it finds into an
 * image view. There are two modes: the first constructor targets a media view holder and loads
 * through the image fetcher, while the other two target a fixed ImageView and load through Glide
 * with a placeholder resource. onQueryComplete picks the first usable path from the cursor, closes
 * the cursor and starts the load. The caller supplies the query and, in holder mode, an Integer
 * position as its cookie.
 */
package com.cyrero.music5.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.cyrero.music5.adapters.holders.MediaViewHolder;
import com.bumptech.glide.Glide;
import com.evlevan.common.image.ImageFetcher;
import com.ralsadex.framework.log.NLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class AsyncQueryMosaicArtworkHandler extends AsyncQueryHandler {

    /**
     * Held weakly so a recycled or discarded holder can be collected; once it is gone, the cursor
     * is closed and the result is dropped.
     */
    private WeakReference<MediaViewHolder> mViewHolderRef = new WeakReference<>(null);
    protected ImageFetcher mImageFetcher;
    /**
     * False selects holder mode and true the direct ImageView mode; each constructor sets it.
     */
    public boolean  NewestFlag = false;
    public Context mContext;
    public ImageView localImageView;
    public int mResource;
    /**
     * When 1, the cursor's second column is read as a fallback path; the five-argument constructor
     * leaves it 0.
     */
    public int mtype;

    public AsyncQueryMosaicArtworkHandler(ContentResolver cr, MediaViewHolder vh, ImageFetcher imageFetcher) {
        super(cr);
        mViewHolderRef = new WeakReference<MediaViewHolder>(vh);
        mImageFetcher = imageFetcher;
        NewestFlag = false;
    }

    public AsyncQueryMosaicArtworkHandler(Context context, ContentResolver cr, ImageView imageview, ImageFetcher imageFetcher,int resource) {
        super(cr);
        mContext = context;
        localImageView = imageview;
        mImageFetcher = imageFetcher;
        NewestFlag = true;
        mResource = resource;
    }

    public AsyncQueryMosaicArtworkHandler(Context context, ContentResolver cr, ImageView imageview, ImageFetcher imageFetcher,int resource,int type) {
        super(cr);
        mContext = context;
        localImageView = imageview;
        mImageFetcher = imageFetcher;
        NewestFlag = true;
        mResource = resource;
        mtype = type;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if(!NewestFlag){
            if (mViewHolderRef.get() == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            MediaViewHolder vH = mViewHolderRef.get();
            if (null != cursor) {
                String artworkpath = null;
                // Scans rows until one has a non-null first column; if none does, artworkpath
                // stays null.
                if (cursor != null && cursor.moveToNext()) {
                    do {
                        artworkpath = cursor.getString(0);
                    } while (artworkpath == null && cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                // The cookie is compared with the holder's current position, so artwork is loaded
                // only if the holder still shows the row the query was started for.
                if ((Integer) cookie == vH.getPosition()) {
                    loadImage(artworkpath, vH.mediaArtworkImageView);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }else{
            if(mtype == 1){
                if (localImageView == null) {
                    return;
                }
                String artworkpath = null;
                String artistPortrait = null;
                {
                    // Stops at the first row where either column is non-null; for example, rows
                    // (null, null) then (null, p) end with artworkpath null and artistPortrait p,
                    // so p is loaded.
                    if (cursor != null && cursor.moveToNext()) {
                        do {
                            artworkpath = cursor.getString(0);
                            artistPortrait = cursor.getString(1);
                        } while (artworkpath == null&&artistPortrait == null && cursor.moveToNext());
                    }

                    if(artworkpath == null){
                        artworkpath = artistPortrait;
                    }

                    // Glide.with throws IllegalArgumentException for a destroyed activity;
                    // catching it keeps a late callback from crashing.
                    try {
                        Glide.with(mContext).load(artworkpath).placeholder(mResource).into(localImageView);
                    }catch (IllegalArgumentException ex){
                        NLog.i("--loadimageNow--", "Glide IllegalArgumentException, may activity was destroy");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }else{
                if (localImageView == null) {
                    return;
                }
                String artworkpath = null;
                {
                    if (cursor != null && cursor.moveToNext()) {
                        do {
                            artworkpath = cursor.getString(0);
                        } while (artworkpath == null && cursor.moveToNext());
                    }

                    try {
                        Glide.with(mContext).load(artworkpath).placeholder(mResource).into(localImageView);
                    }catch (IllegalArgumentException ex){
                        NLog.i("--loadimageNow--", "Glide IllegalArgumentException, may activity was destroy");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    protected void loadImageNow(String[] artworks, ImageView imageView) {
        NLog.i("--loadimageNow--","artworks="+ Arrays.toString(artworks));
        // Hands every path to the fetcher's mosaic loader in one call.
        mImageFetcher.loadImageAsMosaic(artworks, imageView, 4);

    }

    private void loadImage(String artworks, ImageView imageView) {
        mImageFetcher.loadImage(artworks, imageView);
    }

}
