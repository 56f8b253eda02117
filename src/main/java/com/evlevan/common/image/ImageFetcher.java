/*
 * Loads artwork through Glide into image views, and also decodes it directly into bitmaps. Every
 * load shares the same lazily created request manager and the same settings: size, empty image,
 * fade and exit flag. A mosaic keeps its key in a view tag, and each tile callback checks that key
 * before drawing, so a later load on the same view wins. getArtWorkBitmap decodes on the calling
 * thread in two passes: the first reads the bounds, and the second decodes at a power-of-two
 * sample size.
 */
package com.evlevan.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrero.music5.R;
import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads artwork (file paths, content uris or http urls) into image views at a given size, showing
 * the empty image while loading and when there is nothing to show. An empty image of -1 means
 * none. A size of Integer.MAX_VALUE keeps the images at their own size.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    private final Context mContext;
    /**
     * Created by requestManager() on the first load, so pausing or resuming before any load does
     * nothing.
     */
    private RequestManager mRequestManager;
    private int mImageWidth;
    private int mImageHeight;
    private int mEmptyImageRes;
    private boolean mFadeIn = true;
    private boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize, int emptyImageRes) {
        mContext = context;
        mImageWidth = imageSize;
        mImageHeight = imageSize;
        mEmptyImageRes = emptyImageRes;
    }

    private RequestManager requestManager() {
        if (mRequestManager == null) {
            mRequestManager = Glide.with(mContext);
        }
        return mRequestManager;
    }

    /**
     * Zero, negative or Integer.MAX_VALUE in either dimension means no fixed size, and Glide sizes
     * the image itself. For example, 300x300 is fixed, but 0x300 is not.
     */
    private boolean hasFixedSize() {
        return mImageWidth > 0 && mImageWidth != Integer.MAX_VALUE
                && mImageHeight > 0 && mImageHeight != Integer.MAX_VALUE;
    }

    private void showEmptyImage(ImageView imageView) {
        if (mEmptyImageRes != -1) {
            imageView.setImageResource(mEmptyImageRes);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void loadImage(String path, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Clearing the mosaic key makes any pending mosaic for this view drop its result when its
        // tiles arrive.
        imageView.setTag(R.id.image_fetcher_mosaic_key, null);
        if (TextUtils.isEmpty(path) || mExitTasksEarly) {
            // Clearing cancels the request already bound to the view, so a late result can't
            // replace the empty image.
            Glide.clear(imageView);
            showEmptyImage(imageView);
            return;
        }
        DrawableRequestBuilder<String> request = requestManager().load(path);
        if (mEmptyImageRes != -1) {
            request = request.placeholder(mEmptyImageRes).error(mEmptyImageRes);
        }
        if (hasFixedSize()) {
            request = request.override(mImageWidth, mImageHeight);
        }
        if (!mFadeIn) {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    /**
     * Shows up to maxTiles different artworks as one square image of 2 x 2 tiles. With fewer
     * artworks than tiles, the first one is shown alone.
     */
    public void loadImageAsMosaic(String[] artworks, final ImageView imageView, int maxTiles) {
        // Paths keep their order, the first occurrence of a duplicate wins, empty ones are
        // skipped, and the list stops at maxTiles.
        final List<String> paths = new ArrayList<>();
        if (artworks != null) {
            for (String artwork : artworks) {
                if (!TextUtils.isEmpty(artwork) && !paths.contains(artwork) && paths.size() < maxTiles) {
                    paths.add(artwork);
                }
            }
        }
        // Only the first four paths become tiles. For example, {a,b,a,c,d,e} with maxTiles 6 gives
        // paths a,b,c,d,e and tiles a,b,c,d. With maxTiles 3 it gives a,b,c and a single image a.
        if (paths.size() < 4 || maxTiles < 4 || mExitTasksEarly) {
            loadImage(paths.isEmpty() ? null : paths.get(0), imageView);
            return;
        }
        // Cancels any single-image request still bound to the view, so the empty image stays until
        // the mosaic is ready.
        Glide.clear(imageView);
        showEmptyImage(imageView);
        // Identifies this set of paths. A different set, or a later loadImage, changes or clears
        // the tag.
        final String key = TextUtils.join("|", paths);
        imageView.setTag(R.id.image_fetcher_mosaic_key, key);
        // With a fixed width of 300, tiles are 150 and the mosaic is 300x300. Without a fixed
        // size, tiles are 256 and the mosaic is 512x512. A width of 1 would give 0, hence the
        // floor of 1.
        final int tileSize = hasFixedSize() ? Math.max(1, mImageWidth / 2) : 256;
        // Shared by the four callbacks. Each fills its own slot, and only the callback that
        // completes the set composes the image.
        final Bitmap[] tiles = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            final int index = i;
            requestManager().load(paths.get(i)).asBitmap().centerCrop()
                    .into(new SimpleTarget<Bitmap>(tileSize, tileSize) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            tiles[index] = resource;
                            for (Bitmap tile : tiles) {
                                if (tile == null) {
                                    return;
                                }
                            }
                            // The view may have been given another image since.
                            if (key.equals(imageView.getTag(R.id.image_fetcher_mosaic_key))) {
                                imageView.setImageBitmap(composeMosaic(tiles, tileSize));
                            }
                        }
                    });
        }
    }

    private static Bitmap composeMosaic(Bitmap[] tiles, int tileSize) {
        Bitmap mosaic = Bitmap.createBitmap(tileSize * 2, tileSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mosaic);
        for (int i = 0; i < tiles.length; i++) {
            // Slots go left to right, then top to bottom. For example, i = 3 with tileSize 150
            // gives left 150 and top 150, the bottom-right square.
            int left = (i % 2) * tileSize;
            int top = (i / 2) * tileSize;
            // A null source rect draws the whole tile, scaled into its square.
            canvas.drawBitmap(tiles[i], null, new Rect(left, top, left + tileSize, top + tileSize), null);
        }
        return mosaic;
    }

    /**
     * Reads the artwork of a file path or content uri at once, scaled down to the image size. Gives
     * the empty image when the artwork can't be read, or null without one.
     */
    public Bitmap getArtWorkBitmap(String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With bounds only, nothing is decoded, and only outWidth and outHeight are filled
                // for the sample size.
                options.inJustDecodeBounds = true;
                decode(path, options);
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                // The second pass reuses the same options, now with inSampleSize set.
                bitmap = decode(path, options);
            } catch (IOException | RuntimeException e) {
                NLog.w(TAG, "getArtWorkBitmap can't read " + path + ": " + e.getMessage());
            }
        }
        if (bitmap == null && mEmptyImageRes != -1) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), mEmptyImageRes);
        }
        return bitmap;
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private int sampleSize(int width, int height) {
        int sampleSize = 1;
        if (hasFixedSize() && width > 0 && height > 0) {
            // Doubles while halving once more still leaves both sides at or above the target. For
            // example, 1000x800 with a 200x200 target: at 2 the image is 500x400, at 4 it is
            // 250x200, and 8 would give 125 wide, so the result is 4.
            while (width / (sampleSize * 2) >= mImageWidth && height / (sampleSize * 2) >= mImageHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public void setEmptyImageRes(int emptyImageRes) {
        mEmptyImageRes = emptyImageRes;
    }

    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
    }

    /**
     * While set, nothing new is loaded: views get the empty image.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Also pauses requests already running; calling with false resumes them.
        setPauseWork(exitTasksEarly);
    }

    /**
     * Holds the loads back (during a fling for instance) until called with false.
     */
    public void setPauseWork(boolean pauseWork) {
        if (mRequestManager == null) {
            return;
        }
        if (pauseWork) {
            mRequestManager.pauseRequests();
        } else {
            mRequestManager.resumeRequests();
        }
    }

    /**
     * Stops the loads not finished yet.
     */
    public void removeAllTask(boolean mayInterruptIfRunning) {
        // The requests are paused; setPauseWork(false) resumes them.
        if (mRequestManager != null) {
            mRequestManager.pauseRequests();
        }
    }

    /**
     * Frees the images kept in memory.
     */
    public void recyle() {
        Glide.get(mContext).clearMemory();
    }
}
