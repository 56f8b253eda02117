/*
 * Shows one track's artwork as a dimmed full-size image, loaded through the parent
 * PortraitPlayerFragment's shared image fetcher without a fade-in. The path may be set before or
 * after the view exists; onCreateView loads whatever path is stored, and later calls reload it at
 * once.
 */
package com.cyrero.music5.fragments.concrete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrero.music5.R;
import com.evlevan.common.image.ImageFetcher;

public class TrackSlideFragment extends Fragment {
    private ImageView mImageView;
    private String mArtworkPath = null;

    public TrackSlideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = (ImageView) inflater.inflate(R.layout.layout_image_view, container, false);
        // Image alpha ranges from 0 to 255, so 77 is about 30% opacity.
        mImageView.setImageAlpha(77);
        Fragment f = getParentFragment();
        // Without a PortraitPlayerFragment parent, or when its fetcher is null, the view stays
        // empty.
        if (f instanceof PortraitPlayerFragment) {
            ImageFetcher imageFetcher = ((PortraitPlayerFragment) f).getFullImageFetcher();
            if (imageFetcher != null) {
                imageFetcher.setImageFadeIn(false);
                imageFetcher.loadImage(mArtworkPath, mImageView);
            }
        }
        return mImageView;
    }

    /**
     * Before the view is created this only stores the path; afterwards it assumes the parent is a
     * PortraitPlayerFragment and loads the new artwork into the existing view.
     */
    public void setArtworkPath(String artworkPath) {
        mArtworkPath = artworkPath;
        if (mImageView != null) {
            ImageFetcher imageFetcher = ((PortraitPlayerFragment) getParentFragment()).getFullImageFetcher();
            if (imageFetcher != null) {
                imageFetcher.setImageFadeIn(false);
                imageFetcher.loadImage(mArtworkPath, mImageView);
            }
        }
    }
}
